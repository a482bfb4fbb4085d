/*
 * Sends the availability, close and click events of an interstitial network as maps.
 */
package plugin.tpnads;

/**
 * Reports an interstitial network's zones to the game.
 */
public class InterstitialWrapper extends AdWrapper {

	public InterstitialWrapper(TPNAdNetwork network) {
		super(network);
	}

	public void notifyAvailabilityChanged(String zoneId, boolean available) {
		send("interstitialAvailabilityChanged", "zoneId", zoneId, "available", available);
	}

	public void notifyClosed(String zoneId) {
		send("interstitialClosed", "zoneId", zoneId);
	}

	/**
	 * Unlike the other events it carries no zoneId, so the game gets only
	 * {name=interstitialClicked}.
	 */
	public void notifyClicked() {
		send("interstitialClicked");
	}
}
