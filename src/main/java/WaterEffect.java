/*
 * Application lifecycle for the water effect. startApp calls showAtStart on a VservAgent and a
 * VSERV_BCI_CLASS_000 built with this MIDlet. VSERV_BCI_orgApp_Start_001 makes a WaterCanvas
 * current and runs its loop on a new thread. exit calls destroyApp(true), then showAtEnd on both
 * objects.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

        public class WaterEffect extends MIDlet {

        public void VSERV_BCI_orgApp_Start_001() {
                try {
                        WaterCanvas canvas = new WaterCanvas(this);
                        Display.getDisplay(this).setCurrent(canvas);
                        // Runs the canvas's endless run loop on its own thread so this method
                        // returns while the effect keeps updating.
                        Thread myThread = new Thread(canvas);
                       
                        // Starting thread
                        myThread.start();
                } catch (Exception ex) {
                        ex.printStackTrace();
                }
        }

        /**
                Pause application Method.
        */
        public void pauseApp() {
        }
        /**
                Destroy application Method
                @param unconditional <b>true</b> unconditional exit, <b>false</b> allow the MIDlet to control when it can close.
        */
        public void destroyApp(boolean unconditional) {
        }

        public void exit2() {
        }

        /**
                Exit application Method
        */
        public void exit() {
                destroyApp(true);
                new VservAgent(this).showAtEnd();
                new VSERV_BCI_CLASS_000(this).showAtEnd();
        }

        public void VSERV_BCI_orgApp_Start_000() {
                new VservAgent(this).showAtStart();
        }

        protected void startApp() {
                new VservAgent(this).showAtStart();
                new VSERV_BCI_CLASS_000(this).showAtStart();
        }
}
