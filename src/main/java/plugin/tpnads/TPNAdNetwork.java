/*
 * Starts an ad network in a fixed order: the subclass adds its wrappers, the game's Callback is
 * stored, and then the subclass's init gets the parameters.
 */
package plugin.tpnads;

import android.os.Bundle;

import java.util.ArrayList;

import plugin.tpnlibrarybase.Callback;

/**
 * Base of an ad network. The game starts a network with start, and gets the wrappers' events on
 * the Callback it gives there.
 */
public abstract class TPNAdNetwork {

	protected final ArrayList<AdWrapper> wrappers = new ArrayList<AdWrapper>();
	/**
	 * Package-private so that AdWrapper.send can read it; it stays null until start runs.
	 */
	Callback callback;

	/**
	 * The wrappers are added and can reach the Callback before init runs, so the network can
	 * notify them from then on.
	 */
	public void start(Callback callback, Bundle params) {
		addWrappers();
		this.callback = callback;
		init(params);
	}

	protected abstract void addWrappers();

	protected abstract void init(Bundle params);

	/**
	 * AdNetworkTest expects this to show nothing until the SDK's init has run.
	 */
	public abstract void showMediationDebugger();
}
