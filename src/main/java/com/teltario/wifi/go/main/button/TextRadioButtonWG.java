package com.teltario.wifi.go.main.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.teltario.wifi.go.nfc.R;

import com.teltario.sbinlibs.compound_control.TextRadioButton;

public class TextRadioButtonWG extends TextRadioButton {

	public TextRadioButtonWG(Context context, String strText, int iTextSizeIn) {
		super(context, strText, iTextSizeIn);
	}

	public TextRadioButtonWG(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initAttrs(AttributeSet attrs) {

		TypedArray typeArr = getContext().obtainStyledAttributes(attrs, R.styleable.TextRadioButton);

		// first attribute of the styleable holds the button text
		CharSequence strText = typeArr.getString(R.styleable.TextRadioButton_RadioText);
		if (strText != null)
			setRadioText(strText.toString());
		// Recycled once read; the array must not be used after this.
		typeArr.recycle();
	}

}
