/*
 * Builds arrays of consecutive daily Date values in the default time zone, keeping the input's
 * time of day: the week or month containing a moment, or each day between two moments.
 */
package com.obteto.sdk.web;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateMannager {

    public static final int WEEK=1;
    public static final int MONTH=2;


    /**
     * Any type other than WEEK takes the month branch.
     */
    public static Date[] getMoreDaysDate(long timeStream,int type){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStream);
        if(type==WEEK){

            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            // Moving a Sunday back to Friday makes the Monday set below the one before it, so
            // Sunday ends its week.
            if(dayOfWeek==Calendar.SUNDAY){
                calendar.add(Calendar.DATE,-2);
            }
            calendar.set(Calendar.DAY_OF_WEEK,Calendar.MONDAY);
            Date[] dates = new Date[7];
            for(int i=0;i<7;i++){
                dates[i]=calendar.getTime();
                calendar.add(Calendar.DATE,1);
            }
            return dates;
        }else{
            calendar.set(Calendar.DAY_OF_MONTH,1);
            // Month length, 28 to 31; for example 29 for a leap-year February.
            int actualDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            Date[] dates = new Date[actualDays];
            for(int i=0;i<actualDays;i++){
                dates[i]=calendar.getTime();
                calendar.add(Calendar.DAY_OF_MONTH,1);
            }
            return dates;
        }
    }

    public static Date[] getMoreDaysDate(long startTimeStream,long endTimeStream){
        TimeZone zone = TimeZone.getDefault();
        // Adding each offset compares local clock times, so daylight saving loses no day. Start
        // 00:00 to end 00:00 three days later gives 3; partial days truncate away.
        long seconds = (endTimeStream+zone.getOffset(endTimeStream)-startTimeStream-zone.getOffset(startTimeStream))/1000;
        int days = (int) (seconds/3600/24);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startTimeStream);

        // An end before the start gives a negative size, and this allocation throws.
        Date[] dates = new Date[days];
        for(int i=0;i<days;i++){
            dates[i]=calendar.getTime();
            calendar.add(Calendar.DAY_OF_MONTH,1);
        }
        return dates;
    }
}
