/*
 * Plain data: btResult holds RESULT_OK or RESULT_CANCEL, and iIdentify holds the ID passed to the
 * factory.
 */
package com.teltario.sbinlibs.dialog;

/**
 * Result of a CDialogFactory dialog: the dialog's ID and which way it was closed.
 */
public class CDialogResultBase {

	public static final byte RESULT_OK = 1;
	public static final byte RESULT_CANCEL = 2;

	public int iIdentify;
	public byte btResult;
}
