/*
 * Base for sidebar widgets: each has a non-empty tag, an optional listener for action callbacks,
 * and a Parcel form that begins with its type id and tag. CREATOR reads that header and builds the
 * matching subclass with the tag. It then lets that subclass's readFromParcel consume the rest.
 */
package com.brilabex.sidebar.widgets;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public abstract class Widget implements Parcelable
{
	protected final static String LOG_TAG = Widget.class.getName();

	protected String mTag;
	protected OnSidebarActionListener mListener = null;

	public Widget(String tag)
	{
		if ((tag == null) || (tag.compareTo("") == 0))
			throw new IllegalArgumentException("Parameter 'tag' must not be null or empty");

		mTag = tag;
	}

	public String getTag() {
		return mTag;
	}

	protected abstract int getTypeId();

	public void setOnSidebarActionListener(OnSidebarActionListener listener)
	{
		mListener = listener;
	}

	public void invokeOnSidebarActionCallback(int eventId, Bundle params)
	{
		// Without a listener, the event is dropped silently.
		if (mListener != null)
			mListener.onSidebarAction(this, eventId, params);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The type id must come first, because CREATOR reads it before it knows which subclass to
		// build.
		dest.writeInt(getTypeId());
		dest.writeString(mTag);
	}

	protected abstract void readFromParcel(Parcel source);

	public static final Parcelable.Creator<Widget> CREATOR = new Creator<Widget>() {
		@Override public Widget createFromParcel(Parcel source) {
			final int typeId	= source.readInt();
			final String tag	= source.readString();
			Widget newWidget = null;

			switch (typeId)
			{
				case TypeIds.BUTTON:
					newWidget = new ButtonWidget(tag);
					break;
				case TypeIds.NAVIGATION:
					newWidget = new NavigationWidget(tag);
					break;
				case TypeIds.TEXT:
					newWidget = new TextWidget(tag);
					break;
				case TypeIds.IMAGE:
					newWidget = new ImageWidget(tag);
					break;
				default:
					// An unknown id makes this return null and leaves the subclass fields unread
					// in the parcel.
					Log.e(LOG_TAG, "Error creating widget from parcel: Unknown type id: " + typeId);
			}

			if (newWidget != null)
				newWidget.readFromParcel(source);

			return newWidget;
		}

		@Override public Widget[] newArray(int size) {
			return new Widget[size];
		}
	};
}
