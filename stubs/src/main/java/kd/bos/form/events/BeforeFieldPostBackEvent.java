/* Stand-in for the host platform's API: an event the host fires on the plug-ins. */
package kd.bos.form.events;

public class BeforeFieldPostBackEvent extends Cancelable {
    private static final long serialVersionUID = 1L;
    private final int rowIndex;

    public BeforeFieldPostBackEvent(Object source, int rowIndex) {
        super(source);
        this.rowIndex = rowIndex;
    }

    public int getRowIndex() {
        return rowIndex;
    }
}
