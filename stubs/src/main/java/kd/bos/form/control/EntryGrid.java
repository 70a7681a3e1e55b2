/* Stand-in for the host platform's API: a control of a form's layout. */
package kd.bos.form.control;

public class EntryGrid extends Control {
    public EntryGrid(String key) {
        super(key);
    }
}
