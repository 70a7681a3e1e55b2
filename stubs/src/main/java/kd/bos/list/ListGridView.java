/* Stand-in for the host platform's API: the grid of a list. */
package kd.bos.list;

import kd.bos.form.control.Control;

public class ListGridView extends Control {
    public ListGridView(String key) {
        super(key);
    }
}
