/*
 * Adds no behaviour to CheckBox; it only gives layouts a class name to inflate, and both XML
 * constructors pass through unchanged.
 */
package com.teltario.sbinlibs.compound_control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * Check box whose images come from the layout (android:button / android:background).
 */
public class ImageCheckBox extends CheckBox {

	public ImageCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
