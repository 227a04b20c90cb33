/*
 * Shows a loading screen with a background, the kc3 walker moving right and a random tip from
 * Texts.introTexts. The first update starts a thread that calls GameMain.baseScreen.loadStage for
 * successive progress ids, with 50 ms pauses between calls. Once that thread ends, update counts
 * progress past progressMax, restores the base screen and calls destroy. The static progress
 * fields and the loaded flag are shared by that thread and the caller of update.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingScreen implements Screen {
    public static SpriteSheet kc3Sprite = new SpriteSheet("/res/menu/kc3.sprite", "/res/menu/kc3.png");
    private static Image bg1Image = ResourceUtil.loadImage("/res/menu/bg1.png"), bg2Image = ResourceUtil.loadImage("/res/menu/bg2.png");
    private static int bgY = 320 - bg1Image.getHeight() - 70;

    private int tipIndex;


    public static int progress = -1, progressMax, progressStep;

    private boolean loaded;
    
    public LoadingScreen(GameState gameState) {
        progress = 0;
    }

    /**
     * Called when the screen opens; the progress thread calls the base screen's loadStage. It
     * destroys and clears the current screen, picks a random tip, and resets the kc3 walker to x
     * -40.
     */
    public final boolean loadStage(int id) {
        tipIndex = ResourceUtil.randomInt(0, Texts.introTexts.length - 1);

        if (GameMain.currentScreen != null) {
            GameMain.currentScreen.destroy();
        }
        GameMain.currentScreen = null;

        progress = 0;
        kc3Sprite.setAnimation(2);
        kc3Sprite.x = -40;
        kc3Sprite.y = bgY;

        System.gc();


        return true;
    }

    public final void startProgress(final int max) {
        progressMax = 30;
        // One walker step per rendered frame: 220 / 30 + 1 = 8 px.
        progressStep = 220 / progressMax + 1;


        new Thread() {
            public final void run() {
                // Because update sets progress to 1 first, ids 1 to 29 are loaded.
                while (progress < progressMax) {
                    GameMain.baseScreen.loadStage(progress);

                    progress++;

                    try {
                        Thread.sleep(50);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                loaded = false;
            }
        }.start();
    }

    public final void update() {
        // A progress of 0, set by the constructor and by loadStage, marks a fresh screen. loaded
        // then stays true until the thread finishes, which pauses update.
        if (progress == 0) {
            progress = 1;

            startProgress(10);

            loaded = true;

            return;
        }

        if (!loaded) {
            // After the thread stops at 30, one frame raises progress to 31 and the next one hands
            // control back.
            if (progress < progressMax + 1) {
                progress++;
            } else {
                GameMain.restoreBaseScreen();
                destroy();
            }
        }
    }

    public final void render(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 320);

        g.drawImage(bg1Image, 0, bgY, 0);

        kc3Sprite.draw(g);
        kc3Sprite.update();
        kc3Sprite.scroll(progressStep, 0);

        g.drawImage(bg2Image, 0, bgY, 0);

        ResourceUtil.drawWrappedText(g, Texts.introTexts[tipIndex], 10, 40, 240 - 10, 320, 0xffffff, 0);
    }
    
    public final void destroy() {
        loaded = false;
        progress = progressMax = progressStep = 0;

        kc3Sprite.setAnimation(0);
    }
    
    public final boolean onKeyPressed(int key) {
        return false;
    }
}
