/*
 * Turns each notify call of a wrapper into one event map and hands it to the Callback held by its
 * TPNAdNetwork; the subclasses choose the event name and the keys.
 */
package plugin.tpnads;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the ad wrappers. Each notify call becomes one event map on the Callback that the game
 * gave to the network.
 */
public abstract class AdWrapper {

	private final TPNAdNetwork network;

	protected AdWrapper(TPNAdNetwork network) {
		this.network = network;
	}

	/**
	 * Sends {"name": name} with the given keys and values, which alternate.
	 */
	protected void send(String name, Object... keysAndValues) {
		Map<String, Object> event = new HashMap<String, Object>();
		event.put("name", name);
		for (int i = 0; i < keysAndValues.length; i += 2) {
			// Keys and values alternate, so send("x", "zoneId", "r") gives {name=x, zoneId=r}. An
			// odd count runs past the end of the array on the last key.
			event.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		// Needs start to have run, because the callback is set only there.
		network.callback.invokeWithLove(event);
	}
}
