/*
 * Adds a label drawn in onDraw after the image. The setters change the label, the alignment or the
 * shift and then invalidate, so the next draw uses the new values. Attributes are read once in the
 * constructor, after the parent has read its timing attributes.
 */
package com.teltario.sbinlibs.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.teltario.sbinlibs.R;

/**
 * Repeating image button that paints its own label (attr textContent) over the image, shifted by
 * textShiftX/Y and clipped to textViewWidth; 16sp white, dimmed when disabled.
 */
public class repeateTextButton extends repeateButton {

	private String strText = null;
	private int iTextShiftX = 0, iTextShiftY = 0;
	private int iTextViewWidth = 0;
	private final Paint m_Paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public repeateTextButton(Context context) {
		this(context, null);
	}

	public repeateTextButton(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.imageButtonStyle);
	}

	public repeateTextButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray typeArr = context.obtainStyledAttributes(attrs, R.styleable.repeateTextButton);
		strText = typeArr.getString(R.styleable.repeateTextButton_textContent);
		iTextShiftX = typeArr.getDimensionPixelOffset(R.styleable.repeateTextButton_textShiftX, 0);
		iTextShiftY = typeArr.getDimensionPixelOffset(R.styleable.repeateTextButton_textShiftY, 0);
		// 0 means no fixed width; onDraw then uses the view width minus the x shift.
		iTextViewWidth = typeArr.getDimensionPixelSize(R.styleable.repeateTextButton_textViewWidth, 0);
		typeArr.recycle();

		m_Paint.setColor(0xFFFFFFFF);
		m_Paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
				context.getResources().getDisplayMetrics()));
		m_Paint.setTextAlign(Paint.Align.CENTER);
	}

	// Used by the app's repeateTextButtonWG, which changes the label at run time.
	public void setBtnText(String strBtnText) {
		strText = strBtnText;
		invalidate();
	}

	public void setTextAlign(Paint.Align align) {
		m_Paint.setTextAlign(align);
		invalidate();
	}

	public void setTextShift(int iX, int iY) {
		iTextShiftX = iX;
		iTextShiftY = iY;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (strText == null || strText.length() == 0)
			return;

		// Example: view width 200, shift 20 and no textViewWidth give iWidth 180, and centred text
		// anchors at x = 20 + 90 = 110.
		int iWidth = iTextViewWidth > 0 ? iTextViewWidth : getWidth() - iTextShiftX;
		float fX = iTextShiftX;
		if (m_Paint.getTextAlign() == Paint.Align.CENTER)
			fX += iWidth / 2f;
		else if (m_Paint.getTextAlign() == Paint.Align.RIGHT)
			fX += iWidth;
		// ascent is negative, so (height - ascent - descent) / 2 puts the glyph box in the
		// vertical middle; the y shift is then added.
		float fY = (getHeight() - m_Paint.ascent() - m_Paint.descent()) / 2f + iTextShiftY;

		// Set on every draw so the label follows the enabled state; 0x80 is about half opacity.
		m_Paint.setAlpha(isEnabled() ? 0xFF : 0x80);
		canvas.save();
		// The clip keeps a long label inside the band from the shift to shift plus width; save and
		// restore keep the clip from reaching later drawing.
		canvas.clipRect(iTextShiftX, 0, iTextShiftX + iWidth, getHeight());
		canvas.drawText(strText, fX, fY, m_Paint);
		canvas.restore();
	}
}
