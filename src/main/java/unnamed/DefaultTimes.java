package unnamed;

/**
 * Fixed sunset and sunrise times for the "ss" schedule, and the id of the control notification.
 */
public class DefaultTimes {

    public static final int sunsetHour = 19;
    public static final int sunsetMinute = 0;
    public static final int sunriseHour = 7;
    public static final int sunriseMinute = 0;

    public static final int NOTIFICATION_ID = 1;
}
