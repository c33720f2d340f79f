/*
 * Checks that after a login and a server-side session expiry, the next SOAClient call ends with
 * SOAConstant.Break. The anonymous handler's renderView sets a flag, and the wait condition polls
 * that flag. The assertions then read the handler's code, its raw content and its parsed result.
 */
package net.telvonix.mobile.SOA.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import net.telvonix.mobile.JobTestSupport;
import net.telvonix.stubs.server.InspectionServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A call that carries a session key the server no longer knows reaches its handler as Break. */
@RunWith(RobolectricTestRunner.class)
public class SessionExpiryTest {

    private InspectionServer server;

    @Before
    public void startServer() throws Exception {
        server = JobTestSupport.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void staleSessionKeyIsDeliveredAsBreak() throws Exception {
        JobTestSupport.login("zhangsan", "123456");
        // Expiring the sessions after the login leaves the client holding a session key that the
        // server no longer knows.
        server.expireSessions();

        // The flag is a one-element array because the anonymous classes can capture only
        // effectively final locals, yet renderView must change the value.
        final boolean[] answered = {false};
        SOAHandler handler = new SOAHandler() {
            @Override
            public void renderView() {
                answered[0] = true;
            }
        };
        SOAClient client = new SOAClient("SOADJ10036.getTotalInfo");
        client.pushParam("orgNo", "1001");
        client.execute(handler);
        JobTestSupport.waitFor(new JobTestSupport.Condition() {
            @Override
            public boolean met() {
                return answered[0];
            }
        });

        assertEquals(SOAConstant.Break, handler.getHandlerCode());
        assertTrue(handler.getContent().contains("errorToken"));
        assertNull(handler.parseContent());
    }
}
