/*
 * Shows the favourite songs saved in a local SQLite file, filters them as the user types or
 * speaks, and sends song and function commands to a machine as UDP text datagrams. onCreate builds
 * the icon menu, the list and grid adapters and the listeners, then fills the list through
 * FavSong. A tap or long press on a row stores the row in selSong and opens the icon dialog, and
 * the chosen item goes through ContextSelected. From there it either calls udp_SubMenuSender with
 * a converted song number, deletes the song and reloads the list, or opens TMPhone_youtube. The
 * list object is shared by the Activity and SongListAdapter, and FavSong is the only code that
 * refills it.
 */
package ixvalin.tmphone;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import android.widget.Toast;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;

public class TMPhone_favourite extends Activity implements View.OnClickListener {
    /**
     * Checked in onActivityResult so that only the speech recognizer's reply starts a search.
     */
    private static final int REQUEST_CODE = 0;
    private EditText AllEdit;    
    /**
     * The same object backs SongListAdapter. FavSong clears and refills it. The click handlers
     * index it by row position, so its order must match the rows on screen.
     */
    private ArrayList<SongList> list;
    private ListView lv;
    private SongListAdapter adapter;
    /**
     * Set by the last tap or long press. Every menu action and onCreateContextMenu read it, so it
     * must be set before a menu is shown.
     */
    SongList selSong;
    /**
     * FavSong opens and closes this private file on every call. It expects a FavSong table with
     * the columns SongNo, Jemok, SinName, Country, SongType and Licence.
     */
    private static final String DATABASE_NAME = "fav2.sql";
    private SQLiteDatabase mDatabase;
    /**
     * Used both as the showDialog/onCreateDialog id and as the id handed to IconContextMenu.
     */
    private final int CONTEXT_MENU_ID = 1;
    private IconContextMenu iconContextMenu = null;
    /**
     * The icon dialog and the standard context menu share these item ids, so both dispatch through
     * matching switch cases.
     */
    private static final int RESERVE_ID = 1;
    private static final int INSERT_ID = 2;
    private static final int FAVOURITE_REMOVE_ID = 3;
    private static final int EXIT_ID = 4;
    private static final int YOUTUBE_ID = 5;
    /**
     * Number of rows read by the last FavSong load, shown in the result text. It is static, so
     * every instance shares it.
     */
    private static long listviewcnt=0;
    SlidingDrawer slidingDrawer;
    ImageView handleimg;
    /**
     * Counts back presses. It is static, so its value outlives an Activity instance, which is why
     * onCreate resets it.
     */
    private static int backcnt=0;
    /**
     * Set to 1 when the sliding drawer opens and to 0 when it closes, only by the drawer
     * listeners.
     */
    private static int handle_open=0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.tmphone_favourite);	    
	    final Resources res = getResources(); 
	    // Items appear in the order they are added. Each id ties a row to a case in
	    // ContextSelected.
	    iconContextMenu = new IconContextMenu(this, CONTEXT_MENU_ID);
	    iconContextMenu.addItem(res, R.string.TMPhone_song_reserve, R.drawable.context_menu_reserve, RESERVE_ID);
	    iconContextMenu.addItem(res, R.string.TMPhone_song_insert, R.drawable.context_menu_insert, INSERT_ID);
	    iconContextMenu.addItem(res, R.string.TMPhone_song_remove_favourite, R.drawable.context_menu_del, FAVOURITE_REMOVE_ID);	    
	    iconContextMenu.addItem(res, R.string.TMPhone_youtube, R.drawable.context_menu_youtube, YOUTUBE_ID);
	    iconContextMenu.setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener() {
	        public void onClick(int menuId) {
	        	ContextSelected(menuId);
	        }
	    });	    
	    // Resetting here means a newly created screen again needs two back presses to close.
	    backcnt=0; 
	    slidingDrawer = (SlidingDrawer) findViewById(R.id.slidingdrawer);
        handleimg = (ImageView) findViewById(R.id.handle);
	    Button VoiceBtn = (Button) findViewById(R.id.VoiceBtn);
	    VoiceBtn.setOnClickListener(this);	    
	    AllEdit = (EditText)findViewById(R.id.AllEdit);
	    
	    // Our ArrayList to hold new data
        list = new ArrayList<SongList>();
        // Create our list adapter
        adapter = new SongListAdapter(this, R.layout.row, list);
        // Find the list view in the layout
        lv = (ListView) findViewById(R.id.list);
        // Set the list view adapter
        lv.setAdapter(adapter);
        lv.setOnCreateContextMenuListener(this);
        
	    registerForContextMenu(lv);
	    // Flag 0 lists every favourite with no filter. It must run after lv.setAdapter because
	    // FavSong notifies the adapter.
	    FavSong(0,"");
	    
	    // 鍵盤監聽事件
        AllEdit.addTextChangedListener(new TextWatcher(){      	
        	
        	@Override
            public void afterTextChanged(Editable s) {}
      	  
        	@Override
            public void beforeTextChanged(CharSequence s, int start, 
                int count, int after) {}
      	  
        	@Override
            public void onTextChanged(CharSequence s, int start, 
                int before, int count) { 
        		// Every text change re-queries the database. An empty field gives the patterns
        		// "%%" and "%", which match every row whose columns are not null.
        		FavSong(2, s.toString());  	    	
        }

        });
        
        lv.setOnItemClickListener(new OnItemClickListener() {
        	public void onItemClick(AdapterView<?> parent, View view , int position, long id) {
        		// position indexes list directly, which holds because the adapter shows list in
        		// order.
        		selSong = list.get(position);        		
        		// showDialog calls onCreateDialog only the first time and reuses that dialog
        		// afterwards.
        		showDialog(CONTEXT_MENU_ID);
        	}    
        });
        
        lv.setOnItemLongClickListener(new OnItemLongClickListener() {        		
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) { 				
				selSong = list.get(position);
				showDialog(CONTEXT_MENU_ID);   
                // Returning true consumes the long press.
                return true;
			}
           
        });
        
        slidingDrawer.setOnDrawerOpenListener(new OnDrawerOpenListener(){

            public void onDrawerOpened(){
                    handleimg.setImageResource(R.drawable.handle_normal_off);
                    handle_open=1;
            }
        });
        slidingDrawer.setOnDrawerCloseListener(new OnDrawerCloseListener(){

            public void onDrawerClosed(){
                    handleimg.setImageResource(R.drawable.handle_normal);
                    handle_open=0;                    
            }
        });
        
        GridView grid = (GridView)findViewById(R.id.functiongrid);
		ImageAdapter Adapter = new ImageAdapter(this); 
		grid.setAdapter(Adapter);
		grid.setOnItemClickListener(new OnItemClickListener() {

			   @Override
			   public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
				   // Each grid position maps to a command code sent with flag 3, which
				   // udp_SubMenuSender prefixes with "c". Position 0 is the first icon, so these
				   // cases must follow the order of the ImageAdapter arrays.
				   switch(position){
		    				case 0://關於卡啦 OK
		    		    		udp_SubMenuSender(3, 7);
		    					break;
		    				case 1://選曲狀態
		    					udp_SubMenuSender(3, 8);
								break;
		    				case 2://卡啦ON/OFF
		    		    		udp_SubMenuSender(3, 22);
								break;		    				
		    				case 3://自動選曲
		    					udp_SubMenuSender(3, 9);
								break;
		    				case 4://多人點歌
		    		    		udp_SubMenuSender(3, 10);
								break;
		    				case 5://原調        		
		    		    		udp_SubMenuSender(3, 3);
								break;
		    				case 6://升調                		
		    		    		udp_SubMenuSender(3, 4);
								break;
		    				case 7://速度慢                		
		    		    		udp_SubMenuSender(3, 6);
								break;
		    				case 8://速度快                		    		    		
		    		    		udp_SubMenuSender(3, 5);
								break;
		    				case 9://選單詳錄
		    		    		udp_SubMenuSender(3, 40);
		    					break;
		    				case 10://本機未點
		    		    		udp_SubMenuSender(3, 23);
								break;
		    				case 11://分類                		                		
		    		    		udp_SubMenuSender(3, 21);
								break;
		    				case 12://網友推薦-本日金曲                		                				    		    		
		    		    		udp_SubMenuSender(3, 20);
								break;
		    				case 13://台語歌曲                		                		                				    		    		
		    		    		udp_SubMenuSender(3, 33);
								break;
		    				case 14://華語歌曲                		                		                				    		    		
		    		    		udp_SubMenuSender(3, 34);
								break;
		    				case 15://日語歌曲                		                		                				    		    		
		    		    		udp_SubMenuSender(3, 15);
								break;
		    				case 16://韓語歌曲                		                		                				    		    		
		    		    		udp_SubMenuSender(3, 16);
								break;
		    				case 17://兒歌童謠                		                		                				    		    		
		    		    		udp_SubMenuSender(3, 18);
								break;
		    				case 18://各國歌曲                		                		                				    		    		
		    		    		udp_SubMenuSender(3, 17);
								break;
		    				case 19://柔情歌曲                		
		    		    		udp_SubMenuSender(3, 19);
								break;
		    				case 20://字首查詢
		    		    		udp_SubMenuSender(3, 40);
		    					break;
		    				case 21://暗碼查詢
		    		    		udp_SubMenuSender(3, 41); 
		    					break;
		    				case 22://歌手查詢
		    		    		udp_SubMenuSender(3, 13); 
		    					break;
		    				case 23://歌名查詢
		    		    		udp_SubMenuSender(3, 14);
		    					break;
		    				// Positions 24 and 25 send codes 42 and 43.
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
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {		
	 super.onCreateContextMenu(menu, v, menuInfo);     
	 // selSong must already be set, because the header shows its song name.
	 menu.setHeaderTitle(selSong.getSongName());
     menu.add(0, RESERVE_ID, 0, R.string.TMPhone_song_reserve);
     menu.add(0, INSERT_ID, 0, R.string.TMPhone_song_insert);
     menu.add(0, FAVOURITE_REMOVE_ID, 0, R.string.TMPhone_song_remove_favourite);     
     menu.add(0, YOUTUBE_ID, 0, R.string.TMPhone_youtube);     	
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		 Dialog dialog;
		 switch(id) {
	         case CONTEXT_MENU_ID:
	             // The icon menu is built with an empty title.
	             dialog = iconContextMenu.createMenu("");
	             return dialog;
			}
		 // Any other id yields no dialog.
		 return null;
	}
	
	/**
	 * Handles a choice from the icon dialog with the same cases as onContextItemSelected. It
	 * returns true for every id, including unknown ones.
	 */
	public boolean ContextSelected(int item) { 
	    String strSongNo="";   
		switch (item) {
				case RESERVE_ID:	              
	            	// Expects a song number made of digits, optionally ending in a lowercase "m".
	            	// For "12m" the "m" is removed and the digits are padded to six behind "001",
	            	// giving "001000012". For "345" the result is "000000345".
	            	String SongNo = selSong.getSongNo().trim();
	            	//-----處理SONGNO(去除M)-----
					int slen = SongNo.length();
					if(SongNo.substring(slen-1,slen).equals("m")){
						strSongNo = "001"+String.format("%06d", Integer.parseInt(SongNo.substring(0,slen-1)));
					}else{
						strSongNo = "000"+String.format("%06d", Integer.parseInt(SongNo));
					}	            	
					Log.d("DD","_________" + strSongNo + "_");
	            	// A number with more than six digits makes a string longer than nine
	            	// characters, so nothing is sent. Integer.parseInt drops the leading zeros, so
	            	// "000000345" goes out as 345 and "001000012" as 1000012. The "m" songs are
	            	// therefore the values from 1000000 upward.
	            	if(strSongNo.length() == 9) udp_SubMenuSender(2, Integer.parseInt(strSongNo));
	                break;
	            case INSERT_ID:	   
	            	// Same conversion as the reserve case. Only the flag differs: 4 instead of 2,
	            	// which gives the "d" prefix.
	            	SongNo = selSong.getSongNo().trim();
	            	//-----處理SONGNO(去除M)-----
					slen = SongNo.length();
					if(SongNo.substring(slen-1,slen).equals("m")){
						strSongNo = "001"+String.format("%06d", Integer.parseInt(SongNo.substring(0,slen-1)));
					}else{
						strSongNo = "000"+String.format("%06d", Integer.parseInt(SongNo));
					}
            		if(strSongNo.length()==9) udp_SubMenuSender(4, Integer.parseInt(strSongNo));
	                break;
	            case FAVOURITE_REMOVE_ID:
	            	// Deletes selSong from the table, then reloads the full list.
	            	FavSong(1,"");	            	                
	                break;
	            case EXIT_ID:
	                break;
	            case YOUTUBE_ID:
	            	YouTubePlay();	            	                
	                break;	            
				}
		return true;
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) { 
	    String strSongNo="";   
		switch (item.getItemId()) {
				case RESERVE_ID:	              
	            	String SongNo = selSong.getSongNo().trim();
	            	//-----處理SONGNO(去除M)-----
					int slen = SongNo.length();
					if(SongNo.substring(slen-1,slen).equals("m")){
						strSongNo = "001"+String.format("%06d", Integer.parseInt(SongNo.substring(0,slen-1)));
					}else{
						strSongNo = "000"+String.format("%06d", Integer.parseInt(SongNo));
					}	            	
	            	if(strSongNo.length() == 9) udp_SubMenuSender(2, Integer.parseInt(strSongNo));
	                break;
	            case INSERT_ID:	   
	            	SongNo = selSong.getSongNo().trim();
	            	//-----處理SONGNO(去除M)-----
					slen = SongNo.length();
					if(SongNo.substring(slen-1,slen).equals("m")){
						strSongNo = "001"+String.format("%06d", Integer.parseInt(SongNo.substring(0,slen-1)));
					}else{
						strSongNo = "000"+String.format("%06d", Integer.parseInt(SongNo));
					}
            		if(strSongNo.length()==9) udp_SubMenuSender(4, Integer.parseInt(strSongNo));
	                break;
	            case FAVOURITE_REMOVE_ID:
	            	FavSong(1,"");	            	                
	                break;
	            case EXIT_ID:
	                break;
	            case YOUTUBE_ID:
	            	YouTubePlay();	            	                
	                break;
	            default:	                
	            	return super.onContextItemSelected(item);
	            
				}
		return true;
	}	
	
	/**
	 * Passes the trimmed song and singer names as extras. Any exception from the launch, such as
	 * ActivityNotFoundException, is logged and dropped.
	 */
	public void YouTubePlay(){
		try{
			Intent i = new Intent(this, TMPhone_youtube.class);
			i.putExtra("SONG_NAME", selSong.getSongName().trim());
			i.putExtra("SINGER_NAME", selSong.getSingerName().trim());
	  	    startActivity(i);
		}catch(Exception e1){
			Log.i("YouTubePlay", e1.toString());
		}
		
	}
	
	/**
	 * Maps the Country code from the table to the one-character label shown in each row. Codes
	 * with no case, such as 11, 19 or 21 to 26, give an empty string. Codes 13 and 29 give the
	 * same label.
	 */
	public String nationLabel(int idx, int flg){
		
		String dsTmp="";
		switch(flg){
 			case 1:
 				dsTmp = "台";
 				break;
 			case 2:
 			case 3:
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
	 * Song types 1 to 6 map to tp_1 through tp_6. Any other value, including 0 and negatives, gets
	 * tp_0.
	 */
	public int songTypeIcon(int idx, int flg){
		int diTmp=0;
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
	 * Sends one datagram: a prefix letter chosen by flg followed by diTp in decimal. For example,
	 * flg 2 with diTp 345 sends the bytes of "a345", flg 4 uses "d", and any other flag uses "c".
	 */
	public void udp_SubMenuSender(int flg, int diTp){
	    DatagramSocket ds2 = null;
	    try {
	    	int SERVERPORT = 36430;
	        // A new socket is created for each call and closed in the finally block, even when the
	        // send fails.
	        ds2 = new DatagramSocket();	        
	        byte[] buf;
	        switch(flg){
	        	case 2:
	        		buf = ("a"+diTp).getBytes();
	        		break;
	        	case 4:
	        		buf = ("d"+diTp).getBytes();
	        		break;
	        	default:
	        		buf = ("c"+diTp).getBytes();
	        		break;        			
	        }
	        
	        // Broadcast must be enabled for the default destination, the all-ones address.
	        ds2.setBroadcast(true);	       
	        // The system property tmphone.machine can name the target. Without it the datagram
	        // goes to the limited broadcast address, reaching listeners on port 36430 on the local
	        // segment. A hostname value is resolved by getByName.
	        InetAddress serverAddr = InetAddress.getByName(System.getProperty("tmphone.machine", "255.255.255.255"));	        
	        DatagramPacket packet = new DatagramPacket(buf, buf.length, serverAddr, SERVERPORT);
	        ds2.send(packet);
	    } catch (Exception e) {
	    	// Any failure, whether in resolving or sending, ends as a toast. Nothing is retried.
	    	Toast.makeText(this, "UDP Error : " + e.getMessage(), Toast.LENGTH_LONG).show();	    	
	    } finally {
	    	if (ds2 != null) ds2.close();
	    }	
	}
    
	public void Search(){
				
	}
	
	/**
	 * flg 1 deletes selSong and then reloads, flg 2 reloads filtered by queryStr, and any other
	 * value reloads everything. It returns "1" in every case, including failure.
	 */
	String FavSong(int flg, String queryStr){
		try 
		{
            if(flg == 1){
			// The delete and the reload each open and close their own database handle.
			mDatabase = openOrCreateDatabase( DATABASE_NAME , MODE_PRIVATE, null);
			String strQuery = "DELETE From FavSong WHERE SongNo like ?";
			
			Log.i("SQLiteDatabase", strQuery);
			// The song number is bound as a parameter rather than joined into the SQL text.
			mDatabase.execSQL(strQuery, new Object[] { selSong.getSongNo() });
			mDatabase.close();

			Toast.makeText(this, R.string.Favourite_Msg3, Toast.LENGTH_LONG).show();
            }
            
			// 取出資料
			list.clear();
			mDatabase = openOrCreateDatabase( DATABASE_NAME , MODE_PRIVATE, null);
			
			String strQuery = "SELECT SongNo, Jemok, SinName, Country, SongType, Licence From FavSong";
			String[] queryArgs = null;
			if (flg == 2){				
				strQuery = "SELECT SongNo, Jemok, SinName, Country, SongType, Licence From FavSong "
					       +"WHERE SongNo LIKE ? OR Jemok LIKE ? OR SinName LIKE ?";
				// The song number may match anywhere, but title and singer only from the start.
				// For example, "12" becomes "%12%", which matches number "3125", and "12%", which
				// matches the title "12 Songs" but not "Song 12".
				queryArgs = new String[] { "%" + queryStr + "%", queryStr + "%", queryStr + "%" };
			}
			Log.i("SQLiteDatabase", strQuery);
			//---get all titles---
			Cursor c1 = mDatabase.rawQuery( strQuery, queryArgs);         	
         	// On an empty result, moveToFirst leaves the cursor after the last row, so the loop is
         	// skipped and the count stays 0, showing " 0 results".
         	c1.moveToFirst();         	
         	listviewcnt=0;
         	if (!c1.isAfterLast()) {
         		do {
         			SongList s1 = new SongList();
         			s1.setSongNo(c1.getString(0).trim());
             		s1.setSongName(c1.getString(1).trim());
             		s1.setSingerName(c1.getString(2).trim());
             		// Country and SongType are read as ints and stored as strings. SongListAdapter
             		// parses them back with Integer.parseInt.
             		s1.setCountry(""+c1.getInt(3));
             		s1.setSongType(""+c1.getInt(4));
             		// Licence is always "1" here, so the adapter leaves the number column blank
             		// for every favourite.
             		s1.setLicence("1");
             		list.add(s1);
             		adapter.notifyDataSetChanged();
                 	listviewcnt=listviewcnt+1;
         		} while (c1.moveToNext());
         	}           
         	// This final notify also covers an empty result, where the loop body never runs.
         	adapter.notifyDataSetChanged();
         	c1.close();
		    mDatabase.close();

		    final TextView resulttext = (TextView) findViewById(R.id.ResultTextView);
			
			resulttext.setBackgroundColor(Color.rgb(255,101,0));
			resulttext.setTextColor(Color.BLACK);        		
			// For example, three rows read gives " 3 results".
			resulttext.setText(" " + listviewcnt +" results");
            	

		} catch (Exception e){
			// The failure toast appears only on the delete path. Other failures leave the list as
			// far as it was filled.
			if(flg == 1) Toast.makeText(this, R.string.Favourite_Msg4, Toast.LENGTH_LONG).show();
			// If the open itself threw, mDatabase still refers to the earlier, already-closed
			// handle, or is null on the first load.
			if (mDatabase != null) mDatabase.close();
		}				
		return "1";
	}
	
	public void onClick(View v) {
        if (v.getId() == R.id.VoiceBtn) {
            try {
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.TMPhone_favourite_hint));
                // The recognizer's reply comes back in onActivityResult tagged with REQUEST_CODE.
                startActivityForResult(intent, REQUEST_CODE);
            } catch (ActivityNotFoundException e) {
                // Shown on devices with no speech recognition activity.
                Toast.makeText(this, "Recognizer not present", Toast.LENGTH_LONG).show();
            }
        }
    }
	
	
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
        	String str = "";
            // Join the recognizer's results into the search text
            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            
            // The recognizer lists its guesses best first; only the best one is searched.
            if(matches.size() > 0){
            	str = matches.get(0);
            }
            
            // setText fires the TextWatcher, which runs the same filtered load. The call on the
            // next line then runs it again with the same text.
            AllEdit.setText(str.trim());
            FavSong(2, AllEdit.getText().toString());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Requiring a repeat count of 0 ignores the auto-repeat events from a held key, so one
    	// long press counts once.
    	if((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)){
    	    backcnt++;
    	    // The first press shows a hint and the second finishes. backcnt is only reset in
    	    // onCreate, so two presses far apart still close the screen.
    	    if(backcnt > 1)
    	    	finish();
            else {
    	    		Toast.makeText(this, R.string.Press_back, Toast.LENGTH_LONG).show();
            }
	       	  
       		return true;    
    	}
    	else{  
    		return super.onKeyDown(keyCode, event);
    	}

    }
    
    /**
     * items is the same list object as the Activity's list, so FavSong's changes show up here
     * after a notify.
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
                // A recycled row view is reused, and a new one is inflated only when none is
                // passed in.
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
            			// Both parseInt calls expect numeric strings, which FavSong provides by
            			// storing getInt results.
            			img.setImageResource(songTypeIcon(0,Integer.parseInt(p.getSongType())));
            			nt.setText(nationLabel(0,Integer.parseInt(p.getCountry())));
            			st.setText(p.getSingerName());
            			// The number is shown only for licence "0". Rows loaded by FavSong are
            			// always "1".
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
     * Feeds the function grid from two parallel arrays. They must keep the same length and the
     * same order as the cases in the grid's click switch.
     */
    class ImageAdapter extends BaseAdapter {
		int[] picture = { R.drawable.menu_00, R.drawable.menu_01, 
				R.drawable.menu_02, R.drawable.menu_03,
				R.drawable.menu_04, R.drawable.menu_05,
				R.drawable.menu_06, R.drawable.menu_07,
				R.drawable.menu_08, R.drawable.menu_09,
				R.drawable.menu_10, R.drawable.menu_11,
				R.drawable.menu_12,	R.drawable.menu_13,
				R.drawable.menu_14, R.drawable.menu_15,
				R.drawable.menu_16, R.drawable.menu_17,
				R.drawable.menu_18, R.drawable.menu_19,
				R.drawable.menu_20, R.drawable.menu_21,
				R.drawable.menu_22, R.drawable.menu_23,
				R.drawable.menu_24, R.drawable.menu_25,
		};
		int[] menuStr = {R.string.TMPhone_menu01, R.string.TMPhone_menu02, 
				R.string.TMPhone_menu03, R.string.TMPhone_menu04,
				R.string.TMPhone_menu05, R.string.TMPhone_menu06,
				R.string.TMPhone_menu07, R.string.TMPhone_menu08,
				R.string.TMPhone_menu09, R.string.TMPhone_menu10,
				R.string.TMPhone_menu11, R.string.TMPhone_menu12,
				R.string.TMPhone_menu13, R.string.TMPhone_menu14,
				R.string.TMPhone_menu15, R.string.TMPhone_menu16,
				R.string.TMPhone_menu17, R.string.TMPhone_menu18,
				R.string.TMPhone_menu19, R.string.TMPhone_menu20,
				R.string.TMPhone_menu21, R.string.TMPhone_menu22,
				R.string.TMPhone_menu23, R.string.TMPhone_menu24,
				R.string.TMPhone_menu25, R.string.TMPhone_menu26,
		};
		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
		}

		@Override
		public int getCount() {
			// menuStr and picture both hold 26 entries, so indexing either array by position stays
			// in range.
			return menuStr.length;
		}

		@Override
		public Object getItem(int position) {
			// Returns the drawable resource id, boxed as an Integer.
			return picture[position];
		}

		@Override
		public long getItemId(int position) {

			return position;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new view is inflated on every call, and convertView is not reused.
			View v = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.tmphone_slidemenu, null);

			ImageView iv = (ImageView) v.findViewById(R.id.icon_image);
			TextView tv = (TextView) v.findViewById(R.id.icon_text);
			iv.setAdjustViewBounds(false);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The 5-pixel bottom padding separates the icon from its label.
			iv.setPadding(0, 0, 0, 5);
			// ----圖片資料-----
			iv.setImageResource(picture[position]);
			tv.setText(menuStr[position]);

			return v;

		}
		  
		
	}
}
