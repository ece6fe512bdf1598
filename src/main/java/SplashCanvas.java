/*
 * Shows a splash sequence: first a logo centred on white, then after 1.5 seconds a full-screen
 * front image while sound 1 plays for 3 seconds. After that the game's updateContinueFlag is
 * called. showNotify loads the images and starts the background thread at most once, and
 * hideNotify stops the sound and drops the images.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas implements Runnable {

    private BallMatrix game;
    public boolean ready;
    public Image frontImage;
    public Image logoImage;
    public Thread thread;
    public boolean started;

    public SplashCanvas(BallMatrix game) {
        frontImage = null;
        logoImage = null;
        thread = new Thread(this);
        started = false;

        this.game = game;
        this.game.initCanvas(this);
    }

    public final void showNotify() {
        try {
            frontImage = Image.createImage("/front.jpg");
            logoImage = Image.createImage("/logo.jpg");

        } catch (Exception ex) {
        }

        // A Thread can be started only once, so both the flag and isAlive keep a repeated
        // showNotify from starting it again.
        if (!started && !thread.isAlive()) {
            thread.start();
        }
    }

    public final void hideNotify() {
        game.stopSound(1);
        releaseImages();
    }

    private void releaseImages() {
        frontImage = null;
        logoImage = null;
    }

    /**
     * Setting ready before repaint makes the next paint switch from the logo to the front image.
     */
    public final void run() {
        started = true;

        try {
            Thread.sleep(1500L);
        } catch (InterruptedException ex) {
        }

        ready = true;
        repaint();
        try {
            game.playSound(1);
            Thread.sleep(3000L);
        } catch (InterruptedException ex) {
            System.out.println("welcome error in playsound");
        }

        game.updateContinueFlag();
    }

    /**
     * If an image failed to load, drawing the null image throws, and the fallback text is drawn
     * instead.
     */
    public final void paint(Graphics graphics) {
        BallMatrix.noOp();

        try {
            if (ready) {
                graphics.drawImage(frontImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                return;
            }

            graphics.setColor(255, 255, 255);
            graphics.fillRect(0, 0, game.screenWidth, game.screenHeight);
            graphics.drawImage(logoImage, game.screenWidth / 2, game.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            return;
        } catch (Exception ex) {
            graphics.drawString("This is splash Screen", 0, game.screenHeight / 2, Graphics.TOP | Graphics.LEFT);
            return;
        }
    }
}
