/* Stand-in for the host platform's API: an attachment panel's design-time description. */
package kd.bos.metadata.form.control;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.ControlAp;

public class AttachmentPanelAp extends ControlAp {
    public AttachmentPanelAp(String key, LocaleString name) {
        super(key, name);
    }
}
