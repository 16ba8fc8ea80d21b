/*
 * Checks the tab bar that TMPhone builds: five tabs with their labels in order, the song tab
 * current at start with its Find button visible, and the machine tab opening TMPhone_machine.
 */
package ixvalin.tmphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TabWidget;
import android.widget.TextView;

import ixvalin.tmphone.host.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TMPhoneTest {

	@After
	public void tearDown() {
		Host.stop();
	}

	@Test
	public void startsWithFiveTabsAndOpensTheSongAndMachineScreens() throws Exception {
		TMPhone app = Host.start();

		TabWidget tabs = app.getTabWidget();
		String[] labels = { "歌曲", "歌手", "新歌/排行", "我的最愛", "機台" };
		assertEquals(labels.length, tabs.getTabCount());
		for (int i = 0; i < labels.length; i++) {
			// Each tab's label is read from the standard title view inside its indicator.
			TextView label = (TextView) tabs.getChildTabViewAt(i).findViewById(android.R.id.title);
			assertEquals(labels[i], label.getText().toString());
		}
		assertTrue(app.getCurrentActivity() instanceof TMPhone_song);
		assertTrue(app.getCurrentActivity().findViewById(R.id.FindBtn).isShown());

		assertTrue(Host.tab(app, "machine") instanceof TMPhone_machine);
	}
}
