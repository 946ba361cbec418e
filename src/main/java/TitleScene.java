/*
 * Runs the title flow as a numbered state machine: update() moves the state forward and render()
 * draws whatever the current state shows. States 0–6 load a first splash image, hold it for a
 * delay counted by subStepCount, drop it and pause, then do the same for a second image before
 * jumping to 10. State 10 loads the menu art, state 11 is the menu, and states 12–15 act on the
 * chosen entry. The two methods share the image fields, so render() checks the splash images for
 * null and relies on state 10 having loaded the menu art before state 11 draws it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 标题菜单场景，控制整个标题菜单的流程
public final class TitleScene extends Scene
{
	// 内部状态
	public int selection;
	
	// 图像资源
	public Image titleImage;
	
	// 精灵资源
	public TileSheet menuSprite;
	public TileSheet arrowSprite;
	
	// 过程动画图像资源
	public Image monternetLogo;
	public Image mgoLogo;
	
	// 构造函数，传递游戏实例指针
	public TitleScene(GameCanvas game)
	{
		super(game);
	}
	
	// 状态渲染
	public final void render(Graphics g)
	{
		// 状态机分类渲染
		switch(state)
		{
			// 过程动画渲染
			case 0:
				// Clears to white at a fixed 176×208 size, while state 10 clears to the canvas's
				// reported screen size.
				g.setColor(0xffffff);
				g.fillRect(0, 0, 176, 208);
			break;
			
			case 1:
				if(monternetLogo != null)
				{
					// The point 88,104 is half of 176×208, so the image is centred on that area.
					g.drawImage(monternetLogo, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
				}
			break;
			
			case 2:
				g.setColor(0xffffff);
				g.fillRect(0, 0, 176, 208);
			break;
			
			case 3:
			break;
			
			case 4:
				g.setColor(0xffffff);
				g.fillRect(0, 0, 176, 208);
			break;
			
			case 5:
				if(mgoLogo != null)
				{
					g.drawImage(mgoLogo, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
				}
			break;
			
			// 游戏数据加载
			case 10:
				g.setColor(0xffffff);
				g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			break;
			
			// 选项渲染
			case 11:
				g.drawImage(titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				// The arrows flank the menu label: tile 0 sits at x=103, tile 1 at x=160, and the
				// label between them at x=119.
				arrowSprite.drawTile(g, 0, 103, 186);
				arrowSprite.drawTile(g, 1, 160, 186);
				// The tile index equals selection, so the sheet must hold at least four tiles
				// (0–3).
				menuSprite.drawTile(g, selection, 119, 188);
			break;
		}
	}
	
	// 状态更新
	public final void update()
	{
		// 状态机分类更新
		switch(state)
		{
			// 初始化过程动画资源
			case 0:
				try
				{
					monternetLogo = Image.createImage("/monternet.png");
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				// Moves on even if loading failed; render then skips the null image and the delay
				// still runs.
				state++;
			break;
			
			// 延时显示Monternet Logo
			case 1:
				// Holds the state for 21 update calls: subStepCount counts 0 to 20, and the call
				// that finds 20 moves on and resets it to 0.
				if(subStepCount < 20)
				{
					subStepCount++;
				}
				else
				{
					state++;
					subStepCount = 0;
				}
			break;
			
			// 释放Monternet Logo资源
			case 2:
				// Dropping the reference lets the image be reclaimed before the next one loads.
				monternetLogo = null;
				state++;
			break;
			
			// 延时过渡背景
			case 3:
				if(subStepCount < 20)
				{
					subStepCount++;
				}
				else
				{
					state++;
					subStepCount = 0;
				}
			break;
			
			// 初始化Monternet GO! Logo
			case 4:
				try
				{
					mgoLogo = Image.createImage("/mgologo.png");
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				state++;
			break;
			
			// 延时显示Monternet GO! Logo
			case 5:
				if(subStepCount < 20)
				{
					subStepCount++;
				}
				else
				{
					state++;
					subStepCount = 0;
				}
			break;
			
			// 释放Monternet GO! Logo资源
			case 6:
				mgoLogo = null;
				// Jumps over 7–9, which update() has no case for.
				state = 10;
			break;
			
			// 初始化游戏资源
			case 10:
				// All resource loads sit between loadResource and releaseResources.
				gameCanvas.loadResource("/title.bin");
				arrowSprite = gameCanvas.loadSprite("arrow.png", 14, 19);
				menuSprite = gameCanvas.loadSprite("menu.png", 40, 15);
				titleImage = gameCanvas.loadImage("title.png");
				gameCanvas.releaseResources();
				// The next update enters the menu with all three menu images loaded.
				state++;
			break;
			
			// 标题菜单
			case 11:
				switch(GameCanvas.keyAction)
				{
					// 上移光标
					case GameCanvas.LEFT:
						// Wraps around: LEFT from 0 goes to 3 and RIGHT from 3 goes to 0, which
						// keeps selection within 0–3.
						if(selection == 0) selection = 3;
						else selection--;
					break;
					
					// 下移光标
					case GameCanvas.RIGHT:
						if(selection == 3) selection = 0;
						else selection++;
					break;
					
					// 选项选择
					case 1024:
						switch(selection)
						{
							// 开始游戏
							case 0:
								setState(12);
							break;
							
							// 帮助菜单
							case 1:
								setState(13);
							break;
							
							// Entry 2 only goes through state 14 and back to the menu.
							case 2:
								setState(14);
							break;
							
							// 退出游戏
							case 3:
								setState(15);
							break;
						}
					break;
				}
			break;
			
			// 开始游戏
			case 12:
				// Drops the title image before state 20 builds the gameplay scene.
				titleImage = null;
				setState(20);
			break;
			
			// 帮助菜单
			case 13:
				gameCanvas.showMessage("帮助信息", "故事背景\n相传距今约二千六百年前，春秋时代，铸剑师集四方神物，五金精英，为楚王铸成了这柄【天剑】。传说得到这把剑的人必成万王之王。朝代更替，辗转相传，剑也失去了踪迹。而主角为了找到这把剑，展开了他的旅程。。。\n\n使用规则\n关卡的目的就是让玩家控制主角通过一个个迷宫。沿途中有宝石可供玩家收集。迷宫里有各种各样的机关等着玩家，玩家需要展开自己的智慧，通过一道道难关。\n\n操作方式\n左软键：确定/弹出菜单\n右软键：取消/返回\n5：攻击\n2：上移\n8：下移\n4：左移\n6：右移\n");
				setState(11);
			break;
			
			// 直接返回标题菜单
			case 14:
				setState(11);
			break;
			
			// 退出游戏
			case 15:
				gameCanvas.exit();
			break;
			
			// 切换到关卡场景
			case 20:
				// Hands control to a new scene; this one sets no state after 20.
				gameCanvas.setScene(new GameplayScene(gameCanvas));
			break;
		}
	}
}
