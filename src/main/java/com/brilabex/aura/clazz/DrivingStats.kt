/*
 * Sorts UserStats entries into last-7-days, last-30-days and all-time slots by period type; a slot
 * stays null when no entry matches.
 */
package com.brilabex.aura.clazz

import com.brilabex.driving.api.StatsPeriod
import com.brilabex.driving.api.UserStats

class DrivingStats(stats: Array<UserStats>) {

    var last7Days: UserStats? = null
    var last30Days: UserStats? = null
    var allTime: UserStats? = null

    init {
        // Other period types are ignored, and a later entry of the same type overwrites an earlier
        // one.
        stats.forEach {
            when (it.period.type) {
                StatsPeriod.Type.Last7Days -> last7Days = it
                StatsPeriod.Type.Last30Days -> last30Days = it
                StatsPeriod.Type.Total -> allTime = it
                else -> {}
            }
        }
    }
}
