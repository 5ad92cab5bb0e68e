package com.teltario.wifi.go.main.button;

import android.content.Context;
import android.util.AttributeSet;

import com.teltario.sbinlibs.button.repeateTextButton;

/**
 * The app's name for the library's text button, as the intro screens' layouts use it.
 */
public class repeateTextButtonWG extends repeateTextButton {

	public repeateTextButtonWG(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
