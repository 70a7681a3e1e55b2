/*
 * Archive task helpers: new task numbers (and batch codes) that are unique.
 */
package kd.fi.aef.entity;

import java.util.UUID;

public class Task {

    private Task() {
    }

    /**
     * A new unique id: 32 hex digits of a random UUID.
     */
    public static String createTaskId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
