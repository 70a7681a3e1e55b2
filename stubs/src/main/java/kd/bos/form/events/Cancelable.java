/* Stand-in for the host platform's API: base of the events a plug-in may cancel. */
package kd.bos.form.events;

import java.util.EventObject;

public class Cancelable extends EventObject {
    private static final long serialVersionUID = 1L;
    private boolean cancel;

    public Cancelable(Object source) {
        super(source);
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public boolean isCancel() {
        return cancel;
    }
}
