/*
 * Stand-in for JSR-135's VideoControl, which MicroEmulator does not have:
 * just the members WaterCanvas uses.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control {

        int USE_DIRECT_VIDEO = 1;

        Object initDisplayMode(int mode, Object arg);

        void setDisplayLocation(int x, int y);

        void setDisplayFullScreen(boolean fullScreenMode) throws MediaException;

        void setVisible(boolean visible);

        byte[] getSnapshot(String imageType) throws MediaException;
}
