/* Stand-in for the host platform's API: an event the host fires on the plug-ins. */
package kd.bos.entity.datamodel.events;

import kd.bos.entity.datamodel.RowDataEntity;

public class AfterAddRowEventArgs {
    private final RowDataEntity[] rowDataEntities;

    public AfterAddRowEventArgs(RowDataEntity[] rowDataEntities) {
        this.rowDataEntities = rowDataEntities;
    }

    public RowDataEntity[] getRowDataEntities() {
        return rowDataEntities;
    }
}
