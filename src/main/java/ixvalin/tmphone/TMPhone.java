/*
 * Main screen: a TabActivity that builds five tabs, each hosting its own activity. On start it
 * checks whether the song database file exists, and when it does not, it shows a download dialog.
 */
package ixvalin.tmphone;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import java.io.File;

public class TMPhone extends TabActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TabHost tabHost = getTabHost();
		// Tests open tabs by these tag strings, so the tags and the callers that use them must
		// stay in step.
		addTab(tabHost, "song", R.string.tab_song, new Intent(this, TMPhone_song.class));
		addTab(tabHost, "singer", R.string.tab_singer, new Intent(this, TMPhone_singer.class));
		addTab(tabHost, "newhit", R.string.tab_newhit, new Intent(this, ViewCounselGroup.class));
		addTab(tabHost, "favourite", R.string.tab_favourite, new Intent(this,
				TMPhone_favourite.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		addTab(tabHost, "machine", R.string.tab_machine, new Intent(this, TMPhone_machine.class));

		// The song DB is fetched once, into the databases folder where the tabs look for it
		File songDB = getDatabasePath("2pM.sql");
		if (!songDB.exists()) {
			// The databases folder is created first so the download has somewhere to write; mkdirs
			// returns false when the folder already exists, and that result is ignored.
			songDB.getParentFile().mkdirs();
			new download_dialog(this).show();
		}
	}

	private void addTab(TabHost tabHost, String tag, int label, Intent intent) {
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(getString(label)).setContent(intent));
	}
}
