// Stand-in for the Vserv ad SDK's interstitial class VSERV_BCI_CLASS_000: the
// real SDK shows an ad at start and at exit. This one shows none and hands
// control straight back to the MIDlet.
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class VSERV_BCI_CLASS_000 {
	private final MIDlet midlet;

	public VSERV_BCI_CLASS_000(MIDlet midlet, Hashtable config) {
		this.midlet = midlet;
	}

	public void showAtStart() {
		((GameMIDlet) midlet).VSERV_BCI_orgApp_Start_000();
		((GameMIDlet) midlet).VSERV_BCI_orgApp_Start_001();
	}

	public void showAtEnd() {
		midlet.notifyDestroyed();
	}
}
