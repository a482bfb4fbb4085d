/*
 * Forwards every lifecycle call of the game's activity, and every activity result, to each
 * listener in TPNEnvironment.activityListeners, in the order the listeners were registered. Before
 * any listener runs, onCreate publishes the activity through TPNEnvironmentBase.setActivity, so a
 * listener's own onCreate can already reach it.
 */
package br.com.tapps.tpnlibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import plugin.tpnlibrarybase.TPNActivityListener;
import plugin.tpnlibrarybase.TPNEnvironmentBase;

/**
 * The game's activity. It makes itself the environment's activity and hands each lifecycle call
 * to the registered listeners.
 */
public class TPNActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TPNEnvironmentBase.setActivity(this);
		// Each method calls super first and then the listeners. Nothing replays earlier calls, so
		// a listener registered after onCreate gets only the calls that come after it.
		for (TPNActivityListener listener : TPNEnvironment.activityListeners) listener.onCreate();
	}

	@Override
	protected void onStart() {
		super.onStart();
		for (TPNActivityListener listener : TPNEnvironment.activityListeners) listener.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		for (TPNActivityListener listener : TPNEnvironment.activityListeners) listener.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		for (TPNActivityListener listener : TPNEnvironment.activityListeners) listener.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		for (TPNActivityListener listener : TPNEnvironment.activityListeners) listener.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (TPNActivityListener listener : TPNEnvironment.activityListeners) listener.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The three arguments reach every listener unchanged, so each listener must pick out its
		// own requestCode.
		for (TPNActivityListener listener : TPNEnvironment.activityListeners) {
			listener.onActivityResult(requestCode, resultCode, data);
		}
	}
}
