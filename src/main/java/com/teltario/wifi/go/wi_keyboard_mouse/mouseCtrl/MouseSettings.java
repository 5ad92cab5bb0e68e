/*
 * Keeps the settings in memory as raw slider positions and maps them to working values only when
 * read. The singleton needs Initialize once with a Context, which opens the preferences and loads
 * them. After that, SetValue changes memory only, until Save writes the values back.
 */
package com.teltario.wifi.go.wi_keyboard_mouse.mouseCtrl;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The three mouse settings (0 move speed, 1 wheel amount, 2 sensitivity) as SeekBar progress
 * 0..100, kept in the SharedPreferences "MouseSettings"; GetValue turns a progress into its value.
 */
public class MouseSettings {
	private static MouseSettings m_Instance = null;
	private static final String[] strKeys = { "MouseSpeed", "ScrollAmount", "MouseSensitive" };
	private static final int[] iDefaultUI = { 50, 20, 50 };

	private SharedPreferences m_Prefs = null;
	/**
	 * A clone, so SetValue never changes the defaults that SetToDefault and Load fall back to.
	 */
	private int[] iValueUI = iDefaultUI.clone();

	public static synchronized MouseSettings getInstance()
	{
		if (m_Instance == null)
			m_Instance = new MouseSettings();
		return m_Instance;
	}

	public void Initialize(Context ctx)
	{
		// The application context is used, so the singleton holds no Activity.
		m_Prefs = ctx.getApplicationContext().getSharedPreferences("MouseSettings", Context.MODE_PRIVATE);
		Load();
	}

	/**
	 * Before Initialize there is nothing to read, and the values in memory stay.
	 */
	public void Load()
	{
		if (m_Prefs == null)
			return;
		for (int i = 0; i < iValueUI.length; i++)
			iValueUI[i] = m_Prefs.getInt(strKeys[i], iDefaultUI[i]);
	}

	public void Save()
	{
		if (m_Prefs == null)
			return;
		SharedPreferences.Editor editor = m_Prefs.edit();
		for (int i = 0; i < iValueUI.length; i++)
			editor.putInt(strKeys[i], iValueUI[i]);
		// commit writes synchronously and blocks the caller until the values are stored.
		editor.commit();
	}

	public void SetToDefault()
	{
		// Only memory is reset; Save must follow for the defaults to persist.
		iValueUI = iDefaultUI.clone();
	}

	public int GetValue_UI(int idx)
	{
		return iValueUI[idx];
	}

	public void SetValue(int idx, int iProgress)
	{
		iValueUI[idx] = iProgress;
	}

	/**
	 * 0: move factor in percent, 50..150 (progress 50 = 1x); 1: wheel amount per level, 1..11
	 * (progress 20 = 3); 2: the progress itself.
	 */
	public int GetValue(int idx)
	{
		if (idx == 0)
			return 50 + iValueUI[0];
		else if (idx == 1)
			return 1 + iValueUI[1] / 10;
		return iValueUI[idx];
	}
}
