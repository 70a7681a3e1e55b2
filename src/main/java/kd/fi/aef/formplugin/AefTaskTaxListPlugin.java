/*
 * Tax task list that adds, on top of the inherited behavior, a date-range display for the
 * startdate column.
 */
package kd.fi.aef.formplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.fi.aef.common.util.DateUtil;

public class AefTaskTaxListPlugin extends AefTaskBaseListPlugin {

	@Override
	public void packageData(PackageDataEvent e) {
		super.packageData(e);
		
		DynamicObject data = e.getRowData();
        AbstractColumnDesc columnDesc = (AbstractColumnDesc)e.getSource();

        if("startdate".equals(columnDesc.getKey()))
        {
        	// If either date is null, the cell keeps its default formatting. Otherwise the cell
        	// shows both dates as yyyy-MM-dd, joined by a tilde.
        	if (data.getDate("startdate") == null || data.getDate("enddate") == null)
        		return;
            String startdate = DateUtil.getDateString(data.getDate("startdate"),"yyyy-MM-dd");  
            String enddate = DateUtil.getDateString(data.getDate("enddate"),"yyyy-MM-dd");
            e.setFormatValue(startdate+"~"+enddate);
        }
    }
}
