// Stand-in for the Vserv ad SDK's VservAgent (an ad service, not available here): it shows no ad,
// and showAtEnd ends the app as the end-of-app ad ends it once closed.
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class VservAgent {
	// the app that an end-of-app ad has ended: it ends once, however many agents it called
	private static MIDlet ended;

	private MIDlet midlet;

	public VservAgent(MIDlet midlet, Hashtable config) {
		this.midlet = midlet;
	}

	public void showAtEnd() {
		if (ended != midlet) {
			ended = midlet;
			midlet.notifyDestroyed();
		}
	}
}
