/*
 * Runs the whole game screen. The constructor starts a thread on run(), which loads sprites, sound
 * and saved values, times the splash, and then loops through the menu and level phases. paint()
 * draws whatever the shared int state and flags select. The two sides talk only through fields:
 * run() changes state, menuActive, levelActive and bonusMode, and paint() reads them. paint()
 * itself sets menuActive when the intro countdown ends, and resets state to 0 when the ending
 * scroll finishes. Key events go straight to the engine, both threads read and clear its key
 * flags, and when running goes false or an exception escapes, the midlet is asked to restart.
 */
package game;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GameCanvas extends Canvas implements Runnable
{ 
	/**
	 * Text for the about screen (state 27); it is wrapped into the static wrappedLines only on the
	 * first paint that needs it, so later changes here are not picked up.
	 */
	static String 		contactText			= "示例游戏工作室\n电话:000-00000000\n邮箱:info@studio.example\n网址:www.studio.example";
	static String[]		wrappedLines		= null;
	
	SpriteSheet[]  		planeSprites;
	SpriteSheet	   		chooseSprite, endSprite;
	SpriteSheet			menuSprite;

	SpriteSheet	   		menuBackground;
	boolean        		menuVisible;
	boolean 	   		loading;
	boolean         	switching, moving;
	
	
	boolean        		unlocked;
	
	
	/**
	 * Set from the finished level's bonus flag; it sends the menu loop to the ending scroll, and
	 * is cleared once that scroll is armed, which is also what lets paint start drawing it.
	 */
	boolean 	   		bonusMode;

	/**
	 * Goes true in run() only after the engine and save data exist; until then paint draws no menu
	 * or level.
	 */
	boolean 	   		ready;
	/**
	 * Counted once per paint that gets past the splash, intro and readiness checks.
	 */
	int 	 	   		frameCount;
	int 	   			menuIndex;
	/**
	 * Engine rows scrolled by the ending, 265 to 304 inclusive (40 rows), and the y of the first
	 * one; scrollY falls by END_SCROLL_STEP per paint.
	 */
	int 	   			firstRow, lastRow, scrollY;
	/**
	 * Per-plane best, indexed by selectedPlane, read from save slots 0 to 2 and capped at 4 on
	 * load.
	 */
	int[] 	   			bestScores;
	/**
	 * Screen selector shared by both threads: 0 to 4 highlight main menu entries, 5 is plane
	 * choice, 6 stage choice, 20 the saved score list, 21 to 24 help, 27 about text, 30 the record
	 * animation and 40 the ending scroll.
	 */
	int			   		state, loadProgress;
	/**
	 * Per-tick change of planeX and the change of that change, both in the same 1/64 px units as
	 * planeX.
	 */
	int			   		velocity, acceleration;
	/**
	 * Index 0 to 2 into planeSprites, planeNames, planeStats and bestScores.
	 */
	static int	   		selectedPlane;
	/**
	 * Plane position on the choice screen in fixed point with six fractional bits: pixel = value
	 * >> 6.
	 */
	int			   		planeX, planeY;
	/**
	 * introTimer counts paints left in the intro, starting at 24, and only paint decrements it;
	 * selectedStage is 0 to 4.
	 */
	int			   		introTimer, selectedStage;

	Animation 	   		animation;
	GameMidlet 			midlet;
	GameEngine	   		engine;
	Level 		   		level;
	/**
	 * True until run() has counted splashTicks to 40; while set, paint shows only the splash
	 * image.
	 */
	boolean 	   		splashing=true;
	int 		   		splashTicks;
	Image 		   		splashImage;

	boolean 	   		levelActive;
	SaveData 	   		saveData;
	boolean 	   		running, menuActive;
	static final Font 	smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

	String[] 		   	planeNames = { "猎虎战机", "幻影战机", "天堂战机" };
	String[] 		   	planeStats = { "攻击:3 速度:5 子弹:1", "攻击:4 速度:4 子弹:2", "攻击:5 速度:3 子弹:3" };

	Background 	   		background = null;
	/**
	 * Resting plane position in 1/64 px: 4200 >> 6 = 65 and 5200 >> 6 = 81, and paint adds 25 to
	 * each, so the plane is centred at (90, 106).
	 */
	int						PLANE_STOP_X			=4200;
	int						PLANE_STOP_Y			=5200;
	/**
	 * A left press starts at +300 and subtracts 110 per tick, so the plane drifts right for three
	 * ticks (300, 190, 80) and then speeds off to the left; a right press mirrors this.
	 */
	int						PLANE_LEFT_SPEED		=300;
	int						PLANE_LEFT_ACCEL		=-110;
	int						PLANE_RIGHT_SPEED		=-300;
	int						PLANE_RIGHT_ACCEL		=110;
	
	/**
	 * Written to save slot 4 when a level ends with unlocked set and the level not failed.
	 */
	int						FILE_VALUE				=7734;	
	
	int						END_SCROLL_STEP			=2;
	


	/**
	 * Stores score + 1 as the plane's best only when it beats the current best, saving at once;
	 * with best 2, a score of 2 becomes 3 and is written to slot selectedPlane, while a score of 1
	 * becomes 2 and changes nothing.
	 */
	public final void recordScore (int score)
	{
		score++;

		if (score > bestScores[selectedPlane])
		{
			bestScores[selectedPlane] = score;
			saveData.values[selectedPlane] = score;
			saveData.save();
		}
	}

	/**
	 * Holds loading true across a 50 ms sleep, so the repaint, which only queues a paint, has a
	 * chance to run while the bar is meant to show.
	 */
	public final void setProgress (int progress) 
	{
		this.loading = true;
		loadProgress = progress;

		repaint();

		sleep(50);

		this.loading = false;
	}

	protected final void showNotify()
	{
		this.repaint();
	}

	/**
	 * Hiding the canvas during an unfinished level asks the level to pause.
	 */
	protected final void hideNotify ()
	{
		if (level != null)
		{
			if (!level.finished) 
				level.pauseRequested = true;
			this.repaint();
		}
	}

	/**
	 * Keys arriving before run() has created the engine are dropped.
	 */
	public final void keyPressed (int keyCode)
	{
		if (engine != null)
			engine.pressKey(keyCode);
	}

	public final void keyReleased (int keyCode) 
	{
		if (engine != null)
			engine.releaseKey(keyCode);
	}

	public final void paint (Graphics g) 
	{	
		// Six menuSprite rows 26 px apart from y 26: entry i uses frame 2i when highlighted and
		// 2i+1 otherwise.
		if (this.menuVisible && this.menuSprite != null)
		{
			g.setClip(0, 0, 176, 208);
			g.setColor(0,0,0);
			g.fillRect(0, 0,  176,  208);
			int y=26;
			for (int i=0; i<6; i++ )
			{
				if (menuIndex == i)
					this.menuSprite.drawFrameAligned(g, 0, y, i*2, SpriteSheet.ALIGN_CENTER_H);
				else
					this.menuSprite.drawFrameAligned(g, 0, y, i*2+1, SpriteSheet.ALIGN_CENTER_H);
				y+=26;
			}
			return;
		}
		// Progress 200 would span 176 px; progress 100 gives 88 px, exactly the width of the
		// outline, which sits centred at x 44.
		if (this.loading && !this.splashing)
		{
			g.setClip (0, 0, 176, 208);
			
			int loadingBarHeight =  9 ;
			int loadingBarWidth  =  176;
			int barWidth =  loadingBarWidth * this.loadProgress / 200;
			g.setColor (0xbd1b1b);
			g.fillRect (44, 196, barWidth, loadingBarHeight);
			g.setColor (0x000000);
			g.drawRect (44, 196, 88, loadingBarHeight);
			return;
		}
		// The splash does not return; later branches guarded by !splashing are skipped, and the
		// rest still run.
		if (this.splashing) 
		{
			g.setColor (0xffffff);
			g.fillRect (0, 0, 176, 208);
			if (this.splashImage != null)
				g.drawImage (this.splashImage, 176/2, 208/2, Graphics.VCENTER|Graphics.HCENTER);
		}
		
		//显示入场画面
		if(introTimer==24 && !splashing)
		{
			// First intro paint: draws the intro screen on white, then falls into the countdown
			// below, which takes introTimer to 23 in this same paint.
			g.setClip(0, 0, 176, 208);
			g.setColor(0xffffff);
			g.fillRect(0, 0,  176,  208);
			SpriteSheet introBackground = new SpriteSheet (
					"/gfx/introscreen.png", 1, 1, true);
			introBackground.drawAt(g, 0, 0);
			System.gc();
		}

		// Each paint takes one off introTimer and returns, so 24 paints pass before the menu; at 0
		// paint sets menuActive, which is what lets run() enter its menu loop.
		if (this.introTimer != 0 && !this.splashing) 
		{
			this.introTimer--;

			if (this.introTimer == 0)
			{
				SpriteSheet introBackground = new SpriteSheet (
						"/gfx/introscreen.png", 1, 1, true);
				if (introBackground.loaded)
					introBackground.drawAt (g, 0, 0);
				System.gc();
				this.menuActive = true;
			}
			return;
		}

		if (!this.ready) 
		  return;

		if (this.menuActive)
		{
			if (this.menuBackground != null)
			{
				// State 40 draws the ending sprite instead of the menu background.
				if(state!=40)
					this.menuBackground.drawAt (g, 0, 0);

				// The highlight bar sits on the row of its entry, 61+row*20; with the help row hidden,
				// the entries below it move up one row.
				if (state <= 4)
				{					
					int i = 0;
					int by = 61;
					this.engine.setMode(1);
					g.setColor(0xffffff);
					g.fillRect(0, 61+(state > 2 && !this.engine.helpEnabled ? state-1 : state)*20,176,20);
					g.setColor(0x000000);
					while( i<5 )
					{
						if(i==2 && !this.engine.helpEnabled)
						{
							i++;
							continue;
						}
						// Two lines at by and by-1 give each row a 2 px top border; text with
						// anchor 0 is placed by its top-left corner.
						g.drawLine(0, by, 176, by); 
						g.drawLine(0, by-1, 176, by-1);
						if(i==0)	//开始游戏
							g.drawString("开始游戏", 5, by, 0);
						if(i==1)	//音效
						{
							if (this.engine.soundOn)
							{
								g.drawString("音乐：开", 5, by, 0);                           
							}
							else
							{
								g.drawString("音乐：关", 5, by, 0);
							}

						}
						if(i==2)	//游戏帮助
							g.drawString("游戏帮助", 5, by, 0);
						if(i==3)	//关于游戏
							g.drawString("游戏关于", 5, by, 0);
						if(i==4)	//退出游戏
							g.drawString("退出游戏", 5, by, 0);

						
						i++;
						by+=20;
					}
				}
			}

			// Name with arrows and stats are centred by their summed character widths; the plane
			// is converted from fixed point to pixels and offset by 25.
			if (state == 5)
			{
				engine.setMode(0);
				g.setColor(0xffffff);

				String str = "<-   " + planeNames[selectedPlane] + "   ->";
				g.setFont(smallFont);
				g.drawString(str, (176 - measureWidth(str, smallFont)) / 2, 
						168, 0);

				str = planeStats[selectedPlane];
				
				int x = (176 - measureWidth(str, smallFont)) / 2;
				g.drawString(str, x , 188, 0);
				
				planeSprites[selectedPlane].drawCentered (g, (planeX >> 6) + 25, (planeY >> 6) + 25);
			}

			if (state == 6) 
			{
				int i;
				int by = 61;
				String names[] = { "战场一", "战场二", "战场三", "战场四", "战场五" };				
				g.setColor(0xffffff);
				// Highlight for the chosen stage: one 21 px row per stage from y 61.
				g.fillRect(0, 61+selectedStage*21,176,21);
				
				for (i = 0; i < 5; i++) 
				{
					chooseSprite.drawFrameAligned(g, -2, by, i , SpriteSheet.ALIGN_RIGHT);
					
					// drawFrameAligned leaves the clip narrowed to its frame, so it is reset
					// before the text and lines.
					g.setClip(0, 0, 176, 208);
					g.setColor(0x000000);
					g.drawString(names[i], 10, 62 + 21 * i, 0);
					g.drawLine(0, 61+i*21, 176, 61+i*21); 
					g.drawLine(0, 61+i*21-1, 176, 61+i*21-1);
					by += 21;
				}
				
				// paint reads and clears the same up/down flags as run(), so a press moves the
				// selection in whichever thread sees it first and the other finds it cleared.
				if (this.engine.upPressed || this.engine.keys[2]) 
				{
					this.engine.keys[2] = this.engine.upPressed = false;
					selectedStage--;
					if (selectedStage < 0)
					  selectedStage = 4;
				}
				if (this.engine.downPressed || this.engine.keys[8]) 
				{
					this.engine.keys[8] = this.engine.downPressed = false;
					selectedStage++;
					if (selectedStage > 4)
					  selectedStage = 0;
				}
			}

			// Saved entries are drawn bottom-up, each row rowHeights[0] + 3 px apart: with count
			// 3, entry 0 is at 65 + 2 rows and entry 2 at 65.
			if (state == 20) 
			{
				engine.setMode(0);
				int yFactor = engine.rowHeights[0] + 3;
				int j = saveData.count - 1;
				for (int i = 0; i < saveData.count; i++) 
				{
					engine.drawLevel (g, 1, 65 + j*yFactor, saveData.getLevel(i));
					engine.drawScore (g, -1, 65 + j*yFactor, saveData.getScore(i), SpriteSheet.ALIGN_RIGHT);
					j--;
				}
				engine.setMode(1);
			}
			
			
			if (state == 30) 
			 {
				engine.setMode(1);
				if (this.animation != null)
				  this.animation.draw(g);
			 }
			
			if(state>=21 && state <=24)
			{
				g.setColor(0xffffff);
				g.drawString("方向键：移动", 3 , 65, 0);
				g.drawString("5键：超必杀", 3 , 85, 0);
			}
			
			if(state==27)
			{
				g.setColor(0xffffff);
				// Wrap width is 176 rounded down to whole wide characters; with 12 px characters
				// that is 14 * 12 = 168.
				if(wrappedLines==null)
					wrappedLines = wrapText (contactText, (176/smallFont.stringWidth("三"))*smallFont.stringWidth("三"));
				int ySpace = 2;
				int y = 45;
				g.setFont(smallFont);
				for (int i = 0; i < wrappedLines.length; i++)
				{
					g.drawString(wrappedLines[i],3,  y +i*(smallFont.getHeight() + ySpace), 0);
				}
			}
			
			// Drawn only after run() has set scrollY to 208 and cleared bonusMode, so the scroll
			// starts at the bottom edge.
			if (state == 40 && ! this.bonusMode) 
			{
				engine.setMode(0);
				int h = engine.rowHeights[engine.rowIndex];
				// The scroll ends once the last row has risen fully above the top, for 40 rows of
				// h px when scrollY < -40h; the ending sprite is dropped and the menu returns to
				// entry 0.
				if (this.scrollY < -((lastRow - firstRow + 1) * h)) 
				{
					endSprite.unload();
								
					state = 0;
					return;
				}
				endSprite.drawAt (g, 0, 0);
				int y = scrollY;
				for (int i = firstRow; i <= lastRow; i++) 
				{
					// Rows wholly outside the 208 px screen are not drawn.
					if (y > -h && y < 208)
						engine.drawRow (g, 0, y, i, SpriteSheet.ALIGN_CENTER_H);
					y += h;
				}
				scrollY -= END_SCROLL_STEP;
				}
		}
		if (this.levelActive && level != null) 
		{
			level.render (g);
		}
		this.frameCount++;
		
	}

	/**
	 * Sums per-character widths; an empty string gives 0.
	 */
	private static int measureWidth (String msg, Font f)
	{
		int width = 0;
		for (int i = 0; i < msg.length(); i++) 
			width += f.charWidth (msg.charAt(i));
		
		return width;
	}

	/**
	 * Breaks at each newline and wherever the running width reaches lineWidth; the appended
	 * newline flushes the last line. A newline is dropped, and a character that overflows starts
	 * the next line. Text ab, newline, cd gives the lines ab and cd; two newlines in a row give an
	 * empty line.
	 */
	private static String[] wrapText (String msg, int lineWidth) 
	{
		int i, c = 0;
		int v = 0;
		Vector lines = new Vector (50);
		msg += '\n';
		for (i = 0; i < msg.length(); i++) 
		{
			v += smallFont.charWidth(msg.charAt(i));
			if ( v >= lineWidth || msg.charAt(i) == '\n')
			{
				lines.addElement (new String (msg.substring (c, i)));
				c = i;
				if (msg.charAt (i) == '\n') 
				  c++;
				v = 0;
			}
		}
		String result[] = new String [lines.size()];
		for (i = 0; i < lines.size(); i++)
		  result[i] = (String)lines.elementAt(i);
		
		return result;
	}

	/**
	 * An interrupt just ends the sleep early.
	 */
	private static void sleep (int sleepTime) 
	{
		try 
		{
			Thread.sleep(sleepTime);
		}
		catch (InterruptedException ie) 
		{
		}
	}
	/**
	 * Sets the start-up values, loads the first splash image, which stays null if missing, and
	 * starts run() only after every field it reads is set.
	 */
	public GameCanvas (GameMidlet midlet)
	{
		this.setFullScreenMode (true);
		this.engine = null;
		this.frameCount = 0;
		this.level = null;
		new Resources ();
		this.animation = null;
		this.unlocked = false;
		this.ready = false;
		this.background = null;
		this.menuSprite = null;
		this.menuVisible = true;
		this.menuBackground = null;
		this.endSprite = null;
		this.introTimer = 24;
		this.running = true;
		this.menuActive = false;
		this.levelActive = false;
		GameCanvas.selectedPlane = 0;
		this.velocity = 0;
		this.loading = false;
		this.bestScores = new int[3];
		this.bonusMode = false;
		this.firstRow = 265;
		this.lastRow = 304;
		this.scrollY = 0;
		try
		{
			splashImage = Image.createImage("/gfx/mo.png");
		}
		catch(IOException ex)
		{
		}	
		loadProgress = 0;
		
		this.midlet = midlet;
		new Thread(this).start();
	}
	
	public void run()
	{
		// Plane sprites are created unloaded and load on first draw; the others load at once.
		this.planeSprites = new SpriteSheet[3];
		this.planeSprites[0] = new SpriteSheet ("/gfx/avion0.png", 1, 1, false);
		this.planeSprites[1] = new SpriteSheet ("/gfx/avion1.png", 1, 1, false);
		this.planeSprites[2] = new SpriteSheet ("/gfx/avion2.png", 1, 1, false);
		this.chooseSprite = new SpriteSheet ("/gfx/choose.png", 6, 1, true);
		this.menuBackground = new SpriteSheet ("/gfx/menuscreen.png", 1, 1, true);
		this.endSprite = new SpriteSheet ("/gfx/the-end.png", 1, 1, false);
			state = 0;
			this.sleep (400);
			engine = new GameEngine (176, 208, 2);
			this.sleep(200);
			engine.setLanguage ("en");
			// Sound slots: 0 looping background music, 1 and 2 effects, 3 victory music.
			engine.loadSound ("/level/bgm.mid", true, true, 0);
			for (int i = 1; i <= 2; i++)
			  engine.loadSound ("/level/" + i + ".wav", false, false, i);
			engine.loadSound("/level/victory.mid", true, false, 3);
			this.saveData = new SaveData();


			// Save slot 3 holds the sound setting: 1 means off, anything else on.
			if(saveData.readValue(3)==1)
				engine.soundOn=false;
			else
				engine.soundOn=true;

			if(saveData.readValue(4) == FILE_VALUE)
			unlocked = false;
			bestScores[0] = saveData.readValue(0);
			bestScores[1] = saveData.readValue(1);
			bestScores[2] = saveData.readValue(2);

			if(bestScores[0]>4)
				bestScores[0]=4;
			if(bestScores[1]>4)
				bestScores[1]=4;
			if(bestScores[2]>4)
				bestScores[2]=4;

			// From here paint may draw the menu, since engine and saveData exist.
			this.ready = true;

			this.background = new Background(176, 208, 22, this);
			int levelCleared = 0;

			engine.setScreen(0);

			try
			{
				// Splash ticks at least 50 ms apart: the image changes at ticks 5 and 25, and at
				// 40 the splash ends and the image is released.
				while (this.splashing) 
					{
					splashTicks++;
					if (this.splashTicks == 5)
						{
						try 
						{
							this.splashImage = Image.createImage("/gfx/mb.png");
						}
						catch (IOException ioex)
						{
						}
					}
					if (this.splashTicks == 25) 
					{
						try 
						{
							this.splashImage = Image.createImage("/gfx/sp.png");
						}
						catch (IOException ioex)
						{
						}
					}
					if (this.splashTicks >= 40) 
					{
						this.splashTicks = 0;
						this.splashing = false;
						this.running = true;
						this.splashImage = null;
					}
					this.repaint();
					this.sleep (50);
				}
			// Until paint ends the intro and sets menuActive, and between phases, this loop only
			// repaints every 50 ms.
			while (this.running)
				{
				while (menuActive)//主菜单
					{
						if(state<=4)				
						{
							if(this.engine.keys[2] ||this.engine.upPressed )
							{
								this.engine.clearKeys();
								// Up and down wrap within 0 to 4 and step over entry 2 when help
								// is off: from 3, up gives 2 and then 1; from 0, up gives -1 and
								// then 4.
								state--;
								if (state == 2 && !this.engine.helpEnabled) 
									state--;
								if (state < 0) 
									state = 4;
							}
							if(this.engine.keys[8] ||this.engine.downPressed )
							{
								this.engine.clearKeys();
								state++;
								if (state == 2 && !this.engine.helpEnabled) 
									state++;
								if (state > 4) 
									state = 0;
							}
							// The checks below are separate ifs, but each moves state to a value
							// the later ones do not match, so only one entry acts per press.
							if(this.engine.fire||this.engine.keys[5])
							{
								engine.fire = false;
								this.engine.keys[5] = false;
								//：0:开始游戏; 1:音效设置 ;2:游戏帮助 ;3:游戏关于;4:退出游戏
								if(state==0)	//开始游戏
								{
									this.moving = false;
						
									this.planeX = PLANE_STOP_X;
									this.planeY = PLANE_STOP_Y;
									state=5;
								}
								if(state==1)	//音效
								{
									// values[3] mirrors the new setting and is saved before the
									// music is stopped or started.
									this.engine.soundOn = !this.engine.soundOn;//点一次设置到另一个状态
									if ( this.engine.soundOn )
									{
										this.saveData.values[3] = 0;
									}
									else
									{
										this.saveData.values[3] = 1;
									}
									this.saveData.save();

									if ( ! this.engine.soundOn )
									{
										this.engine.stopMusic();
									}
									else
									{
										this.engine.playMusic();
									}					
								}
								if(state==2)	//游戏帮助
									state = 21;
								if(state==3)	//关于游戏
									state = 27;
								if(state==4)	//退出游戏
								{
									// Ends both loops, so run() falls through to the midlet
									// restart.
									menuActive = false;
									running = false;
								}
							}
							//开始任务
							if (this.engine.startRequested) 
							{
								// An engine start request goes straight into stage 5 with the
								// current plane, bypassing the stage list, which offers 0 to 4.
								// Menu sprites are unloaded to release their images; they reload
								// themselves on the next draw.
								this.menuActive = false;
								this.menuBackground.unload();
								this.endSprite.unload();
								this.planeSprites[0].unload();
								this.planeSprites[1].unload();
								this.planeSprites[2].unload();
								chooseSprite.unload();
								
								this.level = new Level (176, 208, this.engine, this, this.background);
								this.level.setPlane (GameCanvas.selectedPlane);
								this.level.setStage(5);
								this.level.start();
								this.levelActive = true;
							}
							
						}
						
						if (state == 5)	//选择战机
						{
							if (this.moving) 
							{
								// Position moves before velocity changes; while leaving, velocity
								// gains acceleration each tick until the plane is fully off one
								// edge, then the next plane is placed past the opposite edge and
								// switching begins.
								this.planeX += this.velocity;
								if (this.switching)
								{
									// While switching, velocity moves back by two thirds of
									// acceleration per tick (110 gives 73, truncated), slowing the
									// incoming plane; once its next position passes x 88 it snaps
									// to PLANE_STOP_X and stops.
									this.velocity -= (this.acceleration << 1) / 3;
								}
								else
								{
									this.velocity += this.acceleration;
								}
								if (this.switching) 
								{
									if (this.acceleration < 0) 
									{
										if (this.planeX + this.velocity >> 6 < 88) 
										{
											this.planeX = PLANE_STOP_X;
											this.moving = false;
										}
									}
									else if (this.planeX + this.velocity >> 6 > 88) 
									{
										this.planeX = PLANE_STOP_X;
										this.moving = false;
									}
								}
								else 
								{
									if (this.acceleration < 0) 
									{
										// Left exit: the next plane, wrapping 2 to 0, enters at x
										// = 176 + half its width.
										if (0 > (this.planeX >> 6) + planeSprites [selectedPlane].frameWidth) 
										{
											this.switching = true;
											if (++selectedPlane == 3) 
												selectedPlane = 0;
											if (! this.planeSprites[GameCanvas.selectedPlane].loaded) 
												this.planeSprites[GameCanvas.selectedPlane].load();
											
											this.planeX = (176 + (planeSprites [selectedPlane].frameWidth >> 1)) << 6;
										}
									}
									else if ((this.planeX >> 6) - planeSprites [selectedPlane].frameWidth > 176) 
									{
										this.switching = true;
										--selectedPlane;
										if (selectedPlane == -1) 
											selectedPlane = 2;
										if (!planeSprites[GameCanvas.selectedPlane].loaded) 
											planeSprites[GameCanvas.selectedPlane].load();
										
										this.planeX = -planeSprites [selectedPlane].frameWidth << 5;
									}
								}
							}
							// New moves, back and fire are taken only while the plane is at rest.
							if ((engine.leftPressed||this.engine.keys[4]) && !this.moving)
							{ 
								this.velocity = PLANE_LEFT_SPEED;
								this.acceleration = PLANE_LEFT_ACCEL;
								this.moving = true;
								this.switching = false;
							}
							if ((engine.rightPressed||this.engine.keys[6] )&& !this.moving)
							{ 
								this.velocity = PLANE_RIGHT_SPEED;
								this.acceleration = PLANE_RIGHT_ACCEL;
								this.moving = true;
								this.switching = false;
							}
							if (this.engine.back && !this.moving) 
							{
								this.engine.back = false;
								this.state = 0;
							}
							if ((engine.fire||this.engine.keys[5]) && !this.moving)
							{ 
								engine.fire=false;
								this.engine.keys[5]=false;
								this.selectedStage = 0;
								state = 6;
							}
						}
						if (state == 6)	 //选择关卡
						{
							if (this.engine.back) 
							{
								this.engine.back = false;
								state = 5;
							}
							if (this.engine.upPressed || this.engine.keys[2]) 
							{
								this.engine.keys[2] = this.engine.upPressed = false;
								if (bestScores[GameCanvas.selectedPlane] != 0) 
									frameCount = 0;
								this.selectedStage--;
								if (this.selectedStage < 0) 
									this.selectedStage = 4;
							}
							if (this.engine.downPressed || this.engine.keys[8]) 
							{
								if (bestScores[GameCanvas.selectedPlane] != 0)
									this.frameCount = 0;
								this.engine.keys[8] = this.engine.downPressed = false;
								this.selectedStage++;
								if (this.selectedStage > 4) 
									this.selectedStage = 0;
							}

							
							// Fire starts the chosen stage with the chosen plane, unloading the
							// menu sprites just as the start request does.
							if (this.engine.fire||this.engine.keys[5]) 
							{
								this.engine.fire = false;
								this.engine.keys[5] = false;
								
								this.menuActive = false;
								this.menuBackground.unload();
								this.endSprite.unload();
								this.planeSprites[0].unload();
								this.planeSprites[1].unload();
								this.planeSprites[2].unload();
								chooseSprite.unload();
								
								this.level = new Level (176, 208, this.engine, this, this.background);
								this.level.setPlane (GameCanvas.selectedPlane);
								this.level.setStage (this.selectedStage);
								this.level.start();
								this.levelActive = true;
						
							}
						}

						// Fire leaves an info screen for a main menu entry: the score list to 1,
						// about to 3, help to 2.
						if(state>=20 && state < 30 )
						{
							if (this.engine.fire||this.engine.keys[5]) 
							{ 
								this.engine.keys[5]=false;
								this.engine.fire=false;
								if(state==20)	//显示分数
									state = 1;
								else if(state==27)
									state = 3;

								else
									state = 2;
							}
						}
						// The animation runs to completion on this thread, repainting every 50 ms;
						// then the finished level's score and engine.position are added and saved,
						// and the score list follows, or the ending for a bonus level.
						if (state == 30 && this.animation != null)
						{
							while (this.animation.update()) 
							{
								this.repaint();
								this.sleep(50);
							}
							this.saveData.addEntry (levelCleared, this.engine.position);
							this.saveData.save();
							this.animation = null;
							System.gc();
							this.engine.clearKeys();
							if (bonusMode)
							{
								state = 40;
							}
							else
							{					
								state = 20;
							}
						}

						// Arms the ending scroll at the screen bottom and clears bonusMode, which
						// is what lets paint start drawing it.
						if (state == 40 && bonusMode) 
						{
							this.scrollY = 208;
							bonusMode = false;
						}
						
						this.repaint();
						this.sleep (50);
				}//while menuActive
				
				
				//while level active
				while (levelActive) 
				{
						if (level != null) 
						{
							// update() returning false ends the level; its bonus, failed and score
							// fields are read before level is dropped.
							if (!level.update()) 
							{
								bonusMode = level.bonus;
								if (this.unlocked && !this.level.failed) 
								{
									saveData.writeValue (4, FILE_VALUE);
									saveData.save();
									unlocked =  false;
								}
								levelCleared = level.score;
								levelActive = false;
								level = null;
								System.gc();
								sleep(100);
								// A new record plays the animation first; after it a bonus
								// ending goes on to state 40.
								if (SaveData.isNewRecord()) 
								{
									this.animation = new Animation(176, 208, 10, 55, 166, 160, 40, 170, engine, 3);
									state = 30;
								} 
								else if (bonusMode) 
								{
									state = 40;
								} 
								else 
								{
									state = 0;
								}
								
								// In every case the menu loop takes over on the next outer pass.
								menuActive=true;
								engine.setScreen (0);
							}
							// Back during a level ends run() entirely, which leads to the midlet
							// restart.
							if (this.engine.back) 
							{
								this.levelActive = false;
								this.running = false;
							}
						}
						
						this.repaint ();
						this.sleep (50);
				}//while level active
				this.repaint();
				this.sleep (50);
				}
		}
		catch (Exception ex)
		{
		System.out.println ("Exception caught:" + ex);
		}
		// Reached when running ends or any exception escapes the loops.
		this.midlet.restart();
	}

}
