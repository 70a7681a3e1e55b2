/* Stand-in for the host platform's API: loggers that write to stderr. */
package kd.bos.logging;

public class LogFactory {
    public static Log getLog(Class<?> type) {
        return new Log() {
            public void error(String message, Throwable e) {
                System.err.println("[" + type.getSimpleName() + "] " + message + ": " + e);
            }
        };
    }
}
