/* Stand-in for the host platform's API: an event the host fires on the plug-ins. */
package kd.bos.form.events;

public class BeforeClosedEvent extends Cancelable {
    private static final long serialVersionUID = 1L;
    private boolean checkDataChange = true;

    public BeforeClosedEvent(Object source) {
        super(source);
    }

    public void setCheckDataChange(boolean checkDataChange) {
        this.checkDataChange = checkDataChange;
    }

    public boolean isCheckDataChange() {
        return checkDataChange;
    }
}
