/*
 * Reads the app's system parameters: one aef_sysparam record per parameter, its number the key and
 * its value a string. A boolean parameter is on when its value is "true" (any case) or "1"; an absent
 * parameter or a blank value gives the default.
 */
package kd.fi.aef.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class SysParamConfig {

    static final String ENTITY = "aef_sysparam";

    private SysParamConfig() {
    }

    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    /**
     * The parameter's value as a boolean; the default when no record has this number or its value is blank.
     */
    public static boolean getBoolean(String key, boolean defaultValue) {
        String value = getString(key);
        if (value == null || value.trim().isEmpty()) {
            return defaultValue;
        }
        value = value.trim();
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    /**
     * The value of the parameter record, or null when there is none.
     */
    static String getString(String key) {
        DynamicObject param = QueryServiceHelper.queryOne(ENTITY, "value",
                new QFilter[]{new QFilter("number", "=", key)});
        return param == null ? null : param.getString("value");
    }
}
