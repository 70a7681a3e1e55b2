/* Stand-in for the host platform's API: an event the host fires on the plug-ins. */
package kd.bos.entity.datamodel.events;

public class BeforeDeleteRowEventArgs {
    private final int[] rowIndexs;
    private boolean cancel;

    public BeforeDeleteRowEventArgs(int[] rowIndexs) {
        this.rowIndexs = rowIndexs;
    }

    public int[] getRowIndexs() {
        return rowIndexs;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public boolean isCancel() {
        return cancel;
    }
}
