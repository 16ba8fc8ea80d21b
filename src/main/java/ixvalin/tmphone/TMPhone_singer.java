/*
 * Lets the user search singers, list a chosen singer's songs, and send reserve, insert and menu
 * commands as UDP datagrams. A search runs in one of two modes held in the static lflag: 0 lists
 * singer names, and 1 lists the songs of the singer in JemokStr. ThreadS clears the shown list on
 * the UI thread and starts SearchThread, which calls Search. Search queries the local 2pM.sql
 * database when that file exists in the databases folder, otherwise the web service, and fills
 * found_list or found_songs; updateResults then moves them into the list on the UI thread through
 * handler. A song picked in song mode becomes selSong, which the icon context menu uses to reserve
 * or insert it, store it in the FavSong table of fav2.sql, or open TMPhone_youtube.
 */
package ixvalin.tmphone;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.SlidingDrawer.OnDrawerCloseListener;
import android.widget.SlidingDrawer.OnDrawerOpenListener;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class TMPhone_singer extends Activity implements View.OnClickListener  {
	private static final String WEB_URL = "http://songserver.example/";
	/**
	 * Set in onCreate to the absolute path of the app's databases folder, ending in a slash;
	 * db_FileChk looks for DATABASE_2pM there.
	 */
	private String ROOT_FOLDER = "";
	private final int PROGRESS_DIALOG = 0;
	/**
	 * Holds the FavSong table that AddFavourite writes through make_sqlite_DB.
	 */
	private static final String DATABASE_NAME = "fav2.sql";
	/**
	 * Song catalogue read by DBQuery; whether this file exists decides between local and web
	 * search.
	 */
	private static final String DATABASE_2pM = "2pM.sql";
	/**
	 * Shared handle: make_sqlite_DB points it at DATABASE_NAME and DBOPEN at DATABASE_2pM, so each
	 * user opens it right before use.
	 */
	private SQLiteDatabase mDatabase;
	private EditText SearchEditText;
	private ListView lv;
	private ArrayAdapter<String> adapter;
	private Handler handler = new Handler();
	ProgressDialog  progressDialog;
	/**
	 * Backing list of singer names for adapter, shown while lflag is 0; it is read, cleared and
	 * filled only from UI-thread callbacks.
	 */
	private ArrayList<String> list ;
	/**
	 * Backing list of song rows for song_adapter, shown while lflag is 1.
	 */
	private ArrayList<SongList> song_list ;
	// The search thread fills these; updateResults moves them into list or song_list on the UI thread
	private ArrayList<String> found_list = new ArrayList<String>();
	private ArrayList<SongList> found_songs = new ArrayList<SongList>();
	private SongListAdapter song_adapter;
	private TextView resulttext;
	/**
	 * Row last clicked or long-clicked in song mode; every context-menu action reads it.
	 */
	SongList selSong;
	/**
	 * Set by DBOPEN and DBCLOSE to log how long a local query took.
	 */
	long queryTime_start,queryTime_end;
	/**
	 * Singer name picked from the singer list; Search uses it as the song-mode query.
	 */
	private static String JemokStr = "";

	private static final int REQUEST_CODE = 0;//speech const
	/**
	 * Item ids shared by the icon context menu and the platform context menu, so ContextSelected
	 * and onContextItemSelected switch on the same values.
	 */
	private static final int RESERVE_ID = Menu.FIRST;
	private static final int INSERT_ID = Menu.FIRST + 1;
	private static final int FAVOURITE_ID = Menu.FIRST + 2;
	private static final int EXIT_ID = Menu.FIRST + 3;
	private static final int YOUTUBE_ID = Menu.FIRST + 4;
	/**
	 * Row count of the last query, reset by each query method and shown by updateResults.
	 */
	private static long listviewcnt = 0;
	String locale;
	/**
	 * Set to 1 while the sliding drawer is open and 0 once it closes.
	 */
	private static int handle_open = 0;

	SlidingDrawer slidingDrawer;
	ImageView handleimg;

	/**
	 * Search mode: 0 lists singers, 1 lists songs of JemokStr; being static, it keeps its value
	 * across activity instances in one process.
	 */
	private static int lflag = 0;
	//back cnt

	private static int backcnt = 0;

	//Context Menu
	private final int CONTEXT_MENU_ID = 1;
	/**
	 * Dialog menu built in onCreate and shown through showDialog(CONTEXT_MENU_ID); its clicks go
	 * to ContextSelected.
	 */
	private IconContextMenu iconContextMenu = null;

	/**
	 * Builds the UI and wires every listener; lv gets no adapter here, because ThreadS attaches
	 * adapter or song_adapter at each search.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tmphone_singer);
		// getFilesDir ends in "files", and swapping that for "databases" gives the folder
		// openOrCreateDatabase writes into, e.g. ".../files/" becomes ".../databases/"; replace
		// swaps every "files" in the path.
		ROOT_FOLDER = getFilesDir().getAbsolutePath()+"/";
		ROOT_FOLDER = ROOT_FOLDER.replace("files", "databases");
		Resources res = getResources();
		iconContextMenu = new IconContextMenu(this, CONTEXT_MENU_ID);
		iconContextMenu.addItem(res, R.string.TMPhone_song_reserve, R.drawable.context_menu_reserve, RESERVE_ID);
		iconContextMenu.addItem(res, R.string.TMPhone_song_insert, R.drawable.context_menu_insert, INSERT_ID);
		iconContextMenu.addItem(res, R.string.TMPhone_song_favourite, R.drawable.context_menu_add, FAVOURITE_ID);
		iconContextMenu.addItem(res, R.string.TMPhone_youtube, R.drawable.context_menu_youtube, YOUTUBE_ID);
		iconContextMenu.setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener() {
			@Override
			public void onClick(int menuId) {
				ContextSelected(menuId);
			}
		});
		// The back-press counter restarts with each new activity; see onKeyDown.
		backcnt = 0;
		list = new ArrayList<String>();
		slidingDrawer = (SlidingDrawer)findViewById(R.id.slidingdrawer);
		handleimg = (ImageView)findViewById(R.id.handle);
		Button FindBtn = (Button)findViewById(R.id.FindBtn);
		Button VoiceBtn = (Button)findViewById(R.id.VoiceBtn);
		FindBtn.setOnClickListener(this);
		VoiceBtn.setOnClickListener(this);
		SearchEditText = (EditText)findViewById(R.id.SingerEdit);
		resulttext = (TextView)findViewById(R.id.ResultTextView);
		adapter = new ArrayAdapter<String>( this, android.R.layout.simple_list_item_1, list);		
		lv = (ListView)findViewById(R.id.list);
		song_list = new ArrayList<SongList>();
		song_adapter = new SongListAdapter(this, R.layout.row, song_list);
		Locale here = getResources().getConfiguration().locale;
		// Only the country code is kept; Search switches to the GB2 columns and the CN web flag
		// when it equals "CN".
		locale = here.getCountry();
		registerForContextMenu(lv);
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In singer mode a tap picks that singer; lflag must be 1 before ThreadS, since
				// ThreadS and Search read it to choose the adapter, the query string and the kind
				// of query.
				if(lflag==0){
					SearchEditText.setText(list.get(position).toString());
					JemokStr = list.get(position).toString();
					lflag = 1;
					ThreadS();
				}else{
					// In song mode a tap selects the row and opens the icon context menu dialog.
					selSong = song_list.get(position);
					showDialog(CONTEXT_MENU_ID);
				}
		    }
		});

		lv.setOnItemLongClickListener(new OnItemLongClickListener() {
		    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
		    	// Long clicks act only in song mode; returning true consumes the event in either
		    	// mode.
		    	if(lflag!=0){
		    		selSong = song_list.get(position);
		    		showDialog(CONTEXT_MENU_ID);
		    	}
				return true;
		    }
		});
		slidingDrawer.setOnDrawerOpenListener(new OnDrawerOpenListener() {
			@Override
			public void onDrawerOpened() {
		        // The handle image flips between the off and normal drawables as the drawer opens
		        // and closes.
		        handleimg.setImageResource(R.drawable.handle_normal_off);
		        handle_open = 1;
			}
		});
		slidingDrawer.setOnDrawerCloseListener(new OnDrawerCloseListener(){
			@Override
			public void onDrawerClosed() {
		         handleimg.setImageResource(R.drawable.handle_normal);
		         handle_open = 0;
			}
		});
		SearchEditText.setOnEditorActionListener(new OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        boolean handled = false;
		        // The keyboard's search key starts a fresh singer search, as FindBtn does.
		        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					lflag = 0;
					ThreadS();
		            handled = true;
		        }
		        return handled;
		    }
		});
		GridView grid = (GridView) findViewById(R.id.functiongrid);
        ImageAdapter Adapter = new ImageAdapter(this); // view container

        grid.setAdapter(Adapter);
        // Each grid position sends a fixed menu code with flg 3, which udp_SubMenuSender turns
        // into a "c" command, e.g. position 2 sends "c22"; positions 0 to 25 line up with the 26
        // entries of ImageAdapter.
        grid.setOnItemClickListener(new OnItemClickListener() {  
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {  
                switch(position){
                case 0:
                	udp_SubMenuSender(3, 7);				
					break;
                case 1:
                	udp_SubMenuSender(3, 8);					
					break;                
                case 2:
                	udp_SubMenuSender(3, 22);					
					break;         
                case 3:
                	udp_SubMenuSender(3, 9);					
					break;
                case 4:
                	udp_SubMenuSender(3, 10);					
					break;                
                case 5:
                	udp_SubMenuSender(3, 3);					
					break;
                case 6:
                	udp_SubMenuSender(3, 4);					
					break;                
                case 7:
                	udp_SubMenuSender(3, 6);					
					break;   
                case 8:
                	udp_SubMenuSender(3, 5);					
					break;                
                case 9:
                	udp_SubMenuSender(3, 40);					
					break;                
                case 10:
                	udp_SubMenuSender(3, 23);					
					break;  
                case 11:
                	udp_SubMenuSender(3, 21);					
					break;   
                case 12:
                	udp_SubMenuSender(3, 20);					
					break;     
                case 13:
                	udp_SubMenuSender(3, 33);					
					break;  
                case 14:
                	udp_SubMenuSender(3, 34);					
					break;   
                case 15:
                	udp_SubMenuSender(3, 15);					
					break; 
                case 16:
                	udp_SubMenuSender(3, 16);					
					break;   
                case 17:
                	udp_SubMenuSender(3, 18);					
					break; 
                case 18:
                	udp_SubMenuSender(3, 17);					
					break;  
                case 19:
                	udp_SubMenuSender(3, 19);					
					break;     
                case 20:
                	udp_SubMenuSender(3, 40);					
					break;     
                case 21:
                	udp_SubMenuSender(3, 41);					
					break;     
                case 22:
                	udp_SubMenuSender(3, 13);					
					break; 
                case 23:
                	udp_SubMenuSender(3, 14);					
					break;    
                case 24:
                	udp_SubMenuSender(3, 42);					
					break;     
                case 25:
                	udp_SubMenuSender(3, 43);					
					break;                                                                                                                                                                                                                                                                                                                                                                                                                          
                }				
            }  
        }); 
	}

    //Context Menu
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
    	// Platform menu for lv with the same four ids as iconContextMenu, handled in
    	// onContextItemSelected; its title reads selSong, so a row must already be selected.
    	super.onCreateContextMenu(menu, v, menuInfo);
    	menu.setHeaderTitle(selSong.getSongName());
 		menu.add(0, RESERVE_ID, 0, R.string.TMPhone_song_reserve); 
 		menu.add(0, INSERT_ID, 0, R.string.TMPhone_song_insert);
 		menu.add(0, FAVOURITE_ID, 0, R.string.TMPhone_song_favourite);
 		menu.add(0, YOUTUBE_ID, 0, R.string.TMPhone_youtube);      
    }
    
    /**
     * Handles clicks from iconContextMenu; reserve and insert differ only in the flg passed to
     * udp_SubMenuSender (2 gives an "a" datagram, 4 a "d"), and the method always returns true.
     */
    public boolean ContextSelected(int menuId) {
		String SongNo = "";
		String SongStr = "";
		int slen = 0;
		switch (menuId) {
		case RESERVE_ID:
			SongNo = selSong.getSongNo().trim();
			slen = SongNo.length();
			// A trailing "m" gives the "001" prefix, other numbers get "000", and the number part
			// is zero-padded to six digits: "123m" gives "001000123", parseInt turns that into
			// 1000123 and the datagram reads "a1000123"; "4567" gives "000004567" and "a4567".
			if(SongNo.substring(slen-1, slen).equals("m")){
				SongStr = "001"+String.format("%06d", Integer.parseInt(SongNo.substring(0,slen-1)));
			}else{
				SongStr = "000"+String.format("%06d", Integer.parseInt(SongNo));
			}	
			// More than six digits makes the string longer than nine, e.g. "1234567" gives
			// "0001234567", and then nothing is sent; a non-numeric number part makes parseInt
			// throw NumberFormatException, which is not caught here.
			if(SongStr.length()==9){
				udp_SubMenuSender(2, Integer.parseInt(SongStr));
			}
			break;
		case INSERT_ID:		
			SongNo = selSong.getSongNo().trim();
			slen = SongNo.length();
			if(SongNo.substring(slen-1, slen).equals("m")){
				SongStr = "001"+String.format("%06d", Integer.parseInt(SongNo.substring(0,slen-1)));
			}else{
				SongStr = "000"+String.format("%06d", Integer.parseInt(SongNo));
			}	
			if(SongStr.length()==9){
				// Same nine-digit code as the reserve case, sent with flg 4 as a "d" datagram.
				udp_SubMenuSender(4, Integer.parseInt(SongStr));
			}
			break;
		case FAVOURITE_ID:
			AddFavourite();
			break;
		case YOUTUBE_ID:
			YouTubePlay();
			break;
		}	
		return true;
    }
    
    /**
     * Same actions as ContextSelected, for the platform menu; EXIT_ID is consumed with no action
     * and unknown ids go to the superclass.
     */
    @Override
	public boolean onContextItemSelected(MenuItem item) {
		String SongNo = "";
		String SongStr = "";
		int slen = 0;
		switch (item.getItemId()) {
		case RESERVE_ID:
			SongNo = selSong.getSongNo().trim();
			slen = SongNo.length();
			if(SongNo.substring(slen-1, slen).equals("m")){
				SongStr = "001"+String.format("%06d", Integer.parseInt(SongNo.substring(0,slen-1)));
			}else{
				SongStr = "000"+String.format("%06d", Integer.parseInt(SongNo));
			}
			if(SongStr.length()==9){
				udp_SubMenuSender(2, Integer.parseInt(SongStr));
			}
			return true;
		case INSERT_ID:
			SongNo = selSong.getSongNo().trim();
			slen = SongNo.length();
			if(SongNo.substring(slen-1, slen).equals("m")){
				SongStr = "001"+String.format("%06d", Integer.parseInt(SongNo.substring(0,slen-1)));
			}else{
				SongStr = "000"+String.format("%06d", Integer.parseInt(SongNo));
			}			
			if(SongStr.length()==9){
				udp_SubMenuSender(4, Integer.parseInt(SongStr));
			}			
			return true;
		case FAVOURITE_ID:
			AddFavourite();
			return true;
		case YOUTUBE_ID:
			YouTubePlay();
			return true;
		case EXIT_ID:			
			return true;
		}
		return super.onContextItemSelected(item);
	}
    
    
    /**
     * Passes the selected song's trimmed name and singer to TMPhone_youtube as the SONG_NAME and
     * SINGER_NAME extras; any exception, such as from trimming a null name, is only logged.
     */
    public void YouTubePlay() {
        try {
        	Intent i = new Intent(this, TMPhone_youtube.class);
        	i.putExtra("SONG_NAME", selSong.getSongName().trim());
        	i.putExtra("SINGER_NAME", selSong.getSingerName().trim());
        	startActivity(i);
        } catch (Exception e) {
            Log.i("YouTubePlay", e.toString());
        }
	}    
    
	/**
	 * Turns a country code into a one-character label for the song row; codes without a case, e.g.
	 * 0, 11 or 19, give an empty string.
	 */
	public String nationLabel(int idx, int flg){
		char dc = 0x53f0;
		String dstr = "";
		switch(flg){
		case 1: dc = 0x53f0; dstr = ""+dc+""; break;
		case 2: case 3: case 4: dc = 0x570b;dstr = ""+dc+""; break;
		case 5: dc = 0x5ba2; dstr = ""+dc+""; break;
		case 6: dc = 0x7cb5; dstr = ""+dc+""; break;
		case 7: dc = 0x82f1; dstr = ""+dc+""; break;
		case 8: dc = 0x65e5; dstr = ""+dc+""; break;
		case 9: dc = 0x97d3; dstr = ""+dc+""; break;
		case 10: dc = 0x6cf0; dstr = ""+dc+""; break;

		case 12: dc = 0x99ac; dstr = ""+dc+""; break;
		case 13: dc = 0x5370; dstr = ""+dc+""; break;
		case 14: dc = 0x897f; dstr = ""+dc+""; break;
		case 15: dc = 0x5fb7; dstr = ""+dc+""; break;
		case 16: dc = 0x6cd5; dstr = ""+dc+""; break;
		case 17: dc = 0x83F2; dstr = ""+dc+""; break;
		case 18: dc = 0x539f; dstr = ""+dc+""; break;
		case 20: dc = 0x8461; dstr = ""+dc+""; break;
		case 27: dc = 0x7dec; dstr = ""+dc+""; break;
		case 28: dc = 0x67ec; dstr = ""+dc+""; break;
		case 29: dc = 0x5370; dstr = ""+dc+""; break;
		case 30: dc = 0x7fa9; dstr = ""+dc+""; break;
		case 31: dc = 0x8d8a; dstr = ""+dc+""; break;
		case 32: dc = 0x4fc4; dstr = ""+dc+""; break;
		case 33: dc = 0x963F; dstr = ""+dc+""; break;
		case 101: dc = 0x6232; dstr = ""+dc+""; break;
		case 102: dc = 0x5152; dstr = ""+dc+""; break;
		}
		return dstr;
	}    
	/**
	 * Codes 1 to 6 pick their own type icon; any other code, including 0 and negatives, falls back
	 * to tp_0.
	 */
	public int songTypeIcon(int idx, int flg){
		int diTmp = 0;
		switch(flg){
		case 1: diTmp = R.drawable.tp_1; break;
		case 2: diTmp = R.drawable.tp_2; break;
		case 3: diTmp = R.drawable.tp_3; break;
		case 4: diTmp = R.drawable.tp_4; break;
		case 5: diTmp = R.drawable.tp_5; break;
		case 6: diTmp = R.drawable.tp_6; break;
		default: diTmp = R.drawable.tp_0;
		}
		return diTmp;
	}
	    
	private void AddFavourite() throws SQLException {
		try {
			mDatabase = openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE,null);
			// make_sqlite_DB opens the file again into mDatabase, so this handle is closed first.
			mDatabase.close();
			// make_sqlite_DB reopens fav2.sql into mDatabase and creates FavSong if it is missing.
			make_sqlite_DB(0);				
    		String strQuery = "INSERT INTO FavSong VALUES (?, ?, ?, ?, ?, ? );";    		
    		Log.i("SQLiteDatabase", strQuery);
    		// SongNo is the primary key, so adding a song that is already stored makes execSQL
    		// throw SQLException, and the catch shows Favourite_Msg2 instead of Favourite_Msg1.
    		mDatabase.execSQL(strQuery, new Object[]{selSong.getSongNo(), selSong.getSongName(), selSong.getSingerName(), selSong.getCountry(), selSong.getSongType(), selSong.getLicence()});    		
    		Toast.makeText(this, R.string.Favourite_Msg1 , Toast.LENGTH_LONG).show();			
			mDatabase.close();
		} catch (Exception e) {
			Toast.makeText(this, R.string.Favourite_Msg2 , Toast.LENGTH_LONG).show();
			mDatabase.close();
		}
	}
	

	/**
	 * Song-mode web lookup. Each response line must hold at least five "<br>"-separated fields:
	 * number, name, singer, country and type. Any exception ends the loop silently. Rows added
	 * before it stay in found_songs, and the return value is always "1".
	 */
	String HTTPQuery2(String  addr) {
        HttpGet httpget = new HttpGet(addr);
        HttpClient mHttpClient = new DefaultHttpClient();
        try {
           	HttpResponse mHttpResponse = mHttpClient.execute(httpget);
            BufferedReader br = new BufferedReader(new InputStreamReader(mHttpResponse.getEntity().getContent()));
            String line=null;
			String [] array;
			// Reset before reading, so updateResults reports only the rows of this response.
			listviewcnt = 0;
			while( (line = br.readLine()) != null){
				array = line.split("<br>");
				SongList s1 = new SongList();
				s1.setSongNo(array[0].trim());
				s1.setSongName(array[1].trim());
				s1.setSingerName(array[2].trim());
				s1.setCountry(array[3].trim());
				s1.setSongType(array[4].trim());
				// Web rows always get licence "1", so SongListAdapter leaves their number blank.
				s1.setLicence("1");
				found_songs.add(s1);
				listviewcnt++;
			}
			br.close();
        } catch(Exception ex) {
        }
        return "1";
	}
	
	/**
	 * Singer-mode web lookup: each response line is split on "<br>" and its first field, trimmed,
	 * goes into found_list, so a line without "<br>" is taken whole; any exception ends the loop
	 * silently, keeping rows already added.
	 */
	String HTTPQuery(String  addr) {        
        HttpGet httpget = new HttpGet(addr);
        HttpClient mHttpClient = new DefaultHttpClient();
        StringBuilder html = new StringBuilder();
        try {
           	HttpResponse mHttpResponse = mHttpClient.execute(httpget);
            BufferedReader br = new BufferedReader(new InputStreamReader(mHttpResponse.getEntity().getContent()));
            String line=null;
			String [] array;
			listviewcnt = 0;
			while( (line = br.readLine()) != null){
				array = line.split("<br>");
				found_list.add(array[0].trim());	
				listviewcnt++;
			}
			br.close();
        } catch(Exception ex) {
        }
	return html.toString();
	}
	
	/**
	 * Runs on the search thread against the already opened mDatabase. cn 1 selects the GB2 name
	 * columns. Results are appended to found_songs or found_list, depending on lflag.
	 */
	String DBQuery(String searchStr,int cn) {
		try{
			String query ="";
			String[] args;
			String order =" ORDER BY singer";		
			if(lflag==1){ //歌曲查詢
				order = " ORDER BY wordNo, JemokBIG5, Jemok";
				// With cn 1 the name and singer columns come from JemokGB2 and SinNameGB2; the
				// column order must match the getString indexes below.
				if(cn==1){
		        	query = "SELECT SongNo,JemokGB2,SinNameGB2,Country,FileType,wordNo,JemokBIG5,Licence FROM HanSong WHERE ";//簡體中文
		        }else{
		        	query ="SELECT SongNo,Jemok,SinName,Country,FileType,wordNo,JemokBIG5,Licence FROM HanSong WHERE ";//正體中文
		        }
				// Song mode matches the singer in JemokStr: SinName equal to it or starting with
				// it plus a dot, or SinName2 to SinName4 equal to it plus a dot; e.g. "ABC"
				// matches "ABC", "ABC.x" and a SinName2 of "ABC.". rtrim drops trailing spaces
				// first, and LIKE compares ASCII letters without regard to case.
				query +="rtrim(SinName) LIKE ? OR rtrim(SinName) LIKE ? OR rtrim(SinName2) LIKE ?";		
				query +=" OR rtrim(SinName3) LIKE ? OR rtrim(SinName4) LIKE ?";	
				query+=order;
				args = new String[]{searchStr, searchStr+".%", searchStr+".", searchStr+".", searchStr+"."};
				listviewcnt = 0;
				Log.d("DD", query);
				Cursor c= mDatabase.rawQuery(query,args);
				c.moveToFirst();
				while(!c.isAfterLast()) {
					SongList s1 = new SongList();
					s1.setSongNo(c.getString(0));
					s1.setSongName(c.getString(1));
					s1.setSingerName(c.getString(2));
					s1.setCountry(c.getString(3));
					s1.setSongType(c.getString(4));
					s1.setLicence("1");
					found_songs.add(s1);
					listviewcnt++;
					c.moveToNext();
				}
			c.close();
			}else{ //歌手查詢   
				// Singer mode is a prefix match over singer and four more columns, e.g. "Li"
				// becomes "Li%", and an empty text gives "%", which matches every non-null singer;
				// the query text is the same for both cn values.
				if(cn==1){
	        	query = "SELECT DISTINCT singer FROM SingerSong WHERE singer LIKE ? OR zuyin1 LIKE ? OR zuyin2 LIKE ?";//簡體中文
	        	query+= " OR pinyin1 LIKE ? OR pinyin2 LIKE ?";
	        	query+=order;
		        }else{
		        	query ="SELECT DISTINCT singer FROM SingerSong WHERE singer LIKE ? OR zuyin1 LIKE ? OR zuyin2 LIKE ?";//正體中文
		        	query+= " OR pinyin1 LIKE ? OR pinyin2 LIKE ?";
		        	query+=order;
		        }
				String prefix = searchStr+"%";
				args = new String[]{prefix, prefix, prefix, prefix, prefix};
				listviewcnt = 0;
				Log.d("DD", query);
				Cursor c= mDatabase.rawQuery(query,args);
				c.moveToFirst();
				while(!c.isAfterLast()) {
					found_list.add(c.getString(0));	
					listviewcnt++;
					c.moveToNext();
				}
			c.close();
			}
		}catch (Exception ex) {			
			Log.d("DD",ex.getMessage()+"_");
		}		
		return "1";

	}

	
	/**
	 * Feeds the function grid: picture and menuStr are parallel arrays of 26 entries and getCount
	 * uses menuStr's length, so both must grow together with the cases in the grid click listener.
	 */
	class ImageAdapter extends BaseAdapter {  
	    int[] picture = {  
	    		R.drawable.menu_00,R.drawable.menu_01,R.drawable.menu_02,R.drawable.menu_03,
	    		R.drawable.menu_04,R.drawable.menu_05,R.drawable.menu_06,R.drawable.menu_07,
	    		R.drawable.menu_08,R.drawable.menu_09,R.drawable.menu_10,R.drawable.menu_11,
	    		R.drawable.menu_12,R.drawable.menu_13,R.drawable.menu_14,R.drawable.menu_15,
	    		R.drawable.menu_16,R.drawable.menu_17,R.drawable.menu_18,R.drawable.menu_19,
	    		R.drawable.menu_20,R.drawable.menu_21,R.drawable.menu_22,R.drawable.menu_23,
	    		R.drawable.menu_24,R.drawable.menu_25
	    };
	    int[] menuStr = {  
	    		R.string.TMPhone_menu01, R.string.TMPhone_menu02,R.string.TMPhone_menu03
	    		,R.string.TMPhone_menu04,R.string.TMPhone_menu05,R.string.TMPhone_menu06
	    		,R.string.TMPhone_menu07, R.string.TMPhone_menu08, R.string.TMPhone_menu09
	    		, R.string.TMPhone_menu10
	    		, R.string.TMPhone_menu11
	    		, R.string.TMPhone_menu12
	    		, R.string.TMPhone_menu13
	    		, R.string.TMPhone_menu14
	    		, R.string.TMPhone_menu15
	    		, R.string.TMPhone_menu16
	    		, R.string.TMPhone_menu17
	    		, R.string.TMPhone_menu18
	    		, R.string.TMPhone_menu19
	    		, R.string.TMPhone_menu20
	    		, R.string.TMPhone_menu21
	    		, R.string.TMPhone_menu22
	    		, R.string.TMPhone_menu23
	    		, R.string.TMPhone_menu24
	    		, R.string.TMPhone_menu25
	    		, R.string.TMPhone_menu26
	    };    
	    private Context mContext;   
	    //建構式  
	    public ImageAdapter(Context c) {  
	    mContext = c;  
	    }  
	    //計數器:計算element數目  
	    public int getCount() {  
	    return menuStr.length;  
	    }  
	    //回傳圖片編號  
	    public Object getItem(int position) {  
	    return picture[position];  
	    }  
	    //圖片的ID  
	    public long getItemId(int position) {  
	        return position;  
	    }  
	    //getView 產生對應於position位置的 View 物件  
	    public View getView(int position, View convertView, ViewGroup parent) {  
	       // A fresh row is inflated on every call; convertView is not reused.
	       LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);			
		   View v = inflater.inflate(R.layout.tmphone_slidemenu, null);
	  	   ImageView iv = (ImageView) v.findViewById(R.id.icon_image);
		   TextView tv = (TextView) v.findViewById(R.id.icon_text);
	       iv.setAdjustViewBounds(false);  
	       iv.setScaleType(ImageView.ScaleType.FIT_CENTER);  
	       iv.setPadding(0, 0, 0, 5);  
	       iv.setImageResource(picture[position]); 
	       tv.setText(menuStr[position]);
	      return v;  
	    }     
	}  
	
/**
 * Sends one datagram whose text is a letter chosen by flg followed by diTp in decimal: 2 gives
 * "a", 4 gives "d" and any other flg "c", so flg 3 with 22 sends "c22"; any failure shows a toast
 * with its message.
 */
public void udp_SubMenuSender(int flg,int diTp) {
	DatagramSocket ds2 = null;
	try {
		byte[] buf;
		int SERVERPORT = 36430;
		ds2 = new DatagramSocket();
		switch(flg){
		case 2: //reserve
			buf = ("a"+diTp).getBytes();
			break;
		case 4://insert
			buf = ("d"+diTp).getBytes();
			break;
		default ://command
			buf = ("c"+diTp).getBytes();
			break;		
		}
		ds2.setBroadcast(true);
		InetAddress serverAddr = InetAddress.getByName(System.getProperty("tmphone.machine", "255.255.255.255"));
		DatagramPacket packet = new DatagramPacket(buf, buf.length,serverAddr, SERVERPORT);
		ds2.send(packet);
	} catch (Exception e) {
		Toast.makeText(this, "UDP Error : "+e.getMessage(), Toast.LENGTH_LONG).show();
	} finally {
		// The socket is closed on success and on failure alike.
		if(ds2!=null) ds2.close();
	}
}
		
	/**
	 * Runs on the search thread; it chooses the local database when 2pM.sql exists and the web
	 * service otherwise, lflag picks JemokStr or the edit text as the query, and DBOPEN and
	 * DBCLOSE wrap the local path so mDatabase is open only around DBQuery.
	 */
	public void Search() {
		try {
			String cstr="";
			String urlstr="";
			if(db_FileChk()){			
		    	int cn = 0;
		    	DBOPEN(DATABASE_2pM);  
		    	Log.d("DD","db create!!!!!");
		    	if(locale.equals("CN")){
		    		cn = 1;
		    	}
		    	if(lflag==1){ //歌曲查詢
		    		cstr = JemokStr.trim();
		    		DBQuery(cstr,cn);
		    	}else{
		    		cstr = SearchEditText.getText().toString();
		    		DBQuery(cstr,cn);
		    	}
		    	DBCLOSE();		    	
			}else{
				if(lflag==1){ //歌曲查詢
					// Song mode sends the URL-encoded singer as SingerSongStr, adding CN=1 for the
					// CN locale; singer mode sends SinNameStr without the CN flag.
					cstr = URLEncoder.encode(JemokStr, "UTF-8");
					if(locale.equals("CN")){
						urlstr = WEB_URL + "tmphone.php?SingerSongStr="+cstr+"&CN=1";
					}else{
						urlstr = WEB_URL + "tmphone.php?SingerSongStr="+cstr;
					}
					HTTPQuery2(urlstr);
				}else{
					cstr = URLEncoder.encode(SearchEditText.getText().toString(), "UTF-8");
					urlstr = WEB_URL + "tmphone.php?SinNameStr="+cstr;
					HTTPQuery(urlstr);
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * True when the catalogue file sits in the databases folder worked out in onCreate.
	 */
	public boolean db_FileChk() {
		boolean fl = false;
		File srcFile = new File(ROOT_FOLDER, DATABASE_2pM);
		fl = srcFile.exists();
		return fl;
	}

		
	/**
	 * PROGRESS_DIALOG is rebuilt for each search because updateResults calls removeDialog; the
	 * context menu dialog is built once by iconContextMenu and then kept by the activity for later
	 * showDialog calls.
	 */
	protected Dialog onCreateDialog(int id) {		
		Dialog dialog = null;		
		switch(id) {		
		case PROGRESS_DIALOG:		 
		    progressDialog = new ProgressDialog(TMPhone_singer.this);		 
		    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);		 
		    progressDialog.setMessage(getString(R.string.Dialog_Loading_Msg));		 
		    dialog = progressDialog;		 
		    break;
		case CONTEXT_MENU_ID:
			dialog = iconContextMenu.createMenu("");
			break;
		default:		 
		}
		return dialog;
	}		
	/**
	 * Leaves mDatabase open on fav2.sql with the FavSong table present; the caller closes it.
	 */
	public void make_sqlite_DB(int flg) {
		mDatabase = openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		String strQuery = "CREATE TABLE IF NOT EXISTS FavSong(SongNo unsigned char(8), Jemok unsigned char(45), SinName unsigned char(40), Country unsigned short, SongType unsigned short, Licence unsigned short, PRIMARY KEY(SongNo))";
		Log.i("SQLiteDatabase", strQuery);
		mDatabase.execSQL(strQuery);		
	}


	/**
	 * FindBtn starts a singer search; VoiceBtn asks a speech recognizer for the text and resumes
	 * in onActivityResult, or shows a toast when no recognizer is installed.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.FindBtn) {
			lflag = 0;
			ThreadS();
		}
		if (v.getId() == R.id.VoiceBtn) {
			try {
				Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
				intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.TMPhone_singer_hint));
				startActivityForResult(intent, REQUEST_CODE);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, "Recognizer not present", Toast.LENGTH_LONG).show();
			}
		}
	}	

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The best of the recognized alternatives, listed first, is the singer query, which always
		// runs in singer mode.
		if ((requestCode == REQUEST_CODE) && (resultCode == Activity.RESULT_OK)) {
		String str = "";
		ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
		// If no alternative came back, the search runs with empty text.
		if (results.size() > 0) {
			str = results.get(0);
			}
		SearchEditText.setText(str.trim());
		lflag = 0;
		ThreadS();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Draws a song row; items is the list passed in, here song_list, so rows change when
	 * updateResults fills it.
	 */
	private class SongListAdapter extends ArrayAdapter<SongList> {
		private ArrayList<SongList> items;
		
		public SongListAdapter(Context context, int textViewResourceId, ArrayList<SongList> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Rows are recycled: only a missing convertView is inflated.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.row, null);
			}
			SongList p = items.get(position);
			if (p != null) {
				TextView tt = (TextView) v.findViewById(R.id.toptext);
				TextView nt = (TextView) v.findViewById(R.id.nationtext);
				TextView not = (TextView) v.findViewById(R.id.numbertext);
				TextView st = (TextView) v.findViewById(R.id.singertext);
				ImageView img = (ImageView) v.findViewById(R.id.SongTypeImg);
				tt.setText(p.getSongName());	
				// Type and country arrive as text and are parsed to pick the icon and the
				// one-character label; a non-numeric value makes parseInt throw.
				img.setImageResource(songTypeIcon(0, Integer.parseInt(p.getSongType())));				
				nt.setText(nationLabel(0, Integer.parseInt(p.getCountry())));
				st.setText(p.getSingerName());
				// The song number is shown only for licence "0"; both query paths store "1", so it
				// stays blank for their rows.
				if(p.getLicence().equals("0")){
					not.setText(p.getSongNo());
				}else{
					not.setText("");
				}
			}
			return v;
		}
	}
	/**
	 * The list is cleared and the matching adapter attached on the UI thread before the search
	 * thread starts. That thread fills found_list or found_songs, and updateResults moves them in.
	 */
	public void ThreadS(){
		// The soft keyboard is hidden before the search starts.
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(SearchEditText.getWindowToken(), 0);
		if(lflag==1){
			lv.setAdapter(song_adapter);
			song_list.clear();
			song_adapter.notifyDataSetChanged();
		}else{
			lv.setAdapter(adapter);
			list.clear();
			adapter.notifyDataSetChanged();
		}		
		resulttext.setBackgroundColor(Color.TRANSPARENT);
		resulttext.setText("");
		Thread thread =  new Thread(null, SearchThread);
		thread.start();
		// showDialog creates progressDialog here, before updateResults can run, since
		// updateResults is posted to this same UI thread and waits until this callback returns.
		showDialog(PROGRESS_DIALOG);		
	}
	private Runnable SearchThread = new Runnable(){
		public void run() {			
			try {
				// The half-second pause comes before the query; afterwards updateResults is posted
				// to the UI thread through handler.
				Thread.sleep(500);
				Search();	
				handler.post(updateResults);
			} catch (Exception e) {	
			}
		}
	};
	private Runnable updateResults = new Runnable(){
		public void run() {
			// progressDialog was set by onCreateDialog during ThreadS; removeDialog drops it so
			// the next search builds a fresh one.
			progressDialog.dismiss(); 
			removeDialog(PROGRESS_DIALOG);
			// lflag is read again to pick which found list to move, and that list is cleared so
			// the next search starts empty.
			if(lflag==1){
				song_list.addAll(found_songs);
				found_songs.clear();
				song_adapter.notifyDataSetChanged();
			}else{
				list.addAll(found_list);
				found_list.clear();
				adapter.notifyDataSetChanged();
			}			
			resulttext.setBackgroundColor(0xFFFF6500);
			resulttext.setTextColor(Color.BLACK);
			// In song mode the edit text holds the singer set by the list tap, giving text such as
			// " 12 results for "ABC"".
			resulttext.setText(" "+listviewcnt+" results for \""+SearchEditText.getText()+"\"");		
		}
	};
	
	/**
	 * The first non-repeating back press only shows the Press_back toast and the next one finishes
	 * the activity, because backcnt is reset only in onCreate; other keys go to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnFlag = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			backcnt++;
			if(backcnt>1){
				finish();
			}else{
				Toast.makeText(this, R.string.Press_back, Toast.LENGTH_LONG).show();
			}
			returnFlag = true;
		} else {
			returnFlag = super.onKeyDown(keyCode, event);
		}
		return returnFlag;
	}
    	
	/**
	 * Marks the query start time, closes any open mDatabase through DBCLOSE, then opens DBNM;
	 * returns false if closing or opening threw.
	 */
	public boolean DBOPEN(String DBNM){
		boolean flag = false;
		queryTime_start = System.currentTimeMillis();
		if(DBCLOSE()){
			try {
			mDatabase = openOrCreateDatabase(DBNM,Context.MODE_PRIVATE,null);
				if(mDatabase.isOpen()){
					Log.d("DB", "DB OPEN OK!" );
				}
				flag = true;
			} catch (Exception e) {
				Log.e("DB", "DB OPEN Error_",e );
				flag = false;
			}
		}
		return flag;
	}
	
	/**
	 * Closes mDatabase if it is open and logs the seconds since queryTime_start, e.g. 1500 ms logs
	 * "1.5 sec"; returns false only when closing throws, and then skips the timing log.
	 */
	public boolean DBCLOSE(){
		try {
			if(mDatabase!=null){
				if(mDatabase.isOpen()){
					mDatabase.close();
					if(mDatabase.isOpen()==false){
						Log.d("DB", "DB CLOSE OK!" );
					}		
				}
			}			
		} catch (Exception e) {
			Log.e("DB", "DB CLOSE Error_",e );
			return false;
		}
		queryTime_end = System.currentTimeMillis();
		double ssec = (queryTime_end-queryTime_start)/1000.0;
		Log.d("DD","Query Time : "+ssec+" sec");
		return true;
	}

}
