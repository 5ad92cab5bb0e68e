package com.teltario.wifi.go.main.combobox;

/**
 * One choice of a cbxNormal: its name (the first iNameLen chars of wszName) and whether it is
 * the current one (iSelected 1).
 */
public class cbxInfo {
	public char[] wszName = new char[260];
	public int iNameLen = 0;
	public int iSelected = 0;
}
