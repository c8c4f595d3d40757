/*
 * Stand-in for the phone's camera: MicroEmulator's Manager gives no player for
 * "capture://video". This one shadows it (the stubs' classes come before the
 * MicroEmulator jar) and hands out a camera whose snapshot is the bytes of the
 * picture file named by the system property "camera.picture".
 */
package javax.microedition.media;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import javax.microedition.media.control.VideoControl;

public final class Manager {

        public static Player createPlayer(String locator) throws IOException, MediaException {
                // A null locator gives MediaException here, whereas JSR-135's Manager throws
                // IllegalArgumentException.
                if (!"capture://video".equals(locator)) {
                        throw new MediaException("No player for " + locator);
                }
                return new Camera();
        }

        static class Camera implements Player, VideoControl {

                public Control getControl(String controlType) {
                        return "VideoControl".equals(controlType) ? this : null;
                }

                public byte[] getSnapshot(String imageType) throws MediaException {
                        String picture = System.getProperty("camera.picture");
                        try {
                                // The imageType argument is ignored and the file's bytes come back
                                // as they are. A real VideoControl encodes the snapshot in the
                                // requested format.
                                return Files.readAllBytes(Paths.get(picture));
                        } catch (Exception e) {
                                throw new MediaException("No snapshot from " + picture + ": " + e);
                        }
                }

                // Members that draw or play nothing here

                public void setDisplayFullScreen(boolean fullScreenMode) {
                }

                public Object initDisplayMode(int mode, Object arg) {
                        return null;
                }

                public void setDisplayLocation(int x, int y) {
                }

                public void setVisible(boolean visible) {
                }

                public void realize() {
                }

                public void prefetch() {
                }

                public void start() {
                }

                public void stop() {
                }

                public void deallocate() {
                }

                public void close() {
                }

                public long setMediaTime(long now) {
                        return 0;
                }

                public long getMediaTime() {
                        return 0;
                }

                public int getState() {
                        return 0;
                }

                public long getDuration() {
                        return 0;
                }

                public String getContentType() {
                        return null;
                }

                public void setLoopCount(int count) {
                }

                public void addPlayerListener(PlayerListener playerListener) {
                }

                public void removePlayerListener(PlayerListener playerListener) {
                }

                public Control[] getControls() {
                        return null;
                }
        }
}
