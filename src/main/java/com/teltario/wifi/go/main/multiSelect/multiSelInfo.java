/*
 * Plain mutable record with no behaviour of its own; callers fill the 260-char buffer and set
 * iNameLen themselves.
 */
package com.teltario.wifi.go.main.multiSelect;

/**
 * One row of a multi-select list: its id, its name (the first iNameLen chars of wszName) and
 * whether it is ticked (iSelected 1).
 */
public class multiSelInfo {
	public int iID = 0;
	public char[] wszName = new char[260];
	public int iNameLen = 0;
	public int iSelected = 0;
}
