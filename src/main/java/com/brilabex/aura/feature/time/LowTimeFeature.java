package com.brilabex.aura.feature.time;

public abstract class LowTimeFeature {
	
	/**
	 * Milliseconds from 1970-01-01 to 2001-01-01 UTC (978307200 s). It is a whole number of
	 * seconds, so dividing it by 1000 loses nothing.
	 */
	protected final static long ms_2001utc = 978307200000L;

	protected LowTimeFeature() {}
	
	/**
	 * Every call returns a new LowTimeFeatureBase.
	 */
	public static LowTimeFeature createInstance() {
		return new LowTimeFeatureBase();
	}
	
	/**
	 * returns GetTickCount() in milliseconds
	 */
	public abstract long getTickCount();
	
	/**
	 * return number of seconds since 1.1.2001
	 */
	public abstract long getCurrentTime();
	
	/**
	 * returns time in UTC time zone
	 * @param sec - number of seconds since 1.1.2001
	 * @return TimeInfo
	 */
	public abstract Object getTime(long sec);
	
	/**
	 * returns number of seconds since 1.1.2001 for date in UTC
	 */
	public abstract long convertTime(int nYear, byte nMonth, byte nDay, byte nHour, byte nMinute, byte nSecond);
	
	/**
	 * Return time zone offset in minutes 
	 */
	public abstract int getTimeZone();
	
	/**
	 * Return daylight saving offset in minutes
	 */
	public abstract int getDaylightSaving();
	
	/**
	 * Formats a date given in seconds since 1.1.2001 using the default locale
	 * @param sec - number of seconds since 1.1.2001
	 */
	public abstract String formatDateDefaultLocale(long sec);
	
}
