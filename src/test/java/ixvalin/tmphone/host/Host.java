package ixvalin.tmphone.host;

import android.app.Activity;
import android.app.ComponentCaller;
import android.app.Dialog;
import android.content.Intent;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import ixvalin.tmphone.TMPhone;
import ixvalin.tmphone.download_dialog;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubs.StandIns;

/** The host's part: starts TMPhone as the launcher does, and lets the app's threads finish. */
public final class Host {
	/**
	 * The real feature flags, kept only on the first start so that a second start does not save
	 * the fake in their place.
	 */
	private static Object savedFlags;

	private Host() {
	}

	/**
	 * Starts the stand-ins and TMPhone, and lets its first start finish (the song DB download).
	 * LocalActivityManager fails on SDK 35 while the SDK-sandbox activity flag is on.
	 */
	public static TMPhone start() throws Exception {
		// StandIns start once per JVM; the machine's queue and the reachable state are reset on
		// every start so one test's state does not reach the next.
		StandIns.start();
		StandIns.machine().clear();
		StandIns.unreachable(false);
		// The real flags are wrapped, so every other flag keeps its value and only the sandbox
		// flag is off.
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		if (savedFlags == null) {
			savedFlags = ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS");
		}
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		TMPhone app = Robolectric.buildActivity(TMPhone.class).setup().get();
		// Only download_dialog is waited for; any other latest dialog is left as it is.
		Dialog download = ShadowDialog.getLatestDialog();
		if (download instanceof download_dialog) {
			waitFor(() -> !download.isShowing());
		}
		return app;
	}

	public static void stop() {
		if (savedFlags != null) {
			ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", savedFlags);
			savedFlags = null;
		}
	}

	/** Shows a tab, as a tap on it does, and gives back its activity. */
	public static Activity tab(TMPhone app, String tag) {
		app.getTabHost().setCurrentTabByTag(tag);
		// Lets the tab start its activity before it is looked up.
		ShadowLooper.idleMainLooper();
		return app.getLocalActivityManager().getActivity(tag);
	}

	/** Hands a started activity's result back to the tab that asked for it, as the host does. */
	public static Intent answer(TMPhone app, Activity tab, Intent result) {
		IntentForResult asked = ((ShadowActivity) Shadow.extract(app)).getNextStartedActivityForResult();
		// The result goes through the TabActivity with the child's embedded id, so it reaches the
		// child that asked.
		ReflectionHelpers.callInstanceMethod(Activity.class, app, "dispatchActivityResult",
				ClassParameter.from(String.class, ReflectionHelpers.getField(tab, "mEmbeddedID")),
				ClassParameter.from(int.class, asked.requestCode),
				ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, result),
				ClassParameter.from(ComponentCaller.class, null), ClassParameter.from(String.class, "result"));
		return asked.intent;
	}

	/** Runs the main looper until the app's work shows the expected state. */
	public static void waitFor(BooleanSupplier done) {
		// 15 seconds in all; the condition is checked before any looper run, so one already true
		// returns at once.
		long deadline = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out");
			}
			ShadowLooper.idleMainLooper();
			try {
				// Gives the app's background threads time between looper runs.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
