/*
 * Holds a colour as four signed bytes in red, green, blue, alpha order. A colour is built from
 * byte components or a six-digit hex string, and these public factories set alpha to 255. getArray
 * and fromArray convert to and from the four-byte layout that ButtonWidget writes to and reads
 * from a Parcel.
 */
package com.brilabex.sidebar.widgets;

import android.util.Log;

import com.brilabex.aura.BrilabexApplication;

public class Color {
	private byte mR;
	private byte mG;
	private byte mB;
	private byte mA;

	private Color(byte r, byte g, byte b, byte a)
	{
		mR = r;
		mB = b;
		mG = g;
		mA = a;
	}

	public static Color rgb(byte r, byte g, byte b)
	{
		return new Color(r, g, b, (byte)255);
	}

	public static Color rgb(String rgbStr)
	{
		// The pattern admits exactly six hex digits with an optional leading '#', so "#1a2B3c"
		// passes and "1a2b3" throws.
		if ((rgbStr == null) || rgbStr.matches("#?[0-9a-fA-F]{6}") == false)
			throw new IllegalArgumentException("Parameter must not be null and must be in format #rrggbb or rrggbb, where rrggbb is 000000..ffffff");

		if (rgbStr.startsWith("#"))
			rgbStr = rgbStr.substring(1);

		Color retColor = null;
		try {
			// Each two-digit pair is parsed as 0..255 and narrowed to a byte, so "ff" becomes 255
			// and is stored as -1; getArray returns these signed bytes unchanged.
			byte r = (byte) Integer.parseInt(rgbStr.substring(0, 2), 16);
			byte g = (byte) Integer.parseInt(rgbStr.substring(2, 4), 16);
			byte b = (byte) Integer.parseInt(rgbStr.substring(4, 6), 16);

			retColor = new Color(r, g, b, (byte) 255);
		}
		catch (Exception ex)
		{
			Log.e(Color.class.getName(), "Error while parsing RGB value");
			BrilabexApplication.logException(ex);
		}

		return retColor;
	}

	static Color fromArray(byte[] colorArray)
	{
		return new Color(colorArray[0], colorArray[1], colorArray[2], colorArray[3]);
	}

	byte[] getArray()
	{
		final byte[] retArray = new byte[4];

		retArray[0] = mR;
		retArray[1] = mG;
		retArray[2] = mB;
		retArray[3] = mA;

		return retArray;
	}


	public static final Color BACKGROUND	= Color.rgb((byte)16, (byte)28, (byte)41);
	public static final Color RED			= Color.rgb((byte)251, (byte)3, (byte)16);
	public static final Color GREEN			= Color.rgb((byte)62, (byte)164, (byte)19);
	public static final Color BLUE			= Color.rgb((byte)0, (byte)0, (byte)255);
	public static final Color WHITE			= Color.rgb((byte)255, (byte)255, (byte)255);
	public static final Color BLACK			= Color.rgb((byte)0, (byte)0, (byte)0);
	public static final Color GREY			= Color.rgb((byte)128, (byte)128, (byte)128);
	public static final Color ORANGE		= Color.rgb((byte)248, (byte)128, (byte)7);
}
