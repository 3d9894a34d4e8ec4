package settings;

/**
 * Hours of the day (0..23, local time) between which nothing is shown: start inclusive, end exclusive.
 */
public interface QuietHoursConfig {
    int getQuietStart();

    int getQuietEnd();
}
