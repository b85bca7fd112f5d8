/*
 * Checks ServerResponse's registration and upload calls against the portal server, then reads the
 * stored rows back through its control path. The upload depends on the key taken from the
 * registration reply, so the two calls run in that order.
 */
package com.zalvirio.support;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class ServerResponseTest {

    @Before
    public void startPortal() {
        // start is a no-op after the first call in the JVM; reset restores the seed tables, so
        // last() sees this test's rows.
        PortalServer.start();
        PortalServer.reset();
    }

    @Test
    public void registersAUserThenUploadsAnEntryUnderItsKey() throws Exception {
        ServerResponse server = new ServerResponse();

        String registered = server.registerUser("Ada Obi", "ada@fellowship.example", "Tobi", "Kemi", null,
                "2015-03-02", "2017-08-09", null);
        Map<String, String> registration = last(PortalServer.rows("registrations"));
        assertEquals("ada@fellowship.example", registration.get("email"));
        assertEquals("Kemi", registration.get("child2Name"));
        assertEquals("2017-08-09", registration.get("child2DateofBirth"));
        String userKey = new JSONObject(registered).getString("userkey");
        // The user key returned must be the id the server gave the new registrations row.
        assertEquals(registration.get("id"), userKey);

        String uploaded = server.UploadUser(userKey, "aW1hZ2U=", "c291bmQ=", "Tobi", "tobi.png");
        Map<String, String> entry = last(PortalServer.rows("entries"));
        assertEquals(userKey, entry.get("userkey"));
        assertEquals("aW1hZ2U=", entry.get("image"));
        assertEquals("tobi.png", entry.get("imagename"));
        // The upload reply's entry_id must match the id of the stored entries row.
        assertEquals(entry.get("id"), new JSONObject(uploaded).getString("entry_id"));
    }

    /**
     * The newest row, since insert appends; an empty table throws IndexOutOfBoundsException.
     */
    private static Map<String, String> last(List<Map<String, String>> rows) {
        return rows.get(rows.size() - 1);
    }
}
