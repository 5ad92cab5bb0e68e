/*
 * Draws its label in onDraw on top of the normal radio drawing and picks the colour from isChecked
 * or isPressed at draw time; drawableStateChanged invalidates so that a state change repaints. The
 * code constructor sets the text and a size in pixels and reads no attributes. The XML constructor
 * sets 16sp, after which initAttrs may override the size, text, background, shift, alignment and
 * colours.
 */
package com.teltario.sbinlibs.compound_control;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RadioButton;

import com.teltario.sbinlibs.R;

/**
 * Radio button that paints its own label: colour _n when normal, _d when checked or pressed.
 * RadioTextAlignment is 0 left, 1 center (default), 2 right.
 */
public class TextRadioButton extends RadioButton {

	private String strRadioText = null;
	private int iTextShiftX = 0, iTextShiftY = 0;
	private int colorNormal = 0xFFFFFFFF, colorDown = 0xFFFFFFFF;
	private final Paint m_Paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TextRadioButton(Context context, String strText, int iTextSizePx) {
		super(context);
		m_Paint.setTextAlign(Paint.Align.CENTER);
		// The size is raw pixels, unlike the 16sp default of the XML path.
		m_Paint.setTextSize(iTextSizePx);
		strRadioText = strText;
	}

	public TextRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_Paint.setTextAlign(Paint.Align.CENTER);
		m_Paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
				context.getResources().getDisplayMetrics()));
		initAttrs(attrs);
	}

	protected void initAttrs(AttributeSet attrs) {
		TypedArray typeArr = getContext().obtainStyledAttributes(attrs, R.styleable.TextRadioButton);
		strRadioText = typeArr.getString(R.styleable.TextRadioButton_RadioText);
		// Falls back to the 16sp set by the constructor just before, so that call must stay first.
		m_Paint.setTextSize(typeArr.getDimension(R.styleable.TextRadioButton_RadioTextSize, m_Paint.getTextSize()));
		int iBackResID = typeArr.getResourceId(R.styleable.TextRadioButton_BackResource, 0);
		// 0 means the attribute was absent, and the inherited background is kept.
		if (iBackResID != 0)
			setBackgroundResource(iBackResID);
		iTextShiftX = typeArr.getDimensionPixelOffset(R.styleable.TextRadioButton_RadioTextShiftX, 0);
		iTextShiftY = typeArr.getDimensionPixelOffset(R.styleable.TextRadioButton_RadioTextShiftY, 0);
		int iAlign = typeArr.getInt(R.styleable.TextRadioButton_RadioTextAlignment, 1);
		// Any value other than 0 or 2, including an unexpected one, maps to CENTER.
		m_Paint.setTextAlign(iAlign == 0 ? Paint.Align.LEFT : (iAlign == 2 ? Paint.Align.RIGHT : Paint.Align.CENTER));
		colorNormal = typeArr.getColor(R.styleable.TextRadioButton_RadioTextColor_n, colorNormal);
		colorDown = typeArr.getColor(R.styleable.TextRadioButton_RadioTextColor_d, colorDown);
		typeArr.recycle();
	}

	public void setRadioText(String strText) {
		strRadioText = strText;
		invalidate();
	}

	public void setRadioColor(int colorN, int colorD) {
		colorNormal = colorN;
		colorDown = colorD;
		invalidate();
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// the label colour follows the checked/pressed state
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (strRadioText == null || strRadioText.length() == 0)
			return;

		// The anchor spans the whole view width and the shift is only added, so RIGHT with shift 0
		// anchors at the right edge. Example: width 100, shift 10 and CENTER give x = 60.
		float fX = iTextShiftX;
		if (m_Paint.getTextAlign() == Paint.Align.CENTER)
			fX += getWidth() / 2f;
		else if (m_Paint.getTextAlign() == Paint.Align.RIGHT)
			fX += getWidth();
		// ascent is negative, so this centres the glyph box vertically before the y shift.
		float fY = (getHeight() - m_Paint.ascent() - m_Paint.descent()) / 2f + iTextShiftY;

		// Pressed counts as down even when the button is unchecked, so the colour also changes
		// during a touch.
		m_Paint.setColor(isChecked() || isPressed() ? colorDown : colorNormal);
		canvas.drawText(strRadioText, fX, fY, m_Paint);
	}
}
