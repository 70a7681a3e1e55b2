/* The scene number -> scene type map read from the system parameter. */
package kd.fi.aef.common.util;

import static kd.fi.aef.common.util.SysParamConfigTest.param;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.host.Store;

public class RptArchiveUtilTest {

    @Before
    public void reset() {
        // The Store is cleared before each test so that parameters saved by one test do not reach
        // the next.
        Store.reset();
    }

    @Test
    public void sceneTypesEmptyWhenUnsetOrNotAnObject() {
        // With nothing saved the map is empty.
        assertTrue(RptArchiveUtil.getSysParamConfigBcmsceneType().isEmpty());
        // A JSON array is stored under the key; since it is not an object, the map stays empty.
        param(RptArchiveUtil.BCMSCENE_TYPE_KEY, "[1]");
        assertTrue(RptArchiveUtil.getSysParamConfigBcmsceneType().isEmpty());
    }

    @Test
    public void sceneTypesParsedFromTheJsonObject() {
        // The number 2 comes back as the string "2", so every value is read as text.
        param(RptArchiveUtil.BCMSCENE_TYPE_KEY, "{\"ACT\":\"1\",\"BUD\":2}");
        Map<String, String> types = RptArchiveUtil.getSysParamConfigBcmsceneType();
        assertEquals(2, types.size());
        assertEquals("1", types.get("ACT"));
        assertEquals("2", types.get("BUD"));
    }
}
