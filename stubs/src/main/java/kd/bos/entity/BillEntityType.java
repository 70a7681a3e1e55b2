/* Stand-in for the host platform's API: the entity type of a bill. */
package kd.bos.entity;

import com.alibaba.fastjson.JSONObject;

public class BillEntityType extends MainEntityType {
    public BillEntityType(String name, JSONObject meta) {
        super(name, false, meta);
    }

    public String getBillStatus() {
        return getProperty("billstatus") == null ? null : "billstatus";
    }
}
