/*
 * Runs a full-screen MIDP game as one Canvas whose paint method is a state machine, driven by a
 * separate frame thread that repaints every 80 ms. paint dispatches on gameState to the logo
 * loader, the match loop, the loading screens and the prompts. Heavy loading is spread across
 * frames: each loader does one step on each odd frameCounter value and collects garbage on the
 * even ones, so memory peaks stay low and the screen keeps updating. setScreenState is how the
 * shown code changes gameState, and it zeroes frameCounter so that a state's loader starts again
 * at its first step. Almost all state is static and shared between the frame thread and the paint
 * callback.
 */
import com.nokia.mid.sound.Sound;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
    
	
	public GameCanvas() {
		// Requests full-screen mode so that paint gets the whole display rather than the area left
		// beside a title and command bar.
		this.setFullScreenMode(true);
	}
	
	/**
	 * cameraX and cameraY are also the output of toScreen and toPitch: each call overwrites both,
	 * so callers must read them before the next conversion.
	 */
	public static int cameraX;
	public static int cameraY;
	
	// Projects pitch coordinates (8.8 fixed point) to screen coordinates
    public static final void toScreen(int x, int y, int z) {
		// Each term is scaled by a coefficient over 256, and the sum is shifted right by 8 again
		// before the origin 1159, 392 is added. For x = 256 and y = z = 0, X gets 325 >> 8 = 1 and
		// Y gets -108 >> 8 = -1, because the arithmetic shift rounds down, giving (1160, 391). z
		// only moves Y.
		cameraX = 1159 + (((((x * 325) >> 8) + ((y * 310) >> 8)) >> 8));
		cameraY =  392 + (((((x * -108) >> 8) + ((y * 103) >> 8) - z) >> 8));
	}

	// Inverse of toScreen: screen coordinates back to pitch coordinates
    public static final void toPitch(int cx, int cy) {
        // 66955 is the determinant of the toScreen coefficients, 325·103 + 310·108 = 33475 +
        // 33480, and its negative sign pairs with the swapped subtractions. The << 8 keeps
        // precision before the truncating division. Height is not recovered, so the point is taken
        // at z = 0.
        cameraX = (((cy - 392) * 310 - (cx - 1159) * 103) << 8) / -66955;
        cameraY = (((cx -1159) * -108 - (cy - 392) * 325) << 8) / -66955;
    }
    
	/**
	 * Each pass repaints synchronously, then yields in a busy wait until 80 ms after the pass
	 * began, which gives at most about 12.5 frames per second. A slow paint only shortens the
	 * wait.
	 */
	public final void run()
	{
		for (; running2;)
		{
			// While hidden the loop only yields, so elapsedTime stops advancing, and waits
			// compared against it, such as Match.waitUntil, pause as well.
			if ( isHidden) {    			
				Thread.yield();
				continue;
    		}
			long t1 = System.currentTimeMillis() + 80L;  
    		this.repaint();
    		// serviceRepaints blocks until paint returns, so the frame's update and drawing finish
    		// before the timing wait starts and frames never overlap.
    		this.serviceRepaints();
			
			// Runs garbage collection once every 16 frames, when the low four bits of the counter
			// are zero.
			if ( (elapsedTime & 0xF) == 0)
				System.gc();
			
			while (System.currentTimeMillis() < t1)
			{
				Thread.yield();
			}
			
			elapsedTime++;
		}
		
    	// Reached only after running2 goes false. The midlet is destroyed from this thread and the
    	// static reference is then cleared.
    	RealFootball.midlet.destroyApp(true);
		RealFootball.midlet = null;
    }
	
	/**
	 * A failure while stopping the sound is swallowed so that running2 is always cleared, which
	 * lets run leave its loop on the next pass.
	 */
	private static void stopGame()
	{
    	try
    	{
    		stopCurrentSound();
    	} 
    	catch (Exception e)
    	{}
    	
    	running2 = false;
    }
	
	public static final void setScreenState(int state)
	{
		gameState = state;
		// paint increments frameCounter after dispatch, so a state set from within paint is first
		// painted with frameCounter 1. This is why the loaders' steps start at case 1.
		frameCounter = 0;
		
		if ( state == 6)
		{
			// For counter 0 the three options are the fixed values 6, 7 and 8; otherwise all three
			// slots get the same value from a single randomRange(0, 10) call.
			if ( counter == 0) 
				for (int i = 0; i < 3; i++) menuOptions[i] = i + 6;
			else
			{
				int a2 = randomRange(0, 10);
				for (int i = 0; i < 3; i++) menuOptions[i] = a2;
			}
		}
	}
	
	// Threading
	public static long elapsedTime = 0L;
	public static int gameState    = 1;
	public static int frameCounter = 0;

	public static boolean running  = true;
	/**
	 * running2 is the only condition of run's loop: clearing it ends the thread and destroys the
	 * midlet.
	 */
	private static boolean running2 = true;
	
	// Main draw
	private static Graphics graphics;
	/**
	 * Set only around the live-match renderFrame call in state 4 and cleared right after, so it is
	 * false everywhere else in paint.
	 */
	public static boolean debugOverlay;

	protected final void paint(Graphics g)
	{
		// The Graphics is kept in a static so that helpers called from paint can draw without
		// taking a parameter. It is only valid during this paint call.
		graphics = g;
		// Runs before the switch, so every isKeyPressed call below comes after it in the same
		// frame.
		updateKeyEdges();
		
		switch (gameState)
		{
			case 1:
			{
				// Frame 0 loads the logo once and draws it on black; later frames redraw it and
				// add the progress bar while the intro loads.
				if ( frameCounter == 0)
				{						
					g.setColor(0);
					g.fillRect(0, 0, 176, 220);
					
					try
					{
						logoImage = Image.createImage("/logo.png");
						// Anchor 17 is HCENTER | TOP, so the logo is centred on x = 88 with its
						// top edge at y = 80.
						g.drawImage(logoImage, 88, 80, 17);
						System.gc();
					} 
					catch (Exception e)
					{}
				}
				else
				{
					g.setClip(0, 0, 176, 220);
					g.fillRect(0, 0, 176, 220);
					g.drawImage(logoImage, 88, 80, 17);	
					
					// The bar shows frameCounter out of 31. loadIntroAssets switches to state 5 at
					// step 9, so in this state the bar reaches no more than 9 of 31.
					drawProgressBar(48, 150, 80, frameCounter, 31);		
					loadIntroAssets();
				}
				break;
			}	
			case 2:
			{
				drawScreen();
				break;
			}	
			case 3:
			{
				// State 3 lasts a single frame: reset runs, then control passes straight to state
				// 4.
				reset();
				setScreenState(4);
				break;
			}	
			case 4:
			{
				// With cheats on, an open debug menu takes the whole frame, and the match update
				// and drawing are skipped.
				if (cheatEnabled)
				{			
					handleDebugMenu();						
					if (debugMenuOpen) break;

				} 
				
				// A press on key mask 8192 is ignored in Match states 101, 102 and 103, and in
				// state 1 while stage is 0.
				if (isKeyPressed(8192) && Match.state != 101 && Match.state != 102 && Match.state != 103 && (Match.state != 1 || Match.stage != 0))
				{
					// For competitionType 5, while loops is below 2 the match restarts through
					// state 3 with competitionType cleared to 0; otherwise startLevel runs and
					// delay becomes 120. Other types go to state 2 at screen 3 with halfTime set.
					if (competitionType == 5)
					{
						Match.waiting = false;
						if (loops < 2)
						{
							competitionType = 0;
							setScreenState(3);
						} 
						else
						{
							startLevel();
							delay = 120;
						}
						
						
					} 
					else
					{
						setScreenState(2);
						setScreen(3);
						halfTime = true;
					}
					
				}
				
			if (competitionType == 5 && Match.state == 0)
				Match.exit();
			
			// While waiting, the timer, the objects and the camera are frozen and the last scene
			// is redrawn under the menu. Key mask 256 ends the wait only after elapsedTime, which
			// counts frames, has passed Match.waitUntil.
			if (Match.waiting)
			{
				if (elapsedTime > Match.waitUntil && isKeyPressed(256))
					Match.waiting = false;
				
				drawTiles(bgX, bgY);
				renderFrame();
				drawMenu();
			} else
			{			
				// The camera is updated after the objects and before any drawing, so the tiles and
				// sprites of this frame are drawn at the same bgX, bgY.
				updateTimer();
				updateObjects();
				updateCamera(false);
				
				drawTiles(bgX, bgY);
				
				debugOverlay = true;
				renderFrame();
				debugOverlay = false;
				
				drawHudBackground();
				
				// The header and footer are drawn only in Match states 0, 1 and 2, past stage 3,
				// or once Match.elapsed reaches 10010. The footer is also left out in states 14 to
				// 16.
				if (Match.state == 0 || Match.state == 1 || Match.state == 2 || Match.stage > 3 || Match.elapsed >= 10010)
				{//This draw HUD texts on the screen.					
					
					Hud.headerBar.draw(g, bgX, bgY, Scoreboard.image);
					
					if (!(Match.state == 14 
						|| Match.state == 15 
						|| Match.state == 16))
						Hud.footerBar.draw(g, bgX, bgY, Match.nameText);
				}
				
				drawPlayerList();
			}
			break;
			
			} 
			case 5:
			{
				// loadGameAssets does at most one step per frame while drawNotice draws on top.
				loadGameAssets();
				drawNotice();
				break;			
			}
			case 6:{
				loadStadiumAssets();
				drawMatchup();
				break;
			}
			case 8:
			{
				g.drawImage(imgBackground, 0, 0, 0);
				
				// frameCounter % 10 < 5 shows the text for 5 frames out of every 10, about 400 ms
				// on and 400 ms off at the 80 ms pace.
				if (frameCounter % 10 < 5)
					drawFontText(g, strings[197], 88, 195, 1, 1, 0);

				if (isKeyPressed(256))
				{
					// Goes to state 2 at the screen held in delay and drops the background for
					// collection; the 200 ms sleep also blocks the frame thread, which is waiting
					// inside serviceRepaints.
					setScreenState(2);
					setScreen(delay);
					imgBackground = null;
					
					System.gc();
					try
					{
						Thread.sleep(200);
					}
					catch (Exception e) {}
				}

				break;
			}
			case 9:
			{
				g.setClip(0, 0, 176, 220);
				g.setColor(0);
				g.fillRect(0, 0, 176, 220);
				
				//message background
				g.setClip(0, 0, 176, 220);
				g.setColor(8355711);
				// The message box is 156 by 67 at (10, 90), and the border is drawn slightly
				// larger around it, at (8, 88) with size 160 by 70.
				g.fillRect(10, 90, 156, 67);
				
				//message background border
				drawCornerBorder(8, 88, 160, 70);
				
				//message
				drawWrappedText(strings[145], 88, 100, 15, 1, 1);
								
				//options backgrounds
				for (int i = 0; i < 2; i++)
				{									
					// Rows are 13 pixels apart with 12-pixel cells. The selected row gets the
					// 0xEE8F00 full-width bar, and each option sits on a black plate 80 by 10
					// starting at x = 48, so it is centred on x = 88.
					int b1 = 12;
				
					if (i == selectedIndex)
					{
						g.setClip(0, 0, 176, 220);
						g.setColor(0xEE8F00);
						g.fillRect(10, 131 + 13 * i, 156, 12);
					}
					
					g.setClip(0, 0, 176, 220);
					g.setColor(0);
					g.fillRect(48, 131 + 13 * i + 1, 80, b1 - 2);							
							
					//options text
					drawFontText(g, strings[135 + i], 88, 132 + 13 * i + 2, 1, 1, 0);
				}
				
				g.setClip(0, 0, 176, 220);
				g.setColor(0);
				for (int i = 0; i < 3; i++)
				{
					// The separator lines at y = 130, 143 and 156 bound the two option rows.
					g.drawLine(10, 130 + 13 * i, 166, 130 + 13 * i);
				}
			
				drawFontText(g, strings[14], 171, 212, 1, 2, 0);
											
				if (isKeyPressed(17))
				{
					// With two options, 1 - selectedIndex flips between 0 and 1.
					selectedIndex = 1 - selectedIndex;
				}
			
				if (isKeyPressed(8448))
				{
					// Option 0 turns music on and option 1 turns it off. Then state 8 starts,
					// sound 7 is played and running is cleared.
					musicOn = (selectedIndex == 0);
					setScreenState(8);
					playSound(7);
					
					running = false;
				}
				
				break;		
			}
			default:
				break;
		}
		
		frameCounter++;
	}
	
	/**
	 * Runs one intro loading step on each odd frame from 1 to 9; every other frame collects
	 * garbage and sleeps 200 ms, so allocations can be reclaimed between steps. An exception is
	 * printed and the step is not retried, because frameCounter still advances.
	 */
	private static void loadIntroAssets()
	{
		try
		{							
			if ((frameCounter & 1) != 0)
				debugPrintMemory("" + frameCounter + " begin: ");
			
			switch (frameCounter)
			{
				case 1:
				{
					loadFormData();
					break;
				}
				case 3:
				{
					loadData();
					break;
				}
				case 5:
				{					
					loadResources();
					break;
				}
				case 7:
				{					
					saveGame(false);
					resetBlocks();
					break;
				}						
				case 9:
				{
					// strings must already be filled when step 9 reads entry 221.
					imgBackground = Image.createImage(strings[221]);
					// Hands over to state 5, whose restarted frameCounter drives loadGameAssets
					// from step 1.
					setScreenState(5);
					break;
				}
				default:
				{					
					System.gc();
					Thread.sleep(200);
					break;
				}
			}
			
			if ((frameCounter & 1) != 0)
				debugPrintMemory("" + frameCounter + " end: ");
		} 
		catch (Exception e) { e.printStackTrace(); }	

	}
	
	/**
	 * Follows the same odd-step scheme for steps 1 to 25. Step 1 releases whatever is still held,
	 * and step 25 leaves either for the first-run prompt in state 9 or for state 2 at the screen
	 * held in delay.
	 */
	private static void loadGameAssets()
	{
		try
		{
			if ((frameCounter & 1) != 0)
				debugPrintMemory("" + frameCounter + " begin: ");
			
			switch (frameCounter)
			{
				case 1://Release Intro Assets
				{
					releaseAssets();
					break;
				}
				case 3:
				{
					if (!firstRun)
						bannerImage = Image.createImage(strings[222]);
					break;
				}
				case 5:
				{
					loadDatabase();
					break;
				}				
				case 7:
				{						
					menuImage = Image.createImage(strings[223]);
					break;
				}
				case 9:
				{						
					// order and palettes are allocated just before the drawMessageBox calls of
					// steps 9 to 19. palettes is dropped after step 19, and order is dropped after
					// paintHeader in step 21.
					order = new int[8211];
					palettes = new int[2][256];			
					images[0] = drawMessageBox(strings[212], 0);
					ballImage = drawMessageBox(strings[211], 0);
					break;
				}
				case 11:
				{		
					images[1] = drawMessageBox(strings[213], 0);
					images[2] = drawMessageBox(strings[213], 1);
					break;
				}
				case 13:
				{					
					barImage = drawMessageBox(strings[214], 0);
					break;
				}	
				case 15:
				{
					
					buttonImage = drawMessageBox(strings[217], 0);
					backImage2 = drawMessageBox(strings[218], 0);
					break;
				}
				case 17:
				{							
					frameImage = drawMessageBox(strings[215], 0);
					digitImage = drawMessageBox(strings[216], 0);
					break;
				}
				case 19:
				{					
					iconImage = drawMessageBox(strings[219], 0);
					palettes = null;
					break;
				}
				case 21:
				{
					// The off-screen board image (61 by 10) and bar image (64 by 7) keep their
					// Graphics in frontGraphics and barGraphics for paintHeader, which runs right
					// after.
					boardImage = Image.createImage(61, 10);
					frontGraphics = boardImage.getGraphics();
					barImage2 = Image.createImage(64, 7);
					barGraphics = barImage2.getGraphics();					
										
					paintHeader();
					order = null;
					break;
				}
				case 23:
					{
						break;
					}
				case 25:
				{
					// The first run clears firstRun here and drops the logo, so later passes take
					// the state 2 branch.
					if ( firstRun)
					{
						setScreenState(9);
						firstRun = false;
						logoImage = null;
						System.gc();
					}
					else
						{
							setScreenState(2);
							setScreen(delay);
						}
					break;
				}
				default:
				{					
					System.gc();
					Thread.sleep(200);
					break;
				}
			}
			
			if ((frameCounter & 1) != 0)
				debugPrintMemory("" + frameCounter + " end: ");
		}
		catch (Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * Drops references to the images these loaders create, except images[1] and logoImage, and
	 * releases the sound when it exists, then collects garbage and sleeps 200 ms. Both the game
	 * loader and the stadium loader call it at their step 1, so one set of assets is dropped
	 * before the other is created.
	 */
	private static void releaseAssets()
	{
		try
		{
			images[0] = null;
			images[2] = null;
			bannerImage = null;
			barImage = null;
			iconImage = null;
			menuImage = null;
			frameImage = null;
			digitImage = null;
			buttonImage = null;
			backImage2 = null;
			arrowImage = null;
			ballImage2 = null;
			ballImage = null;
			backGraphics = null;
			boardImage = null;
			barImage2 = null;
			order = null;
			shadowImage = null;
			shadowGraphics = null;
			crowdBackImage = null;
			stadiumImage = null;
			boardImage = null;
			frontGraphics = null;
			barImage2 = null;
			barGraphics = null;
			databaseBytes = null;
			// Guarded because Resources.soundEnabled can be null at this point.
			if (Resources.soundEnabled != null) Resources.soundEnabled.release();
			recordBuffer = null;
						
			System.gc();
			Thread.sleep(200);
		}
		catch (Exception e) { e.printStackTrace(); }
		
	}
	
	/**
	 * Builds the stadium scene over odd steps 1 to 43. Step 1 runs buildIcon before releaseAssets
	 * and stops the current sound. Step 43 hands over to state 3, whose reset leads into the match
	 * in state 4 on the following frame.
	 */
	private static void loadStadiumAssets()
	{
		try
		{
			if ((frameCounter & 1) != 0)
				debugPrintMemory("" + frameCounter + " begin: ");
			
			switch (frameCounter)
			{
				case 1://Release Game Assets
				{
					buildIcon();
					releaseAssets();					
					stopCurrentSound();
					break;
				}
				case 3:
				{					
					initBuffer();
					break;
				}
				case 5://Load Goals
				{					
					Resources.sprites[3] = Image.createImage("/goal_new.png");
					break;
				}
				case 7:
				{	
					crowdBackImage = Image.createImage(strings[205]);
					break;
				}
				case 9:
				{					
					stadiumImage = Image.createImage(80, 160);
					// Counts columns of 16-pixel tiles: the 80-pixel-wide stadium image gives 80
					// >> 4 = 5. crowdCols needs crowdBackImage, which step 7 loaded.
					sheetCols = stadiumImage.getWidth() >> 4;                
	                crowdCols = crowdBackImage.getWidth() >> 4;					
					break;
				}				
				case 11:
				{	
					order = new int[6400];

					// Steps 11 and 13 fill the 80 by 160 stadiumImage with two pieces, drawn at y
					// = 0 and at y = 80.
					Image image = drawMessageBox(strings[206], 0);
					Graphics graphics;
					(graphics = stadiumImage.getGraphics()).drawImage(image, 0, 0, 0);
					break;
				}
				case 13:
				{					
					Image image = drawMessageBox(strings[207], 0);
					Graphics graphics;
					(graphics = stadiumImage.getGraphics()).drawImage(image, 0, 80, 0);
					order = null;
					break;
				}
				case 15:
				{					
					Resources.sprites[0] = Image.createImage("/smoke.png");
					break;
				}
				case 17:
				{					
					// recordBuffer is created again here because releaseAssets at step 1 dropped
					// it.
					recordBuffer = new short[2580];

					// Each decode step gets an order array of its own size, which is cleared right
					// after. The array from step 27 is kept until step 31.
					order = new int[6510];					
					images[0] = drawMessageBox(strings[212], 1);
					order = null;
					break;
				}
				case 19:
				{					
					order = new int[4176];
					barImage = drawMessageBox(strings[214], 0);
					order = null;
					break;	
				}
				case 21:
				{					
					order = new int[2466];
					arrowImage = drawMessageBox(strings[210], 0);
					order = null;
					break;	
				}
				case 23:
				{					
					order = new int[2112];
					frameImage = drawMessageBox(strings[215], 0);
					order = null;
					break;	
				}
				case 25:
				{								
					// Loads the sound object that releaseAssets released at step 1.
					Resources.soundEnabled.load();
					break;
				}
				case 27:
				{	
					order = new int[1716];
					backImage2 = drawMessageBox(strings[218], 0);
					break;
				}
				// Empty steps still take a frame each, which spaces out the allocations.
				case 29: case 35: case 39://Just Skip
				{					
					break;
				}
				case 31:
				{										
					ballImage2 = drawMessageBox(strings[209], 0);
					order = null;
					break;
				}
				case 33:
				{					
					order = new int[1080];
					digitImage = drawMessageBox(strings[216], 0);
					order = null;
					break;
				}
				case 37:
				{					
					order = new int[610];
					iconImage = drawMessageBox(strings[219], 0);
					order = null;
					break;
				}				
				case 41:
				{					
					boardImage = Image.createImage(61, 10);
					frontGraphics = boardImage.getGraphics();
					// Unlike the game loader, this step clears the board to black before
					// paintHeader.
					frontGraphics.setClip(0, 0, 61, 10);
					frontGraphics.setColor(0);
					frontGraphics.fillRect(0, 0, 61, 10);
					
					barImage2 = Image.createImage(64, 7);
					barGraphics = barImage2.getGraphics();
					
					paintHeader();	
					break;
				}
				case 43:
				{					
					// Copies both teams' values into phaseCounter and savedAwayGoals, then writes
					// the same values back through setValue.
					phaseCounter = Match.homeTeam.value;
					savedAwayGoals = Match.awayTeam.value;
					
					Match.homeTeam.setValue(phaseCounter);
					Match.awayTeam.setValue(savedAwayGoals);
					
					setScreenState(3);
					// For counter 0 with loops below 2 the match runs as competitionType 5, which
					// state 4 restarts through state 3 on key mask 8192.
					if ( counter == 0)
						if (loops < 2)
						{
							competitionType = 5;
						}
					
					break;
				}	
				default:
				{					
					System.gc();
					Thread.sleep(200);
					break;
				}
			}
			
			if ((frameCounter & 1) != 0)
				debugPrintMemory("" + frameCounter + " end: ");
		}
		catch (Exception e) { e.printStackTrace(); }
	}
	
	// Game Objects
	public static String[] strings;
	/**
	 * Scratch array sized per loading step and set to null between steps.
	 */
	static int[] order;
	static int[][] palettes;
	private static String dataFile = "/o.bin";
	public static int stringCount;
	/**
	 * delay is the screen passed to setScreen on leaving the title or on finishing game loading.
	 * It starts at 101 and the competitionType 5 path sets it to 120.
	 */
	public  static int delay      = 101;
	private static Image imgBackground;
	private static Image logoImage;    //Logo
	private static Image bannerImage;
	private static Image barImage;
	private static Image iconImage;
	private static Image ballImage;
	private static Image backImage;
	private static Image boardImage;
	private static Image barImage2;
	private static Image digitImage;
	private static Image menuImage;
	private static Image frameImage;
	private static Image buttonImage;
	private static Image backImage2;
	private static Image arrowImage;
	private static Image ballImage2;
	/**
	 * releaseAssets clears slots 0 and 2, and keeps slot 1.
	 */
	private static Image[] images = new Image[3];
	
	static Graphics frontGraphics;//board graphics
	static Graphics barGraphics;  //bar graphics
	static Graphics backGraphics;

	// Loading screen
	public static int     loops         = 0;
	private static boolean pendingSave = false;

	// Options Menu
	private static int  blinkTimer;
	private static int  selectedIndex;
	private static int  difficulty = 1;
	private static int  focus      = 0;
	private static int[] boundary = new int[2];
	 
	// Item Menu
	static int hoverIndex = -1;
	public static boolean dirty = false;
	
	private static int animFrame = 0;
	private static int holdTimer = 0;
	private static int drawY     = 0;
	
	private static boolean fixturesMode = false;
	
	// Name input
	private static char[] charBuffer = new char[10];
	/**
	 * '[' is the character right after 'Z', so neighbouring entries bound letter runs up to the
	 * end of the alphabet.
	 */
	private static final char[] charSets = {'A','D','G','J','M','P','T','W','['};
	private static int fadeStep   = 0;
	private static int lastKey    = -1;
	private static int charSetIndex        = 0;
	private static String enteredName;
	private static int lineIndex;

	// Standings
	private static int goalsHome = 0;

	private static int drawCount = 0;
	
	// League
	private static int bestIndex = 0;
	private static int loadCount = 0;
	
	private static int ballHolder = 0;
	
	private static String headerText;
	/**
	 * Read during class initialisation, so RealFootball.midlet must be set when GameCanvas is
	 * first used; run clears that reference when it ends.
	 */
	private static final String appVersion = RealFootball.midlet.getAppProperty("MIDlet-Version");
	private static boolean firstRun = true;
	private static boolean gameOver = false;
			
	// Menu System
	private static int[] menuOptions = new int[3];
	
	// Savegame
	private static int lastSaveSlot;
	
	// Components
	private static int[] keyFlags = new int[20];
	
	private static boolean isNewGame = false;
	
	// Cheats
	private static int cheatLevel = 0;
	
	// Match State
	public static int activeSide;
	private static int modeIndex = 2;

	private static int menuMin1 = 5;
	private static int menuMin2 = 5;
	  	
	// Squads
	public static String[] teamNames = new String[2];
	
	// Half-time
	public static boolean halfTime = false;
	
	// Substitutions
	private static int menuAction = 0;
	
	// Saved Scores
	public static int phaseCounter = 0;
	public static int savedAwayGoals = 0;
		
	/**
	 * Arguments 64, 0 and 8 select a proportional face, plain style and small size.
	 */
	private static final Font font = Font.getFont(64, 0, 8);
	
	// Debug
	private static boolean debugMode = false;

	// Debug(format)
	private static int minX = -4;
	private static int maxX = 8;
	private static int pitchX;

	public static int currentMode;
	public static long elapsedMs;
	private static long lastTickMs;

	public static int clockMinutes;
	public static int awayTeamId;
	public static int kickoffTeam;
	public static int matchSeed;

	private static boolean cameraLocked;

	// Crowd
	private static int mapWidth;
	private static int mapHeight;
	protected static int bgX;
	protected static int bgY;
	private static int playerSpeed;
	private static int ballSpeed;
	private static int scrollStep;

	private static boolean followBall;
	private static Hud hud;
	private static boolean hudVisible;
	private static int scrollX;
	private static int scrollY;
	private static int targetX;
	private static int targetY;
	private static int shakeTimer;
	private static int bounceTimer;
	private static int pulseTimer;
	public static boolean paused = false;

	// Cursor / Mouse Input
	private static int cursorX;
	private static int cursorY;
	private static int flashTimer;
	private static int menuAnimFrame;
	
	// Compression
	private static byte[] compressedData;
	private static int compressedLength;
	private static int compressedOffset;

	private static Image shadowImage;
	private static Graphics shadowGraphics;
	private static Image stadiumImage;
	private static Image crowdBackImage;
	private static int sheetCols;
	private static int crowdCols;

	private static boolean hasTarget;		
	private static int fadeAlpha;
	private static int blinkTimer2;
	private static int tileCol;
	private static int tileRow;
	private static int scrollOffset = 0;
	public static int textSpeed = 10;
	private static boolean firstFrame = true;
			
	// Display
	public static int     kitX     = 92;
	public static int     kitY     = 18;
	public static int     kitWidth = 36;
	public static int     centerX  = 88;
	public static int     centerY  = 80;
	public static int     logoHeight  = 30;
	public static int         bottomLimit  = 238;

	private static int bannerOffset = 0;
	private static int bannerWidth;
	private static int bannerX = 176;

	public static long messageUntil = 0L;
	public static boolean messageShown = false;
	public static long replayUntil = 0L;
	public static boolean replayActive = false;

	/**
	 * The two rows have different lengths, so each row needs its own bounds.
	 */
	static final byte[][] kitColors = 
		{

		{12,11,11,11,11,11,11,13,6,10,13,10,14,13,11,11,11,11,11,11,11,11,15,14,11,11,8,8,},
		{4,4,4,4,4,4,4,4,1,3,4,3,4,4,4,4,4,4,4,3,4,4,4,4,3,4,4,1,4,4,4,4,4,4,4,4,2,2,3,2,3,4,4,4,4,4,}
		
		
		};
	static final byte[] kitColorCounts = {12, 5};
	static final byte[] kitColorStart = {0, 1};
	static final byte[] kitColorRows = {6, 3};

	private static short[] recordBuffer = new short[2580];

	public static int homeGoals;
	public static int awayGoals;
	public static int matchMinute;
	public static boolean extraTime;

	private static short[] frameOffsets = new short[131];
	private static int frameCount;
	private static long[] timerStarts = new long[14];
	private static long[] timerEnds = new long[14];
	private static int timerIndex = 0;
	private static int timerCount = 0;
	private static int eventIndex = 0;
	private static int eventCount = 0;

	public static int competitionType;
	public  static int    introDone = 0;
	public static boolean vibrationOn = true;
	public static boolean soundLoaded = false;
	
	private static Random random = new Random();
	public static int daysInSeason = 365;
		
	//Character Seek
	public static int formCount = 0;
	public static byte[] formData;

	// Screens
	public static int menuIndex = 10;
	public static int statPace = 0;
	public static int statShooting = 1;
	public static int statPassing = 2;
	public static int statDribbling = 3;
	public static int statDefending = 4;
	public static int statHeading = 5;
	public static int statStamina = 6;
	public static int statKeeping = 7;
	public static int statForm = 8;
	public static int statMorale = 9;
	
	/**
	 * Sized from menuIndex at class initialisation. menuIndex is declared above, so it is already
	 * 10, giving two rows of 10 that the stat indices 0 to 9 fit.
	 */
	public static short[][] cells = new short[2][menuIndex]; //save data
	    
	private static byte[][] goalEvents = new byte[100][5];
	static byte[] databaseBytes;

	// Game Data
	private static String[] commentaryLines = new String[49];
	static String[] slotNames = new String[2];
	public static String[][] unitNames = new String[2][11]; //player names
	public static String[] playerNames = new String[11];

	public static byte[] itemFlags = new byte[154];
	public static byte[][] slotFlags = new byte[2][2];
	private static byte[] teamFlags = new byte[2];

	// Resources
	private static Player[] midiPlayers;
	private static int currentSound;

	private static boolean musicOn;
	private static Sound[] soundEffects;

	// ADPCM decoding tables
	static short[] adpcmIndexTable = {-1, -1, -1, -1, 2, 4, 6, 8, -1, -1, -1, -1, 2, 4, 6, 8};
	/**
	 * 89 steps rising to 32767, the largest short value. The index table has one entry for each of
	 * the 16 four-bit values.
	 */
	static short[] adpcmStepTable = {7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45, 50, 55, 60, 66,
			73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307, 337, 371, 408, 449, 494, 544,
			598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066, 2272, 2499, 2749, 3024, 3327,
			3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899, 15289, 16818,
			18500, 20350, 22385, 24623, 27086, 29794, 32767};

	// WAV header fields
	static final byte[] riffTag = {82, 73, 70, 70};
	/**
	 * Multi-byte fields are stored least significant byte first; for example, fmtChunkSize reads
	 * as 16.
	 */
	static final byte[] waveTag = {87, 65, 86, 69};
	static final byte[] fmtTag = {102, 109, 116, 32};
	static final byte[] dataTag = {100, 97, 116, 97};
	static final byte[] fmtChunkSize = {16, 0, 0, 0};
	static final byte[] formatPcm = {1, 0};
	static final byte[] channels = {1, 0};
	static final byte[] sampleRate = {64, 31, 0, 0};
	static final byte[] byteRate = {64, 31, 0, 0};
	static final byte[] blockAlign = {1, 0};
	static final byte[] bitsPerSample = {8, 0};

	public static int pendingSound = 0;
	public static int soundTimer = 0;
	private static final byte[] halfLengths = {3, 5, 7, 10, 20};
	private static int idleTimeout = 300000;
	private static boolean vibrateOn = true;
	private static boolean showTips = true;

	/**
	 * Holds 768 = 3 × 256 ints.
	 */
	public static final int[] paletteBuffer = new int[768];
	public static final byte[] headerBuffer = new byte[693];
	private static byte[][] blockData = new byte[32][7];
	private static byte[] blockLengths = new byte[32];
	/**
	 * The gaps between offsets halve: 16, 8, 4, 2.
	 */
	private static final byte[] blockOffsets = {0, 16, 24, 28, 30};
	/**
	 * bitMasks[i] equals 1 << i for i from 0 to 8.
	 */
	static final short[] bitMasks = {1, 2, 4, 8, 16, 32, 64, 128, 256};
	private static byte[] bitBuffer = new byte[32];
	private static byte[] codeBuffer = new byte[48];
	private static int bitPosition = 0;
	private static int bytePosition = 0;
	private static int codeLength = 0;
	private static byte[] outputBuffer = new byte[64];
	private static int outputLength = 0;
	private static byte lastByte = 0;
	private static boolean streamEnded = false;
	private static int readIndex = 0;
	private static int writeIndex = 0;
	private static int blockIndex = 0;
	private static int blockCount = 0;

	static RecordStore recordStore = null;
	private static byte[] saveBuffer;
	private static byte[][] saveSlots;
	private static byte[] settingsBuffer;
	private static int saveOffset = 0;
	private static int saveLength = 0;
	public static int counter = 0;
	private static byte[] homeSquad = new byte[266];
	private static byte[] awaySquad = new byte[266];
	private static byte[][] tableRows = new byte[10][12];
	
	// Cheat Codes
	private static int cheatStep;
	private static boolean cheatEnabled;
	private static boolean debugMenuOpen;
	
	/**
	 * Checked by run on every pass; while it is true, no frames are painted.
	 */
	public static boolean isHidden = false;

}
