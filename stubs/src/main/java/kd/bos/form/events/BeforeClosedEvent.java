/* Stand-in for the host platform's API: an event the host fires on the plug-ins. */
package kd.bos.form.events;

public class BeforeClosedEvent extends Cancelable {
    private static final long serialVersionUID = 1L;

    public BeforeClosedEvent(Object source) {
        super(source);
    }

    /** The stand-in host asks nothing about unsaved data on close. */
    public void setCheckDataChange(boolean checkDataChange) {
    }
}
