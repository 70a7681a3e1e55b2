/* Stand-in for the host platform's API: a form as the plug-ins see it. */
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {
    void showForm(FormShowParameter parameter);

    void showTipNotification(String message);

    void showErrorNotification(String message);

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void setEnable(Boolean enable, int row, String... keys);

    <T extends Control> T getControl(String key);

    FormShowParameter getFormShowParameter();

    void updateView(String key);

    void invokeOperation(String operateKey);

    <T> T getService(Class<T> type);

    IFormView getParentView();

    String getEntityId();

    String getPageId();

    IDataModel getModel();

    IPageCache getPageCache();

    void returnDataToParent(Object data);

    void close();

    void openUrl(String url);
}
