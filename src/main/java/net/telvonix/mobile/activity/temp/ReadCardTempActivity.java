/*
 * Screen for reading an NFC card, with the NFC handling inherited from NFCBaseActivity. Results
 * arrive through onNfcCardRead and are shown in state_textview. The title bar button saves that
 * shown text as a note.
 */
package net.telvonix.mobile.activity.temp;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.telvonix.mobile.R;
import net.telvonix.mobile.SOA.util.Session;
import net.telvonix.mobile.activity.NFCBaseActivity;
import net.telvonix.mobile.note.NoteApp;
import net.telvonix.mobile.note.activity.AddNoteActivity;
import net.telvonix.mobile.note.bean.Note;
import net.telvonix.mobile.widget.AlertDialog;
import net.telvonix.mobile.widget.TitleView;

/**
 * 读卡
 */
@ContentView(R.layout.activity_readcard)
public class ReadCardTempActivity extends NFCBaseActivity {
	@ViewInject(R.id.state_textview)
	private TextView state_textview;
	@ViewInject(R.id.scan_imageview)
	private ImageView scan_imageview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.allowI = false;
		ViewUtils.inject(this);
		initTitleView(getResources().getString(R.string.rcd_readcard));
		mTitleView.setRefreshButtonBackGround(R.drawable.q4);
		mTitleView.setRefreshButtonClickListener(
				new TitleViewRefreshButtonClickListener());
		// Prepares NFC through the base class before any scan or read callback.
		initNfcDevice(true);
	}

	@Override
	public void onNfcCardRead(String result) {
		// An empty or null result is replaced by the ard_state string, so a read always leaves
		// visible text.
		state_textview.setVisibility(View.VISIBLE);
		state_textview.setText(TextUtils.isEmpty(result)
				? getString(R.string.ard_state)
				: result);
	}

	private final class TitleViewRefreshButtonClickListener implements
			TitleView.OnRefreshButtonClickListener {

		@Override
		public void onClick(View v) {
			final String temp = state_textview.getText().toString();
			// Empty text means no read has filled the view. Saving then needs confirmation, and
			// "取消" does nothing.
			if ("".equals(temp)) {
				new AlertDialog(ReadCardTempActivity.this)
						.builder()
						.setTitle("提示")
						.setMsg("未读取到卡，确认保存到记事本中？")
						.setPositiveButton("确认", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								saveToNote(temp);
							}
						})
						.setNegativeButton("取消", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
							}
						}).show();
			} else {
				saveToNote(temp);
			}
		}
	}

	private void saveToNote(String cardNo) {
		Intent intent = new Intent(this, AddNoteActivity.class);
		// As on the thermometer screen, the note travels through the static NoteApp.NOTE field,
		// and only isFromTemp goes in the intent.
		NoteApp.NOTE = new Note();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
		String dateString = sdf.format(new Date());
		NoteApp.NOTE.setCreateDate(dateString);
		NoteApp.NOTE.setTitle("临时读卡");
		NoteApp.NOTE.setNote("卡号：" + cardNo + "\n读卡时间：" + dateString);
		NoteApp.NOTE.setUserid(Session.getOnlineUser().getUserName());
		intent.putExtra("isFromTemp", true);
		startActivity(intent);
	}

	@OnClick(R.id.scan_button)
	private void scan(View v) {
		// Starts a scan through the base class. The result comes back through onNfcCardRead.
		nfcScan();
	}
}
