/*
 * Sends the availability, close and click events of a rewarded network as maps, each keyed by zone
 * id.
 */
package plugin.tpnads;

/**
 * Reports a rewarded ("incentivized") network's zones to the game.
 */
public class IncentivizedWrapper extends AdWrapper {

	public IncentivizedWrapper(TPNAdNetwork network) {
		super(network);
	}

	public void notifyAvailabilityChanged(String zoneId, boolean available) {
		send("incentivizedAvailabilityChanged", "zoneId", zoneId, "available", available);
	}

	/**
	 * rewarded tells the game whether to grant the reward; AdNetworkTest expects false when the
	 * show failed or the ad was closed early.
	 */
	public void notifyClosed(String zoneId, boolean rewarded) {
		send("incentivizedClosed", "zoneId", zoneId, "rewarded", rewarded);
	}

	public void notifyClicked(String zoneId) {
		send("incentivizedClicked", "zoneId", zoneId);
	}
}
