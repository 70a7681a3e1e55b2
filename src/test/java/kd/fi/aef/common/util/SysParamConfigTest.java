/* System parameters as booleans: defaults, true values, blank values. */
package kd.fi.aef.common.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.host.Store;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class SysParamConfigTest {

    @Before
    public void reset() {
        // The Store is cleared so that each test sees only the parameters it saves.
        Store.reset();
    }

    /**
     * Saves an aef_sysparam row through the save operation so that getBoolean reads it as a stored
     * parameter; RptArchiveUtilTest imports it for its own parameters.
     */
    static void param(String number, String value) {
        DynamicObject param = new DynamicObject(EntityMetadataCache.getDataEntityType("aef_sysparam"));
        param.set("number", number);
        param.set("value", value);
        OperationServiceHelper.executeOperate("save", "aef_sysparam", new DynamicObject[]{param}, OperateOption.create());
    }

    @Test
    public void absentParameterGivesTheDefault() {
        // With no row saved, the one-argument form gives false and the two-argument form gives its
        // default.
        assertFalse(SysParamConfig.getBoolean("a"));
        assertTrue(SysParamConfig.getBoolean("a", true));
    }

    @Test
    public void trueAndOneAreTrueOtherValuesFalseBlankIsDefault() {
        param("a", "true");
        param("b", "1");
        param("c", "0");
        param("d", "yes");
        // A single space counts as blank, so the default is used instead of a parsed value.
        param("e", " ");
        assertTrue(SysParamConfig.getBoolean("a"));
        assertTrue(SysParamConfig.getBoolean("b", false));
        assertFalse(SysParamConfig.getBoolean("c", true));
        // Only "true" and "1" read as true, so "0" and "yes" give false even when the default is
        // true.
        assertFalse(SysParamConfig.getBoolean("d", true));
        assertTrue(SysParamConfig.getBoolean("e", true));
    }
}
