/* Stand-in for the host platform's API: a control of a form's layout. */
package kd.bos.form.control;

public class AttachmentPanel extends Control {
    public AttachmentPanel(String key) {
        super(key);
    }
}
