/*
 * Settings screen for the receiver. It loads the preferences from XML, fills the keyboard and
 * decoder summaries from Global, and enables entries according to the receiver build flags.
 * Clicking the keyboard or decoder entry opens a dialog that writes through Global.editor. A mute
 * change pauses or resumes the receiver's audio at once. Audio is resumed in onResume and paused
 * in onStop, unless the back key has first set PauseAudio to false; the loading dialog shown on
 * back is kept in Global.globalPD and is dismissed in onDestroy.
 */
package com.telverel.receiver;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.KeyEvent;

public class ConfigPreference extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener {

	private Preference SSID = null;
	private Preference Mute = null;
	private Preference inputMethod = null;
	private Preference keyboardType = null;
	private Preference decodeAPI = null;

	private SharedPreferences SSIDSharepre = null;
	private SharedPreferences muteSharepre = null;
	private SharedPreferences inputMethodSharepre = null;
	private SharedPreferences keyboardSharepre = null;
	private SharedPreferences APISharepre = null;

	private ProgressDialog pd = null;

	/**
	 * Only the back key clears this, so that onStop skips the audio pause while the screen is
	 * closing; onResume sets it back to true.
	 */
	boolean PauseAudio = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.config_preferences);

		 // The mute preference's own SharedPreferences are kept because onResume reads the mute
		 // flag from them.
		 Mute =
		 findPreference(getString(R.string.PREF_MUTE));
		 muteSharepre = Mute.getSharedPreferences();
		 Mute.setOnPreferenceChangeListener(this);

		inputMethod = findPreference(getString(R.string.PREF_INPUTMETHOD));
		inputMethodSharepre = inputMethod.getSharedPreferences();
		inputMethod.setOnPreferenceChangeListener(this);

		keyboardType = findPreference(getString(R.string.PREF_KEYBOARD));
		keyboardSharepre = keyboardType.getSharedPreferences();
		// The keyboard summary comes from Global.mySharePreference, with KEYBOARD_DIRECT (100) as
		// the default when unset; a stored value other than 100 or 101 leaves the summary from the
		// XML.
		int keyType = Global.mySharePreference.getInt(
				getString(R.string.PREF_KEYBOARD), Global.KEYBOARD_DIRECT);
		if (keyType == Global.KEYBOARD_DIRECT) {
			keyboardType.setSummary(getString(R.string.STR_IDX_DIRECTKEYBOARD));
		} else if (keyType == Global.KEYBOARD_TEXTVIEW) {
			keyboardType.setSummary(getString(R.string.STR_IDX_TEXTKEYBOARD));
		}
		keyboardType.setOnPreferenceChangeListener(this);

		decodeAPI = findPreference(getString(R.string.PREF_DECODERAPI));
		APISharepre = decodeAPI.getSharedPreferences();
		// The summary shows Global.curJPGDecodeMethod, and the entry can be used only when the
		// internal-receiver flag is set.
		decodeAPI.setSummary(Global.curJPGDecodeMethod);
		decodeAPI.setOnPreferenceChangeListener(this);
		if (Global.isInternalReceiver) {
			decodeAPI.setEnabled(true);
		} else {
			decodeAPI.setEnabled(false);
		}
		// The input-method entry is disabled for one TV receiver build and enabled otherwise.
		if (Global.isKonkaTVReceiver) {
			inputMethod.setEnabled(false);
		} else {
			inputMethod.setEnabled(true);
		}



	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// PauseAudio is cleared before finish so the coming onStop leaves audio playing; the
			// progress dialog is kept in Global.globalPD so that onDestroy can dismiss it.
			PauseAudio = false;
			Global.globalPD = ProgressDialog.show(this, "",
					this.getString(R.string.STR_IDX_LOADING));
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		Log.d(Global.szLog, "onResume()");
		// Audio is resumed only when the mute preference is false and the receiver is not in
		// STATE_STANDBY.
		if (muteSharepre.getBoolean(getString(R.string.PREF_MUTE), false) == false
				&& Global.mState != Global.STATE_STANDBY)
			Global.receiver.AudioResume();
		PauseAudio = true;
		super.onResume();
	}

	@Override
	protected void onStop() {
		Log.e("receiver", "\tConfigPreference::onStop()");
		// Audio is paused on leaving unless the receiver is in standby or the back key cleared
		// PauseAudio.
		if (Global.mState != Global.STATE_STANDBY && PauseAudio)
			Global.receiver.AudioPause();
		super.onStop();
	}

	@Override
	protected void onPause() {
		Log.e("receiver", "\tConfigPreference::onPause()");
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		Log.e("receiver", "\tConfigPreference::onDestroy()");
		if (Global.globalPD != null) {
			Global.globalPD.dismiss();
		}
		super.onDestroy();
	}

	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {

		if (preference.getKey().equals(getString(R.string.PREF_KEYBOARD))) {
			final String item[] = { getString(R.string.STR_IDX_DIRECTKEYBOARD),
					getString(R.string.STR_IDX_TEXTKEYBOARD) };
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.STR_IDX_CURKEYBOARDTYPE))
					.setItems(item, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							int value = 0;
							// The dialog position maps to the stored value: 0 gives
							// KEYBOARD_DIRECT (100) and 1 gives KEYBOARD_TEXTVIEW (101); the same
							// index picks the summary text from item.
							if (0 == which) {
								value = Global.KEYBOARD_DIRECT;
							} else if (1 == which) {
								value = Global.KEYBOARD_TEXTVIEW;
							}
							Global.editor.putInt(
									getString(R.string.PREF_KEYBOARD), value);
							Global.editor.commit();
							keyboardType.setSummary(item[which]);
						}
					}).show();
		} else if (preference.getKey().equals(
				getString(R.string.PREF_DECODERAPI)))
		{
			// While rendering, the decoder cannot be changed here; the dialog only offers to stop
			// image playback, and the user must click the entry again afterwards to get the list.
			if (Global.mState != Global.STATE_STANDBY) {
				new AlertDialog.Builder(this)
						.setTitle(getString(R.string.STR_IDX_INFORMATION))
						.setMessage(getString(R.string.STR_IDX_ASKSTOP))
						.setPositiveButton(
								getString(R.string.STR_IDX_STOPLAYIAMGE),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										Global.receiver.StopPlayImage();
									}
								}).setNegativeButton(
								getString(R.string.STR_IDX_CANCEL), null)
						.show();
			} else {
				new AlertDialog.Builder(this)
						.setTitle("Decoder API")
						.setItems(Global.decodeJPGItem,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The chosen string is saved, copied into
										// Global.curJPGDecodeMethod and shown as the summary, then
										// a message dialog confirms it.
										Global.editor
												.putString(
														getString(R.string.PREF_DECODERAPI),
														Global.decodeJPGItem[which]);
										Global.editor.commit();
										Global.curJPGDecodeMethod = Global.decodeJPGItem[which];
										decodeAPI
												.setSummary(Global.decodeJPGItem[which]);
										new AlertDialog.Builder(
												ConfigPreference.this)
												.setMessage(
														"Decoder is "
																+ Global.decodeJPGItem[which]
																+ " now ")
												.setNeutralButton(
														getString(R.string.STR_IDX_OK),
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface arg0,
																	int arg1) {
																if (Global.curJPGDecodeMethod
																		.contains("AmLogic")) {

																} else if (Global.curJPGDecodeMethod
																		.contains("QVOD")) {
																}
															}
														}).show();
									}
								}).show();
			}
		} else if (preference.getKey().equals(
				getString(R.string.PREF_INPUTMETHOD))) {
			Receiver.panel.imm.showInputMethodPicker();
		} 
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	public boolean onPreferenceChange(Preference preference, Object newValue) {

		// Returning true lets the framework save the new mute value, and audio is paused or
		// resumed immediately to match.
		if (preference.getKey().equals(getString(R.string.PREF_MUTE))) {
			Log.i(Global.szLog, "PreferenceChange::audio mute = " + newValue);
			if (String.valueOf(newValue) == "true") {
				Global.receiver.AudioPause();
			} else
				Global.receiver.AudioResume();
			return true;
		}
		// A decoder change always switches off the H.264 preference on the receiver; values
		// containing either of two decoder names also turn on full-screen JPEG output.
		if (preference.getKey().equals(getString(R.string.PREF_DECODERAPI))) {
			if (String.valueOf(newValue).contains("AmLogic")) {
				Global.receiver.SetJPGFullScreen(true);
			} else if (String.valueOf(newValue).contains("QVOD")) {
				Global.receiver.SetJPGFullScreen(true);
			}
			Global.receiver.SetPrefer264(false);
		}
		return true;
	}

	
}
