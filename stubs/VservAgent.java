// Stand-in for the Vserv ad SDK's VservAgent (an ad service, not available here): it shows no ad,
// and showAtEnd ends the app as the end-of-app ad ends it once closed.
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class VservAgent {
	private MIDlet midlet;

	public VservAgent(MIDlet midlet, Hashtable config) {
		this.midlet = midlet;
	}

	public void showAtEnd() {
		midlet.notifyDestroyed();
	}
}
