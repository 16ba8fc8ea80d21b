package ixvalin.tmphone.host;

import android.app.Activity;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import ixvalin.tmphone.TMPhone;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The host's part: starts TMPhone as the launcher does, and lets the app's threads finish. */
public final class Host {
	private static Object savedFlags;

	private Host() {
	}

	/** LocalActivityManager fails on SDK 35 while the SDK-sandbox activity flag is on. */
	public static TMPhone start() {
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		savedFlags = ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS");
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		return Robolectric.buildActivity(TMPhone.class).setup().get();
	}

	public static void stop() {
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", savedFlags);
	}

	/** Shows a tab, as a tap on it does, and gives back its activity. */
	public static Activity tab(TMPhone app, String tag) {
		app.getTabHost().setCurrentTabByTag(tag);
		ShadowLooper.idleMainLooper();
		return app.getLocalActivityManager().getActivity(tag);
	}

	/** Runs the main looper until the app's work shows the expected state. */
	public static void waitFor(BooleanSupplier done) {
		long deadline = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out");
			}
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
