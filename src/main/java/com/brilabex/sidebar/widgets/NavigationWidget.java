/*
 * A Widget subclass identified by TypeIds.NAVIGATION. Its readFromParcel consumes nothing, so the
 * Parcel position stays where the base left it.
 */
package com.brilabex.sidebar.widgets;

import android.os.Parcel;

/**
 * Has no fields of its own, so only the base type id and tag travel in a Parcel.
 */
public class NavigationWidget extends Widget {
	public NavigationWidget(String tag) {
		super(tag);
	}

	@Override
	protected int getTypeId() { return TypeIds.NAVIGATION; }

	@Override
	protected void readFromParcel(Parcel source) {
	}
}
