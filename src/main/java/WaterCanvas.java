/*
 * Shows the live camera preview, then on a key press or touch switches to a water effect built
 * from one camera still. A background thread takes the still, scales it to the screen, and from
 * then on keeps stepping an integer wave height map kept in two buffers. It uses each height to
 * shift where every screen pixel samples the still. Keys and touches add bumps to the height map,
 * and paint draws the resulting pixel array. The run loop and paint share the inside flag, and a
 * still is taken only once the state is STATE_WATER_EFFECT and img has been set to null.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;
import javax.microedition.midlet.MIDlet;

public class WaterCanvas extends Canvas implements Runnable {

        //Class variables

        Player mPlayer;
        /**
         * Set up by startVideoControl on the first camera-state paint; run also uses it to take
         * the still.
         */
        VideoControl mVideoControl;

        final int STATE_CAMERA = 0;
        final int STATE_WATER_EFFECT = 1;

        //Logical variables

        Image img;
        int imgWidth;
        int imgHeight;
        /**
         * Scaled still pixels that the effect samples from, row-major with imgWidth pixels per
         * row.
         */
        int[] data;
        /**
         * Effect output drawn by paint; it stays null until the still exists, so paint draws
         * nothing before then.
         */
        int[] ripple;

        /**
         * Both height maps live in one array of imgWidth*(imgHeight+2)*2 shorts; oldind and newind
         * give where each map's first row starts.
         */
        short[] output_data;

        /**
         * oldind and newind swap on every rippleEffect pass; mapind walks the map at oldind during
         * the pass.
         */
        int oldind;
        int newind;
        int mapind;
        int pixelIndex = 0;
        /**
         * Half-size of a bump: with 3, addRippleEffect raises a 6 by 6 block.
         */
        int riprad = 3;

        /**
         * Set while rippleEffect or paint is working; run skips its step and repaint while it is
         * set.
         */
        boolean inside = false;

        /**
         * Cursor for key-made bumps, centred on the image once the still is taken.
         */
        int keyX;
        int keyY;

        MIDlet midlet;
        int fishX = 100;
        int fishY = 100;

        int currentState = STATE_CAMERA;

        /**
         * Read once when the canvas is built; keys wrap the cursor against these values and run
         * scales the still to them.
         */
        int screenHeight = getHeight(); // screen height
        int screenWidth = getWidth(); // screen width

        /**
         * Holds the message of the last failed try at full-screen video.
         */
        String processString = "";

        boolean cameraVisible;

        /**
         * Only turns on stack trace printing in startVideoControl.
         */
        boolean DEBUG = false;

        //Class constructor

        WaterCanvas(MIDlet m) {
                midlet = m;

                try {
                        // The player must be realized before startVideoControl can get its
                        // VideoControl.
                        mPlayer = Manager.createPlayer("capture://video");
                        mPlayer.realize();
                        setFullScreenMode(true);
                        // Loading an image here makes img non-null, so run takes no still while in
                        // the camera state; the first input sets img to null to ask for one.
                        img = Image.createImage("/bikini.jpg");
                } catch (Exception e) {
                        e.printStackTrace();
                }
        }

        /**
        Release Key method.
        @param key Key code.
        */
        public void keyReleased(int key) {
                // Releases and repeats run the whole keyPressed logic, so one press and release
                // moves the cursor and adds a bump twice.
                keyPressed(key);
        }

        /**
        Repeat Key method.
        @param key Key code.
        */
        public void keyRepeated(int key) {
                keyPressed(key);
        }

        /**
        Press Key method.
        @param key Key code.
        */
        public void keyPressed(int key) {
                // The game action comes from the raw key code, before any letter remapping below.
                int gameAction = getGameAction(key);

                boolean keyChanged = false;

                //Checking if the keyboard used by this device is a Qwerty keypad

                if (getGameAction(Canvas.KEY_NUM0) == 0 && getGameAction(Canvas.KEY_NUM1) == 0 && getGameAction(Canvas.KEY_NUM2) == 0 && getGameAction(Canvas.KEY_NUM3) == 0 && getGameAction(Canvas.KEY_NUM4) == 0 && getGameAction(Canvas.KEY_NUM5) == 0 && getGameAction(Canvas.KEY_NUM6) == 0 && getGameAction(Canvas.KEY_NUM7) == 0 && getGameAction(Canvas.KEY_NUM8) == 0 && getGameAction(Canvas.KEY_NUM9) == 0) {
                        // keyChanged lets only the first matching mapping apply.
                        if (key == 106) {
                                key = Canvas.KEY_POUND;
                                keyChanged = true;
                        } // J key -> # key

                        if (key == 117 && !keyChanged) {
                                key = Canvas.KEY_STAR;
                                keyChanged = true;
                        } // U key -> * key

                        if (key == 109 && !keyChanged) {
                                key = Canvas.KEY_NUM0;
                                keyChanged = true;
                        } // M key -> 0 key

                        if (key == 114 && !keyChanged) {
                                key = Canvas.KEY_NUM1;
                                keyChanged = true;
                        } // R key -> 1 key

                        if (key == 116 && !keyChanged) {
                                key = Canvas.KEY_NUM2;
                                keyChanged = true;
                        } // T key -> 2 key

                        if (key == 121 && !keyChanged) {
                                key = Canvas.KEY_NUM3;
                                keyChanged = true;
                        } // Y key -> 3 key

                        if (key == 102 && !keyChanged) {
                                key = Canvas.KEY_NUM4;
                                keyChanged = true;
                        } // F key -> 4 key

                        if (key == 103 && !keyChanged) {
                                key = Canvas.KEY_NUM5;
                                keyChanged = true;
                        } // G key -> 5 key

                        if (key == 104 && !keyChanged) {
                                key = Canvas.KEY_NUM6;
                                keyChanged = true;
                        } // H key -> 6 key

                        if (key == 118 && !keyChanged) {
                                key = Canvas.KEY_NUM7;
                                keyChanged = true;
                        } // V key -> 7 key

                        if (key == 98 && !keyChanged) {
                                key = Canvas.KEY_NUM8;
                                keyChanged = true;
                        } // B key -> 8 key

                        if (key == 110 && !keyChanged) {
                                key = Canvas.KEY_NUM9;
                                keyChanged = true;
                        } // N key -> 9 key
                }

                // '#' equals Canvas.KEY_POUND, so a remapped J also lands here; this test comes
                // before the state switch, so it works in both states.
                if (key == '#') {
                        new VservAgent(midlet).showAtEnd();
                        new VSERV_BCI_CLASS_000(midlet).showAtEnd();
                        return;
                }

                switch (currentState) {
                // In the camera state any other key only asks for the still by setting img to
                // null; it adds no bump yet.
                case STATE_CAMERA:
                        img = null;
                        currentState = STATE_WATER_EFFECT;
                        break;
                case STATE_WATER_EFFECT:

                        // Each direction key moves the cursor 3 pixels.
                        if (gameAction == Canvas.UP || key == Canvas.KEY_NUM2) {
                                keyY -= 3;
                        }

                        if (gameAction == Canvas.DOWN || key == Canvas.KEY_NUM8) {
                                keyY += 3;
                        }

                        if (gameAction == Canvas.RIGHT || key == Canvas.KEY_NUM6) {
                                keyX += 3;
                        }

                        if (gameAction == Canvas.LEFT || key == Canvas.KEY_NUM4) {
                                keyX -= 3;
                        }

                        // Wraps the cursor: with screenWidth 240, keyX 241 becomes 0 and keyX -3
                        // becomes 237; keyX equal to 240 is kept, and addRippleEffect's bounds
                        // test drops cells off the image.
                        if (keyX > screenWidth) {
                                keyX = 0;
                        }

                        if (keyY > screenHeight) {
                                keyY = 0;
                        }

                        if (keyX < 0) {
                                keyX = screenWidth - 3;
                        }

                        if (keyY < 0) {
                                keyY = screenHeight - 3;
                        }

                        addRippleEffect(keyX, keyY);

                        break;
                }
        }

        /**
         * Disturbs the water surface in a small square around the given point.
         * @param dx the x coordinate of the disturbance.
         * @param dy the y coordinate of the disturbance.
         */
        void addRippleEffect(int dx, int dy) {
                // Covers the half-open square from dx-riprad to dx+riprad-1 and likewise for y, so
                // dy 10 gives rows 7 to 12. Cells off the image are skipped, and each kept cell of
                // the map at oldind is raised by 0x200.
                for (int j = dy - riprad; j < dy + riprad; j++)
                        for (int k = dx - riprad; k < dx + riprad; k++)
                                if (j >= 0 && j < imgHeight && k >= 0 && k < imgWidth)
                                        output_data[oldind + j * imgWidth + k] += 0x200;
        }


        /**
        Press Touch Screen Method (for a touch screen device).
        @param X the x coordinate (horizontal). The top-left corner of the Canvas is the origin (the point (0,0)).
        @param Y the y coordinate (vertical). The top-left corner of the Canvas is the origin (the point (0,0)).
        */
        public void pointerPressed(int X, int Y) {
                // STATE_CAMERA has no break, so the first touch asks for the still and also falls
                // through to the exit test and the bump.
                switch (currentState) {
                case STATE_CAMERA:
                        img = null;
                        currentState = STATE_WATER_EFFECT;
                case STATE_WATER_EFFECT:

                        // The box where paint writes the exit text in the top-left corner.
                        if (X < 100 && Y < 20) {
                                new VservAgent(midlet).showAtEnd();
                                new VSERV_BCI_CLASS_000(midlet).showAtEnd();
                                return;
                        }

                        addRippleEffect(X, Y);

                        break;
                }
        }

        /**
        Drag Touch Screen Method (for a touch screen device).
        @param X the x coordinate (horizontal). The top-left corner of the Canvas is the origin (the point (0,0)).
        @param Y the y coordinate (vertical). The top-left corner of the Canvas is the origin (the point (0,0)).
        */
        public void pointerDragged(int X, int Y) {
                switch (currentState) {
                case STATE_CAMERA:
                        img = null;
                        currentState = STATE_WATER_EFFECT;
                // Same fall-through as pointerPressed: the first drag both asks for the still and
                // adds a bump.
                case STATE_WATER_EFFECT:
                        addRippleEffect(X, Y);
                        break;
                }
        }

        /**
        Advances the wave simulation one step and refracts the source image into the ripple buffer.
        */
        void rippleEffect() {
                inside = true;

                short data1 = 0;

                // The image centre is the point that pixels are pulled toward or pushed away from.
                int hheight = imgHeight >> 1;
                int hwidth = imgWidth >> 1;

                // Swaps the two maps with pixelIndex as a temporary. The map just written is read
                // this pass, and the older one is overwritten in place.
                pixelIndex = oldind;
                oldind = newind;
                newind = pixelIndex;

                pixelIndex = 0;
                mapind = oldind;

                // Before the still exists, imgWidth and imgHeight are 0, so this loops zero times
                // and touches no array.
                for (int y = 0; y < imgHeight; y++)
                        for (int x = 0; x < imgWidth; x++) {
                                // New height is half the sum of the four neighbours in the map at
                                // oldind, minus the same cell's value in the map at newind; mapind
                                // and newind+pixelIndex move forward together.
                                data1 = (short)((output_data[mapind - imgWidth] + output_data[mapind + imgWidth] + output_data[mapind - 1] + output_data[mapind + 1]) >> 1);
                                data1 -= output_data[newind + pixelIndex];
                                // Takes away about 1/1024 of the height each step so waves die
                                // out, e.g. 2048 loses 2.
                                data1 -= data1 >> 10;

                                output_data[newind + pixelIndex] = data1;

                                // Turns height into a scale where 1024 means 1.0. Height 0 gives
                                // 1024, so a pixel samples itself. Height 512 gives 512, so a
                                // pixel 100 right of centre samples from 50 right of centre.
                                data1 = (short)(1024 - data1);

                                int a = ((x - hwidth) * data1 / 1024);
                                int b = ((y - hheight) * data1 / 1024);

                                int sourceX = a + hwidth;
                                int sourceY = b + hheight;

                                // Clamping keeps large shifts inside data, so they repeat the edge
                                // pixel.
                                if (sourceX >= imgWidth)
                                        sourceX = imgWidth - 1;

                                if (sourceX < 0)
                                        sourceX = 0;

                                if (sourceY >= imgHeight)
                                        sourceY = imgHeight - 1;

                                if (sourceY < 0)
                                        sourceY = 0;

                                // Samples from data, never from ripple, so shifts from one pass do
                                // not add up over passes.
                                ripple[pixelIndex] = data[sourceX + (sourceY * imgWidth)];
                                mapind++;
                                pixelIndex++;
                        }

                inside = false;
        }

        /**
        Paint screen Method.
        @param g javax.microedition.lcdui.Graphics class instance.
        */
        protected void paint(Graphics g) {
                switch (currentState) {
                case STATE_CAMERA:
                        // Runs on every camera-state paint: the control is set up once, but the
                        // player is started and the preview shown on each call.
                        startVideoControl();
                        break;
                case STATE_WATER_EFFECT:
                        if (ripple == null)
                                break; // the snapshot is not in yet

                        // Set while drawing so run skips its step and repaint at that moment.
                        inside = true;
                        g.drawRGB(ripple, 0, imgWidth, 0, 0, imgWidth, imgHeight, false);
                        g.drawString("Exit: Press Here or #", 0, 0, Graphics.TOP | Graphics.LEFT);
                        inside = false;
                        break;
                }
        }

        /**
        Generate run thread
        */
        public void run() {

                // Runs forever on the thread the MIDlet starts; each pass may take the still, then
                // steps the effect and asks for a repaint.
                while (true) {
                        try {

                                // img is null only after input has left the camera state; it is
                                // set again below, so this block runs once per switch.
                                if ((STATE_WATER_EFFECT == this.currentState) && (null == img)) {
                                        // Take a snapshot
                                        byte[] raw = mVideoControl.getSnapshot(null);

                                        // If we cannot get the snapshot, we take another one declaring the desired width and height
                                        if (null == raw) {
                                                raw = mVideoControl.getSnapshot("encoding=jpeg&width=480&height=640");
                                        }

                                        // Decodes the still, reads its ARGB pixels and scales them
                                        // to the screen size with reescalaArray.
                                        Image face = Image.createImage(raw, 0, raw.length);

                                        int currentImageWidth = face.getWidth();
                                        int currentImageHeight = face.getHeight();
                                        int finalImageWidth = screenWidth; // final width should be the screen width
                                        int finalImageHeight = screenHeight; // final height should be the screen height

                                        int[] data1 = new int[currentImageWidth * currentImageHeight];
                                        face.getRGB(data1, 0, currentImageWidth, 0, 0, currentImageWidth, currentImageHeight);
                                        data = reescalaArray(data1, currentImageWidth, currentImageHeight, finalImageWidth, finalImageHeight);

                                        // Making an Image from the scaled pixels sets img again,
                                        // so no further stills are taken.
                                        img = Image.createRGBImage(data, finalImageWidth, finalImageHeight, false);
                                        imgWidth = img.getWidth();
                                        imgHeight = img.getHeight();

                                        keyX = imgWidth / 2;
                                        keyY = imgHeight / 2;

                                        // Sizes every buffer from the image, which now matches the
                                        // screen size; data and ripple both start as copies of the
                                        // scaled still.
                                        data = new int[imgWidth * imgHeight];
                                        ripple = new int[imgWidth * imgHeight];
                                        output_data = new short[imgWidth * (imgHeight + 2) * 2];

                                        img.getRGB(data, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
                                        img.getRGB(ripple, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());

                                        // The first map starts one row into the array, so the
                                        // upward neighbour read on its top row stays in bounds;
                                        // the second starts right after the first.
                                        oldind = imgWidth;
                                        newind = imgWidth * imgHeight + imgWidth;

                                        data1 = null;
                                        face = null;
                                        raw = null;

                                        // Hides the preview and stops the player once the still is
                                        // in.
                                        mVideoControl.setVisible(false);
                                        mPlayer.stop();
                                        cameraVisible = false;
                                }
                        } catch (Exception e) {
                                e.printStackTrace();
                        }

                        if (!inside) {
                                rippleEffect();
                        }

                        if (!inside) {
                                repaint();
                        }
                }
        }

        //Video Control Initialization
        public void startVideoControl() {
                try {

                        // The control is created and bound only on the first call; later calls go
                        // straight to starting the player.
                        if (null == mVideoControl) {
                                mVideoControl = (VideoControl)mPlayer.getControl("VideoControl");
                                // USE_DIRECT_VIDEO draws the preview onto this canvas.
                                mVideoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);

                                try {
                                        // Puts the preview a quarter of the way down; if that
                                        // throws, it tries full-screen video, and a failure there
                                        // is kept in processString.
                                        mVideoControl.setDisplayLocation(0, screenHeight / 4);
                                } catch (Exception me) {

                                        try {
                                                mVideoControl.setDisplayFullScreen(true);
                                        } catch (MediaException me2) {
                                                processString = me2.toString();

                                                if (DEBUG) {
                                                        me2.printStackTrace();
                                                }

                                                System.out.println("FUNNY1");
                                        }
                                }
                        }

                        cameraVisible = true;

                } catch (Exception e) {

                        if (DEBUG) {
                                e.printStackTrace();
                        }

                        System.out.println("VIJAY1");
                }

                try {
                        // Runs on every call even if setup above failed; a failure here is only
                        // printed.
                        cameraVisible = true;
                        mPlayer.start();
                        mVideoControl.setVisible(true);
                } catch (Exception e) {
                        System.out.println("VIJAY2");
                }
        }

        /**
         * Nearest-neighbour scaling: each output pixel copies the source pixel at
         * x*srcWidth/dstWidth and y*srcHeight/dstHeight, which always stays inside the source.
         * With srcWidth 480 and dstWidth 240, output column 100 takes source column 200.
         */
        private int[] reescalaArray(int[] source, int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
                int[] out = new int[dstWidth * dstHeight];

                for (int y = 0; y < dstHeight; y++) {
                        int p = y * srcHeight / dstHeight;

                        for (int x = 0; x < dstWidth; x++) {
                                int q = x * srcWidth / dstWidth;
                                out[(y * dstWidth) + x] = source[(p * srcWidth) + q];
                        }
                }

                return out;
        }
}
