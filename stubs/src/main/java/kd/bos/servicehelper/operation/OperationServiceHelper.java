/* Stand-in for the host platform's API: runs an operation ("save" or "delete") on objects of an entity. */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.Store;

public class OperationServiceHelper {
    public static OperationResult executeOperate(String opKey, String entity, DynamicObject[] data, OperateOption option) {
        for (DynamicObject obj : data) {
            if ("save".equals(opKey)) {
                Store.save(entity, obj);
            } else if ("delete".equals(opKey)) {
                Store.delete(entity, obj.getPkValue());
            } else {
                return new OperationResult(false, "unknown operation " + opKey);
            }
        }
        return new OperationResult(true, "");
    }
}
