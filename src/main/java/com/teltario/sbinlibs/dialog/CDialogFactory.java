/*
 * Each Create method builds a dialog and attaches button and cancel listeners that all lead to
 * Notify. Notify wraps the ID and result in a new CDialogResultBase for the one listener given at
 * construction. CreateMsgDialog is CreateRDesktopModeDialog with the platform OK and Cancel
 * labels.
 */
package com.teltario.sbinlibs.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Builds message and wait dialogs; OK, Cancel and back (cancel) reach the DialogListener on the
 * UI thread as RESULT_OK / RESULT_CANCEL with the dialog's ID. Callers show the dialogs.
 */
public class CDialogFactory {

	public interface DialogListener {
		void OnDialogNotify(CDialogResultBase m_dialogResult);
	}

	private final DialogListener m_Listener;

	/**
	 * Must not be null: Notify calls it without a check.
	 */
	public CDialogFactory(DialogListener l) {
		m_Listener = l;
	}

	// iBtnNum: 1 = OK, 2 = OK + Cancel (only then does back cancel the dialog)
	public Dialog CreateMsgDialog(Context context, int iIdentify, String strTitle, String strMsg, int iBtnNum) {
		return CreateRDesktopModeDialog(context, iIdentify, strTitle, strMsg, iBtnNum,
				context.getString(android.R.string.ok), context.getString(android.R.string.cancel));
	}

	// Returns a ProgressDialog; iBtnNum: 0 = no button, 1 = a Cancel button
	public Dialog CreateWaitDialog(Context context, int iIdentify, String strMsg, boolean bCancelable, int iBtnNum) {
		ProgressDialog m_Dlg = new ProgressDialog(context);
		m_Dlg.setIndeterminate(true);
		m_Dlg.setMessage(strMsg);
		// Any value of 1 or more adds the Cancel button.
		if (iBtnNum >= 1)
			SetButton(m_Dlg, DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel), iIdentify,
					CDialogResultBase.RESULT_CANCEL);
		// When bCancelable is false, back is ignored and only the Cancel button, if present,
		// reports a cancel.
		SetCancelable(m_Dlg, iIdentify, bCancelable);
		return m_Dlg;
	}

	// A message dialog with the given button labels
	public Dialog CreateRDesktopModeDialog(Context context, int iIdentify, String strTitle, String strMsg, int iBtnNum,
			String strOk, String strCancel) {
		AlertDialog m_Dlg = new AlertDialog.Builder(context).setTitle(strTitle).setMessage(strMsg).create();
		// OK is always added, even when iBtnNum is 0.
		SetButton(m_Dlg, DialogInterface.BUTTON_POSITIVE, strOk, iIdentify, CDialogResultBase.RESULT_OK);
		// 1 gives OK only; 2 or more adds Cancel and also lets back cancel.
		if (iBtnNum >= 2)
			SetButton(m_Dlg, DialogInterface.BUTTON_NEGATIVE, strCancel, iIdentify, CDialogResultBase.RESULT_CANCEL);
		SetCancelable(m_Dlg, iIdentify, iBtnNum >= 2);
		return m_Dlg;
	}

	private void SetButton(AlertDialog m_Dlg, int iWhich, String strText, final int iIdentify, final byte btResult) {
		// The dialog still dismisses itself on the click; the listener only learns the result.
		m_Dlg.setButton(iWhich, strText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Notify(iIdentify, btResult);
			}
		});
	}

	private void SetCancelable(Dialog m_Dlg, final int iIdentify, boolean bCancelable) {
		// No cancel listener is set when not cancelable, since back then does nothing.
		m_Dlg.setCancelable(bCancelable);
		if (bCancelable) {
			m_Dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					Notify(iIdentify, CDialogResultBase.RESULT_CANCEL);
				}
			});
		}
	}

	private void Notify(int iIdentify, byte btResult) {
		// A new result object each time, so the listener may keep it.
		CDialogResultBase m_Result = new CDialogResultBase();
		m_Result.iIdentify = iIdentify;
		m_Result.btResult = btResult;
		m_Listener.OnDialogNotify(m_Result);
	}
}
