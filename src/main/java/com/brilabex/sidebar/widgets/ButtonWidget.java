/*
 * Holds the settings of a widget with one or two buttons, each having its own text, background
 * colour, text colour and font number, and flattens them into an Android Parcel. Every per-button
 * getter and setter takes BUTTON_1 or BUTTON_2 and throws IllegalArgumentException for any other
 * index. writeToParcel lets Widget write the type id and tag first, then appends this class's
 * fields. readFromParcel must read those fields in the same order, after Widget.CREATOR has
 * already consumed the header.
 */
package com.brilabex.sidebar.widgets;

import android.os.Parcel;

public class ButtonWidget extends Widget {
	/**
	 * These event ids differ from the button indices 0 and 1 below, so passing
	 * EVENT_BUTTON_2_CLICKED (2) as a buttonId throws.
	 */
	public static final int EVENT_BUTTON_1_CLICKED = 1;
	public static final int EVENT_BUTTON_2_CLICKED = 2;

	public static final int BUTTON_1 = 0;
	public static final int BUTTON_2 = 1;

	/**
	 * Either 1 or 2; the second button's properties can be set whatever this count is.
	 */
	private int mCount = 1;
	private String mText1 = null;
	private String mText2 = null;
	private Color mBgColor1 = Color.GREY;
	private Color mBgColor2 = Color.GREY;
	private Color mTextColor1 = Color.WHITE;
	private Color mTextColor2 = Color.WHITE;
	private int mFont1 = 0;
	private int mFont2 = 0;

	public ButtonWidget(String tag) {
		super(tag);
	}

	@Override  protected int getTypeId() { return TypeIds.BUTTON; }

	public int getCount() { return mCount; }

	public void setCount(int count) {
		// Any other value, such as 0 or 3, throws and keeps the previous count.
		if ((count == 1) || (count == 2))
			mCount = count;
		else
			throw new IllegalArgumentException("Only 1 and 2 is allowed.");
	}

	public String getText(int buttonId) {
		if (buttonId == BUTTON_1)
			return mText1;
		else if (buttonId == BUTTON_2)
			return mText2;
		else
			throw new IllegalArgumentException("buttonId must be BUTTON_1 or BUTTON_2");
	}

	public void setText(int buttonId, String text) {
		if (buttonId == BUTTON_1)
			mText1 = text;
		else if (buttonId == BUTTON_2)
			mText2 = text;
		else
			throw new IllegalArgumentException("buttonId must be BUTTON_1 or BUTTON_2");
	}

	public Color getBgColor(int buttonId) {
		if (buttonId == BUTTON_1)
			return mBgColor1;
		else if (buttonId == BUTTON_2)
			return mBgColor2;
		else
			throw new IllegalArgumentException("buttonId must be BUTTON_1 or BUTTON_2");
	}

	public void setBgColor(int buttonId, Color bgColor) {
		// A null colour is rejected before the index is checked; writeToParcel calls getArray on
		// every colour, so each colour field has to stay non-null.
		if (bgColor == null)
			throw new IllegalArgumentException("bgColor must not be null");

		if (buttonId == BUTTON_1)
			mBgColor1 = bgColor;
		else if (buttonId == BUTTON_2)
			mBgColor2 = bgColor;
		else
			throw new IllegalArgumentException("buttonId must be BUTTON_1 or BUTTON_2");
	}

	public int getFont(int buttonId) {
		if (buttonId == BUTTON_1)
			return mFont1;
		else if (buttonId == BUTTON_2)
			return mFont2;
		else
			throw new IllegalArgumentException("buttonId must be BUTTON_1 or BUTTON_2");
	}

	public void setFont(int buttonId, int font) {
		if (buttonId == BUTTON_1)
			mFont1 = font;
		else if (buttonId == BUTTON_2)
			mFont2 = font;
		else
			throw new IllegalArgumentException("buttonId must be BUTTON_1 or BUTTON_2");
	}

	public Color getTextColor(int buttonId) {
		if (buttonId == BUTTON_1)
			return mTextColor1;
		else if (buttonId == BUTTON_2)
			return mTextColor2;
		else
			throw new IllegalArgumentException("buttonId must be BUTTON_1 or BUTTON_2");
	}

	public void setTextColor(int buttonId, Color textColor) {
		if (textColor == null)
			throw new IllegalArgumentException("textColor must not be null");

		if (buttonId == BUTTON_1)
			mTextColor1 = textColor;
		else if (buttonId == BUTTON_2)
			mTextColor2 = textColor;
		else
			throw new IllegalArgumentException("buttonId must be BUTTON_1 or BUTTON_2");
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);

		// The sequence here is the wire format: readFromParcel reads the count, two texts, four
		// colours and two fonts in exactly this order.
		dest.writeInt(mCount);

		dest.writeString(mText1);
		dest.writeString(mText2);
		// Each colour is written as the four bytes from getArray, in R, G, B, A order.
		dest.writeByteArray(mBgColor1.getArray());
		dest.writeByteArray(mBgColor2.getArray());
		dest.writeByteArray(mTextColor1.getArray());
		dest.writeByteArray(mTextColor2.getArray());

		dest.writeInt(mFont1);
		dest.writeInt(mFont2);
	}

	@Override
	protected void readFromParcel(Parcel source) {
		mCount = source.readInt();

		mText1 = source.readString();
		mText2 = source.readString();

		// One four-byte buffer is reused for all four colours; this works because fromArray copies
		// the bytes into a new Color and keeps no reference to the array.
		byte[] color = new byte[4];

		source.readByteArray(color);
		mBgColor1 = Color.fromArray(color);

		source.readByteArray(color);
		mBgColor2 = Color.fromArray(color);

		source.readByteArray(color);
		mTextColor1 = Color.fromArray(color);

		source.readByteArray(color);
		mTextColor2 = Color.fromArray(color);

		mFont1 = source.readInt();
		mFont2 = source.readInt();
	}
}
