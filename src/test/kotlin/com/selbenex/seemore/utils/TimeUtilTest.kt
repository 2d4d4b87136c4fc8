package com.selbenex.seemore.utils

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

/** The age rule that profile completion rests on: a birthday counts from its own day on. */
@RunWith(RobolectricTestRunner::class)
class TimeUtilTest {

    private fun yearsAgo(years: Int, plusDays: Int = 0) = Calendar.getInstance().apply {
        add(Calendar.YEAR, -years)
        add(Calendar.DAY_OF_MONTH, plusDays)
    }.time

    @Test
    fun ageCountsWholeYearsFromTheBirthday() {
        assertEquals(18, TimeUtil.getAge(yearsAgo(18)))
        assertEquals(17, TimeUtil.getAge(yearsAgo(18, plusDays = 1)))
        assertEquals(0, TimeUtil.getAge(yearsAgo(-1)))
    }
}
