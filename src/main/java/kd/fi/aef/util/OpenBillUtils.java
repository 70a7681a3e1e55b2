/*
 * Opens filtered list pages in a new main tab for electronic records, task lists and error logs.
 * Each public method builds query filters and a custom-parameter map, then hands both to a private
 * overload of the same name. That overload wraps them in a list show parameter for "bos_list" and
 * calls view.showForm. No state is kept between calls; every call builds fresh filters and
 * parameters.
 */
package kd.fi.aef.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;

public class OpenBillUtils {
	/**
	 * The private constructor prevents instantiation, so the class is used only through its static
	 * methods.
	 */
	private OpenBillUtils (){
	}

	/**
	 * Always filters on type "1" and the given batch codes, and adds an org equality filter only
	 * when orgId is non-null. The same values are also put into the custom params that go to the
	 * list.
	 */
	public static void openAccElectronicRecord(IFormView view, String formKey, Long orgId, Set<String> batchcodes) {
		List<QFilter> qfilters = new ArrayList<>(3);
		if(Objects.nonNull(orgId)){
			QFilter qFilter = new QFilter("org", QCP.equals, orgId);
			qfilters.add(qFilter);
		}
		QFilter typeFilter = new QFilter("type", QCP.equals, "1");
		QFilter batchcodeFilter = new QFilter("batchcode", QCP.in, batchcodes);
		qfilters.add(typeFilter);
		qfilters.add(batchcodeFilter);
		// 列表自定义参数
		Map<String, Object> params = new HashMap<>(4);
		if(Objects.nonNull(orgId)){
			params.put("org", orgId);
		}
		// fexetime is passed as an empty list here, while openAefErrorLogList passes an empty
		// string under the same key.
		List fexetime = new ArrayList<>(1);
		params.put("fexetime", fexetime);
		params.put("billtype", "");
		params.put("type", "1");
		params.put("batchcode", batchcodes);
		openAccElectronicRecord(view, formKey, qfilters, params);
	}
	/**
	 * Uses formKey as the bill form shown inside the generic "bos_list" form and opens it as a new
	 * main tab targeted at "_submaintab_". A null filter list or param map is skipped rather than
	 * set.
	 */
	private static void openAccElectronicRecord(IFormView view, String formKey, List<QFilter> qfilters,
											   Map<String, Object> params) {
		ListShowParameter parameter = new ListShowParameter();
		parameter.setBillFormId(formKey);
		parameter.setFormId("bos_list");
		parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		// 服务端打开list界面
		parameter.getOpenStyle().setTargetKey("_submaintab_");
		ListFilterParameter filterParameter = new ListFilterParameter();
		if (Objects.nonNull(qfilters)) {
			filterParameter.setQFilters(qfilters);
		}
		parameter.setListFilterParameter(filterParameter);
		if (Objects.nonNull(params)) {
			parameter.setCustomParams(params);
		}
		view.showForm(parameter);
	}

	/**
	 * 打开任务列表
	 * @param view 页面
	 * @param formKey 单据标识
	 * @param taskIds 任务id
	 */
	public static void openAefTaskList(IFormView view, String formKey, Set<Long> taskIds) {
		List<QFilter> qfilters = new ArrayList<>(1);

		// With null taskIds no id filter is added, so the list opens without any id restriction.
		if(Objects.nonNull(taskIds)){
			QFilter idFilter = new QFilter("id", QCP.in, taskIds);
			qfilters.add(idFilter);
		}
		// 列表自定义参数
		Map<String, Object> params = new HashMap<>(4);
		params.put("org", "");
		params.put("createtime", "");
		params.put("taskstatus", "");
		openAefTaskList(view, formKey, qfilters, params);
	}
	/**
	 * Same steps as the other private overloads: filters and params are applied only when
	 * non-null, then the form is shown.
	 */
	private static void openAefTaskList(IFormView view, String formKey, List<QFilter> qfilters, Map<String, Object> params) {
		ListShowParameter parameter = new ListShowParameter();
		parameter.setBillFormId(formKey);
		parameter.setFormId("bos_list");
		parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		// 服务端打开list界面
		parameter.getOpenStyle().setTargetKey("_submaintab_");
		ListFilterParameter filterParameter = new ListFilterParameter();
		if (Objects.nonNull(qfilters)) {
			filterParameter.setQFilters(qfilters);
		}
		parameter.setListFilterParameter(filterParameter);
		if (Objects.nonNull(params)) {
			parameter.setCustomParams(params);
		}
		view.showForm(parameter);
	}
	public static void openAefErrorLogList(IFormView view, String formKey, Long orgId, Set<String> batchcodes) {
		List<QFilter> qfilters = new ArrayList<>(3);
		// For formKey "aef_acelre_rpt" the org filter is never added. For example, with orgId 5
		// only the type and batchcode filters apply, yet org=5 still goes into params.
		if(!"aef_acelre_rpt".equals(formKey)){
			if(Objects.nonNull(orgId)){
				qfilters.add(new QFilter("org", QCP.equals, orgId));
			}
		}
		qfilters.add(new QFilter("type", QCP.equals, "1"));
		qfilters.add(new QFilter("batchcode", QCP.in, batchcodes));
		// 列表自定义参数
		Map<String, Object> params = new HashMap<>(4);
		if(Objects.nonNull(orgId)){
			params.put("org", orgId);
		}
		params.put("fexetime", "");
		params.put("type", "1");
		params.put("batchcode", batchcodes);
		openAefErrorLogList(view, formKey, qfilters, params);
	}
	/**
	 * Builds the same tab and list settings as the other private overloads, so a change to the
	 * opening style must be repeated in all three.
	 */
	private static void openAefErrorLogList(IFormView view, String formKey, List<QFilter> qfilters,
											   Map<String, Object> params) {
		ListShowParameter parameter = new ListShowParameter();
		parameter.setBillFormId(formKey);
		parameter.setFormId("bos_list");
		parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		// 服务端打开list界面
		parameter.getOpenStyle().setTargetKey("_submaintab_");
		ListFilterParameter filterParameter = new ListFilterParameter();
		if (Objects.nonNull(qfilters)) {
			filterParameter.setQFilters(qfilters);
		}
		parameter.setListFilterParameter(filterParameter);
		if (Objects.nonNull(params)) {
			parameter.setCustomParams(params);
		}
		view.showForm(parameter);
	}
}
