package common;

public class LogUtil2 {

    /**
     * Messages passed here are dropped and never reach the platform log.
     */
    public static void log(String message) {
        // Intentionally a no-op.
    }

}
