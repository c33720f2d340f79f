package net.telvonix.mobile.activity.query;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.telvonix.mobile.JobTestSupport;
import net.telvonix.mobile.R;
import net.telvonix.mobile.activity.main.MainActivity;
import net.telvonix.mobile.activity.query.item.LineSelectActivity;
import net.telvonix.stubs.server.InspectionServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class H14ScratchTest {
    private InspectionServer server;

    @Before
    public void start() throws Exception {
        server = JobTestSupport.startServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    static void drag(View v, float x, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        float mid = fromY + (toY > fromY ? 30 : -30);
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, mid, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_MOVE, x, toY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, x, toY, 0));
    }

    @Test
    public void explore() throws Exception {
        MainActivity main = JobTestSupport.loginToMain("zhangsan", "123456");
        main.findViewById(R.id.tab_btn_count).performClick();
        JobTestSupport.waitIdle();
        main.findViewById(R.id.atd_query).performClick();
        Intent i = JobTestSupport.started(main, AtdQueryActivity.class);
        AtdQueryActivity form = Robolectric.buildActivity(AtdQueryActivity.class, i).setup().get();
        JobTestSupport.waitIdle();
        form.findViewById(R.id.LineEt).performClick();
        Intent li = shadowOf(form).getNextStartedActivityForResult().intent;
        System.out.println("LINE INTENT " + li + li.getExtras());
        LineSelectActivity lines = Robolectric.buildActivity(LineSelectActivity.class, li).setup().get();
        JobTestSupport.waitIdle();
        PullToRefreshListView llv = (PullToRefreshListView) lines.findViewById(R.id.lineLv);
        ListView ll = llv.getRefreshableView();
        System.out.println("LINES childs=" + ll.getChildCount() + " count=" + ll.getCount());
        for (int k = 0; k < ll.getChildCount(); k++) {
            View c = ll.getChildAt(k);
            TextView t = (TextView) c.findViewById(R.id.lineNameTxt);
            System.out.println(" row " + k + " " + (t == null ? null : t.getText()));
        }
        ll.getChildAt(2).performClick();
        System.out.println("finishing " + lines.isFinishing() + " result " + shadowOf(lines).getResultCode() + " " + shadowOf(lines).getResultIntent().getExtras());
        shadowOf(form).receiveResult(li, shadowOf(lines).getResultCode(), shadowOf(lines).getResultIntent());
        System.out.println("LINE NOW " + ((TextView) form.findViewById(R.id.LineEt)).getText());
        // start date: year back
        form.findViewById(R.id.start_date).performClick();
        android.app.Dialog dlg = form.mDialog;
        View wy = dlg.findViewById(R.id.wheelView1);
        wy.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int item = wy.getMeasuredHeight() / 5;
        System.out.println("item h " + item + " shown " + dlg.isShowing());
        drag(wy, 10, 100, 100 + item);
        dlg.findViewById(R.id.btn_confirm).performClick();
        System.out.println("START " + ((TextView) form.findViewById(R.id.start_edit)).getText() + " shown " + dlg.isShowing());
        form.findViewById(R.id.query_button).performClick();
        Intent r = JobTestSupport.started(form, AtdQueryResultActivity.class);
        System.out.println("RESULT INTENT " + r.getExtras());
        AtdQueryResultActivity res = Robolectric.buildActivity(AtdQueryResultActivity.class, r).setup().get();
        JobTestSupport.waitIdle();
        System.out.println("COUNT " + ((TextView) res.findViewById(R.id.title_right_text)).getText());
        PullToRefreshListView lv = (PullToRefreshListView) res.findViewById(R.id.pull_refresh_listview);
        ListView list = lv.getRefreshableView();
        System.out.println("ROWS " + list.getAdapter().getCount() + " childs " + list.getChildCount() + " h " + list.getHeight() + " last " + list.getLastVisiblePosition());
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        System.out.println("after sel childs " + list.getChildCount() + " last " + list.getLastVisiblePosition() + " first " + list.getFirstVisiblePosition());
        drag(lv, 50, 300, 50);
        JobTestSupport.waitIdle();
        System.out.println("ROWS2 " + list.getAdapter().getCount() + " toast " + ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        drag(lv, 50, 300, 50);
        JobTestSupport.waitIdle();
        System.out.println("ROWS3 " + list.getAdapter().getCount() + " toast " + ShadowToast.getTextOfLatestToast());
    }
}
