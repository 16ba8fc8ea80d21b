/*
 * Searches the YouTube data feed for the song passed in the intent and lists the videos found,
 * playing one on tap and offering download links on long press. A background thread fetches a page
 * of results, GetYouTubeEntries parses the XML into parallel lists that share one index per video,
 * and updateResults then copies the titles into the list's backing data on the UI thread. Reaching
 * the bottom of the list asks for the next page, and the loading flag lets only one page fetch run
 * at a time. The download path asks a web service for a video's file links and shows them in a
 * chooser dialog.
 */
package ixvalin.tmphone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Xml;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TMPhone_youtube extends ListActivity {

	/**
	 * Parallel lists with one entry per video in feed order: index i of each list belongs to the
	 * same video, and getView reads all of them at the row's position, so they must stay the same
	 * length. They only grow, since each page is appended.
	 */
	List<String> title = new ArrayList<String>();
	List<String> thumbnailUrl = new ArrayList<String>();
	List<String> videoUrl = new ArrayList<String>();
	List<String> Comment = new ArrayList<String>();
	List<String> Duration = new ArrayList<String>();
	List<String> rating = new ArrayList<String>();
	List<String> viewCount = new ArrayList<String>();
	// The titles the list shows: updateResults copies them from title on the UI thread
	List<String> shownTitle = new ArrayList<String>();

	/**
	 * Filled by GetYoutubeDownData from one reply; entry i of each list describes one download
	 * link, and item i of the chooser picks DownUrl entry i.
	 */
	List<String> DownUrl = new ArrayList<String>();
	List<String> FileType = new ArrayList<String>();
	List<String> Quality = new ArrayList<String>();

	String TitleName;
	String SingerName;

	/**
	 * Start index of the feed page, 1-based. With mResults at 10 the scroll listener moves it
	 * through 1, 11, 21, 31, 41, 51 and stops once it reaches 50 or more, so at most six pages of
	 * ten are requested.
	 */
	int startidx = 1;
	int mResults = 10;
	int lposition = 0;
	/**
	 * True from ThreadS until updateResults runs; while it is set, neither the scroll listener nor
	 * onResume starts another fetch.
	 */
	boolean loading = false;

	private CMyArrayAdapter adapter;

	/**
	 * Both handlers are made while the activity is built on the UI thread, so runnables posted to
	 * them from the worker threads run on the UI thread.
	 */
	private Handler handler = new Handler();
	private Handler handler2 = new Handler();

	private static final int VIEW_ID = Menu.FIRST;
	private static final int DOWNLOAD_ID = Menu.FIRST + 1;
	private final int PROGRESS_DIALOG = 0;

	public MyProgressDialog progressDialog;

	private ListView lv;

	private HttpClient mClient;
	private HttpGet mGetMethod;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tmphone_youtube);

		// The adapter's count comes from shownTitle, but getView reads the parallel lists by
		// position; this lines up because shownTitle is only ever filled as a copy of title, whose
		// existing entries never move.
		adapter = new CMyArrayAdapter(this, shownTitle);
		setListAdapter(adapter);

		lv = getListView();
		registerForContextMenu(lv);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				lposition = position;
				PlayYoutube(position);
			}
		});

		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returning true consumes the long press; the download check reads the chosen row
				// from lposition on its worker thread.
				lposition = position;
				ThreadS_DownloadChk();
				return true;
			}
		});

		// 리스트뷰 스크롤링 되는지 리스너 등록
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// Fires when the last row is visible, e.g. first 5 plus 6 visible equals 11 of 11
				// rows. The empty list before the first load is skipped so it does not trigger
				// paging.
				if ((firstVisibleItem + visibleItemCount) == totalItemCount
						&& totalItemCount != 0) {
					if (startidx < 50 && !loading) {
						// startidx advances before the fetch starts, so GetYoutubeData asks for
						// the next page rather than the same one.
						startidx = startidx + mResults;
						ThreadS();
					}
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		Intent i = getIntent();
		// The song and singer names are read from the launching intent on every resume and shown
		// in the title bar as "song (singer)".
		TitleName = i.getStringExtra("SONG_NAME");
		SingerName = i.getStringExtra("SINGER_NAME");

		getWindow().setTitle(TitleName + " (" + SingerName + ")");
		// the videos found are kept when the user comes back, e.g. from a video
		if (!loading && title.isEmpty()) {
			ThreadS();
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		PlayYoutube(position);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// The header uses the row that the click listeners saved in lposition.
		menu.setHeaderTitle(title.get(lposition));
		menu.add(0, VIEW_ID, 0, R.string.YouTube_View);
		menu.add(0, DOWNLOAD_ID, 0, R.string.YouTube_Down);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case VIEW_ID:
			PlayYoutube(lposition);
			return true;
		case DOWNLOAD_ID:
			ThreadS_DownloadChk();
			return true;
		}

		return super.onContextItemSelected(item);
	}

	private void PlayYoutube(int position) {
		String vStr = videoUrl.get(position)
				.replace("http://www.youtube.com/watch?v=", "vnd.youtube:")
				.replace("&feature=youtube_gdata_player", "");
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(vStr));
		startActivity(i);
	}

	/**
	 * Runs on the worker thread: it builds the feed query from startidx and mResults, fetches it
	 * and appends the parsed videos to the lists; only keyword1 is put into the query.
	 */
	private void GetYoutubeData(String keyword1, String keyword2) {
		try {
			String optStr = "&start-index=" + startidx + "&max-results="
					+ mResults;
			// Dots and hyphens become spaces before encoding, so "Mr.Big-Hit" is sent as
			// Mr+Big+Hit.
			keyword1 = keyword1.replace(".", " ").replace("-", " ");
			keyword1 = URLEncoder.encode(keyword1, "UTF-8");

			String uri = "http://gdata.youtube.com/feeds/api/videos?vq="
					+ keyword1 + optStr;

			mClient = new DefaultHttpClient();
			mGetMethod = new HttpGet();
			mGetMethod.setURI(new URI(uri));

			HttpResponse resp = mClient.execute(mGetMethod);
			// On any other status nothing is parsed and the lists stay as they were; the caller
			// still posts updateResults.
			if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream is = resp.getEntity().getContent();
				GetYouTubeEntries(is);
				is.close();
			}
		} catch (final Exception e) {
			Log.i("YoutubeData", e.toString());
			// The toast is posted to the handler because this code runs on the worker thread, not
			// the UI thread.
			handler.post(new Runnable() {
				public void run() {
					Toast.makeText(getApplicationContext(), "YouTube Error : " + e.getMessage(),
							Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	/**
	 * Streams the feed with a pull parser and sorts each value by element name and depth: depth 3
	 * elements are title, content, rating and statistics, and depth 4 elements are thumbnail,
	 * player and duration. Each value is appended to its list, and every entry's end tag fills the
	 * gaps so the lists keep one slot per title.
	 */
	private void GetYouTubeEntries(InputStream is)
			throws XmlPullParserException, IOException {

		String nameSpace = null;
		String parserName = null;
		Integer depth = 0;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new InputStreamReader(is));

		int ratingflag = 0;
		int commentflag = 0;

		String szOrigTitle = null;
		String szTempTitle = null;

		for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser
				.next()) {

			depth = parser.getDepth();

			switch (eventType) {
			case XmlPullParser.START_TAG:
				parserName = parser.getName();
				if (depth == 4) {
					if (parserName.equals("thumbnail")) {

						// Takes only the first thumbnail after each new title: the comparison is
						// by reference, and each title read is a new string object, so later
						// thumbnails under the same title find equal references and are skipped.
						if (szTempTitle != szOrigTitle) {
							szTempTitle = szOrigTitle;
							String url = parser.getAttributeValue(nameSpace,
									"url");
							thumbnailUrl.add(url);
						}

					} else if (parserName.equals("player")) {
						String url = parser.getAttributeValue(nameSpace, "url");
						videoUrl.add(url);
					} else if (parserName.equals("duration")) {
						String duration = parser.getAttributeValue(nameSpace,
								"seconds");
						Duration.add(duration);
					}
				}
				if (depth == 3) {
					if (parserName.equals("rating")) {
						String average = parser.getAttributeValue(nameSpace,
								"average");
						rating.add(average);
						ratingflag = 1;
					}
					if (parserName.equals("statistics")) {
						String count = parser.getAttributeValue(nameSpace,
								"viewCount");
						viewCount.add(count);
					}
				}

				break;
			case XmlPullParser.END_TAG:
				parserName = parser.getName();
				// At each entry's end, an entry with no rating gets "0" and one with no content
				// text gets an empty comment, then both flags reset for the next entry.
				if (parserName.equals("entry")) {
					if (ratingflag == 0) {
						rating.add("0");
					}
					if (commentflag == 0) {
						Comment.add("");
					}
					// an entry without a thumbnail, player, duration or statistics keeps the lists
					// in step with the titles
					while (thumbnailUrl.size() < title.size()) {
						thumbnailUrl.add("");
					}
					while (videoUrl.size() < title.size()) {
						videoUrl.add("");
					}
					while (Duration.size() < title.size()) {
						Duration.add("0");
					}
					while (viewCount.size() < title.size()) {
						viewCount.add("0");
					}
					commentflag = 0;
					ratingflag = 0;
				}
				break;
			case XmlPullParser.TEXT:
				// parserName holds the name of the last tag seen, so text at depth 3 is taken as
				// the content of that title or content element.
				final String value = parser.getText();
				if (depth == 3) {
					if (parserName.equals("title")) {
						szOrigTitle = value;
						title.add(value);
					}
					if (parserName.equals("content")) {
						Comment.add(value);
						commentflag = 1;
					}
				}

				break;
			}
		}
	}

	/**
	 * Builds each row from the parallel lists at the row's position, inflating a new row view on
	 * every call.
	 */
	private class CMyArrayAdapter extends ArrayAdapter<Object> {
		Context context;

		CMyArrayAdapter(Context context, List titles) {
			super(context, R.layout.youtube_row, titles);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			View row = inflater.inflate(R.layout.youtube_row, null);

			TextView titleView = (TextView) row.findViewById(R.id.title);
			TextView commentView = (TextView) row.findViewById(R.id.content);
			TextView durationView = (TextView) row.findViewById(R.id.duration);
			TextView viewCountView = (TextView) row
					.findViewById(R.id.viewCount);

			RatingBar ratingbarView = (RatingBar) row
					.findViewById(R.id.ratingbar);

			WebView thumbnailView = (WebView) row.findViewById(R.id.thumbnail);

			thumbnailView.setFocusable(false);
			thumbnailView.setInitialScale(100);

			String szThumbnailUrl = thumbnailUrl.get(position);
			String szTitle = title.get(position);
			String szComment = Comment.get(position);
			String szDuration = Duration.get(position);
			String szViewCount = viewCount.get(position);

			// A missing rating was stored as "0", so the bar then shows no stars.
			Float szRating = Float.valueOf(rating.get(position));

			// Time Format
			int nDuration = Integer.parseInt(szDuration);
			// Seconds become mm:ss, e.g. 245 is 4 min 5 s shown as 04:05, and 42 is shown as
			// 00:42; the string must parse as an int, which the padding default "0" does.
			if (nDuration >= 60) {
				int nMinute = nDuration / 60;
				int nSecond = nDuration % 60;
				szDuration = String.format("%02d", nMinute) + ":"
						+ String.format("%02d", nSecond);
			} else {
				szDuration = "00:" + String.format("%02d", nDuration);
			}

			// 0x7f000000 is ARGB black at about half opacity, drawn behind the duration text.
			durationView.setBackgroundColor(0x7f000000);

			titleView.setText(szTitle);
			commentView.setText(szComment);
			thumbnailView.loadUrl(szThumbnailUrl);
			durationView.setText(szDuration);
			viewCountView.setText(szViewCount + " views");
			ratingbarView.setRating(szRating);

			return row;
		}
	}

	/**
	 * Lists the Quality labels from the last download check; picking item n toasts its label and
	 * opens DownUrl entry n.
	 */
	private void DialogRadio() {
		final CharSequence[] QualityList = Quality
				.toArray(new CharSequence[Quality.size()]);
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setIcon(R.drawable.youtube);
		alt_bld.setTitle(R.string.YouTube_Down);
		alt_bld.setItems(QualityList, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				Toast.makeText(getApplicationContext(), QualityList[item], Toast.LENGTH_SHORT)
						.show();
				Youtube_Down(DownUrl.get(item));
			}
		});
		AlertDialog alert = alt_bld.create();
		alert.show();
	}

	/**
	 * Hands the link to whatever app handles a view intent for that URI.
	 */
	private void Youtube_Down(String downUrlList) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		Uri u = Uri.parse(downUrlList);
		i.setData(u);
		startActivity(i);
	}

	/**
	 * Runs on the worker thread: it sends the chosen video's link to a web service and reads one
	 * download option from each line of the reply.
	 */
	private void GetYoutubeDownData() {
		try {
			String addr = videoUrl.get(lposition)
					.replace("&feature=youtube_gdata_player", "");

			addr = "http://songbox.example/kwave/youtube/youtube.php?url="
					+ addr;

			HttpGet httpget = new HttpGet(addr);
			DefaultHttpClient client = new DefaultHttpClient();

			HttpResponse response = client.execute(httpget);

			BufferedReader br = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent()));

			// Clearing first leaves only this reply's options for DialogRadio to show.
			DownUrl.clear();
			FileType.clear();
			Quality.clear();

			while (true) {
				String line = br.readLine();
				if (line == null) {
					break;
				}

				// A line holds link, file type and quality separated by <br>, e.g.
				// "u<br>mp4<br>720p" gives three parts; lines with fewer parts are skipped.
				String[] array = line.split("<br>");
				if (array.length < 3) {
					continue;
				}
				DownUrl.add(array[0].trim());
				FileType.add(array[1].trim());
				Quality.add(array[2].trim());

				Log.i("YoutubeData", array[0].trim() + "_" + array[1].trim()
						+ "_" + array[2].trim());
			}

			br.close();

		} catch (Exception e) {
			Log.i("GetYoutubeDownData", e.getMessage());
		}
	}

	/**
	 * Starts a page fetch: it closes any open progress dialog, sets loading, runs YoutubeThread
	 * and shows a new progress dialog that updateResults closes.
	 */
	public void ThreadS() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		loading = true;
		Thread thread = new Thread(null, YoutubeThread);
		thread.start();

		progressDialog = MyProgressDialog.show(this, "", "", true, true, null);
	}

	private Runnable YoutubeThread = new Runnable() {
		public void run() {
			try {
				Thread.sleep(500);

				GetYoutubeData(TitleName, SingerName);
				// updateResults is posted on success and on failure alike, so loading is cleared
				// and the dialog closed either way.
				handler.post(updateResults);
			} catch (Exception e) {
				handler.post(updateResults);
				Log.i("YoutubeData", e.getMessage());
			}
		}
	};

	private Runnable updateResults = new Runnable() {
		public void run() {
			// The adapter's data changes here on the UI thread, together with
			// notifyDataSetChanged.
			shownTitle.clear();
			shownTitle.addAll(title);
			loading = false;
			adapter.notifyDataSetChanged();

			progressDialog.dismiss();
			removeDialog(PROGRESS_DIALOG);
		}
	};

	/**
	 * Works like ThreadS for the download check: the worker runs GetYoutubeDownData and
	 * updateResults2 then opens the chooser.
	 */
	public void ThreadS_DownloadChk() {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			Thread thread = new Thread(null, Youtube_ChkThread);
			thread.start();

			progressDialog = MyProgressDialog.show(this, "", "", true, true,
					null);
		} catch (Exception e) {
			Log.i("ThreadS_DownloadChk", e.getMessage());
		}
	}

	private Runnable Youtube_ChkThread = new Runnable() {
		public void run() {
			try {
				Thread.sleep(500);

				GetYoutubeDownData();
				handler2.post(updateResults2);
			} catch (Exception e) {
				// Posted after a failure too, so the chooser shows whatever the lists held when
				// the worker stopped.
				handler2.post(updateResults2);
				Log.i("Youtube_ChkThread", e.getMessage());
			}
		}
	};

	private Runnable updateResults2 = new Runnable() {
		public void run() {
			progressDialog.dismiss();
			DialogRadio();
		}
	};
}
