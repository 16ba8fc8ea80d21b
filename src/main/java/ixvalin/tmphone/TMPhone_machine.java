/*
 * Shows the tmphone_machine layout as a screen with no behaviour of its own.
 */
package ixvalin.tmphone;

import android.app.Activity;
import android.os.Bundle;

public class TMPhone_machine extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tmphone_machine);
    }
}
