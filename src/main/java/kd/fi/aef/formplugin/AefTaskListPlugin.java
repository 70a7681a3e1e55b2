/*
 * Task list that keeps the inherited behavior and also shows the startdate column as a date range.
 */
package kd.fi.aef.formplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.fi.aef.common.util.DateUtil;

public class AefTaskListPlugin extends AefTaskBaseListPlugin {

	@Override
	public void packageData(PackageDataEvent e) {
		super.packageData(e);
		
		DynamicObject data = e.getRowData();
        AbstractColumnDesc columnDesc = (AbstractColumnDesc)e.getSource();

        if("startdate".equals(columnDesc.getKey()))
        {
        	// If either date is missing, the cell keeps its default formatting. Otherwise both
        	// dates are formatted as yyyy-MM-dd and joined with a tilde in the startdate cell.
        	if (data.getDate("startdate") == null || data.getDate("enddate") == null)
        		return;
            String startdate = DateUtil.getDateString(data.getDate("startdate"),"yyyy-MM-dd");  
            String enddate = DateUtil.getDateString(data.getDate("enddate"),"yyyy-MM-dd");
            e.setFormatValue(startdate+"~"+enddate);
        }
    }
}
