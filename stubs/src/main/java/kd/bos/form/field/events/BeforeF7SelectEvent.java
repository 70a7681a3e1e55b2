/* Stand-in for the host platform's API: an event the host fires on the plug-ins. */
package kd.bos.form.field.events;

import kd.bos.form.FormShowParameter;
import kd.bos.form.events.Cancelable;

public class BeforeF7SelectEvent extends Cancelable {
    private static final long serialVersionUID = 1L;
    private final FormShowParameter formShowParameter;

    public BeforeF7SelectEvent(Object source, FormShowParameter formShowParameter) {
        super(source);
        this.formShowParameter = formShowParameter;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }
}
