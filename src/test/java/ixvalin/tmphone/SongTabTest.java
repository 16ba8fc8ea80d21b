/*
 * Robolectric tests of the song tab. They cover the first-start download of the song database,
 * title search and its length rules, simplified columns under zh-rCN, falling back to the server
 * when the file is gone, the keyboard's search action, voice search, and the back key's
 * confirm-to-leave step. Results are read from the banner and from User.rows.
 */
package ixvalin.tmphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import ixvalin.tmphone.host.Host;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StandIns;

@RunWith(RobolectricTestRunner.class)
public class SongTabTest {

	@After
	public void tearDown() {
		Host.stop();
	}

	@Test
	public void firstStartDownloadsTheSongDB() throws Exception {
		TMPhone app = Host.start();

		// By the time Host.start returns, the download has reached 100 % and the dialog is closed.
		download_dialog dialog = (download_dialog) ShadowDialog.getLatestDialog();
		assertFalse(dialog.isShowing());
		assertEquals("DB Downloading...100 %", User.text(dialog.getWindow().getDecorView(), R.id.progress_Txt));
		assertTrue(app.getDatabasePath("2pM.sql").length() > 0);
	}

	@Test
	public void startWithTheSongDBShowsNoDownload() throws Exception {
		File db = RuntimeEnvironment.getApplication().getDatabasePath("2pM.sql");
		db.getParentFile().mkdirs();
		// With a ready database copied into place before start, TMPhone finds the file and creates
		// no dialog.
		Files.copy(StandIns.songDB().toPath(), db.toPath());

		Host.start();

		assertEquals(null, ShadowDialog.getLatestDialog());
	}

	@Test
	public void findListsTheSongsOfTheLocalDB() throws Exception {
		Activity song = Host.start().getCurrentActivity();

		assertEquals(" 1 results for \"月亮代\"", User.search(song, R.id.SongEdit, "月亮代", R.id.FindBtn));
		assertEquals(Arrays.asList("月亮代表我的心|國|鄧麗君|" + R.drawable.tp_1), User.rows(song));
	}

	@Test
	public void oneOrTwoCharactersMatchExactlyAndLongerInputAsAPrefix() throws Exception {
		Activity song = Host.start().getCurrentActivity();

		// Two characters must match a whole title, so 甜蜜 finds nothing, while three characters
		// match 甜蜜蜜 as a prefix.
		assertEquals(" 0 results for \"甜蜜\"", User.search(song, R.id.SongEdit, "甜蜜", R.id.FindBtn));
		assertEquals(" 1 results for \"甜蜜蜜\"", User.search(song, R.id.SongEdit, "甜蜜蜜", R.id.FindBtn));
		// The letters qt find 晴天 as the only result.
		assertEquals(" 1 results for \"qt\"", User.search(song, R.id.SongEdit, "qt", R.id.FindBtn));
		assertEquals(Arrays.asList("晴天|國|周杰倫|" + R.drawable.tp_4), User.rows(song));
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void localeCNShowsTheGB2Columns() throws Exception {
		Activity song = Host.start().getCurrentActivity();

		User.search(song, R.id.SongEdit, "愛拼才", R.id.FindBtn);
		// The row shows the simplified title and singer, the country 台, and the icon for that
		// song's type.
		assertEquals(Arrays.asList("爱拼才会赢|台|叶启田|" + R.drawable.tp_3), User.rows(song));
	}

	@Test
	public void withoutTheSongDBTheServerAnswers() throws Exception {
		TMPhone app = Host.start();
		// Deleting the file after start leaves the tab with no local database, so searches go to
		// the server and must follow the same length rules.
		assertTrue(app.getDatabasePath("2pM.sql").delete());
		Activity song = app.getCurrentActivity();

		assertEquals(" 1 results for \"月亮代\"", User.search(song, R.id.SongEdit, "月亮代", R.id.FindBtn));
		assertEquals(Arrays.asList("月亮代表我的心|國|鄧麗君|" + R.drawable.tp_1), User.rows(song));
		assertEquals(" 0 results for \"甜蜜\"", User.search(song, R.id.SongEdit, "甜蜜", R.id.FindBtn));
	}

	@Test
	public void theKeyboardsSearchActionFinds() throws Exception {
		Activity song = Host.start().getCurrentActivity();
		EditText box = (EditText) song.findViewById(R.id.SongEdit);

		box.setText("稻香");
		// The IME search action runs the same search as the Find button.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

		assertEquals(" 1 results for \"稻香\"", User.banner(song));
	}

	@Test
	public void voiceSearchRunsTheRecognizersAnswer() throws Exception {
		TMPhone app = Host.start();
		Activity song = app.getCurrentActivity();

		song.findViewById(R.id.VoiceBtn).performClick();
		Intent asked = Host.answer(app, song, new Intent().putStringArrayListExtra(
				RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("晴天", "情天"))));

		// The tab asks for speech recognition with its own prompt, then searches the first result
		// and puts it in the box.
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
		assertEquals("請輸入歌名", asked.getStringExtra(RecognizerIntent.EXTRA_PROMPT));
		assertEquals(" 1 results for \"晴天\"", User.banner(song));
		assertEquals("晴天", ((TextView) song.findViewById(R.id.SongEdit)).getText().toString());
	}

	@Test
	public void backShowsAHintThenClosesTheScreen() throws Exception {
		// Each pass starts a new app and opens one tab; the machine tab is left out.
		for (String tab : new String[] { "song", "singer", "newhit", "favourite" }) {
			TMPhone app = Host.start();
			Host.tab(app, tab);

			// The first back press is consumed and only shows the hint toast; the second one
			// finishes the app.
			assertTrue(app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
			assertEquals("再按一次返回鍵離開", ShadowToast.getTextOfLatestToast());
			assertFalse(app.isFinishing());
			app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertTrue(tab, app.isFinishing());
			// The app is stopped inside the loop because each pass starts its own; tearDown still
			// calls Host.stop after the last pass.
			Host.stop();
		}
	}
}
