package ixvalin.tmphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import ixvalin.tmphone.host.Host;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StandIns;

@RunWith(RobolectricTestRunner.class)
public class YouTubeTest {

	@After
	public void tearDown() {
		Host.stop();
	}

	/** Chooses the YouTube item of the first song found for the title, as a user does. */
	private static Intent youTubeItem(String title) throws Exception {
		// Host.start returns only after the first-start download dialog has closed, and the
		// current activity is the screen that holds the song search box.
		Activity song = Host.start().getCurrentActivity();
		User.search(song, R.id.SongEdit, title, R.id.FindBtn);
		// Row 0 is the first song found and item 3 of its menu is the YouTube entry; the intent it
		// starts is taken from the application's queue rather than run.
		User.choose(User.tapRow(song, 0, false), 3);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Opens the video list that the YouTube item asks for, and waits for its first page. */
	private static ActivityController<TMPhone_youtube> open(Intent item) {
		ActivityController<TMPhone_youtube> screen = Robolectric.buildActivity(TMPhone_youtube.class, item).setup();
		TMPhone_youtube videos = screen.get();
		// The page counts as loaded once the list has rows and the progress dialog is gone.
		Host.waitFor(() -> videos.getListView().getCount() > 0 && !videos.progressDialog.isShowing());
		return screen;
	}

	/** Opens the YouTube item of the first song found for the title, as a user does. */
	private static TMPhone_youtube videosOf(String title) throws Exception {
		return open(youTubeItem(title)).get();
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void listsTheVideosTheFeedFindsForTheSong() throws Exception {
		TMPhone_youtube videos = videosOf("月亮代");

		assertEquals("月亮代表我的心 (鄧麗君)",
				((TextView) videos.getWindow().getDecorView().findViewById(android.R.id.title)).getText().toString());
		// The first page holds 10 videos; more videos match, and the next ones arrive only when
		// the list is scrolled to its end, as the tests below show.
		assertEquals(10, videos.getListView().getCount());
		View first = row(videos.getListView(), 0);
		assertEquals("月亮代表我的心 鄧麗君", User.text(first, R.id.title));
		assertEquals("1977 錄音室版本", User.text(first, R.id.content));
		assertEquals("03:32", User.text(first, R.id.duration));
		assertEquals("1250000 views", User.text(first, R.id.viewCount));
		assertEquals(4.9f, ((RatingBar) first.findViewById(R.id.ratingbar)).getRating(), 0.5f);
		// The thumbnail is a WebView that loads the image URL the feed gives for the video id.
		assertEquals("http://gdata.youtube.com/vi/moon0000001/default.jpg",
				shadowOf((WebView) first.findViewById(R.id.thumbnail)).getLastLoadedUrl());
	}

	@Test
	public void durationsShowAsMinutesAndSeconds() throws Exception {
		TMPhone_youtube videos = videosOf("月亮代");

		// 60 seconds shows as 01:00 and 59 as 00:59: whole minutes and the remaining seconds, each
		// padded to two digits.
		assertEquals("01:00", User.text(row(videos.getListView(), 2), R.id.duration));
		assertEquals("00:59", User.text(row(videos.getListView(), 3), R.id.duration));
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPage() throws Exception {
		TMPhone_youtube videos = videosOf("月亮代");
		ListView list = videos.getListView();

		list.setSelection(9);
		// Runs 100 ms of the main looper's scheduled time so the list applies the selection and
		// its scroll listener sees the last row.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Host.waitFor(() -> list.getCount() == 12 && !videos.progressDialog.isShowing());

		assertEquals("月亮代表我的心 長笛", User.text(row(list, 11), R.id.title));
	}

	@Test
	public void theListLaysOutWhileTheNextPageIsRead() throws Exception {
		TMPhone_youtube videos = videosOf("月亮代");
		ListView list = videos.getListView();

		// Calls the listener directly with first 0, 10 visible and 10 in all, which puts the last
		// row in view and starts the read of the next page.
		shadowOf(list).getOnScrollListener().onScroll(list, 0, 10, 10);
		long deadline = System.currentTimeMillis() + 15000;
		// Polls the activity's title list without running the main looper, so the next page is
		// read but not yet given to the adapter when the layout below happens.
		while (videos.title.size() < 12 && System.currentTimeMillis() < deadline) {
			Thread.sleep(10);
		}
		// moved by its parent, as when a view above it changes size, the list lays out unmeasured
		list.layout(list.getLeft(), list.getTop() + 1, list.getRight(), list.getBottom() + 1);
		// The count reaches 12 only after the looper runs the pending update; an exception from
		// the layout above fails the test first.
		Host.waitFor(() -> list.getCount() == 12);
	}

	@Test
	public void scrollingAgainWhileAPageLoadsSkipsNoPage() throws Exception {
		TMPhone_youtube videos = videosOf("月亮代");
		ListView list = videos.getListView();
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();

		scroll.onScroll(list, 0, 10, 10);
		// A second end-of-list event while the first read is still running; the list must still
		// end with exactly 12 rows.
		scroll.onScroll(list, 0, 10, 10);
		Host.waitFor(() -> !videos.progressDialog.isShowing());

		assertEquals(12, list.getCount());
	}

	@Test
	public void comingBackToTheListKeepsItsVideos() throws Exception {
		ActivityController<TMPhone_youtube> screen = open(youTubeItem("月亮代"));
		TMPhone_youtube videos = screen.get();

		// Pausing and resuming must neither clear nor refetch the rows; the wait lets any progress
		// dialog opened on resume close before counting.
		screen.pause().resume();
		Host.waitFor(() -> !videos.progressDialog.isShowing());

		assertEquals(10, videos.getListView().getCount());
	}

	@Test
	public void aVideoWithoutDurationOrViewsKeepsTheRowsInStep() throws Exception {
		TMPhone_youtube videos = videosOf("甜蜜蜜");

		assertEquals("00:00", User.text(row(videos.getListView(), 0), R.id.duration));
		assertEquals("0 views", User.text(row(videos.getListView(), 0), R.id.viewCount));
		assertEquals("甜蜜蜜 鄧麗君", User.text(row(videos.getListView(), 1), R.id.title));
		assertEquals("03:33", User.text(row(videos.getListView(), 1), R.id.duration));
		assertEquals("2100000 views", User.text(row(videos.getListView(), 1), R.id.viewCount));
	}

	@Test
	public void aFeedThatCannotBeReachedIsReported() throws Exception {
		Intent open = youTubeItem("晴天");
		// The intent is taken first, while the servers answer, because the song search needs them;
		// only then are connections dropped.
		StandIns.unreachable(true);

		TMPhone_youtube videos = Robolectric.buildActivity(TMPhone_youtube.class, open).setup().get();
		Host.waitFor(() -> !videos.progressDialog.isShowing());

		// The failure shows as a toast starting with this text, and the list stays empty.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("YouTube Error : "));
		assertEquals(0, videos.getListView().getCount());
	}

	@Test
	public void tappingAVideoPlaysIt() throws Exception {
		TMPhone_youtube videos = videosOf("晴天");

		videos.getListView().performItemClick(row(videos.getListView(), 1), 1, 1);

		Intent play = nextStarted();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		// The tapped row's video id is opened as a vnd.youtube URI in a view intent.
		assertEquals("vnd.youtube:sunny000002", play.getDataString());
	}

	@Test
	public void aLongPressOffersTheDownloadsAndAChoiceOpensIt() throws Exception {
		TMPhone_youtube videos = videosOf("晴天");
		ListView list = videos.getListView();

		// Earlier dialogs are cleared, and the wait skips the progress dialog shown while the
		// download choices are fetched, stopping at the choices dialog.
		ShadowDialog.reset();
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
		Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& !(ShadowDialog.getLatestDialog() instanceof MyProgressDialog));
		AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(2, choices.getListView().getCount());
		// Each choice is labelled by its quality; choosing item 1 starts a view of that choice's
		// URL, built from the video id, quality and type.
		assertEquals("360p", choices.getListView().getAdapter().getItem(1).toString());
		shadowOf(choices).clickOnItem(1);

		assertEquals("http://songbox.example/kwave/youtube/get/sunny000001/360p.mp4", nextStarted().getDataString());
	}
}
