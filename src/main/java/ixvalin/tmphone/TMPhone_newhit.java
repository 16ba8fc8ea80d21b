/*
 * Shows a list of new songs or chart songs read from a local SQLite file, and lets the user send
 * the selected song to a karaoke box by UDP broadcast, save it in a favourites database, or open a
 * video screen for it. A sliding drawer holds a grid of remote-control keys that are sent the same
 * way. onResume chooses the list from the "ITEM" intent extra, and DBSong refills the shared list
 * that SongListAdapter draws. Tapping the update image runs updatechk on a worker thread, which
 * posts either a toast or ThreadS back through the UI handler. ThreadS downloads the song database
 * behind a progress dialog and then reloads the list. The single mDatabase field is reused by
 * every method that touches either database file.
 */
package ixvalin.tmphone;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class TMPhone_newhit extends NavigationActivity {
	/**
	 * Local favourites database file, holding the FavSong table that make_sqlite_DB creates on
	 * demand.
	 */
	private static final String DATABASE_NAME = "fav2.sql";
	/**
	 * Song list database file read by DBSong and updatechk; newsongdbDown writes the server copy
	 * over this file through getDatabasePath.
	 */
	private static final String DATABASE_NAME2 = "newsong.sql";
	private SQLiteDatabase mDatabase;
	/**
	 * Base address for both the timestamp query in updatechk and the database download in
	 * newsongdbDown.
	 */
	private static final String WEB_URL = "http://karaoke-server.example/";
	/**
	 * Indexed by the "ITEM" value in DBSong. Entry 0 is empty because item 0 is built as a UNION
	 * of entries 1 to 3 and never reads a single table. Entries 4 to 7 are the billboard tables
	 * that are sorted by ranking.
	 */
	final static String[] DATABASE_TABLE = {"", "newsong2", "newsong3", "newsong4", "billboard1", "billboard2", "billboard3", "billboard4"};
	
	/**
	 * Ids shared by the icon dialog and the platform context menu; ContextSelected and
	 * onContextItemSelected both switch on these values.
	 */
	private static final int RESERVE_ID = Menu.FIRST;
	private static final int INSERT_ID = Menu.FIRST + 1;
	private static final int FAVOURITE_ID = Menu.FIRST + 2;
	private static final int EXIT_ID = Menu.FIRST + 3;
	private static final int YOUTUBE_ID = Menu.FIRST + 4;
	/**
	 * Row counter for the current DBSong pass, used to number chart rows; it is static, so it is
	 * shared by every instance of this activity.
	 */
	private static long listviewcnt = 0;
	/**
	 * Set to 1 by the drawer-open listener and to 0 by the drawer-close listener.
	 */
	private static int handle_open = 0;
	private static int backcnt = 0;
	private SongListAdapter adapter;
	private ArrayList<SongList> list;
	private ListView lv;
	/**
	 * Created on the UI thread when the activity is constructed; worker threads post Runnables
	 * through it so that toasts, dialogs and list refreshes run on the UI thread.
	 */
	private Handler handler = new Handler();
	
	/**
	 * Row chosen by the last tap or long press; every menu action reads it, so a row must be
	 * selected before any action runs.
	 */
	SongList selSong;
	ImageView handleimg, updateImg;
	SlidingDrawer slidingDrawer;
	
	String locale;
    ProgressDialog progressDialog;
	/**
	 * Dialog ids for showDialog and onCreateDialog; 0 selects the progress spinner and 2 selects
	 * the icon menu.
	 */
	private final int PROGRESS_DIALOG = 0;
    
    private final int CONTEXT_MENU_ID = 2;
    private IconContextMenu iconContextMenu = null;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tmphone_newhit);

        Resources res = getResources();
		// The icon menu is built with the parent activity as its context, and its click listener
		// passes the chosen id to ContextSelected.
		iconContextMenu = new IconContextMenu(getParent(), CONTEXT_MENU_ID);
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
		backcnt = 0;
        // The adapter wraps this same list object, so DBSong refreshes the screen by clearing and
        // refilling it and calling notifyDataSetChanged, without replacing the field.
        list = new ArrayList<SongList>();
        adapter = new SongListAdapter(this, R.layout.rankrow, list);
        lv = (ListView) findViewById(R.id.list);
        lv.setAdapter(adapter);
        lv.setOnCreateContextMenuListener(this);
        registerForContextMenu(lv);
        
        // A country code of "CN" makes DBSong select the extra GB name columns and prefer them for
        // display.
        locale = getResources().getConfiguration().locale.getCountry();
        
		updateImg = (ImageView) findViewById(R.id.updateImg);
		updateImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The check does network I/O, so it runs on a new thread; each tap starts a
				// separate thread.
				new Thread(null, UpdateChkThread).start();
			}
		});
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override 
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A plain tap and a long press both store the row and open the icon dialog.
				selSong = list.get(position);
				showDialog(CONTEXT_MENU_ID);
        	}
        });
		
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				selSong = list.get(position);
				showDialog(CONTEXT_MENU_ID);
				// Returning true consumes the long press, so the platform context menu registered
				// above is not opened as well.
				return true;
			}
		});
		
		slidingDrawer = (SlidingDrawer) findViewById(R.id.slidingdrawer);

		handleimg = (ImageView) findViewById(R.id.handle);
		slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			@Override
			public void onDrawerOpened() {
				handleimg.setImageResource(R.drawable.handle_normal_off);
				handle_open = 1;
			}
		});
		
		slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			@Override
			public void onDrawerClosed() { 
				handleimg.setImageResource(R.drawable.handle_normal);
				handle_open = 0;
			}
		});
		
        GridView grid = (GridView) findViewById(R.id.functiongrid);
		ImageAdapter Adapter = new ImageAdapter(this);
		grid.setAdapter(Adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// each slide menu position sends its control code to the box
				switch(position) {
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
    
    /**
     * Runs on each return to the foreground, so the list is reloaded every time the screen is
     * shown again.
     */
    protected void onResume() {
		    super.onResume();

		    // The extra must be a decimal string from 0 to 7, because it indexes both arrays below
		    // and DATABASE_TABLE; a missing or non-numeric value makes parseInt throw.
		    int Item = Integer.parseInt(getIntent().getStringExtra("ITEM"));
		    
		    final int[] Images_n = new int[]{R.drawable.song_n01, R.drawable.song_n02, R.drawable.song_n03, R.drawable.song_n04,
		    		R.drawable.song_o01, R.drawable.song_o02, R.drawable.song_o03, R.drawable.song_o04};

		    final int[] Strings = new int[]{R.string.TMPhone_new01, R.string.TMPhone_new02, R.string.TMPhone_new03, R.string.TMPhone_new04,
		    		R.string.TMPhone_hit01, R.string.TMPhone_hit02, R.string.TMPhone_hit03, R.string.TMPhone_hit04};
		    
		    ImageView iv = (ImageView) findViewById(R.id.newhit_image);
		    TextView tv = (TextView) findViewById(R.id.newhit_text);
		    
		    iv.setImageResource(Images_n[Item]);
		    tv.setText(Strings[Item]);
		    
		 	DBSong(Item, "");
    }
    
    /**
     * Builds the platform menu with the same four ids as the icon menu, titled with the selected
     * song's name.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(selSong.getSongName());
		menu.add(0, RESERVE_ID, 0, R.string.TMPhone_song_reserve);
		menu.add(0, INSERT_ID, 0, R.string.TMPhone_song_insert);
		menu.add(0, FAVOURITE_ID, 0, R.string.TMPhone_song_favourite);
		menu.add(0, YOUTUBE_ID, 0, R.string.TMPhone_youtube);
    }
    
    /**
     * Turns the stored song number into a nine-digit code. A trailing "m" gives the prefix "001",
     * and any other number gives "000". The number part is zero-padded to six digits. For example,
     * "123m" becomes "001000123", parseInt makes it 1000123, and the packet text is "a1000123";
     * "4567" becomes "000004567", then 4567, then "a4567". A number part longer than six digits
     * makes the string longer than nine characters, so nothing is sent. An empty or non-numeric
     * song number throws here.
     */
    public boolean ContextSelected(int menuId) {
    	String strSongNo = "";
		
    	switch (menuId) {
    	case RESERVE_ID:
			String SongNo = selSong.getSongNo().trim();
        	int slen = SongNo.length();
        	if(SongNo.substring(slen-1, slen).equals("m")) {
        		strSongNo = "001" + String.format("%06d", Integer.parseInt(SongNo.substring(0, slen-1)));
        	}else {
        		strSongNo = "000" + String.format("%06d", Integer.parseInt(SongNo));
        	}
    		if(strSongNo.length() == 9) {
    			udp_SubMenuSender(2, Integer.parseInt(strSongNo));
    		}
    		break;
    	case INSERT_ID:
			SongNo = selSong.getSongNo().trim();
        	slen = SongNo.length();
        	if(SongNo.substring(slen-1, slen).equals("m")) {
        		strSongNo = "001" + String.format("%06d", Integer.parseInt(SongNo.substring(0, slen-1)));
        	}else {
        		strSongNo = "000" + String.format("%06d", Integer.parseInt(SongNo));
        	}
        	if(strSongNo.length() == 9) {
    			// Flag 4 makes udp_SubMenuSender prefix "d" where reserve uses "a".
    			udp_SubMenuSender(4, Integer.parseInt(strSongNo));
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
     * Handles the platform context menu with the same reserve, insert, favourite and video logic
     * as ContextSelected. EXIT_ID is consumed with no action, and any other id is passed to the
     * superclass.
     */
    public boolean onContextItemSelected(MenuItem item) {
		String strSongNo = "";

		switch (item.getItemId()) {
    	case RESERVE_ID:
			String SongNo = selSong.getSongNo().trim();
        	int slen = SongNo.length();
        	if(SongNo.substring(slen-1, slen).equals("m")) {
        		strSongNo = "001" + String.format("%06d", Integer.parseInt(SongNo.substring(0, slen-1)));
        	}else {
        		strSongNo = "000" + String.format("%06d", Integer.parseInt(SongNo));
        	}
    		if(strSongNo.length() == 9) {
    			udp_SubMenuSender(2, Integer.parseInt(strSongNo));
    		}
    		break;
    	case INSERT_ID:
			SongNo = selSong.getSongNo().trim();
        	slen = SongNo.length();
        	if(SongNo.substring(slen-1, slen).equals("m")) {
        		strSongNo = "001" + String.format("%06d", Integer.parseInt(SongNo.substring(0, slen-1)));
        	}else {
        		strSongNo = "000" + String.format("%06d", Integer.parseInt(SongNo));
        	}
        	if(strSongNo.length() == 9) {
    			udp_SubMenuSender(4, Integer.parseInt(strSongNo));
    		}
    		break;
    	case FAVOURITE_ID:
			AddFavourite();
    		break;
    	case YOUTUBE_ID:
    		YouTubePlay();
    		break;
    	case EXIT_ID:
    		break;
    	default:
    		return super.onContextItemSelected(item);
    	}
    	return true;
    }

    /**
     * Opens and closes the favourites file once so that it exists, then make_sqlite_DB reopens it
     * and leaves mDatabase open for the insert. SongNo is the primary key, so adding the same song
     * twice fails the insert, and that failure lands in the catch block.
     */
    private void AddFavourite() throws SQLException
    {
		try{
        	mDatabase = openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        	mDatabase.close(); // make_sqlite_DB opens it again
			make_sqlite_DB(0);
			String strQuery = "";
			strQuery = "INSERT INTO FavSong VALUES (?, ?, ?, ?, ?, ? );";
			Log.i("SQLiteDatabase", strQuery);
        	// The bound values follow the FavSong column order: number, name, singer, country,
        	// type, licence.
        	mDatabase.execSQL(strQuery, new Object[]{selSong.getSongNo(), selSong.getSongName(),
        			selSong.getSingerName(), selSong.getCountry(), selSong.getSongType(), selSong.getLicence()});
			Toast.makeText(this, R.string.Favourite_Msg1, Toast.LENGTH_LONG).show();
			mDatabase.close();
		}catch(Exception e){
			// Any failure, including a duplicate song number, shows the second message instead of
			// the first.
			Toast.makeText(this, R.string.Favourite_Msg2, Toast.LENGTH_LONG).show();
			mDatabase.close();
		}
    }
    
    /**
     * Passes the trimmed song and singer names to the video screen; if starting the activity
     * fails, the error is only logged.
     */
    public void YouTubePlay(){
		try{
			Intent i = new Intent(this, TMPhone_youtube.class);
			i.putExtra("SONG_NAME", selSong.getSongName().trim());
			i.putExtra("SINGER_NAME", selSong.getSingerName().trim());
			startActivity(i);
		}catch(Exception e){
			Log.i("YouTubePlay", e.toString());
		}
    }
    
    /**
     * Opens the favourites file into mDatabase and leaves it open, so the caller must close it.
     * CREATE TABLE IF NOT EXISTS makes repeated calls harmless.
     */
    public void make_sqlite_DB(int flg)
	{
    	String strQuery = "";
		mDatabase = openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		strQuery = "CREATE TABLE IF NOT EXISTS FavSong(SongNo unsigned char(8), Jemok unsigned char(45)," 
			+ " SinName unsigned char(40),"
			+ " Country unsigned short,"
			+ " SongType unsigned short,"
			+ " Licence unsigned short,"
			+ " PRIMARY KEY(SongNo))";
			Log.i("SQLiteDatabase", strQuery);
        mDatabase.execSQL(strQuery);
	}
    /**
     * Sends one UDP datagram whose text is a letter and then diTp in decimal: flag 2 gives "a",
     * flag 4 gives "d", and any other flag gives "c". A new broadcast-enabled socket is made for
     * each call and closed in finally. The target comes from the system property "tmphone.machine"
     * and defaults to the limited broadcast address. Every caller shown here runs on the UI
     * thread. Any error is reported as a toast with the exception message.
     */
    public void udp_SubMenuSender(int flg, int diTp) {
		DatagramSocket ds2 = null;
		try{
			String msg;
			byte[] buf;
			int SERVERPORT = 36430;
		    ds2 = new DatagramSocket();
			
			switch(flg){
			case 2: // reserve
				msg = "a"+diTp;
				buf = msg.getBytes();
				break;
			case 4: // insert
				msg = "d"+diTp;
				buf = msg.getBytes();
				break;
			default: // common key
				msg = "c"+diTp;
				buf = msg.getBytes();
				break;
			}
			
			ds2.setBroadcast(true);
			InetAddress serverAddr = InetAddress.getByName(System.getProperty("tmphone.machine", "255.255.255.255"));
			DatagramPacket packet = new DatagramPacket(buf, buf.length, serverAddr, SERVERPORT);

			ds2.send(packet);
		} catch (Exception e) {
			Toast.makeText(this, "UDP Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
		} finally {
			if (ds2 != null) ds2.close();
		}
    }
    
    /**
     * Maps the numeric country code stored with each song to the one-character label shown in the
     * row. Codes 2, 3 and 4 share one label, and any code not listed, such as 11 or 19, gives an
     * empty string.
     */
    public String nationLabel(int idx, int flg){
		String dsTmp;
    	switch(flg){
    	case 1:
    		dsTmp = "\u53f0";
    		break;
    	case 2:
    	case 3:
    	case 4:
    		dsTmp = "\u570b";
    		break;
    	case 5:
    		dsTmp = "\u5ba2";
    		break;
    	case 6:
    		dsTmp = "\u7cb5";
    		break;
    	case 7:
    		dsTmp = "\u82f1";
    		break;
    	case 8:
    		dsTmp = "\u65e5";
    		break;
    	case 9:
    		dsTmp = "\u97d3";
    		break;
    	case 10:
    		dsTmp = "\u6cf0";
    		break;
    	case 12:
    		dsTmp = "\u99ac";
    		break;
    	case 13:
    		dsTmp = "\u5370";
    		break;
    	case 14:
    		dsTmp = "\u897f";
    		break;
    	case 15:
    		dsTmp = "\u5fb7";
    		break;
    	case 16:
    		dsTmp = "\u6cd5";
    		break;
    	case 17:
    		dsTmp = "\u83f2";
    		break;
    	case 18:
    		dsTmp = "\u539f";
    		break;
    	case 20:
    		dsTmp = "\u8461";
    		break;
    	case 27:
    		dsTmp = "\u7dec";
    		break;
    	case 28:
    		dsTmp = "\u67ec";
    		break;
    	case 29:
    		dsTmp = "\u5370";
    		break;
    	case 30:
    		dsTmp = "\u7fa9";
    		break;
    	case 31:
    		dsTmp = "\u8d8a";
    		break;
    	case 32:
    		dsTmp = "\u4fc4";
    		break;
    	case 33:
    		dsTmp = "\u963f";
    		break;
    	case 101: // 戲
    		dsTmp = "\u6232";
    		break;
    	case 102: // 兒
    		dsTmp = "\u5152";
    		break;
    	default:
    		dsTmp = "";
    		break;
    	}
    	return dsTmp;
    }

	/**
	 * Song types 1 to 6 map to drawables tp_1 to tp_6, and any other value maps to tp_0.
	 */
	public int songTypeIcon(int idx, int flg){
		int diTmp;
    	switch(flg){
    	case 1:
    		diTmp = R.drawable.tp_1;
    		break;
    	case 2:
    		diTmp = R.drawable.tp_2;
    		break;
    	case 3:
    		diTmp = R.drawable.tp_3;
    		break;
    	case 4:
    		diTmp = R.drawable.tp_4;
    		break;
    	case 5:
    		diTmp = R.drawable.tp_5;
    		break;
    	case 6:
    		diTmp = R.drawable.tp_6;
    		break;
    	default:
    		diTmp = R.drawable.tp_0;
    		break;
    	}
    	return diTmp;
    }
   
    /**
     * Clears the shared list, then runs one query against the song database and rebuilds the list
     * from it. The CN column set adds the GB name columns at indexes 3 and 4, which moves Country
     * and FileType to 5 and 6; the other set reads them at 3 and 4.
     */
    String DBSong(int dcnt, String queryStr) 
	{
    	String selectStr;
    	
    	try{
        	list.clear();
    		if(locale.equals("CN")) {
    			selectStr = "SELECT SongNo, Jemok, SinName, JemokGB2, SinNameGB2, Country, FileType, Licence From ";
    		}else {
    			selectStr = "SELECT SongNo, Jemok, SinName, Country, FileType, Licence From ";
    		}
    		mDatabase = openOrCreateDatabase(DATABASE_NAME2, Context.MODE_PRIVATE, null);
    		
    		String strQuery = "", orderStr = "";
    		
    		// Chart items 4 to 7 are sorted by ranking, highest first. New-song items 0 to 3 keep
    		// the order the database returns.
    		switch(dcnt){
    		case 0: // new
    		case 1: // new
    		case 2: // new
    		case 3: // new
    			orderStr = "";	
    			break;
    		case 4: // billboard
    		case 5: // billboard
    		case 6: // billboard
    		case 7: // billboard
    			orderStr = " ORDER BY ranking DESC";	
    			break;
    		default : 
    			orderStr = "";	
    			break;
    		}
    		if(dcnt == 0) {
    			// For example, item 0 gives "SELECT ... From newsong2 UNION ALL SELECT ... From
    			// newsong3 UNION ALL SELECT ... From newsong4", and any other item reads the
    			// single table at that index.
    			strQuery = selectStr + DATABASE_TABLE[1] + " UNION ALL " + selectStr + DATABASE_TABLE[2] + " UNION ALL " + selectStr + DATABASE_TABLE[3] + orderStr;
    		}else {
    			strQuery = selectStr + DATABASE_TABLE[dcnt] + orderStr;
    		}
    		
    		Log.d("DD", strQuery);
    		
        	Cursor c1 = mDatabase.rawQuery(strQuery, null);
        	c1.moveToFirst();
        	listviewcnt = 0;
        	if (c1.isAfterLast() == false) {
    	        do {
    	    		SongList s1 = new SongList();
    	
    	    		s1.setSongNo(c1.getString(0).trim());
    	    		if(locale.equals("CN")) {
    	    			// In the CN locale the GB name is used when it is not empty; otherwise the
    	    			// row falls back to the plain name column.
    	    			if(c1.getString(3).trim().equals("")){
    	    				s1.setSongName(c1.getString(1).trim());
    	    			}else{
    	    				s1.setSongName(c1.getString(3).trim());
    	    			}
    	    			if(c1.getString(4).trim().equals("")){
    	    				s1.setSingerName(c1.getString(2).trim());
    	    			}else{
    	    				s1.setSingerName(c1.getString(4).trim());
    	    			}
    	    			s1.setCountry(c1.getString(5).trim());
    	    			s1.setSongType(c1.getString(6).trim());
    	    		}else {
    	    			s1.setSongName(c1.getString(1).trim());
    		    		s1.setSingerName(c1.getString(2).trim());
    		    		s1.setCountry(c1.getString(3).trim());
    		    		s1.setSongType(c1.getString(4).trim());
    	    		}
    	    		
    	    		// Every row gets licence "1", so SongListAdapter leaves the song number text
    	    		// blank for these rows.
    	    		s1.setLicence("1");
    	    		if(dcnt > 3) {
    	    			// Chart rows are numbered from the running counter starting at 0, so the
    	    			// first row reads "001" and the twelfth reads "012".
    	    			s1.setRanking(String.format("%03d", (listviewcnt+1)));
    	    		}else {
    	    			// The "NewSong" marker is what SongListAdapter checks to choose the
    	    			// new-song row layout.
    	    			s1.setRanking("NewSong");
    	    		}
    	
    				list.add(s1);
    				adapter.notifyDataSetChanged();
    				
    				listviewcnt++;
    	        } while (c1.moveToNext());
            }
            adapter.notifyDataSetChanged();
        	
        	c1.close();
        	mDatabase.close();
    	}catch(Exception e){
    		// Any failure, such as a missing table in a freshly created empty file or an item
    		// outside 0 to 7, closes the file and starts a database download through ThreadS.
    		mDatabase.close();
    		ThreadS();
    	}
    	// The return value is the constant "1" on both paths.
    	return "1";
		
	}
    
    /**
     * Reads the whole response and keeps the trimmed text before the first "<br>" of the last
     * line. For example, a body of "abc<br>def" gives "abc". It returns null when there are no
     * lines or the request fails before any line is read. The network call runs on the caller's
     * thread.
     */
    String HTTPQuery(String addr) {
    	String resultStr = null;
    	
    	try {
    		HttpGet httpget = new HttpGet(addr); 		 
    		DefaultHttpClient client = new DefaultHttpClient();
    		HttpResponse response = client.execute(httpget);
    	 
    		// Get the response
	    	BufferedReader br = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
	    	String line = null;
	    	while ((line = br.readLine()) != null) {
		    	String[] strArrs = line.split("<br>");
		    	resultStr = strArrs[0].trim();
	    	}
	    	br.close(); 
	    	br = null;
	    	    	   
    	} catch (Exception e) {
    		
    	}
    	return resultStr;
    }
    	
	/**
	 * The progress spinner cannot be cancelled by the user; updateResults dismisses and removes
	 * it.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case PROGRESS_DIALOG:
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getString(R.string.Dialog_Loading_Msg));
			progressDialog.setCancelable(false);
			return progressDialog;
		
		case CONTEXT_MENU_ID:
			return iconContextMenu.createMenu("");
			
			default:
			return null;
		}
	}
    	
    /**
     * Worker body started by ThreadS. It stores the download result in downOK and then posts
     * updateResults, so the result is read on the UI thread.
     */
    private Runnable DownThread = new Runnable() {
		@Override
		public void run() {
			try{
				Thread.sleep(500);
				
	        	downOK = newsongdbDown();
	
	        	handler.post(updateResults);
			}catch(Exception e){
			}
		}
	};
	
	private boolean downOK = false;
	/**
	 * Runs on the UI thread. removeDialog discards the spinner so the next showDialog builds a
	 * fresh one through onCreateDialog. After a successful download the list is reloaded for the
	 * same ITEM.
	 */
	private Runnable updateResults = new Runnable() {
		@Override
		public void run() {
			progressDialog.dismiss();
			removeDialog(PROGRESS_DIALOG);
				
			if (downOK) {
				// the chart shows the songs of the new DB
				DBSong(Integer.parseInt(getIntent().getStringExtra("ITEM")), "");
				Toast.makeText(TMPhone_newhit.this, R.string.NewSong_Update_Msg1, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(TMPhone_newhit.this, R.string.NewSong_Update_Msg3, Toast.LENGTH_LONG).show();
			}
		}
	};
	
	// The update check asks the server, so it runs off the UI thread and posts its answer back
	private Runnable UpdateChkThread = new Runnable() {
		@Override
		public void run() {
			// Runs on the worker thread started from the update image; updatechk only reaches the
			// UI through handler posts.
			updatechk(0);
		}
	};
	
	private Runnable upToDate = new Runnable() {
		@Override
		public void run() {
			// Posted when the server timestamp matches the local one, so no download is started.
			Toast.makeText(TMPhone_newhit.this, R.string.NewSong_Update_Msg2, Toast.LENGTH_LONG).show();
		}
	};
	
	private Runnable startDown = new Runnable() {
		@Override
		public void run() {
			// Posted instead of calling ThreadS directly because ThreadS shows a dialog, which has
			// to happen on the UI thread.
			ThreadS();
		}
	};
	
	/**
	 * Streams the server file over the local song database in 1 KB chunks through getDatabasePath,
	 * so DBSong opens the downloaded file directly. It returns true when the copy finishes and
	 * false on any exception.
	 */
	public boolean newsongdbDown() {
		try {
        	String dnUrl = WEB_URL + "/admin/db/" + DATABASE_NAME2;
    		URL url = new URL(dnUrl);
    		URLConnection ucon = url.openConnection();

    		InputStream in = ucon.getInputStream();

    		if (in.equals(null)) {
    			in.close();
    		} else {
    			FileOutputStream fout = new FileOutputStream(getDatabasePath(DATABASE_NAME2));
    			byte[] buf = new byte[1024];
    			int read = 0;

    			while ((read = in.read(buf)) != -1) {
    				fout.write(buf, 0, read);
    			}

    			fout.close();
    			in.close();
    		}
    		return true;
    	} catch (Exception e) {
    		return false;
    	}
	}
	
	/**
	 * Compares the server timestamp with column 1 of the first UpdateChk row in the local song
	 * database. If they are equal, it posts the up-to-date toast; otherwise it posts a download.
	 * Any exception also posts a download, including a null timestamp, a missing table or an empty
	 * table (reading an empty cursor throws).
	 */
	public void updatechk(int flg){
    	try {
    		String urlstr = WEB_URL + "tmphone.php?UpdateStr=timestamp";
    		String timestamp = HTTPQuery(urlstr);
    		String strQuery;
    		mDatabase = openOrCreateDatabase(DATABASE_NAME2, Context.MODE_PRIVATE, null);
    		strQuery = "SELECT * from UpdateChk";
    		Cursor c1 = mDatabase.rawQuery(strQuery, null);
			c1.moveToFirst();
			String msgStr = c1.getString(1).trim();
			if(timestamp.equals(msgStr)){
				//no update needed
				handler.post(upToDate);
			}else {
				handler.post(startDown);
			}
			c1.close();
			mDatabase.close();
    	} catch (Exception e){
    		handler.post(startDown);
    		mDatabase.close();
    	}			
    }
    
    /**
     * Starts the download thread and then shows the spinner. It must be called on the UI thread,
     * which holds for its callers here: DBSong's catch block, reached from onResume and
     * updateResults, and the startDown Runnable.
     */
    public void ThreadS(){
		Thread thread = new Thread(null, DownThread);
		thread.start();
		showDialog(PROGRESS_DIALOG);
    }
    
    /**
     * Reuses convertView when the list offers one. "NewSong" rows put the name in toptext2 and
     * leave the rank blank; chart rows show the rank and put the name in toptext. Song type and
     * country are parsed as integers, so non-numeric values throw while the row is drawn. The song
     * number is shown only when the licence is "0".
     */
    private class SongListAdapter extends ArrayAdapter<SongList> {
		private ArrayList<SongList> items;
	
		public SongListAdapter(Context context, int textViewResourceId, ArrayList<SongList> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.rankrow, null);
			}
			SongList p = items.get(position);
			if (p != null) {
				TextView rt = (TextView) v.findViewById(R.id.ranktext);
				TextView tt = (TextView) v.findViewById(R.id.toptext);
				TextView tt2 = (TextView) v.findViewById(R.id.toptext2);			
				TextView nt = (TextView) v.findViewById(R.id.nationtext);
				TextView not = (TextView) v.findViewById(R.id.numbertext);
				TextView st = (TextView) v.findViewById(R.id.singertext);
				ImageView img = (ImageView) v.findViewById(R.id.SongTypeImg);

				if(p.getRanking().equals("NewSong")) {
					rt.setText("");
					tt.setText("");
					tt2.setText(p.getSongName());
				}else {
					rt.setText(p.getRanking());
					tt.setText(p.getSongName());
					tt2.setText("");
				}
				img.setImageResource(songTypeIcon(0, Integer.parseInt(p.getSongType())));
				nt.setText(nationLabel(0, Integer.parseInt(p.getCountry())));
				st.setText(p.getSingerName());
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
     * Pairs the 26 icons with the 26 labels by position; getCount uses picture.length, so both
     * arrays must keep the same length as the cases in the grid click switch. A new view is
     * inflated on every call, and convertView is not reused.
     */
    class ImageAdapter extends BaseAdapter{
    	private Context mContext;
    	
    	public ImageAdapter(Context c){
    		mContext = c;
    	}
         
        // 그리드뷰에 나타낼 이미지를 담아둔 배열

		int picture[] = {
        		R.drawable.menu_00, R.drawable.menu_01, R.drawable.menu_02, R.drawable.menu_03, R.drawable.menu_04,
        		R.drawable.menu_05, R.drawable.menu_06, R.drawable.menu_07, R.drawable.menu_08, R.drawable.menu_09,
        		R.drawable.menu_10, R.drawable.menu_11, R.drawable.menu_12, R.drawable.menu_13, R.drawable.menu_14,
        		R.drawable.menu_15, R.drawable.menu_16, R.drawable.menu_17, R.drawable.menu_18, R.drawable.menu_19,
        		R.drawable.menu_20, R.drawable.menu_21, R.drawable.menu_22, R.drawable.menu_23, R.drawable.menu_24,
        		R.drawable.menu_25
		};
        
       
        int menuStr[] = {R.string.TMPhone_menu01, R.string.TMPhone_menu02, R.string.TMPhone_menu03, R.string.TMPhone_menu04,
        		R.string.TMPhone_menu05, R.string.TMPhone_menu06, R.string.TMPhone_menu07, R.string.TMPhone_menu08,
        		R.string.TMPhone_menu09, R.string.TMPhone_menu10, R.string.TMPhone_menu11, R.string.TMPhone_menu12,
        		R.string.TMPhone_menu13, R.string.TMPhone_menu14, R.string.TMPhone_menu15, R.string.TMPhone_menu16,
        		R.string.TMPhone_menu17, R.string.TMPhone_menu18, R.string.TMPhone_menu19, R.string.TMPhone_menu20,
        		R.string.TMPhone_menu21, R.string.TMPhone_menu22, R.string.TMPhone_menu23, R.string.TMPhone_menu24,
        		R.string.TMPhone_menu25, R.string.TMPhone_menu26
		};
         
        @Override
        public int getCount() {
             
            // 그리드뷰에 나타낼 아이템의 총 갯수
        	return picture.length;
        }
         
        @Override
        public Object getItem(int position) {
            return picture[position]; // 현재 position에 해당하는 아이템 값을 반환
        }
 
        @Override
        public long getItemId(int position) {
            return position;    // 현재 position 반환. 포지션은 인덱스값을 말함
        }
         
        public View getView(int position, View convertView, ViewGroup parent) {
            /* xml 레이아웃(tmphone_slidemenu)을 참조해서 조각 단위의 뷰로 생성하도록 함 */
            View v = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tmphone_slidemenu, null);
             
            /* 레이아웃에 배치되어 있는 이미지 뷰와 텍스트 뷰 참조 */
            ImageView imgV = (ImageView) v.findViewById(R.id.icon_image);
            TextView txtV = (TextView) v.findViewById(R.id.icon_text);
             
            /* 이미지 출력 비율결정 */
            imgV.setAdjustViewBounds(false);
            imgV.setScaleType(ImageView.ScaleType.FIT_CENTER);
            
            /* 이미지 아래 간격을 5px로 결정 */
            imgV.setPadding(0, 0, 0, 5);
            imgV.setImageResource(picture[position]);
            txtV.setText(menuStr[position]);  
            
            return v;
        }         
    }
}
