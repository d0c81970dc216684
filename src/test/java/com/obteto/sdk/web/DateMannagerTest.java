package com.obteto.sdk.web;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Date;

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
}
