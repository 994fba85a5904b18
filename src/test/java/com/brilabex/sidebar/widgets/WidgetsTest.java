/*
 * Tests that sidebar widgets survive Parcel transport, and tests Color's hex parsing. roundTrip
 * writes a widget, rewinds the parcel and reads it back through Widget.CREATOR, which decides the
 * subclass from the parcel, so each check casts the result to the type it sent. Fields never set
 * come back with defaults, and a parcel with an unknown leading int yields null rather than an
 * exception.
 */
package com.brilabex.sidebar.widgets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sidebar widgets travel between the apps in Parcels; colours are given as "#rrggbb". */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

	private static Widget roundTrip(Widget widget) {
		Parcel parcel = Parcel.obtain();
		try {
			widget.writeToParcel(parcel, 0);
			// Rewinds to where writing began; without this the read would start after the written
			// data.
			parcel.setDataPosition(0);
			return Widget.CREATOR.createFromParcel(parcel);
		} finally {
			// Recycling in finally returns the parcel even if reading throws.
			parcel.recycle();
		}
	}

	@Test
	public void widgetsSurviveAParcelRoundTrip() {
		ButtonWidget sent = new ButtonWidget("buttons");
		sent.setCount(2);
		sent.setText(ButtonWidget.BUTTON_1, "Go");
		sent.setBgColor(ButtonWidget.BUTTON_2, Color.rgb("#1a2b3c"));
		sent.setTextColor(ButtonWidget.BUTTON_1, Color.RED);
		sent.setFont(ButtonWidget.BUTTON_2, 3);
		ButtonWidget button = (ButtonWidget) roundTrip(sent);
		// Button index 1 got no text, so it reads back null; button index 0 got no font, so it
		// reads back 0.
		assertEquals("buttons 2 Go null 0 3", button.getTag() + " " + button.getCount() + " " + button.getText(0) + " "
				+ button.getText(1) + " " + button.getFont(0) + " " + button.getFont(1));
		// Button 0's background and button 1's text colour were never set, so they come back as
		// the defaults GREY and WHITE.
		assertArrayEquals(Color.GREY.getArray(), button.getBgColor(0).getArray());
		// #1a2b3c traces to 0x1a=26, 0x2b=43, 0x3c=60, followed by a fourth byte of -1, which is
		// 0xff as a signed byte.
		assertArrayEquals(new byte[] {26, 43, 60, -1}, button.getBgColor(1).getArray());
		assertArrayEquals(Color.RED.getArray(), button.getTextColor(0).getArray());
		assertArrayEquals(Color.WHITE.getArray(), button.getTextColor(1).getArray());

		ImageWidget sentImage = new ImageWidget("logo");
		sentImage.setPath("/sdcard/logo.png");
		sentImage.setRect(1, 2, 3, ImageWidget.SIZE_FIT);
		ImageWidget image = (ImageWidget) roundTrip(sentImage);
		// SIZE_FIT, passed as the height, reads back as -1.
		assertEquals("logo /sdcard/logo.png 1 2 3 -1", image.getTag() + " " + image.getPath() + " " + image.getLeft() + " "
				+ image.getTop() + " " + image.getWidth() + " " + image.getHeight());

		assertEquals("map", ((NavigationWidget) roundTrip(new NavigationWidget("map"))).getTag());
		assertEquals("title", ((TextWidget) roundTrip(new TextWidget("title"))).getTag());

		Parcel unknown = Parcel.obtain();
		// Hand-built parcel: an int that CREATOR does not recognise, followed by a string, makes
		// CREATOR return null.
		unknown.writeInt(99);
		unknown.writeString("odd");
		unknown.setDataPosition(0);
		assertNull(Widget.CREATOR.createFromParcel(unknown));
		unknown.recycle();
	}

	@Test
	public void colorParsesSixHexDigitsAndRefusesOthers() {
		// The # is optional and case does not matter: FF becomes -1, 00 becomes 0, and aB (171)
		// becomes -85 as a signed byte, plus a fourth byte of -1.
		assertArrayEquals(new byte[] {-1, 0, -85, -1}, Color.rgb("FF00aB").getArray());
		// Null, five or seven digits, a non-hex g, a doubled # and a 0x prefix must each throw
		// IllegalArgumentException.
		for (String bad : new String[] {null, "#12345", "#1234567", "#12345g", "##123456", "0x123456"}) {
			try {
				Color.rgb(bad);
				// fail throws AssertionError, not IllegalArgumentException, so the catch below
				// does not swallow it.
				fail(bad);
			} catch (IllegalArgumentException expected) {
			}
		}
	}
}
