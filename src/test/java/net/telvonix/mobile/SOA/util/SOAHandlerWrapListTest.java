/*
 * Feeds SOAHandler the messages a call produces and checks what a screen gets back. A success
 * message carrying a {"rowLength","rows"} body turns into a RespBean whose rowLength is the
 * server's paging total and whose rows are typed beans. An error message leaves the content
 * "NO$Data" and no wrapper. Both paths call renderView exactly once.
 */
package net.telvonix.mobile.SOA.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Message;

import net.telvonix.mobile.SOA.entity.response.DetectListBean;
import net.telvonix.mobile.SOA.entity.response.RespBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A list answer {"rowLength","rows"} reaches the screens as a RespBean built by SOAHandler.getWrapList. */
@RunWith(RobolectricTestRunner.class)
public class SOAHandlerWrapListTest {

    /**
     * This subclass counts renderView calls so the tests can see that each handled message renders
     * once.
     */
    private static class Probe extends SOAHandler {
        int renders;

        @Override
        public void renderView() {
            renders++;
        }
    }

    @Test
    public void wrapsRowsAndKeepsTheServersRowLength() throws Exception {
        Probe handler = new Probe();
        String body = "{\"rowLength\":35,\"rows\":[{\"lim_NO\":7,\"elc_NAME\":\"1号泵\",\"lim_STA\":\"01\"},"
                + "{\"lim_NO\":8,\"elc_NAME\":\"2号泵\",\"lim_STA\":\"02\"}]}";
        // The body travels as the message's obj under the Success code, as a finished call would
        // post it.
        handler.handleMessage(handler.obtainMessage(SOAConstant.Success, body));

        RespBean<DetectListBean> page = handler.getWrapList(DetectListBean.class);

        assertEquals(1, handler.renders);
        // rowLength is the server's total (paging), not the number of rows in this answer
        assertEquals(35, page.getRowLength());
        assertEquals(2, page.getRows().size());
        assertEquals(7L, page.getRows().get(0).getLim_NO());
        assertEquals("1号泵", page.getRows().get(0).getElc_NAME());
        assertEquals("02", page.getRows().get(1).getLim_STA());
    }

    @Test
    public void givesNoWrapperWhenTheCallFailed() throws Exception {
        Probe handler = new Probe();
        // The error message carries no body at all.
        Message timeout = handler.obtainMessage(SOAConstant.Error);
        handler.handleMessage(timeout);

        assertEquals(1, handler.renders);
        assertEquals("NO$Data", handler.getContent());
        assertNull(handler.getWrapList(DetectListBean.class));
    }
}
