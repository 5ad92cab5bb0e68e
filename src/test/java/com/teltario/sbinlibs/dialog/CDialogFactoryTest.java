/*
 * Checks that each kind of dialog made by CDialogFactory reports, through DialogListener on the
 * main thread, the identifier it was made with and an OK or cancel result. Each test shows a
 * dialog on a plain activity, presses a button or back, and drains the main looper before reading
 * the stored result.
 */
package com.teltario.sbinlibs.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CDialogFactoryTest {
    private Activity activity;
    private CDialogResultBase result;
    private CDialogFactory factory;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        factory = new CDialogFactory(new CDialogFactory.DialogListener() {
            @Override
            public void OnDialogNotify(CDialogResultBase r) {
                assertEquals(Looper.getMainLooper(), Looper.myLooper());
                result = r;
            }
        });
    }

    private void assertResult(int iIdentify, byte btResult) {
        // The notification may be posted rather than delivered at once, so queued main-thread work
        // runs before the result is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(result);
        assertEquals(iIdentify, result.iIdentify);
        assertEquals(btResult, result.btResult);
    }

    @Test
    public void okButtonReportsOk() {
        AlertDialog dlg = (AlertDialog) factory.CreateMsgDialog(activity, 4101, "title", "msg", 2);
        dlg.show();
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertResult(4101, CDialogResultBase.RESULT_OK);
    }

    @Test
    public void cancelButtonReportsCancel() {
        // Custom button labels do not change which result the negative button reports.
        AlertDialog dlg = (AlertDialog) factory.CreateRDesktopModeDialog(activity, 4108, "title", "msg", 2, "Delete", "Keep");
        dlg.show();
        dlg.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertResult(4108, CDialogResultBase.RESULT_CANCEL);
    }

    @Test
    public void backOnCancelableWaitDialogReportsCancel() {
        // The cancelable flag lets back close the wait dialog, which counts as a cancel.
        ProgressDialog dlg = (ProgressDialog) factory.CreateWaitDialog(activity, 8195, "wait", true, 0);
        dlg.show();
        dlg.onBackPressed();
        assertResult(8195, CDialogResultBase.RESULT_CANCEL);
    }
}
