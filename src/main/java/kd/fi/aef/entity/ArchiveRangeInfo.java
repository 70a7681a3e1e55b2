/*
 * The range of a consolidated report archive: model, organization members (JSON list of
 * {id, scope, number, name}), report ids, amount unit and currency. Kept as JSON in a task's
 * archiverange_tag.
 */
package kd.fi.aef.entity;

import java.util.List;

public class ArchiveRangeInfo {

    private Long modelId;
    private String orgJson;
    private List<Long> reportEntityIds;
    private int amountUnit;
    private Long currencyId;

    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    public String getOrgJson() {
        return orgJson;
    }

    public void setOrgJson(String orgJson) {
        this.orgJson = orgJson;
    }

    public List<Long> getReportEntityIds() {
        return reportEntityIds;
    }

    public void setReportEntityIds(List<Long> reportEntityIds) {
        this.reportEntityIds = reportEntityIds;
    }

    public int getAmountUnit() {
        return amountUnit;
    }

    public void setAmountUnit(int amountUnit) {
        this.amountUnit = amountUnit;
    }

    public Long getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(Long currencyId) {
        this.currencyId = currencyId;
    }
}
