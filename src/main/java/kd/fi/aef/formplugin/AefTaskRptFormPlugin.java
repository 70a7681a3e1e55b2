/*
 * Report task bill form that first runs the inherited elapsed-time setup. It then unpacks the JSON
 * in archiverange_tag into an ArchiveRangeInfo and copies its model, org names, org JSON, report
 * ids, amount unit and currency into display fields.
 */
package kd.fi.aef.formplugin;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.util.StringUtils;
import kd.fi.aef.entity.ArchiveRangeInfo;

public class AefTaskRptFormPlugin extends AefTaskBaseFormPlugin {
	
	private static final String MODEL = "model";
	private static final String ORG = "org";
	private static final String ORGJSON = "orgjson";
	private static final String REPORTFORM = "reportform";
	private static final String AMOUNTUNIT = "amountunit";
	private static final String CURRENCY = "currency";


	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		String archiverange = (String) this.getModel().getValue("archiverange_tag");
		if (StringUtils.isNotEmpty(archiverange)) {
			ArchiveRangeInfo info = SerializationUtils.fromJsonString(archiverange, ArchiveRangeInfo.class);
			if (null != info) {
				IDataModel model = this.getModel();
				// 模型
				model.setValue(MODEL, info.getModelId());
				// 归档范围
				String orgJson = info.getOrgJson();
				// Each org entry is read by its name key. The names are joined with a full-width
				// semicolon, and the last character is dropped to remove the trailing separator,
				// so names A and B give A；B.
				List<Map<String,String>> orgList = SerializationUtils.fromJsonString(orgJson, List.class);
				if (null != orgList && !orgList.isEmpty()) {
					StringBuilder builder = new StringBuilder();
					for (Map<String,String> map : orgList) {
						builder.append(map.get("name"));
						builder.append("；");
					}
					String names = builder.toString();
					model.setValue(ORG, names.substring(0,names.length()-1));
				}
				// 归档范围详细信息
				model.setValue(ORGJSON, orgJson);
				// 报表范围
				List<Long> reportIds = info.getReportEntityIds();
				// The report field is set only when ids exist, as a Long array; the remaining
				// fields are set even when their values are absent.
				if (null != reportIds && !reportIds.isEmpty()) {
					model.setValue(REPORTFORM, reportIds.toArray(new Long[0]));
				}
				// 金额单位
				model.setValue(AMOUNTUNIT,info.getAmountUnit());
				// 币别
				model.setValue(CURRENCY,info.getCurrencyId());
				model.setDataChanged(false);
			}
		}
	}
}
