/*
 * Keeps four toolbar buttons hidden on this list until the user presses a keyboard shortcut, then
 * lets each button open another list in a new main tab. afterCreateNewData hides the buttons and
 * asks the client to report the shortcut. The client answers through customEvent, which reveals
 * the buttons. itemClick then maps each button key to a bill form id and opens that list.
 */
package kd.fi.aef.formplugin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;

import kd.bos.form.IClientViewProxy;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;

public class AefServiceconfigList extends AbstractListPlugin {

	/**
	 * 增加点击事件监听
	 * @param e：事件对象
	 */
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// 功能区按钮点击事件监听
		this.addItemClickListeners("param","sysparam","dirttarget","errorlog");
	}

	/**
	 * 初始化后隐藏功能按钮
	 * @param e：事件对象
	 */
	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		// 隐藏功能按钮
		this.getView().setVisible(false, "param","sysparam","dirttarget","errorlog");
		// 设置快捷键
		this.setShortCuts();
	}

	/**
	 * 设置快捷键-shift+p
	 */
	private void setShortCuts() {
		// 创建数据数组
		JSONArray arrayItem = new JSONArray();
		// 创建数据对象
		JSONObject item = new JSONObject();
		// 响应快捷键的动作触发类型
		item.put("type", "keyUp");
		// 快捷键
		item.put("shortCuts", "shift+p");
		// 添加数据对象到数据数组
		arrayItem.add(item);

		// The shortcut description is wrapped in a second array before being sent, so the client
		// action receives a list holding the one array of shortcut items.
		IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
		JSONArray action = new JSONArray();
		action.add(arrayItem);

		clientViewProxy.addAction("setShortCuts", action);
	}

	/**
	 * 自定义事件响应
	 * @param e
	 */
	@Override
	public void customEvent(CustomEventArgs e) {
		super.customEvent(e);
		// 快捷键自定义事件
		if (e.getEventName().equalsIgnoreCase("shortCuts")) {
			// Only an exact match of the reported key string reveals the buttons; any other
			// shortcut event leaves them hidden, and only afterCreateNewData hides them again.
			String key = e.getEventArgs();
			// Shift+p
			if ("[16,80]".equals(key)) {
				// 将功能按钮设置为可见
				this.getView().setVisible(true, "param","sysparam","dirttarget","errorlog");
			}
		}
	}

	/**
	 * 按钮点击事件响应
	 * @param evt
	 */
	@Override
	public void itemClick(ItemClickEvent evt) {
		super.itemClick(evt);

		// 按钮标识
		String itemKey = evt.getItemKey();
		// These are separate ifs rather than else-ifs, but a key can match at most one branch, so
		// at most one list opens per click; an unknown key opens nothing.
		if ("param".equals(itemKey)) {
			// 打开对应的单据列表
			ListShowParameter parameter = new ListShowParameter();
			// 设置要显示的单据标识
			parameter.setBillFormId("fa_billparam");
			// 设置表单标识
			parameter.setFormId("bos_list");
			// 设置打开的方式
			parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
			// Only the param list receives these two custom parameters; the other three lists open
			// without them.
			parameter.setCustomParam("bizcloud", "83bfebc8000002ac");
			parameter.setCustomParam("bizapp", "/T89/HOQNVSV");
			// 显示单据列表
			this.getView().showForm(parameter);
		}
		if ("sysparam".equals(itemKey)) {
			// 打开对应的单据列表
			ListShowParameter parameter = new ListShowParameter();
			// 设置要显示的单据标识
			parameter.setBillFormId("aef_sysparam");
			// 设置表单标识
			parameter.setFormId("bos_list");
			// 设置打开的方式
			parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
			// 显示单据列表
			this.getView().showForm(parameter);
		}
		if ("dirttarget".equals(itemKey)) {
			// 打开对应的单据列表
			ListShowParameter parameter = new ListShowParameter();
			// 设置要显示的单据标识
			parameter.setBillFormId("aef_dirttarget");
			// 设置表单标识
			parameter.setFormId("bos_list");
			// 设置打开的方式
			parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
			// 显示单据列表
			this.getView().showForm(parameter);
		}
		if ("errorlog".equals(itemKey)) {
			// 打开对应的单据列表
			ListShowParameter parameter = new ListShowParameter();
			// 设置要显示的单据标识
			parameter.setBillFormId("aef_errorlog");
			// 设置表单标识
			parameter.setFormId("bos_list");
			// 设置打开的方式
			parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
			// 显示单据列表
			this.getView().showForm(parameter);
		}
	}
	
}
