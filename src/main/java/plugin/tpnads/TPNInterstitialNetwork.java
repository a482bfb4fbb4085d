/*
 * Declares the cache-then-show calls for interstitials plus a ready check; the results come back
 * as InterstitialWrapper events.
 */
package plugin.tpnads;

/**
 * A network that serves interstitials, one cached ad per zone id.
 */
public interface TPNInterstitialNetwork {
	void cacheInterstitial(String zoneId);
	void showInterstitial(String zoneId);
	boolean hasInterstitialReady(String zoneId);
}
