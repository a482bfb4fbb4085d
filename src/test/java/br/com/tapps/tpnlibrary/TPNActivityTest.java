/*
 * Checks that building TPNActivity makes it the environment's activity, and that a registered
 * listener sees the whole lifecycle and one activity result in order. The activity runs under
 * Robolectric, each listener call is recorded as a string, and the full list is compared once at
 * the end.
 */
package br.com.tapps.tpnlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import plugin.tpnlibrarybase.TPNActivityListener;
import plugin.tpnlibrarybase.TPNEnvironmentBase;

@RunWith(RobolectricTestRunner.class)
public class TPNActivityTest {

	@Test
	public void startSetsTheActivityAndHandsOnEachLifecycleCall() {
		final List<String> calls = new ArrayList<>();
		// The listener is registered before the activity is built, so it also receives onCreate.
		TPNEnvironment.registerActivityListeners(new TPNActivityListener() {
			@Override public void onCreate() { calls.add("create"); }
			@Override public void onStart() { calls.add("start"); }
			@Override public void onResume() { calls.add("resume"); }
			@Override public void onPause() { calls.add("pause"); }
			@Override public void onStop() { calls.add("stop"); }
			@Override public void onDestroy() { calls.add("destroy"); }
			@Override public void onActivityResult(int requestCode, int resultCode, Intent data) { calls.add("result " + requestCode + " " + resultCode); }
		});
		// setup drives create, start and resume, which fill the first three entries.
		ActivityController<TPNActivity> controller = Robolectric.buildActivity(TPNActivity.class).setup();
		TPNActivity activity = controller.get();
		assertSame(activity, TPNEnvironmentBase.getActivity().get());
		assertSame(activity, TPNEnvironment.getActivity());

		Intent request = new Intent("pick");
		activity.startActivityForResult(request, 7);
		// receiveResult delivers the result for the request started just above, so
		// onActivityResult gets 7 and RESULT_OK. Because RESULT_OK is -1, the entry reads "result
		// 7 -1".
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent());
		controller.pause().stop().destroy();
		// Pause, stop and destroy follow the result because the controller drives them afterwards.
		assertEquals(Arrays.asList("create", "start", "resume", "result 7 -1", "pause", "stop", "destroy"), calls);
	}
}
