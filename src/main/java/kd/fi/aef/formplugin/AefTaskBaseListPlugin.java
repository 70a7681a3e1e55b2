/*
 * Shared list behavior for the task lists. It formats the timespent column, turns two trace
 * operations into opening related lists for the focused task, refreshes after a stop, and picks a
 * default org filter. filterColumnSetFilter chooses an org id and stores it in the page cache
 * under orgId, once per page. filterContainerInit then applies that id as the org filter default
 * and removes it. Subclasses call super.packageData before formatting their own columns.
 */
package kd.fi.aef.formplugin;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListView;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.fi.aef.common.util.DateUtil;
import kd.fi.aef.util.OpenBillUtils;

public abstract class AefTaskBaseListPlugin extends AbstractListPlugin {

	@Override
    public void packageData(PackageDataEvent e)
    {
        super.packageData(e);
        
        DynamicObject data = e.getRowData();
        AbstractColumnDesc columnDesc = (AbstractColumnDesc)e.getSource();

        // The stored timespent is a long value, shown through DateUtil.getPeriodStr instead of the
        // raw number; other columns pass through untouched.
        if("timespent".equals(columnDesc.getKey()))
        {
        	String timespentdesc = DateUtil.getPeriodStr(data.getLong("timespent"));
        	
            e.setFormatValue(timespentdesc);
        }
    }
	
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		
		AbstractOperate operate = (AbstractOperate)args.getSource();
		String operateKey = operate.getOperateKey();
		// 追溯电子凭证
		if ("tracearchiverecord".equals(operateKey)) {
			// The focused row, not the checked rows, decides which task is traced.
			Object pkId = ((ListView)this.getView()).getFocusRowPkId();
			// 有焦点行时才追溯，操作本身始终取消
			if (pkId != null) {
				String billFormId = ((ListView)this.getView()).getEntityTypeId();
				// The task is loaded by the list's own entity type, so the same code serves every
				// list subclass.
				DynamicObject task = BusinessDataServiceHelper.loadSingleFromCache(pkId,billFormId);
				if (task != null) {
					long orgId = task.getLong("org.id");

					DynamicObjectCollection taskentries = task.getDynamicObjectCollection("taskentry");
					// Batch codes from all entries go into a set, so a code repeated across rows
					// is passed once. An empty set gets one placeholder element, so the callee
					// never receives an empty set.
					Set<String> batchcodes = taskentries.stream().map(taskentry -> taskentry.getString("batchcode")).collect(Collectors.toSet());
					if (batchcodes.isEmpty()) {
						batchcodes.add("");
					}
					// An org id of 0, as from an unset org, is passed as null rather than 0. The
					// target entity follows the task type through getEntityNumber.
					OpenBillUtils.openAccElectronicRecord(this.getView(),getEntityNumber(billFormId),orgId == 0 ? null : orgId,batchcodes);
				}
			}
			// Cancelling keeps the framework from running the operation itself; opening the list
			// above is its whole effect.
			args.setCancel(true);
		}
		// 追溯归档错误日志
		else if ("tracearchiveerrorlog".equals(operateKey)) {
			Object pkId = ((ListView)this.getView()).getFocusRowPkId();
			// 有焦点行时才追溯，操作本身始终取消
			if (pkId != null) {
				String billFormId = ((ListView)this.getView()).getEntityTypeId();
				DynamicObject task = BusinessDataServiceHelper.loadSingleFromCache(pkId,billFormId);
				if (task != null) {
					long orgId = task.getLong("org.id");

					DynamicObjectCollection taskentries = task.getDynamicObjectCollection("taskentry");
					Set<String> batchcodes = taskentries.stream().map(taskentry -> taskentry.getString("batchcode")).collect(Collectors.toSet());
					if (batchcodes.isEmpty()) {
						batchcodes.add("");
					}
					// Unlike the record list above, the error log list is the same for every task
					// type.
					OpenBillUtils.openAefErrorLogList(this.getView(),"aef_errorlog",orgId == 0 ? null : orgId,batchcodes);

				}
			}
			args.setCancel(true);
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		super.afterDoOperation(afterDoOperationEventArgs);
		String operateKey = afterDoOperationEventArgs.getOperateKey();
		// 停止执行后刷新列表
		if ("stopexecute".equals(operateKey)) {
			// Refreshing reloads the rows so they show the data as it stands after the stop.
			getView().invokeOperation("refresh");
		}
	}

	/**
	 * 获取电子档案追溯实体
	 * @param billFormId 单据ID
	 * @return 实体编码
	 */
	private String getEntityNumber(String billFormId) {
		// For example, aef_task_tax maps to aef_acelre_tax, and any id other than the two named
		// ones maps to aef_acelre.
		return billFormId.equals("aef_task_rpt") ? "aef_acelre_rpt" : (billFormId.equals("aef_task_tax") ? "aef_acelre_tax" : "aef_acelre");
	}

	@Override
	public void filterColumnSetFilter(SetFilterEvent args) {
		super.filterColumnSetFilter(args);
		String field = args.getFieldName();
		// Only org filter fields trigger the choice. Example: with current org 100 and permitted
		// orgs [200, 300], 200 is cached. With [100, 200], with all-org permission or with no
		// permitted orgs, 100 is cached.
		if (field.startsWith("org.")) {
			Long defaultOrgId = RequestContext.get().getOrgId();
			String appId = this.getView().getFormShowParameter().getAppId();
            String entityName = ((ListView)this.getView()).getEntityTypeId();
            HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), "15", appId, entityName, "47150e89000000ac");
            if (result.hasAllOrgPerm()) {
                setOrgCache(defaultOrgId);
			} else {
                List<Long> orgIds = result.getHasPermOrgs();
                if (orgIds != null && !orgIds.isEmpty()) {
					if (orgIds.contains(defaultOrgId)) {
                        setOrgCache(defaultOrgId);
					} else {
						setOrgCache(orgIds.get(0));
					}
				} else {
					setOrgCache(defaultOrgId);
				}
			}
		}
	}

	/**
	 *  设置组织缓存
	 * @param defaultOrgId 组织id
	 */
	private void setOrgCache(Long defaultOrgId) {
		// The isFirst entry, set on the first call, blocks every later call, so this runs once per
		// page. A null id is ignored without setting the flag. An org passed as a custom show
		// parameter wins over the chosen id.
		if (null != defaultOrgId && null == this.getPageCache().get("isFirst")) {
			this.getPageCache().put("isFirst", "false");
			FormShowParameter parameter = this.getView().getFormShowParameter();
			Object org = parameter.getCustomParam("org");
			String selectOrg = null == org ? defaultOrgId.toString() : org.toString();
			this.getPageCache().put("orgId", selectOrg);
		}
	}

	@Override
	public void filterContainerInit(FilterContainerInitArgs args) {
		super.filterContainerInit(args);
		List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
		for (FilterColumn filterColumn : commonFilterColumns) {
			CommonFilterColumn commFilter = (CommonFilterColumn)filterColumn;
			String fieldName = commFilter.getFieldName();
			if (fieldName.startsWith("org.")) {
				FormShowParameter formShow = this.getView().getFormShowParameter();
				Object org = formShow.getCustomParam("org");
				if (org != null) {
					commFilter.setDefaultValue(org.toString());
				}
				// The cached id overrides the custom-parameter default set just above, and is
				// removed so it applies only once.
				if (null != this.getPageCache().get("orgId")) {
					commFilter.setDefaultValue(this.getPageCache().get("orgId"));
					this.getPageCache().remove("orgId");
				}
			}
		}
	}
}
