/*
 * Click listener whose onClick ignores every click and keeps no state.
 */
package com.teltario.wifi.go.myReceiver.dialog;

import android.view.View;

public class dlgPushRelay implements View.OnClickListener {

	@Override
	public void onClick(View v) {
	}
}
