/*
 * Checks the day lists DateMannager.getMoreDaysDate builds. A week runs Monday to Sunday and ends
 * on the Sunday it is given. A range across a clock change keeps every calendar day.
 */
package com.obteto.sdk.web;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

public class DateMannagerTest {

    @Test
    public void aSundayBelongsToTheWeekItEnds() {
        Calendar sunday = Calendar.getInstance();
        sunday.clear();
        sunday.set(2023, Calendar.MARCH, 19);
        Date[] week = DateMannager.getMoreDaysDate(sunday.getTimeInMillis(), DateMannager.WEEK);
        assertEquals(7, week.length);
        assertEquals(13, week[0].getDate());
        assertEquals(19, week[6].getDate());
    }

    @Test
    public void aRangeOverADaylightSavingChangeKeepsEveryDay() {
        TimeZone phone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            Calendar start = Calendar.getInstance();
            start.clear();
            start.set(2023, Calendar.MARCH, 11);
            Calendar end = (Calendar) start.clone();
            end.set(Calendar.DATE, 13);
            // This span crosses New York's spring clock change, so it is one hour short of two
            // full days. Two entries are expected, so the count cannot come from elapsed
            // milliseconds divided by a day, which would truncate to 1.
            assertEquals(2, DateMannager.getMoreDaysDate(start.getTimeInMillis(), end.getTimeInMillis()).length);
        } finally {
            // Restores the JVM-wide default zone so later tests do not run in New York time.
            TimeZone.setDefault(phone);
        }
    }
}
