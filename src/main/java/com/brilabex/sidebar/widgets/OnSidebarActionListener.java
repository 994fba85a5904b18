/*
 * A one-method listener that receives the acting widget, an event id and a Bundle of parameters
 * for each action.
 */
package com.brilabex.sidebar.widgets;

import android.os.Bundle;

/**
 * Told about an action on a widget, with the widget's event id (e.g.
 * ButtonWidget.EVENT_BUTTON_1_CLICKED).
 */
public interface OnSidebarActionListener {
	void onSidebarAction(Widget widget, int eventId, Bundle params);
}
