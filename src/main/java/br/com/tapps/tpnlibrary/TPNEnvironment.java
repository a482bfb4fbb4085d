/*
 * Holds the one static list of lifecycle listeners that TPNActivity walks, and reads the current
 * activity back from TPNEnvironmentBase.
 */
package br.com.tapps.tpnlibrary;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import plugin.tpnlibrarybase.TPNActivityListener;
import plugin.tpnlibrarybase.TPNEnvironmentBase;

/**
 * The library's side of the environment: the same activity as TPNEnvironmentBase, and the one
 * list of listeners that TPNActivity hands its lifecycle calls to.
 */
public class TPNEnvironment {

	/**
	 * A listener added twice gets every call twice, because add keeps duplicates.
	 */
	static final List<TPNActivityListener> activityListeners = new ArrayList<TPNActivityListener>();

	public static Activity getActivity() {
		// Gives null before any TPNActivity has been created, or once the weakly held activity has
		// been collected.
		return TPNEnvironmentBase.getActivity().get();
	}

	public static void registerActivityListeners(TPNActivityListener listener) {
		activityListeners.add(listener);
	}
}
