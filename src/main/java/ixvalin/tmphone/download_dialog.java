/*
 * Downloads the song database file into the app's databases folder while showing its progress in
 * an untitled dialog. Creating the dialog starts an AsyncTask that copies the file in 1 KB blocks,
 * publishes percent progress to the bar and text, and dismisses the dialog when the copy ends or
 * fails. A failed copy deletes the partial file. Dismiss listeners passed to setOnDismissListener
 * are dropped.
 */
package ixvalin.tmphone;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public final class download_dialog extends Dialog {

	ProgressBar mDownProgressBar;
	TextView progress_Txt;
	private String ROOT_FOLDER = "";
	private String dbname = "2pM.sql";

	public download_dialog(Context context) {
		super(context);

		// The files folder path becomes the databases path, e.g. /data/data/pkg/files/ turns into
		// /data/data/pkg/databases/; replace changes every "files" in the path.
		ROOT_FOLDER = context.getFilesDir().getAbsolutePath() + "/";
		ROOT_FOLDER = ROOT_FOLDER.replace("files", "databases");

		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.download_dialog);

		mDownProgressBar = (ProgressBar) findViewById(R.id.progressBar_dn);
		progress_Txt = (TextView) findViewById(R.id.progress_Txt);

		progress_Txt.setText("DB Downloading...");

		getDBFile();
	}

	public void getDBFile() {
		DownloadFile downloadFile = new DownloadFile();
		downloadFile.execute("http://songbox.example/admin/db/" + dbname);
	}

	private class DownloadFile extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... Url) {
			try {
				URL url = new URL(
						Url[0]);
				URLConnection conexion = url.openConnection();
				conexion.connect();
				// getContentLength gives -1 when the server sends no length, which the check below
				// handles.
				int lengthOfFile = conexion.getContentLength();
				InputStream input = new BufferedInputStream(url.openStream());
				OutputStream output = new FileOutputStream(ROOT_FOLDER + dbname);
				byte data[] = new byte[1024];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					total += count;
					// a server that sends no length gets no percentage
					if (lengthOfFile > 0) {
						// total is a long so total * 100 cannot overflow; e.g. 5120 of 20480 bytes
						// gives 25.
						int progress = (int) (total * 100 / lengthOfFile);
						publishProgress(progress);
					}
					output.write(data, 0, count);
				}
				output.flush();
				output.close();
				input.close();
				dismiss();
			} catch (Exception e) {
				Log.d("DD", "__" + e.getMessage());
				// a partial file would be taken for the song DB: without it, searches ask the
				// server and the next start downloads again
				new File(ROOT_FOLDER + dbname).delete();
				dismiss();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			progress_Txt.setText("DB Downloading..." + progress[0] + " %");
			mDownProgressBar.setProgress(progress[0]);
		}
	}

	// Dismiss listeners are ignored.
	@Override
	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
	}

}
