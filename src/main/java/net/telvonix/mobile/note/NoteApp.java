package net.telvonix.mobile.note;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.telvonix.mobile.note.bean.Note;

/**
 * State shared across screens. HEAD and LISTADAPTER are read together by row index.
 */
public class NoteApp {
	public  static List<Map<String,String>> LISTADAPTER = new ArrayList<Map<String,String>>();
	public  static List<String> HEAD = new ArrayList<String>(); 
	public static int NOTECOUNT = 0;
	public static Note NOTE = new Note();
}
