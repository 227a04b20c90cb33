/*
 * Runs one game level on a 240 by 320 screen. It loads a level script, builds a 13 by 13 grid of
 * 16-pixel cells, and sets up a player board plus an optional computer-driven enemy board. It then
 * drives play, the pause menu, results, the level list and the map screen through the integer
 * screenState. setScreenState is the single switch point, and entering a state may start a
 * numbered script through startTask. While that script runs (busy), update only steps the script
 * and keys are ignored. A trigger fires once until its ScriptRunner flag is cleared, either by
 * resetBoard or by the end of a looping script. Game objects report back through addItem,
 * removeItem, onHit, onEat, onItemUsed and onLevelEnd, which keep gridState and placedItems in
 * step and fire matching scripts.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen implements Screen, ScreenEvents, Lifecycle {
    /**
     * Parallel to mapPoints: group i holds the level numbers whose map marker sits at
     * mapPoints[i]. Each group here holds one level, so level n uses point n-1.
     */
    private static int[][] levelGroups = new int[][]{{1}, {2}, {3}, {4}, {5}, {6}, {7}, {8}, {9}, {10}};
    /**
     * Pixel anchor of each group on the map image. moveMapSelector centres the selector
     * horizontally on this point and rests its bottom edge on it.
     */
    private static int[][] mapPoints = new int[][]{{25, 170}, {60, 170}, {95, 160}, {90, 195}, {100, 225}, {150, 205}, {180, 195}, {160, 170}, {150, 145}, {180, 130}};
    /**
     * Y of the item bar: offsetY 51 plus mapHeight 208 plus 20 gives 279.
     */
    private int bottomY;
    /**
     * 13 cells of 16 pixels give 208, which matches the 13 by 13 grid checked by isOutOfBounds.
     */
    private int mapSize;
    private int mapHeight;
    public Session playerBoard;
    public Session enemyBoard;
    public Sound playerUnit;
    public Sound enemyUnit;
    public Spawner spawner;
    /**
     * Holds the clock time when play first starts. Entering state 5 replaces it with the elapsed
     * milliseconds, and resetBoard sets it back to 0.
     */
    private long startTime;
    private int seconds;
    private int minutes;
    private int score;
    public Vector placedItems = new Vector();
    private Vector pendingTasks = new Vector();
    /**
     * Cell codes for the 13 by 13 grid: 0 is empty, 10 to 99 is a piece (id plus 10), and 100 or
     * more is a marked cell (markCell). The first index is the column, as applyCell stores it.
     */
    public int[][] gridState;
    /**
     * Optional start layout. resetBoard replays it through loadGrid each time the board is
     * rebuilt.
     */
    public int[][] savedGrid;
    public String mapName = "buluo";
    /**
     * Level given to the enemy board. 0 creates only an enemy Sound unit with no board;
     * setEnemy(-1) copies the current level.
     */
    private int enemyLevel = 1;
    public int aiGrade = 0;
    private Vector overlays;
    private boolean overlayShown;
    private boolean messageShown;
    private MessageBox messageBox;
    public FrameSprite mapSelector;
    private Image mapBackground;
    private Image levelNumberImage;
    private Image levelLabelImage;
    private Image wordBackImage;
    private FrameSprite arrowSprite;
    private SpriteSheet starSprite;
    private Image shopImage;
    private static final int[] defaultItems = new int[]{1, 2, 3, 4};
    public static final int[] menuOrder = new int[]{2, 4, 19, 8, 10};
    public int mode = 0;
    private Image backgroundImage;
    private Image collideImage;
    private SpriteSheet cursorSprite;
    private boolean lost;
    private static Image itemNumberImage;
    private static Image wordImage;
    private static Image resultWordImage;
    private static Image scoreNumberImage;
    private static Image wonResultImage;
    private static Image lostResultImage;
    /**
     * -1 level list, 0 starting, 1 intro words, 2 won, 3 lost, 4 playing, 5 result, 6 menu, 7
     * bonus notes, 8 to 10 map screen.
     */
    private int screenState;
    /**
     * Target cell for mode 1. A value of -1 on either axis means no cursor, and nothing is drawn
     * or hit there.
     */
    public int cursorX = -1;
    public int cursorY = -1;
    public int[] bonusTimes;
    public GameState gameContext;
    private int levelIndex;
    private int offsetX;
    private int offsetY;
    /**
     * When set, key 17 skips the shown message or overlay wait, and render draws the footer text.
     */
    public boolean skippable;
    private int frameCounter;
    /**
     * Number of frames each intro word stays on screen in playIntroAnimation.
     */
    private int frameLimit = 16;
    public int itemCount;
    private boolean selectionDone;
    private int selectedIndex;
    private int animTick;
    private int listLeft;
    private int listTop;
    private int listWidth;
    private int iconX;
    private int textX;
    private int listY;
    private int buttonY;
    public int rowHeight = 26;
    /**
     * Pixel offset of the scrolling level description. It starts negative so the text first
     * scrolls in from below the box.
     */
    private int scrollOffset = -10;
    private int transitionStep;
    private int subState;
    /**
     * Selected row in the pause or finish menu. It wraps at both ends in handleMenuKey.
     */
    private int menuIndex;
    public static Image menuWordImage;
    private int[] menuActions;
    private static int[] shortMenuActions;
    private String[] menuLabels = Texts.labels[0];
    /**
     * State to go back to when the bonus notes screen (state 7) closes.
     */
    private int returnState;
    /**
     * Keeps trigger 1 of tryShowBonus to one showing for each screen.
     */
    private boolean bonusTaken;
    private String[][] noteLines;
    private int panelWidth = 200;
    private int panelHeight = 160;
    /**
     * With a 200-pixel panel on a 240-wide screen this is 20. panelY below is (320 - 160) >> 1 =
     * 80.
     */
    private int panelX = (240 - this.panelWidth) >> 1;
    private int panelY = (320 - this.panelHeight) >> 1;
    private Dialog pageView = new Dialog(0, 0, 240, 320);
    private static Image frameImage;
    /**
     * Listener that the enemy board held before startEnemyBoard replaced it with the computer
     * player. It receives the addItem and removeItem notifications.
     */
    public ItemListener itemTracker;
    public boolean paused;
    /**
     * True while a script runs. update then steps only the script, and onKeyPressed drops every
     * key except the skip.
     */
    private boolean busy;
    private ScriptRunner currentTask;
    /**
     * Set when play is refused in single-level mode. onResult then leaves to the main menu once
     * the notice closes.
     */
    private boolean pendingExit;

    static {
        ResourceUtil.loadImage("/res/number2.png");
        itemNumberImage = ResourceUtil.loadImage("/res/number3.png");
        wordImage = ResourceUtil.loadImage("/res/word2.png");
        resultWordImage = ResourceUtil.loadImage("/res/resultword.png");
        scoreNumberImage = ResourceUtil.loadImage("/res/number0.png");
        wonResultImage = ResourceUtil.loadImage("/res/h_5.png");
        lostResultImage = ResourceUtil.loadImage("/res/h_4.png");
        menuWordImage = ResourceUtil.loadImage("/res/menu/menuword.png");
        shortMenuActions = new int[]{9, 11};
        frameImage = ResourceUtil.loadImage("/res/snakeFrame.png");
    }

    /**
     * Passing -1 for either coordinate hides the cursor.
     */
    public final void setCursor(int x, int y) {
        this.cursorX = x;
        this.cursorY = y;
    }

    /**
     * Construction order matters. Items and spawner types are initialised first, then the level
     * script is loaded, and only then are mapName and mode read. Any change the script makes to
     * those public fields is therefore used for the background and the mode 1 assets.
     */
    public GameScreen(GameState context, int levelIndex) {
        System.out.println("free meroy" + Runtime.getRuntime().freeMemory() / 1000L);
        this.gameContext = context;
        Item.init();
        Spawner.init();
        this.levelIndex = levelIndex;
        this.mapSize = 208;
        this.mapHeight = 208;
        this.initMenuActions();
        // Centres the 208-pixel map on the 240-pixel screen: (240 - 208) >> 1 = 16.
        this.offsetX = ((240 - this.mapSize) >> 1);
        this.offsetY = 51;
        this.bottomY = this.offsetY + this.mapHeight + 20;
        this.spawner = new Spawner(this);

        try {
            // Single-level play reads the "_1" variant of the level script, for example
            // /res/level3_1.txt instead of /res/level3.txt.
            if(context.singleLevel)
                ScriptRunner.loadScript("/res/level" + levelIndex + "_1.txt", this);
            else
                ScriptRunner.loadScript("/res/level" + levelIndex + ".txt", this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.backgroundImage = ResourceUtil.loadImage("/res/" + this.mapName + ".png");
        this.arrowSprite = new FrameSprite(ResourceUtil.loadImage("/res/f_r.png"), 4, 0, -1);
        // The collision image and cursor sprite exist only in mode 1, and drawCollisions and
        // drawCursor run only in that mode.
        if(this.mode == 1) {
            this.collideImage = ResourceUtil.loadImage("/res/collide.png");
            this.cursorSprite = new SpriteSheet("/res/red.sprite", "/res/red.png");
        }

        this.pageView.setMode(1);
        // Multi-level play opens on the map screen unless script 15 starts. startTask also marks
        // trigger 15 as fired when no script answers it, so it cannot start later either.
        if(!this.gameContext.singleLevel) {
            this.mapSelector = new FrameSprite(ResourceUtil.loadImage("/res/mapselect.png"), 4, 0, -1);
            this.mapBackground = ResourceUtil.loadImage("/res/map.png");
            this.levelNumberImage = ResourceUtil.loadImage("/res/menu/number1.png");
            this.levelLabelImage = ResourceUtil.loadImage("/res/menu/level1.png");
            this.wordBackImage = ResourceUtil.loadImage("/res/menu/wordback.png");
            if(!startTask(15)) {
                this.setScreenState(8);
            }
        } else {
            this.setScreenState(-1);
        }

        // The star and shop images are needed only by the extra bonus menu entry and the notes
        // screen, which appear when GameMain.active is false.
        if(!GameMain.active) {
            this.starSprite = new SpriteSheet("/res/menu/xing.sprite", "/res/menu/xing.png");
            this.shopImage = ResourceUtil.loadImage("/res/menu/shop.png");
        }

    }

    /**
     * Rebuilds the board for a fresh attempt. All script flags are cleared so every trigger can
     * fire again. clearItems runs before playerBoard is set to null, because it does nothing once
     * the board is gone.
     */
    public final void resetBoard() {
        for(int i = 0; i < ScriptRunner.flags.length; ++i) {
            ScriptRunner.flags[i] = false;
        }

        this.gridState = new int[13][13];
        this.placedItems.removeAllElements();
        this.clearItems();
        // Replaying the saved grid may spawn pieces through the spawner and reposition the cursor.
        if(this.savedGrid != null) {
            this.loadGrid(this.savedGrid);
        }

        this.busy = false;
        this.minutes = 0;
        this.seconds = 0;
        this.currentTask = null;
        this.score = 0;
        this.startTime = 0L;
        this.playerBoard = null;
        this.enemyBoard = null;
        System.gc();
        this.spawner.reset();
    }

    /**
     * Creates at most one board per side; a second call for a side that already has a board does
     * nothing. The player board is built at the current level, given its items and laid out in the
     * item bar. The enemy side uses enemyLevel and aiGrade.
     */
    public final void startBoard(boolean isPlayerBoard, int mode, int x, int y, int length) {
        if(isPlayerBoard) {
            if(this.playerBoard != null) {
                return;
            }

            this.playerBoard = new Session(true, GameState.currentLevel, this);
            this.playerBoard.init(mode, x, y, length);
            this.playerUnit = new Sound(this, this.playerBoard, true);
            this.initBoardItems(this.playerBoard);
            this.layoutPlayerItems();
        } else {
            if(this.enemyBoard != null) {
                return;
            }

            this.startEnemyBoard(this.enemyLevel, this.aiGrade, mode, x, y, length);
        }

    }

    /**
     * Each board first gets its layout slot item at level -1, then items 1 to 4. The player's
     * items take GameState.itemLevel and the enemy's take 0.
     */
    private void initBoardItems(Session board) {
        board.addItem(board.layout.slot, -1);
        for(int i = 0; i < defaultItems.length; ++i) {
            board.addItem(defaultItems[i], board.player?GameState.itemLevel:0);
        }

    }

    /**
     * A level of 0 gives a bare enemy unit with no board. Otherwise the board's original listener
     * is saved into itemTracker before the computer player takes its place; swapping these two
     * steps would lose the tracker.
     */
    public final void startEnemyBoard(int level, int aiMode, int mode, int x, int y, int length) {
        if(level == 0) {
            this.enemyUnit = new Sound(this, null, false);
        } else {
            this.enemyBoard = new Session(false, level, this);
            this.enemyBoard.init(mode, x, y, length);
            this.itemTracker = this.enemyBoard.listener;
            this.enemyUnit = new Sound(this, this.enemyBoard, false);
            this.enemyBoard.listener = new ComputerPlayer(this.enemyBoard, this.enemyUnit, aiMode);
            this.initBoardItems(this.enemyBoard);
        }

    }

    /**
     * Records the piece, writes its code into the grid (id 3 becomes 13) and notifies the tracker.
     * It then fires script 2 for a finished piece or script 9 otherwise; each of these runs once
     * until its flag is cleared.
     */
    public final void addItem(Piece piece) {
        this.placedItems.addElement(piece);
        this.gridState[piece.row][piece.col] = piece.id + 10;
        if(this.itemTracker != null) {
            this.itemTracker.onAdd(piece);
        }

        if(piece.finished) {
            this.startTask(2);
        } else {
            this.startTask(9);
        }

    }

    /**
     * Maps the four cases to scripts: player hurt 10, player not hurt 11, enemy hurt 12, enemy not
     * hurt 13.
     */
    public final void onHit(boolean player, boolean hurt) {
        if(player) {
            if(hurt) {
                this.startTask(10);
            } else {
                this.startTask(11);
            }
        } else if(hurt) {
            this.startTask(12);
        } else {
            this.startTask(13);
        }

    }

    /**
     * Player eating fires script 3 and the enemy fires 4; onItemUsed below uses 6 and 7 the same
     * way.
     */
    public final void onEat(boolean player) {
        if(player) {
            this.startTask(3);
        } else {
            this.startTask(4);
        }

    }

    /**
     * Routes to state 2 on a win and state 3 on a loss. Both states first try their own script
     * before falling through to the result state 5.
     */
    public final void onLevelEnd(boolean won) {
        if(won) {
            this.setScreenState(2);
        } else {
            this.setScreenState(3);
        }

    }

    public final void onItemUsed(boolean player) {
        if(player) {
            this.startTask(6);
        } else {
            this.startTask(7);
        }

    }

    /**
     * Undoes addItem: the piece leaves the list, its cell goes back to 0 and the tracker is told.
     */
    public final void removeItem(Piece piece) {
        this.placedItems.removeElement(piece);
        this.gridState[piece.row][piece.col] = 0;
        if(this.itemTracker != null) {
            this.itemTracker.onRemove(piece);
        }

    }

    /**
     * Linear search that returns the first piece at the cell, or null when none is there.
     */
    public final Piece findItem(int row, int col) {
        for(int i = 0; i < this.placedItems.size(); ++i) {
            Piece piece = (Piece)this.placedItems.elementAt(i);
            if(piece.row == row && piece.col == col) {
                return piece;
            }
        }

        return null;
    }

    /**
     * Moves the selector to the map point of the group containing the level. For level 3 the
     * search ends in group 2, so the selector sits at x = 95 - frameWidth/2 and y = 160 -
     * frameHeight. A level found in no group leaves the selector where it was.
     */
    public final void moveMapSelector(int level) {
        int group = 0;

        groups:
        while(group < levelGroups.length) {
            int entry = 0;

            while(true) {
                while(true) {
                    if(entry >= levelGroups[group].length) {
                        ++group;
                        continue groups;
                    }

                    if(levelGroups[group][entry] == level) {
                        this.mapSelector.setPosition(mapPoints[group][0] - this.mapSelector.frameWidth / 2, mapPoints[group][1] - this.mapSelector.frameHeight);
                        return;
                    }

                    ++entry;
                }
            }
        }

    }

    /**
     * Stores value plus 100, which isCellLocked treats as locked. drawCollisions draws frame value
     * - 1, so markCell(1) shows frame 0, while markCell(0) locks the cell but draws nothing.
     */
    public final void markCell(int value, int col, int row) {
        this.gridState[col][row] = 100 + value;
    }

    /**
     * The source grid is read row by row, and each value is written to gridState[col][row], with
     * the column as the first index.
     */
    public final void loadGrid(int[][] grid) {
        for(int row = 0; row < grid.length; ++row) {
            for(int col = 0; col < grid[row].length; ++col) {
                this.applyCell(col, row, grid[row][col]);
            }
        }

    }

    /**
     * -1 places the cursor and leaves the cell empty. Values from 10 to 99 spawn piece type value
     * - 10 (a value of 12 spawns type 2) and keep the code. Any other value, such as 0 or a locked
     * code of 100 or more, is stored as it is.
     */
    private void applyCell(int col, int row, int value) {
        if(value == -1) {
            this.cursorX = col;
            this.cursorY = row;
            this.gridState[col][row] = 0;
        } else if(value >= 10 && value < 100) {
            this.spawner.spawn(value - 10, col, row);
            this.gridState[col][row] = value;
        } else {
            this.gridState[col][row] = value;
        }

    }

    /**
     * Converts the cell to the pixel at its centre: column 2 with x at 16 gives 16 + 32 + 8 = 56.
     * The sprite advances only on frames where it is drawn.
     */
    private void drawCursor(Graphics g, int x, int y) {
        if(this.cursorX != -1 && this.cursorY != -1) {
            this.cursorSprite.draw(g, x + this.cursorX * 16 + 8, y + this.cursorY * 16 + 8);
            this.cursorSprite.update();
        }

    }

    /**
     * Draws only cells with a code of 101 or more, using collide frame code - 101. The first grid
     * index is drawn along x.
     */
    private void drawCollisions(Graphics g, int x, int y) {
        for(int row = 0; row < 13; ++row) {
            for(int col = 0; col < 13; ++col) {
                int frame;
                if((frame = this.gridState[row][col] - 101) >= 0) {
                    ResourceUtil.drawStrip(g, this.collideImage, row * 16 + x, col * 16 + y, 16, 16, 0, frame, 0);
                }
            }
        }

    }

    private void drawFrameBorder(Graphics g) {
        this.drawBorderFrame(g, 35);
    }

    /**
     * Valid cells are 0 to 12 on both axes, matching the 13 by 13 grid.
     */
    public static final boolean isOutOfBounds(int col, int row) {
        return col < 0 || row < 0 || col >= 13 || row >= 13;
    }

    public final boolean loadStage(int stage) {
        return true;
    }

    /**
     * Keys 13 to 16 map to board directions 0, 3, 1 and 2. Key 17 opens the pause menu and key 18
     * is ignored. Key 11, only while GameMain.paused is set, forces the enemy board into mode 4,
     * or wins outright when there is no enemy board. Any other key goes to the player's items in
     * order and stops at the first item that takes it.
     */
    private void handleInGameKey(int keyCode) {
        switch(keyCode) {
            case 11:
                if(GameMain.paused) {
                    if(this.enemyBoard != null) {
                        this.enemyBoard.setMode(4);
                    } else {
                        this.setScreenState(2);
                    }
                }
                break;
            case 13:
                if(this.playerBoard != null) {
                    this.playerBoard.pressKey(0);
                }
                break;
            case 14:
                if(this.playerBoard != null) {
                    this.playerBoard.pressKey(3);
                }
                break;
            case 15:
                if(this.playerBoard != null) {
                    this.playerBoard.pressKey(1);
                }
                break;
            case 16:
                if(this.playerBoard != null) {
                    this.playerBoard.pressKey(2);
                }
                break;
            case 17:
                this.setScreenState(6);
                this.subState = 0;
                break;
            case 18:
                break;
            default:
                // Items are tried in list order, so when two items accept the same key only the
                // earlier one acts.
                for(int i = 0; i < this.playerBoard.items.size(); ++i) {
                    if(((Item)this.playerBoard.items.elementAt(i)).onKey(keyCode)) {
                        break;
                    }
                }
        }

    }

    /**
     * Every key is consumed. While a message is shown or a script is running, keys do nothing
     * beyond the skip above.
     */
    public final boolean onKeyPressed(int keyCode) {
        // While skippable, key 17 dismisses the message box first, otherwise ends the current
        // overlay wait.
        if(this.skippable && keyCode == 17) {
            if(this.messageShown) {
                this.hideMessage();
            } else if(this.overlayShown) {
                this.clearTaskWait();
            }
        }

        if(this.messageShown) {
            return true;
        } else if(this.busy) {
            return true;
        } else {
            // Only state 5 among the non-menu states reacts here. Keys 17 and 19 both close the
            // result through finishLevel.
            switch(this.screenState) {
                case -1:
                    this.handleSelectionKey(keyCode);
                    break;
                case 4:
                    this.handleInGameKey(keyCode);
                    break;
                case 5:
                    if(keyCode != 19 && keyCode != 17) {
                        break;
                    }

                    this.finishLevel();
                    break;
                case 6:
                    this.handleMenuKey(keyCode);
                    break;
                case 7:
                    this.handleNoteKey(keyCode);
                    break;
                case 8:
                    this.handleResultKey(keyCode);
            }

            return true;
        }
    }

    /**
     * Each unit that hits the other sets the other's state to 3, so a mutual hit changes both.
     */
    private void resolveCollisions() {
        if(Sound.hits(this.playerUnit, this.enemyUnit)) {
            this.enemyUnit.setState(3);
        }

        if(Sound.hits(this.enemyUnit, this.playerUnit)) {
            this.playerUnit.setState(3);
        }

        // The player board is checked first, so if both boards reach the cursor in the same frame
        // the win (state 2) comes first.
        if(this.mode == 1) {
            if(this.playerBoard.hitAt(this.cursorX, this.cursorY)) {
                this.setScreenState(2);
                return;
            }

            if(this.enemyBoard.hitAt(this.cursorX, this.cursorY)) {
                this.setScreenState(3);
            }
        }

    }

    /**
     * While a script runs, the game is frozen and only the script advances. In state 4 both boards
     * move first, then both units tick, then the spawner, so collisions are judged on positions
     * after every move in the frame.
     */
    public final void update() {
        if(this.busy) {
            this.updateTask();
        } else {
            switch(this.screenState) {
                case 0:
                default:
                    break;
                case 4:
                    if(this.playerBoard != null) {
                        this.playerBoard.update();
                    }

                    if(this.playerUnit != null) {
                        this.playerUnit.tick();
                    }

                    if(this.enemyBoard != null) {
                        this.enemyBoard.update();
                    }

                    if(this.enemyUnit != null) {
                        this.enemyUnit.tick();
                    }

                    this.spawner.tick();
                    this.resolveCollisions();
                    break;
            }

        }
    }

    /**
     * A null board never blocks. Otherwise a cell counts as blocked when it is the board's cursor
     * cell, or when indexAt returns a negative value for it.
     */
    private boolean isBlockedBy(Session board, int col, int row) {
        if(board != null) {
            if(board.cursor.x == col && board.cursor.y == row) {
                return true;
            }

            if(board.indexAt(col, row) < 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Blocked means off the grid, before any grid exists, holding any non-zero code (piece or
     * mark), or refused by either board. The checks run in that order and the first one that
     * matches returns.
     */
    public final boolean isCellBlocked(int col, int row) {
        if(isOutOfBounds(col, row)) {
            return true;
        } else if(this.gridState == null) {
            return true;
        } else if(this.gridState[col][row] != 0) {
            return true;
        } else if(this.isBlockedBy(this.playerBoard, col, row)) {
            return true;
        } else if(this.isBlockedBy(this.enemyBoard, col, row)) {
            return true;
        } else {
            return false;
        }
    }

    private void drawBackground(Graphics g) {
        g.drawImage(this.backgroundImage, 0, 0, 0);
    }

    /**
     * Layer order from the back: border frame, collision marks, units, placed pieces, enemy board,
     * player board, cursor, then the item bar. The player board therefore draws over the enemy
     * board where they cross.
     */
    private void drawGame(Graphics g) {
        this.drawFrameBorder(g);
        if(this.mode == 1) {
            this.drawCollisions(g, this.offsetX, this.offsetY);
        }

        this.drawUnits(g);

        for(int i = 0; i < this.placedItems.size(); ++i) {
            ((Piece)this.placedItems.elementAt(i)).draw(g, this.offsetX, this.offsetY);
        }

        if(this.enemyBoard != null) {
            this.enemyBoard.draw(g, this.offsetX, this.offsetY);
        }

        if(this.playerBoard != null) {
            this.playerBoard.draw(g, this.offsetX, this.offsetY);
        }

		g.setColor(0xff0000);
        if(this.mode == 1) {
            this.drawCursor(g, this.offsetX, this.offsetY);
        }

        this.drawItems(g, this.playerBoard, this.bottomY);
    }

    private void resetCounters() {
        this.frameCounter = 0;
        this.transitionStep = 0;
    }

    /**
     * Shows row animId of the four-row word image for frameLimit frames. It returns true on the
     * frame the count reaches the limit and restarts the count, so with a limit of 16 each word is
     * shown for 16 frames.
     */
    private boolean playIntroAnimation(Graphics g, int animId) {
        ResourceUtil.drawStrip(g, wordImage, 120, 160, wordImage.getWidth(), wordImage.getHeight() >> 2, 0, animId, 3);
        ++this.frameCounter;
        if(this.frameCounter >= this.frameLimit) {
            this.frameCounter = 0;
            return true;
        }

        return false;
    }

    /**
     * Rows stack down from listY 50 at rowHeight 26, so row 2 sits at y 102. Icons line up at x
     * 136 and y 200, which is listLeft plus listWidth minus 20. Every level entry is reset before
     * the current one is selected again.
     */
    private void layoutLevelList() {
        this.itemCount = LevelTable.levels.length;
        this.listWidth = 200;
        this.listLeft = 20;
        this.listTop = 40;
        this.iconX = this.listLeft + 100;
        this.textX = this.listLeft + 60;
        this.listY = this.listTop + 10;
        this.buttonY = this.listLeft + this.listWidth - 20;
        this.selectionDone = false;

        for(int i = 0; i < this.itemCount; ++i) {
            LevelTable.levels[i].reset();
            LevelTable.levels[i].prepare();
            LevelTable.levels[i].setPosition(this.textX, this.listY + this.rowHeight * i);
            LevelTable.levels[i].setIconPosition(this.iconX + 16, this.buttonY);
        }

        this.arrowSprite.animating = true;
        LevelTable.levels[this.selectedIndex].select();
        this.scrollOffset = -10;
    }

    /**
     * Keys are ignored once a level has been chosen. Keys 13 and 14 step through the list and wrap
     * at both ends, so with five levels, pressing 13 on row 0 lands on row 4. Each move restarts
     * the description scroll.
     */
    private void handleSelectionKey(int keyCode) {
        if(!this.selectionDone) {
            switch(keyCode) {
                case 13:
                    LevelTable.levels[this.selectedIndex].deselect();
                    --this.selectedIndex;
                    if(this.selectedIndex < 0) {
                        this.selectedIndex = this.itemCount - 1;
                    }

                    this.scrollOffset = -10;
                    LevelTable.levels[this.selectedIndex].focus();
                    break;
                case 14:
                    LevelTable.levels[this.selectedIndex].deselect();
                    ++this.selectedIndex;
                    if(this.selectedIndex >= this.itemCount) {
                        this.selectedIndex = 0;
                    }

                    this.scrollOffset = -10;
                    LevelTable.levels[this.selectedIndex].focus();
                    break;
                case 17:
                case 19:
                    // Only an unlocked level can be chosen. A locked one shows a one-button notice
                    // and leaves the selection open.
                    if(GameState.isUnlocked(LevelTable.levels[this.selectedIndex].levelId)) {
                        GameState.currentLevel = LevelTable.levels[this.selectedIndex].levelId;
                        LevelTable.levels[this.selectedIndex].activate();
                        this.selectionDone = true;
                    } else {
                        GameMain.showOverlay(this, new String[]{Texts.levelLocked}, 1);
                    }
                    break;
                case 18:
                    GameMain.startMenu(0);
            }

        }
    }

    /**
     * Rebuilds the board, then enters state 0, which starts script 0. When script 0 ends,
     * finishTask moves on to the intro state 1.
     */
    public final void restartLevel() {
        this.resetBoard();
        this.setScreenState(0);
    }

    /**
     * Once the chosen level entry reports done, this frame restarts the level instead of drawing
     * the list.
     */
    private void drawLevelSelect(Graphics g) {
        if(LevelTable.levels[this.selectedIndex].done) {
            this.arrowSprite.animating = true;
            this.restartLevel();
        } else {
            if(LevelTable.levels[this.selectedIndex].arrowStop) {
                this.arrowSprite.animating = false;
            }

            GameState.drawPanel(g, 0, this.listTop - 30);
            GameState.panel.drawBox(g, this.listLeft, this.listTop, this.listWidth, 150);
            this.arrowSprite.draw(g, this.iconX, this.listY + this.rowHeight * this.selectedIndex);

            for(int i = 0; i < this.itemCount; ++i) {
                LevelTable.levels[i].draw(g);
            }

            GameState.panel.drawBox(g, this.listLeft, this.listTop + 170, this.listWidth, 100);
            g.setColor(0);
            String title = LevelTable.levels[this.selectedIndex].title;
            if(!GameState.isUnlocked(LevelTable.levels[this.selectedIndex].levelId)) {
                // Locked levels get a suffix after their title.
                title = title + " (未开通)";
            }
            g.drawString(title, 240 - g.getFont().stringWidth(title) >> 1, this.listTop + 190, 0);
            int textTop = 190 + (ResourceUtil.lineHeight + 2);
            int scrollHeight;
            // A positive return means the description is taller than the box. The offset then
            // grows by one pixel each frame and, after reaching the text height, jumps back to
            // minus the box height so the text scrolls in again from below. With a lineHeight of
            // 14 the box is 60 - 16 = 44 pixels, so the offset restarts at -44. Text that fits
            // stays at offset 0.
            if((scrollHeight = ResourceUtil.drawTextScroll(g, LevelTable.levels[this.selectedIndex].description, this.listLeft + 20, this.listTop + textTop, this.listWidth - 40, 60 - (ResourceUtil.lineHeight + 2), 0, this.scrollOffset)) > 0) {
                ++this.scrollOffset;
                if(this.scrollOffset >= scrollHeight) {
                    this.scrollOffset = -(60 - (ResourceUtil.lineHeight + 2));
                }
            } else {
                this.scrollOffset = 0;
            }

            ++this.animTick;
            GameMain.drawButtonWord(g, 2, true);
            GameMain.drawButtonWord(g, 4, false);
        }
    }

    /**
     * An active overlay blanks the screen and hides the whole game picture beneath it. States 8, 9
     * and 10 draw only the map screen, with no message box or footer.
     */
    public final void render(Graphics g) {
        if(this.overlayShown) {
            ResourceUtil.fillScreen(g, 0);
            this.drawOverlays(g);
        }

        if(this.screenState != 8 && this.screenState != 9 && this.screenState != 10) {
            if(!this.overlayShown) {
                this.drawBackground(g);
                switch(this.screenState) {
                    case -1:
                        this.drawLevelSelect(g);
                        break;
                    case 1:
                        this.drawGame(g);
                        // The intro shows word row 2, then word row 3, each for frameLimit frames,
                        // and then starts play in state 4.
                        if(this.transitionStep == 0) {
                            if(this.playIntroAnimation(g, 2)) {
                                ++this.transitionStep;
                            }
                        } else if(this.transitionStep == 1 && this.playIntroAnimation(g, 3)) {
                            this.transitionStep = 0;
                            this.setScreenState(4);
                        }
                        break;
                    case 2:
                        this.drawGame(g);
                        break;
                    case 3:
                        this.drawGame(g);
                        break;
                    case 4:
                        this.drawGame(g);
                        GameMain.drawButtonWord(g, 0, true);
                        break;
                    case 5:
                        this.drawGame(g);
                        this.drawResult(g);
                        break;
                    case 6:
                        this.drawGame(g);
                        this.drawMenu(g);
                        break;
                    case 7:
                        this.drawGame(g);
                        this.drawShop(g);
                }
            }

            if(this.messageShown) {
                this.drawMessage(g);
            }

            if(this.skippable) {
                g.setColor(0xffffff);
                g.drawString(Texts.footer, 5, 300, 0);
            }

            return;
        }

        this.drawMapSelect(g);
    }

    /**
     * Keys 17 and 19 on the map screen move to state 9, which tries script 14 again and otherwise
     * restarts the level.
     */
    private void handleResultKey(int keyCode) {
        if(keyCode == 17 || keyCode == 19) {
            this.setScreenState(9);
        }

    }

    private void drawMapSelect(Graphics g) {
        g.drawImage(this.mapBackground, 0, 0, 0);
        // The level label is centred inside the word background. The number is placed 9 pixels
        // left of the label's centre, and 9 more for levels above 9, so two-digit numbers start
        // further left.
        int x = 240 - this.wordBackImage.getWidth() >> 1;
        int y = 20;
        g.drawImage(this.wordBackImage, x, y, 0);
        y += (this.wordBackImage.getHeight() - this.levelLabelImage.getHeight()) / 2;
        x += (this.wordBackImage.getWidth() - this.levelLabelImage.getWidth()) / 2;
        g.drawImage(this.levelLabelImage, x, y, 0);
        ResourceUtil.drawNumber(g, this.levelNumberImage, this.levelIndex, x + this.levelLabelImage.getWidth() / 2 - 9 - (this.levelIndex > 9?9:0), y + (this.levelLabelImage.getHeight() - this.levelNumberImage.getHeight()) / 2, 10);
        this.mapSelector.draw(g);
        GameMain.drawButtonWord(g, 2, true);
    }

    /**
     * Entries are menu word rows and also action codes for handleMenuKey. When the controller is
     * inactive, the bonus entry 12 is put first.
     */
    private void initMenuActions() {
        if(GameMain.active) {
            this.menuActions = new int[]{2, 9, 10, 5, 11};
        } else {
            this.menuActions = new int[]{12, 2, 9, 10, 5, 11};
        }

    }

    private void drawMenuLabel(Graphics g, int x, int y) {
        GameState.drawPanel(g, 2, y - 40);
        this.arrowSprite.draw(g, x - 30, y);
        g.setColor(0);
        // Label row 0 is shown while music is on and row 1 while it is off.
        g.drawString(this.menuLabels[GameMain.musicOn?0:1], x, y, 0);
        GameMain.drawButtonWord(g, 4, false);
    }

    /**
     * Keys 17 and 19 toggle music and pause or resume it to match. Key 18 goes back to the main
     * menu list.
     */
    private void handleSettingsKey(int keyCode) {
        switch(keyCode) {
            case 17:
            case 19:
                GameMain.musicOn = !GameMain.musicOn;
                if(GameMain.musicOn) {
                    GameMain.resumeMusic();
                } else {
                    GameMain.pauseMusic();
                }
                break;
            case 18:
                this.subState = 0;
                break;
            default:
        }
    }

    /**
     * Keys 17 and 19 open the menu for the second note line, and key 18 goes back to the state
     * saved in returnState. Every other key does nothing.
     */
    private void handleNoteKey(int keyCode) {
        switch(keyCode) {
            case 13:
                break;
            case 14:
                return;
            case 17:
            case 19:
                GameMain.showMenu(this, 2, GameState.menuIcons[2], this.noteLines[1]);
                return;
            case 18:
                this.setScreenState(this.returnState);
                break;
            default:
                return;
        }

    }

    /**
     * Only when the controller is inactive and itemLevel is 0 or below. Trigger 0 fires once per
     * GameState.hintUsed, after a lost level from level 3 on. Trigger 1 fires once per screen at
     * level 3.
     */
    private boolean tryShowBonus(int trigger) {
        if(!GameMain.active && GameState.itemLevel <= 0) {
            switch(trigger) {
                case 0:
                    if(this.lost && !GameState.hintUsed && this.levelIndex >= 3 && !this.gameContext.singleLevel) {
                        this.enterBonusState();
                        GameState.hintUsed = true;
                        return true;
                    }
                    break;
                case 1:
                    if(!this.bonusTaken && this.levelIndex == 3 && !this.gameContext.singleLevel) {
                        this.enterBonusState();
                        this.bonusTaken = true;
                        return true;
                    }
            }
        }

        return false;
    }

    /**
     * The state is saved before the switch, so it is the state the bonus screen was opened from,
     * for example 4 when opened as play starts.
     */
    private void enterBonusState() {
        this.returnState = this.screenState;
        this.setScreenState(7);
    }

    /**
     * Notes load once per screen. The file's count key gives one more than the number of entries
     * read: a count of 4 reads keys "1" to "3", and each value is split on commas.
     */
    private void loadNotes() {
        if(this.noteLines == null) {
            PropertyFile notes;
            int count = (notes = PropertyFile.load("/res/note.txt")).getInt("count") - 1;
            this.noteLines = new String[count][];

            for(int i = 0; i < count; ++i) {
                this.noteLines[i] = ResourceUtil.split(notes.getString(Integer.toString(i + 1)), ",");
            }

            this.arrowSprite.animating = true;
            this.scrollOffset = -10;
        }

    }

    /**
     * Centres the image: a 200 by 120 image is drawn at (20, 100).
     */
    private void drawShop(Graphics g) {
        int x = 240 - this.shopImage.getWidth() >> 1;
        int y = 320 - this.shopImage.getHeight() >> 1;
        g.drawImage(this.shopImage, x, y, 0);
        GameMain.drawButtonWord(g, 2, true);
        GameMain.drawButtonWord(g, 4, false);
    }

    /**
     * Sub-states: 0 is the full menu, 1 the music setting, 2 the page view with no panel box, and
     * 3 the short finish menu.
     */
    private void drawMenu(Graphics g) {
        int width = this.panelWidth;
        int height = this.panelHeight;
        int left = this.panelX;
        int top = this.panelY;
        if(this.subState != 2) {
            GameState.panel.drawBox(g, left, top, width, height);
        }

        switch(this.subState) {
            case 0: {
                // the menu word image holds 14 rows
                int entryHeight = menuWordImage.getHeight() / 14;
                // Spreads the rows evenly inside a 10-pixel margin top and bottom. For example,
                // with a 280-pixel word image each row is 20 high, and five rows in the 160-high
                // panel leave (140 - 100) / 6 = 6 pixels per gap, so the first row starts 16 below
                // the top.
                int gap = (height - 20 - entryHeight * this.menuActions.length) / (this.menuActions.length + 1);
                int y = top + (10 + gap);
                for(int i = 0; i < this.menuActions.length; ++i) {
                    int x = left + (width - menuWordImage.getWidth()) / 2;
                    ResourceUtil.drawFrame(g, menuWordImage, x, y, menuWordImage.getWidth(), entryHeight, this.menuActions[i], 0);
                    if(this.menuIndex == i) {
                        this.animTick = MenuScreen.drawArrows(g, x, x + menuWordImage.getWidth(), y, this.animTick);
                    }

                    // The star marks the bonus entry while it is selected. That entry sits first
                    // only when the controller is inactive.
                    if(!GameMain.active && this.menuIndex == 0 && i == 0) {
                        this.starSprite.draw(g, x + menuWordImage.getWidth() / 2, y + entryHeight / 2);
                        this.starSprite.update();
                    }

                    y += entryHeight + gap;
                }

                return;
            }
            case 1:
                this.drawMenuLabel(g, this.panelX + (this.panelWidth - g.getFont().stringWidth(this.menuLabels[0])) / 2, this.panelY + this.panelHeight / 2);
                return;
            case 2:
                this.pageView.render(g);
                return;
            case 3: {
                int entryHeight = menuWordImage.getHeight() / 14;
                int gap = (height - 20 - entryHeight * shortMenuActions.length) / (shortMenuActions.length + 1);
                int y = top + (10 + gap);
                for(int i = 0; i < shortMenuActions.length; ++i) {
                    int x = left + (width - menuWordImage.getWidth()) / 2;
                    ResourceUtil.drawFrame(g, menuWordImage, x, y, menuWordImage.getWidth(), entryHeight, shortMenuActions[i], 0);
                    if(this.menuIndex == i) {
                        this.animTick = MenuScreen.drawArrows(g, x, x + menuWordImage.getWidth(), y, this.animTick);
                    }

                    y += entryHeight + gap;
                }
                break;
            }
            default:
                break;
        }

    }

    /**
     * After a level, the pause menu opens in its short form, offering only actions 9 and 11.
     */
    private void enterFinishState() {
        this.setScreenState(6);
        this.subState = 3;
    }

    /**
     * Both units are released before any branch. After a win in multi-level play, progress is bumped.
     * If trigger 16 runs, saving waits until finishTask ends that script.
     */
    private void finishLevel() {
        if(this.playerUnit != null) {
            this.playerUnit.release();
        }

        if(this.enemyUnit != null) {
            this.enemyUnit.release();
        }

        if(this.lost) {
            this.enterFinishState();
        } else if(this.gameContext.singleLevel) {
            this.enterFinishState();
        } else {
            // Progress is bumped and copied to the game context before script 16 is tried.
            GameState.setProgress(GameState.getProgress() + 1);
            this.gameContext.progress = GameState.getProgress();
            if(this.startTask(16)) {
                this.setScreenState(10);
            } else {
                GameState.save();
                GameMain.startGame();
            }
        }

    }

    /**
     * Row selection wraps within whichever list the sub-state shows. Key 18 closes only the full
     * menu; the short finish menu ignores it.
     */
    private void handleMenuKey(int keyCode) {
        switch(this.subState) {
            case 0:
            case 3:
                switch(keyCode) {
                    case 13:
                        --this.menuIndex;
                        if(this.menuIndex < 0) {
                            if(this.subState == 0) {
                                this.menuIndex = this.menuActions.length - 1;
                            } else {
                                this.menuIndex = shortMenuActions.length - 1;
                            }
                        }
                        break;
                    case 14:
                        ++this.menuIndex;
                        if(this.subState == 0) {
                            if(this.menuIndex > this.menuActions.length - 1) {
                                this.menuIndex = 0;
                            }
                        } else if(this.menuIndex > shortMenuActions.length - 1) {
                            this.menuIndex = 0;
                        }
                        break;
                    case 17:
                    case 19:
                        int action;
                        if(this.subState == 0) {
                            action = this.menuActions[this.menuIndex];
                        } else {
                            action = shortMenuActions[this.menuIndex];
                        }

                        // Action 2 resumes play and action 5 opens the page view. Action 9 goes
                        // back to the level list in single-level play and otherwise restarts the
                        // level. Action 10 opens the music setting, and action 11 asks for
                        // confirmation before leaving. Action 12 opens the bonus notes when
                        // inventory item 2 is not available and otherwise shows a confirmation.
                        switch(action) {
                            case 2:
                                this.setScreenState(4);
                                this.menuIndex = 0;
                                break;
                            case 5:
                                this.subState = 2;
                                break;
                            case 9:
                                if(this.gameContext.singleLevel) {
                                    this.setScreenState(-1);
                                } else {
                                    this.restartLevel();
                                }

                                this.menuIndex = 0;
                                break;
                            case 10:
                                this.subState = 1;
                                break;
                            case 11:
                                GameMain.showOverlay(this, new String[]{Texts.shopConfirm}, 5);
                                break;
                            case 12:
                                if(!Inventory.isAvailable(2)) {
                                    this.enterBonusState();
                                } else {
                                    GameMain.showOverlay(this, new String[]{Texts.bonusConfirm}, 1);
                                }
                        }
                        break;
                    case 18:
                        if(this.subState == 0) {
                            this.setScreenState(4);
                            this.menuIndex = 0;
                            this.subState = 0;
                        }
                }
                break;
            case 1:
                this.handleSettingsKey(keyCode);
                return;
            case 2:
                // The page view returns -2 when it is dismissed, which brings back the main menu
                // list.
                if(this.pageView.handleKey(keyCode) == -2) {
                    this.subState = 0;
                }
        }

    }

    private void drawResult(Graphics g) {
        GameState.panel.drawBox(g, 0, 27, 240, 266);
        // Word row 0 is the win title and row 1 the loss title.
        ResourceUtil.drawFrame(g, wordImage, (240 - wordImage.getWidth()) / 2, 47, wordImage.getWidth(), wordImage.getHeight() >> 2, this.lost?1:0, 0);
        int top = 47 + ((wordImage.getHeight() >> 2) + 10);
        // The result word image holds five equal rows. Rows 1 and 2 label the two bonus numbers,
        // and rows 3 and 4 label the score and total.
        int lineHeight = resultWordImage.getHeight() / 5;
        int y = top;

        for(int i = 1; i < 3; ++i) {
            ResourceUtil.drawFrame(g, resultWordImage, 25, y, resultWordImage.getWidth(), lineHeight, i, 0);
            y += lineHeight;
        }

        y = top;
        ResourceUtil.drawNumber(g, scoreNumberImage, this.playerBoard.stats.bonus, 115, y, 11);
        y += lineHeight;
        ResourceUtil.drawNumber(g, scoreNumberImage, this.playerBoard.playerBonus, 115, y, 11);
        // The won or lost picture starts 30 pixels lower. The level score sits one line below it
        // and the running total three lines below, each under its label drawn at y and y + 2
        // lines.
        y += 30;
        if(!this.lost) {
            g.drawImage(wonResultImage, 5, y, 0);
        } else {
            g.drawImage(lostResultImage, 5, y, 0);
        }

        ResourceUtil.drawNumber(g, scoreNumberImage, this.score, 115, y + lineHeight, 11);
        ResourceUtil.drawNumber(g, scoreNumberImage, GameState.totalScore, 115, y + 3 * lineHeight, 11);

        for(int i = 3; i < 5; ++i) {
            ResourceUtil.drawFrame(g, resultWordImage, 105, y, resultWordImage.getWidth(), lineHeight, i, 0);
            y += 2 * lineHeight;
        }

        GameMain.drawButtonWord(g, 2, true);
    }

    /**
     * Centres the bar on slots 40 pixels apart. Five items give (240 - 200 + 20) >> 1 = 30,
     * placing them at x 30, 70, 110, 150 and 190. menuOrder has five entries, so at most five
     * items get a type.
     */
    private void layoutPlayerItems() {
        int count = this.playerBoard.items.size();
        int startX = 240 - 40 * count + 20 >> 1;

        for(int i = 0; i < count; ++i) {
            Item item;
            (item = (Item)this.playerBoard.items.elementAt(i)).attach(this.playerBoard);
            item.setPosition(startX + 40 * i, this.bottomY);
            item.setType(menuOrder[i]);
            this.gameContext.addItem(item);
        }

    }

    /**
     * Does nothing until a player board exists. Both the context's copies and the board's own list
     * are emptied.
     */
    private void clearItems() {
        if(this.playerBoard != null) {
            this.gameContext.clearItems();
            this.playerBoard.items.removeAllElements();
            System.gc();
        }

    }

    private void drawItems(Graphics g, Session board, int y) {
        if(board != null) {
            int count = board.items.size();

            for(int i = 0; i < count; ++i) {
                ((Item)board.items.elementAt(i)).draw(g, itemNumberImage, board);
            }

        }
    }

    /**
     * Locked means a code of 100 or more. Unlike isCellBlocked, a cell off the grid reports false
     * here.
     */
    public final boolean isCellLocked(int col, int row) {
        if(isOutOfBounds(col, row)) {
            return false;
        } else if(this.gridState[col][row] >= 100) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Both back layers are drawn before either front layer, so one unit's back never covers the
     * other's front. When the units overlap, this draw step puts both into state 2 and clears
     * their flags, so the change happens during rendering rather than in update.
     */
    private void drawUnits(Graphics g) {
        if(this.playerUnit != null) {
            this.playerUnit.drawBack(g);
        }

        if(this.enemyUnit != null) {
            this.enemyUnit.drawBack(g);
        }

        if(this.playerUnit != null) {
            this.playerUnit.drawFront(g);
        }

        if(this.enemyUnit != null) {
            this.enemyUnit.drawFront(g);
        }

        if(this.playerUnit != null) {
            this.playerUnit.drawAt(g, 20, 37);
        }

        if(this.enemyBoard != null) {
            this.enemyUnit.drawAt(g, 180, 37);
        }

        if(Sound.overlaps(this.playerUnit, this.enemyUnit)) {
            this.playerUnit.setState(2);
            this.enemyUnit.setState(2);
            this.playerUnit.resetFlags();
            this.enemyUnit.resetFlags();
        }

    }

    /**
     * Builds the frame from 12 equal tiles around the map. With 16-pixel tiles: the top edge sits
     * at 35, there are (240 - 32) / 16 = 13 edge tiles, and 208 / 2 / 16 = 6 side rows. The two
     * middle rows of tiles 0/3 and 6/9 sit at 147 and 163, five rows of tile 7 follow, and the
     * bottom edge lands at 259, the bottom of the 208-pixel map that starts at 51.
     */
    private void drawBorderFrame(Graphics g, int topY) {
        // the frame image holds 12 tiles in a row
        int tileWidth = frameImage.getWidth() / 12;
        int tileHeight = frameImage.getHeight();
        int i;

        ResourceUtil.drawFrame(g, frameImage, 0, topY, tileWidth, tileHeight, 2, 1);
        int columns = (240 - 2 * tileWidth) / tileWidth;

        for(i = 0; i < columns; ++i) {
            ResourceUtil.drawFrame(g, frameImage, tileWidth + tileWidth * i, topY, tileWidth, tileHeight, 4, 1);
        }

        ResourceUtil.drawFrame(g, frameImage, 240 - tileWidth, topY, tileWidth, tileHeight, 5, 1);
        int rows = this.mapHeight / 2 / tileHeight;
        int y = topY + tileHeight;

        for(i = 0; i < rows; ++i) {
            ResourceUtil.drawFrame(g, frameImage, 0, y, tileWidth, tileHeight, 1, 1);
            ResourceUtil.drawFrame(g, frameImage, 240 - tileWidth, y, tileWidth, tileHeight, 1, 1);
            y += tileHeight;
        }

        ResourceUtil.drawFrame(g, frameImage, 0, y, tileWidth, tileHeight, 0, 1);
        ResourceUtil.drawFrame(g, frameImage, 240 - tileWidth, y, tileWidth, tileHeight, 3, 1);
        y += tileHeight;
        ResourceUtil.drawFrame(g, frameImage, 0, y, tileWidth, tileHeight, 6, 1);
        ResourceUtil.drawFrame(g, frameImage, 240 - tileWidth, y, tileWidth, tileHeight, 9, 1);
        y += tileHeight;

        for(i = 0; i < rows - 1; ++i) {
            ResourceUtil.drawFrame(g, frameImage, 0, y, tileWidth, tileHeight, 7, 1);
            ResourceUtil.drawFrame(g, frameImage, 240 - tileWidth, y, tileWidth, tileHeight, 7, 1);
            y += tileHeight;
        }

        for(i = 0; i < columns; ++i) {
            ResourceUtil.drawFrame(g, frameImage, tileWidth + tileWidth * i, y, tileWidth, tileHeight, 10, 1);
        }

        ResourceUtil.drawFrame(g, frameImage, 0, y, tileWidth, tileHeight, 8, 1);
        ResourceUtil.drawFrame(g, frameImage, 240 - tileWidth, y, tileWidth, tileHeight, 11, 1);
    }

    /**
     * Units are released and references dropped. clearItems runs last, while playerBoard is still
     * set, so the context's item list is emptied too.
     */
    public final void destroy() {
        System.out.println("screen destroy");
        if(this.playerUnit != null) {
            this.playerUnit.release();
        }

        if(this.enemyUnit != null) {
            this.enemyUnit.release();
        }

        this.spawner = null;
        this.placedItems.removeAllElements();
        this.placedItems = null;
        this.pendingTasks.removeAllElements();
        this.pendingTasks = null;
        this.gridState = null;
        this.savedGrid = null;
        this.mapName = null;
        if(this.overlays != null) {
            this.overlays.removeAllElements();
            this.overlays = null;
        }

        this.mapSelector = null;
        this.mapBackground = null;
        this.arrowSprite = null;
        this.backgroundImage = null;
        this.collideImage = null;
        this.cursorSprite = null;
        this.clearItems();
    }

    public final void setEnemy(int level) {
        if(level == -1) {
            this.enemyLevel = GameState.currentLevel;
        } else {
            this.enemyLevel = level;
        }

    }

    /**
     * A looping script clears its flag so its trigger can fire again, while any other script
     * leaves it set. The task is reset and dropped before the follow-up step. Trigger 14, the map
     * script, restarts the level; trigger 0 starts the intro state 1; trigger 16 saves and starts
     * the next game.
     */
    private void finishTask() {
        int trigger;
        this.busy = false;
        if(this.currentTask.loop) {
            ScriptRunner.flags[this.currentTask.trigger] = false;
        } else {
            ScriptRunner.flags[this.currentTask.trigger] = true;
        }

        trigger = this.currentTask.trigger;
        this.currentTask.reset();
        this.currentTask = null;
        // Triggers 8 and 5 are the scripts started by states 2 and 3, so their end goes back
        // through showResult into the same state. That state finds its flag set and falls
        // through to the result state 5.
        if(trigger == 8 || trigger == 5) {
            this.showResult();
            return;
        }

        if(trigger == 14) {
            this.restartLevel();
            return;
        }

        if(trigger == 0) {
            this.setScreenState(1);
        } else if(trigger == 16) {
            GameState.save();
            GameMain.startGame();
        }

    }

    /**
     * Runs consecutive lines while executeLine reports true. When paused, the cursor is not
     * advanced, so the same line runs again on the next frame. While waitForSprite is set nothing
     * moves until drawOverlays or the skip key clears it.
     */
    public final void updateTask() {
        // When executeLine returns false the line is still in progress. Unless paused, the cursor
        // then moves on by one and the rest waits for the next frame. A script with no lines left
        // finishes on its first update.
        if(!this.currentTask.waitForSprite) {
            if(this.currentTask.hasNext()) {
                while(this.currentTask.executeLine()) {
                    this.currentTask.advance(1);
                    if(!this.currentTask.hasNext()) {
                        this.finishTask();
                        return;
                    }
                }

                if(this.paused) {
                    return;
                }

                this.currentTask.advance(1);
            } else {
                this.finishTask();
            }
        }

    }

    /**
     * Returns the first overlay with the id, or null when there is none or no list yet.
     */
    public final Overlay findOverlay(int id) {
        if(this.overlays != null) {
            int count = this.overlays.size();

            for(int i = 0; i < count; ++i) {
                Overlay overlay;
                if((overlay = (Overlay)this.overlays.elementAt(i)).id == id) {
                    return overlay;
                }
            }
        }

        return null;
    }

    /**
     * Clearing busy stops the script while the box is up, and any key other than the skip is then
     * ignored. hideMessage sets busy again so the script resumes.
     */
    public final void showMessage(int x, int y, int width, int height, String text) {
        this.messageBox = new MessageBox();
        this.messageBox.init(text, ResourceUtil.font, x, y, width, height);
        this.messageShown = true;
        this.busy = false;
    }

    /**
     * Overlays are created inactive and only appear after activateOverlay. Sprite and image names
     * are relative to /res/.
     */
    public final void addOverlay(int id, String spriteName, String imageName) {
        if(this.overlays == null) {
            this.overlays = new Vector();
        }

        Overlay overlay;
        (overlay = new Overlay()).id = id;
        overlay.sprite = new SpriteSheet("/res/" + spriteName, "/res/" + imageName);
        overlay.active = false;
        this.overlays.addElement(overlay);
    }

    /**
     * An unknown id is ignored. Otherwise the overlay is drawn from the next frame and hides the
     * game screen until every overlay is hidden.
     */
    public final void activateOverlay(int id, int anim, int x, int y) {
        Overlay overlay;
        if((overlay = this.findOverlay(id)) != null) {
            this.overlayShown = true;
            overlay.active = true;
            overlay.anim = anim;
            overlay.x = x;
            overlay.y = y;
        }

    }

    /**
     * The screen stays in overlay mode while any overlay is still active. Only after the last one
     * is hidden is the overlay just hidden removed from the list and the game drawn again.
     */
    public final void hideOverlay(int id) {
        if(this.overlays == null) {
            return;
        }

        Overlay overlay;
        if((overlay = this.findOverlay(id)) != null) {
            overlay.active = false;
        }

        this.overlayShown = true;
        int count = this.overlays.size();

        for(int i = 0; i < count; ++i) {
            if(((Overlay)this.overlays.elementAt(i)).active) {
                return;
            }
        }

        this.overlays.removeElement(overlay);
        this.overlayShown = false;
    }

    /**
     * The message box is started again and the script resumes on the next update.
     */
    private void hideMessage() {
        this.busy = true;
        this.messageBox.start();
        this.messageShown = false;
    }

    /**
     * The box closes itself once its text has finished, without needing a key.
     */
    private void drawMessage(Graphics g) {
        this.messageBox.draw(g, 0xfff7b1);
        if(this.messageBox.finished) {
            this.hideMessage();
        }

    }

    private void clearTaskWait() {
        if(this.currentTask != null) {
            this.currentTask.waitForSprite = false;
        }

    }

    /**
     * The wait is released in the frame where every active sprite is on its last frame when drawn,
     * or when none is active. The check comes before each sprite advances.
     */
    private void drawOverlays(Graphics g) {
        if(this.overlays != null) {
            boolean allFinished = true;
            int count = this.overlays.size();

            for(int i = 0; i < count; ++i) {
                Overlay overlay;
                if((overlay = (Overlay)this.overlays.elementAt(i)).active) {
                    overlay.sprite.setAnimation(overlay.anim);
                    overlay.sprite.draw(g, overlay.x, overlay.y);
                    if(overlay.sprite.currentFrame < overlay.sprite.getFrameCount() - 1) {
                        allFinished = false;
                    }

                    overlay.sprite.update();
                }
            }

            if(allFinished) {
                this.clearTaskWait();
            }

        }
    }

    public final void addTask(ScriptRunner task) {
        if(task != null) {
            this.pendingTasks.addElement(task);
        }

    }

    /**
     * The flag is set before searching, so a trigger with no matching script still counts as fired
     * and returns false until resetBoard clears it. When a script is found, it is rewound and the
     * screen becomes busy.
     */
    public final boolean startTask(int trigger) {
        if(ScriptRunner.flags[trigger]) {
            return false;
        } else {
            ScriptRunner.flags[trigger] = true;

            for(int i = 0; i < this.pendingTasks.size(); ++i) {
                if(((ScriptRunner)this.pendingTasks.elementAt(i)).trigger == trigger) {
                    this.currentTask = (ScriptRunner)this.pendingTasks.elementAt(i);
                    this.currentTask.reset();
                    this.busy = true;
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * The state is stored before the entry work runs, so nested calls and enterBonusState see the
     * new value.
     */
    public final void setScreenState(int state) {
        this.screenState = state;
        switch(this.screenState) {
            case -1:
                this.layoutLevelList();
                break;
            case 0:
                this.resetCounters();
                this.startTask(0);
                break;
            case 2:
                this.lost = false;
                if(!this.startTask(8)) {
                    this.setScreenState(5);
                }
                break;
            case 3:
                this.lost = true;
                if(!this.startTask(5)) {
                    this.setScreenState(5);
                }
                break;
            case 4:
                // Single-level play is refused until the level is marked done, with a notice;
                // onResult later leaves through pendingExit.
                if(this.gameContext.singleLevel && !GameState.isLevelDone(this.levelIndex)) {
                    this.pendingExit = true;
                    GameMain.showOverlay(this, Texts.notReady, 1);
                } else {
                    if(this.tryShowBonus(1)) {
                        return;
                    }

                    // Only the first start records the time, so resuming from the menu keeps the
                    // original start and the clock is simply unpaused.
                    if(this.startTime == 0L) {
                        this.startTime = Clock.now();
                    }

                    Clock.setPaused(false);
                    this.startTask(1);
                }
                break;
            case 5:
                // Turns the start time into elapsed milliseconds and adds 100 base points, plus
                // 100 for each bonusTimes entry the elapsed seconds reach. With 95000 ms and
                // bonusTimes {60, 120} this gives 95 seconds and 200 points, then 1 minute and 35
                // seconds. Both board bonuses are added afterwards.
                this.startTime = Clock.now() - this.startTime;
                this.seconds = (int)(this.startTime / 1000L);
                this.score += 100;

                if(this.bonusTimes != null) {
                    for(int i = 0; i < this.bonusTimes.length; ++i) {
                        if(this.seconds >= this.bonusTimes[i]) {
                            this.score += 100;
                        }
                    }
                }

                this.minutes = this.seconds / 60;
                this.minutes %= 60;
                this.seconds %= 60;
                this.score += this.playerBoard.playerBonus;
                this.score += this.playerBoard.stats.bonus;
                // Only wins in multi-level play add to the running total; the
                // result screen still shows this level's score.
                if(!this.lost && !this.gameContext.singleLevel) {
                    GameState.totalScore += this.score;
                }

                this.tryShowBonus(0);
                break;
            case 6:
                Clock.setPaused(true);
                break;
            case 7:
                this.loadNotes();
                Clock.setPaused(true);
                break;
            // The map marker moves to this level before script 14 is tried. Without that script
            // the level restarts at once.
            case 8:
                this.moveMapSelector(this.levelIndex);
                if(!this.startTask(14)) {
                    this.restartLevel();
                }
                break;
            case 9:
                if(!this.startTask(14)) {
                    this.restartLevel();
                }
                break;
        }

    }

    public final void showMap() {
        this.setScreenState(8);
    }

    /**
     * Re-enters the win or loss state so its script trigger is checked again. Once that script has
     * run, its set flag sends the state straight on to the result.
     */
    public final void showResult() {
        if(this.lost) {
            this.setScreenState(3);
        } else {
            this.setScreenState(2);
        }

    }

    /**
     * Result 2 goes back to the saved state with the main menu list and gives the player items 1
     * to 4 again at the current item level.
     */
    public final void onDialogClosed(int result) {
        if(result == 2) {
            this.setScreenState(this.returnState);
            this.subState = 0;
            this.returnState = 0;

            for(int i = 0; i < defaultItems.length; ++i) {
                this.playerBoard.addItem(defaultItems[i], GameState.itemLevel);
            }
        }

    }

    public final void onNoticeClosed(int result) {
        if(result == 0) {
            GameMain.startMenu(0);
        }

    }

    /**
     * Type 5 is the leave confirmation, where result 0 returns to the menu. Any other notice
     * closed during play leaves only when play was refused.
     */
    public final void onResult(int result, int type) {
        if(type == 5) {
            if(result == 0) {
                GameMain.startMenu(-1);
            }
        } else if(this.screenState == 4 && this.pendingExit) {
            GameMain.startMenu(0);
        }

    }

}
