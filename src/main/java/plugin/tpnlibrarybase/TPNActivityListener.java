/*
 * Mirrors the activity's lifecycle calls without their arguments, except for the activity result,
 * so a plug-in can follow the activity without subclassing it.
 */
package plugin.tpnlibrarybase;

import android.content.Intent;

/**
 * Gets each lifecycle call of the game's activity once it is registered with the environment.
 */
public interface TPNActivityListener {
	void onCreate();
	void onStart();
	void onResume();
	void onPause();
	void onStop();
	void onDestroy();
	void onActivityResult(int requestCode, int resultCode, Intent data);
}
