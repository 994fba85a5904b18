/*
 * Holds an image widget's path and its rectangle as left, top, width and height. It flattens them
 * into a Parcel after Widget's header, in the same order that readFromParcel reads them back.
 */
package com.brilabex.sidebar.widgets;

import android.os.Parcel;

public class ImageWidget extends Widget {
	public static final int EVENT_IMAGE_CLICKED = 1;

	/**
	 * Negative sentinel values for width or height; the setters accept any int, so real sizes and
	 * these markers share the same fields.
	 */
	public static final int SIZE_FIT			= -1;
	public static final int SIZE_DEFAULT		= -2;

	private String mPath;
	private int mX = 0;
	private int mY = 0;
	/**
	 * Until setSize or setRect is called, both dimensions stay SIZE_DEFAULT.
	 */
	private int mWidth = SIZE_DEFAULT;
	private int mHeight = SIZE_DEFAULT;

	public ImageWidget(String tag)
	{
		super(tag);
	}

	@Override
	protected int getTypeId() { return TypeIds.IMAGE; }

	public void setPath(String path)
	{
		mPath = path;
	}

	public void setSize(int width, int height)
	{
		mWidth = width;
		mHeight = height;
	}

	public void setPosition(int left, int top)
	{
		mX = left;
		mY = top;
	}

	public void setRect(int left, int top, int width, int height)
	{
		mX = left;
		mY = top;
		mWidth = width;
		mHeight = height;
	}

	public String getPath() { return mPath; }

	public int getLeft() { return mX; }

	public int getTop() { return mY; }

	public int getWidth() { return mWidth; }

	public int getHeight() { return mHeight; }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);

		dest.writeString(mPath);
		dest.writeInt(mX);
		dest.writeInt(mY);
		dest.writeInt(mWidth);
		dest.writeInt(mHeight);
	}

	@Override
	protected void readFromParcel(Parcel source) {
		mPath	= source.readString();
		mX		= source.readInt();
		mY		= source.readInt();
		mWidth	= source.readInt();
		mHeight = source.readInt();
	}
}
