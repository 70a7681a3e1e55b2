/*
 * A print template chosen for a bill type (number and name); kept as JSON lists on the archive scheme.
 */
package kd.fi.aef.entity;

public class PrintTemplate {

    private String templateNumber;
    private String templateName;

    public String getTemplateNumber() {
        return templateNumber;
    }

    public void setTemplateNumber(String templateNumber) {
        this.templateNumber = templateNumber;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }
}
