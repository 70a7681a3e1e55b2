/*
 * Fills in readable elapsed-time descriptions on a task bill after its data is bound. One covers
 * the whole task, from begintime/endtime, and one covers each taskentry row, from
 * entrybegin/entryend; both go through DateUtil.getPeriodStr. Subclasses inherit this and may
 * extend afterBindData.
 */
package kd.fi.aef.formplugin;

import java.util.Date;
import java.util.EventObject;

import kd.bos.bill.IBillPlugin;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.fi.aef.common.util.DateUtil;

public abstract class AefTaskBaseFormPlugin extends AbstractFormPlugin implements IBillPlugin {

	@Override
    public void afterBindData(EventObject e)
    {
		super.afterBindData(e);
		
        // Writing between beginInit and endInit treats the descriptions as initial values rather
        // than user edits.
        this.getModel().beginInit();
        
        calculateSpendTime();
        calculateEntrySpendTime();
        
        this.getModel().endInit();

        // Refreshing these panels pushes the new text to the client, and clearing the changed flag
        // keeps the computed text from counting as unsaved edits.
        this.getView().updateView("fs_baseinfo");
        this.getView().updateView("taskentry");
        this.getModel().setDataChanged(false);
    }
	
	/**
	 * 整体状态耗时
	 */
    private void calculateSpendTime()
    {
        DynamicObject dynamicObject = this.getModel().getDataEntity();
        Date startTime = dynamicObject.getDate("begintime");
        Date endTime = dynamicObject.getDate("endtime");
        // A task without both times, such as one that has no end time yet, keeps whatever
        // timespentdesc it already had.
        if (startTime == null || endTime == null)
            return;
        String periodStr = DateUtil.getPeriodStr(startTime, endTime);

        dynamicObject.set("timespentdesc", periodStr);
    }
    
    /**
     * 状态条目明细耗时
     */
    private void calculateEntrySpendTime()
    {
        DynamicObjectCollection entries = this.getModel().getEntryEntity("taskentry");
        if (entries == null || entries.size() == 0)
            return;
        for (DynamicObject entry : entries)
        {
            Date startTime = entry.getDate("entrybegin");
            Date endTime = entry.getDate("entryend");
            if (startTime == null || endTime == null)
                continue;
            String periodStr = DateUtil.getPeriodStr(startTime, endTime);

            entry.set("entrytimedesc", periodStr);
        }
    }
    
}
