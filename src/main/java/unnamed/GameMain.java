/*
 * Runs the game's full-screen canvas and a background loop thread that, once per frame, forces a
 * synchronous repaint; inside paint the current screen is updated, keys are polled, the screen is
 * rendered and any overlay dialog is drawn on top. Screen switching goes through shared static
 * fields: currentScreen is what is shown, previousScreen is the one a popup menu returns to, and
 * baseScreen is the one the loading screen hands over to. Input, updates and key polling are gated
 * by flags that are switched off around each switch. Hiding the canvas pauses music and shows an
 * info screen until the player dismisses it.
 */
package unnamed;

import billing.BillingService;
import com.MainMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameMain extends GameCanvas implements Runnable{
	private static byte state;
	public static int frameTime = 60;
	private static int keyStates;
	private static boolean running = true;
	private static boolean inputEnabled = true;
	private static boolean updatesEnabled = true;
	private static boolean keyPollEnabled = true;
	public static int mode;
	public static Screen currentScreen;
	public static Screen previousScreen;
	public static Screen baseScreen;
	public static Screen loadingScreen;
	public static GameState dataLoader;
	public static String[] musicTracks = 
		new String[] {"menu.mid","game.mid"};
	public static boolean musicOn;
	public static boolean vibrateOn;
	public static final boolean boxVersion = false;
	private static MusicPlayer music;
	public static boolean paused = false;
	public static boolean active = true;
	public static boolean dirty;
	private static OverlayDialog overlay;
	private static boolean overlayShown;
	private static Image buttonWordImage = 
		ResourceUtil.loadImage("/res/buttonword.png");
	private static PopupMenu gameMenu = null;
	public static long lastFrameTime;
	public static boolean actionPressed;
	public static boolean showingInfo;
	private long frameElapsed;
	
	/**
	 * dataLoader must exist before LoadingScreen is built from it, and the loop thread starts last
	 * so its first repaint finds every screen already set.
	 */
	public GameMain(){
		super(false);
		setFullScreenMode(true);
		dataLoader = new GameState();
		currentScreen = new StartScreen();
		currentScreen.loadStage(0);
		loadingScreen = new LoadingScreen(dataLoader);
		overlay = new OverlayDialog(this);
		startThread();
	}
	
	public static final void hideOverlay() {
		overlayShown = false;
	}

	public static final void drawButtonWord(Graphics g,
			int x, boolean leftAligned) {
		if (overlayShown && overlay.state == 1) {
			return;
		}
		// The image holds six frames stacked vertically, so one frame is height/6 tall and sits at
		// the bottom of the 240x320 screen; for a 60x120 image a 20-pixel frame is drawn at y=300,
		// and at x=180 when not left-aligned.
		ResourceUtil.drawFrame(
				g,
				buttonWordImage,
				leftAligned
						? 0
						: (240 - buttonWordImage.getWidth()),
				320 - buttonWordImage.getHeight() / 6,
				buttonWordImage.getWidth(), buttonWordImage
						.getHeight()
						/ 6, x, 0);
	}
	
	public static final void showOverlay(Lifecycle listener, String[] texts,
			int type) {
		overlay.listener = listener;
		overlay.show(type, texts);
		overlayShown = true;
	}

	public static final void showMenu(
			ScreenEvents screen,
			int x,
			int y,
			String[] menuItems) {
		// Input stays off while the menu is current and is turned back on only by
		// restorePreviousScreen.
		setInputEnabled(false);
		if (gameMenu == null) {
			gameMenu = new PopupMenu(
					GameMain.dataLoader);
		}
		previousScreen = currentScreen;
		gameMenu.setup(x, y, menuItems);
		gameMenu.owner = screen;
		currentScreen = gameMenu;
	}

	public static final void restorePreviousScreen() {
		setInputEnabled(false);
		currentScreen = previousScreen;
		setInputEnabled(true);
	}
	
	public static final void startGame() {
		setMode(2);
	}
	
	public static final void startMenu(int modeNumber) {
		setMode(1);
	}

	public static final void setMode(int newMode) {
		// Updates are re-enabled right after input is cut, so the loading screen keeps animating
		// while keys are ignored. Input stays off until restoreBaseScreen switches to baseScreen.
		setInputEnabled(false);
		mode = newMode;
		setUpdatesEnabled(true);
		previousScreen = currentScreen;
		loadingScreen.loadStage(0);
		currentScreen = loadingScreen;
		switch (mode) {
			case 1:
				baseScreen = new MenuScreen(
						dataLoader);
				playTrack(0, -1, true);
				return;
			case 2:
				GameState.reset(false, true);
				playTrack(1, -1, true);
				baseScreen = dataLoader;
				break;
			default:
				break;
		}
	}
	
	public static final void restoreBaseScreen() {
		// Clearing both references leaves the old screens unreferenced here before the gc request.
		setInputEnabled(false);
		currentScreen = baseScreen;
		previousScreen = null;
		baseScreen = null;
		resumeMusic();
		Runtime.getRuntime().gc();
		setInputEnabled(true);
	}

	public final void flushGraphics() {
		// serviceRepaints blocks until paint has run, so each loop tick performs exactly one
		// update-and-render pass on its own timing.
		repaint(0, 0, 240, 320);
		serviceRepaints();
	}
	
	public final void updateScreen() {
		if (overlayShown) {
			return;
		}
		if (updatesEnabled && currentScreen != null) {
			currentScreen.update();
		}
	}
	
	public final void paint(Graphics g){
		final long now = System.currentTimeMillis();
		g.setFont(ResourceUtil.font);
		// While the info screen shows, updateScreen is not reached, so the game is frozen rather
		// than only hidden.
		if (showingInfo) {
			String text = Texts.pauseMessage;
			int textWidth = g.getFont().stringWidth(text);
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			g.setColor(0xffffff);
			g.drawString(text, (240 - textWidth) >> 1, 160, 0);
			g.drawString(Texts.resumeLabel, 5, 320
					- g.getFont().getHeight() - 5, 0);
			return;
		}
		updateScreen();
		pollKeys();
		currentScreen.render(g);
		lastFrameTime = System.currentTimeMillis() - now;
		if (overlayShown) {
			overlay.paint(g);
		}
	}
	
	// Translates a device key code into the game's own command code.
	private final int mapKeyCode(int keyCode) {
		// Reset on every call so that only the FIRE game action sets it. Key '5' (code 53) also
		// yields 19 but leaves it false.
		actionPressed = false;
		switch (keyCode) {
			case -21:
			case -6:
			case 21:
				return 17;
			case -22:
			case -7:
			case 22:
				return 18;
			// Codes 48 to 57, 35 and 42 are the MIDP number, pound and star keys; anything
			// unmatched falls through to the game-action mapping.
			case 48:
				return 1;
			case 49:
				return 2;
			case 51:
				return 4;
			case 35:
				return 11;
			case 42:
				return 12;
			case 53:
				return 19;
			case 55:
				return 8;
			case 57:
				return 10;
		}
		switch (getGameAction(keyCode)) {
			case UP:
				return 13;
			case LEFT:
				return 15;
			case RIGHT:
				return 16;
			case DOWN:
				return 14;
			case FIRE:
				actionPressed = true;
				return 19;
		}
		return -1;
	}
	
	public final void keyPressed(int keyCode) {
		if (showingInfo) {
			// On the info screen only command 17 dismisses it; every other key is swallowed.
			if (mapKeyCode(keyCode) == 17) {
				hideInfoScreen();
			}
			return;
		}
		int command = mapKeyCode(keyCode);
		// An open overlay takes all keys; with input disabled the screen still receives -1 instead
		// of the real command.
		if (overlayShown) {
			overlay.handleKey(command);
			return;
		}
		if (inputEnabled) {
			currentScreen.onKeyPressed(command);
			return;
		}
		currentScreen.onKeyPressed(-1);
	}
	
	public final void pollKeys(){
		if (keyPollEnabled) {
			keyStates = getKeyStates();
			if ((keyStates & UP_PRESSED) != 0)
			{
				return;
			}
			if ((keyStates & DOWN_PRESSED) != 0)
			{
				return;
			}
			if ((keyStates & LEFT_PRESSED) != 0)
			{
				return;
			}
			if ((keyStates & RIGHT_PRESSED) != 0)
			{
				return;
			}
			if ((keyStates & FIRE_PRESSED) != 0) {
				return;
			}
		} else {
			keyStates = 0;
		}
	}
		
	public final void pointerPressed(int x, int y) {
		if (showingInfo) {
			// The bottom-left 40x40 corner acts like command 17 and the bottom-right corner like
			// 18.
			if (x <= 40 && y >= 280)
				hideInfoScreen();
			return;
		}
		if (!inputEnabled)
			return;
		if (x <= 40 && y >= 280)
			currentScreen.onKeyPressed(17);
		else if (x >= 200 && y >= 280)
			currentScreen.onKeyPressed(18);
		// The game state sees every tap that passes the input check, including taps in those
		// corners.
		GameMain.dataLoader.handlePointer(x, y);
	}
	
	public final void run(){
		while (running) {
			final long now = System.currentTimeMillis();
			// State 0 draws a frame; state 2, set only by exitGame, ends the loop after the
			// current pass.
			switch (state) {
				case 0:
					flushGraphics();
					break;
				case 2:
					running = false;
					break;
			}
			frameElapsed = System.currentTimeMillis() - now;
			// Sleep pads each tick up to frameTime: with 60 ms and a 20 ms frame the thread sleeps
			// 40 ms, giving about 16 frames per second.
			if (frameElapsed < frameTime) {
				try {
					Thread.sleep(frameTime - frameElapsed);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				lastFrameTime = frameTime;
			} else {
				lastFrameTime = frameElapsed;
			}
		}
	}
	
	private final void startThread() {
		(new Thread(this)).start();
	}

	public static final void pauseOnHide() {
		System.out.println(
				"");
		showingInfo = true;
		pauseMusic();
	}

	public static final void hideInfoScreen() {
		showingInfo = false;
		resumeMusic();
	}

	public static final void resumeOnShow() {
		resumeMusic();
		showingInfo = false;
	}

	public static final void exitGame(){
		setInputEnabled(false);
		state = 2;
		stopMusic();
		MainMIDlet.midlet.destroyApp(false);
	}
	
	public static final void setUpdatesEnabled(boolean enabled) {
		updatesEnabled = enabled;
	}

	public static final void setInputEnabled(boolean enabled) {
		// All three gates move together, unlike setUpdatesEnabled, which touches only the update
		// flag.
		keyPollEnabled = enabled;
		updatesEnabled = enabled;
		inputEnabled = enabled;
	}

	public final void hideNotify() {
		pauseOnHide();
	}

	public final void showNotify() {
		// When canResume is false the info screen stays up until the player dismisses it by key or
		// touch.
		if (PopupMenu.canResume) {
			resumeOnShow();
		}
	}
	
	public static final void playTrack(int track, int loops, boolean restart) {
		// With restart false nothing happens. The new player is created but not started;
		// resumeMusic plays it only if musicOn is set.
		if (restart) {
			pauseMusic();
			stopMusic();
			music = new MusicPlayer("/res/music/"
					+ musicTracks[track], "audio/midi", loops);
		}
	}
	
	public static final void startMusic() {
		// Mode 1 maps to track 0 (menu) and mode 2 to track 1 (game), matching setMode.
		playTrack(mode - 1, -1, true);
		resumeMusic();
	}

	/**
	 * Asks the billing service for the product; while it is unpaid the player is told so, and
	 * closing the notice hands result 0 to the listener.
	 */
	public static final void showPurchase(final ScreenEvents listener, int type, String productId, Object extra) {
		// A successful purchase only sets the flag and shows no dialog.
		if (BillingService.purchase(productId)) {
			dataLoader.purchased = true;
			return;
		}
		showOverlay(new Lifecycle() {
			public void onResult(int result, int dialogType) {
				listener.onNoticeClosed(result);
			}
		}, Texts.purchaseFailed, 1);
	}

	public static final void resumeMusic() {
		if (musicOn && music != null)
		{
			music.play();
		}
	}

	public static final void pauseMusic() {
		if (music != null)
			music.stop();
	}
	
	public static final void stopMusic() {
		// The player is closed and dropped so a later playTrack or resumeMusic finds null rather
		// than a released player.
		if (music != null) {
			music.stop();
			music.close();
			music = null;
		}
		System.gc();
	}
}
