/* Stand-in for the host platform's API: a logger. */
package kd.bos.logging;

public interface Log {
    void error(String message, Throwable e);
}
