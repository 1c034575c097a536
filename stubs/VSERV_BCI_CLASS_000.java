// Stand-in for the Vserv ad SDK's VSERV_BCI_CLASS_000 (an ad service, not available here):
// like the VservAgent stand-in, no ad; showAtEnd ends the app.
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class VSERV_BCI_CLASS_000 extends VservAgent {
	public VSERV_BCI_CLASS_000(MIDlet midlet, Hashtable config) {
		super(midlet, config);
	}
}
