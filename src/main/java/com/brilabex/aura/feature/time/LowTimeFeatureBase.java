/*
 * Implements the time feature with Android and java.util calendars, counting seconds from 1
 * January 2001 through the shared ms_2001utc offset. getCurrentTime shifts that count by the local
 * offset from getTimeZone, while getTime, convertTime and formatDateDefaultLocale convert between
 * the count and calendar fields or text.
 */
package com.brilabex.aura.feature.time;

import android.os.SystemClock;
import android.text.format.DateUtils;

import com.brilabex.aura.BrilabexMain;
import com.brilabex.aura.clazz.TimeInfo;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

class LowTimeFeatureBase extends LowTimeFeature {

	protected LowTimeFeatureBase() {
		super();
	}

	@Override
	public long getTickCount() {
		return SystemClock.uptimeMillis();
	}

	@Override
	public long getCurrentTime() {
		final long msUtcTime = System.currentTimeMillis();
		// Adds the local offset in seconds: when getTimeZone returns 120, 7200 is added, so the
		// count reads local wall time.
		return (msUtcTime - ms_2001utc) / 1000 + getTimeZone()*60;
	}

	@Override
	public Object getTime(long sec) {
        GregorianCalendar calendar = new GregorianCalendar();
        // The instant comes from epoch milliseconds; fields are read after switching to GMT, so
        // they reflect UTC.
        calendar.setTime (new Date(sec*1000 + ms_2001utc));
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        
		TimeInfo retval = new TimeInfo();
		retval.nYear = calendar.get(Calendar.YEAR);
		retval.nMonth = calendar.get(Calendar.MONTH); // Calendar.JANUARY = 0
		retval.nDay = calendar.get(Calendar.DAY_OF_MONTH); // DAY_OF_MONTH starts with 1
		retval.nHour = calendar.get(Calendar.HOUR_OF_DAY); // HOUR_OF_DAY: 	the hours of the day in 24 hour time format
		retval.nMinute = calendar.get(Calendar.MINUTE);
		retval.nSecond = calendar.get(Calendar.SECOND);
		retval.nDayInWeek = calendar.get(Calendar.DAY_OF_WEEK); // DAY_OF_WEEK is 1-based
		return retval;
	}

	@Override
	public long convertTime(int nYear, byte nMonth, byte nDay, byte nHour, byte nMinute, byte nSecond) {
        // nMonth is passed as a 0-based Calendar month, the same numbering getTime returns.
        GregorianCalendar calendar = new GregorianCalendar(nYear, nMonth, nDay, nHour, nMinute, nSecond);
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        long msUtcTime = calendar.getTimeInMillis();
        return msUtcTime / 1000 -  ms_2001utc / 1000;
	}

	@Override
	public int getTimeZone() {
        // Offset for the current instant, so it already includes any daylight saving shift.
        return (TimeZone.getDefault().getOffset(System.currentTimeMillis())/1000)/60;
	}

	@Override
	public int getDaylightSaving() {
        if (TimeZone.getDefault().inDaylightTime(new Date(System.currentTimeMillis())))
        	return (TimeZone.getDefault().getDSTSavings()/1000)/60;
        else
        	return 0;
	}

	@Override
	public String formatDateDefaultLocale(long sec) {
		// Turns seconds back into epoch milliseconds for DateUtils.
		return DateUtils.formatDateTime(BrilabexMain.getActivity(), sec * 1000 + ms_2001utc, DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
	}

}
