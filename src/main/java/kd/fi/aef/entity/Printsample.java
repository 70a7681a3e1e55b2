/*
 * A bill related to vouchers in an archive range: its bill type, print template sample, attachment
 * flags and filter range; kept as a JSON list on the archive scheme row.
 */
package kd.fi.aef.entity;

/**
 * Plain holder of eight string fields, each read and written only through its own getter and
 * setter; no method checks, parses or converts a value, so whatever is set comes back unchanged,
 * and a field never set reads as null.
 */
public class Printsample {

    private String billType;
    private String refbillsampleName;
    /**
     * The sample's id is held as text, not a number, so callers compare or parse it themselves.
     */
    private String refbillsampleid;
    /**
     * Both attachment flags are strings rather than booleans; this class gives no meaning to any
     * value, so deciding what counts as "needed" lies with the code that reads them.
     */
    private String isNeedRefAttachFile;
    private String isNeedRefProcessAttachFile;
    /**
     * Kept as raw JSON text; nothing here parses it or checks that it is valid.
     */
    private String printTemplateJson;
    private String filterRange;
    /**
     * Set separately from filterRange; nothing here keeps the summary in step with the range.
     */
    private String filterRangeSummary;

    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }

    public String getRefbillsampleName() {
        return refbillsampleName;
    }

    public void setRefbillsampleName(String refbillsampleName) {
        this.refbillsampleName = refbillsampleName;
    }

    public String getRefbillsampleid() {
        return refbillsampleid;
    }

    public void setRefbillsampleid(String refbillsampleid) {
        this.refbillsampleid = refbillsampleid;
    }

    public String getIsNeedRefAttachFile() {
        return isNeedRefAttachFile;
    }

    public void setIsNeedRefAttachFile(String isNeedRefAttachFile) {
        this.isNeedRefAttachFile = isNeedRefAttachFile;
    }

    public String getIsNeedRefProcessAttachFile() {
        return isNeedRefProcessAttachFile;
    }

    public void setIsNeedRefProcessAttachFile(String isNeedRefProcessAttachFile) {
        this.isNeedRefProcessAttachFile = isNeedRefProcessAttachFile;
    }

    public String getPrintTemplateJson() {
        return printTemplateJson;
    }

    public void setPrintTemplateJson(String printTemplateJson) {
        this.printTemplateJson = printTemplateJson;
    }

    public String getFilterRange() {
        return filterRange;
    }

    public void setFilterRange(String filterRange) {
        this.filterRange = filterRange;
    }

    public String getFilterRangeSummary() {
        return filterRangeSummary;
    }

    public void setFilterRangeSummary(String filterRangeSummary) {
        this.filterRangeSummary = filterRangeSummary;
    }
}
