/*
 * Drives the startup sequence and the title menu as a state machine stepped by update and painted
 * by render. States 0 to 6 run two timed phases of 21 updates each, with one-update white frames
 * in between. State 10 loads the title assets, and state 11 is the menu, where confirm maps the
 * four cursor entries to states 12 to 15. Entry 0 leads through states 12 and 20 to a new
 * GameplayScene, entry 1 shows help, entry 2 returns straight to the menu, and entry 3 exits.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScene extends Scene {

    /**
     * Menu entry 0 to 3, wrapping at both ends. It is also the menuSprite tile drawn between the
     * two arrows.
     */
    public int cursor;
    public Image titleImage;
    public TileSheet menuSprite; 
    public TileSheet arrowSprite; 

    public MenuScene(GameCanvas canvas) {
        super(canvas);
    }

    public final void render(Graphics g) {
        switch (state) {
            case 0:
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, 128, 128);
                break;
            case 1:
                break;
            case 2:
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, 128, 128);
                break;
            case 3:
                break;
            case 4:
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, 128, 128);
                break;
            case 5:
                break;
            case 10:
                g.setColor(255<<16|255<<8|255);
                g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                break;
            case 11:
                g.drawImage(titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                arrowSprite.drawTile(g, 0, 55, 106);
                arrowSprite.drawTile(g, 1, 112, 106);
                menuSprite.drawTile(g, cursor, 71, 108);
                break;
        }
    }

    public final void update() {
        switch (state) {
            case 0:
                state++;
                break;
            case 1:
                // Waits 21 updates, counting 0 to 20, and then clears the counter so state 5 can
                // reuse it for the same wait.
                if (subStepCount < 20) {
                   subStepCount++;
                } else {
                   state++;
                   subStepCount = 0;
                }
                break;
            case 2:
                state++;
                break;
            case 3:
                state++;
                break;
            case 4:
                state++;
                break;
            case 5:
                if (subStepCount < 20) {
                   subStepCount++;
                } else {
                   state++;
                   subStepCount = 0;
                }
                break;
            case 6:
                state = 10;
                break;
            case 10:
                //载入标题菜单数据 
                gameCanvas.loadResource("/title.bin");
                arrowSprite = gameCanvas.loadSprite("arrow.png", 14, 19);
                menuSprite = gameCanvas.loadSprite("menu.png", 40, 15);
                titleImage = gameCanvas.loadImage("title.png");
                gameCanvas.releaseResources();
                state++;
                break;
            case 11:
                // LEFT from 0 wraps to 3, and RIGHT from 3 wraps to 0.
                switch (GameCanvas.keyAction) {
                   case GameCanvas.LEFT:
                        if (cursor == 0) {
                            cursor = 3;
                        } else {
                            cursor--;
                        }
                        break;
                   case GameCanvas.RIGHT:
                        if (cursor == 3) {
                            cursor = 0;
                        } else {
                            cursor++;
                        }
                        break;
                   case 1024:
                        switch (cursor) {
                           case 0: 
                                setState(12);
                                break;
                           case 1:
                                setState(13);
                                break;
                           case 2:
                                setState(14);
                                break;
                           case 3:
                                setState(15);
                                break;
                        }
                        break;
                   default:
                        break;
                }
                break;
            case 12:
                // The title image is dropped here, and the gameplay scene is created one update
                // later in state 20.
                titleImage = null;
                setState(20);
                break;
            case 20:
                // 创建游戏主场景
                gameCanvas.setScene(new GameplayScene(gameCanvas));
                break;
            case 13:
                gameCanvas.showMessage("帮助信息",
                  "故事背景\n" +
                  "相传距今约二千六百年前，春秋时代，铸剑师集四方神物，五金精英，为楚王铸成了这柄【天剑】。传说得到这把剑的人必成万王之王。朝代更替，辗转相传，剑也失去了踪迹。而主角为了找到这把剑，展开了他的旅程。。。\n" +
                  "\n" +
                  "使用规则\n" +
                  "关卡的目的就是让玩家控制主角通过一个个迷宫。沿途中有宝石可供玩家收集。迷宫里有各种各样的机关等着玩家，玩家需要展开自己的智慧，通过一道道难关。\n" +
                  "\n" +
                  "操作方式\n" +
                  "左软键：确定/弹出菜单\n" +
                  "右软键：取消/返回\n" +
                  "5：攻击\n" +
                  "2：上移\n" +
                  "8：下移\n" +
                  "4：左移\n" +
                  "6：右移\n");
                // Once the message is requested, the menu state is restored and input resumes on
                // the next update.
                setState(11);
                break;
            case 14:
                // Entry 2 has no action of its own and just returns to the menu.
                setState(11);
                break;
            case 15:
                gameCanvas.exit();
                break;
        }
    }
}
