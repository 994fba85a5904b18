/*
 * Holds a time split into public integer fields, all zero by default.
 */
package com.brilabex.aura.clazz;

/*  TIME INFO */
public class TimeInfo
{
    @Override
    public String toString() {
        // Prints values without padding, so hour 7, minute 5, second 9 show as 7:5:9, with the
        // weekday number last.
        return nDay +"." + nMonth + "." + nYear + " " + nHour + ":" + nMinute + ":"  + nSecond + " - " + nDayInWeek;
    }

    public int nYear=0;
    public int nMonth=0;
    public int nDay=0;
    public int nHour=0;
    public int nMinute=0;
    public int nSecond=0;
    public int nDayInWeek=0;
}
