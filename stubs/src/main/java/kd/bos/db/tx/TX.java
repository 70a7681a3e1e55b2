/* Stand-in for the host platform's API: transactions (the in-memory store has none). */
package kd.bos.db.tx;

public class TX {
    public static TXHandle required() {
        return new TXHandle();
    }
}
