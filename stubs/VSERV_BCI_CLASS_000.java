/*
 * Stand-in for the wrapper that Vserv generates for this MIDlet: no ad is shown.
 * At the start it runs the MIDlet's own start once; at the end it ends the MIDlet.
 */
import javax.microedition.midlet.MIDlet;

public class VSERV_BCI_CLASS_000 {

        static MIDlet started;

        MIDlet midlet;

        public VSERV_BCI_CLASS_000(MIDlet m) {
                midlet = m;
        }

        public void showAtStart() {
                if (started != midlet) {
                        started = midlet;
                        ((WaterEffect) midlet).VSERV_BCI_orgApp_Start_001();
                }
        }

        public void showAtEnd() {
                midlet.notifyDestroyed();
        }
}
