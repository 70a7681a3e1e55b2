/* Stand-in for the host platform's API: the group tree of a list. */
package kd.bos.form.control;

public class TreeView extends Control {
    private final TreeState treeState = new TreeState();

    public TreeView(String key) {
        super(key);
    }

    public TreeState getTreeState() {
        return treeState;
    }
}
