/*
 * Shows how many of today's tasks for the logged-in user are finished or unfinished, on two
 * ViewPager pages kept in step with a radio group. onCreate calls initView, which sets the title
 * and starts an AsyncTask that queries TTaskInfoDao. It then calls initData, which builds the two
 * fragments with Bundles holding the document-number lists, and initListener, which links pager
 * and radio group and picks the first page from the "task_type" extra. The AsyncTask fills the
 * lists and counters in the background and writes the counts to the text views afterwards. A right
 * fling, or dragging back past the first page, closes the screen.
 */
package net.telvonix.mobile;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.telvonix.mobile.SOA.util.Session;
import net.telvonix.mobile.dao.TTaskInfoDao;
import net.telvonix.mobile.widget.TitleView;

/**
 * 任务查询界面
 *
 */
@ContentView(R.layout.today_task_info)
public class TodayTaskInfoActivity extends FragmentActivity implements GestureDetector.OnGestureListener{
	@ViewInject(R.id.finish_radiobutton)
	private RadioButton finish_radiobutton;
	@ViewInject(R.id.unfinish_radiobutton)
	private RadioButton unfinish_radiobutton;
	@ViewInject(R.id.main_radiogroup)
	private RadioGroup main_radiogroup;
	@ViewInject(R.id.view_pager)
	private ViewPager view_pager;

	/**
	 * Receives the activity's touch events; only onFling reacts to them.
	 */
	private GestureDetector mGestureDetector;;
	private FragmentPagerAdapter mAdapter;
	private List<Fragment> fragments;
	/**
	 * Last selected page, set in onPageSelected and restored in onResume.
	 */
	private int mposition;
	/**
	 * Latest ViewPager scroll state, read by onPageScrolled.
	 */
	private int currentPageScrollStatus;
	@ViewInject(R.id.finished_task_textview)
	private TextView finished_task_textview;
	@ViewInject(R.id.unfinished_task_textview)
	private TextView unfinished_task_textview;

	@ViewInject(R.id.titleview)
	private TitleView titleview;
	//实数量
	private int finishNum;
	private int unfinishNum;
	//单据编号集合
	private ArrayList<String> unfinRelNos = new ArrayList<String>();
	/**
	 * These three lists are filled by the background task and passed to the fragments in initData.
	 */
	private ArrayList<String> finRelNos = new ArrayList<String>();
	private ArrayList<String> excepRelNos = new ArrayList<String>();

	private String startTime;
	private String endTime;

	private TTaskInfoDao tTaskInfoDao;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		mGestureDetector = new GestureDetector(this);
		tTaskInfoDao = new TTaskInfoDao(this);
		// The AsyncTask's onPostExecute runs on the main thread only after onCreate returns, so
		// the pager and adapter exist when the counts are written.
		initView();
		initData();
		initListener();
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Returns to the page that was selected before the pause.
		view_pager.setCurrentItem(mposition);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	private void initView() {
		titleview.setBackButtonBackGround(R.drawable.btn_back_bg);
		titleview.setBackButtonClickListener(new TitleViewBackButtonClickListener());
		titleview.setTitle(R.string.task_status);

		new AsyncTask<Void,Void,Void>(){

			@Override
			protected Void doInBackground(Void... params) {
				// In SQLite, start 0 with length 11 yields the first 10 characters, the yyyy-MM-dd
				// part, which is compared with today's local date.
				String select = "WHERE USR_ID = ? AND substr(TSK_DTM, 0, 11) = strftime('%Y-%m-%d','now','localtime') ";
				// Needs a logged-in user, since getUserName is called on the session user
				// directly.
				String[] args = {Session.getOnlineUser().getUserName()};

				// Keys are document numbers: value 0 counts as finished and values above 0 as
				// unfinished. For example, {A:0, B:3} gives one of each; negative values fall into
				// neither group.
				HashMap<String,Integer> undoTaskMap = tTaskInfoDao.getUndoTaskMap(select, args);
				if(undoTaskMap!=null&&undoTaskMap.size()>0){
					// Resets the earlier totals so a repeated run does not add to them.
					if(finishNum!=0||unfinishNum!=0){
						finishNum=0;
						unfinishNum=0;
					}
					if (finRelNos.size()>0||unfinRelNos.size()>0){
						finRelNos.clear();
						unfinRelNos.clear();
					}
					for (Map.Entry<String, Integer> entry : undoTaskMap.entrySet()){
						if(entry.getValue() == 0){
							finishNum+=1;
							String relNo = entry.getKey();
							finRelNos.add(relNo);
						}else if(entry.getValue()>0){
							unfinishNum+=1;
							String relNo = entry.getKey();
							unfinRelNos.add(relNo);
						}
					}
				}

				// Only keys with a positive value become exception numbers; an empty result leaves
				// the previous list in place.
				HashMap<String, Integer> exceptionTaskMap = tTaskInfoDao.getExceptionTaskMap(select,args);
				if(exceptionTaskMap!=null&&exceptionTaskMap.size()>0){
					if(excepRelNos.size()>0){
						excepRelNos.clear();
					}
					for (Map.Entry<String, Integer> entry : exceptionTaskMap.entrySet()){
						if(entry.getValue()>0){
							excepRelNos.add(entry.getKey());
						}
					}
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				// Warns when both counts are zero, then shows both counts anyway.
				if(finishNum==0&&unfinishNum==0){
					Toast.makeText(TodayTaskInfoActivity.this, "没有符合条件的记录", Toast.LENGTH_SHORT).show();
				}
				finished_task_textview.setText(finishNum + "条");
				unfinished_task_textview.setText(unfinishNum + "条");
			}
		}.execute();



	}

	private void initListener() {
		//页面滑动监听
		view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageSelected(int position) {
				switch (position) {
					case 0:
						main_radiogroup.check(R.id.finish_radiobutton);
						mposition=0;
						fragments.get(mposition);
						break;
					case 1:
						main_radiogroup.check(R.id.unfinish_radiobutton);
						mposition=1;
						fragments.get(mposition);
						break;
					default:
						break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
									   int positionOffsetPixels) {
				// While dragging on page 0 with no offset, the user is pulling past the first
				// page, so the screen closes with a slide animation.
				if(position == 0 && positionOffsetPixels == 0 && currentPageScrollStatus == ViewPager.SCROLL_STATE_DRAGGING){
					finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				currentPageScrollStatus = state;
			}
		});
		//radiogroup监听
		main_radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Keeps the pager on the page that matches the checked radio button.
				switch (checkedId) {
					case R.id.finish_radiobutton:
						view_pager.setCurrentItem(0);
						break;
					case R.id.unfinish_radiobutton:
						view_pager.setCurrentItem(1);
						break;
				}
			}
		});

		Intent intent = getIntent();
		if(intent!=null){
			// "undo" opens the unfinished page and "done" opens the finished one; any other value
			// keeps page 0 from initData.
			String task_type = intent.getStringExtra("task_type");
			if("undo".equals(task_type)){
				view_pager.setCurrentItem(1);
			}
			if("done".equals(task_type)){
				view_pager.setCurrentItem(0);
			}
		}
	}

	private void initData() {
		// Runs before initListener attaches the radio listener, so this check does not move the
		// pager.
		main_radiogroup.check(R.id.finish_radiobutton);
		fragments = new ArrayList<Fragment>();
		FinishedFragment fin_fragment = new FinishedFragment();
		UnfinishFragment unfin_fragment = new UnfinishFragment();
		Bundle args_fin = new Bundle();
		args_fin.putStringArrayList("finRelNos",finRelNos);
		args_fin.putStringArrayList("excepRelNos", excepRelNos);
		Bundle args_unfin = new Bundle();
		args_unfin.putStringArrayList("unfinRelNos",unfinRelNos);
		fin_fragment.setArguments(args_fin);
		unfin_fragment.setArguments(args_unfin);
		if(fragments.size()>0){
			fragments.clear();
		}
		fragments.add(fin_fragment);
		fragments.add(unfin_fragment);
		// Serves the fixed list of two fragments, finished first.
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}
			@Override
			public int getCount() {
				return fragments.size();
			}
		};
		view_pager.setAdapter(mAdapter);
	}


	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
							float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
						   float velocityY) {
		// A rightward fling of more than 100 pixels closes the screen, e.g. from x 50 to x 200 is
		// 150.
		if (e2.getX()-e1.getX() > 100) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			return true;
		}
		return false;
	}



	private final class TitleViewBackButtonClickListener implements
			TitleView.OnBackButtonClickListener {

		@Override
		public void onClick(View backbutton) {
			TodayTaskInfoActivity.this.finish();
		}

	}

}
