package net.telvonix.mobile.note.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.telvonix.mobile.R;
import net.telvonix.mobile.SOA.util.Session;
import net.telvonix.mobile.activity.BaseActivity;
import net.telvonix.mobile.note.NoteApp;
import net.telvonix.mobile.note.bean.Note;
import net.telvonix.mobile.note.dao.NoteDao;
import net.telvonix.mobile.note.dao.impl.NoteDaoImpl;
import net.telvonix.mobile.widget.AlertDialog;

/**
 * Edits NoteApp.NOTE: id 0 means the note is not stored yet; a positive id is a stored row.
 */
public class AddNoteActivity extends BaseActivity {
	private NoteDao noteDao =null;
	private ImageButton deleteButton = null;
	private ImageButton saveButton = null;
	private EditText noteText = null;
	private EditText titleText = null;
	private boolean isFromTemp = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		noteDao = new NoteDaoImpl(this);
	
		isFromTemp = getIntent().getBooleanExtra("isFromTemp", false);
		
		// A note from temp storage is inserted at once so it has an id, and delete and update then
		// act on that row.
		if(isFromTemp){
			//如果来自暂存的内容，则先插入数据库
			int id = noteDao.insert(NoteApp.NOTE);
			NoteApp.NOTE.setId(id);
		}
		
		setContentView(R.layout.activity_note_add);
		
		deleteButton = (ImageButton) findViewById(R.id.noteDeleteButton);
		saveButton = (ImageButton) findViewById(R.id.saveBtn);
		
		deleteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//确认后删除
				if(NoteApp.NOTE.getId() > 0){
					// Only a stored note (id > 0) can be deleted. Its fields are then blanked so
					// the shared note reads as empty.
					new AlertDialog(AddNoteActivity.this).builder().setTitle("提示").setMsg("是否删除").setPositiveButton("确定", new View.OnClickListener() {
								@Override public void onClick(View v) {
									noteDao.delete(String.valueOf(NoteApp.NOTE.getId()));
									NoteApp.NOTE.setId(0);
									NoteApp.NOTE.setCreateDate("");
									NoteApp.NOTE.setMark("");
									NoteApp.NOTE.setNote("");
									NoteApp.NOTE.setTitle("");
									finish();
								}}).setNegativeButton("取消", null).show();
				}else{
					Toast.makeText(AddNoteActivity.this, "无可删除笔记", 1000).show();
				}
			}
		});
		
		
		saveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				EditText noteText = (EditText) findViewById(R.id.noteEdit);
				EditText titleText = (EditText) findViewById(R.id.titleEdit);
				
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
				
				// NOTE is set to null after every save, so a later save builds a fresh note here.
				if (NoteApp.NOTE == null) {
					NoteApp.NOTE = new Note();
				}

				NoteApp.NOTE.setCreateDate(sdf.format(new Date()));
				NoteApp.NOTE.setNote(noteText.getText().toString().trim());
				NoteApp.NOTE.setTitle(titleText.getText().toString().trim());
				NoteApp.NOTE.setUserid(Session.getOnlineUser().getUserName());

				// An empty body only shows a warning; the save still goes on.
				if (NoteApp.NOTE.getNote() == null || NoteApp.NOTE.getNote().equals("")) {
					Toast.makeText(AddNoteActivity.this,
							 AddNoteActivity.this.getResources().getString(R.string.note_no_content), Toast.LENGTH_SHORT).show();
				}
				// 标题为空的情况下，设置为默认,当没有遗漏
				if (NoteApp.NOTE.getTitle().equals("")) {
					NoteApp.NOTE.setTitle(AddNoteActivity.this.getResources().getString(R.string.note_new_title));
				}
				// 这里分为两种情况，一种是新建模式，一种是修改模式
				if (NoteApp.NOTE.getId() == 0) {
					noteDao.insert(NoteApp.NOTE);
					
					Toast.makeText(AddNoteActivity.this,
						AddNoteActivity.this.getResources().getString(R.string.note_save_succeed), Toast.LENGTH_SHORT).show();
				} else {
					noteDao.update(NoteApp.NOTE);
					Toast.makeText(AddNoteActivity.this,
						AddNoteActivity.this.getResources().getString(R.string.note_save_succeed), Toast.LENGTH_SHORT).show();
				}
				
				// NoteActivity sets a new note before opening this screen again.
				NoteApp.NOTE = null;
				// When opened from temp storage, the list screen is started before this one
				// finishes.
				if(isFromTemp){
					Intent intent = new Intent(AddNoteActivity.this, NoteActivity.class);
					startActivity(intent);
				}	
				finish();
			}
		});
		
		noteText = (EditText) findViewById(R.id.noteEdit);
		titleText = (EditText) findViewById(R.id.titleEdit);
		
		initTitleView(getResources().getString(R.string.note_new));
		
	}
	
	
	@Override  
	protected void onResume() {  
	    super.onResume(); 
	    
	    // Fills the fields from the shared note. After a save it is null and the fields are left
	    // as they are.
	    if(NoteApp.NOTE != null){
	    	noteText.setText(NoteApp.NOTE.getNote());
	    	titleText.setText(NoteApp.NOTE.getTitle());
	    }
	}
}
