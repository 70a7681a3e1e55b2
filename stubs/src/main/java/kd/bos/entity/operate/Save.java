/* Stand-in for the host platform's API: the save operation. */
package kd.bos.entity.operate;

import kd.bos.form.operate.AbstractOperate;

public class Save extends AbstractOperate {
    public Save() {
        super("save");
    }
}
