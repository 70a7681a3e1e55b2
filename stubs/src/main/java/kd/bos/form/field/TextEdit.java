/* Stand-in for the host platform's API: a text field, possibly with a button. */
package kd.bos.form.field;

import kd.bos.form.control.events.ClickListener;

public class TextEdit extends FieldEdit {
    public TextEdit(String key) {
        super(key);
    }

    public void addButtonClickListener(ClickListener listener) {
        addClickListener(listener);
    }
}
