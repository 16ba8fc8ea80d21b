/*
 * Drives a song screen made of a song list, a sliding drawer with a command grid, and a grid of
 * song categories. Tapping or long-pressing a song stores it in selSong and opens a context menu.
 * That menu can broadcast a reserve or insert command over UDP, save the song into a local FavSong
 * SQLite table, or start TMPhone_youtube with the song's name and singer. Command-grid cells send
 * fixed codes through the same UDP sender, and category cells open TMPhone_newhit. The last
 * category cell runs an update check on a worker thread, which may download newsong.sql behind a
 * progress dialog, with results posted back to the UI thread through a Handler.
 */
package ixvalin.tmphone;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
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

public class TMPhone_newsong extends NavigationActivity {
	private ListView lv;
	/**
	 * Backing store for the song ListView; DBSong clears and refills it, and both the click
	 * listeners and SongListAdapter read it by position.
	 */
	private ArrayList<SongList> list;
	private SongListAdapter adapter;
	/**
	 * Row counter used while DBSong walks a cursor; it is static, so every instance of this
	 * activity shares it, and it feeds the three-digit ranking label.
	 */
	private static long listviewcnt = 0;
	/**
	 * Shared handle for the favourite, list-loading and update-check code; each of them opens it
	 * on its own file before use and closes it afterwards.
	 */
	private SQLiteDatabase mDatabase;
	private static final String DATABASE_NAME = "fav2.sql";
	private static final String DATABASE_NAME2 = "newsong.sql";
	private static final String WEB_URL = "http://ixvalin.example/";
	/**
	 * Table names indexed by the category number given to DBSong; index 0 is empty because DBSong
	 * unions tables 1 to 3 for category 0. Indexes above 3 are read in ranking order.
	 */
	static final String[] DATABASE_TABLE = {"", "newsong2", "newsong3","newsong4","billboard1", "billboard2","billboard3","billboard4"};
	/**
	 * Context-menu item ids; onContextItemSelected switches on them, so they must stay distinct.
	 */
	private static final int RESERVE_ID = 1;
	private static final int INSERT_ID = 2;
	private static final int FAVOURITE_ID = 3;
	private static final int EXIT_ID = 4;
	private static final int YOUTUBE_ID = 5;
	
	/**
	 * Set to 1 when the drawer opens and to 0 when it closes; as a static field it outlives this
	 * instance.
	 */
	private static int handle_open = 0;
	/**
	 * Back-key press counter; onCreate resets it, so each newly created screen needs two presses
	 * to finish.
	 */
	private static int backcnt = 0;
	SlidingDrawer slidingDrawer;
	ImageButton updateImg;
	ImageView handleimg;
	/**
	 * Song picked by the last tap or long press; the context menu and every action in it read
	 * this, so it must be set before openContextMenu.
	 */
	SongList selSong;
	/**
	 * Country code of the device locale; "CN" makes DBSong read the alternate name columns.
	 */
	String locale;
	/**
	 * Built by onCreateDialog and dismissed by updateResults.
	 */
	ProgressDialog progressDialog;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tmphone_newsong);
		// Reset so that the first back press after the screen is created only shows a hint.
		backcnt = 0;
		list = new ArrayList<SongList>();
		// The adapter is given the same list object, so changes to list show after
		// notifyDataSetChanged.
		this.adapter = new SongListAdapter(this, R.layout.rankrow, list);
		lv = (ListView) findViewById(R.id.list);
		lv.setAdapter(this.adapter);
		lv.setOnCreateContextMenuListener(this);
		// Registration lets openContextMenu(lv) in the listeners below reach onCreateContextMenu.
		registerForContextMenu(lv);
        locale = getResources().getConfiguration().locale.getCountry();   
      
		// A short tap behaves like a long press: it remembers the song and opens its menu.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				selSong = list.get(pos);
				openContextMenu(lv);
			}
			
		});
		
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
				selSong = list.get(pos);
				openContextMenu(lv);
				// Returning true consumes the long press, so the menu opens once through
				// openContextMenu and not again through the default long-press handling.
				return true;
			}
			
		});
		
		slidingDrawer = (SlidingDrawer) findViewById(R.id.slidingdrawer);
		handleimg = (ImageView)findViewById(R.id.handle);
		// The handle image is swapped on each drawer state change so it reflects whether the
		// drawer is open.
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
		
		GridView grid = (GridView)findViewById(R.id.functiongrid);
        ImageAdapter Adapter = new ImageAdapter(this);
        grid.setAdapter(Adapter);
		
        GridView grid2 = (GridView)findViewById(R.id.newsonggrid);
        ImageAdapter2 Adapter2 = new ImageAdapter2(this);
        grid2.setAdapter(Adapter2);
        
        // Each cell position maps to a fixed code sent with flag 3, which udp_SubMenuSender turns
        // into a "c" command. Positions 0 to 25 cover the 26 cells supplied by ImageAdapter.
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				 switch(position)  //gridview 각 셀마다 이벤트를 다르게 줄 수 있습니다.
		          {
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
        
        // Positions 0 to 7 open TMPhone_newhit with an ITEM string that does not simply follow the
        // position: 1 sends "2", 2 sends "1", 5 sends "6" and 6 sends "5". This matches the
        // swapped n02/n03 and o02/o03 images in ImageAdapter2. Position 8 is the update cell.
        grid2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch(position) {
				case 0:
					goNewhit("0");
					break;
				case 1:
					goNewhit("2");
					break;
				case 2:
					goNewhit("1");
					break;
				case 3:
					goNewhit("3");
					break;
				case 4:
					goNewhit("4");
					break;
				case 5:
					goNewhit("6");
					break;
				case 6:
					goNewhit("5");
					break;
				case 7:
					goNewhit("7");
					break;
				case 8:
					new Thread(null, UpdateChkThread).start();
					break;
				}
			}
		});
	}
	
	/**
	 * Hands an intent for TMPhone_newhit to NavigationActivity's goNextHistory under the key
	 * "newhit"; CLEAR_TOP asks the system to reuse an existing instance in the task instead of
	 * stacking a new one. Any exception is only logged.
	 */
	public void goNewhit(String item) {
		try {
			Intent i = new Intent(TMPhone_newsong.this, TMPhone_newhit.class);
			i.putExtra("ITEM", item);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			goNextHistory("newhit", i);
		}
		catch(Exception e) {
			Log.i("goNewhit", e.toString());
		}
	}
	
	/**
	 * Rebuilds the song menu every time it opens and uses selSong for the header title. When the
	 * menu comes from the list, the click listeners have already set selSong.
	 */
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(selSong.getSongName());
        menu.setHeaderIcon(R.drawable.tab01);
        menu.add(0, RESERVE_ID, 0, R.string.TMPhone_song_reserve);
        menu.add(0, INSERT_ID, 0, R.string.TMPhone_song_insert);
        menu.add(0, FAVOURITE_ID, 0, R.string.TMPhone_song_favourite);
        menu.add(0, YOUTUBE_ID, 0, R.string.TMPhone_youtube);
    }
	
	@Override
    public boolean onContextItemSelected(MenuItem item) {
		String strSongNo;
		
        switch (item.getItemId()) {
            case RESERVE_ID:
            	// Example: "123" becomes "000000123" and "45m" becomes "001000045". Both are nine
            	// characters and are then parsed back to an int, which drops the leading zeros, so
            	// the sender receives 123 and 1000045 and sends "a123" and "a1000045".
            	String SongNo = selSong.getSongNo().trim();
            	int slen = SongNo.length();
            	// A trailing "m" marks the song number with the "001" prefix, otherwise "000"
            	if(SongNo.substring(slen-1,slen).equals("m")) {
            		strSongNo = "001"+String.format("%06d", Integer.parseInt(SongNo.substring(0,slen-1)));
            	}
            	else {
            		strSongNo = "000"+String.format("%06d", Integer.parseInt(SongNo));
            	}
            	
            	// A number longer than six digits makes the padded string longer than nine
            	// characters, so nothing is sent. An empty or non-numeric song number throws out
            	// of this method before reaching this check.
            	if(strSongNo.length()==9)
        			udp_SubMenuSender(2, Integer.parseInt(strSongNo));
            	
            	return true;
            case INSERT_ID:
            	// Same nine-digit conversion as the reserve case, but it is sent with flag 4,
            	// which becomes a "d" command.
            	SongNo = selSong.getSongNo().trim();
            	slen = SongNo.length();
            	if(SongNo.substring(slen-1,slen).equals("m")) {
            		strSongNo = "001"+String.format("%06d", Integer.parseInt(SongNo.substring(0,slen-1)));
            	}
            	else {
            		strSongNo = "000"+String.format("%06d", Integer.parseInt(SongNo));
            	}
            	
            	if(strSongNo.length()==9)
        			udp_SubMenuSender(4, Integer.parseInt(strSongNo));
            	
            	return true;
            case FAVOURITE_ID:
            	AddFavourite();            	
            	return true;
            case EXIT_ID:
            	return true;
            case YOUTUBE_ID:
            	YouTubePlay();
            	return true;
        }
        // Ids not handled above fall through to the default handling.
        return super.onContextItemSelected(item); 
    } 
	
	/**
	 * Inserts selSong into FavSong in fav2.sql after make_sqlite_DB has ensured the table exists
	 * and left mDatabase open. SongNo is the primary key, so adding the same song twice makes
	 * execSQL throw, and the user sees the second message instead of the first.
	 */
	private void AddFavourite() throws SQLException {
		try {
			mDatabase = openOrCreateDatabase(DATABASE_NAME,Context.MODE_PRIVATE,null);
			mDatabase.close(); // make_sqlite_DB opens it again
			make_sqlite_DB(0);
			String strQuery = "INSERT INTO FavSong VALUES (?, ?, ?, ?, ?, ? );";  
			Log.i("SQLiteDatabase",strQuery);
			// The bound values must follow the column order of the CREATE TABLE in make_sqlite_DB:
			// number, title, singer, country, type, licence.
			mDatabase.execSQL(strQuery, new Object[] { selSong.getSongNo(), selSong.getSongName(), selSong.getSingerName(), selSong.getCountry(), selSong.getSongType(), selSong.getLicence() });	
			Toast.makeText(TMPhone_newsong.this, R.string.Favourite_Msg1, Toast.LENGTH_LONG).show();
		    mDatabase.close();	
		    
		} catch (Exception e) {
			Toast.makeText(TMPhone_newsong.this, R.string.Favourite_Msg2, Toast.LENGTH_LONG).show();
    		mDatabase.close();
		}
	}
	
	/**
	 * Passes the trimmed title and singer to TMPhone_youtube; any exception while building or
	 * starting the intent is only logged.
	 */
	public void YouTubePlay() {
		try {
			Intent i = new Intent(TMPhone_newsong.this, TMPhone_youtube.class);
			i.putExtra("SONG_NAME", selSong.getSongName().trim());
			i.putExtra("SINGER_NAME", selSong.getSingerName().trim());
			startActivity(i);
		}
		catch(Exception e) {
			Log.i("YouTubePlay", e.toString());
		}
	}
	
	/**
	 * Opens fav2.sql into mDatabase and makes sure FavSong exists, then leaves the database open
	 * for the caller to use and close.
	 */
	public void make_sqlite_DB(int flg) {
		mDatabase = openOrCreateDatabase(DATABASE_NAME,Context.MODE_PRIVATE,null);
		// SQLite accepts these declared types but stores values by type affinity, so the lengths
		// do not limit values; the primary key on SongNo is what rejects duplicates.
		String strQuery = "CREATE TABLE IF NOT EXISTS FavSong(SongNo unsigned char(8), Jemok unsigned char(45), SinName unsigned char(40), Country unsigned short, SongType unsigned short, Licence unsigned short, PRIMARY KEY(SongNo))";
		Log.i("SQLiteDatabase",strQuery);
		mDatabase.execSQL(strQuery);	
	}
	
	// Broadcasts a command ("a" reserve, "d" insert, "c" menu) over UDP
	public void udp_SubMenuSender(int flg, int diTp) {
		// Declared outside the try so the finally block can close it however the send ends.
		DatagramSocket ds2 = null;
		try {
			int SERVERPORT = 36430;
			ds2 = new DatagramSocket();
			byte[] buf;
			
			switch(flg) {
			case 2:
				// The payload is the letter followed by the decimal number in the platform default
				// charset; for example, flag 2 with 123 gives the bytes of "a123". Any flag other
				// than 2 or 4 uses "c".
				buf = ("a"+diTp).getBytes();
				break;
			case 4:
	           	buf = ("d"+diTp).getBytes();
            	break;
			default:
				buf = ("c"+diTp).getBytes();
				break;
			}
			
			// Broadcast must be enabled on the socket before anything is sent to a broadcast
			// address.
			ds2.setBroadcast(true); 
			// The tmphone.machine system property can name the target host; otherwise the packet
			// goes to the limited broadcast address on the local network, always on port 36430.
			InetAddress serverAddr = InetAddress.getByName(System.getProperty("tmphone.machine", "255.255.255.255"));
			DatagramPacket packet = new DatagramPacket(buf, buf.length, serverAddr, SERVERPORT);
			ds2.send(packet);
		} catch (Exception e) {
			// Any failure, including host lookup or send errors, is shown to the user as a toast
			// instead of being thrown.
			Toast.makeText(TMPhone_newsong.this, "UDP Error : "+e.getMessage(), Toast.LENGTH_LONG).show();
		} finally {
			if(ds2 != null) ds2.close();
		}
	}
	
	/**
	 * Maps a numeric country code to a one-character label; codes not listed, such as 11 or 19,
	 * give an empty string.
	 */
	public String nationLabel(int idx, int flg) {
		String dsTmp = "";
		
		switch(flg) {
		case 1:
			dsTmp = "台";
			break;
		case 2:
			dsTmp = "國";
			break;
		case 3:
			dsTmp = "國";
			break;
		case 4:
			dsTmp = "國";
			break;
		case 5:
			dsTmp = "客";
			break;
		case 6:
			dsTmp = "粵";
			break;
		case 7:
			dsTmp = "英";
			break;
		case 8:
			dsTmp = "日";
			break;
		case 9:
			dsTmp = "韓";
			break;
		case 10:
			dsTmp = "泰";
			break;
		case 12:
			dsTmp = "馬";
			break;
		case 13:
			dsTmp = "印";
			break;
		case 14:
			dsTmp = "西";
			break;
		case 15:
			dsTmp = "德";
			break;
		case 16:
			dsTmp = "法";
			break;
		case 17:
			dsTmp = "菲";
			break;
		case 18:
			dsTmp = "原";
			break;
		case 20:
			dsTmp = "葡";
			break;
		case 27:
			dsTmp = "緬";
			break;
		case 28:
			dsTmp = "柬";
			break;
		case 29:
			dsTmp = "印";
			break;
		case 30:
			dsTmp = "義";
			break;
		case 31:
			dsTmp = "越";
			break;
		case 32:
			dsTmp = "俄";
			break;
		case 33:
			dsTmp = "阿";
			break;
		case 101:
			dsTmp = "戲";
			break;
		case 102:
			dsTmp = "兒";
			break;
		}
		
		return dsTmp;
	}
	
	/**
	 * Maps type codes 1 to 6 to their own icons; every other value, including 0 and negatives,
	 * gets tp_0.
	 */
	public int songTypeIcon(int idx, int flg) {
		int diTmp;
		
		switch(flg) {
			case 6:
				diTmp = R.drawable.tp_6;
				break;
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
			default:
				diTmp = R.drawable.tp_0;
				break;
		}

        return diTmp;
	}
	
	/**
	 * Id shared by showDialog, removeDialog and onCreateDialog.
	 */
	private final int PROGRESS_DIALOG = 0;
	/**
	 * Created while the activity is constructed on the UI thread, so runnables posted to it run on
	 * the UI thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Set by the download thread before it posts updateResults, so updateResults reports the
	 * outcome of that download.
	 */
	private boolean downOK = false;
	/**
	 * Waits half a second, downloads the database, then posts updateResults to the UI thread to
	 * close the dialog and report the result.
	 */
	private Runnable DownThread = new Runnable() {
		public void run() {
			try {
				Thread.sleep(500);
				downOK = newsongdbDown();
				handler.post(updateResults);
			} catch(Exception e) {
				
			}
		}
	};
	
	/**
	 * removeDialog drops the cached dialog, so the next showDialog builds a fresh one through
	 * onCreateDialog.
	 */
	private Runnable updateResults = new Runnable() {
		public void run() {
			progressDialog.dismiss();
			removeDialog(PROGRESS_DIALOG);
			Toast.makeText(TMPhone_newsong.this, downOK ? R.string.NewSong_Update_Msg1 : R.string.NewSong_Update_Msg3, Toast.LENGTH_LONG).show();
		}
	};
	
	// The update check asks the server, so it runs off the UI thread and posts its answer back
	private Runnable UpdateChkThread = new Runnable() {
		public void run() {
			updatechk(0);
		}
	};
	
	/**
	 * Posted by updatechk when the server timestamp equals the local one.
	 */
	private Runnable upToDate = new Runnable() {
		public void run() {
			Toast.makeText(TMPhone_newsong.this, R.string.NewSong_Update_Msg2, Toast.LENGTH_LONG).show();
		}
	};
	
	/**
	 * Posted from the worker thread so that ThreadS, which calls showDialog, runs on the UI
	 * thread.
	 */
	private Runnable startDown = new Runnable() {
		public void run() {
			ThreadS();
		}
	};
	
	/**
	 * Refills list from newsong.sql for category dcnt. Category 0 unions tables 1 to 3, categories
	 * 1 to 3 read one table unranked, and higher categories read one table ordered by ranking and
	 * label each row with its rank. On an exception such as a missing table, it closes the
	 * database and starts a download through ThreadS.
	 */
	String DBSong(int dcnt, String queryStr){
		try {
			list.clear();
            String selectStr;
            
            // Under the CN locale two extra columns are selected, which moves Country and FileType
            // to indexes 5 and 6 in the loop below.
            if(locale.equals("CN")) {
            	selectStr = "SELECT SongNo, Jemok, SinName, JemokGB2, SinNameGB2, Country, FileType, Licence From ";
            }
            else {
            	selectStr = "SELECT SongNo, Jemok, SinName, Country, FileType, Licence From ";
            }
            
			mDatabase = openOrCreateDatabase(DATABASE_NAME2,Context.MODE_PRIVATE,null);        	
        	String strQuery;

        	String orderStr;

        	// Example: dcnt 2 gives "SELECT ... From newsong3" with no ORDER BY, while dcnt 5
        	// gives "... From billboard2 ORDER BY ranking DESC".
        	if(dcnt==0 || dcnt==1 || dcnt==2 || dcnt==3) {
        		orderStr = "";
        	}
        	else {
        		orderStr = " ORDER BY ranking DESC";
        	}
        		
        	if(dcnt==0) { 
        		// UNION ALL keeps duplicate rows and needs the same column list in every part,
        		// which the shared selectStr provides.
        		strQuery = selectStr + DATABASE_TABLE[1] + " UNION ALL " +  selectStr + DATABASE_TABLE[2] + " UNION ALL " +  selectStr + DATABASE_TABLE[3] + orderStr;
        	}
        	else
     			strQuery = selectStr + DATABASE_TABLE[dcnt] + orderStr;
			        	
        	Cursor c1 = mDatabase.rawQuery(strQuery, null);
        	c1.moveToFirst();
        	// Reset for each load so the rank labels start at 001.
        	listviewcnt = 0;
        	
        	while (!c1.isAfterLast()) {
    			SongList s1 = new SongList();
        		s1.setSongNo(c1.getString(0).trim());
        		
        		if(locale.equals("CN")) {
        			// The alternate title is used when it is not empty and the base title
        			// otherwise; the singer follows the same rule.
        			if(c1.getString(3).trim().equals("")) {
        				s1.setSongName(c1.getString(1).trim());
        			}
        			else {
        				s1.setSongName(c1.getString(3).trim());
        			}
        			if(c1.getString(4).trim().equals("")) {
        				s1.setSingerName(c1.getString(2).trim());
        			}
        			else {
        				s1.setSingerName(c1.getString(4).trim());
        			}
        			s1.setCountry(c1.getString(5).trim());
        			s1.setSongType(c1.getString(6).trim());
        		}
        		else {
        			s1.setSongName(c1.getString(1).trim());
        			s1.setSingerName(c1.getString(2).trim());
        			s1.setCountry(c1.getString(3).trim());
        			s1.setSongType(c1.getString(4).trim());
        		}
        		
        		// Every loaded song gets licence "1", so SongListAdapter leaves the number column
        		// blank for these rows.
        		s1.setLicence("1");
        		if(dcnt > 3) {
            		// The first row gets "001" and the tenth gets "010"; past 999 the label grows
            		// to four digits.
            		s1.setRanking(String.format("%03d",listviewcnt+1));
        		}
        		else {
        			// "NewSong" is the marker SongListAdapter checks to show the row without a
        			// rank.
        			s1.setRanking("NewSong");
        		}
        		
        		list.add(s1);
        		
        		adapter.notifyDataSetChanged();
        		listviewcnt++;
        		
        		c1.moveToNext();
        	}
        	
        	// This call also runs for an empty cursor, so a cleared list is redrawn as empty.
        	adapter.notifyDataSetChanged();
        	c1.close();
        	mDatabase.close();
		} catch (Exception e) {
			mDatabase.close();
			ThreadS();
		}

		return "1"; 
	}
	
	/**
	 * Fetches addr and returns the trimmed text before the first "<br>" on the last line of the
	 * body; for example, a last line "abc<br>xyz" gives "abc". If the request fails before any
	 * line is read, or the body is empty, it returns null.
	 */
	String HTTPQuery(String addr) {
		String resultStr = null;
		
		try {
			HttpGet httpget = new HttpGet(addr);
	        DefaultHttpClient client = new DefaultHttpClient();
	        HttpResponse response = client.execute(httpget);
	        
	        BufferedReader br = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
	        
	        String line = null;
	        
	        while ((line = br.readLine()) != null) {
	        	String[] result = line.split("<br>");
	        	resultStr = result[0].trim();
	        }
	        
	        br.close();
		} catch (Exception e) {
		}
		
		return resultStr;
	}

	/**
	 * Builds the non-cancelable spinner for PROGRESS_DIALOG and keeps it in progressDialog so that
	 * updateResults can dismiss it; other ids get null.
	 */
	protected Dialog onCreateDialog(int id) {
		switch(id) {
		case PROGRESS_DIALOG:
			progressDialog = new ProgressDialog(TMPhone_newsong.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getString(R.string.Dialog_Loading_Msg));
			progressDialog.setCancelable(false);
			return progressDialog;
		default:
			return null;
		}
	}
	
	/**
	 * Streams the server copy of newsong.sql over the local database file in 1 KB chunks; it
	 * returns true after the stream ends and false if any exception is thrown.
	 */
	public boolean newsongdbDown() {
		try {
			String dnUrl = WEB_URL + "/admin/db/" + DATABASE_NAME2;
			URL url = new URL(dnUrl);
			URLConnection ucon = url.openConnection();
			InputStream in = ucon.getInputStream();
			if(!in.equals(null)) {
				FileOutputStream fout = new FileOutputStream(getDatabasePath(DATABASE_NAME2));
				byte[] buf = new byte[1024];
				int read;
				// read returns -1 only at the end of the stream, and writing only the bytes just
				// read keeps a short last chunk from adding leftover buffer data.
				while((read=in.read(buf)) != -1) {
					fout.write(buf, 0, read);
				}
				fout.close();
				in.close();
			}
			else {
				in.close();
			}
			return true;
		}
		catch(Exception e) {
			return false;
		}
	}
	
	/**
	 * Runs on the worker thread. It fetches the server timestamp, reads column 1 of the first
	 * UpdateChk row, and posts upToDate when they match or startDown when they differ. A null
	 * server answer, or a missing table or row, throws, and the catch then posts startDown, so
	 * these failures also lead to a download.
	 */
	public void updatechk(int flg) {
		try {
			String urlstr = WEB_URL + "tmphone.php?UpdateStr=timestamp";
			String timestamp = HTTPQuery(urlstr);

			mDatabase = openOrCreateDatabase(DATABASE_NAME2,Context.MODE_PRIVATE,null);
			String strQuery = "SELECT * from UpdateChk";			
			Cursor c1 = mDatabase.rawQuery(strQuery, null);
			c1.moveToFirst();
			
			String msgStr = c1.getString(1).trim();
			
			// Exact string comparison; the local value is trimmed here, and HTTPQuery has already
			// trimmed the server value.
			if(timestamp.equals(msgStr)) {
				handler.post(upToDate);
			}
			else {
				handler.post(startDown);
			}
			
			c1.close();
			mDatabase.close();
		}
		catch(Exception e) {
			handler.post(startDown);
			mDatabase.close();
		}
	}
	
	/**
	 * Starts the download thread and shows the progress dialog. showDialog touches the UI, so
	 * callers must be on the UI thread, which is why updatechk reaches this method through the
	 * startDown post.
	 */
	public void ThreadS() {
		Thread thread = new Thread(null, DownThread);
		thread.start();
		showDialog(PROGRESS_DIALOG);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Repeat events from a held key are ignored. The first press shows a hint and the second
		// finishes the activity; the count is reset only in onCreate, not after a delay.
		if((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			backcnt++;
			if(backcnt > 1) {
				finish();
			}
			else {
				Toast.makeText(TMPhone_newsong.this, R.string.Press_back, Toast.LENGTH_LONG).show();
			}
				
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Supplies the 26 command-grid cells, each an icon plus a label taken by position from two
	 * parallel arrays. getCount uses menuStr while getView indexes both arrays, so the two must
	 * stay the same length.
	 */
	class ImageAdapter extends BaseAdapter {
		int[] picture = {
				R.drawable.menu_00,
		    	R.drawable.menu_01,
		    	R.drawable.menu_02,
		    	R.drawable.menu_03,
		    	R.drawable.menu_04,
		    	R.drawable.menu_05,
		    	R.drawable.menu_06,
		    	R.drawable.menu_07,
		    	R.drawable.menu_08,
		    	R.drawable.menu_09,
		    	R.drawable.menu_10,
		    	R.drawable.menu_11,
		    	R.drawable.menu_12,
		    	R.drawable.menu_13,
		    	R.drawable.menu_14,
		    	R.drawable.menu_15,
		    	R.drawable.menu_16,
		    	R.drawable.menu_17,
		    	R.drawable.menu_18,
		    	R.drawable.menu_19,
		    	R.drawable.menu_20,
		    	R.drawable.menu_21,
		    	R.drawable.menu_22,
		    	R.drawable.menu_23,
		    	R.drawable.menu_24,
		    	R.drawable.menu_25
		};
		int[] menuStr = {
				R.string.TMPhone_menu01,
		    	R.string.TMPhone_menu02,
		    	R.string.TMPhone_menu03,
		    	R.string.TMPhone_menu04,
		    	R.string.TMPhone_menu05,
		    	R.string.TMPhone_menu06,
		    	R.string.TMPhone_menu07,
		    	R.string.TMPhone_menu08,
		    	R.string.TMPhone_menu09,
		    	R.string.TMPhone_menu10,
		    	R.string.TMPhone_menu11,
		    	R.string.TMPhone_menu12,
		    	R.string.TMPhone_menu13,
		    	R.string.TMPhone_menu14,
		    	R.string.TMPhone_menu15,
		    	R.string.TMPhone_menu16,
		    	R.string.TMPhone_menu17,
		    	R.string.TMPhone_menu18,
		    	R.string.TMPhone_menu19,
		    	R.string.TMPhone_menu20,
		    	R.string.TMPhone_menu21,
		    	R.string.TMPhone_menu22,
		    	R.string.TMPhone_menu23,
		    	R.string.TMPhone_menu24,
		    	R.string.TMPhone_menu25,
		    	R.string.TMPhone_menu26
		};
		private Context mContext;
	               
		public ImageAdapter(Context c) 
		{
			mContext = c;  
		}
	
		public int getCount() 
		{   
			return menuStr.length;
		}
	
		public Object getItem(int position) 
		{   
			return picture[position];  // 그림에 해당하는 객체를 반환함.
		}
		
		public long getItemId(int position) 
		{   
			return position;  // 아이템의 id를 반환하는데, 보통은 위치(position)를 반환.
		}  
	
		public View getView(int position, View convertView, ViewGroup parent) 
		{   
			LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.tmphone_slidemenu, null);
			
			ImageView iv = (ImageView)v.findViewById(R.id.icon_image);
			TextView tv = (TextView)v.findViewById(R.id.icon_text);
			
			iv.setAdjustViewBounds(false);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iv.setPadding(0, 0, 0, 5);
			iv.setImageResource(picture[position]);
			tv.setText(menuStr[position]);
			
			return v;
		}
	}
	
	/**
	 * Supplies the nine category cells; their order must match the position switch in onCreate,
	 * where the last cell starts the update check.
	 */
	class ImageAdapter2 extends BaseAdapter {
		int[] picture = {
				R.drawable.song_n01,
		    	R.drawable.song_n03,
		    	R.drawable.song_n02,
		    	R.drawable.song_n04,
		    	R.drawable.song_o01,
		    	R.drawable.song_o03,
		    	R.drawable.song_o02,
		    	R.drawable.song_o04,
		    	R.drawable.update
		};
		
		int[] menuStr = {
				R.string.TMPhone_new01,
				R.string.TMPhone_new03,
				R.string.TMPhone_new02,
				R.string.TMPhone_new04,
				R.string.TMPhone_hit01,
				R.string.TMPhone_hit03,
				R.string.TMPhone_hit02,
				R.string.TMPhone_hit04,
				R.string.Update_new_hit
		};
		
		private Context mContext;
	               
		public ImageAdapter2(Context c) 
		{
			mContext = c;  
		}
	
		public int getCount() 
		{   
			return menuStr.length;
		}
	
		public Object getItem(int position) 
		{   
			return picture[position];  // 그림에 해당하는 객체를 반환함.
		}
		
		public long getItemId(int position) 
		{   
			return position;  // 아이템의 id를 반환하는데, 보통은 위치(position)를 반환.
		}  
	
		public View getView(int position, View convertView, ViewGroup parent) 
		{   
			LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.tmphone_newnhitmenu, null);
			
			ImageView iv = (ImageView)v.findViewById(R.id.newhit_image);
			TextView tv = (TextView)v.findViewById(R.id.newhit_text);
			
			iv.setAdjustViewBounds(false);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iv.setPadding(10, 10, 10, 10);
			iv.setImageResource(picture[position]);
			tv.setText(menuStr[position]);
			
			return v;
		}
	}
	
	/**
	 * Draws each song row and reuses convertView when one is given. A "NewSong" row puts its title
	 * in the second title view and leaves the rank empty; any other row shows rank and title in
	 * the first views.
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
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
				}
				else {
					rt.setText(p.getRanking());
					tt.setText(p.getSongName());
					tt2.setText("");
				}
				
				// Country and type are stored as strings and parsed here; a non-numeric value
				// throws NumberFormatException while the row is drawn.
				img.setImageResource(songTypeIcon(0, Integer.parseInt(p.getSongType())));
				nt.setText(nationLabel(0, Integer.parseInt(p.getCountry())));
				st.setText(p.getSingerName());
				
				// The song number is shown only for licence "0"; rows loaded by DBSong carry "1",
				// so they show none.
				if(p.getLicence().equals("0")) {
					not.setText(p.getSongNo());
				}
				else {
					not.setText("");
				}
				
			}
			return v;
		}

	}
	
}
