/* Stand-in for the host platform's API: a list as the plug-ins see it. */
package kd.bos.list;

import kd.bos.entity.filter.ControlFilters;
import kd.bos.form.IFormView;

public interface IListView extends IFormView {
    ControlFilters getControlFilters();

    ITreeListView getTreeListView();
}
