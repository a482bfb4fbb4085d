/* Stand-in for the AppLovin MAX SDK (an ad service): only what AdNetwork calls. */
package com.applovin.mediation;

public interface MaxAd {
	String getAdUnitId();
}
