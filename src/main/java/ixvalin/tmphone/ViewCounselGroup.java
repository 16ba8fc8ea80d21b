/*
 * Shows the TMPhone_newsong screen inside this navigation group: it starts that activity through
 * the local activity manager and puts the activity window's decor view in place with replaceView.
 */
package ixvalin.tmphone;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

public class ViewCounselGroup extends NavigationGroupActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent sort = new Intent(this, TMPhone_newsong.class);
	    sort.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    View view = getLocalActivityManager()
	        .startActivity("TMPhone_newsong", sort)
	        .getDecorView();
	        
	    replaceView(view);
	    
	}
	
	@Override
	public void onBackPressed() {
		Log.d("MK", "Back Key VIEW...5");
		super.onBackPressed();
	}
}
