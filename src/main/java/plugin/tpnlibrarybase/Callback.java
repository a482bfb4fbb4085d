/*
 * Is the single path by which plug-ins report to the game, one map per event.
 */
package plugin.tpnlibrarybase;

import java.util.Map;

/**
 * What the game hands to a plug-in to get its events back, as maps.
 */
public interface Callback {
	void invokeWithLove(Map<String, Object> map);
}
