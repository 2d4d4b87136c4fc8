/*
 * Provides time helpers for click debouncing, age from a birth date, and chat timestamp labels.
 * The debounce keeps one last-accepted time shared by the whole process. getNewChatTime picks a
 * label style by comparing the stamp with today's day, week, month and year, then passes the work
 * to the formatting helpers. Each helper builds a fresh SimpleDateFormat in Locale.CHINA and the
 * default time zone.
 */
package com.selbenex.seemore.utils

import android.annotation.SuppressLint
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object TimeUtil {

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, because that field runs from SUNDAY=1 to
     * SATURDAY=7.
     */
    var dayNames = arrayOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")
    private var lastClickTime: Long = 0

    /**
     * Only an accepted click moves lastClickTime. After an accepted click at 0 ms, a tap at 300 ms
     * is rejected (300 < 500) without resetting the clock, so a tap at 600 ms is accepted. Because
     * the timestamp is shared, a click anywhere counts against every other caller.
     */
    fun isFastDoubleClick(): Boolean {
        val time = System.currentTimeMillis()
        val timeD = time - lastClickTime
        return if (timeD < 500) {
            true
        } else {
            lastClickTime = time
            false
        }
    }

    @SuppressLint("SimpleDateFormat")
    fun getAge(birthDay: Date): Int {
        var age: Int
        val cal = Calendar.getInstance()
        // A birth date in the future yields 0 instead of a negative age.
        if (cal.time.before(birthDay)) {

            return 0
        }
        val yearNow = cal.get(Calendar.YEAR)
        val monthNow = cal.get(Calendar.MONTH)
        val dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH)

        cal.time = birthDay
        val yearBirth = cal.get(Calendar.YEAR)
        val monthBirth = cal.get(Calendar.MONTH)
        val dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH)

        age = yearNow - yearBirth

        // Calendar.MONTH is zero-based for both dates, so comparing them directly is consistent.
        // The year difference drops by one when the birthday has not yet come this year, e.g. born
        // on the 15th of the current month when today is the 10th.
        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {

                if (dayOfMonthNow < dayOfMonthBirth) age--
            } else {
                age--

            }

        }
        return age
    }

    @SuppressLint("SimpleDateFormat")
    fun getAge(birthDay: String): Int {
        val format = SimpleDateFormat("MM/dd/yyyy", Locale.CHINA)
        // parse throws ParseException for text not in month/day/year form, and the exception
        // reaches the caller.
        val birthDate = format.parse(birthDay)
        return getAge(birthDate)
    }

    /**
     * 新的聊天的日期格式
     */
    fun getNewChatTime(timeStamp: Long): String {
        var result = ""
        val todayCalendar = Calendar.getInstance()
        val otherCalendar = Calendar.getInstance()
        otherCalendar.timeInMillis = timeStamp

        val hour = otherCalendar.get(Calendar.HOUR_OF_DAY)

        // 判断上午、下午、以及24小时制小时.
        var hourTime = ""
        // A message at 15:30 gets the afternoon label, so the patterns below render that label
        // directly followed by 15:30 in 24-hour form.
        if (hour in 0..5) {
            hourTime = "凌晨"
        } else if (hour in 6..11) {
            hourTime = "早上"
        } else if (hour == 12) {
            hourTime = "中午"
        } else if (hour in 13..17) {
            hourTime = "下午"
        } else if (hour >= 18) {
            hourTime = "晚上"
        }

        val timeFormat = "M月d日 " + hourTime + "HH:mm"
        val yearTimeFormat = "yyyy年M月d日 " + hourTime + "HH:mm"


        if (todayCalendar.get(Calendar.YEAR) == otherCalendar.get(Calendar.YEAR)) {
            // 在同一年
            if (todayCalendar.get(Calendar.MONTH) == otherCalendar.get(Calendar.MONTH)) {
                // 在同一月
                when (todayCalendar.get(Calendar.DAY_OF_MONTH) - otherCalendar.get(Calendar.DAY_OF_MONTH)) {
                    0 -> result = getHourAndMin(timeStamp)
                    1 -> result = "昨天 " + getHourAndMin(timeStamp)
                    2, 3, 4, 5, 6 -> {
                        // 判断是否在同一周
                        if (otherCalendar.get(Calendar.WEEK_OF_YEAR) == todayCalendar.get(Calendar.WEEK_OF_YEAR)) {
                            // 一周内
                            if (otherCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                                result = getTime(timeStamp, timeFormat)
                            } else
                                result =
                                    dayNames[otherCalendar.get(Calendar.DAY_OF_WEEK) - 1] + getHourAndMin(
                                        timeStamp
                                    )
                        } else {
                            result = getTime(timeStamp, timeFormat)
                        }
                    }
                    else -> result = getTime(timeStamp, timeFormat)
                }
            } else
                result = getTime(timeStamp, timeFormat)
        } else {
            // Any other year includes the year in the label.
            result = getYearTime(timeStamp, yearTimeFormat)
        }
        return result
    }

    /**
     * The HH:mm pattern is 24-hour. A new formatter is made on every call.
     */
    fun getHourAndMin(time: Long): String {
        val mdformat = SimpleDateFormat("HH:mm", Locale.CHINA)
        return mdformat.format(Date(time))
    }

    fun getTime(time: Long, timeFormat: String): String {
        val mdformat = SimpleDateFormat(timeFormat, Locale.CHINA)
        return mdformat.format(Date(time))
    }

    fun getYearTime(time: Long, yearTimeFormat: String): String {
        val mdformat = SimpleDateFormat(yearTimeFormat, Locale.CHINA)
        return mdformat.format(Date(time))
    }

}
