/*
 * A Widget subclass identified by TypeIds.TEXT. Its readFromParcel reads nothing, so all of its
 * Parcel data is handled by the base.
 */
package com.brilabex.sidebar.widgets;

import android.os.Parcel;

/**
 * Has no fields of its own, so only the base type id and tag travel in a Parcel.
 */
public class TextWidget extends Widget {
	public TextWidget(String tag) {
		super(tag);
	}

	@Override
	protected int getTypeId() { return TypeIds.TEXT; }

	@Override
	protected void readFromParcel(Parcel source) {
	}
}
