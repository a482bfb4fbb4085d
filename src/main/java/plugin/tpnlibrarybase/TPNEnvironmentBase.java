/*
 * Keeps a weak reference to the current game activity for plug-ins to read. Each setActivity
 * replaces the reference object instead of changing the old one.
 */
package plugin.tpnlibrarybase;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Holds the game's activity for the plug-ins. It is set by the library's activity when it is
 * created, and is weakly held so a destroyed activity is not kept alive.
 */
public class TPNEnvironmentBase {

	/**
	 * Starts as an empty reference, so getActivity().get() gives null until an activity is set.
	 */
	private static WeakReference<Activity> activity = new WeakReference<Activity>(null);

	/**
	 * Callers must call get() and check for null on each use, because the referent can be
	 * collected at any time.
	 */
	public static WeakReference<Activity> getActivity() {
		return activity;
	}

	public static void setActivity(Activity activity) {
		TPNEnvironmentBase.activity = new WeakReference<Activity>(activity);
	}
}
