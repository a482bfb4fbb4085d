/*
 * Declares the cache-then-show calls for rewarded ads; the results come back as
 * IncentivizedWrapper events.
 */
package plugin.tpnads;

/**
 * A network that serves rewarded ("incentivized") ads, one cached ad per zone id.
 */
public interface TPNIncentivizedNetwork {
	void cacheIncentivized(String zoneId);
	void showIncentivized(String zoneId);
}
