/*
 * Searches a karaoke song catalogue and sends chosen songs and commands to a host over UDP. The
 * Find button, the keyboard search action and a voice result all go through ThreadS. ThreadS
 * clears the list, starts SearchThread and shows a progress dialog. SearchThread calls Search off
 * the UI thread; Search queries a local SQLite catalogue when its file exists, or else an HTTP
 * endpoint, and both paths append rows to found and count them in listviewcnt. updateResults then
 * runs on the UI thread through handler, moving found into list and showing the count. Tapping a
 * row stores it in selSong and opens the icon menu, which can reserve or insert the song over UDP,
 * save it to a favourites database or open a video activity.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class TMPhone_song extends Activity implements View.OnClickListener {
	/**
	 * Base address of the web catalogue; Search appends tmphone.php and the query parameters when
	 * no local catalogue file exists.
	 */
	private final static String WEB_URL = "http://karaoke-host.example/";
	/**
	 * Passed to startActivityForResult for speech input; onActivityResult ignores results carrying
	 * any other code.
	 */
	private static final int REQUEST_CODE = 0;

	/**
	 * Filled in onCreate; db_FileChk resolves the local catalogue file against this folder.
	 */
	private String ROOT_FOLDER = "";

	private EditText SearchEditText = null;
	private TextView resulttext = null;
	private ListView lv = null;
	private SongListAdapter adapter;
	/**
	 * Backs the adapter. ThreadS clears it and updateResults refills it, and each then calls
	 * notifyDataSetChanged so the ListView redraws.
	 */
	private ArrayList<SongList> list;
	// The search thread fills found; updateResults moves its rows into list on the UI thread
	private ArrayList<SongList> found = new ArrayList<SongList>();
	/**
	 * Created by onCreateDialog for PROGRESS_DIALOG; updateResults dismisses it, so showDialog
	 * must run before the results are posted.
	 */
	ProgressDialog progressDialog;

	/**
	 * Country code of the current locale; "CN" makes both search paths use the GB2 columns, or
	 * send CN=1 to the web endpoint.
	 */
	String locale;

	/**
	 * Static row counter, reset to 0 by whichever query runs and incremented once per row added to
	 * found; updateResults prints it.
	 */
	private static long listviewcnt = 0;
	/**
	 * Static count of Back presses; onCreate resets it so each new instance again needs two
	 * presses.
	 */
	private static int backcnt = 0;
	/**
	 * 1 while the drawer is open and 0 after it closes; only the drawer listeners write it.
	 */
	private static int handle_open = 0;

	SlidingDrawer slidingDrawer;
	ImageView handleimg;

	/**
	 * Favourites database holding the FavSong table; the catalogue database is DATABASE_2pM.
	 */
	private static final String DATABASE_NAME = "fav2.sql";
	private static final String DATABASE_2pM = "2pM.sql";

	/**
	 * One handle shared by the favourites and catalogue code; AddFavourite, make_sqlite_DB and
	 * DBOPEN each reassign it.
	 */
	private SQLiteDatabase mDatabase;

	/**
	 * DBOPEN records the start time and DBCLOSE records the end time, then logs the difference in
	 * seconds.
	 */
	long queryTime_start;
	long queryTime_end;

	public TMPhone_song() {

	}

	/**
	 * Created while the activity is constructed on the main thread, so runnables that SearchThread
	 * posts to it run on the UI thread.
	 */
	private Handler handler = new Handler();

	/**
	 * Dialog ids used with showDialog and onCreateDialog.
	 */
	private final int PROGRESS_DIALOG = 0;
	private final int CONTEXT_MENU_ID = 1;

	// Context menu item IDs
	private static final int RESERVE_ID = Menu.FIRST;
	private static final int INSERT_ID = Menu.FIRST + 1;
	private static final int FAVOURITE_ID = Menu.FIRST + 2;
	private static final int EXIT_ID = Menu.FIRST + 3;
	private static final int YOUTUBE_ID = Menu.FIRST + 4;

	/**
	 * The row last tapped. It is set before the menu dialog opens, and every menu action reads it.
	 */
	SongList selSong;

	/**
	 * Built once in onCreate and shown as the CONTEXT_MENU_ID dialog.
	 */
	private IconContextMenu iconContextMenu = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tmphone_song);

		// getFilesDir() has no trailing slash, so one is appended. The replace turns every "files"
		// in the path into "databases", e.g. "/data/data/ixvalin.tmphone/files/" becomes
		// "/data/data/ixvalin.tmphone/databases/", where db_FileChk looks for the local song DB.
		ROOT_FOLDER = getFilesDir().getAbsolutePath() + "/";
		// The databases folder sits next to the files folder
		ROOT_FOLDER = ROOT_FOLDER.replace("files", "databases");

		// Context menu
		Resources res = getResources();
		// Each addItem pairs a label and an icon with one of the menu ids that ContextSelected
		// switches on.
		iconContextMenu = new IconContextMenu(this, CONTEXT_MENU_ID);
		iconContextMenu.addItem(res, R.string.TMPhone_song_reserve,
				R.drawable.context_menu_reserve, RESERVE_ID);
		iconContextMenu.addItem(res, R.string.TMPhone_song_insert,
				R.drawable.context_menu_insert, INSERT_ID);
		iconContextMenu.addItem(res, R.string.TMPhone_song_favourite,
				R.drawable.context_menu_add, FAVOURITE_ID);
		iconContextMenu.addItem(res, R.string.TMPhone_youtube,
				R.drawable.context_menu_youtube, YOUTUBE_ID);
		iconContextMenu
				.setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener() {
					public void onClick(int menuId) {
						ContextSelected(menuId);
					}
				});
		// backcnt is static, so a count left by an earlier instance would otherwise let a single
		// press exit.
		backcnt = 0;

		slidingDrawer = (SlidingDrawer) findViewById(R.id.slidingdrawer);
		handleimg = (ImageView) findViewById(R.id.handle);

		// Get the buttons
		Button FindBtn = (Button) findViewById(R.id.FindBtn);
		Button VoiceBtn = (Button) findViewById(R.id.VoiceBtn);
		FindBtn.setOnClickListener(this);
		VoiceBtn.setOnClickListener(this);
		// Get The EditText Box.
		SearchEditText = (EditText) findViewById(R.id.SongEdit);
		resulttext = (TextView) findViewById(R.id.ResultTextView);

		// ListView

		list = new ArrayList<SongList>();
		// The adapter keeps the same list object, so later changes to list show up without
		// replacing the adapter.
		this.adapter = new SongListAdapter(this, R.layout.row, list);
		lv = (ListView) findViewById(R.id.list);
		lv.setAdapter(this.adapter);
		// Context Menu
		this.registerForContextMenu(lv);

		locale = getResources().getConfiguration().locale.getCountry();

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// selSong must be set before showDialog, because the menu click handler reads it
				// only later.
				selSong = list.get(position);

				// showDialog keeps the dialog after the first call, so onCreateDialog builds the
				// icon menu only once.
				showDialog(CONTEXT_MENU_ID);
			}
		});

		// Returning true consumes the long press, so it opens the same icon dialog as a tap.
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				selSong = list.get(position);

				showDialog(CONTEXT_MENU_ID);

				return true;
			}
		});

		slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			public void onDrawerOpened() {
				handleimg.setImageResource(R.drawable.handle_normal_off);
				handle_open = 1;
			}
		});
		slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			public void onDrawerClosed() {
				handleimg.setImageResource(R.drawable.handle_normal);
				handle_open = 0;
			}
		});

		SearchEditText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean handled = false;
						// Only the search action starts a query; other actions return false so the
						// default handling continues.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							ThreadS();
							handled = true;
						}
						return handled;
					}
				});

		// Function grid in the sliding drawer
		GridView grid = (GridView) findViewById(R.id.functiongrid);
		ImageAdapter Adapter = new ImageAdapter(this);
		grid.setAdapter(Adapter);

		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Send the function code to the host

				switch (position) {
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
				default:
					break;
				}
			}
		});

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The header is the selected song's name, so selSong must already be set.
		menu.setHeaderTitle(selSong.getSongName());
		menu.add(0, RESERVE_ID, 0, R.string.TMPhone_song_reserve);
		menu.add(0, INSERT_ID, 0, R.string.TMPhone_song_insert);
		menu.add(0, FAVOURITE_ID, 0, R.string.TMPhone_song_favourite);
		menu.add(0, YOUTUBE_ID, 0, R.string.TMPhone_youtube);
	}

	/**
	 * Handles the icon menu. Reserve and insert build a nine-digit code from the song number and
	 * send it with flg 2 or 4. An empty song number makes substring throw, and a non-numeric one
	 * makes parseInt throw.
	 */
	public boolean ContextSelected(int menuId) {
		String strSongNo;
		switch (menuId) {
		case RESERVE_ID: {
			String SongNo = selSong.getSongNo().trim();

			int slen = SongNo.length();
			// Song numbers ending in "m" get prefix 001, others 000
			if (SongNo.substring(slen - 1, slen).equals("m"))
				strSongNo = "001"
						+ String.format("%06d",
								Integer.parseInt(SongNo.substring(0, slen - 1)));
			else
				strSongNo = "000"
						+ String.format("%06d", Integer.parseInt(SongNo));

			// The length is nine only when the numeric part fits in six digits; "1234567" makes
			// ten characters, and nothing is sent.
			if (strSongNo.length() == 9) {
				// parseInt drops the leading zeros: "4567" becomes "000004567", then 4567, so the
				// packet is "a4567". "123m" becomes "001000123", then 1000123.
				udp_SubMenuSender(2, Integer.parseInt(strSongNo));
			}

			break;
		}
		case INSERT_ID: {
			String SongNo = selSong.getSongNo().trim();

			int slen = SongNo.length();
			// Song numbers ending in "m" get prefix 001, others 000
			if (SongNo.substring(slen - 1, slen).equals("m"))
				strSongNo = "001"
						+ String.format("%06d",
								Integer.parseInt(SongNo.substring(0, slen - 1)));
			else
				strSongNo = "000"
						+ String.format("%06d", Integer.parseInt(SongNo));

			if (strSongNo.length() == 9) {
				// flg 4 makes udp_SubMenuSender prefix the number with "d" instead of "a".
				udp_SubMenuSender(4, Integer.parseInt(strSongNo));
			}
			break;
		}
		case FAVOURITE_ID: {
			AddFavourite();
			break;
		}
		// EXIT_ID does nothing here and still reports the choice as handled.
		case EXIT_ID: {

			break;
		}
		case YOUTUBE_ID: {
			YouTubePlay();
			break;
		}
		}

		return true;
	}

	// onContextItemSelected
	public boolean onContextItemSelected(MenuItem item) {
		String strSongNo;
		switch (item.getItemId()) {
		case RESERVE_ID: {
			String SongNo = selSong.getSongNo().trim();

			int slen = SongNo.length();
			// Song numbers ending in "m" get prefix 001, others 000
			if (SongNo.substring(slen - 1, slen).equals("m"))
				strSongNo = "001"
						+ String.format("%06d",
								Integer.parseInt(SongNo.substring(0, slen - 1)));
			else
				strSongNo = "000"
						+ String.format("%06d", Integer.parseInt(SongNo));

			if (strSongNo.length() == 9) {
				udp_SubMenuSender(2, Integer.parseInt(strSongNo));
			}

			return true;
		}
		case INSERT_ID: {
			String SongNo = selSong.getSongNo().trim();

			int slen = SongNo.length();
			// Song numbers ending in "m" get prefix 001, others 000
			if (SongNo.substring(slen - 1, slen).equals("m"))
				strSongNo = "001"
						+ String.format("%06d",
								Integer.parseInt(SongNo.substring(0, slen - 1)));
			else
				strSongNo = "000"
						+ String.format("%06d", Integer.parseInt(SongNo));

			if (strSongNo.length() == 9) {
				udp_SubMenuSender(4, Integer.parseInt(strSongNo));
			}
			return true;
		}
		case FAVOURITE_ID: {
			AddFavourite();
			return true;
		}
		case EXIT_ID: {

			return true;
		}
		case YOUTUBE_ID: {
			YouTubePlay();
			return true;
		}
		}

		return super.onContextItemSelected(item);
	}

	/**
	 * Passes the trimmed song and singer names as extras. Any failure to start the activity is
	 * only logged.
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

	// Language label for a country code
	public String nationLabel(int idx, int flg) {
		String dsTmp;
		switch (flg) {
		case 1:
			dsTmp = "\u53f0";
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
		case 20:
			dsTmp = "\u8461";
			break;
		case 27:
			dsTmp = "\u7dec";
			break;
		case 15:
			dsTmp = "\u5fb7";
			break;
		case 16:
			dsTmp = "\u6cd5";
			break;
		case 13:
			dsTmp = "\u5370";
			break;
		case 18:
			dsTmp = "\u539f";
			break;
		case 30:
			dsTmp = "\u7fa9";
			break;
		case 12:
			dsTmp = "\u99ac";
			break;
		case 17:
			dsTmp = "\u83f2";
			break;
		case 14:
			dsTmp = "\u897f";
			break;
		case 6:
			dsTmp = "\u7cb5";
			break;
		case 32:
			dsTmp = "\u4fc4";
			break;
		case 29:
			dsTmp = "\u5370";
			break;
		case 31:
			dsTmp = "\u8d8a";
			break;
		case 101:
			dsTmp = "\u6232";
			break;
		case 33:
			dsTmp = "\u963f";
			break;
		case 28:
			dsTmp = "\u67ec";
			break;
		case 102:
			dsTmp = "\u5152";
			break;
		case 2:
			dsTmp = "\u570b";
			break;
		case 3:
			dsTmp = "\u570b";
			break;
		case 4:
			dsTmp = "\u570b";
			break;
		case 5:
			dsTmp = "\u5ba2";
			break;
		default:
			dsTmp = "";
			break;
		}

		return dsTmp;
	}

	// Icon for a song type
	public int songTypeIcon(int idx, int flg) {
		int diTmp;

		switch (flg) {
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

	// Add the selected song to the favourites DB
	private void AddFavourite() throws SQLException {

		try {
			// make_sqlite_DB opens the same file again and reassigns mDatabase, so the handle
			// opened here is closed first.
			this.mDatabase = this.openOrCreateDatabase(
					TMPhone_song.DATABASE_NAME, MODE_PRIVATE,
					null);
			this.mDatabase.close();

			// Make sure the FavSong table exists
			this.make_sqlite_DB(0);

			// Six placeholders bound in table column order: number, name, singer, country, type,
			// licence.
			String strQuery = "INSERT INTO " + "FavSong"
					+ " values (?, ?, ?, ?, ?, ? );";

			Log.i("SQLiteDatabase", strQuery);
			this.mDatabase.execSQL(strQuery, new Object[] {
					selSong.getSongNo(), selSong.getSongName(),
					selSong.getSingerName(), selSong.getCountry(),
					selSong.getSongType(), selSong.getLicence() });
			Toast.makeText(this, R.string.Favourite_Msg1, Toast.LENGTH_LONG)
					.show();

			this.mDatabase.close();

		} catch (Exception e1) {
			Toast.makeText(this, R.string.Favourite_Msg2, Toast.LENGTH_LONG)
					.show();
			this.mDatabase.close();
		}
	}

	// Query the web server; each line is one song with fields split by <br>
	String HTTPQuery(String addr) {
		String line = null;
		try {

			HttpGet httpget = new HttpGet(addr);
			DefaultHttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(httpget);

			BufferedReader br = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent()));
			// Reset before reading so the count covers only this response.
			listviewcnt = 0;
			while ((line = br.readLine()) != null) {

				String[] array = line.split("<br>");
				SongList s = new SongList();
				s.setSongNo(array[0].trim());
				s.setSongName(array[1].trim());
				s.setSingerName(array[2].trim());
				s.setCountry(array[3].trim());
				s.setSongType(array[4].trim());
				// Licence is always "1", so the adapter leaves the number field blank for these
				// rows.
				s.setLicence("1");
				found.add(s);
				listviewcnt++;
			}
			br.close();
		} catch (Exception e) {
		}
		return "1";
	}

	/**
	 * Expects mDatabase to be open on the catalogue. When cn is not 1, replace removes "GB2" from
	 * the column list, so JemokGB2 and SinNameGB2 become Jemok and SinName; the WHERE clause,
	 * added afterwards, still tests JemokGB2. Only columns 0 to 4 are read.
	 */
	String DBQuery(String searchStr, int cn) {
		try {

			String order_qry = " ORDER BY wordNo, JemokBIG5, Jemok";

			String query = null;
			String qshead = "SELECT SongNo,JemokGB2,SinNameGB2,Country,FileType,wordNo,JemokBIG5,Licence FROM HanSong WHERE ";

			if (cn == 1) {
				query = qshead;
			} else {
				query = qshead.replace("GB2", "");
			}

			int qlen = searchStr.length();
			// Ten slots, one per LIKE in either branch, all bound to the same value.
			String[] args = new String[10];

			switch (qlen) {

			// Short input must match exactly, longer input matches as prefix
			case 1:
			// Without a wildcard, LIKE needs the whole value to match, ignoring ASCII case in
			// SQLite; rtrim strips trailing spaces, so "ab" matches a stored "AB  ".
			case 2: {
				query += "rtrim(Jemok) LIKE ?"
						+ " OR rtrim(JemokGB2) LIKE ?"
						+ " OR rtrim(Zhu1) LIKE ?"
						+ " OR rtrim(Zhu2) LIKE ?"
						+ " OR rtrim(Zhu3) LIKE ?"
						+ " OR rtrim(Zhu4) LIKE ?"
						+ " OR rtrim(Phi1) LIKE ?"
						+ " OR rtrim(Phi2) LIKE ?"
						+ " OR rtrim(Phi3) LIKE ?"
						+ " OR rtrim(Phi4) LIKE ? "
						+ order_qry;
				Arrays.fill(args, searchStr);
				break;
			}

			default:
				query += "Jemok LIKE ? OR JemokGB2 LIKE ?"
						+ " OR Zhu1 LIKE ?"
						+ " OR Zhu2 LIKE ?"
						+ " OR Zhu3 LIKE ? OR Zhu4 LIKE ?"
						+ " OR Phi1 LIKE ?"
						+ " OR Phi2 LIKE ?"
						+ " OR Phi3 LIKE ? OR Phi4 LIKE ? "
						+ order_qry;
				// A trailing % makes this a prefix match: "love" matches "Love Song". Empty input
				// also lands here and becomes "%", which matches every row with a non-null value.
				Arrays.fill(args, searchStr + "%");

				break;

			}

			listviewcnt = 0;
			Log.d("DD", query);
			Cursor c = this.mDatabase.rawQuery(query, args);

			// On an empty cursor, isAfterLast is already true, so the loop adds nothing.
			c.moveToFirst();
			while (c.isAfterLast() == false) {
				SongList s1 = new SongList();
				s1.setSongNo(c.getString(0));
				s1.setSongName(c.getString(1));
				s1.setSingerName(c.getString(2));
				s1.setCountry(c.getString(3));
				s1.setSongType(c.getString(4));
				s1.setLicence("1");
				found.add(s1);
				listviewcnt++;
				c.moveToNext();
			}

			c.close();

		} catch (Exception e1) {
			Log.d("DD", e1.getMessage() + "_");

		}
		return "1";
	}

	// UDP broadcast to the host
	public void udp_SubMenuSender(int flg, int diTp) {

		DatagramSocket ds2 = null;
		try {
			int SERVERPORT = 36430;
			ds2 = new DatagramSocket();
			byte[] buf;

			switch (flg) {
			case 2:
				buf = ("a" + diTp).getBytes();
				break;
			case 4:
				buf = ("d" + diTp).getBytes();
				break;
			default:
				buf = ("c" + diTp).getBytes();
				break;
			}
			// Without SO_BROADCAST, sending to a broadcast address fails.
			ds2.setBroadcast(true);
			InetAddress serverAddr = InetAddress.getByName(System.getProperty("tmphone.machine", "255.255.255.255"));
			DatagramPacket packet = new DatagramPacket(buf, buf.length,
					serverAddr, SERVERPORT);
			ds2.send(packet);

		} catch (Exception e) {
			Toast.makeText(this, "UDP Error : " + e.getMessage(),
					Toast.LENGTH_LONG).show();
		} finally {
			// Each call opens its own socket, and this closes it whether or not the send worked.
			if (ds2 != null)
				ds2.close();
		}
	}

	// Search the local DB if present, otherwise the web server
	public void Search() {
		try {

			String cstr = SearchEditText.getText().toString();
			if (db_FileChk()) {

				DBOPEN(DATABASE_2pM);
				Log.d("DD", "db create!!!!!");

				int cn = 0;
				if (locale.equals("CN")) {
					cn = 1;
				}

				DBQuery(cstr, cn);

				DBCLOSE();

			} else {
				cstr = URLEncoder.encode(SearchEditText.getText().toString(),
						"UTF-8");
				String urlstr = null;

				if (locale.equals("CN")) {
					urlstr = WEB_URL + "tmphone.php" + "?" + "JemokStr="
							+ cstr + "&StrLength="
							+ SearchEditText.getText().length() + "&CN=1";
				} else {
					urlstr = WEB_URL + "tmphone.php" + "?" + "JemokStr="
							+ cstr + "&StrLength="
							+ SearchEditText.getText().length();
				}

				HTTPQuery(urlstr);

			}

		} catch (Exception e) {
			Log.e("getSearch", e.toString());
		}
	}

	/**
	 * Only checks that the catalogue file exists in ROOT_FOLDER, not whether it can be read.
	 */
	public boolean db_FileChk() {
		File srcFile = new File(ROOT_FOLDER, DATABASE_2pM);
		if (srcFile.exists())
			return true;
		else
			return false;
	}

	/**
	 * updateResults calls removeDialog, so each showDialog for PROGRESS_DIALOG builds a fresh
	 * spinner here. The menu dialog gets an empty title and is kept after it is first built.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case PROGRESS_DIALOG:
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getString(R.string.Dialog_Loading_Msg));

			return progressDialog;

		case CONTEXT_MENU_ID:
			dialog = iconContextMenu.createMenu("");
			break;

		default:
			break;
		}
		return dialog;
	}

	// Open the favourites DB and create the FavSong table if needed
	public void make_sqlite_DB(int flg) {

		this.mDatabase = this.openOrCreateDatabase(TMPhone_song.DATABASE_NAME,
				MODE_PRIVATE, null);

		String strQuery = "CREATE TABLE IF NOT EXISTS " + "FavSong"
				+ "(SongNo unsigned char(8), Jemok unsigned char(45), SinName unsigned char(40), Country unsigned short, SongType unsigned short, Licence unsigned short, PRIMARY KEY(SongNo))";
		Log.i("SQLiteDatabase", strQuery);

		this.mDatabase.execSQL(strQuery);
	}

	public void onClick(View v) {

		if (v.getId() == R.id.FindBtn) {
			ThreadS();
		}
		if (v.getId() == R.id.VoiceBtn) {

			try {
				Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
						RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
				intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
						getString(R.string.TMPhone_song_hint));
				startActivityForResult(intent, REQUEST_CODE);
			} catch (ActivityNotFoundException a) {
				Toast.makeText(this, "Recognizer not present",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Only the first, best-ranked candidate is used. An empty candidate list leaves the field
	 * empty, but a search still runs.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {

			String str = "";
			ArrayList<String> results = data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			// The recognizer lists its candidates best first; only the best match is searched.
			if (results.size() > 0) {
				str = results.get(0);
			}

			SearchEditText.setText(str.trim());

			ThreadS();

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The list is cleared and redrawn before the thread starts, so old rows vanish while the
	 * search runs. showDialog creates progressDialog, which updateResults later dismisses.
	 */
	public void ThreadS() {

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(SearchEditText.getWindowToken(), 0);

		list.clear();
		adapter.notifyDataSetChanged();
		resulttext.setBackgroundColor(Color.TRANSPARENT);
		resulttext.setText("");
		// Thread

		Thread thread = new Thread(null, SearchThread);
		thread.start();

		showDialog(PROGRESS_DIALOG);
	}

	// Background search, then post the UI update
	private Runnable SearchThread = new Runnable() {

		// If sleep is interrupted, updateResults is never posted and the progress dialog stays up.
		// Search catches its own exceptions, so a failed search still posts the update.
		public void run() {

			try {
				Thread.sleep(500);
				Search();

				handler.post(updateResults);
			} catch (Exception e) {
			}

		}

	};
	// Update the UI with the search results
	private Runnable updateResults = new Runnable() {

		// Runs on the UI thread. It copies found into list and then clears found, so the next
		// search starts from empty.
		public void run() {

			progressDialog.dismiss();
			removeDialog(PROGRESS_DIALOG);
			list.addAll(found);
			found.clear();
			adapter.notifyDataSetChanged();
			resulttext.setBackgroundColor(0xFFFF6500);
			resulttext.setTextColor(Color.BLACK);
			resulttext.setText(" " + listviewcnt + " results for" + " \""
					+ SearchEditText.getText() + "\"");

		}
	};

	// Press back twice to finish
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			backcnt++;

			if (backcnt > 1)
				this.finish();
			else
				Toast.makeText(this, R.string.Press_back, Toast.LENGTH_LONG)
						.show();

			return true;
		} else {
			return super.onKeyDown(keyCode, event);

		}
	}

	/**
	 * Closes any handle still open first; if that close fails, it returns false without opening.
	 * openOrCreateDatabase would create an empty file, so Search calls this only after db_FileChk
	 * succeeds.
	 */
	public boolean DBOPEN(String DBNM) {

		boolean ret = false;

		queryTime_start = System.currentTimeMillis();

		if (DBCLOSE())
			try {
				mDatabase = openOrCreateDatabase(DBNM,
						MODE_PRIVATE, null);
				if (mDatabase.isOpen() == true) {
					Log.d("DB", "DB OPEN OK!");
				}
				ret = true;
			} catch (Exception e) {
				Log.e("DB", "DB OPEN Error_", e);
				return ret;
			}
		return ret;
	}

	/**
	 * A null or already closed handle counts as success. It returns false only when close throws,
	 * and in that case no timing is logged.
	 */
	public boolean DBCLOSE() {
		try {
			if (mDatabase != null && mDatabase.isOpen() == true) {
				mDatabase.close();
				if (mDatabase.isOpen() == false) {
					Log.d("DB", "DB CLOSE OK!");
				}
			}
		} catch (Exception e) {
			Log.e("DB", "DB CLOSE Error_", e);
			return false;
		}
		queryTime_end = System.currentTimeMillis();

		Log.d("DD", "Query Time : " + (queryTime_end - queryTime_start) / 1000.0
				+ " sec");
		return true;
	}

	// Song list adapter
	private class SongListAdapter extends ArrayAdapter<SongList> {
		private ArrayList<SongList> items;

		public SongListAdapter(Context context, int textViewResourceId,
				ArrayList<SongList> items) {
			super(context, textViewResourceId, items);
			this.items = items;

		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
				img.setImageResource(songTypeIcon(0,
						Integer.parseInt(p.getSongType())));
				nt.setText(nationLabel(0, Integer.parseInt(p.getCountry())));

				st.setText(p.getSingerName());
				if (p.getLicence().equals("0"))
					not.setText(p.getSongNo());
				else
					not.setText("");

			}

			return v;

		}
	}

	// Function grid adapter
	class ImageAdapter extends BaseAdapter {

		int[] picture = { R.drawable.menu_00, R.drawable.menu_01,
				R.drawable.menu_02, R.drawable.menu_03, R.drawable.menu_04,
				R.drawable.menu_05, R.drawable.menu_06, R.drawable.menu_07,
				R.drawable.menu_08, R.drawable.menu_09, R.drawable.menu_10,
				R.drawable.menu_11, R.drawable.menu_12, R.drawable.menu_13,
				R.drawable.menu_14, R.drawable.menu_15, R.drawable.menu_16,
				R.drawable.menu_17, R.drawable.menu_18, R.drawable.menu_19,
				R.drawable.menu_20, R.drawable.menu_21, R.drawable.menu_22,
				R.drawable.menu_23, R.drawable.menu_24, R.drawable.menu_25 };

		int[] menuStr = { R.string.TMPhone_menu01, R.string.TMPhone_menu02,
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
				R.string.TMPhone_menu25, R.string.TMPhone_menu26 };

		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
		}

		/**
		 * menuStr's length must match picture's, and the positions 0 to 25 handled in the grid
		 * click switch.
		 */
		public int getCount() {
			return menuStr.length;
		}

		public Object getItem(int position) {
			// Returns the drawable id as a boxed Integer.
			return picture[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// Each cell is an image with a caption below
			View v;
			ImageView iv;
			TextView tv;

			// Inflates a fresh cell on every call and ignores convertView.
			LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.tmphone_slidemenu, null);

			iv = (ImageView) v.findViewById(R.id.icon_image);
			tv = (TextView) v.findViewById(R.id.icon_text);
			iv.setAdjustViewBounds(false);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			iv.setPadding(0, 0, 0, 5);
			iv.setImageResource(picture[position]);
			tv.setText(menuStr[position]);

			return v;
		}

	}
}
