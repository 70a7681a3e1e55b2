/* Stand-in for the host platform's API: the root container of a form's layout. */
package kd.bos.form.container;

public class FormRoot extends Container {
    public FormRoot(String key) {
        super(key);
    }
}
