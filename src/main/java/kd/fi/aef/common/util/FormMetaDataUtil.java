/*
 * Reads a control's designer description (ControlAp) from a form's metadata; an attachment panel
 * comes back as an AttachmentPanelAp carrying the panel's name.
 */
package kd.fi.aef.common.util;

import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.ControlAp;

public class FormMetaDataUtil {

    private FormMetaDataUtil() {
    }

    /**
     * The control with this key (case ignored) on the form, or null when the form has none.
     */
    public static ControlAp getControlAp(String formNumber, String controlKey) {
        for (ControlAp ap : MetadataDao.getControlAps(formNumber)) {
            if (ap.getKey() != null && ap.getKey().equalsIgnoreCase(controlKey)) {
                return ap;
            }
        }
        return null;
    }
}
