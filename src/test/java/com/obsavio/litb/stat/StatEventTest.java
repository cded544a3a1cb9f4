/*
 * Builds two k objects on the app context, the first with number 7 and a config object, the second
 * with 8 and null. It calls a on a fresh JSON object for each and checks the written fields. ut is
 * 0 for the first and 1 for the second, cfg appears only when a config was given, and the package,
 * version and OS fields are written each time.
 */
package com.obsavio.litb.stat;

import static org.junit.Assert.*;

import com.obsavio.litb.AppTest;
import com.tencent.stat.a.k;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StatEventTest extends AppTest {
    @Test
    public void sessionEventWritesUserTypeCfgAndCommonInfo() throws Exception {
        JSONObject first = new JSONObject();
        k event = new k(RuntimeEnvironment.getApplication(), 7, new JSONObject().put("ver", 2));
        assertTrue(event.a(first));
        assertEquals(0, first.getInt("ut"));
        assertEquals(2, first.getJSONObject("cfg").getInt("ver"));
        assertEquals("com.obsavio.litb", first.getString("pn"));
        assertEquals("1.1.0", first.getString("av"));
        assertEquals("Android", first.getString("os"));

        JSONObject later = new JSONObject();
        new k(RuntimeEnvironment.getApplication(), 8, null).a(later);
        assertEquals(1, later.getInt("ut"));
        assertFalse(later.has("cfg"));
        assertEquals("1.1.0", later.getString("av"));
    }
}
