/*
 * Replaces AnalyticsLogger's output with a recorder: each logged event is stored as its name plus
 * its params copied into a TreeMap, so keys print sorted and tests compare plain strings.
 * Exceptions, sessions and custom keys are ignored.
 */
package com.brilabex.aura.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** An analytics sink that keeps the events it is given as "event {params, sorted}". */
public class AnalyticsRecorder extends AnalyticsLogger {

	public final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	public AnalyticsRecorder(Context context) {
		super(context);
	}

	@Override
	public void logEvent(String event, Map<String, String> params, EventType eventType) {
		events.add(event + " " + (params == null ? null : new TreeMap<>(params)));
	}

	@Override
	public void logException(Throwable throwable) {}

	@Override
	public void onStartSession() {}

	@Override
	public void onEndSession() {}

	@Override
	public void setCustomKey(String key, String value) {}
}
