/*
 * Writes a 2x3 test picture to a temporary PNG once for the class and points the camera stub at
 * it. Each test then launches the WaterEffect MIDlet in MicroEmulator's headless launcher and
 * waits until its WaterCanvas shows the camera. snapshot() goes on to press 5 and waits for the
 * water effect. The MIDlet runs on the emulator's threads, so checks poll the canvas fields and
 * the screen through waitFor instead of reading them once. disturbed() reads the canvas's water
 * buffers to tell where ripples are.
 */
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.junit.BeforeClass;
import org.junit.Test;
import static org.junit.Assert.*;

/**
 * Starts the MIDlet as the phone does, in MicroEmulator's headless launcher,
 * with the camera stand-in pointed at a 2x3 test picture.
 */
public class WaterEffectTest {

        /**
         * Row-major, two pixels a row and three rows, so the pixel at column c and row r is
         * PICTURE[r * 2 + c].
         */
        static final int[] PICTURE = { 0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00, 0x00FFFF, 0xFF00FF };

        /**
         * Both are set by start() and replaced on every launch.
         */
        MIDlet midlet;
        WaterCanvas canvas;

        @BeforeClass
        public static void writePicture() throws Exception {
                BufferedImage picture = new BufferedImage(2, 3, BufferedImage.TYPE_INT_RGB);
                // A scansize of 2 makes each pair of entries one row of the image.
                picture.setRGB(0, 0, 2, 3, PICTURE, 0, 2);
                File file = File.createTempFile("camera", ".png");
                file.deleteOnExit();
                ImageIO.write(picture, "png", file);
                // The Manager stub reads this property on every snapshot, so the file must exist
                // for the whole run.
                System.setProperty("camera.picture", file.getPath());
        }

        void start() throws Exception {
                Headless.main(new String[] { "--usesystemclassloader", "WaterEffect" });
                midlet = MIDletBridge.getCurrentMIDlet();
                waitFor(() -> Display.getDisplay(midlet).getCurrent() instanceof WaterCanvas);
                canvas = (WaterCanvas) Display.getDisplay(midlet).getCurrent();
                // a key before the first paint shows the camera leaves run() no video control to take a snapshot with
                waitFor(() -> canvas.cameraVisible);
        }

        DisplayAccess phone() {
                return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        }

        void snapshot() throws Exception {
                start();
                phone().keyPressed(Canvas.KEY_NUM5);
                waitFor(() -> canvas.currentState == canvas.STATE_WATER_EFFECT);
                // a paint that comes before the snapshot is in
                canvas.paint(Image.createImage(canvas.getWidth(), canvas.getHeight()).getGraphics());
                waitFor(() -> canvas.newind != 0); // run() sets the buffers once the snapshot is in
        }

        /**
         * Polls up to 1000 times, 10 ms apart (about ten seconds), then asserts once more, so a
         * condition that never holds fails the test instead of hanging it.
         */
        static void waitFor(BooleanSupplier condition) throws InterruptedException {
                for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++)
                        Thread.sleep(10);
                assertTrue(condition.getAsBoolean());
        }

        /** How many water cells are disturbed within the given distance of (x, y), in both buffers. */
        int disturbed(int x, int y, int distance) {
                int count = 0;
                int width = canvas.imgWidth;
                // With width 4 and height 3, size is 12 and i = 16 gives cell (16 - 4) % 12 = 0,
                // the top-left cell of the second buffer, just as i = 4 does in the first.
                int size = width * canvas.imgHeight; // the two buffers lie one after the other, a row in

                for (int i = 0; i < canvas.output_data.length; i++) {
                        int cell = (i - width) % size;
                        // A cell counts when it is non-zero and lies inside the square of
                        // half-side distance around (x, y).
                        if (canvas.output_data[i] != 0 && Math.abs(cell % width - x) <= distance && Math.abs(cell / width - y) <= distance)
                                count++;
                }
                return count;
        }

        @Test
        public void startOpensTheCamera() throws Exception {
                start();
                assertEquals(canvas.STATE_CAMERA, canvas.currentState);
        }

        @Test
        public void firstKeyShowsTheSnapshotScaledToTheCanvas() throws Exception {
                snapshot();
                int width = canvas.screenWidth;
                int height = canvas.screenHeight;
                int[] shown = new int[width * height];

                // The emulator's display image is refreshed on its own thread, so the comparison
                // is retried until it matches.
                waitFor(() -> {
                        DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage().getRGB(shown, 0, width, 0, 0, width, height);
                        // below the "Exit" label, each sixth of the screen is one pixel of the picture
                        for (int y = 20; y < height; y++)
                                for (int x = 0; x < width; x++)
                                        if ((shown[y * width + x] & 0xFFFFFF) != PICTURE[(y * 3 / height) * 2 + x * 2 / width])
                                                return false;
                        return true;
                });
        }

        @Test
        public void keysMoveTheDisturbancePoint() throws Exception {
                snapshot();
                int x = canvas.keyX;
                int y = canvas.keyY;

                phone().keyPressed(Canvas.KEY_NUM6);
                phone().keyPressed(canvas.getKeyCode(Canvas.RIGHT));
                // Two presses give 6, so each key that moves right steps by 3.
                waitFor(() -> canvas.keyX == x + 6);

                phone().keyPressed(Canvas.KEY_NUM2);
                phone().keyPressed(canvas.getKeyCode(Canvas.UP));
                waitFor(() -> canvas.keyY == y - 6);

                // Setting the fields puts the point one step from the left and bottom edges, so
                // the next two keys must wrap it to the opposite edges.
                canvas.keyX = 1;
                canvas.keyY = canvas.screenHeight - 1;
                phone().keyPressed(canvas.getKeyCode(Canvas.LEFT));
                phone().keyPressed(Canvas.KEY_NUM8);
                waitFor(() -> canvas.keyX == canvas.screenWidth - 3 && canvas.keyY == 0);

                // MicroEmulator's keypad gives 1, 3, 7 and 9 game actions; a QWERTY keypad gives digits none
                WaterCanvas qwerty = new WaterCanvas(midlet) {
                        public int getGameAction(int key) {
                                return key >= '0' && key <= '9' ? 0 : super.getGameAction(key);
                        }
                };
                // This canvas is never shown, so its state is set by hand to make keyPressed act
                // on it.
                qwerty.currentState = qwerty.STATE_WATER_EFFECT;
                qwerty.keyPressed('h'); // H is 6
                qwerty.keyPressed('t'); // T is 2
                assertEquals(3, qwerty.keyX);
                assertEquals(qwerty.screenHeight - 3, qwerty.keyY);
        }

        @Test
        public void touchDisturbsTheWaterAtThePointer() throws Exception {
                snapshot();

                // This is called straight on the canvas from the test thread, so the disturbance
                // is in the buffers before the assertion reads them without waiting.
                canvas.pointerPressed(20, 150);
                assertTrue(disturbed(20, 150, 20) > 0);
                assertEquals(0, disturbed(150, 30, 20));

                // Waits for the water to calm, so the drag below is checked against still water.
                waitFor(() -> disturbed(0, 0, 1000) == 0);
                canvas.pointerDragged(150, 30);
                assertTrue(disturbed(150, 30, 20) > 0);
                assertEquals(0, disturbed(20, 150, 20));
        }

        @Test
        public void ripplesSpreadAndDieAway() throws Exception {
                snapshot();
                // This goes through the emulator's pointer path, unlike the direct calls in the
                // test above.
                phone().pointerPressed(20, 150);

                waitFor(() -> disturbed(150, 30, 20) > 0);
                // The water counts as settled only when no cell is disturbed and the ripple array
                // is equal to data again.
                waitFor(() -> disturbed(0, 0, 1000) == 0 && Arrays.equals(canvas.ripple, canvas.data));
        }

        @Test
        public void hashOrExitLabelEndsTheMIDlet() throws Exception {
                start();
                phone().keyPressed('#');
                // A null context means the MIDlet has ended.
                waitFor(() -> MIDletBridge.getMIDletContext(midlet) == null);

                // Launches a second MIDlet in the same JVM to test the other way out.
                snapshot();
                // (10, 10) lies in the top 20 rows, where the "Exit" label is drawn.
                phone().pointerPressed(10, 10);
                waitFor(() -> MIDletBridge.getMIDletContext(midlet) == null);
        }
}
