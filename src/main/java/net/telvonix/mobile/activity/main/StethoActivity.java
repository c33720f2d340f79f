/*
 * Records the result of one inspection item of a task and then moves on to the next item. It loads
 * all items that share the current REL_NO and IPT_NO from the local item table, and takes the one
 * at the NOW_POS index for display. Two pick dialogs set the shared fields checkValue and flyTyp,
 * which save2DB writes back together with the description and the queued photo names. After a
 * save, or after a cancellation with a reason, it broadcasts the result and opens the screen for
 * the next unchecked sibling item. If no unchecked sibling remains, it updates the task state and
 * broadcasts a finish instead.
 */
package net.telvonix.mobile.activity.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import net.telvonix.mobile.GalleryActivity;
import net.telvonix.mobile.MyApplication;
import net.telvonix.mobile.R;
import net.telvonix.mobile.SOA.entity.request.CancelRequestByIsdNo;
import net.telvonix.mobile.SOA.entity.response.IcIsdByIptNoBean;
import net.telvonix.mobile.SOA.entity.response.ItemFlgType;
import net.telvonix.mobile.SOA.entity.response.TaskByUserIdBean;
import net.telvonix.mobile.SOA.util.SOAClient;
import net.telvonix.mobile.SOA.util.SOAHandler;
import net.telvonix.mobile.SOA.util.Session;
import net.telvonix.mobile.activity.BaseActivity;
import net.telvonix.mobile.dao.TTaskInfoDao;
import net.telvonix.mobile.dao.TTaskItemsDao;
import net.telvonix.mobile.photo.entity.FileInf;
import net.telvonix.mobile.photo.util.Bimp;
import net.telvonix.mobile.photo.util.FileUtils;
import net.telvonix.mobile.photo.util.ImageItem;
import net.telvonix.mobile.photo.util.PublicWay;
import net.telvonix.mobile.photo.util.Res;
import net.telvonix.mobile.util.DateFormatTools;
import net.telvonix.mobile.util.FunctionUtil;
import net.telvonix.mobile.util.LogWriteUtil;
import net.telvonix.mobile.util.ShowToast;
import net.telvonix.mobile.widget.AlertDialog;
import net.telvonix.mobile.widget.TextLargeViewDialog;
import net.telvonix.mobile.widget.TitleView;
import net.telvonix.mobile.widget.pickdialog.PickDialog;
import net.telvonix.mobile.widget.pickdialog.PickDialogListener;
import net.telvonix.mobile.widget.spinerpopwindow.AbstractSpinerAdapter;
import net.telvonix.mobile.widget.spinerpopwindow.SpinerPopWindow;

import org.json.JSONObject;

/**
 * 听诊界面
 */
@ContentView(R.layout.activity_stetho)
public class StethoActivity extends BaseActivity implements TextWatcher,AbstractSpinerAdapter.IOnItemSelectListener{

	/** 点检描述 */
	@ViewInject(R.id.item_desc)
	private EditText item_desc;
	/** 处理类型 */
	@ViewInject(R.id.spinner_checktype)
	private EditText spinner_checktype;
	/** 检测值 */
	@ViewInject(R.id.spinner_checkvalue)
	private EditText spinner_checkvalue;
	/** 标题条 */
	@ViewInject(R.id.titleview)
	private TitleView titleView;
	/**
	 * Title drop-down menu with one cancel entry; a selection reaches onItemClick through
	 * setItemListener.
	 */
	private SpinerPopWindow spinerPopWindow;

	/** 标准 */
	@ViewInject(R.id.standard_edittext)
	private TextView standard_edittext;
	/** 照相按钮 */
	@ViewInject(R.id.take_photo)
	private ImageView take_photo;
	/** DB操作类 */
	private TTaskItemsDao taskItemsDao;
	/**
	 * Task-level table access, used only by finishToNextRegion to update the task state once no
	 * unchecked item is left.
	 */
	private TTaskInfoDao taskInfoDao;


	/**
	 * Labels offered by pickDialog2. The list is built in initSpinnerCheckType and rebuilt on
	 * every click according to checkValue, and listener positions index into it.
	 */
	private List<String> checkTypeList = new ArrayList<String>();
	/**
	 * Result values offered by pickDialog1: the item's CHK_TYP split on ";", or the resource array
	 * when CHK_TYP gives nothing.
	 */
	private List<String> checkVauleList = new ArrayList<String>();

	/**
	 * 界面需要显示的IcIsdByIptNoBean内容
	 */
	private IcIsdByIptNoBean mIcIsdByIptNoBean;
	/**
	 * 当前item知道NO对应的所有的item*
	 */
	private List<IcIsdByIptNoBean> mIcIsdByIptNoBeans;

	/**
	 * Result picker; it is only created when the stetho_check_value array is non-empty.
	 */
	private PickDialog pickDialog1;
	/**
	 * Handling-type picker; its selection is turned back into a key through getTypeKey.
	 */
	private PickDialog pickDialog2;
	/**
	 * Key of the selected handling type, looked up in flyMap. "00" and "05" make the description
	 * optional in confirmOnAsync, and only "00" hides the description box.
	 */
	private String flyTyp = "00";
	/**
	 * Selected result text, saved as VAL_NUM; initSpinnerCheckValue replaces the initial value
	 * once the value list is built.
	 */
	private String checkValue = "A01";
	/**
	 * Placeholder drawn in the grid's add cell. It is static, so every instance of this screen
	 * shares it, and onDestroy only clears it while it still holds this instance's own bitmap.
	 */
	private static Bitmap mBimap;
	private Bitmap mOwnBimap;

	@ViewInject(R.id.device_textview)
	private TextView device_textview;
	@ViewInject(R.id.region_textview)
	private TextView region_textview;
	@ViewInject(R.id.taskinfo_textview)
	private TextView taskinfo_textview;
	@ViewInject(R.id.photo_layout)
	private LinearLayout photo_layout;

	/**
	 * Handling-type key to label; insertion order is kept, so both lookup helpers return the first
	 * match in load order.
	 */
	private Map<String, String> flyMap = new LinkedHashMap<String, String>();

	/**
	 * Confirm popup; its OK button runs confirmOnAsync and doTask can trigger that button.
	 */
	private PopupWindow mPopupWindow;
	/** 提交按钮*/
	@ViewInject(R.id.run_tijiao_button)
	private Button run_tijiao_button;

	/**
	 * Index of the shown item in mIcIsdByIptNoBeans. getNextUnCheckItem overwrites it with the
	 * next target, and finishToNextItem reads that target.
	 */
	private int pos = 0;
	/**
	 * Set in photo() and read in onActivityResult, because the camera result tells only whether
	 * capture succeeded, not the file name.
	 */
	private String photoName = null;
	private TextView dialog_message;
	private Button btnOK;
	/**
	 * Read once in initView. isUpload locks editing and, unless isOverTime is also set, blocks
	 * submit and cancel with a hint; isOverTime blocks them with its own hint.
	 */
	private boolean isUpload, isOverTime;
	private View parentView;
	@ViewInject(R.id.noScrollgridview)
	private GridView noScrollgridview;
	private GridAdapter adapter;
	/** 界面初始化*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.allowI = false;
		// Injection must run before the init methods below, which all read @ViewInject fields.
		ViewUtils.inject(this);
		Res.init(this);
		mBimap = BitmapFactory
				.decodeResource(
						getResources(),
						R.drawable.icon_addpic_unfocused);
		// Keeps this instance's decoded copy so onDestroy can tell it apart from a placeholder set
		// by a newer instance.
		mOwnBimap = mBimap;
		PublicWay.activityList.add(this);// 添加进activity集合里面方便我以后结束
		parentView = getLayoutInflater().inflate(R.layout.activity_stetho, null);
		// Order matters: the table access objects must exist before initData queries, and initData
		// must fill mIcIsdByIptNoBean before initView reads it.
		initDBOper(); //初始化数据库操作类
		initData();		//初始化数据
		initView();		//初始化视图
		initTitleView();	//初始化标题栏
		Init();		//初始化方法
		initPopupWindow(this);
		initSensor();	//传感器初始化
	}
	private void initTitleView() {
		// Sets the title and wires the right-hand button to open the one-entry cancel menu.
		initTitleView(getResources().getString(R.string.item_stetho));
		List<String> nameList = new ArrayList<String>();
		nameList.add("取消");
		int[] icons = { R.drawable.icon_quxiao_unfocused };
		spinerPopWindow = new SpinerPopWindow(this, R.layout.title_menu_list,
				R.layout.spiner_item_layout, icons);
		spinerPopWindow.refreshData(nameList, 0);
		spinerPopWindow.setItemListener(this);
		titleView.setRefreshButtonBackGround(R.drawable.task_cancel_list);
		titleView.showRefreshButton();
		titleView.setRefreshButtonClickListener(new titleListOnClickListener());
	}
	private void initDBOper() {
		taskItemsDao = new TTaskItemsDao(this);
		taskInfoDao = new TTaskInfoDao(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		// Recycles only this instance's bitmap. The static placeholder is nulled only if it still
		// points here, so a following instance started by finishToNextItem keeps its own. Any
		// exception is ignored.
		super.onDestroy();
		try {
			if (mOwnBimap != null) {
				if (mBimap == mOwnBimap) {
					mBimap = null;
				}
				mOwnBimap.recycle();
				mOwnBimap = null;
			}
		} catch (Exception e) {
		}
	}

	public void initPopupWindow(Context context) {
		// Builds a focusable popup whose OK button saves and then dismisses, while Cancel only
		// dismisses.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View vPopupWindow = inflater.inflate(R.layout.popupwindow, null, false);
		dialog_message = (TextView) vPopupWindow.findViewById(R.id.dialog_message);
		mPopupWindow = new PopupWindow(vPopupWindow,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		btnOK = (Button) vPopupWindow.findViewById(R.id.dialog_ok);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmOnAsync();
				mPopupWindow.dismiss();
			}
		});
		Button btnCancel = (Button) vPopupWindow
				.findViewById(R.id.dialog_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
	}
    private void confirmOnAsync() {
    	// A description is required unless flyTyp is "00" or "05"; for example, flyTyp "01" with
    	// an empty box shows an alert and saves nothing.
    	String desc = item_desc.getText().toString();
    	boolean isNormal = flyTyp.equals("00") || flyTyp.equals("05")? true:false;
		if (TextUtils.isEmpty(desc) && !isNormal) {
			AlertDialog dialog = new AlertDialog(this);
			dialog.builder();
			dialog.setCancelable(false);
			dialog.setMsg("请输入点检描述");
			dialog.setPositiveButton("确定", new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
			dialog.show();
		}else{
			// The progress dialog and the result handling run on the UI thread, and save2DB runs
			// on a background thread. Only a successful save leads to the broadcast and to the
			// next screen.
			new AsyncTask<Void, Void, Boolean>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					showProgressDialog(getString(R.string.task_item_save_tip),
							false);
				}
				@Override
				protected Boolean doInBackground(Void... params) {
					return save2DB();
				}
				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					if (result) {
						redirectIntent();
						ShowToast.showToastShort(mActivity, "保存成功!");
					} else {
						ShowToast.showToastShort(mActivity, "保存失败!");
					}
					closeProgressDialog();
				}
			}.execute();
		}
	}
	private void setPopupWindowDialogMsg(String msg) {
		if (mPopupWindow != null) {
			// Only touches the message view once the popup has been built.
			dialog_message.setText("");
			dialog_message.setText(msg);
		}
	}
	@OnClick(R.id.run_tijiao_button)
	private void run_tijiao(View v) {
		// isOverTime always wins over isUpload: uploaded-but-in-time shows the modify hint,
		// over-time shows the time hint, and anything else saves.
		if (isUpload && !isOverTime) {
			FunctionUtil.showToast(StethoActivity.this,getString(R.string.modify_hint));
		} else if (isOverTime) {
			FunctionUtil.showToast(StethoActivity.this,getString(R.string.modify_time));
		} else {
			confirmOnAsync();
		}
	}
	/**
	 * 本地保存
	 *
	 * @return 是否保存成功
	 */
	private boolean save2DB() {
		// Runs off the UI thread. It marks the item checked with FLG_UPLOAD 0 and updates the row
		// keyed by REL_NO, ISD_NO and IPT_NO, counting any affected row as success.
		boolean saved = false;
		mIcIsdByIptNoBean.setISD_STA("已检");
		mIcIsdByIptNoBean.setFLG_TYP(flyTyp);
		mIcIsdByIptNoBean.setCHK_DTM(DateFormatTools.getNowTimeString());
		mIcIsdByIptNoBean.setFILE_NAM(Bimp.getBitmapFileNameString());
		mIcIsdByIptNoBean.setFLG_UPLOAD(0);

		mIcIsdByIptNoBean.setISD_DM("00");
		mIcIsdByIptNoBean.setVAL_NUM(checkValue);
		// With no typed description, the result text shown in spinner_checkvalue is saved as
		// VAL_DSC instead.
		if(item_desc.getText().toString().isEmpty()){
			mIcIsdByIptNoBean.setVAL_DSC(spinner_checkvalue.getText().toString());
		} else {
			mIcIsdByIptNoBean.setVAL_DSC(item_desc.getText().toString());
		}
		if (Session.getOnlineUser() != null) {
			mIcIsdByIptNoBean.CHK_USR = Session.getOnlineUser().getUserName();
		}
		long update = taskItemsDao.updateOneData(mIcIsdByIptNoBean.getREL_NO(),
				mIcIsdByIptNoBean.getISD_NO(), mIcIsdByIptNoBean.getIPT_NO(),
				mIcIsdByIptNoBean);
		if (update >= 1) {
			saved = true;
		}

		return saved;

	}
	protected void redirectIntent() {
		// Broadcasts the saved fields so listeners can update their item lists. It then navigates,
		// and getNextUnCheckItem must run first because it moves pos to the next target.
		Intent intent = new Intent("net.telvonix.mobile.posttaskbroadcast");
		intent.putExtra("ISD_NO", mIcIsdByIptNoBean.getISD_NO());
		intent.putExtra("IPT_NO", mIcIsdByIptNoBean.getIPT_NO());
		intent.putExtra("REL_NO", mIcIsdByIptNoBean.getREL_NO());
		intent.putExtra("ELC_NO", mIcIsdByIptNoBean.getELC_NO());
		intent.putExtra("CHK_DTM", mIcIsdByIptNoBean.getCHK_DTM());
		intent.putExtra("VAL_NUM", mIcIsdByIptNoBean.getVAL_NUM());
		intent.putExtra("FLG_TYP", mIcIsdByIptNoBean.getFLG_TYP());
		intent.putExtra("FILE_NAM", mIcIsdByIptNoBean.getFILE_NAM());
		intent.putExtra("VAL_DSC", mIcIsdByIptNoBean.getVAL_DSC());
		intent.putExtra("CHK_USR", mIcIsdByIptNoBean.CHK_USR);
		sendBroadcast(intent);
		if(getNextUnCheckItem() >= 0){
			finishToNextItem();
		} else {
			finishToNextRegion();
		}
	}
	private int getNextUnCheckItem() {
		// Searches with wrap-around from the item after pos to the end, then from 0 up to pos-1,
		// so the current item is skipped. With five items, pos 3 and items 1 and 4 unchecked, it
		// returns 4; with only item 1 unchecked, it returns 1.
		int index = -1;
		try {
			int i;
			for (i = pos+1; i < mIcIsdByIptNoBeans.size(); i++) {
				IcIsdByIptNoBean bean = mIcIsdByIptNoBeans.get(i);
				if(bean.getISD_STA().contains("未检")){
					index = i;
					break;
				} 
			}
			if(index < 0) {
				for(i=0;i<pos;i++) {
					IcIsdByIptNoBean bean = mIcIsdByIptNoBeans.get(i);
					if(bean.getISD_STA().contains("未检")){
						index = i;
						break;
					} 
				}
			}
			// pos becomes -1 when nothing is found. If an exception is thrown, -1 is returned and
			// pos keeps its old value.
			pos = index;
		} catch (Exception e) {
		}
		return index;
	}
		@Override
		protected void doTask() {
			super.doTask();
			// If the confirm popup is open, clicking its OK button both saves and dismisses it;
			// otherwise it saves directly.
			if (mPopupWindow.isShowing()) {
				btnOK.performClick();
			} else {
				confirmOnAsync();
			}
	}
	/**
	 * 初始化从DB中取得的task items
	 */
	private void initData() {
		// Items must load first, because the photo names are read from the selected item.
		getTaskItemsFromDB();
		getBitmapFromFilesArray();
	}
	/**
	 * 初始化本页面中的views
	 */
	private void initView() {
		// Relies on initData having filled mIcIsdByIptNoBean, or at least a bare bean with only
		// the two keys.
		device_textview.setText(mIcIsdByIptNoBean.getELC_NAM());
		region_textview.setText(mIcIsdByIptNoBean.getIPT_SHT());
		taskinfo_textview.setText(mIcIsdByIptNoBean.getISD_SHT());

		if (mIcIsdByIptNoBean.getJUDGE_DSC() == null
				|| "".equals(mIcIsdByIptNoBean.getJUDGE_DSC())) {
			standard_edittext.setText("无");
		} else {
			standard_edittext.setText(mIcIsdByIptNoBean.getJUDGE_DSC());
		}

		// A stored description keeps the box visible with its text, whatever the handling type.
		if(!TextUtils.isEmpty(mIcIsdByIptNoBean.getVAL_DSC())){
			item_desc.setVisibility(View.VISIBLE);
			item_desc.setText(mIcIsdByIptNoBean.getVAL_DSC());
		}

		// Fills flyMap before the result listener uses getCheckType. The text watcher is added
		// after both initial setText calls, so those calls do not change the description box's
		// visibility.
		initSpinnerCheckType();
		initSpinnerCheckValue();
		spinner_checktype.addTextChangedListener(this);

		isUpload = MyApplication.getInstance().isUpload();
		isOverTime = MyApplication.getInstance().isOverTime();
		item_desc.setEnabled(!isUpload);
		spinner_checktype.setEnabled(!isUpload);
		spinner_checkvalue.setEnabled(!isUpload);
		take_photo.setEnabled(isUpload ? false:true);
	}
	/**
	 * 照相按钮
	 */
	@OnClick(R.id.take_photo)
	private void takePhotoClick(View v) {
		// The camera is started only while fewer than the allowed number of photos are queued.
		if (Bimp.tempSelectBitmap.size() < Bimp.maxAllowSize) {
			photo();
		}
	}

	/**
	 * 检测值spinner
	 */
	@OnClick(R.id.spinner_checkvalue)
	private void onSpinner_checkvalueClick(View v) {
		// The dialog is shown before its list is filled, with the result values built in
		// initSpinnerCheckValue.
		pickDialog1.show();
		pickDialog1.initListViewData(checkVauleList);
	}
	/**
	 * 检测类型spinner
	 */
	@OnClick(R.id.spinner_checktype)
	private void onSpinner_checktypeClick(View v) {
		// Labels depend on the current result: "正常" offers only "正常", "异常" or "缺陷" offers the two
		// hazard labels, and any other value offers every label in flyMap. A label missing from
		// flyMap maps to key "".
		checkTypeList.clear();
		if ("正常".equals(checkValue)) {
			checkTypeList.add("正常");
		} else if ("异常".equals(checkValue) || "缺陷".equals(checkValue)) {
			checkTypeList.add("一般隐患");
			checkTypeList.add("重大隐患");
		} else {
			checkTypeList.addAll(flyMap.values());
		}
		pickDialog2.show();
		pickDialog2.initListViewData(checkTypeList);
	}




	/**
	 * 找到并初始化spinner_checkvalue
	 */
	private void initSpinnerCheckValue() {
		String[] checkarray = getResources().getStringArray(
				R.array.stetho_check_value);
		checkVauleList.clear();
		if (checkarray != null && checkarray.length > 0) {
			// 检测后台是否有配置相应type的检测值数据，如果有则显示对应的检测值
			String temp = mIcIsdByIptNoBean.getCHK_TYP();
			if (!TextUtils.isEmpty(temp)) {
				// For example, "正常;异常" gives two choices; an empty CHK_TYP falls back to the
				// resource array.
				String[] split = temp.split(";");
				for (String string : split) {
					checkVauleList.add(string);
				}
			}
			if (checkVauleList.isEmpty()) {
				for (int i = 0; i < checkarray.length; i++) {
					checkVauleList.add(checkarray[i]);
				}
			}
			pickDialog1 = new PickDialog(StethoActivity.this, "选择结果",
					new PickDialogListener() {

						@Override
						public void onRightBtnClick() {
						}

						@Override
						public void onListItemLongClick(int position, String string) {

						}

						@Override
						public void onListItemClick(int position, String string) {
							if (position >= 0) {
								checkValue = checkVauleList.get(position);
								spinner_checkvalue.setText(checkVauleList
										.get(position));
								// Picking a result also adjusts the type. "正常" forces "00", while
								// "异常" or "缺陷" keeps "01" or "02" if already chosen and otherwise
								// uses "01". Setting the type text then fires afterTextChanged.
								if ("正常".equals(checkValue)) {
									flyTyp = "00";
									spinner_checktype.setText(getCheckType(flyTyp));
								} else if ("异常".equals(checkValue)
										|| "缺陷".equals(checkValue)) {
									flyTyp = "01".equals(flyTyp) || "02".equals(flyTyp) ? flyTyp : "01";
									spinner_checktype.setText(getCheckType(flyTyp));
								}
							}
						}

						@Override
						public void onLeftBtnClick() {

						}

						@Override
						public void onCancel() {
						}
					});
			// A stored VAL_NUM is shown as-is even if it is not in the list; otherwise the first
			// choice becomes the default.
			String temp2 = mIcIsdByIptNoBean.getVAL_NUM();
			if (temp2 != null && !"".equals(temp2)) {
				spinner_checkvalue.setText(temp2);
				checkValue = temp2;
			} else {
				spinner_checkvalue.setText(checkVauleList.get(0));
				checkValue = checkVauleList.get(0);
			}
		}
	}
	private void initSpinnerCheckType() {
		checkTypeList.clear();
		String[] checktypearray = getResources().getStringArray(
				R.array.check_type);
		String[] checktypekeyArray = getResources().getStringArray(
				R.array.check_type_key);
		// Types from the application, when present, replace the two parallel resource arrays,
		// where a label and its key share the same index.
		List<ItemFlgType> flgTypes = MyApplication.getInstance().getFlgTypes();
		if (flgTypes == null || flgTypes.size() == 0) {
			for (int i = 0; i < checktypearray.length; i++) {
				checkTypeList.add(checktypearray[i]);
				flyMap.put(checktypekeyArray[i], checktypearray[i]);
			}
		} else {
			for (int i = 0; i < flgTypes.size(); i++) {
				ItemFlgType flgType = flgTypes.get(i);
				checkTypeList.add(flgType.getValue());
				flyMap.put(flgType.getKey(), flgType.getValue());
			}
		}
		pickDialog2 = new PickDialog(StethoActivity.this, "选择处理类型",
				new PickDialogListener() {
					@Override
					public void onRightBtnClick() {
					}
					@Override
					public void onListItemLongClick(int position, String string) {
						
					}
					@Override
					public void onListItemClick(int position, String string) {
						if (position >= 0) {
							flyTyp = getTypeKey(checkTypeList.get(position));
							spinner_checktype.setText(checkTypeList
									.get(position));
						}
					}
					@Override
					public void onLeftBtnClick() {
						
					}
					@Override
					public void onCancel() {
					}
				});
		// A stored FLG_TYP sets the type directly; otherwise the first label becomes the default
		// and its key is found through flyMap.
		String temp2 = mIcIsdByIptNoBean.getFLG_TYP();
		if (temp2 != null && !"".equals(temp2)) {
			spinner_checktype.setText(getCheckType(temp2));
			flyTyp = temp2;
		} else {
			spinner_checktype.setText(checkTypeList.get(0));
			flyTyp = getTypeKey(checkTypeList.get(0));
		}
		// Unless the item already has type "05", that type's label is taken out of the list built
		// here.
		if(!flyTyp.equals("05")){
			String text = getCheckType("05");
			checkTypeList.remove(text);
		}
	}
	private void setCheckValue(int pos) {
		// Maps positions 0 to 2 to "A01", "A07" and "A08"; other positions leave checkValue
		// unchanged.
		switch (pos) {
		case 0:
			checkValue = "A01";
			break;
		case 1:
			checkValue = "A07";
			break;
		case 2:
			checkValue = "A08";
			break;
		default:
			break;
		}
	}
	private int getCheckValueIndex(String checkValue) {
		// Reverse of setCheckValue; any unknown value maps to index 0.
		int index = 0;
		if ("A01".equals(checkValue)) {
			index = 0;
		} else if ("A07".equals(checkValue)) {
			index = 1;
		} else if ("A08".equals(checkValue)) {
			index = 2;
		}
		return index;
	}

	private String getCheckType(String flyTyp) {
		// Linear scan for the key; it returns "" rather than null when the key is absent.
		String temp = "";
		Iterator<Entry<String, String>> iterator = flyMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<String, String> next = iterator.next();
			if (next.getKey().equals(flyTyp)) {
				temp = next.getValue();
				break;
			}
		}
		return temp;
	}

	private String getTypeKey(String checkType) {
		// Reverse lookup. The first key in insertion order whose label matches wins, and it
		// returns "" when no label matches.
		String temp = "";
		Iterator<Entry<String, String>> iterator = flyMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<String, String> next = iterator.next();
			if (next.getValue().equals(checkType)) {
				temp = next.getKey();
				break;
			}
		}
		return temp;
	}
	private void setCheckType(int pos) {
		// Maps positions 0 to 3 to the keys "00" to "03"; other positions leave flyTyp unchanged.
		switch (pos) {
		case 0:
			flyTyp = "00";
			break;
		case 1:
			flyTyp = "01";
			break;
		case 2:
			flyTyp = "02";
			break;
		case 3:
			flyTyp = "03";
			break;

		default:
			break;
		}
	}
	private int getCheckTypeIndex(String flyTyp) {
		// Reverse of setCheckType; any other key maps to index 0.
		int index = 0;
		if ("00".equals(flyTyp)) {
			index = 0;
		} else if ("01".equals(flyTyp)) {
			index = 1;
		} else if ("02".equals(flyTyp)) {
			index = 2;
		} else if ("03".equals(flyTyp)) {
			index = 3;
		}
		return index;
	}
	
	/**
	 * 从图片名字符串中解析出图片名，并设置图片显示
	 * 
	 */
	private void getBitmapFromFilesArray() {
		String fileinfo = mIcIsdByIptNoBean.getFILE_NAM();
		if (fileinfo == null || fileinfo.equals("")) {
			photo_layout.setVisibility(View.GONE);
			return;
		}
		String[] array = mIcIsdByIptNoBean.getFILE_NAM().split("@");
		if (array != null && array.length > 0) {
			int len = array.length;
			try {
				for (int i = 0; i < len; i++) {
					String filename = array[i];
					String filePath;
					if (Session.getOnlineUser() != null) {
						filePath = FileUtils.getUserPicPath();
					} else {
						filePath = FileUtils.getRootPicPath();
					}
					ImageItem imageItem = new ImageItem();
					imageItem.setImagePath(filename);
					Bimp.tempSelectBitmap.add(imageItem);
				}
				photo_layout.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void finishActivity() {
		// Closing through the base class takes the same path as the back key.
		back2TaskItemActivity();
	}
	private void back2TaskItemActivity() {
		// Clears the shared photo queue and counter so the next screen starts empty, then finishes
		// every registered activity, which includes this one since onCreate registers it.
		Bimp.tempSelectBitmap.clear();
		Bimp.max = 0;
		for (int i = 0; i < PublicWay.activityList.size(); i++) {
			if (null != PublicWay.activityList.get(i)) {
				PublicWay.activityList.get(i).finish();
			}
		}
		finish();
	}

	public void Init() {
		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		// A transparent selector removes the pressed highlight on grid cells.
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter(this);
		// Starts the background loop that catches Bimp.max up with the queue and refreshes the
		// grid.
		adapter.update();
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 最后一格为添加图片
				if (position == Bimp.tempSelectBitmap.size()) {
					photo();
				} else {
					Intent intent = new Intent(StethoActivity.this,
							GalleryActivity.class);
					intent.putExtra("position", "1");
					intent.putExtra("ID", position);
					startActivity(intent);
				}
			}
		});

	}

	public String getString(String s) {
		String path = null;
		if (s == null)
			return "";
		for (int i = s.length() - 1; i > 0; i++) {
			s.charAt(i);
		}
		return path;
	}

	@SuppressLint("HandlerLeak")
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private int selectedPosition = -1;
		private boolean shape;

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void update() {
			loading();
		}

		@Override
		public int getCount() {
			// With three photos below the limit there are four cells; once the queue reaches the
			// limit, only the photo cells remain.
			int count = Bimp.tempSelectBitmap.size() == Bimp.maxAllowSize ? Bimp.maxAllowSize
					: Bimp.tempSelectBitmap.size() + 1;
			return count;
		}
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Standard holder reuse: the image view is looked up once per inflated cell and stored
			// in the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grida,
						parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The add cell shows the shared placeholder, and a photo cell re-shows take_photo, so
			// the camera button's visibility follows the last cell drawn.
			if (position == Bimp.tempSelectBitmap.size()) {
				holder.image.setImageBitmap(mBimap);
				if (position == Bimp.maxAllowSize) {
					holder.image.setVisibility(View.GONE);
					take_photo.setVisibility(View.GONE);
				}
			} else {
				holder.image.setVisibility(View.VISIBLE);
				take_photo.setVisibility(View.VISIBLE);
				holder.image.setImageBitmap(Bimp.tempSelectBitmap.get(position)
						.getBitmap());
			}
			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}

		/**
		 * Created when Init builds the adapter on the UI thread, so the refreshes posted by
		 * loading run on that thread.
		 */
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					adapter.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			}
		};

		/**
		 * Steps Bimp.max up to the queue size, posting a refresh for each step and a final one at
		 * the end. For example, with max 0 and two photos, it posts three refreshes and leaves max
		 * at 2.
		 */
		public void loading() {
			new Thread(new Runnable() {
				@Override
				public void run() {
					while (true) {
						if (Bimp.max == Bimp.tempSelectBitmap.size()) {
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
							break;
						} else {
							Bimp.max += 1;
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
						}
					}
				}
			}).start();
		}
	}
	@Override
	protected void onRestart() {
		// Refreshes the grid whenever this screen comes back into view, such as after the camera
		// or the gallery.
		adapter.update();
		super.onRestart();
	}

	public void photo() {
		String path;
		// The photo folder depends on whether a user is logged in, matching the folder choice in
		// getBitmapFromFilesArray.
		if (Session.getOnlineUser() != null) {
			path = FileUtils.getUserPicPath();
		} else {
			path = FileUtils.getRootPicPath();
		}
		photoName = FileInf.getPhotoFileName();
		path = path + photoName;
		File fp = new File(path);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes to the given file; the name is kept in photoName for onActivityResult.
		intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,Uri.fromFile(fp));
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked. A cancelled capture adds nothing, and the limit is
		// rechecked before the file name is queued.
		switch (resultCode) {
		case Activity.RESULT_OK:
			if (Bimp.tempSelectBitmap.size() < Bimp.maxAllowSize) {
				photo_layout.setVisibility(View.VISIBLE);
				ImageItem takePhoto = new ImageItem();
				takePhoto.setImagePath(photoName);
				Bimp.tempSelectBitmap.add(takePhoto);
			}
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the whole registered chain rather than only this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			back2TaskItemActivity();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	private void getTaskItemsFromDB() {
		mIcIsdByIptNoBean = new IcIsdByIptNoBean();
		mIcIsdByIptNoBean.setREL_NO( getIntent().getStringExtra("REL_NO") );
		mIcIsdByIptNoBean.setIPT_NO( getIntent().getStringExtra("IPT_NO") );
		pos = getIntent().getIntExtra("NOW_POS", 0);
		// NOW_POS defaults to 0 when the extra is missing.
		System.out.println("current item is " + pos);
		String selects = "REL_NO =? and IPT_NO=?";
		String[] args = new String[] { mIcIsdByIptNoBean.getREL_NO(),
				mIcIsdByIptNoBean.getIPT_NO()};
		// The CAST sorts LIN_SEQ numerically, so "10" comes after "9".
		String orderby = "CAST(LIN_SEQ AS INTEGER) ASC";
		mIcIsdByIptNoBeans = taskItemsDao.querySomeData(selects, args, orderby);
		// If the list is null or pos is out of range, the bare bean holding only REL_NO and IPT_NO
		// stays in use.
		if ( mIcIsdByIptNoBeans != null && mIcIsdByIptNoBeans.size() > pos) {
			mIcIsdByIptNoBean = mIcIsdByIptNoBeans.get(pos);
		}
	}
	private void finishToNextItem() {
		// Reads the item at the pos set by getNextUnCheckItem and picks the matching screen type;
		// an unknown type code starts nothing and leaves this screen open.
		IcIsdByIptNoBean entity = mIcIsdByIptNoBeans.get(pos); 
		if(entity != null) {
			Intent intent = null;
			switch (entity.getMGRCHANNEL_TYPNO()) {
			case 0:
				intent = new Intent(this, MeasureShakeActivity.class);
				break;
			case 1:
				intent = new Intent(this, MeasureTemperatureActivity.class);
				break;
			case 2:// 听诊
				intent = new Intent(this, StethoActivity.class);
				break;
			case 10:
				intent = new Intent(this, MeterActivity.class);
				break;
			case 16:
				intent = new Intent(this, HaltActivity.class);
				break;
			case 18:// 巡视
				intent = new Intent(this, ObserveActivity.class);
				break;
			case 19:
				intent = new Intent(this, LeakActivity.class);
				break;

			default:
				break;
			}
			if(intent != null) {
				// Clears the shared photo state before starting the next screen, which then loads
				// its own item from REL_NO, IPT_NO and NOW_POS.
				Bimp.tempSelectBitmap.clear();
				Bimp.max = 0;
				intent.putExtra("REL_NO", entity.getREL_NO());
				intent.putExtra("IPT_NO", entity.getIPT_NO());
				intent.putExtra("NOW_POS", pos);
				startActivity(intent);
				finish();
			}
		}
	}
	
	
	
	private void finishToNextRegion() {
		TaskByUserIdBean entity = taskInfoDao.queryOneData(mIcIsdByIptNoBean.getREL_NO());
		
		// A task whose getTaskState check passes gets REL_STA "00", and a cancelled task gets
		// "04". The cancel check runs second, so "04" wins when both hold.
		if(entity != null && taskInfoDao.getTaskState(entity.getREL_NO())){
			entity.setREL_STA("00");
			taskInfoDao.updateOneData(entity.getREL_NO(), entity);
		}
		if(entity != null && taskInfoDao.isTaskCancelled(entity.getREL_NO())){
			entity.setREL_STA("04");
			taskInfoDao.updateOneData(entity.getREL_NO(), entity);
		}
		
		// Broadcasts the task summary only when the task row exists, but this screen finishes
		// either way.
		if(entity != null) {
			Bimp.tempSelectBitmap.clear();
			Bimp.max = 0;
			Intent intent = new Intent();
			intent.setAction("net.telvonix.mobile.activity.finish");
			intent.putExtra("REL_NO", entity.getREL_NO());
			intent.putExtra("REL_SHT", entity.getREL_SHT());
			intent.putExtra("UNIT_NO", entity.getUNIT_NO());
			intent.putExtra("UNIT_NAM", entity.getUNIT_NAM());
			intent.putExtra("USR_NAM", entity.getUSR_NAM());
			intent.putExtra("REL_STA", entity.getREL_STA());
			intent.putExtra("TSK_DTM", entity.time());
			intent.putExtra("GRP_NO", entity.getGRP_NO());
			sendBroadcast(intent);
		}
		finish();
	}
	@OnClick({R.id.device_textview, R.id.taskinfo_textview})
	private void textOnClick(View view){
		TextView text = (TextView) view;
		TextLargeViewDialog dialog = new TextLargeViewDialog(this,text.getText().toString());
		dialog.show();
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Fires on every change to the type text. The listeners set flyTyp before calling setText,
		// so visibility follows the newly chosen type.
		item_desc.setVisibility(flyTyp.equals("00") ? View.GONE : View.VISIBLE);
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
								  int after) {

	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}
	@Override
	public void onItemClick(View view, int pos) {
		// Applies the same upload and over-time guard as submit before offering cancellation.
		if (isUpload && !isOverTime) {
			FunctionUtil.showToast(StethoActivity.this,getString(R.string.modify_hint));
		}else if(isOverTime){
			FunctionUtil.showToast(StethoActivity.this,getString(R.string.modify_time));
		}else{
			showCancleTaskDialog();
		}
	}
	private void showCancleTaskDialog() {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.task_dialog, null);
		// The reason field comes from the dialog's own layout.
		final EditText mimoText = (EditText) view.findViewById(R.id.managerEt);
		builder.setView(view);
		builder.setTitle("请输入取消原因");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				final String cancleText = mimoText.getText().toString();
				// Dialog.dismiss does nothing while the private mShowing field reads false.
				// Setting it to false keeps the dialog open when the reason is empty, and true
				// lets it close. If reflection fails, the dialog closes as usual and a given
				// reason is still saved.
				try {
					// 通过反射修改mShowing，控制点击按钮后对话框是否关闭
					Field field = dialog.getClass().getSuperclass()
							.getDeclaredField("mShowing");
					field.setAccessible(true);
					if (TextUtils.isEmpty(cancleText)) {
						field.set(dialog, false);
						AlertDialog alertDialog = new AlertDialog(
								StethoActivity.this);
						alertDialog.builder();
						alertDialog.setMsg("请输入取消原因");
						alertDialog.setPositiveButton("确定",
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
									}
								});
						alertDialog.show();
					} else {
						field.set(dialog, true);
						changeLocalTaskState(cancleText);
					}
				} catch (Exception e) {
					if (!TextUtils.isEmpty(cancleText)) {
						changeLocalTaskState(cancleText);
					}
				}
			}
		});
		// Forcing mShowing to true lets Cancel close the dialog even after an empty-reason OK
		// click left it reading false.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					Field field = dialog.getClass().getSuperclass()
							.getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(dialog, true);
				} catch (Exception e) {
				}
			}
		});
		Dialog dialog = builder.create();
		dialog.show();
	}
	private void changeLocalTaskState(final String cancleText) {
		// The cancelled state is saved locally off the UI thread first, and the server call starts
		// only afterwards, so the local record exists even when the request fails or the device is
		// offline.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			@Override
			protected Void doInBackground(Void... params) {
				localStateSave(cancleText,false);
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				cancleTaskByIsdNo(cancleText);
			}
		}.execute();
	}
	/**
	 * 本地保存
	 */
	private void localStateSave(String cancleText,boolean isSucceed) {
		// Marks the item cancelled with type "05" and the reason as VAL_DSC. FLG_UPLOAD is set to
		// 1 only when the server has confirmed; otherwise the stored flag is left as it was.
		if (mIcIsdByIptNoBean != null) {
			String relid = mIcIsdByIptNoBean.getREL_NO();
			String isdid = mIcIsdByIptNoBean.getISD_NO();
			String iptid = mIcIsdByIptNoBean.getIPT_NO();
			mIcIsdByIptNoBean.setISD_STA("取消");
			getTypeKey("取消");
			mIcIsdByIptNoBean.setFLG_TYP("05");
			mIcIsdByIptNoBean.setVAL_DSC(cancleText);
			mIcIsdByIptNoBean.setCHK_DTM(DateFormatTools.getNowTimeHString());
			if (Session.getOnlineUser() != null) {
				mIcIsdByIptNoBean.CHK_USR = Session.getOnlineUser().getUserName();
			}
			if(isSucceed){
				mIcIsdByIptNoBean.setFLG_UPLOAD(1);
			}
			taskItemsDao.updateOneData(relid, isdid, iptid, mIcIsdByIptNoBean);
		}
	}
	protected void cancleTaskByIsdNo(final String cancleText) {
		// Without a network it shows the save message and moves on, relying on the local save
		// already made.
		if (FunctionUtil.isNetAvailable(StethoActivity.this)) {
			SOAClient client = new SOAClient(
					"SOADJ10030.CancelByIsdNo");
			CancelRequestByIsdNo req = new CancelRequestByIsdNo();
			req.setMemo(cancleText);
			req.setRelNo(mIcIsdByIptNoBean.getREL_NO());
			req.setIsdNo(mIcIsdByIptNoBean.getISD_NO());
			req.setIptNo(mIcIsdByIptNoBean.getIPT_NO());
			client.addRequestEntity(req);
			client.execute(new SOAHandler() {
				@Override
				public void renderView() {
					try {
						JSONObject jsonObject = parseContent();
						// A reply without isSucceed is only logged and the screen stays put. A
						// value of "true" saves again with the upload flag and waits for the
						// alert's OK before moving on; any other value does nothing.
						if (jsonObject.isNull("isSucceed")) {
							LogWriteUtil.saveLogInfo("warning:no sessionKey");
						} else {
							String result = jsonObject.getString("isSucceed");
							Log.d("CancelByIsdNo","result is " + result);
							if ("true".equals(result)) {
								localStateSave(cancleText,true);
										AlertDialog alertDialog = new AlertDialog(StethoActivity.this);
										alertDialog.builder();
										alertDialog.setMsg("测项任务已取消");
										alertDialog.setCancelable(false);
										alertDialog.setPositiveButton("确定",
												new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														if(getNextUnCheckItem() >= 0){
															finishToNextItem();
														} else {
															finishToNextRegion();
														}
													}
												});
										alertDialog.show();
							}
						}
					} catch (Exception e) {
						// A parse or handling exception is logged, and then it moves on as if
						// offline.
						LogWriteUtil.saveLogInfo("warning:" + e.getMessage());
						FunctionUtil.showToast(StethoActivity.this, getString(R.string.save_success));
						if (getNextUnCheckItem() >= 0) {
							finishToNextItem();
						} else {
							finishToNextRegion();
						}
					}
				}
			});
		}else{
			FunctionUtil.showToast(this, this.getString(R.string.save_success));
			if(getNextUnCheckItem() >= 0){
				finishToNextItem();
			} else {
				finishToNextRegion();
			}
		}

	}
	//标题菜单点击事件监听
	private class titleListOnClickListener implements TitleView.OnRefreshButtonClickListener{

		@Override
		public void onClick(View v) {
			View view = titleView.findViewById(R.id.title_right_btn);
			spinerPopWindow.showAsDropDown(view,-10,-10);
		}
	}
}
