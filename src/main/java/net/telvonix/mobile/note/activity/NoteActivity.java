package net.telvonix.mobile.note.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import net.telvonix.mobile.R;
import net.telvonix.mobile.activity.BaseActivity;
import net.telvonix.mobile.note.NoteApp;
import net.telvonix.mobile.note.bean.Note;
import net.telvonix.mobile.note.dao.NoteDao;
import net.telvonix.mobile.note.dao.impl.NoteDaoImpl;
import net.telvonix.mobile.widget.AlertDialog;
import net.telvonix.mobile.widget.TitleView;

/**
 * 
 * @Description: 功 能： 描述 列表显示(有删除和无删除)
 * 
 * 
 */
public class NoteActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Holds the most recently created instance; the adapters get their inflater from it.
	 */
	public static Activity queryActivity = null;

	private NoteDao noteDao = null;

	private ImageButton delete = null;
	private ImageButton deleteOk = null;

	private ImageButton search_btn = null;
	private ListView listView = null;

	private NormalAdapter adapter = null;
	private DeleteAdapter deleteAdapter = null;

	private TextView listCount = null;

	private StringBuilder showCount = null;
	
	private EditText searchTxt;

	/**
	 * 搜索框文本监听
	 */
	private TextWatcher search = new TextWatcher() {

		// A full query runs on every change, including deletions, so the list and count follow the
		// current text.
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// 每输入一个字符调用一次,搜索并且实时显示.
			searchByKeyWord();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		noteDao = new NoteDaoImpl(this);
		setContentView(R.layout.activity_note_main);

		initTitleView(getResources().getString(R.string.note_name));
		// The title bar's refresh button is reused here to create a new note.
		mTitleView.setRefreshButtonBackGround(R.drawable.photo_new_folder);
		mTitleView.setRefreshButtonClickListener(new TitleViewRefreshButtonClickListener());
		
		listView = (ListView) findViewById(R.id.listView);
		// 显示滚动条
		listView.setVerticalScrollBarEnabled(true);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		
		searchTxt = (EditText) findViewById(R.id.search_txt);
		searchTxt.addTextChangedListener(search);
		
		adapter = new NormalAdapter();
		listView.setAdapter(adapter);
		
		
		// 搜索事件
		search_btn = (ImageButton) findViewById(R.id.search_btn);
		search_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showHide(searchTxt);
			}
		});

		delete = (ImageButton) findViewById(R.id.delete);
		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 toDeleteCheck();
			}
		});
		
		deleteOk = (ImageButton) findViewById(R.id.deleteok);
		deleteOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// deleteAdapter is set by toDeleteCheck, which runs before this button is shown.
				if(deleteAdapter.isSelectedItem()){
					new AlertDialog(NoteActivity.this).builder().setTitle("提示")
					.setMsg("是否删除")
					.setPositiveButton("确定", new View.OnClickListener() {
	
						@Override
						public void onClick(View v) {
							// Either answer leaves delete mode and reloads, which puts the normal
							// adapter back.
							deleteAdapter.deleteItems();
							deleteOk.setVisibility(View.GONE);
							delete.setVisibility(View.VISIBLE);
							searchNormal();
						}
					}).setNegativeButton("取消", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							deleteOk.setVisibility(View.GONE);
							delete.setVisibility(View.VISIBLE);
							searchNormal();
						}
					}).show();
				}else{
					// With nothing checked, OK keeps delete mode open and Cancel leaves it.
					new AlertDialog(NoteActivity.this).builder().setTitle("提示").setMsg("请选择要删除的记录")
									.setPositiveButton("确定",null)
									.setNegativeButton("取消",
									new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											deleteOk.setVisibility(View.GONE);
											delete.setVisibility(View.VISIBLE);
											searchNormal();
										}
									}).show();
				}
				
			}
		});
		
		
		listCount = (TextView) findViewById(R.id.listCount);
		
		// Set before any adapter inflates rows, since both adapters inflate through it.
		queryActivity = this;
	}

	private void showHide(View view) {
		if (view.getVisibility() == View.VISIBLE) {
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
		}
	}

	public void backDeletCheck() {
		deleteOk.setVisibility(View.GONE);
		delete.setVisibility(View.VISIBLE);
		searchNormal();
	}

	public void toDeleteCheck() {
		// 改变数据源,删除模式.
		searchDelete();
		deleteOk.setVisibility(View.VISIBLE);
		delete.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result from a started activity closes this screen.
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume so notes saved or deleted in AddNoteActivity appear.
		searchNormal();
	}

	public void searchNormal() {
		// 查询全部笔记并刷新列表
		noteDao.queryAll(null,null);

		// A new adapter is set, not just notified, so leaving delete mode swaps DeleteAdapter out.
		// The rows come from NoteApp.LISTADAPTER and HEAD, and the count comes from
		// NoteApp.NOTECOUNT.
		adapter = new NormalAdapter();
		listView.setAdapter(adapter);

		showCount = new StringBuilder();
		showCount.append("共有");
		showCount.append(NoteApp.NOTECOUNT);
		showCount.append("条笔记");
		listCount.setText(showCount);
	}

	/**
	 * 通过关键字查询
	 */
	public void searchByKeyWord() {
		
		String word = searchTxt.getText().toString().trim();
		// The keyword is wrapped for LIKE, e.g. "abc" becomes "%abc%" and matches it anywhere in
		// title or note. A typed % or _ acts as a wildcard.
		noteDao.querySomeNotes("title like ? or note like ?", new String[]{"%" + word + "%", "%" + word + "%"});
		if (deleteAdapter != null && listView.getAdapter() == deleteAdapter) {
			searchDelete();
		} else {
			adapter.notifyDataSetChanged();
		}

		showCount = new StringBuilder();
		showCount.append("共有");
		showCount.append(NoteApp.NOTECOUNT);
		showCount.append("条笔记");
		listCount.setText(showCount);
	}

	/**
	 * Each new DeleteAdapter starts with every row unchecked.
	 */
	public void searchDelete() {
		deleteAdapter = new DeleteAdapter();
		listView.setAdapter(deleteAdapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	// 长按显示删除
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		toDeleteCheck();
		return false;
	}

	// 短按显示编辑界面
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The first child holds the note id as text. Three children open the note for editing;
		// four toggle its check in delete mode.
		LinearLayout frame = (LinearLayout) view;
		String noteID = ((TextView) frame.getChildAt(0)).getText().toString();
		if (frame.getChildCount() == 3) {
			NoteApp.NOTE = noteDao.query("id=?", new String[] {noteID});
			Intent intent = new Intent(this, AddNoteActivity.class);
			startActivity(intent);
		} else if (frame.getChildCount() == 4) {

			deleteAdapter.toggle(position);
		}
	}

	/**
	 * Built fresh on every getView call; convertView is never reused, so each row is inflated
	 * anew.
	 */
	class ListHolder {
		TextView id = null;
		TextView title = null;
		TextView createDate = null;
		TextView listHead = null;
		CheckBox checkNote = null;
	}

	// 正常列表adapter
	class NormalAdapter extends BaseAdapter {

		LayoutInflater inflater;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (inflater == null) {
				inflater = (LayoutInflater) queryActivity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}

			View view;
			ListHolder viewHolder = new ListHolder();

			// A row is a date header when HEAD at its index equals its createDate. HEAD must be at
			// least as long as LISTADAPTER.
			String time = NoteApp.HEAD.get(position);
			String create = NoteApp.LISTADAPTER.get(position).get("createDate");
			// 判断是否时间分隔行
			if (!time.equals(create)) {// list_view
				view = inflater.inflate(R.layout.note_listview, null);

				viewHolder.id = (TextView) view.findViewById(R.id.id);
				viewHolder.title = (TextView) view.findViewById(R.id.title);
				viewHolder.createDate = (TextView) view
						.findViewById(R.id.createDate);
			} else {
				view = inflater.inflate(R.layout.note_showhint, null);
				viewHolder.listHead = (TextView) view
						.findViewById(R.id.listHead);
			}

			// 列表中包含 ID,Title,createdate
			if (viewHolder.id != null) {
				viewHolder.id.setText(NoteApp.LISTADAPTER.get(position).get(
						"id"));
				viewHolder.title.setText(NoteApp.LISTADAPTER.get(position).get(
						"title"));
				viewHolder.createDate.setText(NoteApp.LISTADAPTER.get(position)
						.get("createDate"));
			} else {
				viewHolder.listHead.setText(NoteApp.LISTADAPTER.get(position)
						.get("createDate"));
			}

			return view;
		}

		@Override
		public int getCount() {
			return NoteApp.LISTADAPTER.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

	}

	// 删除列表adapter
	class DeleteAdapter extends BaseAdapter {

		LayoutInflater inflater;
		/**
		 * Sized once, when the adapter is created. A position past that size throws
		 * ArrayIndexOutOfBoundsException if the list grows later.
		 */
		boolean itemStatus[] = new boolean[NoteApp.LISTADAPTER.size()];

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (inflater == null) {
				inflater = (LayoutInflater) queryActivity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}

			View view;
			ListHolder viewHolder = new ListHolder();

			String time = NoteApp.HEAD.get(position);
			String create = NoteApp.LISTADAPTER.get(position).get("createDate");
			// 判断是否时间分隔行
			if (!time.equals(create)) {// list_view
				view = inflater.inflate(R.layout.note_deletelistview, null);

				viewHolder.id = (TextView) view.findViewById(R.id.id);
				viewHolder.title = (TextView) view.findViewById(R.id.title);
				viewHolder.createDate = (TextView) view
						.findViewById(R.id.createDate);
				viewHolder.checkNote = (CheckBox) view
						.findViewById(R.id.checkNote);
			} else {
				view = inflater.inflate(R.layout.note_showhint, null);
				viewHolder.listHead = (TextView) view
						.findViewById(R.id.listHead);
			}
			// 列表中包含 ID,Title,checkbox,createdate
			if (viewHolder.id != null) {
				viewHolder.id.setText(NoteApp.LISTADAPTER.get(position).get(
						"id"));
				viewHolder.title.setText(NoteApp.LISTADAPTER.get(position).get(
						"title"));
				viewHolder.createDate.setText(NoteApp.LISTADAPTER.get(position)
						.get("createDate"));
				// The listener is attached before setChecked, so restoring the state writes the
				// same value back into itemStatus.
				viewHolder.checkNote.setOnCheckedChangeListener(new CheckChange(
						position));
				viewHolder.checkNote.setChecked(itemStatus[position]);
			} else {
				viewHolder.listHead.setText(NoteApp.LISTADAPTER.get(position)
						.get("createDate"));
			}

			return view;
		}

		/**
		 * Deletes the note id of each checked row. Returns true if at least one row was checked.
		 */
		public boolean deleteItems() {
			boolean delete = false;
			for (int i = 0; i < itemStatus.length; i++) {
				if (itemStatus[i]) {
					noteDao.delete(NoteApp.LISTADAPTER.get(i).get("id"));
					delete = true;
				}
			}
			return delete;
		}

		public boolean isSelectedItem() {
			boolean select = false;
			for (int i = 0; i < itemStatus.length; i++) {
				if (itemStatus[i]) {
					select = true;
					break;
				}
			}
			return select;
		}

		/**
		 * Flips the flag and redraws so the checkbox matches it.
		 */
		public void toggle(int position) {
			if (itemStatus[position]) {
				itemStatus[position] = false;
			} else {
				itemStatus[position] = true;
			}
			notifyDataSetChanged();
		}

		class CheckChange implements CompoundButton.OnCheckedChangeListener {

			int position;

			public CheckChange(int position) {
				this.position = position;
			}

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					itemStatus[position] = true;
				} else {
					itemStatus[position] = false;
				}
			}
		}

		@Override
		public int getCount() {
			return NoteApp.LISTADAPTER.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

	}
	
	
	private final class TitleViewRefreshButtonClickListener implements TitleView.OnRefreshButtonClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(NoteActivity.this, AddNoteActivity.class);
			// A fresh Note with id 0, so saving inserts rather than updates.
			NoteApp.NOTE = new Note();
			NoteActivity.this.startActivity(intent);
        }
    }
}
