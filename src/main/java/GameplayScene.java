/*
 * Runs one game session as a state machine stepped by update, and render paints whatever the
 * current state shows. State 0 loads player and map assets a step at a time, state 1 loads the
 * level-select images, and state 2 is level select. State 10 builds the chosen level and falls
 * straight into the opening curtain of state 11, state 12 is play, and state 13 closes the level,
 * unlocks the next one and returns to state 1. The static unlocked array keeps progress across
 * instances, and the Player and Level hold references to each other. Leaving level select hands
 * control to a new TitleScene.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Scene for level select, level play and the pause overlay. While GameCanvas.pauseMenuOpen is set, update
 * and paint handle only the pause menu and the state machine is frozen.
 */
public final class GameplayScene extends Scene {

    /**
     * Pause menu cursor, 0 or 1: 0 resumes and 1 returns to level select. Render moves the
     * highlight down 16 pixels per row.
     */
    public int menuIndex = 0;

    /**
     * Player and Level point at each other, wired in the constructor. release nulls both, so this
     * instance must not be updated or rendered after it.
     */
    public Player player;
    public Level mapStage;
    public Image background;
    public TileSheet font;
    public TileSheet buttonSprite;
    public Image markImage;
    /**
     * Selected level, 0 to 7. UP raises it and DOWN lowers it in state 2, and state 10 picks the
     * map by it.
     */
    public int level;
  
    /**
     * Index i is true once level i may be played. Index 0 is set on every construction; the others
     * are set only when the level before them is cleared in state 13.
     */
    public static boolean[] unlocked;
    /**
     * Highest level index. State 13 unlocks level + 1 only while level is below it, which keeps
     * the index inside the 8-entry array.
     */
    public final int lastLevel;

    /**
     * Any visibility change opens the pause menu, so play resumes only after the player picks an
     * entry.
     */
    public final void onVisibilityChanged() {
        GameCanvas.pauseMenuOpen = true;
    }

    public GameplayScene(GameCanvas canvas) {
        super(canvas);
        state = 0;
        subStepCount = 0;
        // The player is made first so the Level can take it, and then gets the Level back through
        // its map field.
        player = new Player(canvas);
        mapStage = new Level(canvas, player);
        player.map = mapStage;
        level = 0;
        
        // The shared static array is made by the first construction only, so unlock progress
        // outlasts this instance. Only level 0 starts unlocked.
        if (unlocked == null) {
            unlocked  = new boolean[8];
        }
        unlocked[0] = true;
        lastLevel = 7;
    } // GameplayScene

    /**
     * Frees the player and map assets and drops the images before the switch to the title scene.
     * The fields stay null afterwards, so nothing here may touch them again.
     */
    private void release() {
        player.unloadAssets();
        player = null;
        mapStage.dispose();
        mapStage = null;
        background = null;
        font = null;
        markImage = null;
    }

    public final void update() {

        // While paused, the state machine is skipped entirely, so loading, timers and play all
        // stop until the menu closes.
        if (GameCanvas.pauseMenuOpen) {
            switch (GameCanvas.keyAction) {
                case GameCanvas.UP:
                    menuIndex = 0;
                    break;
                case GameCanvas.DOWN:
                    menuIndex = 1;
                    break;
                // Confirm closes the menu. On entry 1, setState(1) also reloads the level-select
                // images, which were nulled when the level started.
                case 1024:
                    if (menuIndex == 0) {
                        GameCanvas.pauseMenuOpen = false;
                    }
                    if (menuIndex == 1) {
                        GameCanvas.pauseMenuOpen = false;
                        setState(1);
                    }
                default:
                    break;
            }
            return;
        }
        switch (state) {
            case 0:
                // Loading is spread over updates because loadAsset and loadStep each return the
                // next step number. Steps up to 16 load player assets, steps 17 to 32 load the
                // map, and once the count passes 32 the state advances. The same count moves the
                // progress bar in render.
                if (subStepCount <= 16) {
                    subStepCount = player.loadAsset(subStepCount);
                } else if (subStepCount <= 32) {
                    subStepCount = mapStage.loadStep(subStepCount);
                } else {
                    advanceState();
                }
                return;
            case 1:
                //载入游戏资源数据
                gameCanvas.loadResource("/game.bin");
                background = gameCanvas.loadImage("bg.png");
                font = gameCanvas.loadSprite("font.png", 18, 18);
                markImage = gameCanvas.loadImage("mark.png");
                // The button sheet is built from its own path, outside the loadResource and
                // releaseResources pair that the other three loads sit between.
                buttonSprite = new TileSheet("/button.png", 17, 14);
                gameCanvas.releaseResources();
                // This state finishes in one update, so render has no case for it.
                state++;
                return;
            case 2: 
                // Blink timer that counts 0 to 20 and wraps. Render flips the current level's
                // frame colour every two counts through subStepCount % 4.
                if (subStepCount < 20) {
                    subStepCount++;
                } else {
                    subStepCount = 0;
                }

                // UP moves to the higher level, which is drawn above the current box, and DOWN to
                // the lower one. Both are clamped to 0..7.
                switch (GameCanvas.keyAction) {
                    case GameCanvas.UP:
                        if (level < 7) {
                            level++;
                        }
                        break;
                    case GameCanvas.DOWN:
                        if (level > 0) {
                            level--;
                        }
                        break;
                    // Opens the purchase list and returns, so no other input is handled in this
                    // update.
                    case 11:
                        gameCanvas.showBuyList();
                        return;
                    case 1024:
                        // A locked level ignores confirm. Otherwise the select-screen images are
                        // dropped before the level is built, and state 1 reloads them when play
                        // returns to the select screen.
                        if (!unlocked[level]) {
                            break;
                        }
                        background = null;
                        markImage = null;
                        font = null;
                        setState(10);
                        break;
                    case 1025:
                        // 释放当前地图数据空间
                        release();
                        TitleScene next = new TitleScene(gameCanvas);
                        next.state = 10;
                        gameCanvas.setScene(next);
                        return;
                }
                break;
            case 10:
                // 按所选关卡加载地图并布置物件
                switch (level) {
                   // Each case loads one map, resets the player, registers that level's tile
                   // events and obstacles, and advances the state. Every case adds exactly one
                   // type-10 event. GameCanvas.pack merges two numbers into the single int
                   // argument some events take.
                   case 0:
                      {
                      //加载地图
                      mapStage.loadLevel("/map1.MAP");
 
                      player.reset();

                      mapStage.addTileEvent(0, 5, 17, 0, 0); 
                      mapStage.addTileEvent(0, 9, 17, 0, 0);
                      mapStage.addTileEvent(0, 5, 32, 0, 0); 
                      mapStage.addTileEvent(0, 9, 32, 0, 0);
                      mapStage.addTileEvent(0, 5, 47, 0, 0);
                      mapStage.addTileEvent(0, 9, 47, 0, 0);

                      mapStage.addTileEvent(1, 4, 12, 0, GameCanvas.pack(7, 13)); 
                      mapStage.addTileEvent(1, 2, 38, 1, GameCanvas.pack(2, 37));
                      mapStage.addTileEvent(1, 12, 38, 2, GameCanvas.pack(12, 37));

                      mapStage.addTileEvent(5, 7, 22, 0, GameCanvas.pack(7, 28));

                      mapStage.addTileEvent(7, 7, 43, 0, 0);

                      mapStage.addTileEvent(10, 7, 55, 0, 0);
                      advanceState();
                      }
                      break; // 0
                   case 1:
                      {
                      //加载地图
                      mapStage.loadLevel("/map2.MAP");
 
                      player.reset();
                      mapStage.addTileEvent(0, 5, 17, 0, 0); 
                      mapStage.addTileEvent(0, 9, 17, 0, 0);
                      mapStage.addTileEvent(0, 5, 32, 0, 0); 
                      mapStage.addTileEvent(0, 9, 32, 0, 0);
                      mapStage.addTileEvent(0, 5, 47, 0, 0);
                      mapStage.addTileEvent(0, 9, 47, 0, 0);

                mapStage.addTileEvent(5, 12, 2, 1, GameCanvas.pack(7, 13));
                mapStage.addTileEvent(5, 12, 27, 1, GameCanvas.pack(7, 28));

                mapStage.addTileEvent(1, 9, 19, 3, GameCanvas.pack(6, 21));

                mapStage.addTileEvent(8, 7, 35, 0, 73);

                // In these two events the fourth argument is a packed value too, unlike the small
                // numbers most other events pass there.
                mapStage.addTileEvent(2, 5, 39, GameCanvas.pack(9, 39), GameCanvas.pack(7, 43));
                mapStage.addTileEvent(2, 9, 39, GameCanvas.pack(5, 39), GameCanvas.pack(7, 43));

                mapStage.addTileEvent(10, 7, 55, 0, 0);
                advanceState();
                      }
                      break; // 1
                   case 2:
                      {
                      //加载地图 
                      mapStage.loadLevel("/map3.MAP"); 
                      player.reset();
                mapStage.addTileEvent(4, 7, 9, 0, 1); 
                mapStage.addTileEvent(4, 7, 22, 0, 2);
                mapStage.addTileEvent(4, 3, 36, 0, 1); 
                mapStage.addTileEvent(4, 5, 36, 0, 1);
                mapStage.addTileEvent(4, 7, 36, 0, 1);
                mapStage.addTileEvent(4, 9, 36, 0, 1);
                mapStage.addTileEvent(4, 11, 36, 0, 1);
 
                mapStage.addTileEvent(1, 2, 12, 0, GameCanvas.pack(7, 13));
 
                mapStage.addTileEvent(3, 2, 21, 1, 0); 
                mapStage.addTileEvent(3, 12, 21, 0, 0); 
                mapStage.addTileEvent(3, 2, 47, 0, 0); 

                mapStage.addTileEvent(7, 7, 28, 0, 0);

                mapStage.addTileEvent(1, 12, 47, 0, GameCanvas.pack(7, 49));

                mapStage.addTileEvent(10, 7, 55, 0, 0);
                advanceState(); 
                      }
                      break; //2
                   case 3:
                      {
                      //加载地图 
                      mapStage.loadLevel("/map4.MAP"); 
                      player.reset();

                      mapStage.addObstacle(0, 5, 7, 2, 2);
                      mapStage.addObstacle(0, 5, 23, 2, 2); 
                      mapStage.addObstacle(1, 5, 33, 2, 2);

                      mapStage.addTileEvent(1, 4, 12, 0, GameCanvas.pack(7, 13));
 
                      mapStage.addTileEvent(3, 9, 28, 1, 0); 
                      mapStage.addTileEvent(3, 5, 28, 0, 0); 
                      mapStage.addTileEvent(3, 2, 40, 0, 0); 
                      mapStage.addTileEvent(3, 12, 41, 0, 0); 

                      mapStage.addTileEvent(7, 7, 49, 0, 0);

                      mapStage.addTileEvent(10, 7, 56, 0, 0);
 
                      advanceState();
                      }
                      break; // 3
                   case 4:
                      {
                      //加载地图 
                      mapStage.loadLevel("/map5.MAP"); 
                      player.reset();

                      mapStage.addTileEvent(1, 7, 17, 0, GameCanvas.pack(9, 13));
                      mapStage.addTileEvent(1, 11, 41, 0, GameCanvas.pack(9, 37));

                      mapStage.addTileEvent(1, 5, 21, 1, GameCanvas.pack(5, 20)); 
                      mapStage.addTileEvent(1, 13, 21, 2, GameCanvas.pack(13, 20)); 
                      mapStage.addTileEvent(1, 5, 33, 2, GameCanvas.pack(5, 32));
                      mapStage.addTileEvent(1, 13, 33, 1, GameCanvas.pack(13, 32));
                      mapStage.addTileEvent(1, 5, 45, 1, GameCanvas.pack(5, 44));
                      mapStage.addTileEvent(1, 13, 45, 1, GameCanvas.pack(13, 44));

                      mapStage.addTileEvent(6, 5, 35, GameCanvas.pack(9, 31), GameCanvas.pack(9, 25));

                      mapStage.addTileEvent(3, 9, 35, 1, 0);

                      mapStage.addTileEvent(7, 8, 49, 0, 0);

                      mapStage.addTileEvent(9, 1, 27, 0, 0); 
                      mapStage.addTileEvent(9, 1, 39, 0, 0);

                      mapStage.addTileEvent(10, 8, 56, 0, 0);

                      advanceState();
                      }
                      break; // 4
                   case 5:
                      {
                      //加载地图 
                      mapStage.loadLevel("/map6.MAP"); 
                      player.reset();

                      mapStage.addTileEvent(3, 10, 11, 0, 0);
                      mapStage.addTileEvent(3, 2, 47, 0, 0); 
                      mapStage.addTileEvent(3, 12, 41, 1, 0);
 
                      mapStage.addTileEvent(11, 12, 21, 0, 0);
                      mapStage.addTileEvent(11, 12, 22, 0, 0); 
                      mapStage.addTileEvent(11, 2, 30, 0, 0);
                      mapStage.addTileEvent(11, 2, 31, 0, 0); 
                      mapStage.addTileEvent(11, 12, 34, 0, 0); 
                      mapStage.addTileEvent(11, 12, 35, 0, 0); 
                      mapStage.addTileEvent(11, 2, 38, 0, 0); 
                      mapStage.addTileEvent(11, 2, 39, 0, 0); 
                      mapStage.addTileEvent(11, 12, 43, 0, 0);
                      mapStage.addTileEvent(11, 12, 44, 0, 0); 

                      mapStage.addTileEvent(7, 7, 49, 0, 0);

                      mapStage.addTileEvent(10, 7, 56, 0, 0);

                      advanceState();
                      }
                      break; //5
                   case 6:
                      {
                      //加载地图 
                      mapStage.loadLevel("/map7.MAP"); 
                      player.reset();

                mapStage.addTileEvent(0, 5, 11, 0, 0); 
                mapStage.addTileEvent(0, 8, 11, 0, 0);
                mapStage.addTileEvent(0, 5, 25, 0, 0); 
                mapStage.addTileEvent(0, 8, 25, 0, 0);
                mapStage.addTileEvent(0, 2, 51, 0, 0); 
                mapStage.addTileEvent(0, 8, 51, 0, 0);
                mapStage.addTileEvent(0, 2, 57, 0, 0); 
                mapStage.addTileEvent(0, 8, 57, 0, 0);

                mapStage.addObstacle(0, 5, 19, 2, 2);

                mapStage.addTileEvent(4, 6, 33, 0, 1);
                mapStage.addTileEvent(4, 6, 37, 0, 1);
                mapStage.addTileEvent(4, 7, 37, 0, 1);
                mapStage.addTileEvent(4, 8, 37, 0, 1);
                mapStage.addTileEvent(4, 21, 14, 0, 1);
                mapStage.addTileEvent(4, 49, 6, 0, 1);
 
                mapStage.addTileEvent(3, 40, 7, 0, 0); 
                mapStage.addTileEvent(3, 42, 7, 0, 0); 
                mapStage.addTileEvent(3, 44, 7, 1, 0);
                mapStage.addTileEvent(3, 45, 14, 0, 0); 
                mapStage.addTileEvent(3, 57, 41, 0, 0);

                mapStage.addTileEvent(7, 52, 43, 0, 0);
                mapStage.addTileEvent(7, 23, 54, 0, 0);

                mapStage.addTileEvent(6, 19, 54, GameCanvas.pack(16, 54), GameCanvas.pack(12, 54));

                mapStage.addTileEvent(8, 52, 47, 0, 73);

                mapStage.addTileEvent(5, 55, 4, 2, GameCanvas.pack(55, 1));
                mapStage.addTileEvent(5, 55, 6, 2, GameCanvas.pack(58, 1)); 
                mapStage.addTileEvent(5, 32, 49, 2, GameCanvas.pack(32, 45));
                mapStage.addTileEvent(5, 34, 51, 2, GameCanvas.pack(34, 54));
                mapStage.addTileEvent(5, 42, 42, 2, GameCanvas.pack(42, 46));
                mapStage.addTileEvent(5, 24, 57, 3, GameCanvas.pack(28, 56));

                mapStage.addTileEvent(10, 5, 54, 0, 0);
                advanceState();
                      }
                      break; // 6
                   case 7: 
                      {
                      //加载地图 
                      mapStage.loadLevel("/map8.MAP"); 
                      player.reset();

                mapStage.addTileEvent(0, 5, 12, 0, 0); 
                mapStage.addTileEvent(0, 8, 12, 0, 0);

                mapStage.addTileEvent(3, 52, 8, 0, 0);
                mapStage.addTileEvent(3, 52, 14, 0, 0); 
                mapStage.addTileEvent(3, 52, 21, 1, 0);
                mapStage.addTileEvent(3, 56, 51, 0, 0);
                mapStage.addTileEvent(3, 56, 38, 0, 0);
                mapStage.addTileEvent(3, 38, 48, 0, 0);
                mapStage.addTileEvent(3, 37, 31, 0, 0);
                mapStage.addTileEvent(3, 25, 31, 0, 0);
                mapStage.addTileEvent(3, 1, 56, 1, 0); 
                mapStage.addTileEvent(3, 4, 56, 0, 0);

                mapStage.addTileEvent(7, 25, 54, 0, 0);
                mapStage.addTileEvent(7, 12, 27, 0, 0);

                mapStage.addTileEvent(10, 5, 27, 0, 0);

                mapStage.addObstacle(2, 8, 44, 3, 3); 
                mapStage.addObstacle(3, 16, 36, 3, 3);

                advanceState();
                      }
                      break; // 7
                   // A level outside 0..7 loads nothing but still falls into the curtain timer of
                   // state 11.
                   default:
                      break; // default
                } // switch
                // 不中断，继续执行开场动画计时
            case 11: // 开场动画
                // The opening timer counts to 20. Render shows black for the first 10 counts and
                // opens the curtain over the next 10.
                if (stepCount < 20) {
                    stepCount++;
                } else {
                    advanceState();
                }
                break;
            case 12:
                //角色，场景动画一起运作
                player.update();
                mapStage.update();

                // The end of a level moves on with state++ rather than advanceState or setState.
                if (mapStage.finished) {
                    state++;
                }
            break;
            case 13: // 关卡结束，返回选关画面
                // Closing wait of 10 counts, then a return to level select through state 1, which
                // reloads the select images.
                if (stepCount < 10) {
                    stepCount++;
                    return;
                }

                setState(1);
                // The finished flag is cleared so it is not still set when state 12 next checks
                // it.
                mapStage.finished = false;
                // 解锁下一关
                if (level < lastLevel && !unlocked[level+1]) {
                    // Example: clearing level 2 sets unlocked[3]. Clearing level 7 unlocks
                    // nothing, because 7 is not below lastLevel.
                    unlocked[level+1] = true;
                }
                return;
        }
    }

    public final void render(Graphics g) {
        // Setting the font before either branch means the pause text and the loading tips both use
        // the small system font.
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        if (GameCanvas.pauseMenuOpen) {
            // The pause box is 80 by 32 and centred on x 64. The highlight sits at y 50 +
            // menuIndex * 16, that is 50 or 66, behind the text rows at 48 and 64.
            g.setColor(199<<16|215<<8|255);
            g.fillRoundRect(64 - 40, 48, 80, 32, 6, 6);
            g.setColor(0xFFF8C9);
            g.fillRoundRect(64 - 38, 50 + (menuIndex << 4), 76, 12, 2, 2);
            g.setColor(0);
            g.drawString("继续游戏", 64, 48, Graphics.HCENTER | Graphics.TOP);
            g.drawString("返回主菜单", 64, 64, Graphics.HCENTER | Graphics.TOP);
            return;
        }
        
        // States with no case here, such as 1 and 10, finish within one update and draw nothing.
        switch (state) {
            // Loading screen: a 3-pixel block moves right by 3 per loading step, so step 10 draws
            // it at x 39. Four lines of tip text about the shop reached from level select are
            // drawn with it.
            case 0:
                g.setColor(0);
                g.drawRect(6, 46, 112, 36);
                g.drawRect(7, 47, 110, 34);
                g.setColor(0xFFFFFF);
                g.drawRect(8, 48, 108, 32);
                g.setColor(0xFFCC00);
                g.fillRect(9 + subStepCount * 3, 49, 3, 30);
                g.setColor(0xFFFFFF);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                g.drawString("在选关画面中按*号键", 0, 48, 0);
                g.drawString("可以进入神秘商店，发", 0, 68, 0);
                g.drawString("送短信购买关卡，让游", 0, 88, 0);
                g.drawString("戏更轻松，快去试试吧!", 0, 108, 0);
                break;
            case 2:
                g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
                // 上一关
                if (level - 1 >= 0) {
                    g.setColor(51<<16|51<<8|51);
                    g.drawRect(32, 128 - 40, 64, 24);
                    g.setColor(68<<16|68<<8|68);
                    g.drawRect(33, 128 - 39, 62, 22);
                    g.setColor(197<<16|197<<8|197);
                    g.fillRect(34, 128 - 38, 60, 20);
                    // Each box draws font tiles 0 and 1 around a digit tile at level + 2, so level
                    // 0 shows tile 2.
                    font.drawTile(g, 0, 34, 128 - 38);
                    font.drawTile(g, level - 1 + 2, 54, 128 - 38);
                    font.drawTile(g, 1, 74, 128 - 38);
                }

                // Counts 0 and 1 of every four draw the orange frame and counts 2 and 3 the cyan
                // one, so the current box blinks.
                if (subStepCount % 4 == 0 || subStepCount % 4 == 1) {
                    g.setColor(234<<16|122<<8);
                    g.drawRect(32, 128 - 76, 64, 24);
                    g.setColor(251<<16|176<<8|93);
                    g.drawRect(33, 128 - 75, 62, 22);
                    g.setColor(197<<16|197<<8|197);
                    g.fillRect(34, 128 - 74, 60, 20);
                } else {
                    g.setColor(0<<16|202<<8|215);
                    g.drawRect(32, 128 - 76, 64, 24);
                    g.setColor(71<<16|253<<8|255);
                    g.drawRect(33, 128 - 75, 62, 22);
                    g.setColor(197<<16|197<<8|197);
                    g.fillRect(34, 128 - 74, 60, 20);
                }
                font.drawTile(g, 0, 34, 128 - 74);
                font.drawTile(g, level + 2, 54, 128 - 74);
                font.drawTile(g, 1, 74, 128 - 74);

                // Next-level box, drawn above the current one. When that level is locked,
                // markImage is drawn three times in place of the tiles.
                if (level + 1 < 8) {
                    //下一关
                    g.setColor(51<<16|51<<8|51);
                    g.drawRect(32, 128 - 112, 64, 24);
                    g.setColor(68<<16|68<<8|68);
                    g.drawRect(33, 128 - 111, 62, 22);
                    g.setColor(197<<16|197<<8|197);
                    g.fillRect(34, 128 - 110, 60, 20);

                    if (unlocked[level + 1]) {
                        font.drawTile(g, 0, 34, 128 - 110);
                        font.drawTile(g, level + 1 + 2, 54, 128 - 110);
                        font.drawTile(g, 1, 74, 128 - 110);

                    } else {
                        //锁住
                        g.drawImage(markImage, 34, 128 - 110, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(markImage, 54, 128 - 110, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(markImage, 74, 128 - 110, Graphics.TOP | Graphics.LEFT);
                    }
                }

                //  A,确认
                if (unlocked[level]) {
                   // The confirm button shows only for an unlocked level, matching the unlock
                   // check in update. The right-hand button is always drawn.
                   buttonSprite.drawTile(g, 0, 0, 114);
                }

                buttonSprite.drawTile(g, 1, 111, 114);
   
                break;
            case 11: // 开场动画(控制画面移动)
                // Curtain: black for counts 0 to 9, then two black panels shrink from the centre
                // by 6 pixels per count. At count 15 each panel is 34 wide, and at 20 each is 4
                // wide.
                if (stepCount < 10) {
                    g.setColor(0);
                    g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    return;
                }

                mapStage.render(g);
                g.setColor(0);
                g.fillRect(0, 0, 64 - (stepCount - 10) * 6, 128);
                g.fillRect(64 + (stepCount - 10) * 6, 0, 64 - (stepCount - 10) * 6, 128);
            break;
            case 12: // 关卡进行中
                // The map is painted before the HUD so the HUD stays on top.
                mapStage.render(g);
                player.paintHud(g);
            break;
            case 13:
                // 关卡结束的收场动画
                g.setColor(0);
                // Two 8-pixel strips move in from the edges toward the centre; at count 5 they sit
                // at x 40 and 88. The game-over view is painted after them.
                g.fillRect(stepCount * 8, 0, 8, 128);
                g.fillRect(128 - stepCount * 8, 0, 8, 128);
                mapStage.renderGameOver(g);
            break;
        }
    }
}
