/*
 * Runs the title intro and the main menu as one state machine held in state. render advances intro
 * states -1 to -5: the logo and kc2 animations play, a key starts the logo's exit while the stage
 * scrolls, kc3 is added, and the banner slides to scrollY 60 before state 1. From state 1 the
 * player picks among seven items leading to the new/continue choice, level grid, quit and exit
 * pages, options and two Dialog modes, and each returns through showMenu. loadStage ids 1, 2 and 8
 * must run before render, since they build stage, the menu images and scene.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen implements Screen, Lifecycle {
    /**
     * Full-screen Dialog created by loadStage(8); states 3 and 4 draw it and forward keys to it.
     */
    private Dialog scene;

    private GameState gameState;
    /**
     * Starts at -1, the first intro step; negative values are intro steps and positive ones are
     * menu pages.
     */
    public int state = -1;

    /**
     * Arrow drawn beside the selected row on the options page.
     */
    public FrameSprite arrowSprite;
    
    
    private int itemCount;

    /**
     * Blink counter for the select arrows; drawArrows returns the increased value and drawMenuItem
     * stores it back here.
     */
    public int animTick;

    /**
     * Level-grid cursor column and row, kept in range by wrapping in moveLevelCursor and reset to
     * 0 when key 18 leaves the grid.
     */
    public int col;
    public int row;

    /**
     * Level numbers shown as tiles and copied to gameState.progress on selection: two rows of
     * five.
     */
    private int[][] levelGrid = new int[][] {
                                {1, 2, 3, 4, 5}, 
                                {6, 7, 8, 9, 10}
                            };
    /**
     * Vertical position of the menu banner, which slides from 0 to scrollLimit during intro state
     * -5.
     */
    private int scrollY = 0;
    private static int scrollLimit = 60;
    private int menuX;
    private Image menuWord;
    private Image wordBack;
    public static Image selectImage = ResourceUtil.loadImage("/res/menu/select.png");



    private Image numberImage, levelBack, levelWord;


    /**
     * Frame of menuWord drawn for each main menu index. Its length sets itemCount, so a new entry
     * also needs a case in selectMainItem.
     */
    private static int[] frameIndices = new int[] {0, 3, 13, 10, 5, 6, 7};

 
    /**
     * menuWord frames for the two entries of the new-game/continue choice.
     */
    private static int[] choiceIds = new int[]{1, 2};

    
    private int menuIndex;
    private int choiceIndex;
    
    
    private SpriteSheet logoSprite, kc2Sprite, kc3Sprite;
    private Sprite logoObj, kc2Obj, kc3Obj; // 动画对象
    
    /**
     * Scrolling scene drawn behind every non-dialog page; built by loadStage(1) and released by
     * destroy.
     */
    public Stage stage;

    /**
     * Option labels: row 0 holds two music texts chosen by GameMain.musicOn, and row 1 is indexed
     * by GameState.alertMode.
     */
    private String[][] texts = Texts.menuTexts;
    private int textIndex = 0;

    public MenuScreen(GameState gameState) {
        this.gameState = gameState;
        arrowSprite = new FrameSprite(ResourceUtil.loadImage("/res/f_r.png"), 4, 0, -1);        
    }

    /**
     * Empty, because animation and intro transitions happen in render.
     */
    public final void update() {
    }

    public final void render(Graphics g) {
        // States 3 and 4 replace the whole screen with the dialog, so the stage is not drawn.
        if (state == 4 || state == 3) {
            scene.render(g);
        } else {
            
            stage.render(g);

            switch (state) {
                case -2:
                    break;
                case -1:
                    // Once the logo is two frames from its end, logo and kc2 switch to animation 1
                    // and the screen waits for a key in state -2. Until then kc2 is held at its
                    // second-to-last frame.
                    if (logoSprite.currentFrame >= logoSprite.getFrameCount() - 2) {
                        logoSprite.setAnimation(1);
                        kc2Sprite.setAnimation(1);
                        state = -2;
                    } else if (kc2Sprite.currentFrame >= kc2Sprite.getFrameCount() - 2) {
                    	kc2Sprite.setFrame(kc2Sprite.getFrameCount() - 2);
                    }
                    break;
                case 1:                    
                    drawMenuItem(g, frameIndices[menuIndex]);
                    
                    break;
                case 2:
                    drawMenuItem(g, choiceIds[choiceIndex]);
                    GameMain.drawButtonWord(g, 2, true);
                    GameMain.drawButtonWord(g, 4, false);
                    break;

                case 5:
                    drawOptions(g);
                    break;
                case 6:
                    drawLevelGrid(g);
                    break;
                case 7:
                    drawQuitDialog(g);
                    break;
                case 8:
                    drawExitDialog(g);
                    break;
                case 9:
                    drawMoreGames(g);
					break;
					
				case -3:
					// The logo is removed once its exit animation nears its end. Meanwhile
					// stage.scrollTo(0, 5) runs every frame, and when it returns false kc3 joins
					// the stage and state -4 begins.
					if (logoSprite.currentFrame >= logoSprite.getFrameCount() - 2) {
						stage.removeSprite(logoObj);
					}
					if (!stage.scrollTo(0, 5)) {
						state = -4;
						stage.addSprite(kc3Obj);
					}
					break;
				case -4:
					// kc3's entry animation runs until two frames from its end, then switches to
					// animation 1.
					if (kc3Sprite.currentFrame >= kc3Sprite.getFrameCount() - 2) {
						kc3Sprite.setAnimation(1);
						state = -5;
					}
					break;

				case -5:
					// The banner slides 5 px per frame, so from 0 it takes 12 frames to reach 60;
					// state 1 then accepts menu keys.
					scrollY += 5;
					if (scrollY >= scrollLimit) {
						scrollY = scrollLimit;
						state = 1;
					}

					drawMenuItem(g, frameIndices[menuIndex]);
					
					break;
                default:
                    break;
            }


        }
    }

    private final void moveLevelCursor(int selection) {

        // Keys 13 and 14 change the row and 15 and 16 the column, each wrapping around; e.g. col 4
        // with key 16 becomes 0. Keys 17 and 19 start a single-level game at levelGrid[row][col],
        // so row 1, col 2 starts level 8.
        switch (selection) {
            case 13:
                row--;
                if (row < 0) row = levelGrid.length - 1;
                break;
            case 14:
                row++;
                if (row >= levelGrid.length) row = 0;
                break;
            case 15:
                col--;
                if (col < 0) col = levelGrid[0].length - 1;
                break;
            case 16:
                col++;
                if (col >= levelGrid[0].length) col = 0;
                break;
            case 17: 
            case 19: 
                gameState.progress = levelGrid[row][col];
                gameState.singleLevel = true;
                GameMain.startGame();
                break;
            case 18:
                col = 0;
                row = 0;
                showMenu();
                break;
        }
    }

    /**
     * Full-screen confirm prompt that saves the graphics color and restores it at the end. The
     * title is centered as if four glyphs wide, and the two bottom labels sit in the corners
     * inside boxes two glyphs wide.
     */
    private final void drawExitDialog(Graphics g) {
        int oldColor = g.getColor();

        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xffffff);
        g.drawString("确认退出", (240 - ResourceUtil.font.stringWidth("是") * 4) / 2 + 3, 160, Graphics.TOP | Graphics.LEFT);
        g.drawString("是", 2 + 4, 320 - ResourceUtil.lineHeight, Graphics.TOP | Graphics.LEFT);
        g.drawString("否", 240 - ResourceUtil.font.stringWidth("否") - 3 - 3, 320 - ResourceUtil.lineHeight, Graphics.TOP | Graphics.LEFT);
        
        g.drawRect(0, 320 - ResourceUtil.lineHeight - 2, ResourceUtil.font.stringWidth("否否") + 1, ResourceUtil.lineHeight + 1);
        g.drawRect(240 - ResourceUtil.font.stringWidth("否否") - 3, 320 - ResourceUtil.lineHeight - 2,
                ResourceUtil.font.stringWidth("否否") + 1, ResourceUtil.lineHeight + 1);
        g.setColor(oldColor);
	}
	/**
	 * Full-screen page with a centered image, three centered text lines and two corner labels in
	 * boxes four glyphs wide; the previous color is restored at the end.
	 */
	private final void drawMoreGames(Graphics g) {
        int oldColor = g.getColor();
		g.setColor(0x040404);
		g.fillRect(0, 0, 240, 320);
        g.drawImage(ResourceUtil.loadImage("/bin/last.png"), (240 - ResourceUtil.loadImage("/bin/last.png").getWidth()) / 2,
       		        (320 - ResourceUtil.loadImage("/bin/last.png").getHeight()) / 2, 0);
        g.setColor(0xffffff);
        int dx = ResourceUtil.font.stringWidth("更");
        g.drawString("更多精彩游戏", (240 - dx * 6) / 2 + 3, 130, Graphics.TOP | Graphics.LEFT);
        g.drawString("尽在游戏频道", (240 - dx * 6) / 2 + 3, 145, Graphics.TOP | Graphics.LEFT);
        g.drawString("wap.games.example", (240 - dx * 6) / 2, 175, Graphics.TOP | Graphics.LEFT);
        g.drawString("确认", 3 + 9, 320 - ResourceUtil.lineHeight, Graphics.TOP | Graphics.LEFT);
        g.drawString("退出", 240 - ResourceUtil.font.stringWidth("退出") - 3 - 3 - 3 - 3, 320 - ResourceUtil.lineHeight, Graphics.TOP | Graphics.LEFT);
        g.drawRect(0, 320 - ResourceUtil.lineHeight - 2, ResourceUtil.font.stringWidth("否否否否") + 1, ResourceUtil.lineHeight + 1);
        g.drawRect(240 - ResourceUtil.font.stringWidth("否否否否") - 3, 320 - ResourceUtil.lineHeight - 2,
                ResourceUtil.font.stringWidth("否否否否") + 1, ResourceUtil.lineHeight + 1);
        g.setColor(oldColor);
    }
    
    private final void drawQuitDialog(Graphics g) {
        int oldColor = g.getColor();
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xffffff);

        // Width of one glyph, used to center lines of six and five glyphs.
        int w = ResourceUtil.font.stringWidth("链");        
        g.drawString("是否退出游戏", (240 - w * 6) / 2, 115, Graphics.TOP | Graphics.LEFT);
        g.drawString("并激活联网", (240 - w * 5) / 2 - 2, 160, Graphics.TOP | Graphics.LEFT);
        g.drawString("是", 2 + 4, 320 - ResourceUtil.lineHeight, Graphics.TOP | Graphics.LEFT);
        g.drawString("否", 240 - ResourceUtil.font.stringWidth("否") - 3 - 3, 320 - ResourceUtil.lineHeight, Graphics.TOP | Graphics.LEFT);

        g.drawRect(0, 320 - ResourceUtil.lineHeight - 2, ResourceUtil.font.stringWidth("否否") + 1, ResourceUtil.lineHeight + 1);
        g.drawRect(240 - ResourceUtil.font.stringWidth("否否") - 3, 320 - ResourceUtil.lineHeight - 2,
                ResourceUtil.font.stringWidth("否否") + 1, ResourceUtil.lineHeight + 1);
        g.setColor(oldColor);

    }

    private final void drawLevelGrid(Graphics g) {
        int x, y;
        y = 20;
        
        g.drawImage(levelWord, 120, y, Graphics.HCENTER | Graphics.VCENTER);

        y += 30;

        // numberImage holds ten digit frames side by side, so ox and oy center one digit inside a
        // tile.
        int ox = (levelBack.getWidth() - (numberImage.getWidth() / 10)) / 2;
        int oy = (levelBack.getHeight() - numberImage.getHeight()) / 2;
        
        
        // Splits the width left after five tiles into six equal gaps. E.g. a 40 px tile leaves
        // (240 - 200) / 6 = 6 px, so column 2 starts at 6 + 46 * 2 = 98.
        int spaceX = (240 - levelBack.getWidth() * 5) / (levelGrid[0].length + 1);
        for (int i = 0; i < levelGrid.length; i++) {
            for (int j = 0; j < levelGrid[i].length; j++) {
                x = spaceX + (spaceX + levelBack.getWidth()) * j;
                g.drawImage(levelBack, x, y, 0);
                
                // Two-digit numbers shift 10 px left so both digits sit around the tile center.
                ResourceUtil.drawNumber(g, numberImage, levelGrid[i][j], x + ox + (levelGrid[i][j] > 9 ? -10 : 0), y + oy, 10);
            }
           
            y += 60;
        }

        // The cursor uses the same column x as the tiles, and its y is 25 + (20 + tile height) *
        // (row + 1). Its frame flips between 0 and 1 every 5 ticks of animTick.
        ResourceUtil.drawStrip(g, selectImage, 
            spaceX + (spaceX + levelBack.getWidth()) * col + ox, 
            25 + (20 + levelBack.getHeight()) * (row + 1), 
            selectImage.getWidth() >> 1, selectImage.getHeight(), 5,
            animTick % 10 < 5 ? 0 : 1, 0);



        GameMain.drawButtonWord(g, 4, false);
        GameMain.drawButtonWord(g, 2, true);

    }
    
    /**
     * Draws the left and right select arrows around the span from offset1 to offset2 at y, each
     * half of selectImage's width wide, and returns animTick plus one. Callers must keep the
     * result because the int is passed by value. E.g. tick 4 becomes 5, and 5 % 10 is not below 5,
     * so frame 1 is drawn.
     */
    public final static int drawArrows(Graphics g, int offset1, int offset2, int y, int animTick) {
        if (selectImage == null) {
            selectImage = ResourceUtil.loadImage("/res/menu/select.png");
        }
        
        animTick++;

        ResourceUtil.drawStrip(g, selectImage, offset1 - (selectImage.getWidth() >> 1) - 5, 
                                   y,
                                   selectImage.getWidth() >> 1, selectImage.getHeight(), 2,
                                   animTick % 10 < 5 ? 0 : 1, 0);

        ResourceUtil.drawStrip(g, selectImage, offset2 + 5, 
                                   y,
                                   selectImage.getWidth() >> 1, selectImage.getHeight(), 0,
                                   animTick % 10 < 5 ? 0 : 1, 0);

        return animTick;
    }
    

    /**
     * Draws the banner background at (menuX, scrollY), the centered menuWord frame, and arrows on
     * both sides. menuWord is a vertical strip of 14 equal frames, so each frame is one fourteenth
     * of its height.
     */
    private final void drawMenuItem(Graphics g, int frameIndex) {
        g.drawImage(wordBack, menuX, scrollY, 0);
        
        int textX = menuX + (wordBack.getWidth() - menuWord.getWidth()) / 2;
        int textY = scrollY + (wordBack.getHeight() - menuWord.getHeight() / 14) / 2;
        
        ResourceUtil.drawFrame(g, menuWord, textX, textY, 
                              menuWord.getWidth(), menuWord.getHeight() / 14,
                              frameIndex, 0);
        
        animTick = drawArrows(g, textX, textX + menuWord.getWidth(), textY, animTick);

    }

    /**
     * Dispatches a key by state and always returns false. In state -2 any key starts the intro's
     * exit: the logo plays animation 2 and kc2 leaves the stage.
     */
    public final boolean onKeyPressed(int key) {

        switch (state) {
            case -2:
                state = -3;
                logoSprite.setAnimation(2);
                stage.removeSprite(kc2Obj);
                kc2Obj = null;
                break;

            case 1:
                moveMainMenu(key);
                break;
            case 2:                
                moveChoice(key);
                break;
            // Dialog states forward the key to scene, and a result of -2 returns to the main menu.
            case 3: {
                int result;
                result = scene.handleKey(key);
                if (result == -2) {
                	showMenu();
                }
                break;
            }
            case 4:
                int result;
                result = scene.handleKey(key);
                if (result == -2) {
                	showMenu();
                }
                break;

            // Keys 17 and 18 both return to the menu, so on this page only key 19 toggles an
            // option.
            case 5:
                if (key == 18) { //backkey
                    showMenu();
                } else if (key == 17) {
                    showMenu();
                } else {
                    onOptionKey(key);
                }
                break;
            case 6:
                moveLevelCursor(key);
                break;
            case 7:
                switch (key) {
                    // Makes a platform request through the MIDlet, then exits the game either way;
                    // a ConnectionNotFoundException is only printed.
                    case 17:
                        try {
                            com.MainMIDlet.midlet.platformRequest("http://portal.games.example/gamecms/go/jpgd");
                        } catch (ConnectionNotFoundException e) {
                            e.printStackTrace();
                        }
                        GameMain.exitGame();
                        break;
                    case 18:
                        showMenu();
                        break;
                }
                break;
            case 8:
                switch (key) {
                    // Confirming the exit shows the page of state 9 before the game ends.
                    case 17:
                        state = 9;                        
                        break;
                    case 18:
                        showMenu();
                        break;
                }
                break;
            case 9:
                // Both keys exit the game, and only key 17 makes the platform request first.
                switch (key) {
                    case 17:
                        try {
                            com.MainMIDlet.midlet.platformRequest("http://portal.games.example/gamecms/go/jpgd");
                        } catch (ConnectionNotFoundException e) {
                            e.printStackTrace();
                        }
                        GameMain.exitGame();
                        break;
                    case 18:
                        GameMain.exitGame();
                        break;
                }
                break;
        }

        return false;
    }

    private final void showMenu() {
        state = 1;
    }

    /**
     * Keys 13/15 and 14/16 move menuIndex backward and forward, wrapping over itemCount (7 after
     * loadStage(2)); e.g. index 0 with key 13 becomes 6. Key 19 opens the item.
     */
    private final void moveMainMenu(int key) {
        switch (key) {
            case 13:
            case 15:
                menuIndex--;

                if (menuIndex < 0) {
                    menuIndex = itemCount - 1;
                }
                break;
            case 14:
            case 16:
                menuIndex++;

                if (menuIndex > itemCount - 1) {
                    menuIndex = 0;
                }
                break;
            case 19:
                selectMainItem(menuIndex);
                break;
            default:
                break;
        }
    }

    /**
     * Moves between the two choice entries with wrap. Keys 17 and 19 confirm through onChoice, and
     * key 18 goes back to the menu.
     */
    private final void moveChoice(int key) {
        switch (key) {
            case 13:
            case 15:
                choiceIndex--;
                if (choiceIndex < 0) {
                    choiceIndex = choiceIds.length - 1;
                }
                break;
            case 14:
            case 16:
                choiceIndex++;
                if (choiceIndex > choiceIds.length - 1) {
                    choiceIndex = 0;
                }
                break;
            case 17:
            case 19:
                onChoice(choiceIndex);
                break;
            case 18:
                showMenu();
                break;
            default:
                break;
        }
    }

    /**
     * Starts a campaign game from the saved progress. The total score resets only when that
     * progress is 1, so a continued game keeps its score; currentLevel is set to 1 each time.
     */
    private final void enterGame() {
        gameState.singleLevel = false;
        
        if (GameState.getProgress() == 1) {
            GameState.totalScore = 0;
        }
        
        gameState.progress = GameState.getProgress();

        GameState.currentLevel = 1;
        
        GameMain.startGame();
    }
    

    /**
     * Index 0 is a new game. With saved progress above 1 it first asks through an overlay of
     * Texts.promptTexts, and the answer arrives in onResult while state is 2. Otherwise it sets
     * progress to 1 and starts. Index 1 continues from the saved progress.
     */
    private final void onChoice(int index) {
        switch (index) {
            case 0:
            	
                
                if (GameState.getProgress() > 1) {
                	GameMain.showOverlay(this, Texts.promptTexts, 4);
                } else {
	                GameState.setProgress(1);
	                enterGame();                	
                }
                
                break;
            case 1:
                enterGame();
                break;
        }
    }

    /**
     * Maps the menu index to a page state; items 4 and 5 also put scene into mode 1 or 0.
     */
    private final void selectMainItem(int id) {
        switch (id) {
            case 0:
                state = 2;
                break;
            case 1: // level
                state = 6;
                break;
            case 2: // quit game
                state = 7;
                break;
            case 3: // options
                state = 5;
                break;
            case 4:
            	state = 4;
            	scene.setMode(1);
                break;
            case 5:
            	state = 3;            	
            	scene.setMode(0);
                break;
            case 6: // exit game
                state = 8;
                break;
        }
    }

    /**
     * Builds the screen in steps chosen by id and always returns false; ids other than 1, 2, 7, 8
     * and 9 do nothing.
     */
    public final boolean loadStage(int id) {
        switch (id) {
            case 1:                    
                // The stage is 380 px tall, 60 more than the 320 px view later set by setBounds,
                // so the view covers only part of it.
                stage = new Stage(240, 380);
                Sprite tk = new Sprite(ResourceUtil.loadImage("/res/menu/tk.png"), (byte) 0, 0, 0, 0);
                // Repeats the top strip enough times to span the stage width; e.g. a 100 px image
                // gives 240 / 100 + 1 = 3 copies.
                tk.repeatCount = stage.width / tk.width + 1;
                stage.addSprite(tk);
                
                // Clouds are placed relative to the bottom of the top strip, and the plants below
                // relative to the top of the ground image di.
                int y = tk.height;

                Sprite yun1 = new Sprite(ResourceUtil.loadImage("/res/menu/yun1.png"), (byte) 0, 0, 0, y - 18);
                stage.addSprite(yun1);
                Sprite yun2 = new Sprite(ResourceUtil.loadImage("/res/menu/yun2.png"), (byte) 0, 0, 150, y - 26);
                stage.addSprite(yun2);
                
                Image img = ResourceUtil.loadImage("/res/menu/di.png");
                                
                Sprite di = new Sprite(img, (byte) 0, 0, 0, stage.height - img.getHeight());
                stage.addSprite(di);
                
                y = di.y;
                                
                Image cao1 = ResourceUtil.loadImage("/res/menu/cao1.png");
                Image cao2 = ResourceUtil.loadImage("/res/menu/cao2.png");
                Image zhang1 = ResourceUtil.loadImage("/res/menu/zhang1.png");
                Image zhang2 = ResourceUtil.loadImage("/res/menu/zhang2.png");
                
                Sprite scao1 = new Sprite(cao1, (byte) 0, 0, 10, y + 20 - cao1.getHeight());
                stage.addSprite(scao1);
                scao1 = new Sprite(cao1, (byte) 0, 0, stage.width / 2 - 10, y + 35 - cao1.getHeight());
                stage.addSprite(scao1);
                Sprite szhang1 = new Sprite(zhang1, (byte) 0, 0, stage.width + 10 - zhang1.getWidth(), y + 40 - zhang1.getHeight());
                stage.addSprite(szhang1);
                Sprite scao2 = new Sprite(cao2, (byte) 0, 0, stage.width + 10 - cao2.getWidth(), y + 30 - cao1.getHeight());
                stage.addSprite(scao2);

                scao1 = new Sprite(cao1, (byte) 0, 2, 10, y + 90 - cao1.getHeight());
                stage.addSprite(scao1);
                scao2 = new Sprite(cao2, (byte) 0, 2, 20, y + 80 - cao2.getHeight());
                stage.addSprite(scao2);
                scao2 = new Sprite(cao2, (byte) 0, 2, 40, y + 80 - cao2.getHeight());
                stage.addSprite(scao2);
                scao1 = new Sprite(cao2, (byte) 0, 2, stage.width / 2 - 10, y + 110 - cao2.getHeight());
                stage.addSprite(scao1);

                szhang1 = new Sprite(zhang1, (byte) 0, 2, 30, y + 100 - zhang1.getHeight());
                stage.addSprite(szhang1);

                Sprite szhang2 = new Sprite(zhang2, (byte) 0, 2, stage.width - cao2.getWidth(), y + 70 - cao1.getHeight());
                stage.addSprite(szhang2); 

                Sprite scao3 = new Sprite(cao1, (byte) 0, 2, stage.width + 10 - cao2.getWidth(), y + 100 - cao1.getHeight());
                stage.addSprite(scao3);  

                stage.setBounds(0, 0, 240, 320);

                

                logoSprite = new SpriteSheet("/res/menu/logo.sprite", "/res/menu/logo.png");
                logoObj = new Sprite(logoSprite, (byte) 1, 2, stage.width / 2, 150);
                stage.addSprite(logoObj);

                kc2Sprite = new SpriteSheet("/res/menu/kc2.sprite", "/res/menu/kc2.png");
                kc2Obj = new Sprite(kc2Sprite, (byte) 1, 2, stage.width / 2, 290);
                stage.addSprite(kc2Obj);
                
                // Shares the static sheet with LoadingScreen, so animations set here also change
                // the loading walker; LoadingScreen.destroy resets it to animation 0.
                kc3Sprite = LoadingScreen.kc3Sprite;
                // Created now but added to the stage only when the intro reaches state -4.
                kc3Obj = new Sprite(kc3Sprite, (byte) 1, 1, stage.width / 2, 250);
                
                stage.setBounds(0, 0, 240, 320);

                break;

            case 2:
                numberImage = ResourceUtil.loadImage("/res/menu/number1.png");
                levelBack = ResourceUtil.loadImage("/res/menu/levelback.png");
                levelWord = ResourceUtil.loadImage("/res/menu/levelword.png");

                menuWord = ResourceUtil.loadImage("/res/menu/menuword.png");
                wordBack = ResourceUtil.loadImage("/res/menu/wordback.png");
                
                // Centers the banner horizontally by halving the leftover width.
                menuX = (240 - wordBack.getWidth()) >> 1;
                
                itemCount = frameIndices.length;
                break;
                
            case 7:
                // Releases sound and the session, then resets the game data.
                Sound.releaseSound();
                Session.closeSession();
                GameState.resetGame();
                break;
            
            case 8:
            	// Old dialogs are cleared before a fresh full-screen one is made.
            	Dialog.clearDialogs();
                scene = new Dialog(0, 0, 240, 320);
                break;
                
            case 9:
            	// Acts only while state is 6, the level grid. It jumps past the intro by putting
            	// the banner at its end position, removing the logo and setting kc3 and kc2 to
            	// animation 1.
            	if (state == 6) {
                	scrollY = scrollLimit;
                	
                	stage.removeSprite(logoObj);
                	
                    kc3Sprite.setAnimation(1);
                    kc2Sprite.setAnimation(1);
                }
                break;
        }

        return false;
    }

    /**
     * After this, stage is null, so loadStage(1) must run again before render.
     */
    public final void destroy() {
        System.out.println("menu destory");
        stage.destroy();
        
        stage = null;
    }

    private final void drawOptions(Graphics g) {
        GameState.panel.drawBox(g, 0, 0, 240, 320);
        
        // Both rows start at the x that centers the first music label. Rows are 20 px apart from y
        // 80, and the arrow sits 30 px left of the selected row.
        int x = (240 - g.getFont().stringWidth(texts[0][0])) >> 1;
        int y = 80;
        int rowHeight = 20;
        
        arrowSprite.draw(g, x - 30, y + rowHeight * textIndex);
        
        GameState.drawPanel(g, 2, 30);

        g.setColor(0x000000);
        
        g.drawString(texts[0][GameMain.musicOn ? 0 : 1], x, y, 0);
        g.drawString(texts[1][GameState.alertMode], x, y + rowHeight, 0);
        
        GameMain.drawButtonWord(g, 2, true);
        GameMain.drawButtonWord(g, 4, false);
    }
    
    /**
     * Keys 13 and 14 move between the rows with wrap. Confirming row 0 flips GameMain.musicOn and
     * starts or stops the music to match.
     */
    private final void onOptionKey(int key) {
        switch (key) {
            case 13:
                textIndex--;
                if (textIndex < 0) {
                    textIndex = texts.length - 1;
                }
                break;
            case 14:
                textIndex++;
                if (textIndex >= texts.length) {
                    textIndex = 0;
                }
                break;
            case 17:                
            case 19:
                if (textIndex == 0) {
                    GameMain.musicOn = !GameMain.musicOn;
                    if (GameMain.musicOn) {
                        GameMain.startMusic();
                    } else {
                        GameMain.stopMusic();
                    }
                } else if (textIndex == 1) {
                    // Cycles alertMode through 0, 1 and 2; vibration is on only at value 2.
                    GameState.alertMode++;
                    if (GameState.alertMode > 2) {
                        GameState.alertMode = 0;
                    }
                    GameMain.vibrateOn = GameState.alertMode == 2;
                }
                break;
            case 18:
                showMenu();
                break;
        }
    }

    /**
     * Receives overlay answers. In state 2, answer 0 to the new-game prompt sets saved progress to
     * 1, initializes the level and starts the game, and any other answer returns to the menu.
     * Other states ignore results.
     */
    public final void onResult(int result, int type) {

        // Result 0 of a type 5 dialog exits the game in any state; its other results are
        // ignored.
        if (type == 5) {
            if (result == 0) {
                GameMain.exitGame();
            }
            return;
        }


        switch (state) {
            case 2:
                if (result == 0) {
                    GameState.setProgress(1);
                    GameState.initLevel();
                    enterGame();
                } else {
                    showMenu();
                }
                break;
            default:
                
                break;
        }
    }
}
