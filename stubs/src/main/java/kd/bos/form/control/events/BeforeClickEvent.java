/* Stand-in for the host platform's API: an event the host fires on the plug-ins. */
package kd.bos.form.control.events;

import kd.bos.form.events.Cancelable;

public class BeforeClickEvent extends Cancelable {
    private static final long serialVersionUID = 1L;

    public BeforeClickEvent(Object source) {
        super(source);
    }
}
