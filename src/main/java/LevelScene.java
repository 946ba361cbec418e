/*
 * Runs a level-select list, level loading, play and level completion as one state machine:
 * update() advances the shared state, stepCount and subStepCount counters, and render() draws
 * whatever the current state shows from the same values. State 0 loads player and map assets over
 * several frames, state 1 loads the list images, state 2 is the list with states 3 and 4 as its
 * slide animations, state 10 builds the chosen map, 11 reveals it, 12 plays and 13 closes the
 * level and unlocks the next one before returning to state 1. The static GameCanvas.pauseMenuOpen
 * flag, set by onVisibilityChanged(), overrides every state in both methods. selectedIndex and
 * unlockedLevel tie the list input, its drawing and the unlock rule together.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LevelScene extends Scene {
  /**
   * Row highlighted in the pause box. 0 only closes the box; 1 also sends the scene to state 1.
   * render() moves the highlight bar down 16 px per step.
   */
  public int pauseChoice = 0;
  public Player player;
  public Level tileMap;
  public Image backgroundImage;
  public TileSheet fontSheet;
  public TileSheet buttonSheet;
  public Image markImage;
  /**
   * Index of the highlighted level, kept in 0..7 by the UP and DOWN checks. It picks the map case
   * in state 10, and level i is drawn with font tile i + 2.
   */
  public int selectedIndex;
  /**
   * Highest index that may be selected. UP stops at it, and list rows above it show three mark
   * images instead of a number. Starting at 0 leaves only the first level open.
   */
  public int unlockedLevel;
  /**
   * Cap for unlockedLevel in state 13. At 7 it matches the last map case, so the unlock never
   * points past an existing map.
   */
  public final int maxLevel;

  /**
   * Any visibility change opens the pause box. The scene then stays frozen until a choice is
   * confirmed in update().
   */
  public final void onVisibilityChanged() {
    GameCanvas.pauseMenuOpen = true;
  }

  public LevelScene(GameCanvas game) {
    super(game);
    // State 0 begins the step-by-step asset loading, and subStepCount starts as its progress
    // counter.
    state = 0;
    subStepCount = 0;
    player = new Player(game);
    tileMap = new Level(game, player);
    // The link is two-way: the Level is built with the player, and the player gets the map back.
    player.map = tileMap;
    selectedIndex = 0;
    unlockedLevel = 0;
    maxLevel = 7;
  }

  /**
   * Drops this scene's images, player and level. Afterwards player and tileMap are null, so this
   * scene must not be updated or rendered again.
   */
  private void releaseResources() {
    // Unloading has to come before the reference is cleared, or the call would have nothing to run
    // on.
    player.unloadAssets();
    player = null;
    tileMap.dispose();
    tileMap = null;
    backgroundImage = null;
    fontSheet = null;
    markImage = null;
  }

  public final void update() {
    // While the pause box is open it takes all input, and the return below keeps every game state
    // frozen for that frame.
    if (GameCanvas.pauseMenuOpen) {
      switch (GameCanvas.keyAction) {
        case GameCanvas.DOWN:
          pauseChoice = 1;
          break;
        case GameCanvas.UP:
          pauseChoice = 0;
          break;
        // Key action 1024 confirms the choice. Both branches fall through to default's break.
        case 1024:
          if (pauseChoice == 0) {
            GameCanvas.pauseMenuOpen = false;
          }

          if (pauseChoice == 1) {
            GameCanvas.pauseMenuOpen = false;
            // Closing the box and going to state 1 abandons the running level: the menu images are
            // reloaded and the list comes back.
            setState(1);
          }
        default:
          break;
      }
      return;
    }
    stateSwitch:
    switch (state) {
      case 0:
        // Loading is split over frames. loadAsset and loadStep each take the current counter and
        // return the next one, so the player's assets load while it is at most 16 and the map's
        // while it is 17 to 32. render() draws the same counter as the progress bar.
        if (subStepCount <= 16) {
          subStepCount = player.loadAsset(subStepCount);
          return;
        }

        if (subStepCount <= 32) {
          subStepCount = tileMap.loadStep(subStepCount);
          return;
        }

        // Once the counter passes 32, both loaders are done and the scene moves on.
        advanceState();
        return;
      case 1:
        // All list images are taken before gameCanvas.releaseResources() is called. The state then
        // steps straight to 2, so this runs for one frame only.
        gameCanvas.loadResource("/game.bin");
        backgroundImage = gameCanvas.loadImage("bg.png");
        fontSheet = gameCanvas.loadSprite("font.png", 18, 18);
        markImage = gameCanvas.loadImage("mark.png");
        buttonSheet = new TileSheet("/button.png", 17, 14);
        gameCanvas.releaseResources();
        state++;
        return;
      case 2:
        // A 21-frame clock that counts 0..20 and wraps to 0. render() reads subStepCount % 4 to
        // blink the highlight: orange for 0 and 1, cyan for 2 and 3.
        subStepCount = (subStepCount < 20) ? (subStepCount + 1) : 0;
        switch (GameCanvas.keyAction) {
          case GameCanvas.UP:
            // UP selects the next level only when it is unlocked: with unlockedLevel 2 and
            // selectedIndex 2 nothing happens. The index changes before the slide state starts, so
            // states 3 and 4 draw with the new index.
            if (selectedIndex < 7 && selectedIndex < unlockedLevel) {
              selectedIndex++;
              setState(4);
              return;
            }

            return;
          case GameCanvas.DOWN:
            if (selectedIndex > 0) {
              selectedIndex--;
              setState(3);
              return;
            }

            return;
          // Confirming drops the list images, which state 1 loads again after play. State 10 then
          // builds the level for selectedIndex.
          case 1024:
            backgroundImage = null;
            markImage = null;
            fontSheet = null;
            setState(10);
            return;
          case 1025:
            // Key action 1025 leaves for the title scene. releaseResources() nulls player and
            // tileMap, so this scene must not be updated again. The new TitleScene gets state 10
            // before it is set.
            releaseResources();
            TitleScene titleScene = new TitleScene(gameCanvas);
            titleScene.state = 10;
            gameCanvas.setScene(titleScene);
          default:
            return;
        }
      case 10:
        // Each case loads one map file, resets the player, then registers that map's tile events
        // and obstacles on tileMap. The literal arguments are level data handed to Level as they
        // stand.
        switch (selectedIndex) {
          case 0:
            tileMap.loadLevel("/map1.MAP");
            player.reset();
            tileMap.addTileEvent(0, 5, 17, 0, 0);
            tileMap.addTileEvent(0, 9, 17, 0, 0);
            tileMap.addTileEvent(0, 5, 32, 0, 0);
            tileMap.addTileEvent(0, 9, 32, 0, 0);
            tileMap.addTileEvent(0, 5, 47, 0, 0);
            tileMap.addTileEvent(0, 9, 47, 0, 0);
            tileMap.addTileEvent(1, 4, 12, 0, GameCanvas.pack(7, 13));
            tileMap.addTileEvent(1, 2, 38, 1, GameCanvas.pack(2, 37));
            tileMap.addTileEvent(1, 12, 38, 2, GameCanvas.pack(12, 37));
            tileMap.addTileEvent(5, 7, 22, 0, GameCanvas.pack(7, 28));
            tileMap.addTileEvent(7, 7, 43, 0, 0);
            tileMap.addTileEvent(10, 7, 55, 0, 0);
            break;
          case 1:
            tileMap.loadLevel("/map2.MAP");
            player.reset();
            tileMap.addTileEvent(0, 5, 17, 0, 0);
            tileMap.addTileEvent(0, 9, 17, 0, 0);
            tileMap.addTileEvent(0, 5, 32, 0, 0);
            tileMap.addTileEvent(0, 9, 32, 0, 0);
            tileMap.addTileEvent(0, 5, 47, 0, 0);
            tileMap.addTileEvent(0, 9, 47, 0, 0);
            tileMap.addTileEvent(5, 12, 2, 1, GameCanvas.pack(7, 13));
            tileMap.addTileEvent(5, 12, 27, 1, GameCanvas.pack(7, 28));
            tileMap.addTileEvent(1, 9, 19, 3, GameCanvas.pack(6, 21));
            tileMap.addTileEvent(8, 7, 35, 0, 73);
            tileMap.addTileEvent(2, 5, 39, GameCanvas.pack(9, 39),
                    GameCanvas.pack(7, 43));
            tileMap.addTileEvent(2, 9, 39, GameCanvas.pack(5, 39),
                    GameCanvas.pack(7, 43));
            tileMap.addTileEvent(10, 7, 55, 0, 0);
            break;
          case 2:
            tileMap.loadLevel("/map3.MAP");
            player.reset();
            tileMap.addTileEvent(4, 7, 9, 0, 1);
            tileMap.addTileEvent(4, 7, 22, 0, 2);
            tileMap.addTileEvent(4, 3, 36, 0, 1);
            tileMap.addTileEvent(4, 5, 36, 0, 1);
            tileMap.addTileEvent(4, 7, 36, 0, 1);
            tileMap.addTileEvent(4, 9, 36, 0, 1);
            tileMap.addTileEvent(4, 11, 36, 0, 1);
            tileMap.addTileEvent(1, 2, 12, 0, GameCanvas.pack(7, 13));
            tileMap.addTileEvent(3, 2, 21, 1, 0);
            tileMap.addTileEvent(3, 12, 21, 0, 0);
            tileMap.addTileEvent(3, 2, 47, 0, 0);
            tileMap.addTileEvent(7, 7, 28, 0, 0);
            tileMap.addTileEvent(1, 12, 47, 0, GameCanvas.pack(7, 49));
            tileMap.addTileEvent(10, 7, 55, 0, 0);
            break;
          case 3:
            tileMap.loadLevel("/map4.MAP");
            player.reset();
            tileMap.addObstacle(0, 5, 7, 2, 2);
            tileMap.addObstacle(0, 5, 23, 2, 2);
            tileMap.addObstacle(1, 5, 33, 2, 2);
            tileMap.addTileEvent(1, 4, 12, 0, GameCanvas.pack(7, 13));
            tileMap.addTileEvent(3, 9, 28, 1, 0);
            tileMap.addTileEvent(3, 5, 28, 0, 0);
            tileMap.addTileEvent(3, 2, 40, 0, 0);
            tileMap.addTileEvent(3, 12, 41, 0, 0);
            tileMap.addTileEvent(7, 7, 49, 0, 0);
            tileMap.addTileEvent(10, 7, 56, 0, 0);
            break;
          case 4:
            tileMap.loadLevel("/map5.MAP");
            player.reset();
            tileMap.addTileEvent(1, 7, 17, 0, GameCanvas.pack(9, 13));
            tileMap.addTileEvent(1, 11, 41, 0, GameCanvas.pack(9, 37));
            tileMap.addTileEvent(1, 5, 21, 1, GameCanvas.pack(5, 20));
            tileMap.addTileEvent(1, 13, 21, 2, GameCanvas.pack(13, 20));
            tileMap.addTileEvent(1, 5, 33, 2, GameCanvas.pack(5, 32));
            tileMap.addTileEvent(1, 13, 33, 1, GameCanvas.pack(13, 32));
            tileMap.addTileEvent(1, 5, 45, 1, GameCanvas.pack(5, 44));
            tileMap.addTileEvent(1, 13, 45, 1, GameCanvas.pack(13, 44));
            tileMap.addTileEvent(6, 5, 35, GameCanvas.pack(9, 31),
                    GameCanvas.pack(9, 25));
            tileMap.addTileEvent(3, 9, 35, 1, 0);
            tileMap.addTileEvent(7, 8, 49, 0, 0);
            tileMap.addTileEvent(9, 1, 27, 0, 0);
            tileMap.addTileEvent(9, 1, 39, 0, 0);
            tileMap.addTileEvent(10, 8, 56, 0, 0);
            break;
          case 5:
            tileMap.loadLevel("/map6.MAP");
            player.reset();
            tileMap.addTileEvent(3, 10, 11, 0, 0);
            tileMap.addTileEvent(3, 2, 47, 0, 0);
            tileMap.addTileEvent(3, 12, 41, 1, 0);
            tileMap.addTileEvent(11, 12, 21, 0, 0);
            tileMap.addTileEvent(11, 12, 22, 0, 0);
            tileMap.addTileEvent(11, 2, 30, 0, 0);
            tileMap.addTileEvent(11, 2, 31, 0, 0);
            tileMap.addTileEvent(11, 12, 34, 0, 0);
            tileMap.addTileEvent(11, 12, 35, 0, 0);
            tileMap.addTileEvent(11, 2, 38, 0, 0);
            tileMap.addTileEvent(11, 2, 39, 0, 0);
            tileMap.addTileEvent(11, 12, 43, 0, 0);
            tileMap.addTileEvent(11, 12, 44, 0, 0);
            tileMap.addTileEvent(7, 7, 49, 0, 0);
            tileMap.addTileEvent(10, 7, 56, 0, 0);
            break;
          case 6:
            tileMap.loadLevel("/map7.MAP");
            player.reset();
            tileMap.addTileEvent(0, 5, 11, 0, 0);
            tileMap.addTileEvent(0, 8, 11, 0, 0);
            tileMap.addTileEvent(0, 5, 25, 0, 0);
            tileMap.addTileEvent(0, 8, 25, 0, 0);
            tileMap.addTileEvent(0, 2, 51, 0, 0);
            tileMap.addTileEvent(0, 8, 51, 0, 0);
            tileMap.addTileEvent(0, 2, 57, 0, 0);
            tileMap.addTileEvent(0, 8, 57, 0, 0);
            tileMap.addObstacle(0, 5, 19, 2, 2);
            tileMap.addTileEvent(4, 6, 33, 0, 1);
            tileMap.addTileEvent(4, 6, 37, 0, 1);
            tileMap.addTileEvent(4, 7, 37, 0, 1);
            tileMap.addTileEvent(4, 8, 37, 0, 1);
            tileMap.addTileEvent(4, 21, 14, 0, 1);
            tileMap.addTileEvent(4, 49, 6, 0, 1);
            tileMap.addTileEvent(3, 40, 7, 0, 0);
            tileMap.addTileEvent(3, 42, 7, 0, 0);
            tileMap.addTileEvent(3, 44, 7, 1, 0);
            tileMap.addTileEvent(3, 45, 14, 0, 0);
            tileMap.addTileEvent(3, 57, 41, 0, 0);
            tileMap.addTileEvent(7, 52, 43, 0, 0);
            tileMap.addTileEvent(7, 23, 54, 0, 0);
            tileMap.addTileEvent(6, 19, 54, GameCanvas.pack(16, 54),
                    GameCanvas.pack(12, 54));
            tileMap.addTileEvent(8, 52, 47, 0, 73);
            tileMap.addTileEvent(5, 55, 4, 2, GameCanvas.pack(55, 1));
            tileMap.addTileEvent(5, 55, 6, 2, GameCanvas.pack(58, 1));
            tileMap.addTileEvent(5, 32, 49, 2, GameCanvas.pack(32, 45));
            tileMap.addTileEvent(5, 34, 51, 2, GameCanvas.pack(34, 54));
            tileMap.addTileEvent(5, 42, 42, 2, GameCanvas.pack(42, 46));
            tileMap.addTileEvent(5, 24, 57, 3, GameCanvas.pack(28, 56));
            tileMap.addTileEvent(10, 5, 54, 0, 0);
            break;
          case 7:
            tileMap.loadLevel("/map8.MAP");
            player.reset();
            tileMap.addTileEvent(0, 5, 12, 0, 0);
            tileMap.addTileEvent(0, 8, 12, 0, 0);
            tileMap.addTileEvent(3, 52, 8, 0, 0);
            tileMap.addTileEvent(3, 52, 14, 0, 0);
            tileMap.addTileEvent(3, 52, 21, 1, 0);
            tileMap.addTileEvent(3, 56, 51, 0, 0);
            tileMap.addTileEvent(3, 56, 38, 0, 0);
            tileMap.addTileEvent(3, 38, 48, 0, 0);
            tileMap.addTileEvent(3, 37, 31, 0, 0);
            tileMap.addTileEvent(3, 25, 31, 0, 0);
            tileMap.addTileEvent(3, 1, 56, 1, 0);
            tileMap.addTileEvent(3, 4, 56, 0, 0);
            tileMap.addTileEvent(7, 25, 54, 0, 0);
            tileMap.addTileEvent(7, 12, 27, 0, 0);
            tileMap.addTileEvent(10, 5, 27, 0, 0);
            tileMap.addObstacle(2, 8, 44, 3, 3);
            tileMap.addObstacle(3, 16, 36, 3, 3);
            break;
          default:
            // An index with no map case skips advanceState() here and leaves only the counter
            // below, which calls advanceState() once stepCount reaches 20.
            break stateSwitch;
        }
        // The break after this leaves the outer switch, so the counter below also runs in this
        // same frame.
        advanceState();
        break;
      case 12:
        player.update();
        tileMap.update();
        // Play ends when Level sets finished. State 13 clears the flag again before the next level
        // is built.
        if (tileMap.finished) {
          state++;
          return;
        }
        return;
      case 13:
        // Waits for the closing curtain that render() draws, one new 8 px column per side per
        // step.
        if (stepCount < 10) {
          stepCount++;
          return;
        }
        setState(1);
        tileMap.finished = false;
        // Only clearing the highest unlocked level opens a new one. Finishing index 2 with
        // unlockedLevel 2 makes it 3, replaying index 1 changes nothing, and at 7 it stays 7.
        if (selectedIndex == unlockedLevel && unlockedLevel < maxLevel) {
          unlockedLevel++;
        }
        return;
      case 11:
        // State 11 has no logic of its own. It falls to the counter below, which times the curtain
        // opening drawn by render().
        break;
      case 3:
        // States 3 and 4 are the list slides. 10 frames at 5 px move the rows 50 px, exactly the
        // gap between rows, and then state 2 shows the list at rest.
        if (subStepCount < 10) {
          subStepCount++;
          return;
        }
        setState(2);
        return;
      case 4:
        if (subStepCount < 10) {
          subStepCount++;
          return;
        }
        setState(2);
        return;
      default:
        return;
    }
    // Level loading and the fade-in both count down here before moving on
    if (stepCount < 20) {
      stepCount++;
      return;
    }
    advanceState();
  }

  public final void render(Graphics g) {
    // Anchor 17 is HCENTER | TOP, so both labels are centred on x 88. The highlight bar sits at y
    // 90 for choice 0 and at y 106 for choice 1.
    if (GameCanvas.pauseMenuOpen) {
      g.setColor(13096959);
      g.fillRoundRect(48, 88, 80, 32, 6, 6);
      g.setColor(16775369);
      g.fillRoundRect(50, 90 + 16 * pauseChoice, 76, 12, 2, 2);
      g.setColor(0);
      g.drawString("继续游戏", 88, 88, 17);
      g.drawString("返回主菜单", 88, 104, 17);
      return;
    }
    switch (state) {
      case 0:
        g.setColor(0);
        g.drawRect(34, 96, 110, 34);
        g.drawRect(33, 95, 112, 36);
        g.setColor(16777215);
        g.drawRect(35, 97, 108, 32);
        g.setColor(255, 204, 0);
        // One 3 px slice is drawn at x = 36 + 3 * counter. With the counter at 32 the slice starts
        // at 132, still inside the white frame that spans x 35 to 143.
        g.fillRect(36 + subStepCount * 3, 98, 3, 30);
        break;
      // State 3 follows DOWN, so selectedIndex is already one lower. Rows rise by 5 *
      // subStepCount: the new previous level starts at 196, the new selection at 146, the
      // highlighted old selection at 96, and the level two above at 46. At subStepCount 10 the new
      // selection reaches y 96, where state 2 draws it.
      case 3:
        g.drawImage(backgroundImage, 0, 0, 20);
        if (selectedIndex - 1 >= 0) {
          g.setColor(51, 51, 51);
          g.drawRect(27, 196 - 5 * subStepCount, 122, 24);
          g.setColor(68, 68, 68);
          g.drawRect(28, 197 - 5 * subStepCount, 120, 22);
          g.setColor(197, 197, 197);
          g.fillRect(29, 198 - 5 * subStepCount, 118, 20);
          fontSheet.drawTile(g, 0, 56, 200 - 5 * subStepCount);
          fontSheet.drawTile(g, selectedIndex + 2 - 1, 80,
              200 - 5 * subStepCount);
          fontSheet.drawTile(g, 1, 104, 200 - 5 * subStepCount);
        }
        if (selectedIndex >= 0) {
          g.setColor(51, 51, 51);
          g.drawRect(27, 146 - 5 * subStepCount, 122, 24);
          g.setColor(68, 68, 68);
          g.drawRect(28, 147 - 5 * subStepCount, 120, 22);
          g.setColor(197, 197, 197);
          g.fillRect(29, 148 - 5 * subStepCount, 118, 20);
          fontSheet.drawTile(g, 0, 56, 150 - 5 * subStepCount);
          fontSheet.drawTile(g, selectedIndex + 2, 80, 150 - 5 * subStepCount);
          fontSheet.drawTile(g, 1, 104, 150 - 5 * subStepCount);
        }
        if (subStepCount % 4 == 0 || subStepCount % 4 == 1) {
          g.setColor(234, 122, 0);
          g.drawRect(27, 96 - 5 * subStepCount, 122, 24);
          g.setColor(251, 176, 93);
        } else {
          g.setColor(0, 202, 215);
          g.drawRect(27, 96 - 5 * subStepCount, 122, 24);
          g.setColor(71, 253, 255);
        }
        g.drawRect(28, 97 - 5 * subStepCount, 120, 22);
        g.setColor(197, 197, 197);
        g.fillRect(29, 98 - 5 * subStepCount, 118, 20);
        fontSheet.drawTile(g, 0, 56, 100 - 5 * subStepCount);
        fontSheet.drawTile(g, selectedIndex + 2 + 1, 80,
            100 - 5 * subStepCount);
        fontSheet.drawTile(g, 1, 104, 100 - 5 * subStepCount);
        // Index 8 would be past the last map, so no top row is drawn.
        if (selectedIndex + 2 >= 8) {
          break;
        }
        g.setColor(51, 51, 51);
        g.drawRect(27, 46 - 5 * subStepCount, 122, 24);
        g.setColor(68, 68, 68);
        g.drawRect(28, 47 - 5 * subStepCount, 120, 22);
        // A level above unlockedLevel shows the three mark images instead of its number.
        if (selectedIndex + 2 <= unlockedLevel) {
          g.setColor(197, 197, 197);
          g.fillRect(29, 48 - 5 * subStepCount, 118, 20);
          fontSheet.drawTile(g, 0, 56, 50 - 5 * subStepCount);
          fontSheet.drawTile(g, selectedIndex + 2 + 2, 80,
              50 - 5 * subStepCount);
          fontSheet.drawTile(g, 1, 104, 50 - 5 * subStepCount);
          break;
        }
        g.setColor(197, 197, 197);
        g.fillRect(29, 48 - 5 * subStepCount, 118, 20);
        g.drawImage(markImage, 49, 50 - 5 * subStepCount, 20);
        g.drawImage(markImage, 82, 50 - 5 * subStepCount, 20);
        g.drawImage(markImage, 113, 50 - 5 * subStepCount, 20);
        break;
      // State 4 follows UP and moves the rows down instead. The new selection slides from 46 to
      // 96, and the level above it enters from y -4, shown as marks when it is past unlockedLevel.
      case 4:
        g.drawImage(backgroundImage, 0, 0, 20);
        if (selectedIndex - 2 >= 0) {
          g.setColor(51, 51, 51);
          g.drawRect(27, 146 + 5 * subStepCount, 122, 24);
          g.setColor(68, 68, 68);
          g.drawRect(28, 147 + 5 * subStepCount, 120, 22);
          g.setColor(197, 197, 197);
          g.fillRect(29, 148 + 5 * subStepCount, 118, 20);
          fontSheet.drawTile(g, 0, 56, 150 + 5 * subStepCount);
          fontSheet.drawTile(g, selectedIndex - 2 + 2, 80,
              150 + 5 * subStepCount);
          fontSheet.drawTile(g, 1, 104, 150 + 5 * subStepCount);
        }
        if (subStepCount % 4 == 0 || subStepCount % 4 == 1) {
          g.setColor(234, 122, 0);
          g.drawRect(27, 96 + 5 * subStepCount, 122, 24);
          g.setColor(251, 176, 93);
        } else {
          g.setColor(0, 202, 215);
          g.drawRect(27, 96 + 5 * subStepCount, 122, 24);
          g.setColor(71, 253, 255);
        }
        g.drawRect(28, 97 + 5 * subStepCount, 120, 22);
        g.setColor(197, 197, 197);
        g.fillRect(29, 98 + 5 * subStepCount, 118, 20);
        fontSheet.drawTile(g, 0, 56, 100 + 5 * subStepCount);
        fontSheet.drawTile(g, selectedIndex - 1 + 2, 80,
            100 + 5 * subStepCount);
        fontSheet.drawTile(g, 1, 104, 100 + 5 * subStepCount);
        if (selectedIndex < 8) {
          g.setColor(51, 51, 51);
          g.drawRect(27, 46 + 5 * subStepCount, 122, 24);
          g.setColor(68, 68, 68);
          g.drawRect(28, 47 + 5 * subStepCount, 120, 22);
          g.setColor(197, 197, 197);
          g.fillRect(29, 48 + 5 * subStepCount, 118, 20);
          fontSheet.drawTile(g, 0, 56, 50 + 5 * subStepCount);
          fontSheet.drawTile(g, selectedIndex + 2, 80, 50 + 5 * subStepCount);
          fontSheet.drawTile(g, 1, 104, 50 + 5 * subStepCount);
        }
        if (selectedIndex + 1 >= 8) {
          break;
        }
        g.setColor(51, 51, 51);
        g.drawRect(27, -4 + 5 * subStepCount, 122, 24);
        g.setColor(68, 68, 68);
        g.drawRect(28, -3 + 5 * subStepCount, 120, 22);
        if (selectedIndex + 1 <= unlockedLevel) {
          g.setColor(197, 197, 197);
          g.fillRect(29, -2 + 5 * subStepCount, 118, 20);
          fontSheet.drawTile(g, 0, 56, 0 + 5 * subStepCount);
          fontSheet.drawTile(g, selectedIndex + 2 + 1, 80,
              0 + 5 * subStepCount);
          fontSheet.drawTile(g, 1, 104, 0 + 5 * subStepCount);
          break;
        }
        g.setColor(197, 197, 197);
        g.fillRect(29, -2 + 5 * subStepCount, 118, 20);
        g.drawImage(markImage, 49, 0 + 5 * subStepCount, 20);
        g.drawImage(markImage, 82, 0 + 5 * subStepCount, 20);
        g.drawImage(markImage, 113, 0 + 5 * subStepCount, 20);
        break;
      // List at rest: the previous level at y 146, the highlighted selection at 96 and the next
      // level at 46. Tiles 0 and 1 flank the number tile at x 56 and 104, and anchor 20 is TOP |
      // LEFT.
      case 2:
        g.drawImage(backgroundImage, 0, 0, 20);
        if (selectedIndex - 1 >= 0) {
          g.setColor(51, 51, 51);
          g.drawRect(27, 146, 122, 24);
          g.setColor(68, 68, 68);
          g.drawRect(28, 147, 120, 22);
          g.setColor(197, 197, 197);
          g.fillRect(29, 148, 118, 20);
          fontSheet.drawTile(g, 0, 56, 150);
          fontSheet.drawTile(g, selectedIndex - 1 + 2, 80, 150);
          fontSheet.drawTile(g, 1, 104, 150);
        }
        if (subStepCount % 4 == 0 || subStepCount % 4 == 1) {
          g.setColor(234, 122, 0);
          g.drawRect(27, 96, 122, 24);
          g.setColor(251, 176, 93);
        } else {
          g.setColor(0, 202, 215);
          g.drawRect(27, 96, 122, 24);
          g.setColor(71, 253, 255);
        }
        g.drawRect(28, 97, 120, 22);
        g.setColor(197, 197, 197);
        g.fillRect(29, 98, 118, 20);
        fontSheet.drawTile(g, 0, 56, 100);
        fontSheet.drawTile(g, selectedIndex + 2, 80, 100);
        fontSheet.drawTile(g, 1, 104, 100);
        // A next row exists only below index 8. It shows the number if that level is unlocked and
        // the marks otherwise.
        if (selectedIndex + 1 < 8) {
          g.setColor(51, 51, 51);
          g.drawRect(27, 46, 122, 24);
          g.setColor(68, 68, 68);
          g.drawRect(28, 47, 120, 22);
          if (selectedIndex + 1 <= unlockedLevel) {
            g.setColor(197, 197, 197);
            g.fillRect(29, 48, 118, 20);
            fontSheet.drawTile(g, 0, 56, 50);
            fontSheet.drawTile(g, selectedIndex + 2 + 1, 80, 50);
            fontSheet.drawTile(g, 1, 104, 50);
          } else {
            g.setColor(197, 197, 197);
            g.fillRect(29, 48, 118, 20);
            g.drawImage(markImage, 49, 50, 20);
            g.drawImage(markImage, 82, 50, 20);
            g.drawImage(markImage, 113, 50, 20);
          }
        }
        // Two button tiles are drawn at the bottom corners, only in the resting list.
        buttonSheet.drawTile(g, 0, 0, 194);
        buttonSheet.drawTile(g, 1, 159, 194);
        break;
      case 11:
        // Reveal: for the first 10 steps the screen stays black. After that, two black bars shrink
        // 8 px per step from x 88: at stepCount 15 they cover 0..48 and 128..176, leaving the
        // middle 80 px of the map visible.
        if (stepCount >= 10) {
          tileMap.render(g);
          g.setColor(0);
          g.fillRect(0, 0, 88 - (stepCount - 10) * 8, 208);
          g.fillRect(88 + (stepCount - 10) * 8, 0, 88 - (stepCount - 10) * 8,
              208);
        } else {
          g.setColor(0);
          g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }
        break;
      case 12:
        tileMap.render(g);
        player.paintHud(g);
        break;
      case 13:
        g.setColor(0);
        // Closing curtain: one 8 px column per side per step, at x = 8 * stepCount and 176 - 8 *
        // stepCount. At stepCount 5 the columns are at 40 and 136. renderGameOver is drawn after
        // them, so it lies on top.
        g.fillRect(stepCount * 8, 0, 8, 208);
        g.fillRect(176 - stepCount * 8, 0, 8, 208);
        tileMap.renderGameOver(g);
    }
  }
}
