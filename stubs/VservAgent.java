/*
 * Stand-in for the Vserv ad service's agent: no ad is shown, both calls return.
 */
import javax.microedition.midlet.MIDlet;

public class VservAgent {

        public VservAgent(MIDlet midlet) {
        }

        public void showAtStart() {
        }

        public void showAtEnd() {
        }
}
