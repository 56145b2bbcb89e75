package solbebex.failsafesystem;

/**
 * Thin wrapper around the mod's logger that tags every message with a recognisable prefix,
 * so Failsafe System lines are easy to pick out of a busy server log.
 */
public final class DBaRLog {

    private static final String PREFIX = "[solbebex.failsafesystem] ";

    /**
     * Both overloads prepend PREFIX; the Throwable overload also passes the exception to the
     * logger for its stack trace.
     */
    public static void Warn(String Msg) {
        UltimafailsafesystemMod.LOGGER.warn(PREFIX + Msg);
    }

    public static void Warn(String Msg, Throwable T) {
        UltimafailsafesystemMod.LOGGER.warn(PREFIX + Msg, T);
    }

    private DBaRLog() {}
}
