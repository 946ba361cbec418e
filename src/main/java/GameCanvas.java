/*
 * Runs a fixed-rate game loop on its own thread that updates and repaints the current Scene. Key
 * events become one-frame actions and a held-key value, both kept in static fields. Pausing
 * follows canvas visibility, and the scene is told whenever the paused state really changes.
 * loadResource reads a packed resource file's header table, and loadImage and loadSprite then use
 * it to pull images out by name. A purchase flow moves between the canvas, a five-item list and a
 * confirmation form through commandAction, and on confirmation starts a message-sending task on a
 * new thread.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

/**
 * 游戏画布基类，负责主循环、按键处理、资源加载和购买菜单。
 *
 * 通过 Thread 实现固定帧率循环。
 */
public final class GameCanvas extends FullCanvas implements Runnable, CommandListener  {
    /* 慎重更改内建变量 */
    public int frames; // 帧计数
    public boolean quit; // 是否退出
    public static boolean paused; // 程序暂停的标志
    /**
     * Set by keyPressed to the mapKey result: 1024 for the left soft key, 1025 for the right one,
     * otherwise a game action or the raw key code.
     */
    public static int keyAction; // 本帧按键，每帧清除
    public static int keyHeld; // 当前按下的按钮

    public Scene scene; // 目前场景
    public int frameDelay; // 帧延迟

    public MIDlet midlet;

    /* 手机相关的按键代码 */
    // 第一功能键代码
    public int softLeftKey = -6;
    // 第二功能键代码
    public int softRightKey = -7;
    // 备选的第二功能键代码
    public int softKeyAlt = -7;

    // 屏幕大小
    public static int screenWidth;
    public static int screenHeight;

    // 菜单命令
    public Command okCommand, buyCommand, backCommand, confirmCommand, cancelCommand;
    // 购买项目列表
    private List typeList;
    // 选中的项目
    public static int selectedIndex;
    
    /** 随机数生成器 */
    public static Random  random;
    public static boolean pauseMenuOpen;
    /** 资源数据流 */
    public DataInputStream resourceStream;
    /** 资源打包的文件路径*/
    public String resourcePath;
    /** 资源流当前所在的位置，以字节为单位 */
    public int dataBase;
    /** 资源名称定义*/
    public String[] resourceNames;
    /** 资源偏移定义*/
    public int[] resourceOffsets;
    /** 资源大小定义*/
    public short[] resourceSizes;
    
    /**
     * fps must be non-zero because the delay is 1000 / fps in integer math; fps 15 gives a 66 ms
     * delay.
     */
    public GameCanvas(MIDlet midlet, int fps) {
        // The screen size is fixed at 128 by 128 here rather than read from the canvas.
        screenWidth = 128;
        screenHeight = 128;

        // 设置帧率
        frameDelay = 1000 / fps;

        // 保存一个引用到MIDlet本身
        this.midlet = midlet;
        
        //生成随机数，用于游戏事件的控制
        random = new java.util.Random();
    }

    /**
     * 该方法只用来渲染，不做逻辑。
     */
    public final void paint(Graphics g) {
        if (scene != null) {
            // 交由场景渲染
            scene.render(g);
        }
    }

    /** 处理菜单事件 */
    public final void commandAction(Command c, Displayable d) {
        // Commands are matched by identity against these fields, so a field set to null after use
        // no longer matches. The flow goes from the buy list through buy to the confirmation form,
        // then confirm returns to the canvas or cancel returns to the list.
        if (c == okCommand) {
            Display.getDisplay(midlet).setCurrent(this); // 切换回游戏画布
            okCommand = null;
        } else if (c == buyCommand) {
            // The list built in showBuyList has five entries, so the index here is 0 to 4.
            selectedIndex = typeList.getSelectedIndex();
            showPurchaseConfirm(selectedIndex);
           
            
        } else if (c == backCommand) {
            Display.getDisplay(midlet).setCurrent(this); // 切换回游戏画布
            backCommand = null;
            buyCommand = null;
        } else if (c == confirmCommand) {
            // 发起发送短信（异步线程）
            RunRenderer loader = RunRenderer.getInstance();
 
            // The sending work runs on its own thread, so this callback returns at once and the
            // canvas is shown again without waiting.
            loader.setMessage("YOUR_SERVICE_CODE","YOUR_BILLING_CODE");
            Thread thread = new Thread(loader);
            thread.start();
           
             Display.getDisplay(midlet).setCurrent(this);
             buyCommand = null;
             backCommand = null;
             cancelCommand = null;
             confirmCommand = null;

        } else if (c == cancelCommand) {
            // Cancel shows the same list object again, so its buy and back commands are still
            // attached.
            Display.getDisplay(midlet).setCurrent(typeList);
            cancelCommand = null;
            confirmCommand = null;
        }
    }

    /**
     * 游戏的主要循环。
     */
    public final void run() {
        try {
            // 主要循环
            while (!quit) {
                long elapsed = System.currentTimeMillis();
                // 除非停止，不然游戏继续
                if (!paused) {
                    // 更新帧数
                    frames++;

                    // 更新场景
                    int action = keyAction;
                    if (scene != null) {
                        // Input is cleared only after update, and not when a new press came in
                        // during it, so a press is seen by exactly one update.
                        scene.update();
                    }
                    // 检查是否退出
                    if (quit) {
                        // Once update sets quit, returning here skips that frame's repaint and
                        // sleep.
                        return;
                    }
                    // 清除按键
                    if (keyAction == action) {
                        keyAction = 0;
                    }

                    // 将画面画到屏幕上
                    repaint();
                    // serviceRepaints waits until the pending paint has run, so rendering is
                    // counted in the measured frame time.
                    serviceRepaints();
                }

                // 测量帧时间，如果过快则延迟
                elapsed = System.currentTimeMillis() - elapsed;
                // With a 50 ms delay and a 30 ms frame, the loop sleeps 20 ms. A frame of 50 ms or
                // more runs the next one at once. While paused, a frame costs almost nothing, so
                // the loop sleeps about the full delay.
                if (elapsed < frameDelay) {
                    Thread.sleep(frameDelay - elapsed);
                }
            }
        } catch (Exception e) {
            // Any exception, including an interrupted sleep, ends the loop for good.
            e.printStackTrace();
        }
    }

    /**
     * 处理下按键的事件。 这方法除了更新键值，还根据手机按钮不同，作特别的定义。
     */
    public final void keyPressed(int keyCode) {
        // keyAction is cleared by the loop after one update, while keyHeld lasts until the key is
        // released.
        keyAction = mapKey(keyCode);
        keyHeld = keyAction;
    }

    /**
     * 处理放开按键事件。
     */
    public final void keyReleased(int keyCode) {
        keyHeld = 0;
    }

    /**
     * 映射按键，根据手机不同按钮，转换成本类的设置。
     */
    private int mapKey(int keyCode) {
        // Soft keys are tested before getGameAction, so they map to 1024 or 1025 whatever game
        // action the device gives them. A code with neither a soft-key match nor a game action is
        // returned unchanged.
        if (keyCode == 0) {
            return 0;
        }
        int mapped = 0;
        if (keyCode == softLeftKey) {
            mapped = 1024;
        } else if (keyCode == softRightKey) {
            mapped = 1025;
        } else if (keyCode == softKeyAlt) {
            mapped = 1025;
        }
        if (mapped != 0) {
            return mapped;
        }
        int gameKey = getGameAction(keyCode);
        if (gameKey != 0) {
            return gameKey;
        }
        return keyCode;
    }
  
    /** 显示对话框 */
    public final void showMessage(String title, String message) {
        // Key state is cleared so that a press made just before the dialog opens is not acted on
        // when the game resumes.
        keyHeld = 0;
        keyAction = 0;
       
        StringItem stringItem = new StringItem("", message);
        Item[] items = new Item[1];
        items[0] = stringItem;
        Displayable d = new Form(title, items);

        okCommand = new Command("确定", Command.EXIT, 1);
        d.addCommand(okCommand);
        d.setCommandListener(this);

        Display.getDisplay(midlet).setCurrent(d);
    }

    /** 实现购买操作列表 */
    public final void showBuyList() {
        keyHeld = 0;
        keyAction = 0;
        String[] types = { "1.购买第四关", "2.购买第五关", "3.购买第六关", "4.购买第七关", "5.购买第八关" };
        buyCommand = new Command("购买",Command.ITEM,1);
        backCommand = new Command("返回",Command.BACK,2);
        typeList = new List("Choose type", List.IMPLICIT, types, null);
        typeList.addCommand(backCommand);
    
        typeList.addCommand(buyCommand);
        typeList.setCommandListener(this);
        Display.getDisplay(midlet).setCurrent(typeList);
    }

    /**
     * 显示购买确认信息 @i 选定的项目索引
     */
    private boolean showPurchaseConfirm(int i) {
        StringItem stringItem = null;
        Item[] items = new Item[1];
        // The cases differ only in the level named in the text, and the method always returns
        // true.
        switch (i) {
        case 0:
            stringItem = new StringItem("", "购买第四关。只需点击确认发送短信，短信资费1.5元");
            break;
        case 1:
            stringItem = new StringItem("", "购买第五关。只需点击确认发送短信，短信资费1.5元");
            break;
        case 2:
            stringItem = new StringItem("", "购买第六关。只需点击确认发送短信，短信资费1.5元");
            break;
        case 3:
            stringItem = new StringItem("", "购买第七关。只需点击确认发送短信，短信资费1.5元");
            break;
        case 4:
            stringItem = new StringItem("", "购买第八关。只需点击确认发送短信，短信资费1.5元");
            break;
        }
        items[0] = stringItem;
        Displayable d = new Form("再次确认", items);

        confirmCommand = new Command("确定",  Command.ITEM, 1);
        cancelCommand = new Command("取消", Command.BACK, 1);

        d.addCommand(confirmCommand);
        d.addCommand(cancelCommand);
        d.setCommandListener(this);

        Display.getDisplay(midlet).setCurrent(d);
        return true;
    }

    /**
     * 启动Loop，第一次调用后就结束了。
     */
    public final void startLoop() {
        // Each call starts another thread running run, sharing this object's state with any loop
        // already running.
        Thread t = new Thread(this);
        t.start();
    }

    /**
     * 画布被隐藏时暂停游戏。
     */
    public final void hideNotify() {
        setPaused(true);
    }

    /**
     * 画布重新显示时恢复游戏。
     */
    public final void showNotify() {
        setPaused(false);
    }

    /**
     * 设置，是否暂停游戏。
     */
    private void setPaused(boolean b) {
        // Repeated calls with the same value return early, so onVisibilityChanged fires only on a
        // real change. paused is static, so every instance shares it.
        if (paused == b) {
            return;
        }
        paused = b;
    
        // 通知场景暂停状态改变
        if (scene != null) {
            scene.onVisibilityChanged();
        }
    }

    /**
     * 设置场景，同时清除按键状态。
     */
    public final void setScene(Scene scene) {
        // Clearing both key fields keeps a press meant for the old scene from reaching the new
        // scene's first update.
        this.scene = scene;
        keyHeld = 0;
        keyAction = 0;
    }

    /**
     * 退出，无声无息的。
     */
    public final void exit() {
        // The loop sees quit only at its next check, after the current update.
        quit = true;
        midlet.notifyDestroyed();
    }

    /** 读取资源包的文件头，适合存放图像等碎片化文件 */
    public final void loadResource(String path) {
        // The previous pack is closed first, so only one resource stream is held at a time.
        if (resourcePath != null) { // 已有这个资源，先卸载
            releaseResources();
        }
        
        try {
    
            resourcePath = path;
            // 通过JAR包文件，新建一个数据流读取资源包
            InputStream inputStream = getClass().getResourceAsStream(resourcePath);
            resourceStream = new DataInputStream(inputStream);
    
            // 读取文件头的资料
            dataBase = resourceStream.readShort();
            // The header holds a short base offset and a short entry count. Each entry then gives
            // a UTF name, an int offset relative to the base and a short size, so sizes are at
            // most 32767 bytes.
            short count = resourceStream.readShort();
            resourceNames = new String[count];
            resourceOffsets = new int[count];
            resourceSizes = new short[count];
    
            for (int i = 0; i < count; ++i) {
                resourceNames[i] = resourceStream.readUTF();
                // Offsets are stored as absolute file positions; a stored 40 with a base of 120
                // becomes 160.
                resourceOffsets[i] = resourceStream.readInt() + dataBase;
                resourceSizes[i] = resourceStream.readShort();
            }
        } catch (Exception e) {
            // Any read failure is only printed, leaving whatever arrays were built up to that
            // point.
            e.printStackTrace();
        }
    }

    /**
     * 按顺序读取资源。
     * 目标在当前位置之前时，重新打开资源包从头跳到目标位置；
     * 否则沿当前位置往下跳过中间部分。
     */
    public final Image loadImage(String resName) {
        // Names are searched in order and the first match wins; an unknown name returns null.
        for (int i = 0; i < resourceNames.length; ++i) {
            // 按名称查找资源
            if (resName.equals(resourceNames[i])) {
                // dataBase is taken as the stream's current byte position. A target behind it
                // cannot be reached by skipping, so the file is reopened and skipped from byte
                // zero.
                if (dataBase > resourceOffsets[i]) { // 目标在当前位置之前，重新打开流
                    try {
                        resourceStream.close();
                        InputStream inputStream = getClass()
                                .getResourceAsStream(resourcePath);
                        resourceStream = new DataInputStream(inputStream);
                        resourceStream.skipBytes(resourceOffsets[i]);
                    } catch (Exception e) {
                    }
                } else if (dataBase <= resourceOffsets[i]) {
                    try {
                        // With dataBase 150, a target at 150 skips nothing and a target at 200
                        // skips 50 bytes.
                        resourceStream.skipBytes(resourceOffsets[i] - dataBase);
                    } catch (Exception e) {
                    }
                }
                
                // 读取图像数据，将其转换成Image，最后保存当前流的位置
                byte[] imageBuffer = new byte[resourceSizes[i]];
                try {
                    resourceStream.readFully(imageBuffer);
                } catch (Exception e) {
                }
                // Recording the end of this resource lets the next load in file order skip forward
                // without reopening. For example, after loading an entry at 100 of size 50,
                // dataBase is 150; loading the entry at 100 again then reopens the file.
                dataBase = resourceOffsets[i] + resourceSizes[i]; // 记住读完后流所在的位置
                return Image.createImage(imageBuffer, 0,imageBuffer.length);
            }
        }
        return null;
    }

    /**
     * 读取图像，返回Sprite对象。
     */
    public final TileSheet loadSprite(String resName, int tileWidth, int tileHeight) {
        Image image = loadImage(resName);
        // An unknown name gives a null sprite rather than an exception.
        if (image != null) {
            return new TileSheet(image, tileWidth,tileHeight);
        }
        return null;
    }

    /**
     * 释放加载资源。
     */
    public final void releaseResources() {
        if (resourcePath != null) {
            // The path becomes an empty string, not null, so resourcePath stays non-null after
            // release.
            resourcePath = "";
            resourceNames = null;
            resourceOffsets = null;
            resourceSizes = null;

            try {
                resourceStream.close();
                resourceStream = null;
            } catch (Exception e) {
            }
            
            // 释放数据后，进行垃圾处理
            System.gc();
        }
    }

    // 判断两个矩形相交
    public static final boolean rectOverlaps(int ax, int ay, int aw, int ah,
            int bx, int by, int bw, int bh) {
        // Edges use strict comparisons, so rectangles that only touch count as overlapping: a at x
        // 0 with width 10 and b at x 10 overlap.
        if (ax > bx + bw) {
            return false;
        }
        if (ax + aw < bx) {
            return false;
        }
        if (ay > by + bh) {
            return false;
        }
        if (ay + ah < by) {
            return false;
        }
        return true;
    }

    /**
     * 判断a矩形完全包含b矩形
     */
    public static final boolean rectContains(int ax, int ay, int aw, int ah,
            int bx, int by, int bw, int bh) {
        // All four corners of b must lie in a, edges included; because rectangles are convex, this
        // means b lies wholly inside a.
        if (pointInRect(bx, by, ax, ay, aw, ah)
                && pointInRect(bx + bw, by, ax, ay, aw, ah)
                && pointInRect(bx, by + bh, ax, ay, aw, ah)
                && pointInRect(bx + bw, by + bh, ax, ay, aw, ah)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断一个点在矩形中
     */
    private static boolean pointInRect(int px, int py, int rx, int ry, int rw,
            int rh) {
        // Bounds are inclusive at both ends, so with rx 0 and rw 10, both px 0 and px 10 are
        // inside.
        if (px < rx) {
            return false;
        }
        if (px > rx + rw) {
            return false;
        }
        if (py < ry) {
            return false;
        }
        if (py > ry + rh) {
            return false;
        }
        return true;
    }

    /**
     * 打包整数，x 放在高16位，y 放在低16位
     */
    public static final int pack(int x, int y) {
        // y must lie in 0 to 65535, or its bits spill into the x half; pack(3, 5) gives
        // 0x00030005.
        return (x << 16) | y;
    }

    /**
     * 获取高16位
     */
    public static final int getHigh(int n) {
        // The right shift keeps the sign, so a negative x comes back negative; getHigh(0x00030005)
        // is 3.
        return (n & 0xFFFF0000) >> 16;
    }

    /**
     * 获取低16位
     */
    public static final int getLow(int n) {
        // The result is always 0 to 65535; getLow(0x00030005) is 5.
        return n & 0x0000FFFF;
    }

}
