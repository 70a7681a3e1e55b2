/* Stand-in for the host platform's API: the tree part of a list with groups. */
package kd.bos.list;

import kd.bos.form.control.TreeView;

public interface ITreeListView {
    TreeView getTreeView();
}
