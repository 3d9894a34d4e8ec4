package timeutil;

import java.util.Calendar;

public final class TimeUtils {
    private TimeUtils() {
    }

    /** Hour of the day (0..23) of the given time, in local time. */
    public static int getHourOfDay(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }
}
