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
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;


public final class GameCanvas extends Canvas implements Runnable {

	// UI sizing
	private static final int SCREEN_WIDTH = 176;
	private static final int SCREEN_HEIGHT = 220;
	private static final int CENTER_X = 88;
	private static final int CENTER_Y = 80;

	/**
	 * Output of toScreen and toPitch: each call overwrites both, so callers such as updateCamera,
	 * renderFrame and the sprite placement in paintState read them right after the call, before
	 * the next conversion.
	 */
	public static int cameraX;
	public static int cameraY;

	/**
	 * Starts true, so the first paint clears the screen.
	 */
	private static boolean clearScreen = true;

	/**
	 * Clock read by keyPressed to time successive presses of a key; isKeyTapped treats a gap under
	 * 5 of its units as a tap.
	 */
	public static long elapsedTime = 0L;

	/**
	 * Value 4 turns on frame recording; value 2 changes the key mapping on layout 117 and lets key
	 * presses play sound 10.
	 */
	public static int gameState    = 1;

	public static int frameCounter = 0;

	public static boolean menuTunePending  = true;

	/**
	 * The only condition of run's loop: clearing it ends the thread and destroys the
	 * midlet.
	 */
	private static boolean loopRunning = true;

	/**
	 * Shared target of every draw routine, drawScreen and paintState included; none of them
	 * checks it for null, so it must be assigned before the first paint. Each screen sets its own
	 * clip before drawing, because earlier code may leave a narrow clip behind.
	 */
	private static Graphics graphics;

	/**
	 * Set only around the live-match renderFrame call in state 4 and cleared right after, so it is
	 * false everywhere else in paint.
	 */
	public static boolean animating;

	/**
	 * Indexed text table; the drawing code reads fixed slots such as 70, 138, 185 and 186 onward.
	 */
	public static String[] strings;

	/**
	 * Scratch array sized per loading step and set to null between steps.
	 */
	static int[] pixelBuffer;
	static int[][] palettes;
	private static String dataFile = "/o.bin";

	/**
	 * Compared with 0x78 in drawListBox and 0x69 in drawMiniMap to change how rows and the
	 * selected player are drawn.
	 */
	public static int currentScreen;

	/**
	 * The screen passed to setScreen on leaving the title or on finishing game loading. It starts
	 * at 101, the matchType 5 path sets it to 120, and it is set to 101 again after finishMatch.
	 */
	public  static int resumeScreen      = 101;
	private static Image imgBackground;

	private static Image logoImage;
	private static Image bannerImage;

	/**
	 * Source strip for drawSlider, drawn shifted up so only a 6-pixel band of it falls inside the
	 * clip.
	 */
	private static Image barImage;
	private static Image boardBackImage;
	private static Image badgeImage;
	private static Image matchBadgesImage;
	private static Image boardImage;
	private static Image titleImage;
	private static Image digitImage;
	private static Image menuImage;
	private static Image streakImage;
	private static Image coachPortraitImage;
	private static Image playerPortraitImage;
	private static Image bannerSheetImage;
	private static Image popupBallImage;

	/**
	 * Font atlases: drawFontText picks fontImages[fontIdx + atlas], each a vertical strip of glyph
	 * rows shown one row at a time through the clip. releaseAssets clears slots 0 and 2, and keeps
	 * slot 1.
	 */
	private static Image[] fontImages = new Image[3];

	static Graphics boardGraphics;
	static Graphics titleGraphics;
	static Graphics matchBadgesGraphics;

	public static int     mainMenuChoice         = 0;
	private static boolean leagueOver = false;

	/**
	 * Per-screen call counter, reset by setScreen and incremented once at the end of every
	 * drawScreen call. Blinking is derived from it modulo 8 or 10: blinkTimer % 10 < 5 shows
	 * blinking items for 5 calls and hides them for 5. blinkTimer == 1 fires one-time sounds.
	 */
	private static int  blinkTimer;

	/**
	 * Shared cursor for every list screen; setScreen chooses its start value per screen and
	 * moveCursor wraps it.
	 */
	private static int  selectedIndex;

	/**
	 * Index into timeLimits, stepped with a count of 5 in case 102; the initial 1 shows a limit of
	 * 5.
	 */
	private static int  durationIndex = 1;

	/**
	 * In case 103, the number of teams already picked. Boxes are drawn only for teams entries
	 * below pickSlot, and the cursor blinks only while pickSlot is under 2.
	 */
	private static int  pickSlot      = 0;

	/**
	 * The two picked teams, home and away. In a friendly (competitionMode 0) these are team ids;
	 * in a cup or league they are slot indexes into competitionTeams: element 0 is the player's
	 * team, restored from the save in readSaveBuffer and marking the entry that blinks in the
	 * fixture list, and element 1 is that team's opponent in the current round, found by
	 * buildMatchList. buildMatchBadges draws the two teams' badges into its 13x20 icon at rows 0 and 10.
	 */
	private static int[] teams = new int[2];

	/**
	 * Row painted red in drawPlayerList; that colour takes precedence over the selection colour.
	 */
	static int swapFirst = -1;
	public static boolean squadChanged = false;

	private static int shownFixtureCount = 0;

	/**
	 * Vertical scroll offset shared by drawScrollingTextBox and drawFixtures; it drops by one on each
	 * call and jumps back to 170 or 122.
	 */
	private static int scrollOffset = 0;
	private static int drawY     = 0;

	private static boolean knockoutRound = false;

	/**
	 * Name being typed, ten characters with 0 meaning empty; the first 0 ends the name.
	 */
	private static char[] charBuffer = new char[10];

	/**
	 * Start letters of the eight letter groups; group k covers charSets[k] up to one below
	 * charSets[k+1]. The final '[' is the character right after 'Z', so it only closes the W to Z
	 * group.
	 */
	private static final char[] charSets = {'A','D','G','J','M','P','T','W','['};

	/**
	 * Cursor position inside charBuffer during name entry, from 0 to 9.
	 */
	private static int nameCursor   = 0;

	/**
	 * -1 means idle; 0 after a letter key, then it rises by one per handleNameEntry call until the
	 * cursor advances on its own.
	 */
	private static int letterKeyTicks    = -1;
	private static int charSetIndex        = 0;
	private static String enteredName;

	/**
	 * 0 while the name is being edited, 1 once the first confirm has been pressed and a second
	 * confirm is awaited.
	 */
	private static int nameEntryStage;

	/**
	 * Stage of the lineup screen: 0 while choosing a player, 1 while showing the result.
	 */
	private static int lineupStage = 0;

	/**
	 * Player picked in stage 0 of the lineup screen, compared with bestIndex in stage 1.
	 */
	private static int lineupPick = 0;

	/**
	 * The strongest home player, found by findBestPlayer.
	 */
	private static int bestIndex = 0;

	/**
	 * Horizontal position of the scrolling title; setScreen starts it at 176, the right edge of
	 * the 176-pixel-wide layout.
	 */
	private static int titleScrollX = 0;

	/**
	 * Holds what drawFontText returned for the header text; drawScrollingTitle compares it with
	 * the text position.
	 */
	private static int headerTextWidth = 0;

	private static String headerText;

	/**
	 * Read once, during class initialisation, from the MIDlet-Version application property and
	 * appended to the second line of text on layouts 119 and 113. RealFootball.midlet must
	 * therefore be set when GameCanvas is first used; run clears that reference when it ends.
	 */
	private static final String appVersion = RealFootball.midlet.getAppProperty("MIDlet-Version");

	/**
	 * While true, drawLoadingScreen shows the logo splash and drawProgressBar makes bars 9 pixels tall
	 * instead of 8.
	 */
	private static boolean firstRun = true;

	/**
	 * One-shot flag: drawLoadingScreen paints the blue screen and strings[70] once, then clears it, so
	 * later frames only redraw the progress box on top.
	 */
	private static boolean noticeBackdropPending = false;

	/**
	 * Three offsets added to 186 to choose the description string that drawMatchup shows in each
	 * 15-frame stretch.
	 */
	private static int[] matchupTips = new int[3];

	/**
	 * Set by drawListBox to the top y of its first row (box y + 2); every row is placed from it.
	 */
	private static int listTopY;

	/**
	 * Per-scene progress slots, read and written by drawStage; a zero slot means that scene step
	 * has not been set up yet. setScreen clears index 0 and 1 on some screens and index 11 on
	 * every switch, and case 125 zeroes index 0 after paging.
	 */
	private static int[] stageData = new int[20];

	private static boolean quickMatch = false;

	/**
	 * The "Extra time" option: 0 shows strings[135] and turns extra time and penalties on, 1
	 * shows strings[136] and turns them off.
	 */
	private static int extraTimeChoice = 0;

	public static int kitChoice;
	private static int tacticsPreset = 2;

	private static int attackLevel = 5;
	private static int defenseLevel = 5;

	public static String[] teamNames = new String[2];

	public static boolean halfTime = false;

	private static int quitMode = 0;

	/**
	 * Formations of the home and away team, as passed to setFormation.
	 */
	public static int formationIndex = 0;
	public static int awayFormationIndex = 0;

	/**
	 * Proportional face, plain style, small size, by the MIDP Font constant values 64, 0 and 8;
	 * drawWrappedText selects it before drawing.
	 */
	private static final Font font = Font.getFont(64, 0, 8);

	private static boolean redraw = false;

	/**
	 * Kick offset given to the home team when matchType is 2.
	 */
	private static int defaultOffsetX = -4;
	private static int defaultOffsetY = 8;
	private static int matchCount;

	public static int period;
	public static long elapsedMs;
	private static long lastTickMs;

	public static int clockMinutes;
	public static int seconds;
	public static int shownSeconds;
	public static int periodEnd;

	private static boolean clockStopped;

	/**
	 * Largest allowed scroll position; scrollX and scrollY are always clamped to 0..max at the end
	 * of updateCamera.
	 */
	private static int maxScrollX;
	private static int maxScrollY;
	protected static int scrollX;
	protected static int scrollY;

	// Constants
	private static final int COLOR_BLUE = 29238;
	private static final int COLOR_WHITE = 0xFFFFFF;
	private static final int COLOR_META_BG = 8355711;
	private static final int COLOR_BLACK = 0;

	// UI layout
	private static final int TITLE_Y = 100;
	private static final int MENU_START_Y = 112;
	private static final int MATCHUP_START_Y = 55;

	/**
	 * Step applied on the previous follow-mode frame, kept so the camera cannot flip direction
	 * from one frame to the next.
	 */
	private static int lastStepX;
	private static int lastStepY;

	/**
	 * 0 picks a target automatically each frame, 1 follows followTarget, 2 pans to the point given
	 * to scrollTo.
	 */
	private static int followMode;

	/**
	 * When set, the next updateCamera jumps straight to the target instead of moving step by step.
	 */
	private static boolean snapPending;
	private static BlockTable followTarget;
	private static boolean followOffset;
	private static int targetX;
	private static int targetY;

	/**
	 * In mode 2 these are 8.8 fixed-point pixels per tick. In modes 0 and 1 they hold the offset
	 * between the target's projected point and its screen position.
	 */
	private static int speedX;
	private static int speedY;
	private static int scrollTicks;
	private static int scrollStartX;
	private static int scrollStartY;
	public static boolean scrollDone = false;

	private static int mapWidth;
	private static int mapHeight;
	private static int tileWidth;
	private static int tileHeight;

	/**
	 * Two bytes per map cell, row by row: a base tile byte, then an overlay byte.
	 */
	private static byte[] mapData;
	private static int bufferWidth;
	private static int bufferHeight;

	private static Image bufferImage;
	private static Graphics bufferGraphics;
	private static Image tilesImage;
	private static Image overlayImage;
	private static int tilesPerRow;
	private static int overlayPerRow;

	/**
	 * Forces drawTiles to repaint the whole visible tile range; the drawn* fields remember which
	 * inclusive tile range the buffer currently holds.
	 */
	private static boolean redrawAll;
	private static int drawnLeft;
	private static int drawnTop;
	private static int drawnRight;
	private static int drawnBottom;
	private static int ballAnimTick = 0;
	public static int activePanel = 10;
	private static boolean showHudBoard = true;

	/**
	 * The goal banner that paintMarker slides across the screen: its width, height and x inside
	 * bannerSheetImage, the x where it rests, its y, the pixels it moves per tick and the x it slides in
	 * from.
	 */
	public static int     bannerWidth     = 92;
	public static int     bannerHeight     = 18;
	public static int     bannerSheetX = 36;
	public static int     bannerRestX  = 88;
	public static int     bannerY  = 80;
	public static int     bannerSpeed  = 30;

	public static int         bannerStartX  = 238;

	/**
	 * Horizontal centre of the sliding banner in paintMarker; it keeps its last value through the
	 * ticks where no branch updates it.
	 */
	private static int markerX = 0;
	private static int barWidth;

	/**
	 * Ball sprite x offset for paintPanel; it is reset to 176, just past the right edge, whenever
	 * no panel is pending.
	 */
	private static int panelSlideX = 176;

	/**
	 * Deadline in elapsedTime units for the blinking speed bar; paintMomentumBar clears barAnimating
	 * once it passes.
	 */
	public static long barEndTime = 0L;
	public static boolean barAnimating = false;

	/**
	 * Set 60 time units ahead when a speed above 107 starts the flash in paintMomentumBar.
	 */
	public static long flashEndTime = 0L;
	public static boolean barFlashing = false;

	/**
	 * Glyph widths per font kind, added to the advance by measureText and drawFontText. The two
	 * rows have different lengths, so each row needs its own bounds.
	 */
	static final byte[][] glyphWidths = 
		{

		{12,11,11,11,11,11,11,13,6,10,13,10,14,13,11,11,11,11,11,11,11,11,15,14,11,11,8,8,},
		{4,4,4,4,4,4,4,4,1,3,4,3,4,4,4,4,4,4,4,3,4,4,4,4,3,4,4,1,4,4,4,4,4,4,4,4,2,2,3,2,3,4,4,4,4,4,}
		
		
		};

	/**
	 * Per-font tables indexed by fontIdx 0 or 1: glyph row height, extra gap after each glyph, and
	 * the advance for characters with no glyph, such as space. fontLineHeights[1] is also the
	 * margin drawFixtures keeps from the box edges when drawing group titles: 5 pixels inside 67
	 * and 147.
	 */
	static final byte[] fontLineHeights = {12, 5};

	static final byte[] glyphSpacing = {0, 1};

	static final byte[] fontSpaceWidth = {6, 3};

	/**
	 * Ring of recorded frames, 2580 (0xA14) shorts; recordStart marks the oldest kept frame, recordEnd the
	 * write position and replayPos the playback position, and reads wrap at index 2580.
	 */
	private static short[] recordBuffer = new short[2580];

	public static int recordStart;
	public static int recordEnd;
	public static int replayPos;

	/**
	 * Set once flushRecording has stored a frame; while false the ring counts as fully free even
	 * when recordStart equals recordEnd.
	 */
	public static boolean recordingStored;

	/**
	 * One unwrapped frame being built: length, camera x and y, then four shorts per sprite, so 131 shorts
	 * hold 3 + 32 × 4 values, at most 32 sprites.
	 */
	private static short[] frameBuffer = new short[131];
	private static int frameLength;

	/**
	 * Indexed by key bit number 0 to 13: time of the last press, and the gap between that press
	 * and the one before it.
	 */
	private static long[] keyPressTimes = new long[14];
	private static long[] keyHoldDurations = new long[14];

	/**
	 * Key masks: keysDown holds keys down now, keysDownLast the level seen at the previous
	 * updateKeyEdges, keysPressed the keys that went down and keysReleased those that went up
	 * between those two calls.
	 */
	private static int keysDown = 0;
	private static int keysPressed = 0;
	private static int keysReleased = 0;
	private static int keysDownLast = 0;

	public static int matchType;

	/**
	 * x position of the power bar marker, kept between 114 and 159 by drawPowerBar.
	 */
	public  static int    powerMarkerX = 0;

	/**
	 * Marker direction in drawPowerBar: true adds the current actor's speed to the marker
	 * position, false subtracts it.
	 */
	public static boolean markerForward = true;
	public static boolean showPowerBar = false;

	private static Random random = new Random();
	public static int daysInSeason = 365;

	public static int formCount = 0;
	public static byte[] formData;

	/**
	 * Length of each matchStats row: the ten stat indexes below, 0 to 9.
	 */
	public static int statCount = 10;
	public static int statPace = 0;
	public static int statShooting = 1;
	public static int statPassing = 2;
	public static int statDribbling = 3;
	public static int statDefending = 4;
	public static int statHeading = 5;

	// Indices into matchStats used for the percentage stats (value, total)
	public static int ratioStatA = 6;
	public static int ratioTotalA = 7;
	public static int ratioStatB = 8;
	public static int ratioTotalB = 9;

	/**
	 * Per-side match statistics, indexed by the side used by drawStatLine: row 0 fills the left
	 * column of case 106 and row 1 the right. Entries 6 to 9 feed the two percentage rows. Sized
	 * from statCount at class initialisation; statCount is declared above, so it is already 10,
	 * giving two rows of 10 that the stat indices 0 to 9 fit.
	 */
	public static short[][] matchStats = new short[2][statCount];

	/**
	 * Up to 100 goal records of five bytes each, filled by logEvent: kind, player id, side whose
	 * name list is used, minute and seconds. drawScoreboard and case 106 compare bytes 0 and 2 to
	 * detect an own goal, use byte 1 as a name index, and print bytes 3 and 4 as x:yy, with byte 3
	 * set to -1 for a penalty.
	 */
	private static byte[][] goalEvents = new byte[100][5];
	static byte[] databaseBytes;

	/**
	 * Three-letter team names read from the database, drawn in the fixture list and the bracket.
	 */
	private static String[] teamShortNames = new String[49];

	/**
	 * The two team names, index 0 and 1, used in the VS line, the scoreboard and the stat line.
	 */
	static String[] slotNames = new String[2];

	/**
	 * The 11 player names of each side, filled by loadPlayers. Row 0 is swapped together with
	 * the playerRatings records in swapPlayers, labels the home list and is cycled in drawMatchup;
	 * row 1 names away scorers, the goal events whose side column is non-zero.
	 */
	public static String[][] squadNames = new String[2][11];

	/**
	 * Names used for goal events whose side column is 0.
	 */
	public static String[] playerNames = new String[11];

	/**
	 * Player ratings, seven bytes per player, 11 players per side, 2 sides: side s, player j starts at s × 77 + j
	 * × 7.
	 */
	public static byte[] playerRatings = new byte[154];
	public static byte[][] slotFlags = new byte[2][2];
	private static byte[] kitColorIds = new byte[2];

	private static Player[] midiPlayers;

	/**
	 * Id of the last sound started. Below 5 it indexes soundEffects, otherwise midiPlayers at
	 * currentSound - 5, and stopSound uses it to decide what to halt.
	 */
	private static int currentSound;

	private static boolean musicOn;
	private static Sound[] soundEffects;

	/**
	 * Step-index change for each 4-bit ADPCM code. Bit 3 is only the sign, so the second half
	 * repeats the first: magnitudes 0-3 lower the index by one and 4-7 raise it by 2, 4, 6 or 8.
	 */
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

	/**
	 * This and the following constants are copied verbatim into the 44-byte header by
	 * createWavHeader, with multi-byte numbers stored least significant byte first.
	 */
	static final byte[] riffHeader = {82, 73, 70, 70};

	/**
	 * Multi-byte fields are stored least significant byte first; for example, fmtChunkSize reads
	 * as 16.
	 */
	static final byte[] waveHeader = {87, 65, 86, 69};
	static final byte[] fmtChunk = {102, 109, 116, 32};
	static final byte[] dataChunk = {100, 97, 116, 97};
	static final byte[] fmtChunkSize = {16, 0, 0, 0};
	static final byte[] audioFormat = {1, 0};
	static final byte[] channelCount = {1, 0};
	static final byte[] sampleRate = {64, 31, 0, 0};

	/**
	 * Matches sampleRate because the output is one channel of one-byte samples, which is also why
	 * blockAlign is 1.
	 */
	static final byte[] byteRate = {64, 31, 0, 0};
	static final byte[] blockAlign = {1, 0};
	static final byte[] bitsPerSample = {8, 0};

	public static int levelIndex = 0;
	public static int soundTimer = 0;

	/**
	 * The five match lengths shown in case 102, in minutes in minutes, indexed by durationIndex; readSaveBuffer multiplies by 60000, so
	 * durationIndex 1 gives 5 * 60 * 1000 = 300000 ms, matching the initial matchDuration.
	 */
	private static final byte[] timeLimits = {3, 5, 7, 10, 20};

	/**
	 * Real milliseconds for a full 90 minutes, so the clock runs 18 times faster than real time.
	 */
	private static int matchDuration = 300000;
	private static boolean extraTimeEnabled = true;
	private static boolean penaltiesEnabled = true;

	/**
	 * Holds 768 = 3 × 256 ints.
	 */
	public static final int[] paletteBuffer = new int[768];
	public static final byte[] headerBuffer = new byte[693];

	/**
	 * One 7-byte row per team for up to 32 teams: byte 0 is strength, byte 1 points, bytes 2 to 4
	 * wins, draws and losses, bumped by updateStandings, and the goal difference, a short read
	 * from byte 5 onward, breaks ties on points.
	 */
	private static byte[][] tableRows = new byte[32][7];

	/**
	 * Knockout bracket of team slots. Entries 0 to 15 hold the first knockout round's teams in
	 * playing order, 16 to 23 the next round's, 24 to 27 the one after and 28 and 29 the last two;
	 * each round's slice starts at ROUND_OFFSETS[round - 3], and -1 marks an empty slot.
	 */
	private static byte[] bracket = new byte[32];

	/**
	 * Start of each round inside bracket. Depth d reads from ROUND_OFFSETS[d - 3] and writes winners
	 * at ROUND_OFFSETS[d - 2], so round 3 reads 16 teams at 0 and writes 8 at 16, and round 6
	 * writes the last winner at 30.
	 */
	private static final byte[] ROUND_OFFSETS = {0, 16, 24, 28, 30};

	/**
	 * Powers of two from 1 to 256, POWERS_OF_TWO[i] = 1 << i; the bracket drawing uses them to turn a level number into slot
	 * counts and pixel spacings.
	 */
	static final short[] POWERS_OF_TWO = {1, 2, 4, 8, 16, 32, 64, 128, 256};

	/**
	 * Maps competition slots to team ids, the values passed on to drawBadge and loadTeam and used
	 * as the teamShortNames index. initTeamOrder sets it to the identity, so slot 3 maps to 3;
	 * otherwise it is the output of pickCompetitionTeams, and in random mode unused slots hold -1. When
	 * competitionMode is nonzero, buildMatchBadges looks up each teams entry in it, so those must be 0 to
	 * 31. The stage 3 results sequence reads it in pairs, one value per team; a value of -1 where
	 * a pair starts ends that sequence.
	 */
	private static byte[] competitionTeams = new byte[32];

	/**
	 * Candidate values that pickCompetitionTeams fills according to competitionType before picking from them.
	 */
	private static byte[] teamPool = new byte[48];

	/**
	 * Current round: 0-2 are the three group rounds, 3-6 the knockout rounds. It selects matches in pairTable and decides which bracket lines
	 * are highlighted.
	 */
	private static int round = 0;
	private static int userSlot = 0;
	private static int opponentSlot = 0;

	/**
	 * Match records of the current round, written by buildMatchList, four bytes each: home team
	 * index, away team index, home score, away score. 64 bytes hold 16 matches, and unused bytes
	 * stay -1, which ends the list.
	 */
	private static byte[] roundMatches = new byte[64];

	/**
	 * Number of records written to roundMatches in the current round, so record n starts at byte n *
	 * 4.
	 */
	private static int roundMatchCount = 0;

	/**
	 * Result of the player's own match, returned unchanged when the player's team is listed first
	 * in playFixture.
	 */
	private static byte lastResult = 0;
	private static boolean eliminated = false;
	private static int competitorCount = 0;
	private static int groupIndex = 0;
	private static int competitionMode = 0;
	private static int competitionType = 0;

	static RecordStore recordStore = null;

	/**
	 * Sized by syncRecordStore: 369 bytes in competitionMode 1, otherwise 1393, which is 369 plus
	 * 32 * 32 bytes for pairTable.
	 */
	private static byte[] saveBuffer;

	/**
	 * Square competitorCount by competitorCount table of meeting rounds; only the cells above the diagonal
	 * are non-zero, and 0 means no match.
	 */
	private static byte[][] pairTable;

	/**
	 * Team indices sorted by standing, filled by sortRankOrder; allocated together with pairTable
	 * by allocPairTable.
	 */
	private static byte[] rankOrder;
	private static int leaguePosition = 0;

	/**
	 * Number of used hall-of-fame rows, from 0 up to 10, saved as byte 144 of gameSaveBuffer.
	 */
	public static int hallOfFameCount = 0;
	public static int matchesCompleted = 0;

	/**
	 * Layout of the hall-of-fame save: bytes 0 to 143 copy teamRecords, byte 144 holds
	 * hallOfFameCount, the ten rows start at 145 in 12-byte steps, and byte 265 holds matchesCompleted.
	 */
	private static byte[] gameSaveBuffer = new byte[266];

	/**
	 * Four bytes per team, indexed 4 * team id: wins at +0, draws at +1, losses at +2.
	 */
	private static byte[] teamRecords = new byte[266];

	/**
	 * Ten 12-byte rows shown in case 125: byte 0 is the competition kind, an offset into strings
	 * from 43; byte 1 the player's competitionTeams value, which setScreen passes to loadTeam; and
	 * bytes 2 to 11 the zero-padded name.
	 */
	private static byte[][] hallOfFame = new byte[10][12];

	private static int cheatStep;
	private static boolean cheatEnabled;
	private static boolean debugMenuOpen;

	/**
	 * Checked by run on every pass; while it is true, no frames are painted.
	 */
	public static boolean isHidden = false;

	public GameCanvas() {
		// Requests full-screen mode so that paint gets the whole display rather than the area left
		// beside a title and command bar.
		this.setFullScreenMode(true);
	}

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
		for (; loopRunning;)
		{
			// While hidden the loop only yields, so elapsedTime stops advancing, and waits
			// compared against it, such as Match.waitUntil, pause as well.
			if ( isHidden) {    			
				Thread.yield();
				continue;
    		}
			long frameEnd = System.currentTimeMillis() + 80L;  
    		this.repaint();
    		// serviceRepaints blocks until paint returns, so the frame's update and drawing finish
    		// before the timing wait starts and frames never overlap.
    		this.serviceRepaints();
			
			// Runs garbage collection once every 16 frames, when the low four bits of the counter
			// are zero.
			if ( (elapsedTime & 0xF) == 0)
				System.gc();
			
			while (System.currentTimeMillis() < frameEnd)
			{
				Thread.yield();
			}
			
			elapsedTime++;
		}
		
    	// Reached only after loopRunning goes false. The midlet is destroyed from this thread and the
    	// static reference is then cleared.
    	RealFootball.midlet.destroyApp(true);
		RealFootball.midlet = null;
    }

	/**
	 * A failure while stopping the sound is swallowed so that loopRunning is always cleared, which
	 * lets run leave its loop on the next pass.
	 */
	private static void stopGame()
	{
    	try
    	{
    		stopSound();
    	} 
    	catch (Exception e)
    	{}
    	
    	loopRunning = false;
    }

	public static final void setScreenState(int state)
	{
		gameState = state;
		// paint increments frameCounter after dispatch, so a state set from within paint is first
		// painted with frameCounter 1. This is why the loaders' steps start at case 1.
		frameCounter = 0;
		
		if ( state == 6)
		{
			// For matchesCompleted 0 the three options are the fixed values 6, 7 and 8; otherwise three
			// neighbouring tips from a random one of the 11, wrapping after the last.
			if ( matchesCompleted == 0) 
				for (int i = 0; i < 3; i++) matchupTips[i] = i + 6;
			else
			{
				int first = randomRange(0, 10);
				for (int i = 0; i < 3; i++) matchupTips[i] = (first + i) % 11;
			}
		}
	}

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
				if (isKeyPressed(8192) && Match.state != 101 && Match.state != 102 && Match.state != 103 && (Match.state != 1 || Match.phase != 0))
				{
					// For matchType 5, while mainMenuChoice is below 2 the match restarts through
					// state 3 with matchType cleared to 0; otherwise finishMatch runs and
					// resumeScreen becomes 120. Other types go to state 2 at screen 3 with halfTime set.
					if (matchType == 5)
					{
						Match.waiting = false;
						if (mainMenuChoice < 2)
						{
							matchType = 0;
							setScreenState(3);
						} 
						else
						{
							finishMatch();
							resumeScreen = 120;
						}
						
						
					} 
					else
					{
						setScreenState(2);
						setScreen(3);
						halfTime = true;
					}
					
				}
				
			if (matchType == 5 && Match.state == 0)
				Match.updateTutorial();
			
			// While waiting, the timer, the objects and the camera are frozen and the last scene
			// is redrawn under the menu. Key mask 256 ends the wait only after elapsedTime, which
			// counts frames, has passed Match.waitUntil.
			if (Match.waiting)
			{
				if (elapsedTime > Match.waitUntil && isKeyPressed(256))
					Match.waiting = false;
				
				drawTiles(scrollX, scrollY);
				renderFrame();
				drawMenu();
			} else
			{			
				// The camera is updated after the objects and before any drawing, so the tiles and
				// sprites of this frame are drawn at the same scrollX, scrollY.
				updateTimer();
				updateObjects();
				updateCamera(false);
				
				drawTiles(scrollX, scrollY);
				
				animating = true;
				renderFrame();
				animating = false;
				
				// The power bar's aim marker (powerMarkerX, which the shots read) and showPowerBar for the
				// next renderFrame.
				drawPowerBar();
				
				// The header and footer are drawn only in Match states 0, 1 and 2, past stage 3,
				// or once Match.chaseTicks reaches 10010. The footer is also left out in states 14 to
				// 16.
				if (Match.state == 0 || Match.state == 1 || Match.state == 2 || Match.phase > 3 || Match.chaseTicks >= 10010)
				{//This draw HUD texts on the screen.					
					
					BlockTable.controlMarker.draw(g, scrollX, scrollY, Actor.controlledActor);
					
					if (!(Match.state == 14 
						|| Match.state == 15 
						|| Match.state == 16))
						BlockTable.receiverMarker.draw(g, scrollX, scrollY, Match.userPassTarget);
				}
				
				paintState();
			}
			break;
			
			} 
			case 5:
			{
				// loadGameAssets does at most one step per frame while drawLoadingScreen draws on top.
				loadGameAssets();
				drawLoadingScreen();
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
					// Goes to state 2 at the screen held in resumeScreen and drops the background for
					// collection; the 200 ms sleep also blocks the frame thread, which is waiting
					// inside serviceRepaints.
					setScreenState(2);
					setScreen(resumeScreen);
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
					int cellHeight = 12;
				
					if (i == selectedIndex)
					{
						g.setClip(0, 0, 176, 220);
						g.setColor(0xEE8F00);
						g.fillRect(10, 131 + 13 * i, 156, 12);
					}
					
					g.setClip(0, 0, 176, 220);
					g.setColor(0);
					g.fillRect(48, 131 + 13 * i + 1, 80, cellHeight - 2);							
							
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
					// sound 7 is played and menuTunePending is cleared.
					musicOn = (selectedIndex == 0);
					setScreenState(8);
					playSound(7);
					
					menuTunePending = false;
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
					syncGameSave(false);
					resetCup();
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
	 * held in resumeScreen.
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
					// pixelBuffer and palettes are allocated just before the loadImage calls of
					// steps 9 to 19. palettes is dropped after step 19, and pixelBuffer is dropped after
					// paintHeader in step 21.
					pixelBuffer = new int[8211];
					palettes = new int[2][256];			
					fontImages[0] = loadImage(strings[212], 0);
					badgeImage = loadImage(strings[211], 0);
					break;
				}
				case 11:
				{		
					fontImages[1] = loadImage(strings[213], 0);
					fontImages[2] = loadImage(strings[213], 1);
					break;
				}
				case 13:
				{					
					barImage = loadImage(strings[214], 0);
					break;
				}	
				case 15:
				{
					
					coachPortraitImage = loadImage(strings[217], 0);
					playerPortraitImage = loadImage(strings[218], 0);
					break;
				}
				case 17:
				{							
					streakImage = loadImage(strings[215], 0);
					digitImage = loadImage(strings[216], 0);
					break;
				}
				case 19:
				{					
					boardBackImage = loadImage(strings[219], 0);
					palettes = null;
					break;
				}
				case 21:
				{
					// The off-screen board image (61 by 10) and bar image (64 by 7) keep their
					// Graphics in boardGraphics and titleGraphics for paintHeader, which runs right
					// after.
					boardImage = Image.createImage(61, 10);
					boardGraphics = boardImage.getGraphics();
					titleImage = Image.createImage(64, 7);
					titleGraphics = titleImage.getGraphics();					
										
					paintHeader();
					pixelBuffer = null;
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
							setScreen(resumeScreen);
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
	 * Drops references to the images these loaders create, except fontImages[1] and logoImage, and
	 * releases the sound when it exists, then collects garbage and sleeps 200 ms. Both the game
	 * loader and the stadium loader call it at their step 1, so one set of assets is dropped
	 * before the other is created.
	 */
	private static void releaseAssets()
	{
		try
		{
			fontImages[0] = null;
			fontImages[2] = null;
			bannerImage = null;
			barImage = null;
			boardBackImage = null;
			menuImage = null;
			streakImage = null;
			digitImage = null;
			coachPortraitImage = null;
			playerPortraitImage = null;
			bannerSheetImage = null;
			popupBallImage = null;
			badgeImage = null;
			matchBadgesGraphics = null;
			boardImage = null;
			titleImage = null;
			pixelBuffer = null;
			bufferImage = null;
			bufferGraphics = null;
			overlayImage = null;
			tilesImage = null;
			boardImage = null;
			boardGraphics = null;
			titleImage = null;
			titleGraphics = null;
			databaseBytes = null;
			// Guarded because Navigator.kitImages can be null at this point.
			if (Navigator.kitImages != null) Navigator.kitImages.release();
			recordBuffer = null;
						
			System.gc();
			Thread.sleep(200);
		}
		catch (Exception e) { e.printStackTrace(); }
		
	}

	/**
	 * Builds the stadium scene over odd steps 1 to 43. Step 1 runs buildMatchBadges before releaseAssets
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
					buildMatchBadges();
					releaseAssets();					
					stopSound();
					break;
				}
				case 3:
				{					
					initBuffer();
					break;
				}
				case 5://Load Goals
				{					
					Navigator.images[3] = Image.createImage("/goal_new.png");
					break;
				}
				case 7:
				{	
					overlayImage = Image.createImage(strings[205]);
					break;
				}
				case 9:
				{					
					tilesImage = Image.createImage(80, 160);
					// Counts columns of 16-pixel tiles: the 80-pixel-wide stadium image gives 80
					// >> 4 = 5. overlayPerRow needs overlayImage, which step 7 loaded.
					tilesPerRow = tilesImage.getWidth() >> 4;                
	                overlayPerRow = overlayImage.getWidth() >> 4;					
					break;
				}				
				case 11:
				{	
					pixelBuffer = new int[6400];

					// Steps 11 and 13 fill the 80 by 160 tilesImage with two pieces, drawn at y
					// = 0 and at y = 80.
					Image image = loadImage(strings[206], 0);
					tilesImage.getGraphics().drawImage(image, 0, 0, 0);
					break;
				}
				case 13:
				{					
					Image image = loadImage(strings[207], 0);
					tilesImage.getGraphics().drawImage(image, 0, 80, 0);
					pixelBuffer = null;
					break;
				}
				case 15:
				{					
					Navigator.images[0] = Image.createImage("/smoke.png");
					break;
				}
				case 17:
				{					
					// recordBuffer is created again here because releaseAssets at step 1 dropped
					// it.
					recordBuffer = new short[2580];

					// Each decode step gets a pixelBuffer array of its own size, which is cleared right
					// after. The array from step 27 is kept until step 31.
					pixelBuffer = new int[6510];					
					fontImages[0] = loadImage(strings[212], 1);
					pixelBuffer = null;
					break;
				}
				case 19:
				{					
					pixelBuffer = new int[4176];
					barImage = loadImage(strings[214], 0);
					pixelBuffer = null;
					break;	
				}
				case 21:
				{					
					pixelBuffer = new int[2466];
					bannerSheetImage = loadImage(strings[210], 0);
					pixelBuffer = null;
					break;	
				}
				case 23:
				{					
					pixelBuffer = new int[2112];
					streakImage = loadImage(strings[215], 0);
					pixelBuffer = null;
					break;	
				}
				case 25:
				{								
					// Loads the sound object that releaseAssets released at step 1.
					Navigator.kitImages.load();
					break;
				}
				case 27:
				{	
					pixelBuffer = new int[1716];
					playerPortraitImage = loadImage(strings[218], 0);
					break;
				}
				// Empty steps still take a frame each, which spaces out the allocations.
				case 29: case 35: case 39:
				{					
					break;
				}
				case 31:
				{										
					popupBallImage = loadImage(strings[209], 0);
					pixelBuffer = null;
					break;
				}
				case 33:
				{					
					pixelBuffer = new int[1080];
					digitImage = loadImage(strings[216], 0);
					pixelBuffer = null;
					break;
				}
				case 37:
				{					
					pixelBuffer = new int[610];
					boardBackImage = loadImage(strings[219], 0);
					pixelBuffer = null;
					break;
				}				
				case 41:
				{					
					boardImage = Image.createImage(61, 10);
					boardGraphics = boardImage.getGraphics();
					// Unlike the game loader, this step clears the board to black before
					// paintHeader.
					boardGraphics.setClip(0, 0, 61, 10);
					boardGraphics.setColor(0);
					boardGraphics.fillRect(0, 0, 61, 10);
					
					titleImage = Image.createImage(64, 7);
					titleGraphics = titleImage.getGraphics();
					
					paintHeader();	
					break;
				}
				case 43:
				{					
					// Copies both teams' values into formationIndex and awayFormationIndex, then writes
					// the same values back through setFormation.
					formationIndex = Match.homeTeam.formationId;
					awayFormationIndex = Match.awayTeam.formationId;
					
					Match.homeTeam.setFormation(formationIndex);
					Match.awayTeam.setFormation(awayFormationIndex);
					
					setScreenState(3);
					// For matchesCompleted 0 with mainMenuChoice below 2 the match runs as matchType 5, which
					// state 4 restarts through state 3 on key mask 8192.
					if ( matchesCompleted == 0)
						if (mainMenuChoice < 2)
						{
							matchType = 5;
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

	/*
	 * Loads the game's packed resources and drives the front-end menus as a state machine keyed on the
	 * static screen number. loadData reads one resource stream in a fixed order (texts, map, block
	 * table, navigators), and loadImage decodes palette-indexed, run-length-encoded images into the
	 * shared pixelBuffer. updateMenu runs once per input step: it reads the pressed-key mask through
	 * isKeyPressed, moves the shared selection cursor, and calls setScreen or setScreenState to move on.
	 * Cup and league progress is kept in static fields such as round, userSlot, competitionTeams,
	 * bracket and teamRecords, which later screens read back.
	 */

	public static final Image loadImage( String path, int paletteIndex ) throws Exception
	{
		// The header gives width and height, the number of bits in each colour index, and the
		// palette and colour counts; the skipped and unused fields are read past to keep the
		// stream aligned.
		DataInputStream stream = new DataInputStream( path.getClass().getResourceAsStream( path ) );
		stream.skipBytes( 4 );
		int width = stream.readUnsignedShort();
		int height = stream.readUnsignedShort();
		stream.skipBytes( 1 );
		int indexBits = stream.readUnsignedByte();
		// Shifts by (8 - indexBits), so indexBits 4 gives a mask of 255 >> 4 = 15.
		int indexMask = 255 >> 8 - indexBits;
		stream.readInt();
		int paletteCount = stream.readUnsignedByte();
		int colorCount = stream.readUnsignedByte();

		// in game state 5 the palette arrays are reused instead of reallocated
		if ( gameState != 5 )
		{
			palettes = new int[ paletteCount ][];
		}
		for ( int palette = 0; palette < paletteCount; palette++ )
		{
			if ( gameState != 5 )
			{
				palettes[ palette ] = new int[ colorCount ];
			}
			for ( int color = 0; color < colorCount; color++ )
			{
				int argb = stream.readInt();
				// fully transparent colours are stored as 0
				if ( ( argb & ~0xffffff ) == 0 )
				{
					argb = 0;
				}
				palettes[ palette ][ color ] = argb;
			}
		}

		// run-length encoded pixels: the high bits hold the run length, the low bits the colour index
		int pos = 0;
		// pixelBuffer must already hold at least width * height ints; it is reused for every image
		// and never allocated here.
		int total = width * height;
		while ( pos < total )
		{
			int packed = stream.readUnsignedByte() & 0xff;
			// With indexBits 4, byte 0x35 decodes to a run of 3 + 1 = 4 pixels of colour 5 from
			// the chosen palette.
			int runLength = ( packed >> indexBits ) + 1;
			int argb = palettes[ paletteIndex ][ packed & indexMask ];
			int end = pos + runLength;
			while ( pos < end )
			{
				pixelBuffer[ pos++ ] = argb;
			}
		}
		stream.close();
		if ( gameState != 5 )
		{
			// Outside state 5 the palettes are dropped once the image is built; in state 5 they
			// stay for later loads to reuse.
			palettes = null;
		}
		return Image.createRGBImage( pixelBuffer, width, height, true );
	}

	private static void loadData()
	{
		try
		{
			// Sections are read in file order, so the order of these calls must match the file
			// layout. loadBlocks must come before loadNavigators because the linking pass needs
			// BlockTable.count and its entries.
			DataInputStream stream = new DataInputStream( dataFile.getClass().getResourceAsStream( dataFile ) );
			int headerSize = stream.readUnsignedShort() * 4;
			stream.skipBytes( headerSize );
			loadTexts( stream );
			loadMap( stream );
			loadBlocks( stream );
			loadNavigators( stream );
			stream.close();
			return;
		}
		catch ( Exception ex )
		{
			// Any read failure ends loading here without a report, leaving later sections unread
			// and their fields unset.
			return;
		}
	}

	private static void loadTexts( DataInputStream stream ) throws Exception
	{
		int count = stream.readUnsignedShort();
		// The per-string offset table is skipped; the strings are read one after another as UTF
		// entries.
		stream.skipBytes( count * 4 );
		strings = new String[ count ];
		for ( int i = 0; i < count; i++ )
		{
			strings[ i ] = stream.readUTF();
		}
	}

	private static void loadMap( DataInputStream stream ) throws Exception
	{
		int sectionCount = stream.readUnsignedShort();
		byte[] offsets = new byte[ sectionCount * 4 ];
		stream.readFully( offsets );
		stream.readUnsignedShort();
		stream.readUnsignedShort();
		mapWidth = stream.readUnsignedShort();
		mapHeight = stream.readUnsignedShort();
		tileWidth = stream.readUnsignedShort();
		tileHeight = stream.readUnsignedShort();
		// The first offset, minus the 12 bytes of the six unsigned shorts just read, gives the
		// size of the tile data.
		int dataLength = readInt( offsets, 0 ) - 12;
		mapData = new byte[ dataLength ];
		stream.readFully( mapData );
		// tiles are 16 pixels, the view is 176 x 220
		maxScrollX = ( mapWidth << 4 ) - 176 - 1;
		maxScrollY = ( mapHeight << 4 ) - 220 - 1;
	}

	private static void loadBlocks( DataInputStream stream ) throws Exception
	{
		stream.skipBytes( stream.readUnsignedShort() * 4 );
		BlockTable.load( stream );
	}

	private static void loadNavigators( DataInputStream stream ) throws Exception
	{
		int count = stream.readUnsignedShort();
		Navigator.list = new Navigator[ count ];
		for ( int i = 0; i < count; i++ )
		{
			stream.skipBytes( 2 );
			Navigator.list[ i ] = new Navigator();
			Navigator.list[ i ].id = i;
			Navigator.list[ i ].load( stream );
		}
		// Second pass: every navigator must exist before block entries can be linked to them by
		// navigatorId.
		for ( int i = 0; i < BlockTable.count; i++ )
		{
			BlockTable.all[ i ].sprite = Navigator.list[ BlockTable.all[ i ].spriteId ];
		}
	}

	private static void updateMenu()
	{
		switch ( currentScreen )
		{
		case 101:
			// Main menu: the selection index picks the mode, and each branch sets the competition
			// fields before leaving.
			if ( isKeyPressed( 8448 ) )
			{
				mainMenuChoice = selectedIndex;
				quickMatch = false;
				if ( selectedIndex == 0 )
				{
					// quick match between two random teams
					quickMatch = true;
					durationIndex = 0;
					competitionMode = 0;
					// Team 48 is chosen only when the random value is below 2; otherwise the home
					// team is drawn from the regular range.
					if ( randomRange( 0, 100 ) < 2 )
					{
						teams[ 0 ] = 48;
					}
					else
					{
						teams[ 0 ] = randomRange( 0, 48 );
					}
					// Redraws the away team until it differs from the home team.
					do
					{
						teams[ 1 ] = randomRange( 0, 48 );
					}
					while ( teams[ 0 ] == teams[ 1 ] );
					loadTeam( 0, teams[ 0 ], 0 );
					loadTeam( 1, teams[ 1 ], 0 );
					extraTimeEnabled = false;
					penaltiesEnabled = false;
					kitChoice = 0;
					// If both kits have the same colour byte, the away side is switched to its
					// alternative kit.
					if ( kitColorIds[ 0 ] == kitColorIds[ 1 ] )
					{
						kitChoice = 1;
						loadTeam( 1, teams[ 1 ], 1 );
					}
					setScreen( 104 );
					return;
				}
				if ( selectedIndex == 1 )
				{
					setScreen( 102 );
					competitionMode = 0;
					return;
				}
				if ( selectedIndex == 2 )
				{
					setScreen( 123 );
					round = 0;
					competitionMode = 1;
					return;
				}
				if ( selectedIndex == 3 )
				{
					setScreen( 123 );
					round = 0;
					competitionMode = 2;
					extraTimeEnabled = false;
					penaltiesEnabled = false;
					return;
				}
				if ( selectedIndex == 4 )
				{
					loadTeam( 0, 36, 0 );
					loadTeam( 1, 37, 0 );
					matchType = 2;
					setScreenState( 6 );
					return;
				}
				if ( selectedIndex == 5 )
				{
					setScreen( 125 );
					return;
				}
				if ( selectedIndex == 6 )
				{
					setScreen( 120 );
					return;
				}
				if ( selectedIndex == 7 )
				{
					setScreen( 119 );
					return;
				}
				if ( selectedIndex == 8 )
				{
					quitMode = 1;
					setScreen( 124 );
					return;
				}
			}
			break;

		case 102:
			if ( isKeyPressed( 8448 ) )
			{
				setScreen( 103 );
				matchDuration = timeLimits[ durationIndex ] * 60 * 1000;
				if ( competitionMode == 0 )
				{
					// In a friendly, extra time and penalties are both on only when the
					// extraTimeChoice choice is 0.
					penaltiesEnabled = extraTimeEnabled = extraTimeChoice == 0;
					return;
				}
				break;
			}
			if ( isKeyPressed( 4096 ) )
			{
				setScreen( 101 );
				return;
			}
			break;

		case 103:
			if ( isKeyPressed( 8448 ) )
			{
				redraw = true;
				// In a cup or league the picked team id is turned into its slot in
				// competitionTeams once pickCompetitionTeams has filled that table; userSlot and teams[0]
				// then hold the slot, not the id.
				if ( competitionMode == 1 && pickSlot == 0 )
				{
					pickCompetitionTeams( levelIndex == 0, competitorCount, competitorCount + competitionType / 2 * 16 );
					for ( int i = 0; i < competitorCount; i++ )
					{
						if ( competitionTeams[ i ] == selectedIndex )
						{
							teams[ 0 ] = i;
							userSlot = i;
						}
					}
					// Cup groups are four consecutive slots, so slot 13 belongs to group 3.
					groupIndex = userSlot >> 2;
					setScreen( 113 );
					return;
				}
				if ( competitionMode == 2 && pickSlot == 0 )
				{
					pickCompetitionTeams( levelIndex == 0, competitorCount, competitorCount + competitionType / 2 * 16 );
					for ( int i = 0; i < competitorCount; i++ )
					{
						if ( competitionTeams[ i ] == selectedIndex )
						{
							teams[ 0 ] = i;
							userSlot = i;
						}
					}
					setScreen( 113 );
				}
				else
				{
					teams[ pickSlot ] = selectedIndex;
					// After the home pick the cursor moves to the away pick, starting on team 1 if
					// home is team 0 and on team 0 otherwise, so the two defaults never match.
					if ( pickSlot == 0 )
					{
						pickSlot++;
						if ( teams[ 0 ] == 0 )
						{
							selectedIndex = 1;
						}
						else
						{
							selectedIndex = 0;
						}
						teams[ 1 ] = selectedIndex;
						loadTeam( pickSlot, selectedIndex, 0 );
					}
					else
					{
						kitChoice = 0;
						if ( kitColorIds[ 0 ] == kitColorIds[ 1 ] )
						{
							kitChoice = 1;
							loadTeam( 1, teams[ 1 ], 1 );
						}
						setScreen( 104 );
					}
				}
			}
			else if ( isKeyPressed( 4096 ) )
			{
				redraw = true;
				if ( pickSlot > 0 )
				{
					pickSlot--;
					selectedIndex = teams[ pickSlot ];
					loadTeam( pickSlot, selectedIndex, 0 );
				}
				else
				{
					setScreen( 102 );
				}
			}
			if ( pickSlot < 2 )
			{
				// team grid: 8 columns; ids 0-31 form one block and 32-47 another, and blockSize
				// is the size of the cursor's block, 32 or 16
				int blockSize = ( 2 - selectedIndex / 32 ) * 16;
				if ( isKeyPressed( 85 ) )
				{
					redraw = true;
					if ( isKeyPressed( 4 ) )
					{
						// At a right edge in a friendly or competition type 2, the cursor jumps
						// between blocks: from the 32 block to id 32, from the 16 block to 48 % 48
						// = 0. Other competitions step on to the next row but stop at the block's
						// last id, 31 or 47.
						if ( selectedIndex % 8 == 7 )
						{
							if ( competitionMode == 0 )
							{
								selectedIndex = ( 32 + blockSize % 32 ) % 48;
							}
							else if ( competitionType == 2 )
							{
								selectedIndex = ( 32 + blockSize % 32 ) % 48;
							}
							else if ( selectedIndex != 32 + blockSize % 32 - 1 )
							{
								selectedIndex++;
							}
						}
						else
						{
							selectedIndex++;
						}
					}
					else if ( isKeyPressed( 64 ) )
					{
						// At a left edge the cursor jumps to the other block's top-right cell, 7
						// or 39, in the wrapping modes; otherwise it stops at the block's first
						// id, 0 or 32.
						if ( selectedIndex % 8 == 0 )
						{
							if ( competitionMode == 0 )
							{
								selectedIndex = selectedIndex > 31 ? 7 : 39;
							}
							else if ( competitionType == 2 )
							{
								selectedIndex = selectedIndex > 31 ? 7 : 39;
							}
							else if ( selectedIndex != blockSize % 32 * 2 )
							{
								selectedIndex--;
							}
						}
						else
						{
							selectedIndex--;
						}
					}
					else if ( isKeyPressed( 1 ) )
					{
						if ( selectedIndex % 32 / 8 > 0 )
						{
							selectedIndex -= 8;
						}
					}
					else if ( isKeyPressed( 16 ) && selectedIndex % 32 / 8 < blockSize / 8 - 1 )
					{
						selectedIndex += 8;
					}
					loadTeam( pickSlot, selectedIndex, 0 );
					teams[ pickSlot ] = selectedIndex;
					return;
				}
			}
			break;

		case 104:
			if ( isKeyPressed( 8448 ) )
			{
				if ( quickMatch )
				{
					matchType = 0;
					setScreenState( 6 );
				}
				else
				{
					setScreen( 109 );
				}
			}
			else if ( competitionMode == 0 && isKeyPressed( 4096 ) )
			{
				if ( quickMatch )
				{
					setScreen( 101 );
				}
				else
				{
					setScreen( 103 );
				}
			}
			if ( isKeyPressed( 68 ) )
			{
				if ( isKeyPressed( 64 ) )
				{
					// kitChoice cycles 0..3; its high bit is the home kit and its low bit the away
					// kit, so 3 puts both sides in their alternative kits.
					kitChoice = wrapIndex( --kitChoice, 4 );
				}
				else
				{
					kitChoice = wrapIndex( ++kitChoice, 4 );
				}
				if ( competitionMode == 0 )
				{
					loadTeam( 0, teams[ 0 ], kitChoice / 2 );
					loadTeam( 1, teams[ 1 ], kitChoice % 2 );
					return;
				}
				loadTeam( 0, competitionTeams[ teams[ 0 ] ], kitChoice / 2 );
				loadTeam( 1, competitionTeams[ teams[ 1 ] ], kitChoice % 2 );
				return;
			}
			break;

		case 105:
			if ( isKeyPressed( 4096 ) )
			{
				if ( halfTime )
				{
					setScreen( 3 );
				}
				else
				{
					setScreen( 108 );
				}
				swapFirst = -1;
			}
			moveCursor( 11 );
			if ( isKeyPressed( 256 ) )
			{
				// first press marks a player, second press swaps him with the selected one
				if ( swapFirst == -1 )
				{
					swapFirst = selectedIndex;
				}
				else if ( swapFirst != selectedIndex )
				{
					swapPlayers( swapFirst, selectedIndex );
					swapFirst = -1;
				}
				redraw = true;
			}
			if ( isKeyPressed( 512 ) && swapFirst >= 0 )
			{
				swapFirst = -1;
				redraw = true;
				return;
			}
			break;

		case 106:
			if ( isKeyPressed( 8448 ) )
			{
				// teamRecords hold wins, draws and losses per team, 4 bytes each
				if ( competitionMode == 0 )
				{
					setScreen( 101 );
					// Friendly results are counted under the home team id; competition results
					// further down go through competitionTeams because teams[0] holds a slot.
					if ( Match.homeTeam.score > Match.awayTeam.score && teamRecords[ 4 * teams[ 0 ] ] < 127 )
					{
						teamRecords[ 4 * teams[ 0 ] ]++;
					}
					else if ( Match.homeTeam.score == Match.awayTeam.score && teamRecords[ 4 * teams[ 0 ] + 1 ] < 127 )
					{
						teamRecords[ 4 * teams[ 0 ] + 1 ]++;
					}
					else if ( teamRecords[ 4 * teams[ 0 ] + 2 ] < 127 )
					{
						teamRecords[ 4 * teams[ 0 ] + 2 ]++;
					}
				}
				else
				{
					if ( Match.homeTeam.score > Match.awayTeam.score )
					{
						// lastResult is 3 for a win, 2 for a draw and 1 for a loss; the cup's
						// final check reads 1 as elimination.
						lastResult = 3;
						if ( teamRecords[ 4 * competitionTeams[ teams[ 0 ] ] ] < 127 )
						{
							teamRecords[ 4 * competitionTeams[ teams[ 0 ] ] ]++;
						}
					}
					else if ( Match.homeTeam.score == Match.awayTeam.score )
					{
						lastResult = 2;
						if ( teamRecords[ 4 * competitionTeams[ teams[ 0 ] ] + 1 ] < 127 )
						{
							teamRecords[ 4 * competitionTeams[ teams[ 0 ] ] + 1 ]++;
						}
					}
					else
					{
						lastResult = 1;
						if ( teamRecords[ 4 * competitionTeams[ teams[ 0 ] ] + 2 ] < 127 )
						{
							teamRecords[ 4 * competitionTeams[ teams[ 0 ] ] + 2 ]++;
						}
					}
					if ( competitionMode == 1 )
					{
						playCupRound();
						// Cup rounds run 0..6 and round 7 means finished; the 16-team cup (type 1)
						// skips round 3 because it has one fewer knockout round.
						round++;
						if ( round == 3 && competitionType == 1 )
						{
							round++;
						}
						// Progress is saved only while the cup is still running for the user.
						if ( round < 7 && !eliminated )
						{
							syncRecordStore( true, "cup_sav" + competitionType );
						}
					}
					else
					{
						updateStandings();
						syncRecordStore( true, "league_sav" + competitionType );
					}
				}
				if ( competitionMode == 1 )
				{
					if ( round == 7 )
					{
						setScreen( 111 );
					}
					else
					{
						setScreen( 118 );
					}
				}
				else if ( competitionMode == 2 )
				{
					// A league ends after competitorCount - 1 rounds, when the final screen is
					// shown.
					if ( round == competitorCount - 1 )
					{
						setScreen( 122 );
					}
					else
					{
						setScreen( 118 );
					}
				}
				else
				{
					setScreen( 118 );
				}
				syncGameSave( true );
				return;
			}
			break;

		case 107:
			if ( isKeyPressed( 4352 ) )
			{
				// Preset 2 uses the default offsets; other settings map the levels to offsets,
				// e.g. attack 7 and defence 3 give offsetX (5 - 7) << 1 = -4 and offsetY (3 - 5)
				// << 1 = -4.
				if ( tacticsPreset == 2 )
				{
					Match.homeTeam.attackShift = defaultOffsetX;
					Match.homeTeam.defenceShift = defaultOffsetY;
				}
				else
				{
					Match.homeTeam.attackShift = ( 5 - attackLevel ) << 1;
					Match.homeTeam.defenceShift = ( defenseLevel - 5 ) << 1;
				}
				if ( halfTime )
				{
					setScreen( 3 );
				}
				else
				{
					setScreen( 108 );
				}
			}
			if ( selectedIndex == 0 )
			{
				if ( isKeyPressed( 4 ) )
				{
					formationIndex = wrapIndex( ++formationIndex, formCount );
					Match.homeTeam.setFormation( formationIndex );
					redraw = true;
				}
				else if ( isKeyPressed( 64 ) )
				{
					formationIndex = wrapIndex( --formationIndex, formCount );
					Match.homeTeam.setFormation( formationIndex );
					redraw = true;
				}
			}
			if ( selectedIndex == 1 )
			{
				if ( isKeyPressed( 4 ) )
				{
					tacticsPreset = wrapIndex( ++tacticsPreset, 5 );
				}
				else if ( isKeyPressed( 64 ) )
				{
					tacticsPreset = wrapIndex( --tacticsPreset, 5 );
				}
				// Each preset fixes an attack/defence pair, from full defence at 0 to full attack
				// at 4.
				if ( tacticsPreset == 4 )
				{
					defenseLevel = 0;
					attackLevel = 10;
				}
				else if ( tacticsPreset == 3 )
				{
					defenseLevel = 3;
					attackLevel = 7;
				}
				else if ( tacticsPreset == 2 )
				{
					attackLevel = 5;
					defenseLevel = 5;
				}
				else if ( tacticsPreset == 1 )
				{
					defenseLevel = 7;
					attackLevel = 3;
				}
				else if ( tacticsPreset == 0 )
				{
					defenseLevel = 10;
					attackLevel = 0;
				}
			}
			// attack and defence always add up to 10
			if ( selectedIndex == 2 )
			{
				if ( isKeyPressed( 4 ) && attackLevel < 10 )
				{
					attackLevel++;
				}
				else if ( isKeyPressed( 64 ) && attackLevel > 0 )
				{
					attackLevel--;
				}
				defenseLevel = 10 - attackLevel;
			}
			else if ( selectedIndex == 3 )
			{
				if ( isKeyPressed( 4 ) && defenseLevel < 10 )
				{
					defenseLevel++;
				}
				else if ( isKeyPressed( 64 ) && defenseLevel > 0 )
				{
					defenseLevel--;
				}
				attackLevel = 10 - defenseLevel;
			}
			moveCursor( 2 );
			return;

		case 108:
			// Competitions get one more menu entry: mode 0 gives 4, modes 1 and 2 give 4 + 1.
			moveCursor( 4 + ( competitionMode + 1 >> 1 ) );
			if ( isKeyPressed( 8448 ) )
			{
				if ( selectedIndex == 0 )
				{
					matchType = 0;
					setScreenState( 6 );
					return;
				}
				if ( selectedIndex == 1 )
				{
					setScreen( 105 );
					return;
				}
				if ( selectedIndex == 2 )
				{
					setScreen( 107 );
					return;
				}
				if ( selectedIndex == 3 )
				{
					// In a competition entry 3 starts a match of type 3; in a friendly it returns
					// to the main menu.
					if ( competitionMode != 0 )
					{
						matchType = 3;
						setScreenState( 6 );
						return;
					}
					setScreen( 101 );
					return;
				}
				setScreen( 101 );
				return;
			}
			if ( isKeyPressed( 4096 ) )
			{
				setScreen( 109 );
				return;
			}
			break;

		case 109:
			if ( isKeyPressed( 8448 ) )
			{
				setScreen( 108 );
				return;
			}
			if ( isKeyPressed( 4096 ) )
			{
				setScreen( 104 );
				return;
			}
			break;

		case 110:
			moveCursor( 2 );
			if ( isKeyPressed( 4096 ) )
			{
				setScreen( 123 );
				return;
			}
			if ( isKeyPressed( 8448 ) )
			{
				if ( competitionMode == 1 )
				{
					if ( selectedIndex == 0 )
					{
						// Even competition types have 32 competitors and odd types 16.
						competitorCount = 32 - competitionType % 2 * 16;
						resetCup();
						setScreen( 117 );
						knockoutRound = false;
						return;
					}
					// Continuing is allowed only when round is above 0, which here can only come
					// from the syncRecordStore read on screen 123.
					if ( round > 0 )
					{
						setScreen( 111 );
						loadTeam( 0, competitionTeams[ userSlot ], 0 );
						return;
					}
					break;
				}
				if ( selectedIndex == 0 )
				{
					competitorCount = 32 - competitionType % 2 * 16;
					// The league set-up calls run in this order, each building on the state left
					// by the one before, before the first fixture is shown.
					allocPairTable();
					buildRoundRobin();
					initTeamOrder();
					resetStats();
					setScreen( 117 );
					return;
				}
				if ( round > 0 )
				{
					setScreen( 122 );
					loadTeam( 0, competitionTeams[ userSlot ], 0 );
					return;
				}
			}
			break;

		case 111:
			// find the user's opponent for the current cup round
			if ( round == 0 )
			{
				// Rounds 0 to 2 are the group stage inside a block of four slots; slot 13 meets
				// 12, then 15, then 3 * 4 + 3 - 1 = 14.
				if ( userSlot % 2 == 0 )
				{
					opponentSlot = ( byte )( userSlot + 1 );
				}
				else
				{
					opponentSlot = ( byte )( userSlot - 1 );
				}
			}
			else if ( round == 1 )
			{
				if ( userSlot % 4 / 2 == 0 )
				{
					opponentSlot = ( byte )( userSlot + 2 );
				}
				else
				{
					opponentSlot = ( byte )( userSlot - 2 );
				}
			}
			else if ( round == 2 )
			{
				opponentSlot = ( byte )( groupIndex * 4 + 3 - userSlot % 4 );
			}
			else if ( round < 7 )
			{
				if ( eliminated )
				{
					setScreen( 112 );
					return;
				}
				int position;
				// Finds the user's place in this round's bracket slice, which holds 2^(7 - round)
				// entries; the opponent is the other entry of the same even/odd pair.
				for ( position = 0; position < POWERS_OF_TWO[ 7 - round ]
						&& bracket[ ROUND_OFFSETS[ round - 3 ] + position ] != userSlot; position++ )
				{
					// searching for the user's position in the bracket
				}
				if ( position % 2 == 0 )
				{
					opponentSlot = bracket[ ROUND_OFFSETS[ round - 3 ] + position + 1 ];
				}
				else
				{
					opponentSlot = bracket[ ROUND_OFFSETS[ round - 3 ] + position - 1 ];
				}
			}
			else if ( round == 7 )
			{
				// After the last round, a stored loss leads to the exit screen and anything else
				// to the trophy screen.
				if ( lastResult == 1 )
				{
					setScreen( 112 );
					return;
				}
				setScreen( 113 );
				syncGameSave( true );
				return;
			}
			teams[ 1 ] = opponentSlot;
			loadTeam( 1, competitionTeams[ teams[ 1 ] ], 0 );
			// Extra time and penalties apply only in knockout rounds, those after round 2.
			extraTimeEnabled = penaltiesEnabled = round > 2;
			setScreen( 114 );
			return;

		case 112:
			if ( isKeyPressed( 8448 ) )
			{
				setScreen( 101 );
				round = 0;
				return;
			}
			break;

		case 113:
			if ( isKeyPressed( 8448 ) )
			{
				if ( competitionMode == 1 )
				{
					if ( round == 7 )
					{
						recordHallOfFame();
						setScreen( 125 );
						round = 0;
						syncRecordStore( true, "cup_sav" + competitionType );
						return;
					}
					// The group-stage results screen follows the last group round (3, or 4 for odd
					// cup types) and the start of the cup.
					if ( round == 3 + competitionType % 2 )
					{
						setScreen( 111 );
						return;
					}
					if ( round == 0 )
					{
						setScreen( 111 );
						return;
					}
					break;
				}
				// For a league, round 0 starts the fixtures; any later visit means the league is
				// won.
				if ( round == 0 )
				{
					setScreen( 122 );
					return;
				}
				recordHallOfFame();
				setScreen( 125 );
				round = 0;
				syncRecordStore( true, "league_sav" + competitionType );
				return;
			}
			break;

		case 114:
			if ( isKeyPressed( 8448 ) )
			{
				setScreen( 116 );
				if ( competitionMode == 1 )
				{
					listCupFixtures();
					if ( round < 3 )
					{
						// knockoutRound is set only for rounds 3 and above, so group matches stay
						// false.
						knockoutRound = false;
					}
					else
					{
						knockoutRound = true;
					}
				}
				else if ( leagueOver )
				{
					round = 0;
					syncRecordStore( true, "league_sav" + competitionType );
					setScreen( 101 );
					leagueOver = false;
				}
				else
				{
					buildMatchList();
				}
			}
			else if ( isKeyPressed( 4096 ) )
			{
				setScreen( 101 );
			}
			if ( competitionMode == 1 )
			{
				if ( isKeyPressed( 4 ) )
				{
					// The cursor pages through the groups of four, for example 32 competitors give
					// 8 pages.
					selectedIndex = wrapIndex( ++selectedIndex, competitorCount >> 2 );
					return;
				}
				if ( isKeyPressed( 64 ) )
				{
					selectedIndex = wrapIndex( --selectedIndex, competitorCount >> 2 );
					return;
				}
				break;
			}
			moveCursor( competitorCount - 3 );
			return;

		case 115:
			if ( isKeyPressed( 8448 ) )
			{
				if ( round == 3 + competitionType % 2 && competitionMode == 1 )
				{
					setScreen( 126 );
					return;
				}
				if ( competitionMode == 1 )
				{
					setScreen( 111 );
					return;
				}
				setScreen( 114 );
				return;
			}
			break;

		case 116:
			if ( isKeyPressed( 8448 ) )
			{
				setScreen( 104 );
				return;
			}
			break;

		case 119:
			if ( isKeyPressed( 4352 ) )
			{
				setScreen( 101 );
				return;
			}
			break;

		case 120:
			if ( isKeyPressed( 4096 ) )
			{
				if ( halfTime )
				{
					setScreen( 3 );
					return;
				}
				setScreen( 101 );
				return;
			}
			break;

		case 121:
			if ( isKeyPressed( 4352 ) )
			{
				setScreen( 120 );
				return;
			}
			break;

		case 122:
			// Runs without a key press, so every visit either closes the league or moves it on by
			// one round.
			if ( round == competitorCount - 1 )
			{
				sortRankOrder();
				// A leaguePosition of 0 goes to the trophy screen; any other value shows the table
				// once more and marks the league as over.
				if ( leaguePosition == 0 )
				{
					setScreen( 113 );
					return;
				}
				setScreen( 114 );
				leagueOver = true;
				return;
			}
			round++;
			if ( round == 1 )
			{
				buildMatchList();
				setScreen( 114 );
				return;
			}
			sortRankOrder();
			setScreen( 115 );
			return;

		case 123:
			if ( isKeyPressed( 8448 ) )
			{
				// The highlighted row becomes competitionType, which also sets the save name, so
				// each type has its own save.
				competitionType = selectedIndex;
				round = 0;
				if ( competitionMode == 1 )
				{
					syncRecordStore( false, "cup_sav" + competitionType );
				}
				else
				{
					// Leagues start at 32 competitors before any saved state is read; screen 110
					// sets the real count when a new league starts.
					competitorCount = 32;
					leaguePosition = 0;
					allocPairTable();
					syncRecordStore( false, "league_sav" + competitionType );
				}
				setScreen( 110 );
			}
			else if ( isKeyPressed( 4096 ) )
			{
				setScreen( 101 );
			}
			moveCursor( 3 );
			return;

		case 124:
			if ( isKeyPressed( 8448 ) )
			{
				if ( selectedIndex == 0 )
				{
					// quitMode 0 ends the current match and goes back to the menus; quitMode 1,
					// set from the main menu, leaves the game.
					if ( quitMode == 0 )
					{
						finishMatch();
						resumeScreen = 101;
						halfTime = false;
					}
					else
					{
						stopGame();
					}
				}
				else if ( halfTime )
				{
					setScreen( 3 );
				}
				else
				{
					setScreen( 101 );
				}
			}
			moveCursor( 2 );
			return;

		case 125:
			if ( isKeyPressed( 4352 ) )
			{
				setScreen( 101 );
				return;
			}
			break;

		case 126:
			if ( isKeyPressed( 8448 ) )
			{
				// After the knockout draw, an eliminated user goes to the exit screen and anyone
				// else to the results screen.
				if ( !eliminated )
				{
					setScreen( 113 );
					return;
				}
				setScreen( 112 );
				return;
			}
			if ( isKeyPressed( 4 ) )
			{
				selectedIndex = wrapIndex( ++selectedIndex, competitorCount >> 2 );
				return;
			}
			if ( isKeyPressed( 64 ) )
			{
				selectedIndex = wrapIndex( --selectedIndex, competitorCount >> 2 );
			}
			break;

		default:
			break;
		}
	}

	/*
	 * Holds the menu, squad, fixture and name-entry screens of a football game as static state on one
	 * Canvas. setScreen switches currentScreen and resets the shared cursor, timers and scroll offsets,
	 * and it loads the data some screens need. Each draw routine reads currentScreen, competitionMode and
	 * halfTime to choose what it paints, and most also poll isKeyPressed, so painting and input
	 * handling happen in the same call. Scrolling text is driven by counters such as scrollOffset and
	 * titleScrollX that shift by a fixed step on every call and wrap back to a start value. All drawing
	 * goes through the static graphics field, which must be set before any draw routine runs.
	 */

    /**
     * Resets the shared per-screen state, then does the setup the target screen needs; every
     * screen change is expected to go through here so that no cursor or scroll offset carries over
     * from the last screen.
     */
    public static final void setScreen(int screenId) {
        currentScreen = screenId;
        redraw = true;
        blinkTimer = 0;
        selectedIndex = 0;
        titleScrollX = SCREEN_WIDTH;
        scrollOffset = 130;
        // Clears stageData[11], the phase or chosen player of a drawStage scene, on every switch,
        // so a value left by the previous screen is not carried into the next one.
        stageData[11] = 0;
        if (screenId == 103) {
            if (competitionType == 1) {
                selectedIndex = 32;
            }
            pickSlot = 0;
            // Both teams entries start on the same index, 0, or 32 when competitionType is 1.
            teams[0] = teams[1] = selectedIndex;
            loadTeam(pickSlot, selectedIndex, 0);
        } else if (screenId == 117) {
            nameCursor = 0;
            for (int i = 0; i < 10; i++) {
                // Blanks the whole name buffer so the new entry starts empty and the cursor begins
                // at position 0.
                charBuffer[i] = 0;
            }
        } else if (screenId == 124) {
            selectedIndex = 1;
        } else if (screenId == 106) {
            scrollOffset = 148;
        } else if (screenId == 114 || screenId == 126) {
            if (competitionMode == 1) {
                selectedIndex = groupIndex;
            } else {
                selectedIndex = leaguePosition;
                // Keeps a four-row window inside the list: with competitorCount 10 and leaguePosition 8 the
                // cursor starts at 6.
                if (selectedIndex > competitorCount - 4) {
                    selectedIndex = competitorCount - 4;
                }
            }
        } else if (screenId == 101) {
            selectedIndex = mainMenuChoice;
        } else if (screenId == 125) {
            if (hallOfFameCount == 0) {
                // With no hall-of-fame rows there is no team to show, so side 0 gets Navigator's
                // neutral grey kit (style -3).
                Navigator.loadKit(0, -3, 0, 0, 0);
            } else {
                // The cursor starts on the last used row: a hallOfFameCount of 3 selects row 2.
                selectedIndex = hallOfFameCount - 1;
                loadTeam(0, hallOfFame[selectedIndex][1], 0);
            }
            stageData[0] = 0;
        } else if (screenId == 113) {
            stageData[0] = 0;
            stageData[1] = 0;
        } else if (screenId == 112) {
            stageData[0] = 0;
        } else if (screenId == 104 && competitionMode != 0) {
            kitChoice = 0;
            // kitChoice is 0 at this point, so both calls pass 0 as their third argument.
            loadTeam(0, competitionTeams[teams[0]], kitChoice / 2);
            loadTeam(1, competitionTeams[teams[1]], kitChoice % 2);
            // Both kits have the same colour byte, so the away side is switched to its alternative
            // kit: the repeated load differs only in its third argument, which becomes 1 % 2 = 1.
            if (kitColorIds[0] == kitColorIds[1]) {
                kitChoice = 1;
                loadTeam(kitChoice, competitionTeams[teams[kitChoice]], kitChoice % 2);
            }
        }
    }

    /**
     * Wraps an index into 0..size-1, e.g. -1 with size 11 gives 10 and 11 gives 0; this only holds
     * for values from -size upward.
     */
    private static int wrapIndex(int value, int size) {
        return (value + size) % size;
    }

    /**
     * Moves the shared cursor by one on key mask 16 or 1 and wraps it over itemCount entries;
     * redraw is set only when the cursor moved.
     */
    private static void moveCursor(int itemCount) {
        if (isKeyPressed(16)) {
            selectedIndex = wrapIndex(++selectedIndex, itemCount);
            redraw = true;
        } else if (isKeyPressed(1)) {
            selectedIndex = wrapIndex(--selectedIndex, itemCount);
            redraw = true;
        }
    }

    private static void drawSquadPanel() {
        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        graphics.setColor(0x677075);
        graphics.fillRect(100, 55, 78, 127);

        // On layout 109 the bottom strip of the panel is painted black behind the third label.
        if (currentScreen == 109) {
            graphics.setColor(COLOR_BLACK);
            graphics.fillRect(100, 169, 78, 13);
        }
        drawCornerBorder(100, 55, 78, 127);

        if (halfTime) {
            drawMatchBadge(0, 106, 42);
        } else if (competitionMode == 0) {
            // In the friendly mode teams[0] is drawn directly; the other modes first map it
            // through competitionTeams.
            drawBadge(graphics, teams[0], 106, 42);
        } else {
            drawBadge(graphics, competitionTeams[teams[0]], 106, 42);
        }
        drawFontText(graphics, slotNames[0], 124, 45, 1, 0, 0);

        drawMiniMap(106, 58);

        if (currentScreen == 105) {
            for (int i = 0; i < 4; i++) {
                // Shows the first four flags of the selected player's seven-byte record as 4 minus
                // the flag, so a flag of 1 draws a value of 3.
                drawRatingBar(3 - playerRatings[selectedIndex * 7 + i] + 1, 4, 130, 147 + 8 * i);
                if (i == 2 && selectedIndex == 0) {
                    // The selected row 0 uses strings[55] for its third label instead of
                    // strings[53].
                    drawFontText(graphics, strings[55], 107, 147 + 8 * i, 1, 0, 0);
                } else {
                    drawFontText(graphics, strings[51 + i], 107, 147 + 8 * i, 1, 0, 0);
                }
            }
            graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            BlockTable.menuFigure.animate();
            BlockTable.menuFigure.setAnimation(44, false);
            // The last argument is 2 only while row 0 is selected, otherwise 0.
            BlockTable.menuFigure.sprite.draw(graphics, 144, 129, BlockTable.menuFigure.flipX, BlockTable.menuFigure.flipY, BlockTable.menuFigure.frame, selectedIndex == 0 ? 2 : 0);
        } else if (currentScreen == 109) {
            graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            graphics.setColor(COLOR_BLACK);
            graphics.fillRect(114, 111, 47, 8);
            graphics.fillRect(114, 135, 47, 8);
            // The two sliders show attackLevel and defenseLevel, drawn on black strips 24 pixels apart.
            drawSlider(115, 112, 1, attackLevel);
            drawSlider(115, 136, 0, defenseLevel);

            drawFontText(graphics, strings[61], 138, 125, 1, 1, 0);
            drawFontText(graphics, strings[59], 138, 149, 1, 1, 0);
            drawFontText(graphics, strings[73], 138, 173, 1, 1, 0);
        }
    }

    /**
     * Draws a grey box with a button label strip and scrolls multi-line text through it; scrollOffset
     * supplies the y of the first line, so each call moves the text up by one pixel.
     */
    private static void drawScrollingTextBox(String text, int buttonLabelIndex) {
        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        graphics.setColor(0x7F7F7F);
        graphics.fillRect(5, 60, 166, 98);
        graphics.setColor(COLOR_BLACK);
        graphics.fillRect(5, 158, 166, 12);
        drawCornerBorder(5, 60, 166, 110);
        drawFontText(graphics, strings[buttonLabelIndex], CENTER_X, 161, 1, 1, 0);
        graphics.setClip(5, 60, 166, 98);
        int count;
        if (currentScreen == 119) {
            // Layout 119 centres its lines on x 88 (anchor 17, HCENTER with TOP); the others start
            // at x 15 (anchor 20, LEFT with TOP).
            count = drawWrappedText(text, CENTER_X, scrollOffset, 20, 0, 17);
        } else {
            count = drawWrappedText(text, 15, scrollOffset, 20, 0, 20);
        }
        // scroll up one pixel per frame and restart once the text has left the box
        scrollOffset--;
        // With five lines of 20 pixels the text restarts once scrollOffset drops below -50.
        if (scrollOffset + count * 20 < 50) {
            scrollOffset = 170;
        }
    }

    private static void drawPlayerList() {
        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        graphics.setColor(COLOR_BLACK);
        // Black frame first, then 11 grey rows 12 pixels apart, then a black column at the left
        // for the numbers.
        graphics.fillRect(-2, 46, 97, 136);
        drawCornerBorder(-2, 46, 97, 136);

        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        graphics.setColor(0x677075);
        for (int i = 0; i < 11; i++) {
            graphics.fillRect(0, 49 + i * 12, 92, 11);
        }

        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        graphics.setColor(COLOR_BLACK);
        graphics.fillRect(0, 47, 15, 134);

        int ypos = 51;
        for (int i = 0; i < 11; i++) {
            graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            if (currentScreen == 105) {
                // Highlights appear only on layout 105; a row that is both swapFirst and selected
                // shows the red swapFirst colour.
                if (i == swapFirst) {
                    graphics.setColor(0xFF0000);
                    graphics.fillRect(-2, ypos - 2, 94, 11);
                } else if (i == selectedIndex) {
                    graphics.setColor(0xFF9A3E);
                    graphics.fillRect(-2, ypos - 2, 94, 11);
                }
            }
            // Text styling is only switched for the selected row on layout 105 outside half time.
            drawFontText(graphics, strings[129 + Match.homeTeam.players[i].role], 3, ypos + 2, 1, 0, i == selectedIndex && currentScreen == 105 && !halfTime ? 1 : 0);
            drawFontText(graphics, squadNames[0][i], 19, ypos + 2, 1, 0, i == selectedIndex && currentScreen == 105 && !halfTime ? 1 : 0);
            ypos += 12;
        }
    }

    /**
     * Exchanges two players' seven-byte playerRatings records and their squadNames[0] labels; if either
     * index is 0 nothing is swapped, so the first record never moves.
     */
    static final void swapPlayers(int first, int second) {
        if (first * second == 0) {
            return;
        }
        // Converts the indexes to byte offsets; first / 7 below turns them back into list positions.
        first = first * 7;
        second = second * 7;

        byte flag;
        for (int i = 0; i < 7; i++) {
            flag = playerRatings[first + i];
            playerRatings[first + i] = playerRatings[second + i];
            playerRatings[second + i] = flag;
        }
        String name = squadNames[0][first / 7];
        squadNames[0][first / 7] = squadNames[0][second / 7];
        squadNames[0][second / 7] = name;
        if (halfTime) {
            // A swap made during half time sets the public squadChanged flag.
            squadChanged = true;
        }
    }

    /**
     * Draws the fixture box and scrolls the fixture list up through it, one pixel per call,
     * starting from scrollOffset.
     */
    private static void drawFixtures() {
        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        graphics.setColor(0x7F7F7F);
        graphics.fillRect(20, 67, 136, 100);
        graphics.setColor(COLOR_BLACK);
        graphics.fillRect(20, 155, 136, 12);
        String footer;
        if (competitionMode == 1) {
            int roundOffset;
            if (currentScreen == 115) {
                roundOffset = 4;
            } else {
                // Layout 115 subtracts 4 from round and the others 3; with round 5 on layout 115
                // the label is strings[95].
                roundOffset = 3;
            }
            if (!knockoutRound) {
                // In the cup group stage the footer is strings[93] followed by a plural "s".
                footer = new StringBuffer().append(strings[93]).append("s").toString();
            } else {
                footer = strings[94 + round - roundOffset];
            }
        } else {
            footer = strings[22];
        }
        drawFontText(graphics, footer, CENTER_X, 158, 1, 1, 0);
        drawCornerBorder(20, 67, 136, 100);
        shownFixtureCount = 0;
        // Counts fixture records until the -1 marker or until half of competitorCount is reached,
        // whichever comes first.
        while (shownFixtureCount < competitorCount >> 1 && roundMatches[shownFixtureCount * 4] != -1) {
            shownFixtureCount++;
        }
        drawY = scrollOffset;
        for (int i = 0; i < shownFixtureCount; i++) {
            // in the cup group stage every two fixtures get a group title
            if (i % 2 == 0 && !knockoutRound && competitionMode == 1) {
                drawY += 18;
                // Group titles are drawn only while they lie between y 72 and 142 inside the box.
                if (drawY > 67 + fontLineHeights[1] && drawY < 147 - fontLineHeights[1]) {
                    drawFontText(graphics, new StringBuffer().append(strings[93]).append(" ").append((char) ('A' + (i >> 1))).toString(), CENTER_X, drawY + 3, 1, 1, 0);
                }
            }
            drawY += 18;
            // Rows are drawn only between y 79 and 143; rows outside still advance drawY, so the
            // scroll stays consistent.
            if (drawY > 79 && drawY < 143) {
                // The entry equal to teams[0] blinks: its digit is hidden for five of every ten
                // frames.
                if (roundMatches[i * 4] != teams[0] || blinkTimer % 10 < 5) {
                    drawBadge(graphics, competitionTeams[roundMatches[i * 4]], 50, drawY);
                }
                drawFontText(graphics, teamShortNames[competitionTeams[roundMatches[i * 4]]], 32, drawY + 3, 1, 0, 0);
                if (roundMatches[i * 4 + 1] != teams[0] || blinkTimer % 10 < 5) {
                    drawBadge(graphics, competitionTeams[roundMatches[i * 4 + 1]], 113, drawY);
                }
                drawFontText(graphics, teamShortNames[competitionTeams[roundMatches[i * 4 + 1]]], 130, drawY + 3, 1, 0, 0);
                if (currentScreen == 115) {
                    // Only layout 115 prints the two score bytes of each record, such as "2 - 1".
                    drawFontText(graphics, new StringBuffer().append(roundMatches[i * 4 + 2]).append(" - ").append(roundMatches[i * 4 + 3]).toString(), CENTER_X, drawY + 3, 1, 1, 0);
                }
            }
        }
        scrollOffset--;
        // The cup group stage uses three 18-pixel steps per two fixtures; in the league mode four
        // fixtures give 72 pixels, so the list restarts at 122 once scrollOffset falls below 10.
        if (scrollOffset + shownFixtureCount * (!knockoutRound && competitionMode == 1 ? 3 : 2) * 18 / 2 < 82) {
            scrollOffset = 122;
        }
    }

    /**
     * Clips to a 39 by 44 box and draws coachPortraitImage when variant is 1, otherwise playerPortraitImage.
     */
    private static void drawPlayerIcon(int x, int y, int variant) {
        graphics.setClip(x, y, 39, 44);
        if (variant == 1) {
            graphics.drawImage(coachPortraitImage, x, y, 0);
        } else {
            graphics.drawImage(playerPortraitImage, x, y, 0);
        }
    }

    /**
     * Draws the name entry screen and handles its keys; it must run once per frame because the
     * auto-advance depends on letterKeyTicks counting calls.
     */
    private static void handleNameEntry() {
        drawHorizontalBand(80, 54);
        drawPlayerIcon(16, 97, 1);
        for (int i = 0; i < 10; i++) {
            if (charBuffer[i] != 0) {
                // The last argument switches the text style when nameEntryStage is 1, after the first
                // confirm.
                drawFontText(graphics, "" + charBuffer[i], 66 + i * 8, 108, 1, 0, nameEntryStage);
            }
        }

        // blinking cursor under the current character
        if (blinkTimer % 8 < 4 && nameEntryStage == 0) {
            graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            graphics.setColor(COLOR_WHITE);
            graphics.drawLine(66 + nameCursor * 8, 114, 66 + nameCursor * 8 + 6, 114);
        }
        // phone-keypad style entry: each key cycles through its group of letters
        if (isKeyPressed(49467) && nameEntryStage == 0) {
            if (isKeyPressed(1)) {
                charSetIndex = 0;
            } else if (isKeyPressed(2)) {
                charSetIndex = 1;
            } else if (isKeyPressed(16384)) {
                charSetIndex = 2;
            } else if (isKeyPressed(256)) {
                charSetIndex = 3;
            } else if (isKeyPressed(32768)) {
                charSetIndex = 4;
            } else if (isKeyPressed(32)) {
                charSetIndex = 5;
            } else if (isKeyPressed(16)) {
                charSetIndex = 6;
            } else if (isKeyPressed(8)) {
                charSetIndex = 7;
            }
            // Pressing the same group again steps through its letters and wraps: group 0 gives A,
            // B, C, then A again, and group 7 gives W to Z; a different group starts at its first
            // letter.
            if (charBuffer[nameCursor] >= charSets[charSetIndex] && charBuffer[nameCursor] < charSets[charSetIndex + 1] - 1) {
                charBuffer[nameCursor]++;
            } else {
                charBuffer[nameCursor] = charSets[charSetIndex];
            }
            // Restarts the idle count, so the cursor moves on by itself once the letter has stood
            // for about eleven calls.
            letterKeyTicks = 0;
        } else if (letterKeyTicks > 10 && charBuffer[nameCursor] != 0 && nameCursor < 9 && nameEntryStage == 0) {
            nameCursor++;
            letterKeyTicks = -1;
        } else if (isKeyPressed(4) && nameCursor < 9 && nameEntryStage == 0) {
            if (charBuffer[nameCursor] != 0) {
                nameCursor++;
            }
        } else if (isKeyPressed(64) && nameCursor > 0 && nameEntryStage == 0) {
            // Clears the current slot and steps back, leaving the earlier character in place to be
            // retyped or cleared again.
            charBuffer[nameCursor] = 0;
            nameCursor--;
        }

        if (isKeyPressed(8192)) {
            // The first confirm only moves to the confirm line, and only when at least one letter
            // exists.
            if (nameEntryStage == 0) {
                if (charBuffer[0] != 0) {
                    nameEntryStage++;
                }
            } else {
                setScreen(102);
                enteredName = "";
                // Builds the name from the leading non-zero characters; the buffer itself is left
                // as it is.
                for (int i = 0; i < 10; i++) {
                    if (charBuffer[i] == 0) {
                        break;
                    }
                    enteredName = new StringBuffer().append(enteredName).append(charBuffer[i]).toString();
                }
                nameEntryStage = 0;
            }
        } else if (isKeyPressed(4096)) {
            setScreen(110);
            nameEntryStage = 0;
            round = 0;
            if (competitionMode == 1) {
                // The record store name is the mode prefix followed by competitionType, e.g.
                // league_sav1 when competitionType is 1.
                syncRecordStore(false, new StringBuffer().append("cup_sav").append(competitionType).toString());
            } else {
                syncRecordStore(false, new StringBuffer().append("league_sav").append(competitionType).toString());
            }
            for (int i = 0; i < 10; i++) {
                charBuffer[i] = 0;
            }
        }

        if (letterKeyTicks >= 0) {
            letterKeyTicks++;
        }
    }

    /**
     * Stores in bestIndex the first of the 11 home players with the highest strength; on a tie the
     * earlier index is kept because the comparison is strict.
     */
    private static void findBestPlayer() {
        bestIndex = 0;
        int best = Match.homeTeam.players[0].rating;
        for (int i = 0; i < 11; i++) {
            if (best < Match.homeTeam.players[i].rating) {
                best = Match.homeTeam.players[i].rating;
                bestIndex = i;
            }
        }
    }

    /**
     * Two-stage screen driven by lineupStage: stage 0 lets the user pick one of 11 players, stage 1
     * names the strongest player and says whether the pick matched.
     */
    private static void drawLineupScreen() {
        drawHeader(strings[9], true, true, false, true);
        drawScrollingTitle();

        int spriteX = 0, spriteY = 0;
        if (lineupStage == 0) {
            spriteX = 150;
            spriteY = 159;
            drawHorizontalBand(50, 52);
            drawPlayerIcon(132, 42, 0);

            for (int i = 0; i < 3; i++) {
                drawFontText(graphics, strings[82 + i], 10, 64 + i * 12, 1, 0, 0);
            }

            drawHorizontalBand(110, 69);
            drawPlayerIcon(5, 142, 1);
            // three visible rows, scrolled so the selection stays on screen
            int firstRow;
            // With selectedIndex 7 the rows shown are 5, 6 and 7, so the selection sits on the
            // last visible row; moveCursor(11) keeps it at or below 10, so j never goes past 10.
            for (int j = firstRow = (selectedIndex > 2 ? selectedIndex - 2 : 0); j < firstRow + 3; j++) {
                if (j == selectedIndex) {
                    graphics.setColor(0xFF9900);
                } else {
                    graphics.setColor(0x7F7F7F);
                }
                graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                graphics.fillRect(50, 126 + 12 * (j - firstRow), 80, 12);
                drawFontText(graphics, strings[129 + Match.homeTeam.players[j].role], 53, 126 + 12 * (j - firstRow) + 3, 1, 0, j == selectedIndex ? 1 : 0);
                drawFontText(graphics, playerNames[j], 65, 126 + 12 * (j - firstRow) + 3, 1, 0, j == selectedIndex ? 1 : 0);
            }
            drawSelectArrows(90, 139, 22, 0);

            moveCursor(11);
        } else {
            spriteX = 20;
            spriteY = 100;

            findBestPlayer();

            drawHorizontalBand(68, 107);
            drawPlayerIcon(132, 48, 0);

            drawFontText(graphics, new StringBuffer().append(slotNames[0]).append(" ").append(strings[129 + Match.homeTeam.players[bestIndex].role]).append(" ").append(playerNames[bestIndex]).toString(), 15, 107, 1, 0, 0);
            drawFontText(graphics, strings[85], 15, 119, 1, 0, 0);

            int start;
            // lineupPick holds the stage 0 choice; strings[89] onward is shown on a match,
            // strings[86] onward otherwise.
            if (lineupPick == bestIndex) {
                start = 89;
            } else {
                start = 86;
            }
            for (int i = 0; i < 3; i++) {
                drawFontText(graphics, strings[start + i], 15, 131 + 12 * i, 1, 0, i == 2 ? 1 : 0);
            }
        }

        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        BlockTable.menuFigure.animate();
        BlockTable.menuFigure.setAnimation(46, false);
        BlockTable.menuFigure.sprite.draw(graphics, spriteX, spriteY, BlockTable.menuFigure.flipX, BlockTable.menuFigure.flipY, BlockTable.menuFigure.frame, 0);

        // Confirm first records the pick and moves to stage 1; a second confirm leaves for the
        // next screen of the current mode and resets the stage.
        if (isKeyPressed(8448)) {
            if (lineupStage == 0) {
                lineupPick = selectedIndex;
                lineupStage++;
            } else {
                if (competitionMode == 0) {
                    setScreen(101);
                } else if (competitionMode == 1) {
                    setScreen(115);
                } else {
                    setScreen(122);
                }
                lineupStage = 0;
            }
        }
    }

    /**
     * Paints the common frame of a screen, picks the scrolling header text for the current layout
     * and draws the title and the optional softkey labels.
     */
    private static void drawHeader(String title, boolean background, boolean streak, boolean hideLeft, boolean showRight) {
        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        if (background) {
            graphics.setColor(0x228855);
            graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            graphics.drawImage(bannerImage, 0, 27, 20);
            // The second copy of the banner is the 176 by 112 region drawn with transform 1 at y
            // 139.
            graphics.drawRegion(bannerImage, 0, 0, 176, 112, 1, 0, 139, 0);
        } else if (halfTime) {
            drawTiles(scrollX, scrollY);
            renderFrame();
        }

        if (streak && streakImage != null) {
            graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            for (int y = 38; y < SCREEN_HEIGHT; y += 12) {
                graphics.drawImage(streakImage, 0, y, 0);
            }
        }

        drawTitleBar((String) null);

        // Conditions are tested in order and the first match wins: layout 114 in mode 2 gets
        // strings[170] before the mode 1 test can pick strings[171].
        if (currentScreen == 108) {
            headerText = new StringBuffer().append(slotNames[0]).append("  vs  ").append(slotNames[1]).toString();
        } else if (currentScreen == 3) {
            if (matchType == 2) {
                headerText = strings[23];
            } else {
                // match ticker: teams, clock, score and the list of scorers
                headerText = new StringBuffer().append(slotNames[0]).append("  vs  ").append(slotNames[1]).append("    ").append(clockMinutes).append(":").toString();
                // seconds is zero-padded to two digits after the colon, e.g. 7 becomes "07".
                headerText = (seconds < 10) ? new StringBuffer().append(headerText).append('0').toString() : headerText;
                headerText = new StringBuffer().append(headerText).append(seconds).append("    ").toString();
                headerText = new StringBuffer().append(headerText).append(Match.homeTeam.score).append(" : ").append(Match.awayTeam.score).append("    ").toString();
                // Caps the loop at the 100 records goalEvents can hold.
                int goalCount = (Match.homeTeam.score + Match.awayTeam.score > 100) ? 100 : (Match.homeTeam.score + Match.awayTeam.score);
                for (int j = 0; j < goalCount; j++) {
                    // When the scoring side differs from the name side the entry is prefixed "OG"
                    // and the name is looked up through byte 2; otherwise through byte 0.
                    if (goalEvents[j][0] != goalEvents[j][2]) {
                        headerText = new StringBuffer().append(headerText).append("OG ").toString();
                        if (goalEvents[j][2] == 0) {
                            headerText = new StringBuffer().append(headerText).append(playerNames[goalEvents[j][1]]).append(" ").toString();
                        } else {
                            headerText = new StringBuffer().append(headerText).append(squadNames[1][goalEvents[j][1]]).append(" ").toString();
                        }
                    } else if (goalEvents[j][0] == 0) {
                        headerText = new StringBuffer().append(headerText).append(playerNames[goalEvents[j][1]]).append(" ").toString();
                    } else {
                        headerText = new StringBuffer().append(headerText).append(squadNames[1][goalEvents[j][1]]).append(" ").toString();
                    }
                    headerText = new StringBuffer().append(headerText).append(" ").append(goalEvents[j][3]).append(":").toString();
                    // The second time value is zero-padded the same way, so 3 and 5 read "3:05".
                    headerText = (goalEvents[j][4] < 10) ? new StringBuffer().append(headerText).append("0").toString() : headerText;
                    headerText = new StringBuffer().append(headerText).append(goalEvents[j][4]).append("   ").toString();
                }
            }
        } else if (currentScreen == 101 || currentScreen == 110 || currentScreen == 105 || currentScreen == 124 || (currentScreen == 118 && lineupStage == 0) || (currentScreen == 114 && competitionMode == 2)) {
            headerText = strings[170];
        } else if (currentScreen == 114 && round < 3 && competitionMode == 1) {
            headerText = strings[171];
        } else if (currentScreen == 102 || currentScreen == 107) {
            headerText = strings[172];
        } else if (currentScreen == 103) {
            headerText = strings[175];
        } else if (currentScreen == 117 && nameEntryStage == 0) {
            headerText = strings[168];
        } else if (currentScreen == 117 && nameEntryStage == 1) {
            headerText = strings[173];
        } else if (currentScreen == 104) {
            headerText = strings[176];
        } else if (currentScreen == 121 || currentScreen == 119) {
            headerText = strings[174];
        } else if (currentScreen == 125) {
            headerText = strings[177];
        } else {
            headerText = strings[169];
        }

        drawFontText(graphics, title, CENTER_X, 6, 0, 1, 0);

        if (hideLeft) {
            if (currentScreen != 114 && currentScreen != 102) {
                // Layouts 114 and 102 use strings[0] as the left label; all others use
                // strings[127].
                drawFontText(graphics, strings[127], 5, 211, 1, 0, 0);
            } else {
                drawFontText(graphics, strings[0], 5, 211, 1, 0, 0);
            }
        }
        if (showRight) {
            // Drawn at x 171 with alignment argument 2, so the label ends at the right edge.
            drawFontText(graphics, strings[126], 171, 211, 1, 2, 0);
        }
    }

    /**
     * Draws headerText as a marquee in the strip below the title, moving it 3 pixels left on each
     * call.
     */
    private static void drawScrollingTitle() {
        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        graphics.setColor(0x25464F);
        graphics.fillRect(0, 27, SCREEN_WIDTH, 11);
        headerTextWidth = drawFontText(graphics, headerText, titleScrollX, 30, 1, 0, 0);
        // marquee: move left and restart at the right edge once fully scrolled out
        titleScrollX -= 3;
        // Once the text's position plus the value drawFontText returned is below zero, it restarts
        // at x 176.
        if (titleScrollX + headerTextWidth < 0) {
            titleScrollX = SCREEN_WIDTH;
        }
    }

    // draws text split into lines at '^'; returns the number of lines
    private static int drawWrappedText(String text, int x, int y, int lineHeight, int textMode, int anchor) {
        // y is that of the first line; textMode chooses between drawString (0) and drawFontText.
        int len = text.length();
        int i = 0, count = 0;
        graphics.setFont(font);
        while (i < len) {
            int lineEnd = text.indexOf('^', i);
            // Without another '^' the rest of the text forms the final line, so "A^B" gives two
            // lines while a trailing '^' adds none.
            lineEnd = (lineEnd == -1) ? len : lineEnd;

            // Lines outside y 1 to 219 are skipped but still counted and still advance y, so the
            // returned count is stable while scrolling.
            if (y > 0 && y < SCREEN_HEIGHT) {
                String line = text.substring(i, lineEnd);
                if (currentScreen == 119 || currentScreen == 113) {
                    if (count == 1) {
                        // On layouts 119 and 113 the second line always gets the application
                        // version appended.
                        line = new StringBuffer().append(line).append(appVersion).toString();
                    } else if (line.indexOf("SAMPLESOFT 2005") != -1) {
                        line = new StringBuffer().append("\u00A9 ").append(line).toString();
                    }
                    // lines starting with '-' are highlighted
                    if (line.length() != 0 && line.charAt(0) == '-') {
                        graphics.setColor(0xFFFF00);
                        // The marker character is removed before drawing, so "-Credits" shows as
                        // "Credits" in yellow.
                        line = line.substring(1, line.length());
                    } else {
                        graphics.setColor(COLOR_WHITE);
                    }
                }

                if (textMode == 0) {
                    graphics.drawString(line, x, y, anchor);
                } else {
                    drawFontText(graphics, line, x, y, 1, anchor, 0);
                }
            }
            y += lineHeight;
            i = lineEnd + 1;
            count++;
        }
        return count;
    }

	// ======================================================================
	/*
	 * Draws the static screens and HUD pieces of a 176 by 220 game display: a splash or notice screen
	 * with a progress bar, a matchup intro whose text steps forward as frameCounter rises, an in-match
	 * scoreboard with goal info, timed popups and stat lines, menu list boxes, a formation mini-map
	 * and sliders. Every helper draws through the one shared static graphics field, so that field must
	 * hold the current Graphics before any of them runs. Text comes from the strings, slotNames,
	 * squadNames and playerNames tables, and match state is read from Match. Helpers that narrow the clip
	 * leave it narrowed, which is why almost every fill first resets the clip to the full screen.
	 */

    /**
     * Draws the loading screen for the current frame and does nothing while frameCounter is 0. On
     * the first run it shows the centred logo with a bar out of 31 that starts 9 steps ahead, so
     * frameCounter 11 fills 80 * 20 / 31 = 51 pixels. Otherwise it draws a boxed title from
     * strings[185] with a bar out of 22 below it; the rest of the screen is cleared only on the
     * one noticeBackdropPending frame.
     */
    private static void drawLoadingScreen() {
        if (frameCounter == 0)
            return;

        if (firstRun) {
            // Splash screen with logo
            graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            graphics.setColor(COLOR_BLACK);
            graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            graphics.drawImage(logoImage, CENTER_X, CENTER_Y, 17);
            drawProgressBar(48, 150, 80, frameCounter + 9, 31);
        } else {
            // Notice screen
            if (noticeBackdropPending) {
                graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                graphics.setColor(COLOR_BLUE);
                graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                drawFontText(graphics, strings[70], CENTER_X, 65, 1, 1, 0);
                noticeBackdropPending = false;
            }
            // Draw progress box
            graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            graphics.setColor(COLOR_META_BG);
            // The grey upper half holds the title and the black lower half holds the bar at
            // MENU_START_Y + 2.
            graphics.fillRect(30, TITLE_Y, 116, 12);
            graphics.setColor(COLOR_BLACK);
            graphics.fillRect(30, TITLE_Y + 12, 116, 12);
            drawCornerBorder(30, TITLE_Y, 116, 24);

            graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            graphics.setColor(COLOR_WHITE);
            drawFontText(graphics, strings[185], CENTER_X, TITLE_Y + 3, 1, 1, 0);

            if (frameCounter != 0)
                drawProgressBar(48, MENU_START_Y + 2, 80, frameCounter, 22);
        }
    }

    /**
     * Draws the pre-match screen, whose content is chosen by frameCounter, and returns early at 0.
     * The bar runs out of 42, so frameCounter 21 fills 40 of 80 pixels.
     */
    private static void drawMatchup() {
        if (frameCounter == 0)
            return;

        // Background
        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        graphics.setColor(COLOR_BLACK);
        graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

        // Matchup box
        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        graphics.setColor(COLOR_META_BG);
        graphics.fillRect(10, MATCHUP_START_Y, 156, 100);
        graphics.setColor(COLOR_BLACK);
        graphics.fillRect(10, MATCHUP_START_Y + 100, 156, 12);

        drawCornerBorder(10, MATCHUP_START_Y, 156, 100 + 12);

        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        // White is the text colour for the title, description and bottom line; the description
        // slot is 186 plus matchupTips[frameCounter / 15], so frames 1-14, 15-29 and 30-44 use
        // entries 0, 1 and 2.
        graphics.setColor(COLOR_WHITE);

        // Title
        drawFontText(graphics, strings[138], CENTER_X, MATCHUP_START_Y + 7, 1, 1, 0);

        // Wrapped description text
        drawWrappedText(strings[186 + matchupTips[frameCounter / 15]], 20, MATCHUP_START_Y + 30, 15, 1, 0);

        // Team names, then hints changing every 3 frames
        final int VS_Y = 85;
        // Match types 2 and 5 show a fixed line in place of the team names and hints.
        if (matchType == 2) {
            drawFontText(graphics, strings[23], CENTER_X, VS_Y + 55, 1, 1, 0);
        } else if (matchType == 5) {
            drawFontText(graphics, strings[30], CENTER_X, VS_Y + 55, 1, 1, 0);
        } else {
            // Frames 1-9 show the VS line, and only once slotNames[0] is set.
            if (frameCounter < 10) {
                if (slotNames[0] != null)
                    drawFontText(graphics, slotNames[0] + "   VS   " + slotNames[1], CENTER_X, VS_Y + 55, 1, 1, 0);
            } else {
                // Frame 10 maps to hint 0 and frame 13 to hint 1; from frame 43 the index reaches
                // 11 and nothing is drawn, which keeps it inside squadNames[0].
                int hintIndex = (frameCounter - 10) / 3;
                if (hintIndex < 11)
                    drawFontText(graphics, squadNames[0][hintIndex], CENTER_X, VS_Y + 55, 1, 1, 0);
            }
        }
        drawProgressBar(48, 157, 80, frameCounter, 0x2a);
    }

    /**
     * Draws a horizontal bar whose filled part is width * current / total pixels, with current
     * capped at total so the fill never passes the grey track. Integer division rounds down, so 5
     * of 22 on an 80-pixel bar fills 18 pixels.
     */
    private static void drawProgressBar(int x, int y, int width, int current, int total) {
        // Draw gray background
        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        graphics.setColor(8355711);
        graphics.fillRect(x, y, width, 8 + (!firstRun ? 0 : 1));

        // Draw red fill
        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        graphics.setColor(16741378);
        if (current > total)
            current = total;
        graphics.fillRect(x, y, width * current / total, 8 + (!firstRun ? 0 : 1));
    }

    /**
     * Fills a full-width strip: one white line at y, height - 2 black lines, then one white line
     * at y + height - 1. With height 37 at y 62 the white lines are rows 62 and 98.
     */
    private static void drawHorizontalBand(int y, int height) {
        // Top border (white)
        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        graphics.setColor(COLOR_WHITE);
        graphics.fillRect(0, y, SCREEN_WIDTH, 1);

        // Body (black)
        graphics.setColor(COLOR_BLACK);
        graphics.fillRect(0, y + 1, SCREEN_WIDTH, height - 2);

        // Bottom border (white)
        graphics.setColor(COLOR_WHITE);
        graphics.fillRect(0, y + height - 1, SCREEN_WIDTH, 1);
    }

    /**
     * Shows a banner with the ball icon and text only inside a Match.stateTimer window: 10 to 240
     * inclusive when Match.state is 6, otherwise 210 to 240. Outside that window nothing is drawn.
     */
    private static void drawPopup(String text) {
        // Check visibility conditions
        if (Match.state == 6) {
            if (Match.stateTimer < 10 || Match.stateTimer > 240)
                return;
        } else {
            if (Match.stateTimer < 210 || Match.stateTimer > 240)
                return;
        }

        // Draw banner
        final int BANNER_Y = 62;
        final int BANNER_HEIGHT = 37;
        drawHorizontalBand(BANNER_Y, BANNER_HEIGHT);

        // Draw icon
        int iconX = 128;
        final int iconY = 46;
        // The clip limits the image to a 38 by 42 area at (128, 46), which starts 16 pixels above
        // the banner.
        graphics.setClip(iconX, iconY, 38, 0x2a);
        graphics.drawImage(popupBallImage, iconX, iconY, 0);

        // Draw text
        drawFontText(graphics, text, 65, 80, 0, 1, 0);
    }

    /**
     * Draws the match box under the pitch: team icons and names, the two scores around a dash, and
     * an info line. It does nothing when matchType is 2.
     */
    private static void drawScoreboard() {
        // Skip in certain modes
        if (matchType == 2)
            return;

        final int X = 26;
        final int Y = 160;
        final int W = 124;
        final int H = 24;

        // Draw meta box
        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        graphics.setColor(COLOR_META_BG);
        graphics.fillRect(X, Y, W, H);
        graphics.setColor(COLOR_BLACK);
        graphics.fillRect(X, Y + H, W, 12);
        drawCornerBorder(X, Y, W, H + 12);

        int flagX = 37;
        int flagY = 162;
        drawMatchBadge(0, flagX, flagY);
        drawMatchBadge(1, flagX + 84, flagY);

        // Draw team names
        final int TEXT_Y = 176;
        drawFontText(graphics, slotNames[0], X + 4, TEXT_Y, 1, 0, 0);
        drawFontText(graphics, slotNames[1], X + 120, TEXT_Y, 1, 2, 0);

        // Draw scores (flashing current shooter)
        int dashX = 90;
        int scoreY = Y + 2;
        // While Match.state is 1, the score of the team other than Match.side blinks, showing for
        // Match.stateTimer % 6 of 0-2 and hiding for 3-5; the home score stays steady when side is
        // 0 and the away score when side is 1.
        if (Match.state != 1 || Match.side == 0 || Match.stateTimer % 6 < 3)
            drawNumber(graphics, "" + Match.homeTeam.score, dashX - 9, scoreY, 2);

        if (Match.state != 1 || Match.side == 1 || Match.stateTimer % 6 < 3)
            drawNumber(graphics, "" + Match.awayTeam.score, dashX + 9, scoreY, 0);

        drawFontText(graphics, "-", dashX, scoreY, 0, 1, 0);

        // Match info
        String infoText = "";
        // The latest goal is row total goals - 1, so a 2-1 score reads row 2; the index is capped
        // at 99 to stay inside the 100 rows.
        if (Match.state == 1 && Match.phase != 3) {
            int lastGoal = Match.homeTeam.score + Match.awayTeam.score - 1;
            if (lastGoal >= 100)
                lastGoal = 99;

            // Goal scorer text; "OG " marks an own goal
            String scoreText;
            // Columns 0 and 2 differ for an own goal; in that case column 2 picks the name list,
            // otherwise column 0 does, and column 1 is the index into it.
            if (goalEvents[lastGoal][0] != goalEvents[lastGoal][2]) {
                scoreText = "OG ";
                if (goalEvents[lastGoal][2] == 0)
                    scoreText = scoreText + playerNames[goalEvents[lastGoal][1]] + " ";
                else
                    scoreText = scoreText + squadNames[1][goalEvents[lastGoal][1]] + " ";
            } else {
                scoreText = "";
                if (goalEvents[lastGoal][0] == 0)
                    scoreText = scoreText + playerNames[goalEvents[lastGoal][1]] + " ";
                else
                    scoreText = scoreText + squadNames[1][goalEvents[lastGoal][1]] + " ";
            }

            scoreText = scoreText + goalEvents[lastGoal][3] + ":";

            // Column 4 is padded to two digits, so 45 and 7 print as 45:07.
            if (goalEvents[lastGoal][4] < 10)
                scoreText = scoreText + '0';

            infoText = scoreText + goalEvents[lastGoal][4];
        } else {
            // Show the period
            if (period == 99)
                infoText = strings[0x6b];
            else
                infoText = strings[0x62 + period - 1];

            // The period text above is strings[0x6b] for period 99, else strings[0x62 + period -
            // 1], so period 1 gives 0x62; when Match.state is 9 the same text is rebuilt with
            // strings[0x66] in front.
            if (Match.state == 9) {
                if (period == 99)
                    infoText = strings[0x66] + " " + strings[0x6b];
                else
                    infoText = strings[0x66] + " " + strings[0x62 + period - 1];
            }
        }

        // Center and draw info
        drawFontText(graphics, infoText, CENTER_X, Y + 28, 1, 1, 0);
    }

    /**
     * Shows one team's stat in a boxed line with its icon and name, once Match.stateTimer reaches
     * 30 when Match.state is 6, or 230 otherwise. statIdx indexes that team's row in matchStats, except
     * the two ratio indices, which are shown as a percentage.
     */
    private static void drawStatLine(String label, int statIdx) {
        // Check timing
        if (Match.state == 6) {
            if (Match.stateTimer < 30)
                return;
        } else {
            if (Match.stateTimer < 230)
                return;
        }

        final int X = 30;
        final int Y = 172;
        final int W = 120;
        final int H = 16;
        int teamSide = 0;

        // Draw stat box
        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        graphics.setColor(COLOR_META_BG);
        graphics.fillRect(X, Y, W, H);
        graphics.setColor(COLOR_BLACK);
        graphics.fillRect(X, Y + H, W, 12);
        drawCornerBorder(X, Y, W, H + 12);

        // Determine team
        if ((Match.phase == 3 && (Match.state == 6 || Match.state == 7)) || Match.state == 5) {
            teamSide = Match.side;
        } else {
            teamSide = 1 - Match.side;
        }

        // Draw flag and name
        drawMatchBadge(teamSide, X + 25, Y + 14);
        drawFontText(graphics, slotNames[teamSide], X + 45, Y + 19, 1, 0, 0);

        // Calculate stat value
        if (statIdx == ratioStatA) {
            // Percentage stats
            int count = matchStats[teamSide][ratioStatA];
            int total = matchStats[teamSide][ratioTotalA];

            // A zero total shows 0% instead of dividing; otherwise the result truncates, so 3 of 8
            // gives 37%.
            int percent = (total == 0) ? 0 : (100 * count) / total;
            drawFontText(graphics, label + "  " + percent + "%", 90, Y + 6, 1, 1, 0);
        } else if (statIdx == ratioStatB) {
            // Another percentage stat
            int count = matchStats[teamSide][ratioStatB];
            int total = matchStats[teamSide][ratioTotalB];

            int percent = (total == 0) ? 0 : (100 * count) / total;
            drawFontText(graphics, label + "  " + percent + "%", 90, Y + 6, 1, 1, 0);
        } else {
            // Regular stat
            drawFontText(graphics, label + "  " + matchStats[teamSide][statIdx], 90, Y + 6, 1, 1, 0);
        }
    }

    /**
     * Outlines a box one pixel outside the given rectangle. Each edge stops two pixels short of
     * the corners, and a single pixel is set diagonally inside each corner, giving a rounded
     * outline. Each corner call is a zero-length line, which plots one pixel.
     */
    private static void drawCornerBorder(int x, int y, int w, int h) {
        // Expand by 1 pixel
        x--;
        y--;
        w += 2;
        h += 2;

        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        graphics.setColor(COLOR_WHITE);

        // Draw edges, leaving the corners open
        graphics.drawLine(x, y + 2, x, y + h - 3);
        graphics.drawLine(x + w - 1, y + 2, x + w - 1, y + h - 3);
        graphics.drawLine(x + 2, y, x + w - 3, y);
        graphics.drawLine(x + 2, y + h - 1, x + w - 3, y + h - 1);

        // Add corner pixels
        graphics.drawLine(x + 1, y + 1, x + 1, y + 1);
        graphics.drawLine(x + w - 2, y + 1, x + w - 2, y + 1);
        graphics.drawLine(x + 1, y + h - 2, x + 1, y + h - 2);
        graphics.drawLine(x + w - 2, y + h - 2, x + w - 2, y + h - 2);
    }

    /**
     * Draws a black box with itemCount rows of 12 pixels plus 3 of padding, so 4 items give a
     * 51-pixel height. Each row gets an 11-pixel coloured bar, highlighted at selectedIndex only
     * when selected is true, then a black inner box at x + boxOffsetX that is boxWidth wide and 9
     * tall.
     */
    private static void drawListBox(int x, int y, int width, int itemCount, int boxOffsetX, int boxWidth, boolean selected) {
        final int ITEM_HEIGHT = 12;
        final int PADDING = 3;
        int height = ITEM_HEIGHT * itemCount + PADDING;

        // Background
        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        graphics.setColor(COLOR_BLACK);
        graphics.fillRect(x, y, width, height);

        drawCornerBorder(x, y, width, height);

        // Draw items
        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        listTopY = y + 2;

        for (int i = 0; i < itemCount; i++) {
            // Highlight selected item
            if (i == selectedIndex && selected)
                graphics.setColor(15634176);
            else
                graphics.setColor(6778997);

            graphics.fillRect(x + 2, listTopY + i * ITEM_HEIGHT, width - 4, ITEM_HEIGHT - 1);

            // In layout 120 only the first item gets its inner box
            if (currentScreen == 0x78 && i > 0)
                continue;

            graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            graphics.setColor(COLOR_BLACK);
            graphics.fillRect(x + boxOffsetX, y + 3 + ITEM_HEIGHT * i, boxWidth, 9);
        }
    }

    /**
     * Draws a 67 by 35 pitch outline with goals, halfway line and centre circle, then one 3 by 3
     * marker for each of the 11 slots of Match.teams[0]. Positions are offsets from the map centre
     * (x + 33, y + 17).
     */
    private static void drawMiniMap(int x, int y) {
        // MiniMap dimensions and offsets
        int offsetX = x;
        int offsetY = y;
        final int MAP_W = 67;
        final int MAP_H = 35;

        int midX = offsetX + 33; // Center of mini-map
        int midY = offsetY + 17; // Vertical center

        // Draw mini-map background
        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        graphics.setColor(1913);
        graphics.fillRect(offsetX, offsetY, MAP_W, MAP_H);

        // Draw borders
        graphics.setColor(COLOR_WHITE);
        graphics.drawRect(offsetX, offsetY, MAP_W, MAP_H);
        graphics.drawLine(midX, offsetY, midX, offsetY + MAP_H);

        // Draw goals
        graphics.drawRect(offsetX, offsetY + 10, 8, 15); // Left goal
        graphics.drawRect(offsetX + MAP_W - 8, offsetY + 10, 8, 15); // Right goal

        // Draw center circle
        graphics.drawArc(midX - 8, midY - 8, 16, 16, 0, 360);

        // Draw players
        for (int i = 0; i < 11; i++) {
            int px, py;
            Actor actor;

            // Slot 0 lands at midX - 32, one pixel inside the left edge.
            if (i == 0) {
                // Slot 0 is drawn at a fixed spot left of centre
                px = -32;
                py = 0;
            } else {
                actor = Match.teams[0].players[i];

                // Get player position (scaled)
                int worldX;
                // The x source depends on role: attackRow for 3, midfieldRow for 2, defenceRow for
                // anything else.
                if (actor.role == 3) {
                    worldX = actor.attackRow;
                } else if (actor.role == 2) {
                    worldX = actor.midfieldRow;
                } else {
                    worldX = actor.defenceRow;
                }

                // Scaling multiplies by 32 and then by the map size before dividing, so worldX 16
                // gives 512 * 67 / 1056 = 32 pixels right of centre, and fieldColumn 10 gives
                // 320 * 35 / 672 = 16 pixels down.
                px = ((worldX << 5) * MAP_W) / 1056;
                py = ((actor.fieldColumn << 5) * MAP_H) / 672;
            }

            // Set clip for player icon
            graphics.setClip(px + midX - 1, py + midY - 1, 3, 3);

            // Draw player icon
            if (i == selectedIndex && currentScreen == 0x69) {
                // Highlight the selected player
                BlockTable.selectMarker.setAnimation(16, false);
                BlockTable.selectMarker.animate();
                // Both sprites draw through the 3 by 3 clip centred on the marker point, so only
                // that much of them appears.
                BlockTable.selectMarker.sprite.draw(graphics, px + midX, py + midY + 2, false, false, BlockTable.selectMarker.frame, 0);
            } else {
                // Draw normal player
                BlockTable.marker.setAnimation(17, false);
                BlockTable.marker.sprite.draw(graphics, px + midX, py + midY + 2, false, false, BlockTable.marker.frame, 0);
            }
        }
    }

    /**
     * Draws a 45 by 6 slider. It shows a band of barImage picked by type (offset 28 for type 0, 23
     * otherwise), greys out everything past value + 1 steps of 4 pixels, and then draws barImage
     * again at (x - 2, y - 2) inside the same clip. Value 4 leaves 20 pixels of track and greys
     * the other 25.
     */
    private static void drawSlider(int x, int y, int type, int value) {
        value++;

        // Determine vertical offset based on slider type
        int offsetY;
        if (type == 0)
            offsetY = 28;
        else
            offsetY = 23;

        // Draw slider track
        graphics.setClip(x, y, 45, 6);
        graphics.drawImage(barImage, x, y - offsetY, 0);

        // Grey out the part beyond the value
        graphics.setClip(x, y, 45, 6);
        graphics.setColor(8355711);
        // After the increment, value 11 leaves 1 grey pixel; larger values give a width of zero or
        // less, which fillRect draws as nothing.
        graphics.fillRect(x + value * 4, y + 1, 45 - value * 4, 4);
        graphics.drawImage(barImage, x - 2, y - 2, 0);
    }

	// ======================================================================
	/*
	 * Static drawing code for a MIDP canvas that animates scripted player scenes and replays recorded
	 * frames onto the shared Graphics. drawStage is meant to be called once per frame: it keeps each
	 * scene's progress in stageData between calls, moves the team players a few pixels, advances their
	 * animations, then draws them. drawRecordedFrame reads one variable-length frame out of the
	 * circular recordBuffer and draws its tiles, sprites and a fixed overlay. All state is static, so
	 * both methods rely on graphics, strings and the Match teams being set before they run.
	 */

    /**
     * Advances and draws one tick of scene stage (0 to 5) with team players as actors. Player 0's
     * sprite is swapped to Navigator.list[0] for the call and set back to Navigator.list[1] at the
     * end, so scene drawing never leaves the in-match sprite changed. Setup branches run only while their
     * stageData slot is 0, so repeated calls keep moving players instead of placing them again.
     */
    private static void drawStage(int stage)
    {
        for(int i = 0; i < 11; i++)
        {
            Match.homeTeam.players[i].finished = true;
            Match.awayTeam.players[i].finished = true;
        }

        Match.homeTeam.players[0].sprite = Navigator.list[0];
        Match.awayTeam.players[0].sprite = Navigator.list[0];
        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        int size = 0;
        // Base animation id for stages 0 and 1; each player gets base or base + 1 at random, e.g.
        // 131 or 132 for stage 1.
        int baseAnim = 117;
        switch(stage)
        {
        case 1: // '\001'
            // No break: stage 1 only swaps the base animation and then shares stage 0's placement.
            baseAnim = 131;
            // fall through

        case 0: // '\0'
            size = 11;
            if(stageData[0] == 0)
            {
                for(int i = 0; i < 11; i++)
                {
                    Match.homeTeam.players[i].flipX = randomRange(0, 1) == 1;
                    Match.homeTeam.players[i].setAnimation(baseAnim + randomRange(0, 1), false);
                    // Players stand in a row 15 pixels apart, x from 10 to 160, with y jittered
                    // around 110.
                    Match.homeTeam.players[i].screenX = 10 + i * 15;
                    Match.homeTeam.players[i].screenY = 110 + randomRange(-5, 5);
                }

                stageData[0] = 1;
            }
            break;

        case 2: // '\002'
            size = 11;
            if(stageData[1] == 0)
            {
                for(int i = 0; i < 11; i++)
                {
                    Match.homeTeam.players[i].setAnimation(44, true);
                    Match.homeTeam.players[i].animTimer += randomRange(0, 6);
                    Match.homeTeam.players[i].flipX = true;
                    // Players start off the right edge spaced 30 apart, e.g. player 0 at 206 to
                    // 221 and player 10 at 506 to 521.
                    Match.homeTeam.players[i].screenX = SCREEN_WIDTH + 30 * (i + 1);
                    Match.homeTeam.players[i].screenX += randomRange(0, 15);
                    Match.homeTeam.players[i].screenY = 110 + randomRange(-5, 5);
                }

                stageData[1] = 1;
                // Picks which player gets the solo action below; stageData[0] then holds that
                // player's phase.
                stageData[11] = randomRange(0, 10);
            } else
            {
                for(int i = 0; i < 11; i++)
                {
                    if(i != stageData[11])
                    {
                        Match.homeTeam.players[i].screenX -= 4;
                    } else
                    {
                        // Chosen player: walk in at 4 px until x < 88, play animation 130 until it
                        // reports done, then leave with animation 111 at 6 px per tick.
                        switch(stageData[0])
                        {
                        case 0: // '\0'
                            Match.homeTeam.players[i].screenX -= 4;
                            if(Match.homeTeam.players[i].screenX < 88)
                                stageData[0] = 1;
                            break;

                        case 1: // '\001'
                            Match.homeTeam.players[i].setAnimation(130, false);
                            if(Match.homeTeam.players[i].animDone)
                                stageData[0] = 2;
                            break;

                        case 2: // '\002'
                            Match.homeTeam.players[i].setAnimation(111, false);
                            Match.homeTeam.players[i].screenX -= 6;
                            break;
                        }
                    }
                    // When both the last player and the chosen player are past x = -10, the flags
                    // clear and the next call places the line again, so the scene repeats.
                    if(Match.homeTeam.players[10].screenX < -10 && Match.homeTeam.players[stageData[11]].screenX < -10)
                    {
                        stageData[1] = 0;
                        stageData[0] = 0;
                    }
                }
            }
            break;

        case 3: // '\003'
            size = 11;
            // stageData[11] is the phase of this scene: 0 setup, 1 formation, 2 and 3 results run,
            // 4 and up the ending.
            if(stageData[11] == 0)
            {
                int upStep = 20;
                int downStep = 20;
                int upOffset = 0;
                int downOffset = 0;
                for(int i = 0; i < 11; i++)
                {
                    Match.homeTeam.players[i].flipX = true;
                    // Even players step upward by shrinking amounts (20, 14, 8, 2, -4, -10),
                    // giving y 90, 76, 68, 66, 70, 80; odd players step downward (20, 12, 4, -4,
                    // -12), giving y 130, 142, 146, 142, 130.
                    if((i & 1) == 0)
                    {
                        upOffset += upStep;
                        Match.homeTeam.players[i].screenY = 110 - upOffset;
                        upStep -= 6;
                    } else
                    {
                        downOffset += downStep;
                        Match.homeTeam.players[i].screenY = 110 + downOffset;
                        downStep -= 8;
                    }
                    Match.homeTeam.players[i].screenX = SCREEN_WIDTH + 15 * i;
                    Match.homeTeam.players[i].setAnimation(44, true);
                    Match.homeTeam.players[i].animTimer += randomRange(0, 6);
                }

                stageData[11] = 1;
                // Starts the text below the clip area so it scrolls up into view.
                scrollOffset = 180;
            } else
            if(stageData[11] == 1)
            {
                for(int i = 0; i < 11; i++)
                {
                    // stageData[i] is each player's own step: 0 walking to its mark at x = 15 + 15
                    // * i, 1 to 11 repeating animation 129 or 130, 12 walking off.
                    if(stageData[i] == 0)
                    {
                        Match.homeTeam.players[i].screenX -= 4;
                        if(Match.homeTeam.players[i].screenX < 15 + 15 * i)
                            stageData[i] = 1;
                    } else
                    if(stageData[i] >= 1 && stageData[i] < 12)
                    {
                        int anim;
                        if((i & 1) == 0)
                            anim = 129;
                        else
                            anim = 130;
                        Match.homeTeam.players[i].setAnimation(anim, false);
                        Match.homeTeam.players[i].flipX = i < 5;
                        if(Match.homeTeam.players[i].animDone)
                        {
                            Match.homeTeam.players[i].animDone = false;
                            stageData[i]++;
                        }
                        // The repeat count limit is drawn again on every tick, so how many repeats
                        // a player does varies between 9 and 11.
                        if(stageData[i] > randomRange(9, 11))
                            stageData[i] = 12;
                    } else
                    {
                        Match.homeTeam.players[i].setAnimation(44, false);
                        Match.homeTeam.players[i].flipX = true;
                        Match.homeTeam.players[i].screenX -= 4;
                    }

                    // Once player 9 is past x = -40 all per-player steps reset so the results
                    // phase starts from zero.
                    if(Match.homeTeam.players[9].screenX < -40)
                    {
                        stageData[11] = 2;
                        for(int j = 0; j < 11; j++)
                            stageData[j] = 0;

                    }
                }
            } else
            if(stageData[11] == 2)
            {
                // stageData[10] indexes competitionTeams and steps by 2 here, one value per team.
                byte teamId = competitionTeams[stageData[10]];
                if(teamId == -1)
                {
                    stageData[11] = 4;
                    return;
                }
                size = 22;
                for(int i = 0; i < 22; i++)
                {
                    // Index i covers both teams: i / 11 picks the team, i % 11 the player, and x
                    // starts at 216, 256, and so on, 40 apart.
                    Match.teams[i / 11].players[i % 11].setAnimation(44, true);
                    Match.teams[i / 11].players[i % 11].animTimer += randomRange(0, 6);
                    Match.teams[i / 11].players[i % 11].flipX = true;
                    Match.teams[i / 11].players[i % 11].screenX = SCREEN_WIDTH + 40 * (i + 1);
                    Match.teams[i / 11].players[i % 11].screenY = 110 + randomRange(-25, 25);
                    Match.teams[i / 11].players[i % 11].scratch = 0;
                    // scratch bit 0x10 marks players that will stop and play an extra animation
                    // on the way across; it is set when randomRange(0, 4) returns 0.
                    if(randomRange(0, 4) < 1)
                        Match.teams[i / 11].players[i % 11].scratch |= 0x10;
                }

                loadTeam(0, teamId, 0);
                loadTeam(1, competitionTeams[stageData[10] + 1], 0);
                stageData[10] += 2;
                stageData[11]++;
            } else
            if(stageData[11] == 3)
            {
                size = 22;
                for(int i = 0; i < 2; i++)
                {
                    boolean allOut = true;
                    for(int j = 0; j < 11; j++)
                    {
                        // Low nibble of scratch is the phase and the higher bits hold an
                        // animation id: 0 walk left, 1 start that animation, 2 wait for animDone,
                        // 3 leave with animation 111.
                        switch(Match.teams[i].players[j].scratch & 0xf)
                        {
                        case 0: // '\0'
                            Match.teams[i].players[j].screenX -= 4;
                            if((Match.teams[i].players[j].scratch & 0xfff0) != 0 && Match.teams[i].players[j].screenX < 20 + randomRange(0, 156))
                            {
                                Match.teams[i].players[j].scratch++;
                                Match.teams[i].players[j].scratch &= 0xf;
                                // Replaces the 0x10 marker with a chosen id from 154 up to 158,
                                // shifted above the phase nibble, e.g. 156 gives scratch 0x9C1.
                                Match.teams[i].players[j].scratch |= (154 + randomRange(0, 4)) << 4;
                            }
                            break;

                        case 1: // '\001'
                            Match.teams[i].players[j].setAnimation(Match.teams[i].players[j].scratch >> 4, false);
                            Match.teams[i].players[j].scratch++;
                            break;

                        case 2: // '\002'
                            if(Match.teams[i].players[j].animDone)
                                Match.teams[i].players[j].scratch++;
                            break;

                        case 3: // '\003'
                            Match.teams[i].players[j].setAnimation(111, false);
                            Match.teams[i].players[j].screenX -= 6;
                            break;
                        }
                        if(Match.teams[i].players[j].screenX > -10)
                            allOut = false;
                    }

                    // Each team refills separately once all its players are past x = -10,
                    // advancing the results index by one and shown with the next label.
                    if(allOut)
                    {
                        stageData[10]++;
                        loadTeam(i, competitionTeams[stageData[10]], 0);
                        for(int j = 0; j < 11; j++)
                        {
                            Match.teams[i].players[j].setAnimation(44, true);
                            Match.teams[i].players[j].animTimer += randomRange(0, 6);
                            Match.teams[i].players[j].flipX = true;
                            // Refilled players start further right (416 onward) than in the first
                            // fill.
                            Match.teams[i].players[j].screenX = 376 + 40 * (j + 1);
                            Match.teams[i].players[j].screenY = 110 + randomRange(-25, 25);
                            Match.teams[i].players[j].scratch = 0;
                            if(randomRange(0, 4) < 1)
                                Match.teams[i].players[j].scratch |= 0x10;
                        }

                        // The run ends at index 31 when competitionType is even and at 15 when it is
                        // odd.
                        if(stageData[10] == 31 - competitionType % 2 * 16)
                        {
                            stageData[0] = 0;
                            stageData[11]++;
                            return;
                        }
                    }
                }

            }
            else
            {
                size = 6;
                if(stageData[0] == 0)
                {
                    // Players 1 to 5 line up off screen at x 194 to 226, 8 pixels apart; player 0
                    // is not drawn in this phase.
                    for(int i = 1; i < 6; i++)
                        Match.homeTeam.players[i].screenX = 186 + i * 8;

                    stageData[0] = 1;
                } else
                if(stageData[0] == 1)
                {
                    Match.homeTeam.players[1].setAnimation(44, false);
                    Match.homeTeam.players[1].screenX -= 4;
                    if(Match.homeTeam.players[1].screenX < 88)
                        stageData[0] = 2;
                } else
                if(stageData[0] == 2)
                {
                    Match.homeTeam.players[1].setAnimation(160, false);
                    if(Match.homeTeam.players[1].animDone)
                    {
                        stageData[0]++;
                        Match.homeTeam.players[1].animDone = false;
                    }
                } else
                {
                    Match.homeTeam.players[1].setAnimation(111, false);
                    Match.homeTeam.players[1].screenX -= 5;
                }
                if(stageData[0] >= 3)
                {
                    for(int i = 2; i < 6; i++)
                    {
                        Match.homeTeam.players[i].setAnimation(111, false);
                        Match.homeTeam.players[i].screenX -= 5;
                    }

                }
                // Player 5 starts last, so its exit ends the scene: the result is recorded, screen
                // 125 is set and the slot is cleared.
                if(Match.homeTeam.players[5].screenX < -10)
                {
                    recordHallOfFame();
                    setScreen(125);
                    stageData[0] = 0;
                }
            }
            break;

        case 4: // '\004'
        case 5: // '\005'
            size = 11;
            if(stageData[0] == 0)
            {
                for(int i = 0; i < 11; i++)
                {
                    Match.homeTeam.players[i].flipX = randomRange(0, 1) == 1;
                    // pick 0 or 1 chooses animation 117 or 118; 2 chooses 161.
                    int pick = randomRange(0, 2);
                    if(pick < 2)
                        Match.homeTeam.players[i].setAnimation(117 + pick, false);
                    else
                        Match.homeTeam.players[i].setAnimation(161, false);
                    if(i < 8)
                    {
                        Match.homeTeam.players[i].screenX = 25 + i * 15;
                        Match.homeTeam.players[i].screenY = 130 + randomRange(-5, 5);
                    } else
                    {
                        // Players 8 to 10 form a second row at x 65, 85, 105.
                        Match.homeTeam.players[i].screenX = 85 + 20 * (i - 9);
                        Match.homeTeam.players[i].screenY = 150 + randomRange(-5, 5);
                    }
                    // Two updates run at setup, so the first drawn frame is already two steps into
                    // each animation.
                    Match.homeTeam.players[i].animate();
                    Match.homeTeam.players[i].animate();
                }

                stageData[0] = 1;
            }
            break;
        }
        if(stage == 3)
        {
            if(stageData[11] < 2)
            {
                for(int i = 0; i < size; i++)
                {
                    Match.homeTeam.players[i].animate();
                    // The last draw argument is 2 for player 0 and 0 for the others.
                    Match.homeTeam.players[i].sprite.draw(graphics, Match.homeTeam.players[i].screenX, Match.homeTeam.players[i].screenY, Match.homeTeam.players[i].flipX, Match.homeTeam.players[i].flipY, Match.homeTeam.players[i].frame, i != 0 ? 0 : 2);
                }

            } else
            if(stageData[11] < 4)
            {
                for(int i = 0; i < size; i++)
                {
                    // side is 0 or 1 and goes to every player but the first of each team, which
                    // gets 2.
                    int side = i / 11;
                    Match.teams[i / 11].players[i % 11].animate();
                    Match.teams[i / 11].players[i % 11].sprite.draw(graphics, Match.teams[i / 11].players[i % 11].screenX, Match.teams[i / 11].players[i % 11].screenY, Match.teams[i / 11].players[i % 11].flipX, Match.teams[i / 11].players[i % 11].flipY, Match.teams[i / 11].players[i % 11].frame, i % 11 != 0 ? side : 2);
                }

            } else
            {
                for(int i = 1; i < size; i++)
                {
                    // Player 1 draws with colour bank 4 and players 2 to 5 with 3.
                    int bank = i != 1 ? 3 : 4;
                    Match.homeTeam.players[i].animate();
                    Match.homeTeam.players[i].sprite.draw(graphics, Match.homeTeam.players[i].screenX, Match.homeTeam.players[i].screenY, Match.homeTeam.players[i].flipX, Match.homeTeam.players[i].flipY, Match.homeTeam.players[i].frame, bank);
                }

            }
        } else
        {
            for(int i = 0; i < size; i++)
            {
                Match.homeTeam.players[i].animate();
                // Stage 5 draws every player with 0, including player 0.
                Match.homeTeam.players[i].sprite.draw(graphics, Match.homeTeam.players[i].screenX, Match.homeTeam.players[i].screenY, Match.homeTeam.players[i].flipX, Match.homeTeam.players[i].flipY, Match.homeTeam.players[i].frame, i != 0 || stage == 5 ? 0 : 2);
            }

        }
        if(stage == 3)
        {
            graphics.setFont(font);
            // Text only shows in a 35-pixel band from y 150.
            graphics.setClip(0, 150, SCREEN_WIDTH, 35);
            graphics.setColor(COLOR_WHITE);
            // drawWrappedText returns how many 18-pixel lines it drew; once the text's bottom
            // (scrollOffset + 18 * lines) is 140 or less, scrolling stops and strings[183] is
            // drawn centred at y 160 (anchor 17 is HCENTER | TOP).
            int lines = drawWrappedText(strings[184], CENTER_X, scrollOffset, 18, 0, 17);
            if(scrollOffset + 18 * lines > 140)
                scrollOffset--;
            else
                graphics.drawString(strings[183], CENTER_X, 160, 17);
        }
        Match.homeTeam.players[0].sprite = Navigator.list[1];
        Match.awayTeam.players[0].sprite = Navigator.list[1];
    }

    // Replays one frame from the circular record buffer: a length, two tile coordinates,
    // then four shorts per sprite.
    private static void drawRecordedFrame()
    {
        // The first short of each frame is its total length in shorts, header included.
        frameLength = recordBuffer[replayPos];
        // Example: with replayPos 2570 and length 15, the else branch copies 10 shorts from the end
        // and 5 from index 0.
        if(replayPos + frameLength < 2580)
            System.arraycopy(recordBuffer, replayPos, frameBuffer, 0, frameLength);
        else
        {
            int len = 2580 - replayPos;
            System.arraycopy(recordBuffer, replayPos, frameBuffer, 0, len);
            System.arraycopy(recordBuffer, 0, frameBuffer, len, frameLength - len);
        }
        drawTiles(frameBuffer[1], frameBuffer[2]);
        int offset = 3;
        while(offset < frameLength) 
        {
            // The high byte selects the Navigator.list entry and the low byte is the colour bank,
            // the last draw argument.
            int spriteIndex = frameBuffer[offset] >> 8;
            int bank = frameBuffer[offset] & 0xff;
            // Coordinates are stored doubled with a flag in bit 0, e.g. 201 gives x 100 with the
            // flag set.
            int posX = frameBuffer[offset + 1] >> 1;
            int posY = frameBuffer[offset + 2] >> 1;
            boolean flippedX = (frameBuffer[offset + 1] & 1) == 1;
            boolean flippedY = (frameBuffer[offset + 2] & 1) == 1;
            // The fourth short is the sprite frame, passed through unchanged as the sixth draw
            // argument.
            short frame = frameBuffer[offset + 3];
            Navigator.list[spriteIndex].draw(graphics, posX, posY, flippedX, flippedY, frame, bank);
            offset += 4;
        }
        // Resets the clip to the full 176 by 220 screen before the overlay, since sprite drawing
        // may have narrowed it.
        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        // Draws streakImage down the left edge every 12 pixels, at y 38, 50, up to 218.
        for(int i = 0x26; i < SCREEN_HEIGHT; i += 12)
            graphics.drawImage(streakImage, 0, i, 0);
        drawTitleBar(strings[126]);
        drawFontText(graphics, strings[139], CENTER_X, 6, 0, 1, 0);
    }

	// ======================================================================
	/*
	 * Draws and drives the game's menu, setup, result and competition screens. drawScreen switches on
	 * currentScreen and handles one screen per case. When redraw is set, it paints that screen's static
	 * parts once, then clears the flag. On every call it redraws the moving parts (title, cursor,
	 * lists) and reads keys through isKeyPressed, moveCursor and updateMenu. Screens change through
	 * setScreen and setScreenState. Nearly all state is static and shared between cases: selectedIndex
	 * is the cursor row, text rows sit at listTopY plus 12 pixels per row, and blinkTimer counts
	 * calls to drive blinking and first-call effects.
	 */

	private static void drawScreen() {
		// The whole frame is handled here; only the shared blink counter at the end runs after the
		// switch.
		switch (currentScreen) {

		case 3: {
			int rowCount = 6;
			// With the turn-over condition or competition type 2 or 5, only four rows are listed,
			// and moveCursor(rowCount) then keeps the last two actions out of reach.
			if (matchType == 2 || matchType == 5
					|| (Match.state == 9 && isMatchOver())) {
				rowCount = 4;
			}
			if (redraw) {
				drawTiles(scrollX, scrollY);
				renderFrame();
				drawHeader(strings[139], false, true, false, true);
				drawListBox(30, 63, 116, rowCount, 22, 72, true);
				for (int row = 0; row < rowCount; row++) {
					drawFontText(graphics, strings[68 + row], CENTER_X, (listTopY + (row * 12)) + 3, 1, 1, 0);
				}

				redraw = false;
			}
			drawScrollingTitle();
			moveCursor(rowCount);
			// Key mask 8448 is 8192 plus 256, so either of the two confirm bits selects the row.
			if (isKeyPressed(8448)) {
				if (selectedIndex == 0) {
					setScreenState(4);
					halfTime = false;
				} else if (selectedIndex == 1) {
					setScreenState(2);
					setScreen(120);
				} else if (selectedIndex == 2) {
					quitMode = 0;
					setScreen(124);
				} else if (selectedIndex == 3) {
					quitMode = 1;
					setScreen(124);
				} else if (selectedIndex == 4) {
					setScreenState(2);
					setScreen(105);
				} else if (selectedIndex == 5) {
					setScreenState(2);
					setScreen(107);
				}
			}
			break;
		}
		case 50:
			// Ends the replay when playRecordedFrame returns true or on either confirm bit, then
			// hands control back to state 4.
			if (playRecordedFrame() || isKeyPressed(256) || isKeyPressed(8192)) {
				redrawAll = true;
				Match.replayEnded = true;
				setScreenState(4);
			} else {
				drawTitleBar(strings[128]);
				if (blinkTimer % 10 < 5) {
					drawFontText(graphics, "R", 5, 8, 0, 0, 0);
				}
			}
			break;
		// A one-call step: it copies recordStart into replayPos and moves straight on to the replay
		// screen.
		case 51:
			redrawAll = true;
			replayPos = recordStart;
			setScreen(50);
			break;
		case 52:
			if (redraw) {
				drawRecordedFrame();

				drawListBox(30, 63, 116, 3, 22, 72, true);
				// the second label is skipped in this menu
				for (int row = 0; row < 3; row++) {
					// Maps rows 0, 1, 2 to strings 68, 70, 71.
					int labelIndex = row;
					if (row > 0) {
						labelIndex++;
					}
					drawFontText(graphics, strings[68 + labelIndex], CENTER_X, (listTopY + (row * 12)) + 3, 1, 1, 0);
				}

				redraw = false;
			}
			headerText = strings[170];
			drawScrollingTitle();
			moveCursor(3);
			if (isKeyPressed(8448)) {
				if (selectedIndex == 0) {
					setScreen(50);
				} else if (selectedIndex == 1) {
					setScreen(53);
					quitMode = 0;
				} else if (selectedIndex == 2) {
					setScreen(53);
					quitMode = 1;
				}
			}
			break;
		case 53:
			if (redraw) {
				drawRecordedFrame();
				drawListBox(28, 88, 120, 2, 20, 80, true);
				for (int row = 0; row < 2; row++) {
					drawFontText(graphics, strings[135 + row], CENTER_X, (listTopY + (row * 12)) + 3, 1, 1, 0);
				}

				redraw = false;
			}
			headerText = strings[170];
			drawScrollingTitle();
			moveCursor(2);
			// Row 0 confirms: quitMode 0 starts the level and repaints at once, and any other
			// value calls stopGame. Row 1 goes back to case 52.
			if (isKeyPressed(8448)) {
				if (selectedIndex == 0) {
					if (quitMode == 0) {
						finishMatch();
						drawRecordedFrame();
						drawScrollingTitle();
						resumeScreen = 101;
					} else {
						stopGame();
					}
				} else {
					setScreen(52);
				}
			}
			break;
		case 101:
			// If loading fails, the image stays null, so the load is tried again on the next call.
			if (bannerImage == null) {
				try {
					bannerImage = Image.createImage(strings[222]);
				} catch (Exception e) {
					System.out.println("aaa");
				}
			}
			// On the first call, sound 7 plays while menuTunePending is set. When musicOn is set,
			// menuTunePending is cleared, so later visits to this screen stay silent.
			if (blinkTimer == 1) {
				if (menuTunePending) {
					playSound(7);
					if (musicOn) {
						menuTunePending = false;
					}
				}
			}
			if (redraw) {
				drawHeader(strings[0], true, false, false, true);
				int y = 42;
				// Each clip below shows one band of menuImage. Drawing the image at y shows its
				// rows 0 to 19 as the selected row. Drawing it at y minus 20 shows rows 20 to 33
				// as a normal row. Drawing it at y minus 35 shows row 35 as the 1-pixel divider;
				// the first divider at 42 uses image offset 7 for that same row.
				graphics.setClip(0, 42, SCREEN_WIDTH, 1);
				graphics.drawImage(menuImage, 0, 7, 0);
				y++;
				// Nine entries take 1 + 20 + 8 × 14 + 9 = 142 pixels, ending at y 184.
				for (int item = 0; item < 9; item++) {
					if (selectedIndex == item) {
						graphics.setClip(0, y, SCREEN_WIDTH, 20);
						graphics.drawImage(menuImage, 0, y, 0);
						drawFontText(graphics, strings[19 + item], 15, y + 8, 1, 0, 0);
						y += 20;
					} else {
						graphics.setClip(0, y, SCREEN_WIDTH, 14);
						graphics.drawImage(menuImage, 0, y - 20, 0);
						drawFontText(graphics, strings[19 + item], 15, y + 4, 1, 0, 0);
						y += 14;
					}
					graphics.setClip(0, y, SCREEN_WIDTH, 1);
					graphics.drawImage(menuImage, 0, y - 20 - 14 - 1, 0);
					y++;
				}

				redraw = false;
			}
			drawScrollingTitle();
			moveCursor(9);
			updateMenu();
			checkCheatCode();
			break;
		case 102: {
			if (redraw) {
				drawHeader(strings[1], true, true, true, true);
				redraw = false;
			}
			drawScrollingTitle();
			// The third row, with a two-way choice, appears only in competitionMode 0.
			int rowCount = competitionMode == 0 ? 3 : 2;
			drawListBox(8, 74, 160, rowCount, 80, 47, true);
			for (int row = 0; row < rowCount; row++) {
				drawFontText(graphics, strings[31 + row], 19, listTopY + (row * 12) + 2, 1, 0,
						selectedIndex == row ? 1 : 0);
				if (row == selectedIndex) {
					drawSelectArrows(111, listTopY + (row * 12), 27, 1);
				}
			}
			// For example, durationIndex 1 shows "5".
			drawFontText(graphics, "" + timeLimits[durationIndex], 111, listTopY + 3, 1, 1, selectedIndex == 0 ? 1 : 0);
			drawFontText(graphics, strings[38 + levelIndex], 111, listTopY + 12 + 3, 1, 1,
					selectedIndex == 1 ? 1 : 0);
			if (competitionMode == 0) {
				drawFontText(graphics, strings[135 + extraTimeChoice], 111, listTopY + 24 + 3, 1, 1,
						selectedIndex == 2 ? 1 : 0);
			}
			moveCursor(rowCount);
			// Bit 64 steps left and bit 4 steps right. The time limit wraps over 5 choices, the
			// side over 3, and the two-way choice flips between 0 and 1.
			if (isKeyPressed(64)) {
				if (selectedIndex == 0) {
					durationIndex = wrapIndex(--durationIndex, 5);
				} else if (selectedIndex == 1) {
					levelIndex = wrapIndex(--levelIndex, 3);
				} else if (selectedIndex == 2) {
					extraTimeChoice = 1 - extraTimeChoice;
				}
			}
			if (isKeyPressed(4)) {
				if (selectedIndex == 0) {
					durationIndex = wrapIndex(++durationIndex, 5);
				} else if (selectedIndex == 1) {
					levelIndex = wrapIndex(++levelIndex, 3);
				} else if (selectedIndex == 2) {
					extraTimeChoice = 1 - extraTimeChoice;
				}
			}
			updateMenu();
			break;
		}
		case 103:
			if (redraw) {
				drawHeader(strings[2], true, true, true, true);
				drawHorizontalBand(132, 55);
				drawBadge(graphics, teams[0], 12, 130);
				drawFontText(graphics, slotNames[0], 30, 136, 1, 0, 0);
				if (competitionMode == 0) {
					drawBadge(graphics, -1, 100, 130);
				}

				for (int row = 0; row < 2; row++) {
					drawRatingBar(slotFlags[0][row] + 1, 4, 12, 146 + (row * 11));
					drawFontText(graphics, strings[53 + row], 57, 146 + (row * 11), 1, 0, 0);
					drawFontText(graphics, strings[110], 57, 168, 1, 2, 0);
					drawFontText(graphics, teamNames[0], 54, 179, 1, 2, 0);
					if (competitionMode == 0) {
						drawFontText(graphics, strings[53 + row], 145, 146 + (row * 11), 1, 0, 0);
						drawFontText(graphics, strings[110], 142, 168, 1, 2, 0);
						if (pickSlot == 0) {
							drawRatingBar(0, 4, 100, 146 + (row * 11));
						}
					}
				}
				if (pickSlot > 0) {
					drawBadge(graphics, teams[1], 100, 130);
					drawFontText(graphics, slotNames[1], 118, 136, 1, 0, 0);

					for (int row = 0; row < 2; row++) {
						drawRatingBar(slotFlags[1][row] + 1, 4, 100, 146 + (row * 11));
					}

					drawFontText(graphics, teamNames[1], 142, 179, 1, 2, 0);
				}
				redraw = false;
			}
			drawScrollingTitle();
			graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			graphics.setColor(COLOR_META_BG);
			graphics.fillRect(7, 45, 162, 65);
			graphics.setColor(COLOR_BLACK);
			graphics.fillRect(7, 110, 162, 12);
			drawCornerBorder(7, 45, 162, 77);
			// Shows the three teamRecords values stored for the highlighted team, read 4 bytes per
			// team, so team 3 reads bytes 12, 13 and 14.
			drawFontText(graphics,
					teamRecords[4 * selectedIndex] + " " + strings[163] + " " + teamRecords[4 * selectedIndex + 1] + " "
							+ strings[164] + " " + teamRecords[4 * selectedIndex + 2] + " " + strings[165],
					88, 113, 1, 1, 0);
			if (competitionMode == 0 || competitionType == 2) {
				drawSelectArrows(88, 72, 74, 1);
			}
			// the grid shows 32 entries per page
			for (int entry = 0; entry < (2 - (selectedIndex / 32)) * 16; entry++) {
				drawBadge(graphics, (selectedIndex / 32 * 32) + entry, 22 + ((entry % 8) * 17), 50 + ((entry / 8) * 15));
			}
			graphics.setColor(COLOR_WHITE);
			for (int pick = 0; pick < 2; pick++) {
				if (pickSlot > pick) {
					// A picked team is boxed only when it is on the same 32-entry page as the
					// cursor.
					if (((teams[pick] < 32) && (selectedIndex < 32)) || ((teams[pick] >= 32) && (selectedIndex >= 32))) {
						graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
						graphics.drawRect((22 + (((teams[pick] % 32) % 8) * 17)) - 1,
								(50 + (((teams[pick] % 32) / 8) * 15)) - 1, 14, 11);
					}
				}
			}
			if ((pickSlot < 2) && ((blinkTimer % 10) < 5)) {
				graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
				graphics.setColor(0xffff00);
				graphics.drawRect((22 + ((selectedIndex % 32) % 8) * 17) - 1,
						(50 + ((selectedIndex % 32) / 8) * 15) - 1, 14, 11);
			}
			updateMenu();
			break;
		case 104:
			if (redraw) {
				drawHeader(strings[3], true, true, competitionMode == 0,
						true);
				drawHorizontalBand(51, 27);
				if (competitionMode == 0) {
					drawBadge(graphics, teams[0], 15, 60);
				} else {
					drawBadge(graphics, competitionTeams[teams[0]], 15, 60);
				}
				drawFontText(graphics, slotNames[0], 33, 63, 1, 0, 0);
				if (competitionMode == 0) {
					drawBadge(graphics, teams[1], 148, 60);
				} else {
					drawBadge(graphics, competitionTeams[teams[1]], 148, 60);
				}
				drawFontText(graphics, slotNames[1], 143, 63, 1, 2, 0);

				redraw = false;
			}
			drawScrollingTitle();
			graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			graphics.setColor(0x677075);
			graphics.fillRect(8, 86, 160, 48);
			graphics.setColor(COLOR_BLACK);
			graphics.fillRect(8, 134, 160, 12);
			drawCornerBorder(8, 86, 160, 60);

			// kitChoice carries one bit per side: the left label uses kitChoice / 2 and the
			// right uses kitChoice % 2, so a value of 2 gives strings 57 and 56.
			drawFontText(graphics, strings[56 + (kitChoice / 2)], 60, 138, 1, 1, 0);
			drawFontText(graphics, strings[56 + (kitChoice % 2)], 116, 138, 1, 1, 0);

			drawSelectArrows(88, 135, 60, 1);
			graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			// renderAll runs only on even calls; the animation and both side figures are drawn on
			// every call.
			if (blinkTimer % 2 == 0) {
				BlockTable.menuFigure.animate();
			}

			BlockTable.menuFigure.setAnimation(46, false);
			BlockTable.menuFigure.sprite.draw(graphics, 60, 123, BlockTable.menuFigure.flipX, BlockTable.menuFigure.flipY,
					BlockTable.menuFigure.frame, 0);
			BlockTable.menuFigure.sprite.draw(graphics, 116, 123, BlockTable.menuFigure.flipX, BlockTable.menuFigure.flipY,
					BlockTable.menuFigure.frame, 1);
			updateMenu();
			break;
		case 105:
			if (redraw) {
				drawHeader(strings[13], !halfTime, true, true, false);
				drawPlayerList();

				redraw = false;
			}
			drawSquadPanel();
			drawScrollingTitle();
			updateMenu();
			break;
		case 106: {
			if (redraw) {
				drawHeader(strings[8], true, true, false, true);
				redraw = false;
			}
			drawScrollingTitle();
			drawHorizontalBand(53, 120);
			drawPlayerIcon(5, 158, 0);
			drawFontText(graphics, slotNames[0], 22, 63, 1, 0, 0);
			drawFontText(graphics, slotNames[1], 156, 63, 1, 2, 0);
			if (competitionMode == 0) {
				drawBadge(graphics, teams[0], 5, 60);
				drawBadge(graphics, teams[1], 158, 60);
			} else {
				drawBadge(graphics, competitionTeams[teams[0]], 5, 60);
				drawBadge(graphics, competitionTeams[teams[1]], 158, 60);
			}
			drawNumber(graphics, "" + Match.homeTeam.score, 44, 77, 2);
			drawNumber(graphics, ""
					+ Match.awayTeam.score, 132, 77, 0);
			int rowCount;
			// Eight statistic rows plus one per goal, capped at 108 so no more than the 100
			// goalEvents rows are read.
			if (Match.homeTeam.score + Match.awayTeam.score > 100) {
				rowCount = 108;
			} else {
				rowCount = 8 + Match.homeTeam.score + Match.awayTeam.score;
			}
			// scroll the statistics and goal list upwards, restarting at the bottom
			scrollOffset--;
			// Once the last row's y (scrollOffset + rowCount × 12 + 3) goes above 88, the list jumps
			// back to start at 148 and scrolls up again.
			if (scrollOffset + (rowCount * 12) + 3 < 88) {
				scrollOffset = 148;
			}
			for (int row = 0; row < rowCount; row++) {
				// Only rows whose y falls between 98 and 148 are drawn, which keeps the list
				// inside its band.
				if ((((scrollOffset + (row * 12)) + 3) >= (88 + 10)) && (((scrollOffset + (row * 12)) + 3) <= 148)) {
					if (row < 8) {
						drawFontText(graphics, strings[155 + row], CENTER_X, (scrollOffset + (row * 12)) + 3, 1, 1, 0);
					}
					// Row 6 shows 100 × entry 6 / entry 7 for each side, and shows 0 when entry 7
					// is 0.
					if (row == ratioStatA) {
						drawFontText(graphics,
								"" + (matchStats[0][ratioTotalA] == 0 ? 0
										: (100 * matchStats[0][ratioStatA]) / matchStats[0][ratioTotalA]) + '%',
								18, (scrollOffset + (row * 12)) + 3, 1, 0, 1);
						drawFontText(graphics,
								"" + (matchStats[1][ratioTotalA] == 0 ? 0
										: (100 * matchStats[1][ratioStatA]) / matchStats[1][ratioTotalA]) + '%',
								158, (scrollOffset + (row * 12)) + 3, 1, 2, 1);
					} else if (row == 7) {
						// Row 7 shows 100 × entry 8 / entry 9, with the zero check made on entry
						// 8.
						drawFontText(graphics,
								"" + (matchStats[0][ratioStatB] == 0 ? 0
										: (100 * matchStats[0][ratioStatB]) / matchStats[0][ratioTotalB]) + '%',
								18, (scrollOffset + (row * 12)) + 3, 1, 0, 1);
						drawFontText(graphics,
								"" + (matchStats[1][ratioStatB] == 0 ? 0
										: (100 * matchStats[1][ratioStatB]) / matchStats[1][ratioTotalB]) + '%',
								158, (scrollOffset + (row * 12)) + 3, 1, 2, 1);
					} else if (row > 7) {
						String line = "";
						// When byte 0 and byte 2 differ, the goal is marked "OG " and the name
						// source follows byte 2; otherwise it follows byte 0. Value 0 reads
						// playerNames, and any other value reads squadNames[1].
						if (goalEvents[row - 8][0] != goalEvents[row - 8][2]) {

							line += "OG ";
							if (goalEvents[row - 8][2] == 0) {

								line += playerNames[goalEvents[row - 8][1]] + " ";
							} else {
								line += squadNames[1][goalEvents[row - 8][1]] + " ";
							}
						} else if (goalEvents[row - 8][0] == 0) {
							line += playerNames[goalEvents[row - 8][1]] + " ";
						} else {
							line += squadNames[1][goalEvents[row - 8][1]] + " ";
						}
						if (goalEvents[row - 8][3] == -1) {
							line += " PEN";
						} else {
							// The second field is padded to two digits, so 45 and 7 become "
							// 45:07".
							if (goalEvents[row - 8][4] < 10) {
								line += " " + goalEvents[row - 8][3] + ":0" + goalEvents[row - 8][4] + "   ";
							} else {
								line += " " + goalEvents[row - 8][3] + ":" + goalEvents[row - 8][4] + "   ";
							}
						}
						drawFontText(graphics, ""
								+ line, CENTER_X, (scrollOffset + (row * 12)) + 3, 1, 1, 1);
					} else {
						drawFontText(graphics, ""
								+ matchStats[0][row], 18, (scrollOffset + (row * 12)) + 3, 1, 0, 1);
						drawFontText(graphics, ""
								+ matchStats[1][row], 158, (scrollOffset + (row * 12)) + 3, 1, 2, 1);
					}
				}
			}
			updateMenu();
			break;
		}
		case 107:
			if (redraw) {
				drawHeader(strings[66], !halfTime, true, true, false);
				drawMiniMap(60, 60);
				redraw = false;
			}
			drawScrollingTitle();
			drawListBox(8, 100, 160, 4, 48, 69, true);
			drawSelectArrows(91, 100 + (12 * selectedIndex) + 2, 38, 1);
			// Row highlights appear only when halfTime is false; at half-time the values are shown
			// but the rows are not marked.
			drawFontText(graphics, teamNames[0], 91, listTopY + 3, 1, 1,
					selectedIndex == 0 && !halfTime ? 1 : 0);
			drawFontText(graphics, strings[58 + tacticsPreset], 91, listTopY + 12 + 3, 1, 1,
					selectedIndex == 1 && !halfTime ? 1 : 0);
			drawSlider(66, listTopY + 24 + 2, 1, attackLevel);
			drawFontText(graphics, strings[61], 13, listTopY + 24 + 3, 1, 0,
					selectedIndex == 2 && !halfTime ? 1 : 0);
			// Slider steps are shown times 10, so the initial 5 reads "50".
			drawFontText(graphics, "" + (attackLevel * 10), 158, listTopY + 24 + 3, 1, 2,
					selectedIndex == 2 && !halfTime ? 1 : 0);
			drawSlider(66, listTopY + 36 + 2, 0, defenseLevel);
			drawFontText(graphics, strings[59], 13, listTopY + 36 + 3, 1, 0,
					selectedIndex == 3 && !halfTime ? 1 : 0);
			drawFontText(graphics, "" + (defenseLevel * 10), 158, listTopY + 36 + 3, 1, 2,
					selectedIndex == 3 && !halfTime ? 1 : 0);
			updateMenu();
			break;
		case 108:
			if (redraw) {
				drawHeader(strings[12], true, true, true, true);
				redraw = false;
			}
			drawScrollingTitle();
			// The row count is 4 plus (competitionMode + 1) >> 1, which gives 4 for mode 0 and 5
			// for modes 1 and 2. The last row always shows strings[0].
			drawListBox(28, 88, 120, 4 + ((competitionMode + 1) >> 1), 20, 80, true);
			for (int row = 0; row < 4 + ((competitionMode + 1) >> 1); row++) {
				if (row == 3 + ((competitionMode + 1) >> 1)) {
					drawFontText(graphics, strings[0], CENTER_X, listTopY + (row * 12) + 3, 1, 1,
							row == selectedIndex ? 1 : 0);
				} else {
					drawFontText(graphics, strings[64 + row], CENTER_X, listTopY + (row * 12) + 3, 1, 1,
							row == selectedIndex ? 1 : 0);
				}
			}
			updateMenu();
			break;
		case 109:
			if (redraw) {
				drawHeader(strings[11], true, true, true, true);
				drawPlayerList();
				drawSquadPanel();

				redraw = false;
			}
			drawScrollingTitle();
			updateMenu();
			break;
		case 110:
			if (redraw) {
				drawHeader(strings[75], true, true, true, true);
				drawHorizontalBand(115, 45);
				if (selectedIndex == 0) {
					// Cursor row 0 shows the two-line text for the current mode. Otherwise, round
					// 0 shows that mode's single line, and any other round shows the team, the
					// entered name and the progress.
					drawFontText(graphics, strings[148 + ((competitionMode - 1) * 2)], CENTER_X, 127, 1, 1, 0);
					drawFontText(graphics, strings[152], CENTER_X, 144, 1, 1, 0);

				} else if (round == 0) {
					drawFontText(graphics, strings[149 + ((competitionMode - 1) * 2)], CENTER_X, 135, 1, 1, 0);
				} else {
					drawBadge(graphics, competitionTeams[teams[0]], 40, 120);
					loadTeam(0, competitionTeams[teams[0]], 0);
					drawFontText(graphics, slotNames[0], 60, 124, 1, 0, 0);
					drawFontText(graphics, strings[5] + ": " + enteredName, 40, 135, 1, 0, 0);
					if (competitionMode == 1) {
						// In mode 1 with an odd competitionType, round values from 3 upward read one
						// lower out of 6; for example, round 5 reads "4 of 6". Otherwise the total
						// is 7.
						drawFontText(graphics, strings[154] + ":  " + (round - (round < 3 ? 0 : competitionType % 2))
								+ " of " + (7 - (competitionType % 2)), 40, 148, 1, 0, 0);
					} else {
						// The total is 31 when competitionType is even and 15 when it is odd.
						drawFontText(graphics, strings[154] + ":  " + round + " of " + (31 - (competitionType % 2) * 16),
								40, 148, 1, 0, 0);
					}
				}
				redraw = false;
			}
			drawScrollingTitle();
			drawListBox(30, 67, 117, 2, 30, 57, true);
			for (int row = 0; row < 2; row++) {
				drawFontText(graphics, strings[74 + row], CENTER_X, (listTopY + (row * 12)) + 3, 1, 1,
						row == selectedIndex ? 1 : 0);
			}

			updateMenu();
			break;
		case 111:
		case 122:
			updateMenu();
			break;
		case 112:
			graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			graphics.setColor(COLOR_BLUE);
			graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			drawTitleBar(strings[128]);
			drawStage(1);

			graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			graphics.setColor(COLOR_WHITE);
			// Anchor 17 is HCENTER plus TOP, so the text is centred on x 88.
			graphics.drawString(strings[137], CENTER_X, 145, 17);
			updateMenu();
			break;
		case 113: {
			// On the first call, sound 7 plays for round 7 in mode 1 or any nonzero round in mode
			// 2, which are the cases that draw stage 3.
			if ((blinkTimer == 1)
					&& (((round == 7)
							&& (competitionMode == 1))
							|| ((competitionMode == 2)
									&& (round != 0)))) {
				playSound(7);
			}
			graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			graphics.setColor(COLOR_BLUE);
			graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			drawTitleBar(strings[126]);
			boolean showCaption = true;
			String caption;
			// Stage 3 hides the caption. In mode 1, round 3 (or 4 when competitionType is odd) draws
			// stage 2, and other depths draw stage 0. In other modes, round 0 draws stage 0 and
			// anything else draws stage 3.
			if (competitionMode == 1) {
				if (round == 7) {
					drawStage(3);
					caption = strings[178];
					showCaption = false;
				} else if (round == (3 + (competitionType % 2))) {
					drawStage(2);
					caption = strings[178];
				} else {
					drawStage(0);
					caption = strings[43 + competitionType];
				}
			} else {
				if (round == 0) {
					drawStage(0);
					caption = strings[46 + competitionType];
				} else {
					drawStage(3);
					caption = strings[178];
					showCaption = false;
				}
			}

			if (showCaption) {
				graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
				graphics.setColor(COLOR_WHITE);
				graphics.drawString(caption, CENTER_X, 145, 17);
			}
			updateMenu();
			break;
		}
		case 114:
			if (redraw) {
				drawHeader(strings[6 + competitionMode - 1], true, true, true, true);
				redraw = false;
			}
			drawScrollingTitle();
			// From round 3 onward, modes other than 2 show the lineup board instead of the
			// standings table.
			if ((round >= 3) && (competitionMode != 2)) {
				drawBracket();
			} else {
				drawStandings();
			}
			updateMenu();
			break;
		case 115:
			if (redraw) {
				drawHeader(strings[10], true, true, false, true);
				redraw = false;
			}
			drawScrollingTitle();
			drawFixtures();
			updateMenu();
			break;

		case 116:
			if (redraw) {
				drawHeader(strings[6 + competitionMode - 1], true, true, false, true);
				redraw = false;
			}
			drawScrollingTitle();
			drawFixtures();
			updateMenu();
			break;
		case 117:
			if (redraw) {
				drawHeader(strings[5], true, true, true, true);
				redraw = false;
			}
			drawScrollingTitle();
			handleNameEntry();
			break;
		case 118:
			// The report draws and handles its own input; no title or updateMenu call is made
			// here.
			drawLineupScreen();
			break;
		case 119:
			if (redraw) {
				drawHeader(strings[26], true, true, true, false);
				redraw = false;
			}
			drawScrollingTitle();
			drawScrollingTextBox(strings[184], 26);
			updateMenu();
			break;
		case 120: {
			if (redraw) {
				drawHeader(strings[25], !halfTime, true, true, false);
				redraw = false;
			}
			drawScrollingTitle();
			// At half-time only two rows are listed, which hides the third option.
			int rowCount = 3 - (halfTime ? 1 : 0);
			drawListBox(8, 74, 160, rowCount, 80, 47, true);
			for (int row = 0; row < rowCount; row++) {
				drawFontText(graphics, strings[28 + row], 28, listTopY + (row * 12) + 3, 1, 0,
						(!halfTime) && (selectedIndex == row) ? 1 : 0);
			}
			if (selectedIndex == 0) {
				drawSelectArrows(111, listTopY, 27, 1);
			}
			drawFontText(graphics, strings[140 + (musicOn ? 0 : 1)], 111, listTopY + 3, 1, 1,
					(!halfTime) && (selectedIndex == 0) ? 1 : 0);
			// Here updateMenu runs before moveCursor, unlike the list screens above.
			updateMenu();
			moveCursor(rowCount);

			if (selectedIndex == 0) {
				// Mask 324 is 256 + 64 + 4, so confirm, left or right toggles the setting. Turning
				// it off stops the current sound, and any exception from that is ignored.
				if (isKeyPressed(324)) {
					musicOn = !musicOn;
					if (!musicOn) {
						try {
							stopSound();
						} catch (Exception e) {
						}
					}
				}
			} else if (selectedIndex == 1) {
				if (isKeyPressed(256)) {
					setScreen(121);
				}
			} else if (selectedIndex == 2) {
				if (isKeyPressed(256)) {
					// Loads slots 36 and 37 into the two sides and switches to state 6 with
					// matchType 5.
					loadTeam(0, 36, 0);
					loadTeam(1, 37, 0);
					matchType = 5;
					setScreenState(6);
				}
			}
			break;
		}
		case 121:
			if (redraw) {
				drawHeader(strings[29], !halfTime, true, true, false);
				redraw = false;
			}
			drawScrollingTitle();
			drawScrollingTextBox(strings[198], 29);
			updateMenu();
			break;
		case 123:
			if (redraw) {
				drawHeader(strings[20 + competitionMode], true, true, true, true);
				redraw = false;
			}
			drawScrollingTitle();
			drawListBox(28, 88, 120, 3, 20, 80, true);
			for (int row = 0; row < 3; row++) {
				drawFontText(graphics, strings[142 + row], CENTER_X, listTopY + (row * 12) + 3, 1, 1,
						row == selectedIndex ? 1 : 0);
			}
			updateMenu();
			break;
		case 124:
			if (redraw) {
				drawHeader(strings[70 + quitMode], !halfTime, true, false, true);
				drawListBox(28, 88, 120, 2, 20, 80, true);
				for (int row = 0; row < 2; row++) {
					drawFontText(graphics, strings[135 + row], CENTER_X, listTopY + (row * 12) + 3, 1, 1,
							(!halfTime) && (row == selectedIndex) ? 1 : 0);
				}
				redraw = false;
			}
			drawScrollingTitle();
			updateMenu();
			break;
		case 125:
			if (redraw) {
				// redraw is cleared only after an entry is drawn, so with no entries the frame and
				// footer are repainted on every call.
				drawHeader(strings[24], true, true, true, false);
				graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
				graphics.setColor(COLOR_META_BG);
				graphics.fillRect(5, 47, 166, 123);
				graphics.setColor(COLOR_BLACK);
				graphics.fillRect(5, 170, 166, 12);
				drawCornerBorder(5, 47, 166, 135);
				String footer = strings[153];
				// hallOfFameCount serves as the entry count here; a nonzero count adds "n / count"
				// to the footer.
				if (hallOfFameCount != 0) {
					footer = footer + "   " + (selectedIndex + 1) + " / " + hallOfFameCount;
				}
				drawFontText(graphics, footer, CENTER_X, 173, 1, 1, 0);
			}
			drawScrollingTitle();
			// Held at 65 on this screen every call.
			scrollOffset = 65;
			if (hallOfFameCount == 0) {
				graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
				graphics.setColor(COLOR_WHITE);
				drawWrappedText(strings[146], 88, 52, 10, 1, 1);
				drawStage(5);
			} else {
				if (redraw) {
					drawStage(4);
					String lines[] = new String[3];
					lines[0] = strings[43
							+ hallOfFame[selectedIndex][0]];
					lines[1] = "";
					lines[2] = strings[5] + ": ";
					loadTeam(0, hallOfFame[selectedIndex][1],
							0);
					lines[1] = slotNames[0];
					// the stored name ends at the first zero byte
					for (int i = 2; i < 12
							&& (char) hallOfFame[selectedIndex][i] != 0; i++) {
						lines[2] = lines[2] + (char) hallOfFame[selectedIndex][i];
					}

					drawBadge(graphics, hallOfFame[selectedIndex][1], 81, 52);
					for (int i = 1; i < 4; i++) {
						drawFontText(graphics, lines[i - 1], CENTER_X, 59 + i * 8, 1, 1, 0);
					}
					redraw = false;
				}
				// Left and right page through the entries, wrapping over hallOfFameCount, reload the
				// team slot and set redraw so the next call repaints the card.
				if (isKeyPressed(64)) {
					selectedIndex = wrapIndex(--selectedIndex, hallOfFameCount);
					loadTeam(0, hallOfFame[selectedIndex][1], 0);
					stageData[0] = 0;
					redraw = true;
				} else if (isKeyPressed(4)) {
					selectedIndex = wrapIndex(++selectedIndex, hallOfFameCount);
					loadTeam(0, hallOfFame[selectedIndex][1], 0);
					stageData[0] = 0;
					redraw = true;
				}
			}
			updateMenu();
			break;
		case 126:
			if (redraw) {
				drawHeader(strings[6], true, true, false, true);
				redraw = false;
			}
			drawScrollingTitle();
			drawStandings();
			updateMenu();
			break;
		default:
			break;
		}

		// Runs after every case, including the default, so blink phase and first-call checks
		// advance even on screens with no drawing.
		blinkTimer++;
	}

	// ======================================================================
	/*
	 * Runs a football match on a J2ME canvas: it resets teams and the clock, moves through the
	 * periods, steps every sprite and player each frame, and steers a camera that follows the ball or
	 * a player or pans to a fixed point. The play field is drawn from a wrapping tile buffer, then
	 * sprites are drawn in order of screen y. All state is static and shared. initBuffer must run
	 * before drawTiles. updateCamera produces the scrollX and scrollY that drawTiles and renderFrame
	 * read. scrollTo only sets a target, which updateCamera then moves toward over later frames.
	 */
	/**
	 * Prepares a new match: controllers by mode, ends, cleared scores and goal history, reset
	 * players, then either an immediate event or a kick-off intro, and finally the first period.
	 */
	private static void reset() {
		if (matchType == 0) {
			// In mode 0 the first match always sets the special event; later matches set it only
			// when randomRange(0, 2) returns 0.
			if ((matchCount == 0)
					|| (randomRange(0, 2) == 0)) {
				Match.streakerArmed = true;
			}
			matchCount += 1;
		}
		Match.homeTeam.controller = 0;
		Match.awayTeam.controller = 1;

		if ((matchType == 3)
				|| (matchType == 5)) {
			Match.homeTeam.controller = 1;
		} else if (matchType == 2) {
			Match.homeTeam.attackShift = defaultOffsetX;
			Match.homeTeam.defenceShift = defaultOffsetY;
		}

		Match.kickOffSide = 0;
		Match.homeTeam.attacksRight = true;
		Match.awayTeam.attacksRight = false;

		for (int i = 0; i < statCount; i++) {
			matchStats[0][i] = 0;
			matchStats[1][i] = 0;
		}

		Match.homeTeam.score = 0;
		Match.awayTeam.score = 0;

		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 11; j++) {
				Match.teams[i].players[j].reset();
			}

		}

		for (int i = 0; i < 2; i++) {
			Match.teams[i].possessionTime = 0L;
			Match.teams[i].energy = 55;
			Match.teams[i].shots = 0;
		}

		Match.goalScored = false;
		// Modes 2 and 5 start straight away with event 2. Other modes lock the camera on a fixed
		// point, then place both line-ups at a common worldY with x of -2560 and 2560 before event
		// 101.
		if ((matchType == 2)
				|| (matchType == 5)) {
			Match.startEvent(2, Match.kickOffSide, 0, 0);
		} else{
			Match.prepareKickOff();
			Match.state = -1;
			Match.previousEvent = Match.state;
			scrollTo(true, 476, 160, 0, -1);
			// snap the camera straight onto that point
			updateCamera(true);
			Match.startEvent(101, Match.kickOffSide, 0, 0);
			for (int i = 0; i < 11; i++) {
				Actor actor = Match.homeTeam.players[i];
				actor.worldX = -2560;
				actor.worldY = -102656;
				actor.direction = 4;
				actor.place(true);
				actor = Match.awayTeam.players[i];
				actor.worldX = 2560;
				actor.worldY = -102656;
				actor.direction = 4;
				actor.place(true);
			}
		}

		// nextPeriod increments period, so play starts in period 1.
		period = 0;
		nextPeriod();
		paintHeader();
		recordStart = 0;
		recordEnd = 0;
		recordingStored = false;
	}

	/**
	 * Ends play: it drops any player group, switches the screen state, draws one last frame and
	 * puts up the result header.
	 */
	public static final void finishMatch() {
		Match.active = false;
		if (Actor.groupLeader != null) {
			Actor.clearGroup();
			Actor.releaseGroup();
		}

		setScreenState(5);

		drawTiles(scrollX, scrollY);
		renderFrame();

		drawHeader(strings[139], false, true, false, false);

		drawScrollingTitle();

		menuTunePending = true;
	}

	/**
	 * Periods 1 and 2 are the halves, 3 and 4 extra time, 99 the shootout. For example, after
	 * period 2 at 1-1 with extra time enabled this returns false, so endPeriod starts period 3.
	 */
	public static final boolean isMatchOver() {
		boolean over = false;
		if (period == 2) {
			over = (!extraTimeEnabled) || (Match.homeTeam.score != Match.awayTeam.score);
		}
		else if (period == 4) {
			over = (!penaltiesEnabled) || (Match.homeTeam.score != Match.awayTeam.score);
		}
		else if (period == 99) {
			over = true;
		}

		return over;
	}

	public static final void endPeriod() {
		if (isMatchOver()) {
			finishMatch();
			resumeScreen = 106;
			// The count saturates at 255.
			if (matchesCompleted < 255) {
				matchesCompleted += 1;
			}

		} else if (period == 4) {
			period = 99;
			Match.penaltyRound = 0;

			Match.kickOffSide = 0;

			Match.homeTeam.attacksRight = true;
			Match.awayTeam.attacksRight = false;
			Match.startEvent(8, Match.kickOffSide, 103936, 0);
		} else {
			// Between ordinary periods, kick-off side and both attacking directions swap.
			Match.kickOffSide = (1 - Match.kickOffSide);

			Match.homeTeam.attacksRight = (!Match.homeTeam.attacksRight);

			Match.awayTeam.attacksRight = (!Match.awayTeam.attacksRight);
			Match.startEvent(2, Match.kickOffSide, 0, 0);

			nextPeriod();
		}
		// A failure while stopping the sound is swallowed so the period change still completes.
		try {
			stopSound();
		} catch (Exception e) {
		}
	}

	private static void nextPeriod() {
		period += 1;
		elapsedMs = 0L;
		// The displayed clock starts at 45 in period 2 and 15 in period 4, and every period runs
		// to periodEnd (45 for the halves, 15 for extra time) before the offset is added.
		clockMinutes = (period == 2 ? 45 : period == 4 ? 15 : 0);
		seconds = 0;
		clockStopped = false;
		periodEnd = (period <= 2 ? 45 : 15);
	}

	private static void updateTimer() {
		// While paused or during an event, only the reference time moves forward, so that time is
		// never counted.
		if ((frameCounter == 1) || (Match.state != 0)) {
			lastTickMs = System.currentTimeMillis();
		} else {
			if ((matchType == 2) || (matchType == 5)) {
				return;
			}
			if (period == 99) {
				return;
			}

			if (!clockStopped) {
				long now = System.currentTimeMillis();
				elapsedMs += (now - lastTickMs);
				lastTickMs = now;

				// 5400 game seconds (90 minutes) pass during matchDuration milliseconds
				seconds = ((int) (5400L * elapsedMs / matchDuration));
				clockMinutes = (seconds / 60);
				seconds %= 60;
			}

			// At the limit the whistle (event 9) blows only when the ball is live and still short
			// of the x bound on the attacking side of the team that has or last touched it.
			// Otherwise clockStopped freezes the clock at the limit, and this check repeats every
			// frame.
			if (clockMinutes >= periodEnd) {
				if ((BlockTable.ballState != 2) && (BlockTable.ballState != 0) && (BlockTable.ballState != 1)
						&& ((Actor.ballCarrier == null ? Actor.lastTouch : Actor.ballCarrier).team.attacksRight
								? BlockTable.ball.worldX < 67584 : BlockTable.ball.worldX > -67584)) {
					Match.startEvent(9, Match.kickOffSide, BlockTable.ball.worldX, BlockTable.ball.worldY);
					clockStopped = false;
				} else {
					clockStopped = true;
				}

				clockMinutes = periodEnd;
				seconds = 0;
			}

			// The offset is added after the limit check, so periodEnd is compared against minutes
			// within the period.
			if (period == 2) {
				clockMinutes += 45;
			} else if (period == 4) {
				clockMinutes += 15;
			}

			// The header is repainted only when seconds moved more than 14 from the last shown
			// value, or on the minute. For example, shown 10 and now 25 repaints, while 20 does
			// not.
			if ((seconds > shownSeconds + 14) || (seconds == 0) || (seconds + 14 < shownSeconds)) {
				paintHeader();

				shownSeconds = seconds;
			}
		}
	}

	private static void updateObjects() {
		// Layer-0 sprites think from the last index down.
		for (int i = BlockTable.count - 1; i >= 0; i--) {
			BlockTable sprite;
			if ((sprite = BlockTable.all[i]).layer == 0) {
				sprite.think();
			}

		}

		if (Actor.groupLeader != null) {
			Actor.groupLeader.think();
			for (int i = 0; i < Actor.groupSize; i++) {
				Actor.groupMembers[i].think();
			}

		}

		Actor.updateAll();

		// While the match is frozen only the ball keeps its physics; tactics and player movement
		// wait.
		if (Match.isFrozen()) {
			BlockTable.ball.updatePhysics();
			return;
		}

		if (Actor.groupLeader != null) {
			Actor.updateGroup();
			if (Actor.groupLeader != null) {
				Actor.groupLeader.move();
			}
			for (int i = 0; i < Actor.groupSize; i++) {
				if (Actor.groupMembers[i] == null) {
					continue;
				}
				Actor.groupMembers[i].move();
			}
		}

		Match.update();

		Match.homeTeam.updateTactics();

		Match.awayTeam.updateTactics();

		// In modes 1, 2 and 5 only the away keeper moves, once, when i reaches 0; the other away
		// players stay put.
		for (int i = 10; i >= 0; i--) {
			Match.homeTeam.players[i].move();

			if ((matchType == 2)
					|| (matchType == 1)
					|| (matchType == 5)) {
				if (i == 0) {
					Match.awayTeam.keeper.move();
				}

			}
			else {
				Match.awayTeam.players[i].move();
			}
		}

		BlockTable.ball.updatePhysics();
	}

	public static final void setFollowAuto(boolean snap) {
		followMode = 0;
		snapPending = snap;
	}

	public static final void followSprite(boolean snap, BlockTable target, boolean withOffset) {
		followMode = 1;
		snapPending = snap;
		followTarget = target;
		followOffset = withOffset;
	}

	/**
	 * direction (0 to 7) shifts the point 29 px horizontally and/or 20 px vertically, matching the
	 * direction offsets in updateCamera; any other value keeps the point. speed is the pan
	 * speed in pixels per tick.
	 */
	public static final void scrollTo(boolean snap, int x, int y, int speed, int direction) {
		switch (direction) {
		case 0:
			x -= 29;
			y -= 20;
			break;
		case 1:
			y -= 20;
			break;
		case 2:
			x += 29;
			y -= 20;
			break;
		case 3:
			x += 29;
			break;
		case 4:
			x += 29;
			y += 20;
			break;
		case 5:
			y += 20;
			break;
		case 6:
			x -= 29;
			y += 20;
			break;
		case 7:
			x -= 29;
			break;
		default:
			break;
		}

		followMode = 2;
		snapPending = snap;

		// Subtracting 88 and 110 (half of 176 by 220) centres the point. The pan state is only
		// rebuilt when the target changes, so repeated identical calls do not restart it.
		if ((targetX != x - 88) || (targetY != y - 110)) {

			targetX = (x - 88);
			targetY = (y - 110);

			targetX = clamp(targetX, 0, maxScrollX);
			targetY = clamp(targetY, 0, maxScrollY);

			int dx = Math.abs(targetX - scrollX);
			int dy = Math.abs(targetY - scrollY);

			// Speeds are scaled so both axes arrive together. For example, dx 100, dy 50 and speed
			// 4 give speedX 1024 and speedY 512.
			if ((dx != 0) && (dy != 0)) {
				if (dx > dy) {
					speedX = clamp(speed, 0, dx) << 8;
					speedY = (speedX * dy / dx);
				} else {
					speedY = clamp(speed, 0, dy) << 8;
					speedX = (speedY * dx / dy);
				}
			} else {
				speedX = clamp(speed, 0, dx) << 8;
				speedY = clamp(speed, 0, dy) << 8;
			}

			if (targetX < scrollX) {
				speedX = (-speedX);
			}

			if (targetY < scrollY) {
				speedY = (-speedY);
			}

			// Progress is measured from the start position, so updateCamera computes position as
			// start plus speed times ticks.
			scrollTicks = 0;
			scrollStartX = scrollX;
			scrollStartY = scrollY;

		}
	}

	public static final void updateCamera(boolean snap) {
		if (snapPending) {
			snap = true;
			snapPending = false;
		}

		if (followMode == 0) {
			// The ball is followed when there is no group, no pass target, and either no carrier
			// or a carrier in state 2 or below during open play. Otherwise the group leader, the
			// carrier or the pass target is followed, in that order, with the direction offset
			// applied.
			if ((Actor.groupLeader == null) && ((Actor.ballCarrier == null) || ((Actor.carrierState <= 2) && (Match.state == 0))) && (Actor.passTarget == null)) {
				followTarget = BlockTable.ball;
				followOffset = false;
			} else {
				if (Actor.groupLeader != null) {
					followTarget = Actor.groupLeader;
				}
				else if (Actor.ballCarrier != null) {
					followTarget = Actor.ballCarrier;
				} else {
					followTarget = Actor.passTarget;
				}

				followOffset = true;
			}

		}

		if ((followMode == 0) || (followMode == 1)) {
			toScreen(followTarget.worldX, followTarget.worldY, 0);

			speedX = (cameraX - followTarget.screenX);
			speedY = (cameraY - followTarget.screenY);

			targetX = (cameraX - 88);
			targetY = (cameraY - 110);

			if (followOffset) {
				// Needs followTarget to be an Actor whenever followOffset is set.
				switch (((Actor)followTarget).direction) {
				case 0:
					targetX -= 29;
					targetY -= 20;
					break;
				case 1:
					targetY -= 20;
					break;
				case 2:
					targetX += 29;
					targetY -= 20;
					break;
				case 3:
					targetX += 29;
					break;
				case 4:
					targetX += 29;
					targetY += 20;
					break;
				case 5:
					targetY += 20;
					break;
				case 6:
					targetX -= 29;
					targetY += 20;
					break;
				case 7:
					targetX -= 29;
					break;
				default:
					break;
				}
			}

		}

		// A snap repaints the whole tile buffer, because the old drawn range no longer matches.
		if (snap) {
			redrawAll = true;

			scrollX = targetX;
			scrollY = targetY;

			lastStepX = 0;
			lastStepY = 0;
		} else {
			int moveX;
			int moveY;
			if (followMode == 2) {
				scrollDone = false;

				// Example: speedX 512 after 10 ticks gives scrollStartX + 20.
				moveX = scrollStartX + ((speedX * scrollTicks) >> 8);
				moveY = scrollStartY + ((speedY * scrollTicks) >> 8);

				// When isOppositeSides holds for the target, the current position and the next
				// position, the camera lands exactly on the target instead of stepping.
				if (isOppositeSides(targetX, targetY, scrollX, scrollY, moveX, moveY)) {
					scrollX = targetX;
					scrollY = targetY;
				} else if ((scrollX == targetX) && (scrollY == targetY)) {
					// scrollDone only becomes true on the frame after the target is reached.
					scrollDone = true;
				} else {
					scrollX = moveX;
					scrollY = moveY;

					scrollTicks += 1;
				}
			} else {
				moveX = targetX - scrollX;
				moveY = targetY - scrollY;

				// clampStep turns the remaining distance into this frame's move, using the speed
				// value as extra step size.
				int stepX = clampStep(moveX, speedX);
				int stepY = clampStep(moveY, speedY);

				// never reverse direction within a single step
				if (((lastStepX > 0) && (stepX < 0))
						|| ((lastStepX < 0) && (stepX > 0))) {
					stepX = 0;
				}

				if (((lastStepY > 0) && (stepY < 0))
						|| ((lastStepY < 0) && (stepY > 0))) {
					stepY = 0;
				}

				scrollX += stepX;
				scrollY += stepY;

				lastStepX = stepX;
				lastStepY = stepY;
			}

		}

		scrollX = clamp(scrollX, 0, maxScrollX);
		scrollY = clamp(scrollY, 0, maxScrollY);


		// The billboard's screen position is picked from four fixed positions by the band scrollX
		// falls in.
		if (scrollX < 487) {
			BlockTable.billboard.screenX = 80;
			BlockTable.billboard.screenY = 480;
		}
		else if (scrollX < 1159) {
			BlockTable.billboard.screenX = 896;
			BlockTable.billboard.screenY = 752;
		}
		else if (scrollX < 1831) {
			BlockTable.billboard.screenX = 1424;
			BlockTable.billboard.screenY = 32;
		}
		else {
			BlockTable.billboard.screenX = 2240;
			BlockTable.billboard.screenY = 304;
		}

	}

	/**
	 * If the distance fits within |speed|, the distance itself is returned and the target is
	 * reached. Otherwise the step is |speed| plus 1 (under 16 px away) or 2, with the sign of
	 * the distance. For example, distance 40 with 3 or -3 gives 5, and distance -10 with 3 gives
	 * -4.
	 */
	private static int clampStep(int distance, int speed) {
		if (((distance >= 0 ? distance : -distance) > (speed >= 0 ? speed : -speed))) {
			if (distance > 0) {
				int step;
				if (distance < 16) {
					step = 1;
				} else {
					step = 2;
				}
				if (speed > 0) {
					distance = step + speed;
				} else {
					distance = step - speed;
				}

			}
			else {
				int step;
				if (distance > -16) {
					step = -1;
				} else {
					step = -2;
				}
				if (speed < 0) {
					distance = step + speed;
				} else {
					distance = step - speed;
				}
			}

		}

		return distance;
	}

	private static void initBuffer() {
		tileWidth = 16;
		tileHeight = 16;

		// screen size plus one tile on each side, rounded to whole tiles
		bufferWidth = ((SCREEN_WIDTH + (tileWidth << 1) - 1) & ~(tileWidth - 1));
		bufferHeight = ((SCREEN_HEIGHT + (tileHeight << 1) - 1) & ~(tileHeight - 1));
		bufferImage = Image.createImage(bufferWidth, bufferHeight);
		bufferGraphics = bufferImage.getGraphics();
	}

	/**
	 * Converts the view to an inclusive tile range and repaints only the columns and rows that
	 * newly entered it, then copies the visible part of the wrapped buffer to the screen.
	 */
	private static void drawTiles(int viewX, int viewY) {
		int left = viewX >> 4;
		int top = viewY >> 4;
		int right = viewX + SCREEN_WIDTH >> 4;
		int bottom = viewY + SCREEN_HEIGHT >> 4;
		int n;
		int i1;
		int i2;
		int i3;
		if (redrawAll) {
			redrawAll = false;

			drawTileRegion(left, top, right, bottom);

			drawnLeft = left;
			drawnTop = top;
			drawnRight = right;
			drawnBottom = bottom;
		} else {
			if ((drawnLeft != left) || (drawnRight != right)) {
				// Moving left paints columns from the new left edge up to the old one; moving
				// right paints from past the old right edge to the new one, using the new rows in
				// both cases.
				if ((drawnLeft >= left) && (drawnRight >= right)) {
					n = left;
					i1 = drawnLeft - 1;

					i2 = top;
					i3 = bottom;
				} else {
					n = drawnRight + 1;
					i1 = right;
					i2 = top;
					i3 = bottom;
				}

				drawTileRegion(n, i2, i1, i3);

				drawnLeft = left;
				drawnRight = right;
			}

			if ((drawnTop != top) || (drawnBottom != bottom)) {
				if ((drawnTop >= top) && (drawnBottom >= bottom)) {
					n = left;
					i1 = right;
					i2 = top;
					i3 = drawnTop - 1;
				} else {
					n = left;
					i1 = right;
					i2 = drawnBottom + 1;
					i3 = bottom;
				}

				drawTileRegion(n, i2, i1, i3);

				drawnTop = top;
				drawnBottom = bottom;
			}

		}

		// Example: scrollX 100 gives n = 100 and i2 = 276 % 192 = 84, so 92 px are copied from x
		// 100 and 84 px from x 0. scrollX 200 gives 8 and 184, a single piece.
		n = viewX % bufferWidth;
		i1 = viewY % bufferHeight;
		i2 = (viewX + SCREEN_WIDTH) % bufferWidth;
		i3 = (viewY + SCREEN_HEIGHT) % bufferHeight;

		// the buffer wraps around, so the visible area may be split in up to four pieces
		if (i2 > n) {
			if (i3 > i1) {
				blitBuffer(n, i1, SCREEN_WIDTH, SCREEN_HEIGHT, 0, 0);
			} else {
				blitBuffer(n, i1, SCREEN_WIDTH, SCREEN_HEIGHT - i3, 0, 0);
				blitBuffer(n, 0, SCREEN_WIDTH, i3, 0, SCREEN_HEIGHT - i3);
			}
		} else {
			if (i3 > i1) {
				blitBuffer(n, i1, SCREEN_WIDTH - i2, SCREEN_HEIGHT, 0, 0);
				blitBuffer(0, i1, i2, SCREEN_HEIGHT, SCREEN_WIDTH - i2, 0);
			} else {
				blitBuffer(n, i1, SCREEN_WIDTH - i2, SCREEN_HEIGHT - i3, 0, 0);
				blitBuffer(n, 0, SCREEN_WIDTH - i2, i3, 0, SCREEN_HEIGHT - i3);
				blitBuffer(0, i1, i2, SCREEN_HEIGHT - i3, SCREEN_WIDTH - i2, 0);
				blitBuffer(0, 0, i2, i3, SCREEN_WIDTH - i2, SCREEN_HEIGHT - i3);
			}
		}

		// Resets the clip to the full screen for the sprite drawing that follows.
		graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
	}

	/**
	 * Paints an inclusive tile rectangle into the wrapping buffer. rowSkip skips the rest of a map
	 * row; for example, with mapWidth 100 and columns 5 to 9, the 10 bytes read plus 190 skipped
	 * make one 200-byte row.
	 */
	private static void drawTileRegion(int left, int top, int right, int bottom) {
		int mapPos = (top * mapWidth + left) * 2;

		int rowSkip = (mapWidth - 1 - right + left) * 2;
		int bufY = (top << 4) % bufferHeight;

		int rowStartX = (left << 4) % bufferWidth;

		for (int row = top; row <= bottom; row++) {
			int bufX = rowStartX;

			for (int col = left; col <= right; col++) {
				byte baseTile = mapData[(mapPos++)];
				byte overlayTile = mapData[(mapPos++)];

				// The top two bits of each byte select a flip, and the low six bits index a tile
				// in a sheet of tilesPerRow columns.
				int baseTransform = Navigator.transformFor((baseTile & 0x80) != 0, (baseTile & 0x40) != 0);

				int baseIndex = baseTile & 0x3F;
				int srcX = (baseIndex % tilesPerRow) << 4;
				int srcY = (baseIndex / tilesPerRow) << 4;

				// The clip confines the draw to one cell, so drawing the whole sheet at an offset
				// shows just that tile.
				bufferGraphics.setClip(bufX, bufY, tileWidth, tileHeight);

				if (baseTransform == 0) {
					bufferGraphics.drawImage(tilesImage, bufX - srcX, bufY - srcY, 0);
				} else {
					bufferGraphics.drawRegion(tilesImage, srcX, srcY, tileWidth, tileHeight, baseTransform, bufX, bufY, 0);
				}

				// -1 marks a cell without an overlay tile
				if (overlayTile != -1) {
					int overlayTransform = Navigator.transformFor((overlayTile & 0x80) != 0, (overlayTile & 0x40) != 0);

					int overlayIndex = overlayTile & 0x3F;
					srcX = (overlayIndex % overlayPerRow) << 4;
					srcY = (overlayIndex / overlayPerRow) << 4;

					if (overlayTransform == 0) {
						bufferGraphics.drawImage(overlayImage, bufX - srcX, bufY - srcY, 0);
					} else {
						bufferGraphics.drawRegion(overlayImage, srcX, srcY, tileWidth, tileHeight, overlayTransform, bufX, bufY, 0);
					}

				}

				// The x and y positions wrap at the buffer size, matching the modulo positions
				// drawTiles copies from.
				bufX += tileWidth;
				if (bufX >= bufferWidth) {
					bufX -= bufferWidth;
				}

			}

			mapPos += rowSkip;

			bufY += tileHeight;
			if (bufY >= bufferHeight) {
				bufY -= bufferHeight;
			}
		}
	}

	/**
	 * Copies a width by height area at (srcX, srcY) in the buffer to (destX, destY) on screen, by
	 * clipping and offsetting the whole image.
	 */
	private static void blitBuffer(int srcX, int srcY, int width, int height, int destX, int destY) {
		graphics.setClip(destX, destY, width, height);
		graphics.drawImage(bufferImage, destX - srcX, destY - srcY, 0);
	}

	/**
	 * Builds a draw list sorted by screen y, so lower sprites overlap higher ones. Layer-2 sprites
	 * and the net are drawn first, then the list, then the officials.
	 */
	private static void renderFrame() {
		beginRecording();
		BlockTable.drawCount = 0;
		if (Actor.groupLeader != null) {
			// Group members come first and the leader last (i == groupSize). Each is inserted
			// before the first entry whose screenY is not smaller.
			for (int i = 0; i <= Actor.groupSize; i++) {
				BlockTable actor;
				if (i == Actor.groupSize) {
					actor = Actor.groupLeader;
				} else {
					actor = Actor.groupMembers[i];
				}

				actor.cull(scrollX, scrollY);
				if (actor.onScreen) {
					// insert into the draw list sorted by screen y
					int j;
					for (j = 0; (j < BlockTable.drawCount) && (BlockTable.drawList[j].screenY < actor.screenY); j++) {
					}

					for (int k = BlockTable.drawCount; k > j; k--) {
						BlockTable.drawList[k] = BlockTable.drawList[(k - 1)];
					}

					BlockTable.drawList[j] = actor;
					BlockTable.drawCount += 1;
				}
			}

		}

		int ballX = BlockTable.ball.screenX;
		int ballY = BlockTable.ball.screenY;
		BlockTable sprite;
		for (int k = 0; k < BlockTable.count; k++) {
			// Layer-3 sprites are skipped here; layer-2 sprites are drawn at once and never
			// sorted.
			if ((sprite = BlockTable.all[k]).layer != 3) {
				sprite.cull(scrollX, scrollY);

				if (!sprite.onScreen) {
					continue;
				}
				if (sprite.layer == 2) {
					sprite.draw(graphics, scrollX, scrollY);
				}
				else {
					// For the ball, ballScreenX/Y is swapped in as its sort position; the values
					// saved in ballX and ballY (its own position when it is culled) are written back after
					// the loop.
					if (sprite.type == 2) {
						ballX = sprite.screenX;
						ballY = sprite.screenY;
						sprite.screenX = BlockTable.ballScreenX;
						sprite.screenY = BlockTable.ballScreenY;
					}

					int pos;
					// In mode 2, players of the team with penaltyRole 1 are left out except number
					// 0. In mode 5, the penaltyRole 0 team keeps only numbers 9 and up, and the
					// other team only number 0. Non-player sprites are always listed.
					if ((matchType == 2) ? ((sprite.type != 0) || (((Actor)sprite).team.side != 1) || (((Actor)sprite).number == 0))
							: ((matchType != 5) || (sprite.type != 0) || ((((Actor)sprite).team.side == 0) ? ((Actor)sprite).number >= 9 : ((Actor)sprite).number == 0))) {
						for (pos = 0; (pos < BlockTable.drawCount) && (BlockTable.drawList[pos].screenY < sprite.screenY); pos++) {
						}

						for (int n = BlockTable.drawCount; n > pos; n--) {
							BlockTable.drawList[n] = BlockTable.drawList[(n - 1)];
						}

						BlockTable.drawList[pos] = sprite;
						BlockTable.drawCount += 1;
					}
				}
			}
		}

		BlockTable.ball.screenX = ballX;
		BlockTable.ball.screenY = ballY;

		// Beyond the x bound the ball is reordered against the goal (type-3) sprite. When
		// ballBehindNet is false the ball goes just before it; when true, just after it.
		if ((BlockTable.ball.worldX > 135168) || (BlockTable.ball.worldX < -135168)) {
			int goalIndex = -1;
			int ballIndex = -1;

			for (int i = 0; i < BlockTable.drawCount; i++) {
				sprite = BlockTable.drawList[i];

				if (sprite.type == 3) {
					goalIndex = i;
				} else if (sprite.type == 2) {
					ballIndex = i;
				}

			}

			if ((goalIndex != -1) && (ballIndex != -1)) {
				if (goalIndex < ballIndex) {
					if (!BlockTable.ballBehindNet()) {
						for (int i = ballIndex; i > goalIndex; i--) {
							BlockTable.drawList[i] = BlockTable.drawList[(i - 1)];
						}

						BlockTable.drawList[goalIndex] = BlockTable.ball;
					}
				} else if (BlockTable.ballBehindNet()) {
					for (int i = ballIndex; i < goalIndex; i++) {
						BlockTable.drawList[i] = BlockTable.drawList[(i + 1)];
					}

					BlockTable.drawList[goalIndex] = BlockTable.ball;
				}

			}

		}

		if (showPowerBar) {
			int netX = Match.homeTeam.attacksRight ? 135168 : -135168;

			// The net's y is interpolated as powerMarkerX goes from 114 (netTop) to 159
			// (netBottom); 123 is one fifth of the way.
			int netY = Actor.netTop + (Actor.netBottom - Actor.netTop) * (powerMarkerX - 114) / 45;

			if (Match.homeTeam.attacksRight) {
				BlockTable.aimMarker.setAnimation(20, true);
			}
			else {
				BlockTable.aimMarker.setAnimation(21, true);
			}

			toScreen(netX, netY, 0);

			BlockTable.aimMarker.screenX = cameraX;
			BlockTable.aimMarker.screenY = cameraY;

			BlockTable.aimMarker.draw(graphics, scrollX, scrollY);
		}

		for (int k = 0; k < BlockTable.drawCount; k++) {
			BlockTable.drawList[k].draw(graphics, scrollX, scrollY);
		}

		if (animating) {
			for (int k = 0; k < BlockTable.count; k++) {
				if ((sprite = BlockTable.all[k]).type == 2) {
					// The ball's animation interval shrinks with speed: the sum of the absolute
					// velocities, capped at 1024, gives 10 - sum/64. Below 192 the interval is 8
					// or more and the ball does not animate; at 512 it animates every third frame.
					int absVelX = sprite.velX >= 0 ? sprite.velX : -sprite.velX;

					int absVelY = sprite.velY >= 0 ? sprite.velY : -sprite.velY;

					int absVelZ = sprite.velZ >= 0 ? sprite.velZ : -sprite.velZ;
					int speedSum;
					if ((speedSum = absVelX + absVelY + absVelZ) > 1024) {
						speedSum = 1024;
					}
					// the faster the ball moves, the more often it is animated
					int animInterval = 10 - (speedSum >> 6);
					if (ballAnimTick++ >= animInterval) {
						if (animInterval < 8) {
							ballAnimTick = 0;
							sprite.animate();
						}
					}
				}
				else if (sprite.layer != 3) {
					sprite.animate();
				}

			}

			if (Actor.groupLeader != null) {
				for (int k = 0; k <= Actor.groupSize; k++) {
					BlockTable member;
					if (k == Actor.groupSize) {
						member = Actor.groupLeader;
					} else {
						member = Actor.groupMembers[k];
					}

					member.animate();
				}
			}
		}

		flushRecording();

		// The officials are animated and drawn last, on top of everything, during events 101 and 1
		// or while showOfficials is set.
		if ((Match.state == 101) || (Match.state == 1) || (Match.showOfficials)) {
			BlockTable.referee.animate();
			BlockTable.referee.draw(graphics, scrollX, scrollY);

			BlockTable.linesman1.animate();
			BlockTable.linesman1.draw(graphics, scrollX, scrollY);

			BlockTable.linesman2.animate();
			BlockTable.linesman2.draw(graphics, scrollX, scrollY);
		}
	}

	// ======================================================================
	/*
	 * Draws the in-match heads-up display for a 176x220 MIDP canvas. paintState is the entry point: it
	 * lays down the HUD sprite and energy bar, then picks an overlay from Match.state, Match.phase and
	 * Match.stateTimer, so those shared Match counters time every animation here. All drawing goes
	 * through shared static Graphics handles and images that must be ready before painting. Most
	 * helpers narrow the clip to cut one cell out of a sprite strip, so later code resets the clip
	 * before full-screen drawing. Text uses a bitmap font whose glyph order comes from charIndex, and
	 * small offscreen strips are composed through boardGraphics, titleGraphics and matchBadgesGraphics.
	 */
    /**
     * Clip is reset to the full screen first because the previous helper may have left a narrow
     * clip, which would hide this sprite.
     */
    private static void drawHudBackground() {
        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        BlockTable.hudMarker.setAnimation(14, true);
        BlockTable.hudMarker.sprite.draw(graphics, 170, 216, false, true, BlockTable.hudMarker.frame, 0);
    }

    /**
     * Runs for every competition type, but the Match.state overlays are handled only when
     * matchType is neither 2 nor 5. showHudBoard is cleared on each call and set again only by
     * the default branch and by case 9 on its first tick. After the switch it decides whether the
     * overlay sprite, board image, timer bar and panel are drawn.
     */
    private static void paintState() {
        drawHudBackground();
        paintEnergyBar();
        if (matchType == 5) {
            if (gameState == 4) {
                drawTitleBar(strings[128]);
            } else {
                drawTitleBar(null);
            }
        }
        // showHudBoard is cleared here on each call, so in case 9 it stays set only on the tick where
        // Match.stateTimer equals 1.
        if (matchType != 2 && matchType != 5) {
            showHudBoard = false;
            switch (Match.state) {
                case 1:
                    // The marker banner shows only for the first 100 ticks of this state.
                    // paintMarker switches to the scoreboard from tick 35 on.
                    if (Match.stateTimer > 100) {
                        break;
                    }
                    paintMarker();
                    break;
                case 2:
                    if (Match.phase == 3) {
                        drawScoreboard();
                    }
                    break;
                case 3:
                    if (Match.phase == 3) {
                        drawStatLine(strings[162], ratioStatB);
                    }
                    // Same pattern as the next cases: the stat line for phase 3 is always drawn,
                    // while the popup and its matching stat show only up to tick 250.
                    if (Match.stateTimer > 250) {
                        break;
                    }
                    drawPopup(strings[106]);
                    drawStatLine(strings[161], ratioStatA);
                    break;
                case 4:
                    if (Match.phase == 3) {
                        drawStatLine(new StringBuffer().append(strings[155]).append(' ').append(strings[156]).toString(), statShooting);
                    }
                    if (Match.stateTimer > 250) {
                        break;
                    }
                    drawPopup(strings[103]);
                    drawStatLine(strings[155], statPace);
                    break;
                case 5:
                    if (Match.phase == 3) {
                        drawStatLine(strings[104], statPassing);
                    }
                    if (Match.stateTimer > 250) {
                        break;
                    }
                    drawPopup(strings[104]);
                    drawStatLine(strings[104], statPassing);
                    break;
                case 6:
                    if (Match.phase == 3) {
                        drawStatLine(strings[105], statDribbling);
                    }
                    if (Match.stateTimer > 250) {
                        break;
                    }
                    drawPopup(strings[108]);
                    drawStatLine(strings[108], statHeading);
                    break;
                case 7:
                    if (Match.phase == 3) {
                        drawStatLine(strings[105], statDribbling);
                    }
                    if (Match.stateTimer > 250) {
                        break;
                    }
                    drawPopup(strings[109]);
                    drawStatLine(strings[109], statDefending);
                    break;
                case 8:
                    // Draws a guide arrow one fixed step (7680 units) above or below the home
                    // keeper (players[0]), depending on whether Match.keeperDiveDir is -1 or 1. The
                    // mirror flag is restored right after the draw so later sprite draws are not
                    // flipped.
                    if (Match.phase == 3 && Match.side == 1) {
                        Actor keeper = Match.homeTeam.players[0];
                        if (Match.keeperDiveDir == -1) {
                            toScreen(keeper.worldX, keeper.worldY - 7680, 0);
                            BlockTable.hudMarker.screenX = cameraX;
                            BlockTable.hudMarker.screenY = cameraY;
                            BlockTable.hudMarker.flipY = true;
                            BlockTable.hudMarker.setAnimation(20, true);
                            BlockTable.hudMarker.draw(graphics, scrollX, scrollY);
                            BlockTable.hudMarker.flipY = false;
                        } else if (Match.keeperDiveDir == 1) {
                            toScreen(keeper.worldX, keeper.worldY + 7680, 0);
                            BlockTable.hudMarker.screenX = cameraX;
                            BlockTable.hudMarker.screenY = cameraY;
                            BlockTable.hudMarker.flipY = true;
                            BlockTable.hudMarker.setAnimation(21, true);
                            BlockTable.hudMarker.draw(graphics, scrollX, scrollY);
                            BlockTable.hudMarker.flipY = false;
                        }
                    }
                    if (Match.stateTimer > 250) {
                        break;
                    }
                    // When period is 99 and buttons have been pressed, draws a two-row grid
                    // with the two digit icons from buildMatchBadges on its left. This replaces the plain
                    // popup that is drawn otherwise.
                    if (period == 99 && Match.penaltyRound != 0) {
                        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                        graphics.setColor(999718);
                        graphics.fillRect(30, 140, 116, 36);
                        graphics.setColor(COLOR_BLACK);
                        graphics.fillRect(30, 176, 116, 12);
                        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                        graphics.setColor(8355711);
                        graphics.drawLine(30, 158, 146, 158);
                        for (int l = 0; l < 5; l++) {
                            graphics.drawLine(56 + 18 * l, 140, 56 + 18 * l, 175);
                        }
                        drawMatchBadge(0, 35, 144);
                        drawMatchBadge(1, 35, 162);
                        drawCornerBorder(30, 140, 116, 48);
                        drawFontText(graphics, strings[107], CENTER_X, 179, 1, 1, 0);
                        // Shows up to 10 press markers and wraps after that. For pressCount 12,
                        // (12-1)%10+1 = 2 markers are drawn. Marker i sits in column i/2 and row
                        // i%2, so i=3 lands at x 83, y 167.
                        for (int i = 0; i < (Match.penaltyRound - 1) % 10 + 1; i++) {
                            BlockTable.hudMarker.setAnimation(Match.shootOutScored[i] ? 19 : 18, false);
                            BlockTable.hudMarker.sprite.draw(graphics, 65 + 18 * (i / 2), 149 + 18 * (i % 2), false, false, BlockTable.hudMarker.frame, 0);
                        }
                        break;
                    }
                    graphics.setColor(COLOR_BLACK);
                    drawPopup(strings[107]);
                    break;
                case 9:
                    if (Match.stateTimer == 1) {
                        showHudBoard = true;
                    }
                    drawScoreboard();
                    if (gameState == 5) {
                        drawTiles(scrollX, scrollY);
                        renderFrame();
                    }
                    break;
                case 14:
                    {
                        drawTitleBar(null);
                        drawHudBackground();
                        // Outcomes 1 and 2 show an icon and a short line for the first 20 ticks
                        // and then a two-line message; outcomes 6 and 3 show their two lines at
                        // once.
                        if (Match.streakerScreen == 1 || Match.streakerScreen == 2) {
                            drawHorizontalBand(130, 48);
                            if (Match.stateTimer < 20) {
                                drawPlayerIcon(5, 120, 0);
                                drawFontText(graphics, strings[121], 50, 150, 0, 0, 0);
                                break;
                            } else {
                                drawFontText(graphics, strings[122], CENTER_X, 143, 1, 1, 0);
                                drawFontText(graphics, strings[123], CENTER_X, 161, 1, 1, 0);
                            }
                            break;
                        } else if (Match.streakerScreen == 6 || Match.streakerScreen == 3) {
                            drawHorizontalBand(130, 48);
                            drawFontText(graphics, strings[124], CENTER_X, 143, 1, 1, 0);
                            drawFontText(graphics, strings[125], CENTER_X, 161, 1, 1, 0);
                        }
                        break;
                    }
                case 15:
                    {
                        drawTitleBar(null);
                        drawHudBackground();
                        // Converts the elapsed count to seconds at 50 per tick. An elapsed value
                        // of 40 shows 40*50/1000 = 2.
                        drawNumber(graphics, new StringBuffer().append("").append(Match.chaseTicks * 50 / 1000).toString(), 5, 7, 0);
                        drawFontText(graphics, new StringBuffer().append(strings[111]).append(" ").append(Actor.reachedCount).toString(), CENTER_X, 211, 1, 1, 0);
                        break;
                    }
                case 16:
                    drawTitleBar(null);
                    drawHudBackground();
                    if (Actor.resultFootballer == null) {
                        break;
                    } else {
                        String message;
                        // Picks the result message in order of priority: a final goes by the
                        // pending team's side, then a score of exactly 22, then no elapsed time,
                        // then the side again.
                        if (Actor.endedWithoutTackle) {
                            if (Actor.resultFootballer.team.side == 0) {
                                message = strings[112];
                            } else {
                                message = strings[113];
                            }
                        } else if (Actor.reachedCount == 22) {
                            message = strings[114];
                        } else if (Match.chaseTicks < 1) {
                            message = strings[115];
                        } else if (Actor.resultFootballer.team.side == 0) {
                            message = strings[116];
                        } else {
                            message = strings[117];
                        }
                        if (Match.stateTimer < 30) {
                            drawHorizontalBand(130, 48);
                            drawFontText(graphics, message, CENTER_X, 151, 1, 1, 0);
                            break;
                        } else {
                            graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                            graphics.setColor(COLOR_META_BG);
                            graphics.fillRect(28, 70, 120, 36);
                            graphics.setColor(COLOR_BLACK);
                            graphics.fillRect(28, 106, 120, 12);
                            drawCornerBorder(28, 70, 120, 48);
                            drawFontText(graphics, strings[118], 33, 73, 1, 0, 0);
                            // Remaining seconds out of 60. An elapsed value of 200 gives 60 -
                            // 200*50/1000 = 50.
                            drawFontText(graphics, new StringBuffer().append("").append(60 - Match.chaseTicks * 50 / 1000).toString(), 143, 73, 1, 2, 0);
                            drawFontText(graphics, strings[119], 33, 85, 1, 0, 0);
                            drawFontText(graphics, new StringBuffer().append("").append(Actor.homeChaseTackles).toString(), 143, 85, 1, 2, 0);
                            drawFontText(graphics, strings[120], 33, 97, 1, 0, 0);
                            drawFontText(graphics, new StringBuffer().append("").append(Actor.awayChaseTackles).toString(), 143, 97, 1, 2, 0);
                            drawFontText(graphics, message, CENTER_X, 109, 1, 1, 0);
                            break;
                        }
                    }
                case 101:
                case 102:
                case 103:
                    // Maps states 101 to 103 onto roster pages 0 to 2. Page 0 is the name duel,
                    // and pages 1 and 2 show one squad each.
                    paintRoster(Match.state - 101);
                    break;
                default:
                    showHudBoard = true;
                    break;
            }
            if (showHudBoard) {
                // In mode 99 only the timer bar is drawn, with no board image or panel.
                if (period != 99) {
                    if (BlockTable.hudMode == 1 && !BlockTable.fadeOut) {
                        toScreen(BlockTable.landingX, BlockTable.landingY, 0);
                        BlockTable.hudMarker.screenX = cameraX;
                        BlockTable.hudMarker.screenY = cameraY;
                        BlockTable.hudMarker.setAnimation(10, true);
                        BlockTable.hudMarker.draw(graphics, scrollX, scrollY);
                    }
                    graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                    graphics.drawImage(boardImage, 110, 5, 0);
                    paintMomentumBar();
                    paintPanel();
                } else {
                    paintMomentumBar();
                }
            } else if (Match.state == 8 && Match.phase > 1) {
                paintMomentumBar();
            } else if (Match.state == 15 || Match.state == 14 || Match.state == 16) {
                paintPanel();
            }
            graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            return;
        }
    }

    /**
     * Draws nothing unless the actor is in mode 2 or 3, a kind-3 or kind-4 action is running, or
     * elapsedTime is still before Actor.powerBarUntil. Energy and max energy are scaled by 45/12 into
     * pixels, so energy 6 gives 22.
     */
    private static void paintEnergyBar() {
        int energyWidth = 0;
        if (Actor.carrierState == 2 || Actor.carrierState == 3 || Actor.activePlayer != null && (Actor.activePlayer.kind == 3 || Actor.activePlayer.kind == 4) || elapsedTime < Actor.powerBarUntil) {
            if (Actor.kickPower != 0) {
                energyWidth = 45 * Actor.kickPower / (Actor.carrierState == 2 ? 12 : 12);
                graphics.setClip(113, 178, energyWidth, 6);
                graphics.drawImage(barImage, 113, 150, 0);
            }
            int maxEnergyWidth = 45 * Actor.peakKickPower / (Actor.carrierState == 2 ? 12 : 12);
            graphics.setClip(113, 178, maxEnergyWidth, 6);
            graphics.drawImage(barImage, 113, 155, 0);
            // Greys out the part of the track past the longer of the two bars, up to its 47-pixel
            // width.
            int max = (energyWidth > maxEnergyWidth) ? energyWidth : maxEnergyWidth;
            graphics.setClip(113 + max, 178, 47 - max, 6);
            graphics.setColor(8355711);
            graphics.fillRect(113 + max, 178, 47 - max, 6);
            graphics.setClip(112, 177, 46, 8);
            graphics.drawImage(barImage, 111, 176, 0);
            graphics.setClip(159, 178, 15, 6);
            graphics.drawImage(barImage, 113, 155, 0);
            graphics.setClip(112, 177, 47, 13);
            graphics.setColor(COLOR_WHITE);
            graphics.drawRect(112, 177, 46, 7);
        }
    }

    /**
     * Draws into boardGraphics, a 61x10 strip. While a team is pending it shows the score there;
     * otherwise it shows both team names and a zero-padded clock, so 5 and 7 display as "05:07".
     */
    public static final void paintHeader() {
        boardGraphics.setClip(0, 0, 61, 10);
        boardGraphics.drawImage(boardBackImage, 0, 0, 0);
        if (Actor.resultFootballer != null) {
            drawFontText(boardGraphics, Integer.toString(Actor.reachedCount), 14, 3, 1, 1, 0);
        } else {
            drawFontText(boardGraphics, new StringBuffer().append(Match.homeTeam.name).append("-").append(Match.awayTeam.name).toString(), 14, 3, 1, 1, 0);
            // the clock blinks while clockStopped is set
            if (!clockStopped || frameCounter % 10 >= 5) {
                StringBuffer sb = new StringBuffer();
                if (clockMinutes < 10) {
                    sb.append('0');
                }
                sb.append(clockMinutes);
                sb.append(':');
                if (seconds < 10) {
                    sb.append('0');
                }
                sb.append(seconds);
                drawFontText(boardGraphics, sb.toString(), 45, 3, 1, 1, 0);
            }
        }
    }

    /**
     * Timeline by Match.stateTimer: before 5 the banner slides in from 238 by 30 per tick, reaching
     * 118 at tick 4. From 5 to 14 it sits at bannerRestX and blinks. From 15 to 20 it slides out,
     * reaching 88 - 5*30 = -62 at tick 20. It then holds that spot until tick 35, after which the
     * scoreboard replaces it.
     */
    private static void paintMarker() {
        if (Match.stateTimer < 35) {
            if (Match.stateTimer < 5) {
                markerX = bannerStartX - Match.stateTimer * bannerSpeed;
            } else if (Match.stateTimer < 15) {
                markerX = bannerRestX;
            } else if (Match.stateTimer < 21) {
                markerX = bannerRestX - (Match.stateTimer - 15) * bannerSpeed;
            }
            // Hides the banner on ticks 6 to 14 where stateTimer%4 is below 2, which makes it
            // blink while it sits still.
            if (Match.stateTimer <= 5 || Match.stateTimer >= 15 || Match.stateTimer % 4 >= 2) {
                graphics.setClip(markerX - (bannerWidth >> 1), bannerY, bannerWidth, bannerHeight);
                graphics.drawImage(bannerSheetImage, markerX - (bannerWidth >> 1) - bannerSheetX, bannerY, 0);
            }
        } else {
            drawScoreboard();
        }
    }

    /**
     * Shows the momentum gauge (Team.energy) of the current action's team, or of Actor.userChaser's
     * team in state 15. A value above 107 starts a 60-unit flash; when the flash ends, it is reset
     * to 55.
     */
    private static void paintMomentumBar() {
        if (matchType == 3 || matchType == 5) {
            return;
        }
        Actor actor = Actor.activePlayer;
        if (Match.state == 15 && Actor.userChaser != null) {
            actor = Actor.userChaser;
        }
        if (actor != null) {
            if (!barFlashing && actor.team.energy > 107) {
                barFlashing = true;
                flashEndTime = elapsedTime + 60L;
            }
            if (barFlashing) {
                if (elapsedTime < flashEndTime) {
                    graphics.setClip(7, 195, 45, 6);
                    // Alternates between two colours on even and odd elapsedTime so the full bar
                    // flickers.
                    if (elapsedTime % 2L == 0L) {
                        graphics.setColor(COLOR_WHITE);
                    } else {
                        graphics.setColor(75421);
                    }
                    graphics.fillRect(7, 195, 45, 6);
                }
                if (elapsedTime >= flashEndTime) {
                    barFlashing = false;
                    actor.team.energy = 55;
                }
            } else {
                // Scales energy 0 to 110 onto a 45-pixel bar. Energy 55 gives 55*45/110 = 22 pixels.
                barWidth = actor.team.energy * 45 / 110;

                if (barAnimating && elapsedTime < barEndTime) {
                    graphics.setClip(7, 195, barWidth, 6);
                    if (elapsedTime % 2L == 0L) {
                        graphics.setColor(COLOR_WHITE);
                    } else {
                        graphics.setColor(75421);
                    }
                    graphics.fillRect(7, 195, barWidth, 6);
                } else {
                    graphics.setClip(7, 195, 45, 6);
                    graphics.drawImage(barImage, 7, 167, 0);
                    graphics.setColor(8355711);
                    graphics.fillRect(7 + barWidth, 195, 45 - barWidth, 6);
                }
                if (elapsedTime >= barEndTime) {
                    barAnimating = false;
                }
            }
        }

        // The frame and the second overlay are drawn even when there is no actor, so the empty bar
        // keeps its border.
        graphics.setClip(5, 193, 70, 23);
        graphics.drawImage(barImage, 5, 193, 0);
        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        graphics.drawImage(titleImage, 7, 205, 0);
    }

    /**
     * Starts a slide whenever activePanel drops below 10. The ball sprite moves left 16 pixels per
     * frame from 176 (160, 144 and so on down to 64), then stops moving. When the sprite reports
     * finished, activePanel goes back to 10, which ends the slide.
     */
    private static void paintPanel() {
        if (activePanel < 10) {
            if (panelSlideX > 79) {
                panelSlideX -= 16;
            }
            BlockTable.panelSprite.screenX = panelSlideX + scrollX;
            // States 14, 15 and 16 draw their own title area, so the sprite sits 14 pixels lower
            // there.
            if (Match.state != 15 && Match.state != 14 && Match.state != 16) {
                BlockTable.panelSprite.screenY = 18 + scrollY;
            } else {
                BlockTable.panelSprite.screenY = 32 + scrollY;
            }
            BlockTable.panelSprite.animate();
            BlockTable.panelSprite.draw(graphics, scrollX, scrollY);
            if (BlockTable.panelSprite.finished) {
                activePanel = 10;
                return;
            }
        } else {
            panelSlideX = 176;
        }
    }

    /**
     * Clears the 64x7 title strip before writing, so shorter text does not leave pixels from the
     * old title behind.
     */
    public static final void drawTitle(String text) {
        titleGraphics.setClip(0, 0, 64, 7);
        titleGraphics.setColor(0);
        titleGraphics.fillRect(0, 0, 64, 7);
        drawFontText(titleGraphics, text, 32, 1, 1, 1, 0);
    }

    /**
     * Draws a team's 13x10 badge, one 10-pixel row cut out of the vertical badge strip in
     * badgeImage: team t is drawn from offset (t+1)*10, so team 3 uses row 40. The value 48 is
     * treated as -1 and takes row 0. It then adds a black line under the badge and a 2-pixel strip
     * to its right.
     */
    private static void drawBadge(Graphics g, int team, int x, int y) {
        if (team == 48) {
            team = -1;
        }

        g.setClip(x, y, 13, 10);
        g.drawImage(badgeImage, x, y - (team + 1) * 10, 0);
        g.setClip(x, y, 15, 11);
        g.setColor(0);
        g.drawLine(x + 1, y + 10, x + 13, y + 10);
        g.fillRect(x + 13, y + 1, 2, 10);
    }

    /**
     * Shows the badge of side 0 or 1, one row of the 13x20 image built by buildMatchBadges.
     */
    private static void drawMatchBadge(int side, int x, int y) {
        graphics.setClip(x, y, 13, 10);
        graphics.drawImage(matchBadgesImage, x, y - side * 10, 0);
    }

    /**
     * Rebuilds the offscreen image of both sides' badges on each call. It is skipped for the same
     * competition types 2 and 5 that paintState also skips.
     */
    private static void buildMatchBadges() {
        if (matchType != 5 && matchType != 2) {
            matchBadgesImage = Image.createImage(13, 20);
            matchBadgesGraphics = matchBadgesImage.getGraphics();
            if (competitionMode == 0) {
                drawBadge(matchBadgesGraphics, teams[0], 0, 0);
                drawBadge(matchBadgesGraphics, teams[1], 0, 10);
            } else {
                drawBadge(matchBadgesGraphics, competitionTeams[teams[0]], 0, 0);
                drawBadge(matchBadgesGraphics, competitionTeams[teams[1]], 0, 10);
            }
        }
    }

    /**
     * Orientation 1 puts a left-facing and a right-facing arrow gap pixels on each side of x. Any
     * other value stacks them gap pixels above and below, with the lower one flipped vertically.
     * The sprite frame is 14 plus the orientation.
     */
    private static void drawSelectArrows(int x, int y, int gap, int orientation) {
        int arrowY = y + 5;
        BlockTable.arrowSprite.setAnimation(14 + orientation, false);
        BlockTable.arrowSprite.animate();
        if (orientation == 1) {
            BlockTable.arrowSprite.sprite.draw(graphics, x - gap, arrowY, true, false, BlockTable.arrowSprite.frame, 0);
            BlockTable.arrowSprite.sprite.draw(graphics, x + gap, arrowY, false, false, BlockTable.arrowSprite.frame, 0);
        } else {
            BlockTable.arrowSprite.sprite.draw(graphics, x, arrowY - gap, false, false, BlockTable.arrowSprite.frame, 0);
            BlockTable.arrowSprite.sprite.draw(graphics, x, arrowY + gap, false, true, BlockTable.arrowSprite.frame, 0);
        }
    }

    private static void drawRatingBar(int value, int maxValue, int x, int y) {
        graphics.setClip(x, y, 176, 220);
        graphics.setColor(16775902);
        graphics.drawRect(x, y, 39, 4);
        // maxValue must be nonzero, and value should stay between 0 and maxValue to keep the fill
        // inside the 38-pixel interior. Value 5 of 10 fills 19 pixels.
        int filled = value * 38 / maxValue;
        graphics.setColor(16685312);
        graphics.fillRect(x + 1, y + 1, filled, 3);
        graphics.setColor(3750265);
        graphics.fillRect(x + 1 + filled, y + 1, 38 - filled, 3);
    }

    /**
     * team is 0 to 2. Pages 1 and 2 draw squad team-1 on a pitch diagram between ticks 10 and 140.
     * Page 0 runs the name duel between ticks 45 and 105.
     */
    private static void paintRoster(int team) {
        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 27);
        graphics.setColor(0);
        graphics.fillRect(0, 207, 176, 13);
        drawFontText(graphics, strings[128], 166, 210, 1, 2, 0);
        if (team != 0) {
            drawMatchBadge(team - 1, 11, 8);
            drawFontText(graphics, slotNames[team - 1], 31, 11, 1, 0, 0);
        }

        if (Match.stateTimer >= 10 && Match.stateTimer <= 140) {
            if (team != 0) {
                graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                graphics.setColor(COLOR_META_BG);
                graphics.fillRect(8, 41, 160, 118);
                graphics.setColor(0);
                graphics.fillRect(8, 159, 160, 12);
                drawFontText(graphics, new StringBuffer().append(strings[110]).append(" ").append(teamNames[team - 1]).toString(), 88, 162, 1, 1, 0);
                graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                graphics.setColor(4144959);
                graphics.drawRect(78, 149, 20, 10);
                graphics.drawRect(58, 134, 60, 25);
                graphics.drawArc(68, 21, 40, 40, 180, 180);
                drawCornerBorder(8, 41, 160, 130);
                drawCursor(88, 149, Match.stateTimer < 26);
                if (Match.stateTimer < 20 && Match.stateTimer > 12) {
                    drawFontText(graphics, squadNames[team - 1][0], 88, 142, 1, 1, 0);
                }

                for (int slot = 1; slot < 11; ++slot) {
                    Actor player;
                    int row;
                    // Picks the formation row for the player's role; attackers are shifted back by
                    // 6 rows.
                    if ((player = Match.teams[team - 1].players[slot]).role == 3) {
                        row = player.attackRow - 6;
                    } else if (player.role == 2) {
                        row = player.midfieldRow;
                    } else {
                        row = player.defenceRow;
                    }

                    // scale pitch coordinates onto the 160x118 board
                    row = (row << 5) * 118 / 1056;
                    // Column scales by 160/672 the same way. For row 10 and column 7: row
                    // 320*118/1056 = 35 and column 224*160/672 = 53, giving px 140 and py
                    // 118-(35+74)+41 = 50.
                    int columnX = (player.fieldColumn << 5) * 160 / 672;
                    int px = columnX - 1 + 80 + 8;
                    int py = 118 - (row + 15 + 59) + 41;
                    // Each outfield slot gets a 12-tick window, so slot 1 owns ticks 22 to 33. Its
                    // marker blinks there, and its name appears from the sixth tick of the window,
                    // ticks 27 to 33.
                    drawCursor(px, py, (Match.stateTimer - 10) / 12 == slot && Match.stateTimer % 10 < 6);
                    if ((Match.stateTimer - 10) / 12 == slot && (Match.stateTimer - 10) % 12 > 4) {
                        int halfWidth;
                        int align;
                        // Keeps the label inside the 8..168 board. If half its width plus 6 would
                        // cross the left edge it is left-aligned at 12; if it would cross the
                        // right edge it is right-aligned at 164; otherwise it is centred on the
                        // player.
                        if (px - (halfWidth = 6 + (measureText(squadNames[team - 1][slot], 1) >> 1)) < 8) {
                            px = 12;
                            align = 0;
                        } else if (px + halfWidth > 168) {
                            px = 164;
                            align = 2;
                        } else {
                            align = 1;
                        }

                        drawFontText(graphics, squadNames[team - 1][slot], px, py - 7, 1, align, 0);
                    }
                }
            } else {
                if (Match.stateTimer >= 45 && Match.stateTimer <= 105) {
                    drawHorizontalBand(117, 53);
                    if (Match.stateTimer < 55) {
                        // Names slide in 20 pixels per tick, from 190 and -14, reaching the rest
                        // positions 10 and 166 at tick 54. This makes the hand-off to the static
                        // layout seamless.
                        drawFontText(graphics, slotNames[0], 190 - (Match.stateTimer - 45) * 20, 122, 0, 0, 0);
                        drawFontText(graphics, slotNames[1], -14 + (Match.stateTimer - 45) * 20, 154, 0, 2, 0);
                    } else {
                        drawFontText(graphics, slotNames[0], 10, 122, 0, 0, 0);
                        drawFontText(graphics, slotNames[1], 166, 154, 0, 2, 0);
                        graphics.setClip(72, 137, 36, 15);
                        graphics.drawImage(bannerSheetImage, 72, 137, 0);
                    }
                }

            }
        }
    }

    /**
     * Copies a 5x5 cell from barImage. When highlighted, on even ticks it overlays the cell 5
     * pixels further right in the image.
     */
    private static void drawCursor(int x, int y, boolean highlight) {
        graphics.setClip(x - 2, y, 5, 5);
        graphics.drawImage(barImage, x - 67, y - 30, 0);
        if (highlight & Match.stateTimer % 2 == 0) {
            graphics.setClip(x - 2, y, 5, 5);
            graphics.drawImage(barImage, x - 62, y - 30, 0);
        }

    }

    // glyph index of a character in the given font, or -1 if it is not a letter, digit, '.' or '-'
    private static int charIndex(char ch, int kind) {
        if (ch < 'A' || ch > 'Z') {
            if (ch < '0' || ch > '9') {
                if (ch == '.') {
                    if (kind == 0) {
                        return 26;
                    } else {
                        return 37;
                    }
                } else if (ch == '-') {
                    if (kind == 0) {
                        return 27;
                    } else {
                        return 38;
                    }
                } else {
                    return -1;
                }
            } else {
                // Letters take indexes 0 to 25 and digits 26 to 35, so '7' maps to 33.
                return 26 + ch - 48;
            }
        } else {
            return ch - 65;
        }
    }

    // pixel width of a string in the given font
    private static int measureText(String str, int kind) {
        // The width is the sum of the advance for each character. Kind 1 adds 1 pixel per glyph,
        // so "AB" is the two glyph widths plus 2. Characters found in the symbol list use the
        // entries from index 36 on, plus 1 pixel.
        int adv = 0;
        int n = str.length();

        for (int i = 0; i < n; ++i) {
            char ch;
            int glyph;
            if ((glyph = charIndex(ch = str.charAt(i), kind)) == -1) {
                int symbol;
                if ((symbol = ":.-',%#?\u00bf/".indexOf(ch)) == -1) {
                    adv += fontSpaceWidth[kind];
                } else {
                    adv += glyphWidths[kind][36 + symbol] + 1;
                }
            } else {
                adv += glyphWidths[kind][glyph] + glyphSpacing[kind];
            }
        }

        return adv;
    }

	// ======================================================================
	/*
	 * Draws bitmap-font text and digits, tracks key state, records match frames into a ring buffer and
	 * plays them back, and loads team, player and formation data from binary resources into static
	 * tables. Key events set bits in keysDown, and updateKeyEdges, run once per frame, turns
	 * those levels into the pressed and released masks that the isKey* queries read. While gameState
	 * is 4, beginRecording, recordSprite and flushRecording run in that order each frame to append one
	 * frame, and playRecordedFrame later redraws frames from the same ring. loadDatabase must run
	 * before loadTeam, loadPlayers or decodeString, since they all index databaseBytes.
	 */

    // Draws text with the bitmap font fontIdx, aligned by dir (0 left, 1 centre, 2 right); returns its width.
    private static int drawFontText(Graphics g, String word, int x, int y, int fontIdx, int dir, int atlas) {
        if (word == null) return 0;

        // Text is upper-cased before both measuring and drawing, so the width used for alignment
        // matches the glyphs drawn.
        String s = word.toUpperCase();
        int textWidth = measureText(s, fontIdx);
        int drawX = x;
        // Alignment shifts the start left: with dir 1, x 88 and width 40 the text starts at 68;
        // with dir 2 it starts at 48.
        if (dir == 1) {
            drawX = x - (textWidth >> 1);
        } else if (dir == 2) {
            drawX = x - textWidth;
        }
        // The clip is one glyph row high, so drawing the whole strip image with an upward offset
        // shows only the wanted glyph.
        g.setClip(drawX, y, textWidth + 20, fontLineHeights[fontIdx]);

        int len = s.length();
        for (int i = 0; i < len; i++) {
            char ch = s.charAt(i);
            int idx = charIndex(ch, fontIdx);
            if (idx == -1) {
                // Characters with no glyph index are looked up in the symbol list, whose glyphs
                // follow the 36 regular ones in the strip; anything else only advances by the
                // space width.
                int symIdx = ":.-',%#?\u00BF/".indexOf(ch);
                if (symIdx == -1) {
                    drawX += fontSpaceWidth[fontIdx];
                } else {
                    // Symbol rows are stepped by the font's row height, and each symbol advances by
                    // its width entry plus one.
                    g.drawImage(fontImages[fontIdx + atlas], drawX, y - (36 + symIdx) * fontLineHeights[fontIdx], 20);
                    drawX += glyphWidths[fontIdx][36 + symIdx] + 1;
                }
            } else {
                // Glyph idx sits idx row heights down the strip, so idx 3 in font 0 is drawn 36
                // pixels above y to bring that row into the clip.
                g.drawImage(fontImages[fontIdx + atlas], drawX, y - idx * fontLineHeights[fontIdx], 20);
                drawX += glyphWidths[fontIdx][idx] + glyphSpacing[fontIdx];
            }
        }
        // Returns the measured width, not the distance actually advanced while drawing.
        return textWidth;
    }

    // Draws a decimal digit string using the 12-px tall digit atlas.
    private static int drawNumber(Graphics g, String s, int anchorX, int y, int dir) {
        if (s == null) return 0;

        int x = anchorX;
        // Alignment counts 10 pixels per character, including characters that are not digits.
        int totalW = s.length() * 10;

        if (dir == 1) {
            x -= totalW >> 1;
        } else if (dir == 2) {
            x -= totalW;
        }

        int clipH = 12;
        // The clip is 12 pixels high and 176 wide from the start x, so each drawn digit image
        // shows one row of the digit strip.
        g.setClip(x, y, 176, clipH);

        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            // Characters other than 0 to 9 are skipped and take no space.
            if (ch > '9' || ch < '0') continue;
            // Digit d is drawn d × 12 pixels above y, e.g. 7 at y − 84, putting its row inside the
            // clip.
            g.drawImage(digitImage, x, y - (ch - '0') * 12, 20);
            x += 12;
        }
        return totalW;
    }

    // Menu screen: title bar, big caption, separator band and the stage text.
    private static void drawMenu() {
        drawTitleBar(strings[128]);
        drawFontText(graphics, strings[169], 88, 12, 1, 1, 0);
        drawHorizontalBand(175, 25);
        // The stage text comes from a block of strings starting at 199, so stage 1 uses
        // strings[199].
        drawWrappedText(strings[199 + Match.phase - 1], 88, 180, 10, 1, 1);
    }

    // Draws the menu header/footer bars with optional bottom caption.
    private static void drawTitleBar(String caption) {
        // Resets the clip to the full 176 × 220 screen, since text drawing leaves a narrow clip
        // behind.
        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        graphics.setColor(0);
        // Black bands cover rows 0 to 26 at the top and 207 to 219 at the bottom.
        graphics.fillRect(0, 0, 176, 27);
        graphics.setColor(0);
        graphics.fillRect(0, 207, 176, 13);
        if (caption != null) {
            // The caption is right-aligned at x 168 in font 1 inside the bottom band.
            drawFontText(graphics, caption, 168, 210, 1, 2, 0);
        }
    }

    // =================== replay recorder ===================

    // Starts a new frame with the camera position.
    public static final void beginRecording() {
        // Recording happens only in gameState 4 and under the same Match condition that
        // recordSprite and flushRecording test.
        if (gameState == 4) {
            if (Match.state == 0 || Match.previousEvent == 9 || (Match.state == 1 && Match.previousEvent == 0 && Match.stateTimer <= 14)) {
                // Resets the frame to its three header slots; slot 0 is filled with the length at
                // flush time.
                frameLength = 3;
                frameBuffer[1] = (short) scrollX;
                frameBuffer[2] = (short) scrollY;
            }
        }
    }

    // Packs one sprite's state into the frame buffer.
    public static final void recordSprite(int sprite, int x, int y, boolean flipX, boolean flipY, int frame, int bank) {
        if (gameState == 4) {
            if (Match.state == 0 || Match.previousEvent == 9 || (Match.state == 1 && Match.previousEvent == 0 && Match.stateTimer <= 14)) {
                // Sprite index goes in the high byte and bank in the low byte, so bank must stay
                // under 256 to be read back intact.
                frameBuffer[frameLength++] = (short) ((sprite << 8) + bank);
                // Positions are doubled to free bit 0 for the flip flags; x 50 flipped becomes
                // 101.
                frameBuffer[frameLength++] = (short) ((x << 1) + (flipX ? 1 : 0));
                frameBuffer[frameLength++] = (short) ((y << 1) + (flipY ? 1 : 0));
                frameBuffer[frameLength++] = (short) frame;
            }
        }
    }

    // Copies the frame into the ring buffer, dropping the oldest frames when there is no room.
    public static final void flushRecording() {
        if (gameState == 4) {
            if (Match.state == 0 || Match.previousEvent == 9 || (Match.state == 1 && Match.previousEvent == 0 && Match.stateTimer <= 14)) {
                int freeSpace = 0;
                // Free space in the ring: when the write position is past the oldest frame, or
                // nothing is stored yet, it is the wrap-around gap; e.g. recordStart 100 and recordEnd
                // 2000 leave 2580 − 2000 + 100 = 680 shorts.
                if (recordStart < recordEnd || !recordingStored) {
                    freeSpace = 0xA14 - recordEnd + recordStart;
                } else {
                    freeSpace = recordStart - recordEnd;
                }
                // Drops whole frames from the oldest end, stepping by each frame's stored length,
                // until the new frame fits; recordStart wraps at 2580.
                while (freeSpace < frameLength) {
                    freeSpace += recordBuffer[recordStart];
                    recordStart += recordBuffer[recordStart];
                    if (recordStart >= 0xA14) {
                        recordStart -= 0xA14;
                    }
                }
                // The stored length lets both eviction and playback step from one frame to the
                // next.
                frameBuffer[0] = (short) frameLength;
                if (recordEnd + frameLength < 0xA14) {
                    System.arraycopy(frameBuffer, 0, recordBuffer, recordEnd, frameLength);
                    recordEnd += frameLength;
                } else {
                    // A frame that reaches or crosses the end of the ring is split into two
                    // copies; an exact fit at the end lands here with an empty second copy and
                    // leaves recordEnd at 0.
                    int tail = 0xA14 - recordEnd;
                    System.arraycopy(frameBuffer, 0, recordBuffer, recordEnd, tail);
                    System.arraycopy(frameBuffer, tail, recordBuffer, 0, frameLength - tail);
                    recordEnd = frameLength - tail;
                }
                recordingStored = true;
            }
        }
    }

    // Plays one buffered frame; returns whether the ring is empty.
    public static final boolean playRecordedFrame() {
        // Playback has caught up with the write position, so there is nothing left to show.
        if (replayPos == recordEnd) {
            return true;
        }
        long frameEnd = System.currentTimeMillis() + 80L;
        // Busy-waits until 80 ms after the call started, pacing playback to one frame per call.
        while (System.currentTimeMillis() < frameEnd) {}
        // Clears the whole screen before the frame is redrawn.
        graphics.setColor(0);
        graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        frameLength = recordBuffer[replayPos];
        // Reads the frame from replayPos, splitting the copy when it wraps past the end of the
        // 2580-short ring, as flushRecording split it when writing.
        if (replayPos + frameLength < 0xA14) {
            System.arraycopy(recordBuffer, replayPos, frameBuffer, 0, frameLength);
        } else {
            int copyLen = 0xA14 - replayPos;
            System.arraycopy(recordBuffer, replayPos, frameBuffer, 0, copyLen);
            System.arraycopy(recordBuffer, 0, frameBuffer, copyLen, frameLength - copyLen);
        }
        // Advances the playback position past the frame, modulo the ring size.
        replayPos += frameLength;
        if (replayPos >= 0xA14) {
            replayPos -= 0xA14;
        }
        drawTiles(frameBuffer[1], frameBuffer[2]);
        // After the three header shorts each sprite uses four: the high byte picks the Sprite set,
        // the low byte its bank, bit 0 of x and y carries the flips, and the fourth value is the
        // frame.
        for (int j = 3; j < frameLength; j += 4) {
            int spriteSet  = frameBuffer[j] >> 8;
            int bank  = frameBuffer[j] & 0xFF;
            int px    = frameBuffer[j + 1] >> 1;
            int py    = frameBuffer[j + 2] >> 1;
            boolean flipX = (frameBuffer[j + 1] & 1) == 1;
            boolean flipY = (frameBuffer[j + 2] & 1) == 1;
            short frame = frameBuffer[j + 3];
            Navigator.list[spriteSet].draw(graphics, px, py, flipX, flipY, frame, bank);
        }
        // False means a frame was drawn and more may follow.
        return false;
    }

    // =================== input state ===================

    // Derives edge-triggered masks from levels.
    private static void updateKeyEdges() {
        // Must run once per frame before the isKey* queries; e.g. previous level 0b01 and current
        // 0b11 give pressed 0b10 and released 0.
        keysPressed = ~keysDownLast & keysDown; // pressed
        keysReleased = keysDownLast & ~keysDown; // released
        keysDownLast = keysDown;                  // level
    }

    // Sets the key's bit and records the time since its previous press.
    protected final void keyPressed(int keycode) {
        int bit = mapKeyCode(keycode);
        // The level bit is set even when press timing is skipped below.
        keysDown |= bit;
        // On layout 117 of state 2 some keys map to bits 14 or 15, beyond the 14 timing slots, and
        // timing is skipped for every key in that layout.
        if (gameState == 2 && currentScreen == 117) {
            return;
        }
        // A key that maps to no bit gives 0, which floorLog2 turns into slot 0, the same slot as
        // the key with bit value 1.
        int keyIdx = floorLog2(bit);
        // The stored value is the gap between this press and the previous press of the same key,
        // not how long it was held.
        keyHoldDurations[keyIdx] = elapsedTime - keyPressTimes[keyIdx];
        keyPressTimes[keyIdx] = elapsedTime;
    }

    // Clears the key's bit.
    protected final void keyReleased(int keycode) {
        int bit = mapKeyCode(keycode);
        keysDown &= ~bit;
        // The screen may have changed to or from 117 since the press, so select, '4' and '6' also
        // clear the bit they have on the other side; otherwise it would stay held.
        if (keycode == -5) keysDown &= ~(256 | 8192);
        else if (keycode == 52) keysDown &= ~(64 | 16384);
        else if (keycode == 54) keysDown &= ~(4 | 32768);
    }

    // True while any key in mask is down.
    public static final boolean isKeyHeld(int mask) {
        if ((keysDown & mask) != 0) {
            return true;
        }
        return false;
    }

    // True when a key in mask went down; in state 2 some presses also play sound 10.
    public static final boolean isKeyPressed(int mask) {
        // In state 2 a new press in mask that also includes any of bits 256, 4096 or 8192 (12544)
        // plays sound 10, except on layout 117 when the pressed mask is exactly 256; each matching
        // call plays it again.
        if (gameState == 2 && (currentScreen != 117 || keysPressed != 256) && (keysPressed & mask) != 0
                && (keysPressed & 12544) != 0) {
            playSound(10);
        }
        if ((keysPressed & mask) != 0) {
            return true;
        } else {
            return false;
        }
    }

    // True when a key in mask went up.
    public static final boolean isKeyReleased(int mask) {
        if ((keysReleased & mask) != 0) {
            return true;
        } else {
            return false;
        }
    }

    // Returns whether this mask fired as a quick repeated tap.
    public static final boolean isKeyTapped(int mask) {
        // Only the highest bit of mask is timed, so a single-key mask is expected; a gap under 5
        // units since that key's previous press counts as a tap.
        if (!isKeyPressed(mask)) return false;
        int keyIdx = floorLog2(mask);
        if (keyHoldDurations[keyIdx] < 5L) {
            return true;
        } else {
            return false;
        }
    }

    // True when any of the twelve keypad bits went down.
    public static final boolean isAnyKeyPressed() {
        // 4095 covers bits 0 to 11, leaving out 4096, 8192 and the layout-117 bits.
        return isKeyPressed(4095);
    }

    // Raw key code to its key bit; on layout 117 of state 2 some keys map to other bits.
    private static int mapKeyCode(int code) {
        // Several codes share a bit, such as −1 and '2', so the queries cannot tell those keys
        // apart; unknown codes give 0.
        switch (code) {
            case -1: // fall through
            case 50: return 1;                      // '2'
            case 51: return 2;                      // '3'
            case 55: return 32;                     // '7'
            case 57: return 8;                      // '9'
            case 56: // fall through
            case -2: return 16;                     // 8 / down
            // On layout 117 of state 2, select, '6' and '4' get bits 8192, 32768 and 16384 of
            // their own instead of their usual bits.
            case -5: return gameState == 2 && currentScreen == 117 ? 8192 : 256; // select
            case 54:
                if (gameState == 2 && currentScreen == 117) {
                    return 32768;
                }
                return 4;
            case -4: return 4;                      // right
            case 48: return 1024;                   // '0'
            case 53: return 256;                    // '5'
            case 52:
                if (gameState == 2 && currentScreen == 117) {
                    return 16384;
                }
                return 64;
            case 49: return 128;                    // '1'
            case -3: return 64;                     // left
            case 42: return 2048;                   // '*'
            case -7: return 8192;
            case 35: return 512;                    // '#'
            case -6: return 4096;
            default: return 0;
        }
    }

	// =================== in-match power bar ===================

    // Draws the power bar and moves its marker back and forth between the bar's ends.
	private static void drawPowerBar() {

    // The bar shows only when Match.state is 0 or Match.userSetPiece is set, there is no controlled
    // actor or its team's controller is 0, the current action's actor is active and Actor.netTop
    // differs from Actor.netBottom, which also keeps the divisions below from dividing by zero.
    showPowerBar = ((Match.state == 0 || Match.userSetPiece)
            && (Actor.controlledActor == null || Actor.controlledActor.team.controller == 0)
            && Actor.activePlayer != null
            && Actor.activePlayer.isActive()
            && Actor.netTop != Actor.netBottom);

    if (!showPowerBar) {
        return;
    }

    // The fill's width and left edge scale with the range between Actor.netTop and Actor.netBottom;
    // the width is first cut so the fill ends at the bar's right end, 159.
    int span = 875520 / (Actor.netBottom - Actor.netTop);
    int startX = 114 + (-9728 - Actor.netTop) * 45 / (Actor.netBottom - Actor.netTop);
    int width = (startX + span <= 159) ? span : (159 - startX);

    // A fill starting left of 114 loses the overhang from its width, e.g. start 100 and width 30
    // become start 114 and width 16.
    if (startX < 114) {
        width += startX - 114;
        startX = 114;
    }

    // draw bar base
    graphics.setClip(113, 206, 60, 7);
    // Black 45 × 5 interior inside a white 46 × 6 outline.
    graphics.setColor(0);
    graphics.fillRect(114, 207, 45, 5);

    graphics.setColor(COLOR_WHITE);
    graphics.drawRect(113, 206, 46, 6);

    // Only a 13 × 6 window at x 160 shows barImage, drawn with an offset so the chosen piece lands
    // in that window.
    graphics.setClip(160, 206, 13, 6);
    graphics.drawImage(barImage, 114, 177, 0);

    graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
    graphics.setColor(16754250);
    graphics.fillRect(startX, 207, width, 5);

    // marker movement
    if (Actor.carrierState != 3 && (Actor.activePlayer == null || Actor.activePlayer.kind != 4)
            || Match.state != 0 && Match.previousEvent != 8) {
        // The marker stops while Actor.carrierState is 3 or the current action's kind is 4, unless
        // Match.state is non-zero and Match.previousEvent is not 8; Actor.activePlayer is non-null
        // here by the visibility check. It bounces: reaching 114 turns it right, reaching 159 turns
        // it left.
        powerMarkerX += markerForward ? Actor.activePlayer.aimSpeed : -Actor.activePlayer.aimSpeed;

        if (powerMarkerX <= 114) {
            powerMarkerX = 114;
            markerForward = true;
        } else if (powerMarkerX >= 159) {
            powerMarkerX = 159;
            markerForward = false;
        }
    }

    // A 7-pixel window centred on the marker shows the marker piece of barImage.
    graphics.setClip(powerMarkerX - 3, 206, 7, 7);
    graphics.drawImage(barImage, powerMarkerX - 3 - 61, 183, 0);
}

    // =================== big-endian multi-byte readers ===================
    public static final int readInt(byte[] buf, int offset) {
        // Big-endian: bytes 01 02 03 04 give 0x01020304; masking with 0xFF stops sign extension of
        // each byte.
        return (buf[offset] & 0xFF) << 24 | (buf[offset + 1] & 0xFF) << 16 | (buf[offset + 2] & 0xFF) << 8 | buf[offset + 3] & 0xFF;
    }

    public static final short readShort(byte[] buf, int offset) {
        // High byte first; values from 0x8000 up come back negative after the cast.
        return (short) ((buf[offset] & 0xFF) << 8 | buf[offset + 1] & 0xFF);
    }

    // =================== little-endian reader ===================
    public static final int readIntLittle(byte[] buf, int offset) {
        // The same bytes 01 02 03 04 read here give 0x04030201.
        return (buf[offset + 3] & 0xFF) << 24 | (buf[offset + 2] & 0xFF) << 16 | (buf[offset + 1] & 0xFF) << 8 | buf[offset] & 0xFF;
    }

    // =================== math helpers ===================

    // Expands a 12-bit 0xRGB colour to opaque 0xAARRGGBB; 0 stays 0.
    public static final int expandColor(short c) {
        if (c == 0) {
            return 0;
        }
        // Each 4-bit channel is repeated into 8 bits with full alpha: 0xF80 gives 0xFFFF8800.
        // Because 0 maps to 0, pure black comes back fully transparent.
        return -16777216 + ((c & 0xf00) << 12) + ((c & 0xf00) << 8) + ((c & 0xf0) << 8) + ((c & 0xf0) << 4)
                + ((c & 0xf) << 4) + (c & 0xf);
    }

    // floor(log2(value)) via unrolled binary search.
    public static final int floorLog2(int value) {
        int result;
        int bound;
        // Each step halves the range of exponents; e.g. 1000: bound 256 passes (8, bound 4096),
        // 4096 fails (bound 1024), 1024 fails (bound 512), 512 passes, result 9. Inputs 0 and 1
        // both give 0.
        if (value >= 65536) {
            result = 16;
            bound = 16777216;
        } else {
            result = 0;
            bound = 256;
        }
        if (value >= bound) {
            result += 8;
            bound <<= 4;
        } else {
            bound >>= 4;
        }
        if (value >= bound) {
            result += 4;
            bound <<= 2;
        } else {
            bound >>= 2;
        }
        if (value >= bound) {
            result += 2;
            bound <<= 1;
        } else {
            bound >>= 1;
        }
        if (value >= bound) {
            result++;
        }
        return result;
    }

    // Clamps v to [a, b].
    public static final int clamp(int v, int a, int b) {
        if (v > b) {
            return b;
        } else if (v < a) {
            return a;
        } else {
            return v;
        }
    }

    // Uniform integer in [a, b]; returns a when a == b.
    public static final int randomRange(int a, int b) {
        if (b == a) {
            return a;
        }
        // Reversed bounds are swapped, so (5, 2) draws from 2 to 5 inclusive using a modulus of 4.
        if (b < a) {
            int t = a;
            a = b;
            b = t;
        }
        a = a + Math.abs(random.nextInt()) % (b - a + 1);
        return a;
    }

    // Cheap magnitude approximation.
    public static final int approximateLength(int x, int y) {
        if (x < 0) {
            x = -x;
        }
        if (y < 0) {
            y = -y;
        }
        int min = x <= y ? x : y;
        // Approximates max + 3/8 × min with shifts; e.g. (100, 40) gives 140 − 20 − 10 + 5 = 115
        // against a true 107.7.
        return (x + y) - (min >> 1) - (min >> 2) + (min >> 3);
    }

    // sqrt(x^2+y^2) approximated via integerSqrt.
    public static final int approximateDistance(int x, int y) {
        if (x < 0) {
            x = -x;
        }
        if (y < 0) {
            y = -y;
        }
        // Each term is about the square divided by 256, and integerSqrt returns 16 times the root
        // of its input, so the two scalings cancel and the result is close to the plain length
        // while the products stay smaller.
        return integerSqrt((x >> 8) * x + (y >> 8) * y);
    }

    // Approximate length of the vector (x, y) after the pitch projection.
    public static final int projectedLength(int x, int y) {
        // Maps the two pitch axes to two components with fixed ratios, then doubles the second
        // with (projY << 8) / 128 before taking the approximate length.
        int projX = 1344 * x / 1056 + 816 * y / 672;
        int projY = -448 * x / 1056 + (272 * y) / 672;
        return approximateLength(projX, (projY << 8) / 128);
    }

    // True when point p projects onto the segment between a and b.
    public static final boolean isOppositeSides(int px, int py, int ax, int ay, int bx, int by) {
        int dx = ax - bx;
        int dy = ay - by;
        // c is minus the dot product of a − b with p, so dotA and dotB are the dot products of a − b
        // with a − p and b − p; differing signs mean p's projection falls between a and b.
        int c = (bx * px - ax * px) + (by * py - ay * py);
        int dotA = dx * ax + dy * ay + c;
        int dotB = dx * bx + dy * by + c;
        return (dotA > 0) ^ (dotB > 0);
    }

    // True when point p lies within radius of the segment a-b.
    public static final boolean isSegmentHit(int px, int py, int ax, int ay, int bx, int by, int radius) {
        int dx = ax - bx;
        int dy = ay - by;
        int c = (bx * px - ax * px) + (by * py - ay * py);
        boolean aSide = dx * ax + dy * ay + c > 0;
        boolean bSide = dx * bx + dy * by + c > 0;
        if (aSide ^ bSide) {
            // crossLen is the cross product of a − b with p − b, i.e. the distance from p to the line
            // times the segment length, so comparing it with radius × approximate length tests
            // distance < radius without a division.
            int crossLen = Math.abs(-dy * px + dx * py + (bx * ay - ax * by));
            int maxCross = radius * approximateLength(dx, dy);
            if (crossLen < maxCross) {
                return true;
            }
        }
        return false;
    }

    // Integer sqrt via Newton-Raphson, 8.8 fixed point.
    public static final int integerSqrt(int a) {
        if (a == 0) {
            return 0;
        }
        int root = a;
        while (true) {
            // Newton step for root² = 256 × a, so the result is 16 × √a; iteration stops once a step
            // changes root by less than 256. For a = 256 the first step gives 256 again.
            int next = root + (a / root << 8) >> 1;
            if ((root >= next ? root - next : next - root) < 256) {
                return root;
            }
            root = next;
        }
    }

    // =================== debug ===================

    // Prints a label followed by the current heap usage.
    public static final void debugPrintMemory(String label) {
        // Used heap is total minus free memory at the moment of the call.
        System.out.println(label + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()));
    }

    // Reads the formation table from /form.bin.
    public static final void loadFormData() {
        try {
            DataInputStream dis = new DataInputStream("/form.bin".getClass().getResourceAsStream("/form.bin"));
            // The first byte is the record count; each formation record is 67 bytes and all are
            // read as one block.
            formCount = dis.readByte();
            formData = new byte[67 * formCount];
            dis.readFully(formData);
            dis.close();
        } catch (Exception e) {
            // Any failure is only printed, leaving formCount and formData at whatever was set
            // before it.
            e.printStackTrace();
        }
    }

    // Increments one counter of a side's table.
    public static final void countHit(int side, int stat) {
        matchStats[side][stat]++;
    }

    // Records one goal event; at most 100 are kept.
    public static final void logEvent(int kind) {
        Actor scorer;
        // Mode 99 credits Match.shootOutTaker, other modes the selected actor.
        if (period == 99) {
            scorer = Match.shootOutTaker;
        } else {
            scorer = Actor.lastTouch;
        }
        // The slot is total goals minus one, so the caller must already have counted this goal;
        // the first goal fills slot 0 and goals past the 100th are dropped.
        int slot = (Match.homeTeam.score + Match.awayTeam.score) - 1;
        if (slot >= 100) return;
        goalEvents[slot][0] = (byte) kind;
        goalEvents[slot][2] = (byte) scorer.team.side;
        // Modes 3 and 4 store the minute plus 90, mode 99 stores −1, and other modes the clock
        // minute as is.
        int extraTime = period == 3 || period == 4 ? 1 : 0;
        if (extraTime != 0) {
            goalEvents[slot][3] = (byte) (90 + clockMinutes);
        } else if (period == 99) {
            goalEvents[slot][3] = (byte) -1;
        } else {
            goalEvents[slot][3] = (byte) clockMinutes;
        }
        goalEvents[slot][4] = (byte) seconds;
        if (scorer.team.side == 0) {
            // For side 0 the player id is found by matching the same String instance (==) in
            // squadNames[0]; with no match byte 1 keeps its earlier value. Side 1 stores
            // playerIndex directly.
            for (int id = 0; id < 11; id++) {
                if (playerNames[scorer.number] == squadNames[0][id]) {
                    goalEvents[slot][1] = (byte) id;
                    break;
                }
            }
        } else {
            goalEvents[slot][1] = (byte) scorer.number;
        }
        // The selected actor's rating rises by 5 when kind equals the credited actor's side and
        // falls by 5 otherwise.
        if (kind == scorer.team.side) {
            Actor.lastTouch.rating = Actor.lastTouch.rating + 5;
        } else {
            Actor.lastTouch.rating = Actor.lastTouch.rating - 5;
        }
    }

    // =================== initialize and load data ===================

    // Reads /db.bin into a 7083-byte buffer and builds the short-name table.
    static final void loadDatabase() {
        // Layout used by the loaders: 49 slot records of 16 bytes from offset 49, 4-byte player
        // records from 833, and string bytes from 2989.
        databaseBytes = new byte[7083];
        readResourceBytes("/db.bin", databaseBytes);
        parseNameTable();
    }

    // Builds the 49 three-letter names from the 16-byte slot records.
    private static void parseNameTable() {
        for (int i = 0; i < 49; i++) {
            // Bytes 3 to 5 of each slot record, e.g. slot 2 reads offsets 84 to 86, decoded with
            // the default charset.
            teamShortNames[i] = new String(databaseBytes, 49 + 16 * i + 3, 3);
        }
    }

    // Copies each block's first byte from the database.
    private static void loadTeamStrengths() {
        for (int i = 0; i < competitorCount; i++) {
            // competitionTeams[i] is an offset into databaseBytes; the byte there becomes the first state
            // byte of block i.
            tableRows[i][0] = databaseBytes[competitionTeams[i]];
        }
    }

    // Loads team slot slotIndex into side `side`: name, kit, settings and its eleven players.
    static final void loadTeam(int side, int slotIndex, int subIndex) {
        // Record layout: 0–1 name offset, 2 name length, 3–5 short name (skipped), 6–8 and 9–11
        // two kit triples, 12 a side setting, 13–14 first player row, 15 flag bits.
        int pos = 49 + (slotIndex * 16);

        short nameRecord = readShort(databaseBytes, pos);
        pos += 2;

        byte nameLength = (byte) (databaseBytes[pos] & 0xFF);
        pos += 1;

        slotNames[side] = decodeString(nameRecord, nameLength);
        pos += 3;

        byte shirt = (byte) (databaseBytes[pos] & 0xFF);
        pos += 1;
        byte shorts = (byte) (databaseBytes[pos] & 0xFF);
        pos += 1;
        byte socks = (byte) (databaseBytes[pos] & 0xFF);
        pos += 1;

        byte shirt2 = (byte) (databaseBytes[pos] & 0xFF);
        pos += 1;
        byte shorts2 = (byte) (databaseBytes[pos] & 0xFF);
        pos += 1;
        byte socks2 = (byte) (databaseBytes[pos] & 0xFF);
        pos += 1;

        // The setting goes to Match.homeTeam for side 0 and Match.awayTeam for side 1, and is
        // also kept in formationIndex or awayFormationIndex.
        if (side == 0) {
            formationIndex = (byte) (databaseBytes[pos] & 0xFF);
            Match.homeTeam.setFormation(formationIndex);
        } else {
            awayFormationIndex = (byte) (databaseBytes[pos] & 0xFF);
            Match.awayTeam.setFormation(awayFormationIndex);
        }
        pos += 1;

        // Slot 48 passes kit id −1 or −2 and stores that as the selected slot; other slots pass 19
        // and store the triple's first byte. subIndex 0 picks the first triple, any other value
        // the second.
        if (slotIndex == 48) {
            if (subIndex == 0) {
                kitColorIds[side] = -1;
                Navigator.loadKit(side, -1, shirt, shorts, socks);
            } else {
                kitColorIds[side] = -2;
                Navigator.loadKit(side, -2, shirt2, shorts2, socks2);
            }
        } else {
            if (subIndex == 0) {
                kitColorIds[side] = shirt;
                Navigator.loadKit(side, 19, shirt, shorts, socks);
            } else {
                kitColorIds[side] = shirt2;
                Navigator.loadKit(side, 19, shirt2, shorts2, socks2);
            }
        }

        short playerRow = readShort(databaseBytes, pos);
        pos += 2;
        loadPlayers(side, playerRow);

        byte flag = databaseBytes[pos];
        // Bits 4–5 and bits 0–1 of the last record byte become the side's two flags, each 0 to 3.
        slotFlags[side][0] = (byte) ((flag >> 4) & 3);
        slotFlags[side][1] = (byte) (flag & 3);
    }

    // Reads the eleven players of one side, starting at player record rowIndex.
    static final void loadPlayers(int side, int rowIndex) {
        for (int j = 0; j < 11; j++) {
            int base = j * 7 + side * 77;
            // rowIndex is 1-based: row 1 sits at offset 833, and player j reads record rowIndex +
            // j − 1.
            int pos = 4 * ((rowIndex + j) - 1) + 833;

            short nameRecord = readShort(databaseBytes, pos);
            pos += 2;

            // The low three bits plus 4 give a name length of 4 to 11 bytes.
            int nameLength = (databaseBytes[pos] & 7) + 4;
            pos += 1;

            squadNames[side][j] = decodeString(nameRecord, nameLength);

            short packed = databaseBytes[pos];

            // Four 2-bit fields stored as 3 − value; e.g. packed 0x1B holds 3, 2, 1, 0 from the
            // low bits and stores 0, 1, 2, 3. Masking after the shift gives the same fields even
            // when the byte is negative.
            playerRatings[0 + base] = (byte) (3 - (packed & 3));
            playerRatings[1 + base] = (byte) (3 - ((packed >> 2) & 3));
            playerRatings[2 + base] = (byte) (3 - ((packed >> 4) & 3));
            playerRatings[3 + base] = (byte) (3 - ((packed >> 6) & 3));
            // The fifth byte is random from 0 to 4; the last two of the seven bytes are not
            // written here.
            playerRatings[4 + base] = (byte) randomRange(0, 4);
        }
    }

    // =================== resource / string helpers ===================

    // Opens path as a classpath resource and fills dst from offset 0; returns bytes read or -1.
    public static final int readResourceBytes(String path, byte[] dst) {
        try {
            // The path is resolved as an absolute resource through String's class.
            InputStream in = path.getClass().getResourceAsStream(path);
            // Reads until dst is full or the stream ends; the count, which is under dst.length
            // only for a shorter resource, is returned.
            int n = 0;
            for (int r; n < dst.length && (r = in.read(dst, n, dst.length - n)) > 0; n += r) {
            }
            in.close();
            return n;
        } catch (Exception e) {
            // Any exception, including one from a missing resource, gives −1.
            return -1;
        }
    }

    // Decodes len bytes at off+2989 as a string in the default charset.
    static final String decodeString(int off, int len) {
        byte[] b = new byte[len];
        // off is relative to the string area at 2989; the bytes are decoded with the platform
        // default charset.
        System.arraycopy(databaseBytes, off + 2989, b, 0, len);
        return new String(b);
    }

	// ======================================================================
	/*
	 * Loads the game's sounds from one packed resource and plays them, and runs a tournament
	 * simulation over shared static tables. The first five resource chunks are ADPCM effects, decoded
	 * into 8-bit WAV buffers and wrapped in Nokia Sound objects. The remaining chunks become MIDI
	 * players, and playSound and stopSound switch between them through the shared currentSound index. The
	 * tournament plays groups of four at depths 0 to 2, ranks each group, then runs knockout rounds
	 * through the bracket, writing each round's matches as four-byte records into roundMatches.
	 * resetCup sets round to 0 and clears the tables.
	 */

    private static void loadResources() {
        // The non-null player array marks a finished load, so the resource is parsed at most once.
        if (midiPlayers != null) {
            return;
        }
        try {
            // An absolute path, so getResourceAsStream looks it up from the root of the
            // application's resources.
            final DataInputStream in = new DataInputStream("/s.bin".getClass().getResourceAsStream("/s.bin"));

            final byte[] audioLengthArray = new byte[4];
            in.readFully(audioLengthArray);
            // Offsets come in pairs of neighbours: chunk i spans offset[i] to offset[i + 1], so
            // offsets 0, 300 and 700 describe two chunks of 300 and 400 bytes.
            final int numAudioChunks = readIntLittle(audioLengthArray, 0);
            final byte[] audioOffsets = new byte[numAudioChunks * 4];
            in.readFully(audioOffsets, 0, numAudioChunks * 4);

            // N offsets give N - 1 chunks, five of them effects, leaving N - 6 MIDI tracks.
            midiPlayers = new Player[numAudioChunks - 1 - 5];
            soundEffects = new Sound[5];

            // One buffer is reused for every chunk, so no chunk may exceed 5015 bytes.
            final byte[] audioChunkContent = new byte[5015];

            for (int i = 0; i < numAudioChunks - 1; i++) {
                in.readFully(audioChunkContent, 0,
                        readIntLittle(audioOffsets, (i + 1) * 4)
                        - readIntLittle(audioOffsets, i * 4));

                if (i < 5) {
                    // convert adpcm to wav
                    final byte[] wav = decodeAdpcmToWav(audioChunkContent);
                    soundEffects[i] = new Sound(wav, Sound.FORMAT_WAV);
                } else {
                    final InputStream audioInput = new ByteArrayInputStream(audioChunkContent);
                    // Chunk i becomes midiPlayers[i - 5], so playSound(i) finds it under the same
                    // id as its chunk position.
                    midiPlayers[i - 5] = Manager.createPlayer(audioInput, "audio/midi");
                    midiPlayers[i - 5].realize();
                    audioInput.close();
                }
            }
            in.close();

        } catch (final Exception ex) { ex.printStackTrace(); }
    }

    public static final void playSound(final int resourceId) {
        if (!musicOn) return;
        // sound 10 is not started while music 7 is still playing
        if (resourceId == 10 && currentSound == 7 && midiPlayers[currentSound - 5].getState() == 400) return;
        try {
            if (resourceId < 5) {
                // An effect starts only if music is current or the current effect's Sound state is
                // other than 0.
                if (soundEffects[resourceId] != null && (currentSound >= 5 || soundEffects[currentSound].getState() != 0)) {
                    stopSound();
                    currentSound = resourceId;
                    soundEffects[currentSound].play(1);
                }
            } else if (midiPlayers[resourceId - 5] != null && (currentSound != resourceId || midiPlayers[currentSound - 5].getState() != 400)) {
                stopSound();
                currentSound = resourceId;
                midiPlayers[currentSound - 5].start();
            }
        } catch (final Exception ex) {
        }
    }

    private static void stopSound() throws Exception {
        if (currentSound < 5) soundEffects[currentSound].stop();
        else {
            final int idx = currentSound - 5;
            if (midiPlayers[idx] == null) return;
            // stop moves a started player to PREFETCHED (300), so the next check also runs after a
            // stop and deallocate returns the player to REALIZED.
            if (midiPlayers[idx].getState() == 400) midiPlayers[idx].stop();
            if (midiPlayers[idx].getState() == 300) midiPlayers[idx].deallocate();
        }
    }

    static final void copyBytes(final byte[] from, int length, final byte[] to, int offset) {
        for (int i = 0; i < length; ++i) {
            // Copies from[0..length-1] into to starting at offset; the caller must leave room for
            // length bytes.
            to[offset++] = from[i];
        }
    }

    static final byte[] createWavHeader(int dataSize) {
        int riffSize;
        // One array holds the header and the samples, which the caller writes from offset 44.
        // riffSize starts as the whole file length.
        final byte[] header = new byte[riffSize = dataSize + 44];
        copyBytes(riffHeader, 4, header, 0);
        riffSize -= 8;
        // RIFF size is the file length minus 8, stored low byte first. For dataSize 1010 the array
        // is 1054 bytes and 1046 (0x416) is written as 22, 4, 0, 0.
        header[4] = (byte) (riffSize & 0xFF);
        header[5] = (byte) ((riffSize >> 8) & 0xFF);
        header[6] = (byte) ((riffSize >> 16) & 0xFF);
        header[7] = (byte) ((riffSize >> 24) & 0xFF);
        copyBytes(waveHeader, 4, header, 8);
        copyBytes(fmtChunk, 4, header, 12);
        copyBytes(fmtChunkSize, 4, header, 16);
        copyBytes(audioFormat, 2, header, 20);
        copyBytes(channelCount, 2, header, 22);
        copyBytes(sampleRate, 4, header, 24);
        copyBytes(byteRate, 4, header, 28);
        copyBytes(blockAlign, 2, header, 32);
        copyBytes(bitsPerSample, 2, header, 34);
        copyBytes(dataChunk, 4, header, 36);
        // The data chunk size is the sample count, since every sample is one byte.
        header[40] = (byte) (dataSize & 0xFF);
        header[41] = (byte) ((dataSize >> 8) & 0xFF);
        header[42] = (byte) ((dataSize >> 16) & 0xFF);
        header[43] = (byte) ((dataSize >> 24) & 0xFF);
        return header;
    }

    static final void decodeAdpcmBlock(final byte[] source, final byte[] dest, int sourceOffset, int destOffset) {
        // The block header starts with the first sample, byte 2 holds the starting step index, and
        // the four-byte skip below passes over all of it.
        int previousSample = readIntLittle(source, sourceOffset);
        int stepIndex = source[sourceOffset + 2];
        dest[destOffset] = (byte)(previousSample >>> 8);
        // Keeps the high byte of the 16-bit sample and flips bit 7, turning signed into unsigned
        // 8-bit. A high byte of 0 becomes 128, and 0xFF (-1) becomes 127.
        dest[destOffset] = (byte)(dest[destOffset] & 127 | ~dest[destOffset] & 128);
        ++destOffset;
        sourceOffset += 4;
        boolean odd = false;
        byte save = 0;
        short step = adpcmStepTable[stepIndex];
        // 504 codes come from 252 bytes, so one block reads 4 + 252 = 256 bytes and writes 1 + 504
        // = 505 samples, matching the strides in decodeAdpcmToWav.
        for (int i = 504; i > 0; --i) {
            int code;
            if (odd) {
                code = save & 15;
            } else {
                // The high nibble of each byte is decoded before its low nibble.
                code = (save = source[sourceOffset++]) >> 4 & 15;
            }
            odd = !odd;
            stepIndex += adpcmIndexTable[code];
            if (stepIndex < 0) {
                stepIndex = 0;
            }
            // Clamping keeps stepIndex within 0..88 for the adpcmStepTable lookup.
            if (stepIndex > 88) {
                stepIndex = 88;
            }
            final int sign = code & 8;
            code &= 7;
            // Delta is built from the old step. For step 16 and code 5, delta = 2 + 16 + 4 = 22,
            // added because the sign bit is clear.
            int delta = step >> 3;
            if ((code & 4) != 0) {
                delta += step;
            }
            if ((code & 2) != 0) {
                delta += step >> 1;
            }
            if ((code & 1) != 0) {
                delta += step >> 2;
            }
            if (sign != 0) {
                previousSample -= delta;
            } else {
                previousSample += delta;
            }
            // The new step applies only from the next code on.
            step = adpcmStepTable[stepIndex];
            dest[destOffset] = (byte)(previousSample >>> 8);
            dest[destOffset] = (byte)(dest[destOffset] & 127 | ~dest[destOffset] & 128);
            ++destOffset;
        }
    }

    static final byte[] decodeAdpcmToWav(final byte[] adpcmData) {
        // The value at 16 is a chunk size. Adding 8 to its end lands on the size field of the next
        // chunk, and skipping that chunk plus 12 bytes leaves offset at the data of the chunk
        // after it, whose size sits in the four bytes just before.
        int offset = 16 + (8 + readIntLittle(adpcmData, 16));
        final int dataSize = 8 + readIntLittle(adpcmData, offset) + 4;
        offset += dataSize;
        final int adpcmSize = readIntLittle(adpcmData, offset - 4);
        // Shifting by 8 divides by the 256-byte block size and drops any partial last block. 1000
        // bytes give 3 blocks and 1515 output samples.
        final int blockCount = adpcmSize >> 8;
        final byte[] wavData = createWavHeader(505 * blockCount);
        int targetOffset = 44;
        for (int blockNum = 0; blockNum < blockCount; ++blockNum) {
            decodeAdpcmBlock(adpcmData, wavData, offset, targetOffset);
            offset += 256;
            targetOffset += 505;
        }
        return wavData;
    }

    public static final int pickIntByMode(final int one, final int two, final int three) {
        // Mode 0 picks the first value, mode 2 the third, and every other mode the second.
        if (levelIndex == 0) return one;
        if (levelIndex == 2) return three;
        return two;
    }

    public static final boolean pickBoolByMode(final boolean one, final boolean two, final boolean three) {
        if (levelIndex == 0) return one;
        if (levelIndex == 2) return three;
        return two;
    }

    // Plays a match between two teams; returns 3, 2 or 1 for a win, draw or loss of the first team.
    private static byte playFixture(final int firstTeam, final int secondTeam) {
        // The player's match: scores come from Match.homeTeam and Match.awayTeam, and goal difference
        // is stored as a short with the high byte in [5] and the low byte in [6].
        if (firstTeam == userSlot) {
            roundMatches[roundMatchCount * 4] = (byte) firstTeam;
            roundMatches[roundMatchCount * 4 + 1] = (byte) secondTeam;
            roundMatches[roundMatchCount * 4 + 2] = (byte) Match.homeTeam.score;
            roundMatches[roundMatchCount * 4 + 3] = (byte) Match.awayTeam.score;
            ++roundMatchCount;

            int goalDiff = readShort(tableRows[firstTeam], 5);
            goalDiff += Match.homeTeam.score - Match.awayTeam.score;
            tableRows[firstTeam][5] = (byte) ((goalDiff & 0xff00) >> 8);
            tableRows[firstTeam][6] = (byte) (goalDiff & 0x00ff);
            goalDiff = readShort(tableRows[secondTeam], 5);
            goalDiff += Match.awayTeam.score - Match.homeTeam.score;
            tableRows[secondTeam][5] = (byte) ((goalDiff & 0xff00) >> 8);
            tableRows[secondTeam][6] = (byte) (goalDiff & 0x00ff);
            return lastResult;
        }
        if (secondTeam == userSlot) {
            roundMatches[roundMatchCount * 4 + 1] = (byte) secondTeam;
            roundMatches[roundMatchCount * 4] = (byte) firstTeam;
            // The player's team is second here, so its goals go in the second team's score byte.
            roundMatches[roundMatchCount * 4 + 3] = (byte) Match.homeTeam.score;
            roundMatches[roundMatchCount * 4 + 2] = (byte) Match.awayTeam.score;
            ++roundMatchCount;

            int goalDiff = readShort(tableRows[firstTeam], 5);
            goalDiff += Match.awayTeam.score - Match.homeTeam.score;
            tableRows[firstTeam][5] = (byte) ((goalDiff & 0xff00) >> 8);
            tableRows[firstTeam][6] = (byte) (goalDiff & 0x00ff);
            goalDiff = readShort(tableRows[secondTeam], 5);
            goalDiff += Match.homeTeam.score - Match.awayTeam.score;
            tableRows[secondTeam][5] = (byte) ((goalDiff & 0xff00) >> 8);
            tableRows[secondTeam][6] = (byte) (goalDiff & 0x00ff);
            // lastResult is from the player's side, so 4 - lastResult turns it to the first team's
            // view: a player win 3 becomes 1, a draw 2 stays 2.
            return (byte) (4 - lastResult);
        }
        // Neither team is the player's, so the result is simulated from the strengths in byte [0].
        // On equal strength the first team counts as stronger.
        final int[] strengths = new int[2];
        strengths[0] = tableRows[firstTeam][0];
        strengths[1] = tableRows[secondTeam][0];
        final int averageStrength = (strengths[0] + strengths[1]) / 2;
        int stronger = (strengths[0] >= strengths[1]) ? 0 : 1;
        // Strengths 80 and 40 average 60, giving (80 - 60) / 10 = 2 goals before the random
        // offset. Any result of 0 is raised to 1 first.
        int strongerGoals = (strengths[stronger] - averageStrength) / 10;
        if (strongerGoals == 0) {
            strongerGoals = 1;
        }
        strongerGoals += randomRange(-2, 2);

        if (strongerGoals < 0) {
            strongerGoals = 0;
        }
        // Goals of the weaker team, independent of strength.
        int weakerGoals = randomRange(0, 2);

        // From round 3 on, a level score gives the stronger team one more goal, so knockout
        // matches cannot end drawn.
        if (round > 2 && weakerGoals == strongerGoals) {
            ++strongerGoals;
        }
        // The stronger team is listed first, so its goals go first in the record and a stronger
        // win returns 3.
        if (stronger == 0) {
            int goalDiff = readShort(tableRows[firstTeam], 5);
            goalDiff += strongerGoals - weakerGoals;
            tableRows[firstTeam][5] = (byte) ((goalDiff & 0xff00) >> 8);
            tableRows[firstTeam][6] = (byte) (goalDiff & 0x00ff);
            goalDiff = readShort(tableRows[secondTeam], 5);
            goalDiff += weakerGoals - strongerGoals;
            tableRows[secondTeam][5] = (byte) ((goalDiff & 0xff00) >> 8);
            tableRows[secondTeam][6] = (byte) (goalDiff & 0x00ff);
            roundMatches[roundMatchCount * 4] = (byte) firstTeam;
            roundMatches[roundMatchCount * 4 + 1] = (byte) secondTeam;
            roundMatches[roundMatchCount * 4 + 2] = (byte) strongerGoals;
            roundMatches[roundMatchCount * 4 + 3] = (byte) weakerGoals;
            ++roundMatchCount;

            if (strongerGoals > weakerGoals) {
                return 3;
            }
            if (strongerGoals == weakerGoals) {
                return 2;
            }
            return 1;
        }
        int goalDiff = readShort(tableRows[secondTeam], 5);
        goalDiff += strongerGoals - weakerGoals;
        tableRows[secondTeam][5] = (byte) ((goalDiff & 0xff00) >> 8);
        tableRows[secondTeam][6] = (byte) (goalDiff & 0x00ff);
        goalDiff = readShort(tableRows[firstTeam], 5);
        goalDiff += weakerGoals - strongerGoals;
        tableRows[firstTeam][5] = (byte) ((goalDiff & 0xff00) >> 8);
        tableRows[firstTeam][6] = (byte) (goalDiff & 0x00ff);
        roundMatches[roundMatchCount * 4] = (byte) firstTeam;
        roundMatches[roundMatchCount * 4 + 1] = (byte) secondTeam;
        // The stronger team is second, so the record puts the weaker team's goals first and a
        // stronger win returns 1.
        roundMatches[roundMatchCount * 4 + 2] = (byte) weakerGoals;
        roundMatches[roundMatchCount * 4 + 3] = (byte) strongerGoals;
        ++roundMatchCount;

        if (strongerGoals > weakerGoals) {
            return 1;
        }
        if (strongerGoals == weakerGoals) {
            return 2;
        }
        return 3;
    }

    private static void playCupRound() {
        // Clears last round's records, so unplayed slots read -1.
        roundMatchCount = 0;
        for (int k = 0; k < 64; ++k) {
            roundMatches[k] = -1;
        }
        if (round < 3) {
            for (int j = 0; j < competitorCount / 4; ++j) {
                // Pairs within each group of four: round 0 plays 0-1 and 2-3, round 1 plays 0-2
                // and 1-3, round 2 plays 0-3 and 1-2, so each team meets every other once.
                byte result = playFixture(j * 4, j * 4 + round + 1);
                // 5 - result selects wins [2] for 3, draws [3] for 2 and losses [4] for 1. The
                // second team uses 1 + result for the mirror image.
                tableRows[j * 4][5 - result]++;
                tableRows[j * 4 + round + 1][1 + result]++;

                // Three points for a win, one each for a draw.
                if (result == 3) {
                    tableRows[j * 4][1] += 3;
                }
                else if (result == 2) {
                    ++tableRows[j * 4][1];
                    ++tableRows[j * 4 + round + 1][1];
                }
                else {
                    tableRows[j * 4 + round + 1][1] += 3;
                }

                result = playFixture(j * 4 + (4 - round) / 2, j * 4 + 3 - round / 2);
                tableRows[j * 4 + (4 - round) / 2][5 - result]++;
                tableRows[j * 4 + 3 - round / 2][1 + result]++;
                if (result == 3) {
                    tableRows[j * 4 + (4 - round) / 2][1] += 3;
                }
                else if (result == 2) {
                    ++tableRows[j * 4 + (4 - round) / 2][1];
                    ++tableRows[j * 4 + 3 - round / 2][1];
                }
                else {
                    tableRows[j * 4 + 3 - round / 2][1] += 3;
                }
            }

            // After the last group round, each group is ranked and its top two enter the bracket.
            if (round == 2) {

                for (int j = 0; j < competitorCount / 4; ++j) {
                    final byte[] points = new byte[4];
                    final short[] goalDiffs = new short[4];

                    for (int k = 0; k < 4; ++k) {
                        points[k] = tableRows[j * 4 + k][1];
                        goalDiffs[k] = readShort(tableRows[j * 4 + k], 5);
                    }

                    final byte[] order = {
                        0, 1, 2, 3
                    };

                    // order the group by points, then by goal difference
                    for (int k = 0; k < 4; ++k) {
                        for (int l = k + 1; l < 4; ++l) {
                            if (points[k] < points[l] || (points[k] == points[l] && goalDiffs[k] < goalDiffs[l])) {
                                final short tmpPoints = (short)points[k];
                                points[k] = points[l];
                                points[l] = (byte)tmpPoints;
                                final short tmpOrder = (short)order[k];
                                order[k] = order[l];
                                order[l] = (byte)tmpOrder;
                                final short tmpGoalDiff = goalDiffs[k];
                                goalDiffs[k] = goalDiffs[l];
                                goalDiffs[l] = tmpGoalDiff;
                            }
                        }
                    }
                    // In the player's group, a player's team ranked third or fourth but level with
                    // second on points and goal difference is moved into second place.
                    if (j * 4 <= userSlot && userSlot <= j * 4 + 3) {
                        byte swap;
                        if (order[3] + j * 4 == userSlot) {
                            if (points[3] == points[1] && goalDiffs[3] == goalDiffs[1]) {
                                swap = order[3];
                                order[3] = order[1];
                                order[1] = swap;
                            }
                        }
                        else if (order[2] + j * 4 == userSlot && points[2] == points[1] && goalDiffs[2] == goalDiffs[1]) {
                            swap = order[2];
                            order[2] = order[1];
                            order[1] = swap;
                        }
                        // false when the player's team finished in the top two of its group, true
                        // otherwise.
                        if (order[0] + j * 4 == userSlot || order[1] + j * 4 == userSlot) {
                            eliminated = false;
                        }
                        else {
                            eliminated = true;
                        }
                    }

                    // Group winner and runner-up go to consecutive slots, at an offset of 0 or 16
                    // depending on competitionType.
                    bracket[competitionType % 2 * 16 + j * 2] = (byte) (order[0] + j * 4);
                    bracket[competitionType % 2 * 16 + j * 2 + 1] = (byte) (order[1] + j * 4);
                }

                // With competitorCount 32 this swaps bracket[2j + 1] with bracket[2j + 8] for j = 0..3, so
                // slot 1 gets the winner of group 4 and slot 8 the runner-up of group 0.
                for (int j = 0; j < competitorCount / 8; ++j) {
                    final byte swap = bracket[competitionType % 2 * 16 + j * 2 + 1];
                    bracket[competitionType % 2 * 16 + j * 2 + 1] = bracket[competitionType % 2 * 16 + j * 2 + competitorCount / 4];
                    bracket[competitionType % 2 * 16 + j * 2 + competitorCount / 4] = swap;
                }
            }
        }
        else if (round < 7) {
            // Starts true and turns false only if a winner this round equals teams[0].
            eliminated = true;
            // Round 3 plays 2^3 = 8 matches, round 6 plays one.
            for (int j = 0; j < power(2, 6 - round); ++j) {
                final byte result = playFixture(bracket[ROUND_OFFSETS[round - 3] + j * 2], bracket[ROUND_OFFSETS[round - 3] + j * 2 + 1]);

                // Only a result of 3 advances the first team; any other result advances the
                // second.
                if (result == 3) {
                    bracket[ROUND_OFFSETS[round - 2] + j] = bracket[ROUND_OFFSETS[round - 3] + j * 2];

                    if (bracket[ROUND_OFFSETS[round - 3] + j * 2] == teams[0]) {
                        eliminated = false;
                    }
                }
                else {
                    bracket[ROUND_OFFSETS[round - 2] + j] = bracket[ROUND_OFFSETS[round - 3] + j * 2 + 1];

                    if (bracket[ROUND_OFFSETS[round - 3] + j * 2 + 1] == teams[0]) {
                        eliminated = false;
                    }
                }
            }
        }
    }

    private static void listCupFixtures() {
        // Builds the same pairings as playCupRound for the round at round, without playing, so
        // the score bytes stay -1.
        roundMatchCount = 0;
        for (int k = 0; k < 64; ++k) {
            roundMatches[k] = -1;
        }
        if (round < 3) {
            for (int j = 0; j < competitorCount >> 2; ++j) {

                roundMatches[roundMatchCount * 4] = (byte) (j * 4);
                roundMatches[roundMatchCount * 4 + 1] = (byte) (j * 4 + round + 1);
                ++roundMatchCount;

                roundMatches[roundMatchCount * 4] = (byte) (j * 4 + (4 - round) / 2);
                roundMatches[roundMatchCount * 4 + 1] = (byte) (j * 4 + 3 - round / 2);
                ++roundMatchCount;
            }
        }
        else if (round < 7) {
            for (int j = 0; j < power(2, 6 - round); ++j) {

                roundMatches[roundMatchCount * 4] = bracket[ROUND_OFFSETS[round - 3] + j * 2];
                roundMatches[roundMatchCount * 4 + 1] = bracket[ROUND_OFFSETS[round - 3] + j * 2 + 1];
                ++roundMatchCount;
            }
        }
    }

    private static int power(final int base, final int exponent) {
        // Repeated multiplication; a power of 0 or less returns 1.
        int result = 1;
        for (int i = 0; i < exponent; ++i) {
            result *= base;
        }
        return result;
    }

    private static void resetCup() {
        // Zeroes all 32 teams' stats and empties the bracket. tableRows and bracket must keep the
        // same length for this single loop.
        round = 0;
        for (int team = 0; team < tableRows.length; ++team) {
            for (int i = 0; i < 7; ++i) {
                tableRows[team][i] = 0;
            }
            bracket[team] = -1;
        }
    }

    private static void pickCompetitionTeams(final boolean shuffle, final int count, final int range) {

        // competitionType 1 fills only the first 16 slots, leaving slots 16-47 from the last fill.
        if (competitionType == 0) {
            for (int j = 0; j < 32; ++j) {
                teamPool[j] = (byte) j;
            }
        }
        else if (competitionType == 1) {
            for (int j = 0; j < 16; ++j) {
                teamPool[j] = (byte) (j + 32);
            }
        }
        else {
            for (int j = 0; j < 48; ++j) {
                teamPool[j] = (byte) j;
            }
        }

        if (!shuffle) {
            // Without shuffling, the first count candidates are taken in order.
            for (int j = 0; j < count; ++j) {
                competitionTeams[j] = teamPool[j];
            }
        }
        else {
            for (int j = 0; j < competitionTeams.length; ++j) {
                // The -1 marks empty slots so they never match a candidate, since all candidates
                // are 0-47.
                competitionTeams[j] = -1;
            }

            for (int j = 0; j < count; ++j) {
                // Linear probing from a random start. It ends only on an unpicked entry, so count
                // must not exceed the number of distinct entries in range.
                int pick = randomRange(0, range - 1);
                // step to the next entry not picked yet
                while (true) {
                    boolean taken = false;
                    for (int p = 0; p < j; ++p) {
                        if (competitionTeams[p] == teamPool[pick]) {
                            taken = true;
                            break;
                        }
                    }
                    if (!taken) {
                        break;
                    }
                    ++pick;
                    pick = wrapIndex(pick, range);
                }
                competitionTeams[j] = teamPool[pick];
            }
        }
        // make sure the selected entry is among the picked ones
        if (count < range) {
            // The selected entry is absent here, so overwriting a random slot cannot create a
            // duplicate.
            boolean selectedPresent = false;
            for (int k = 0; k < count; ++k) {
                if (selectedIndex == competitionTeams[k]) {
                    selectedPresent = true;
                }
            }
            if (!selectedPresent) {
                competitionTeams[randomRange(0, count - 1)] = (byte) selectedIndex;
            }
        }
        loadTeamStrengths();
    }

	// ======================================================================
	/*
	 * Draws the competition screens (a group or league table and a knockout bracket), builds and
	 * scores the round-robin schedule, and saves competition progress and a hall of fame to
	 * RecordStore. Every member is static and they share state through the same arrays: tableRows
	 * holds per-team tallies, pairTable holds the round for each pairing, bracket holds the bracket slots,
	 * competitionTeams maps a team index to the value used for drawing, and teams holds the player's team
	 * and current opponent. Scheduling is keyed by round as the current round, since buildMatchList
	 * and updateStandings only pick pairs whose pairTable entry equals round. The canvas visibility
	 * callbacks at the end pause play and stop sound when the screen is hidden.
	 */

    /**
     * Tallies are never reordered; the table is sorted into a local copy, and only four rows are
     * drawn, either one group or a four-row window that starts at selectedIndex.
     */
    private static void drawStandings() {
        int rowY;
        int rowCount;
        byte[] order;
        int i;
        int j;
        // A group always has 4 teams, and group g covers tableRows rows 4g to 4g + 3, so group 1
        // uses rows 4 to 7.
        if (competitionMode == 1)
            rowCount = 4;
        else
            rowCount = competitorCount;

        order = new byte[rowCount];
        for (byte k = 0; k < rowCount; k ++)
            order[k] = k;
        byte[] points = new byte[rowCount];
        short[] goalDiffs = new short[rowCount];

        if (competitionMode == 1) {
            for (i = 0; i < 4; i ++) {
                points[i] = tableRows[selectedIndex * 4 + i][1];
                goalDiffs[i] = readShort(tableRows[selectedIndex * 4 + i], 5);
            }
        }
        else {
            for (i = 0; i < rowCount; i ++) {
                points[i] = tableRows[i][1];
                goalDiffs[i] = readShort(tableRows[i], 5);
            }
        }

        // Exchange sort, descending on points and then on goal difference; points, goalDiffs and
        // order are swapped together so order[k] always names the team behind rank k.
        for (i = 0; i < rowCount; i ++) {
            for (j = i+1; j < rowCount; j ++)
                if (points[i] < points[j] || (points[i] == points[j] && goalDiffs[i] < goalDiffs[j])) {
                    short tmpPoints = (short)points[i];
                    points[i] = points[j];
                    points[j] = (byte)tmpPoints;
                    short tmpOrder = (short)order[i];
                    order[i] = order[j];
                    order[j] = (byte)tmpOrder;
                    short tmpGoalDiff = goalDiffs[i];
                    goalDiffs[i] = goalDiffs[j];
                    goalDiffs[j] = tmpGoalDiff;
                }
        }

        // In group mode a banner shows strings[93] and a group letter built as 65 + selectedIndex,
        // so group 0 shows 'A'.
        if (competitionMode == 1) {
            rowY = 84;
            drawHorizontalBand(55, 21);
            drawFontText(graphics, new StringBuffer().append(strings[93]).append(" ").append((char)(65 + selectedIndex)).toString(), 88, 62, 1, 1, 0);
            drawSelectArrows(87, 117, 80, 1);
        }
        else {
            rowY = 76;
            drawSelectArrows(88, 106, 39, 0);
        }

        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        graphics.setColor(0);
        graphics.fillRect(13, rowY, 150, 68);

        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        graphics.setColor(COLOR_META_BG);
        graphics.fillRect(16, rowY + 13, 144, 52);

        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        graphics.setColor(0);
        for (j = 1; j < 4; j ++)
            graphics.drawLine(13, rowY + 13 + j * 13, 163, rowY + 13 + j * 13);
        for (j = 0; j < 6; j ++)
            graphics.drawLine(43 + j * 20, rowY + 14, 43 + j * 20, rowY + 63);

        for (j = 0; j < 6; j ++) {
            drawFontText(graphics, strings[76 + j], 43 + j * 20 + 10, rowY + 4, 1, 1, 0);
        }

        for (j = 0; j < 4; j ++) {
            if (competitionMode == 1) {
                // The player's team badge is drawn only while blinkTimer % 10 is below 5, so it
                // blinks on for 5 frames and off for 5.
                if (selectedIndex * 4 + order[j] != userSlot || blinkTimer % 10 < 5)
                    drawBadge(graphics, competitionTeams[selectedIndex * 4 + order[j]], 19, rowY + 14 + j * 13);

                drawFontText(graphics, new StringBuffer().append("").append(j + 1).toString(), 53, rowY + 17 + j * 13, 1, 1, 0);
                for (int col = 1; col < 5; col ++)
                    drawFontText(graphics, new StringBuffer().append("").append(tableRows[selectedIndex * 4 + order[j]][col]).toString(), 43 + col * 20 + 10, rowY + 17 + j * 13, 1, 1, 0);

                short rowGoalDiff = readShort(tableRows[selectedIndex * 4 + order[j]], 5);
                drawFontText(graphics, new StringBuffer().append("").append(rowGoalDiff).toString(), 153, rowY + 17 + j * 13, 1, 1, 0);
            }
            else {
                // Scrolling window: row j shows rank selectedIndex + j, so selectedIndex must stay
                // at or below competitorCount - 4 or order is indexed past its end.
                if (order[j + selectedIndex] != userSlot || blinkTimer % 10 < 5)
                    drawBadge(graphics, competitionTeams[order[j + selectedIndex]], 19, rowY + 14 + j * 13);
                drawFontText(graphics, new StringBuffer().append("").append(selectedIndex + j + 1).toString(), 53, rowY + 17 + j * 13, 1, 1, 0);
                for (int col = 1; col < 5; col ++)
                    drawFontText(graphics, new StringBuffer().append("").append(tableRows[order[j + selectedIndex]][col]).toString(), 43 + col * 20 + 10, rowY + 17 + j * 13, 1, 1, 0);

                short rowGoalDiff = readShort(tableRows[order[j + selectedIndex]], 5);
                drawFontText(graphics, new StringBuffer().append("").append(rowGoalDiff).toString(), 153, rowY + 17 + j * 13, 1, 1, 0);
            }
        }

        drawCornerBorder(13, rowY, 150, 68);
    }

    /**
     * The bottom bit of competitionType picks the layout: 0 shows 8 teams per side 16 pixels apart,
     * and 1 shows 4 per side 32 pixels apart, read from bracket 16 onward.
     */
    private static void drawBracket() {
        drawHorizontalBand(45, 140);
        // Example: with competitionType 0, slot 0 sits at rowY 55 and leftX 5; with competitionType 1,
        // slot 1 sits at rowY 47 + 16 + 32 = 95 and leftX 15.
        for (int slot = 0; slot < 8 / (1 + competitionType % 2); slot ++) {
            int rowY = 47 + 8 * (1 + competitionType % 2) + slot * (16 + competitionType % 2 * 16);
            int leftX = 5 + competitionType % 2 * 10;

            int leftBoxWidth = 30;
            graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            graphics.setColor(COLOR_META_BG);
            graphics.fillRect(leftX, rowY - 2, leftBoxWidth, 15);
            int leftNameX = leftX + 1;
            int leftNameY = rowY + 3;
            // The right column reads the slot offset by the per-side count, so with 8 per side
            // slot 2 pairs bracket[2] on the left with bracket[10] on the right.
            drawFontText(graphics, teamShortNames[competitionTeams[bracket[competitionType % 2 * 16 + slot]]], leftNameX, leftNameY, 1, 0, 0);
            if (bracket[competitionType % 2 * 16 + slot] != teams[0] || blinkTimer % 10 < 5)
                drawBadge(graphics, competitionTeams[bracket[competitionType % 2 * 16 + slot]], leftX + 16, rowY);

            int rightX = 171 - competitionType % 2 * 10;

            int rightBoxWidth = 30;
            graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            graphics.setColor(COLOR_META_BG);
            graphics.fillRect(rightX - rightBoxWidth, rowY - 2, rightBoxWidth, 15);
            int rightNameX = rightX - 15;
            int rightNameY = rowY + 3;
            drawFontText(graphics, teamShortNames[competitionTeams[bracket[competitionType % 2 * 16 + slot + 8 / (1 + competitionType % 2)]]], rightNameX, rightNameY, 1, 0, 0);
            if (bracket[competitionType % 2 * 16 + slot + 8 / (1 + competitionType % 2)] != teams[0] || blinkTimer % 10 < 5)
                drawBadge(graphics, competitionTeams[bracket[competitionType % 2 * 16 + slot + 8 / (1 + competitionType % 2)]], rightX - 30, rowY);

            graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        }
        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);


        // Draws the bracket from the outer level 4 inward to level 1; the 4-per-side layout has no
        // level 4, so it is skipped.
        int level;
        for (level = 4; level > 0; level--) {
            if (competitionType == 1 && level == 4)
                continue;

            // A level has 2^level branches, alternating between the left side (xs = -1) and the right
            // side (xs = +1).
            for (int branch = 0; branch < (2 << level-1); branch++) {
                int side = branch % 2;
                int xs = (side * 2 - 1);

                // A level is lit once round passes 6 - level, so level 4 lights from round 3; the
                // slot is drawn red when it holds the player's team and yellow otherwise.
                if (round > 6 - level) {
                    if (level == 1)
                        if (bracket[28 + side] == teams[0])
                            graphics.setColor(255, 48, 0);
                        else
                            graphics.setColor(0xFFFF00);
                    else if (bracket[(4 - level) * (10 - 2 * (4 - level)) * 2 + side * POWERS_OF_TWO[level - 1] + branch / 2] == teams[0])
                        graphics.setColor(255, 48, 0);
                    else
                        graphics.setColor(0xFFFF00);
                }
                else
                    graphics.setColor(66, 113, 148);

                // Vertical position doubles its spacing at each level inward: at level 4 branches
                // step 16 pixels apart from 0, and at level 3 they start at 8 and step 32.
                int y1 = 8 * (POWERS_OF_TWO[4 - level] - 1) + branch / 2 * (POWERS_OF_TWO[4 + (4 - level)]);
                int y2 = 8 * (POWERS_OF_TWO[4 - (level - 1)] - 1) + branch / 2 / 2 * (POWERS_OF_TWO[4 + (4 - (level - 1))]);

                for (int k = 0; k < 2; k++)
                    graphics.drawLine(5 + 166 * side - 35 * xs - (10 * (4 - level)) * xs, 63 + y1 + k, 5 + 166 * side - 35 * xs - (10 * (4 - level + 1)) * xs, 63 + y1 + k);

                // Lines are two pixels thick, so the lower end of the joining vertical is pushed
                // one pixel down to cover the second row of the horizontal line.
                if (y1 > y2) ++y1;
                else ++y2;

                if (level != 1) {
                    // The joining line lights only when the next-level slot holds the same team,
                    // that is when this team advanced, and only one depth later than the
                    // horizontal line.
                    if (bracket[16 + (4-level)* (10 - 2*(4-level)) +side*POWERS_OF_TWO[level - 1-1]+branch / 2 / 2] == bracket[(4-level)* (10 - 2*(4-level)) *2+side*POWERS_OF_TWO[level -1]+branch / 2] && round > 6 - level + 1) {
                        if (bracket[16 + (4-level)* (10 - 2*(4-level)) +side*POWERS_OF_TWO[level - 1-1]+branch / 2 / 2] == teams[0])
                            graphics.setColor(255, 48, 0);
                        else
                            graphics.setColor(0xFFFF00);
                    }
                    else
                        graphics.setColor(66, 113, 148);

                    for (int k = 0; k < 2; k++) graphics.drawLine(5 + 166 * side - 35 * xs - (10 * (4 - level + 1)) * xs + k, 63 + y1, 5 + 166 * side - 35 * xs - (10 * (4 - level + 1)) * xs + k, 63 + y2);
                }
            }
        }
    }

    /**
     * Fixed layout shared with readSaveBuffer: bytes 0 to 2 hold round, player team and count, 3
     * to 226 the tallies, 227 to 258 bracket, and 259 to 322 the match list.
     */
    private static void writeSaveBuffer() {
        saveBuffer[0] = (byte)round;
        saveBuffer[1] = (byte)userSlot;
        saveBuffer[2] = (byte)competitorCount;

        for (int idx = 0; idx < 32; idx ++) {
            System.arraycopy(tableRows[idx], 0, saveBuffer, 3 + idx * 7, 7);
        }

        System.arraycopy(bracket, 0, saveBuffer, 227, 32);
        System.arraycopy(roundMatches, 0, saveBuffer, 259, 64);

        // Bytes 323 to 358 hold durationIndex, levelIndex, the 32 competitionTeams values, the match-list
        // flag and lastResult.
        saveBuffer[323] = (byte)durationIndex;
        saveBuffer[324] = (byte)levelIndex;

        for (int idx = 0; idx < 32; idx ++)
            saveBuffer[325 + idx] = (byte)(competitionTeams[idx]);

        if (eliminated)
            saveBuffer[357] = 1;
        else
            saveBuffer[357] = 0;

        saveBuffer[358] = lastResult;

        // The name field is 10 bytes, cleared first so a shorter name leaves zeros that end the
        // read in readSaveBuffer; each char is cut down to its low byte.
        for (int idx = 0; idx < 10; idx ++)
            saveBuffer[359 + idx] = 0;
        if (enteredName != null)
            for (int idx = 0; idx < enteredName.length(); idx ++)
                saveBuffer[359 + idx] = (byte)(enteredName.charAt(idx));

        // Only competitionMode 2 appends the schedule, competitorCount bytes per row from offset 369;
        // this is why that mode's buffer is 1393 bytes.
        if (competitionMode == 2) {
            for (int idx = 0; idx < competitorCount; idx ++)
                System.arraycopy(pairTable[idx], 0, saveBuffer, 369 + idx * competitorCount, competitorCount);
        }
    }

    /**
     * Reverses writeSaveBuffer and relies on competitionMode already being set, because the table
     * section is read only in mode 2.
     */
    private static void readSaveBuffer() {

        round = saveBuffer[0];
        teams[0] = userSlot = saveBuffer[1];
        groupIndex = userSlot >> 2;
        competitorCount = saveBuffer[2];

        for (int idx = 0; idx < 32; idx ++) {
            System.arraycopy(saveBuffer, 3 + idx * 7, tableRows[idx], 0, 7);
        }

        System.arraycopy(saveBuffer, 227, bracket, 0, 32);
        System.arraycopy(saveBuffer, 259, roundMatches, 0, 64);

        durationIndex = saveBuffer[323];
        // The round length is recomputed here rather than saved, from the restored durationIndex.
        matchDuration = timeLimits[durationIndex]*60*1000;

        levelIndex = saveBuffer[324];
        for (int idx = 0; idx < 32; idx ++)
            competitionTeams[idx] = (byte)(saveBuffer[325 + idx]);

        if (saveBuffer[357] == 1)
            eliminated = true;
        else
            eliminated = false;

        lastResult = saveBuffer[358];

        enteredName = "";
        // Reads name bytes until a zero byte or 10 characters, whichever comes first.
        for (int idx = 0; idx < 10 && (char)saveBuffer[359 + idx] != '\0'; idx ++)
            enteredName = new StringBuffer().append(enteredName).append((char)saveBuffer[359 + idx]).toString();

        if (competitionMode == 2) {
            // The table is reallocated only after competitorCount has been restored from byte 2, since
            // its size depends on that value.
            allocPairTable();
            for (int idx = 0; idx < competitorCount; idx ++)
                System.arraycopy(saveBuffer, 369 + idx * competitorCount, pairTable[idx], 0, competitorCount);
        }
    }

    /**
     * With write false this loads the saved competition, or seeds a new store with the current
     * state when it has no records; with write true it overwrites record 1, which must already
     * exist.
     */
    private static void syncRecordStore(boolean write, String name) {
        try {
            // The buffer is sized before writeSaveBuffer or readSaveBuffer runs, so
            // competitionMode must be set before this call.
            if (competitionMode == 1)
                saveBuffer = new byte[369];
            else
                saveBuffer = new byte[1393];

            // setRecord replaces record 1 in place; an empty store makes it throw, and the
            // exception is caught below.
            if (write) {
                recordStore = RecordStore.openRecordStore(name, true);
                writeSaveBuffer();
                recordStore.setRecord(1, saveBuffer, 0, saveBuffer.length);
            }
            else {
                recordStore = RecordStore.openRecordStore(name, true);

                // First use: no record yet, so the current in-memory state is written as record 1.
                if (recordStore.getNumRecords() > 0) {
                    recordStore.getRecord(1, saveBuffer, 0);
                    readSaveBuffer();
                }
                else {
                    writeSaveBuffer();
                    recordStore.addRecord(saveBuffer, 0, saveBuffer.length);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Both arrays are recreated from competitorCount, which discards any earlier schedule and ranking.
     */
    private static void allocPairTable() {
        pairTable = new byte[competitorCount][competitorCount];
        rankOrder = new byte[competitorCount];
    }

    /**
     * Only the first competitorCount rows are cleared, and the round counter restarts at 0.
     */
    private static void resetStats() {
        round = 0;
        for (int i = 0; i < competitorCount; i++)
            for (int j = 0; j < 7; j++)
                tableRows[i][j] = 0;
    }

    private static void initTeamOrder() {
        for (int i = 0; i < competitorCount; i++)
            competitionTeams[i] = (byte)i;
    }

    // Fills pairTable[i][j] with the round in which teams i and j meet.
    private static void buildRoundRobin() {
        for (int i = 0; i < competitorCount; i++)
            for (int j = 0; j < competitorCount; j++)
                pairTable[i][j] = 0;
        // Row 0 meets team r in round r, so with 4 teams team 0 meets teams 1, 2 and 3 in rounds
        // 1, 2 and 3.
        for (byte row = 1; row < competitorCount; row++)
            pairTable[0][row] = row;
        // Each later cell starts one round after the cell above it and wraps into the range 1 to
        // competitorCount - 1.
        for (byte row = 1; row < competitorCount - 1; row++) {
            for (int i = row + 1; i < competitorCount; i++) {
                // If the candidate round is already used in column row by an earlier row, team row
                // already plays that round, so the value is raised by one and tested again.
                byte value = (byte)(pairTable[row - 1][i] + 1);
                int done = 0;
                while (done == 0) {
                    if (value > competitorCount - 1)
                        value -= competitorCount - 1;
                    int conflict = 0;
                    // Worked for 4 teams: row 1 gets 3 against team 2 and, after wrapping and one
                    // bump, 2 against team 3; row 2 gets 1 against team 3, so every team plays
                    // once per round.
                    for (int k = 0; k < row; k++)
                        if (pairTable[k][row] == value) {
                            conflict = 1;
                            value += 1; break;
                        }
                    if (conflict == 0)
                        done = 1;
                }
                pairTable[row][i] = value;
            }
        }
    }

    /**
     * Lists the matches of round and finds the player's opponent, so round must be a round
     * already placed in pairTable.
     */
    private static void buildMatchList() {
        // Only the first 2 * competitorCount bytes are reset, which is exactly competitorCount / 2 matches
        // at four bytes each.
        for (int i = 0; i < competitorCount*2; i++)
            roundMatches[i] = -1;

        int matchIndex = 0;
        for (byte row = 0; row < competitorCount; row++) {
            for (byte col = 0; col < competitorCount; col++) {
                // The row team is stored first, so the lower index always comes first in each
                // match.
                if (pairTable[row][col] == round) {
                    roundMatches[4 * matchIndex] = row;
                    roundMatches[4 * matchIndex + 1] = col;

                    // Whichever side of the match is the player's team, teams[1] gets the other
                    // side.
                    if (roundMatches[matchIndex * 4] == teams[0])
                        teams[1] = roundMatches[matchIndex * 4 + 1];
                    else if (roundMatches[matchIndex * 4 + 1] == teams[0])
                        teams[1] = roundMatches[matchIndex * 4];
                    matchIndex++;
                }
            }
        }

        // The opponent's competitionTeams value is handed to loadTeam as the last step.
        loadTeam(1, competitionTeams[teams[1]], 0);
    }

    /**
     * Scores every match of round through playFixture; the code credits a result of 3 to team
     * i, a result of 2 as a draw, and any other result to team j.
     */
    private static void updateStandings() {
        roundMatchCount = 0;
        for (int i = 0; i < competitorCount; i++)
            for (int j = 0; j < competitorCount; j++)
                if (pairTable[i][j] == round) {
                    byte result = playFixture(i, j);
                    // For result 3, byte 2 of i and byte 4 of j go up; for 2, byte 3 of both goes
                    // up; for 1, byte 4 of i and byte 2 of j go up.
                    tableRows[i][5 - result]++;
                    tableRows[j][1 + result]++;
                    // A win is worth 3 points and a draw 1 point to each team.
                    if (result == 3)
                        tableRows[i][1] += 3;
                    else if (result == 2) {
                        tableRows[i][1]++;
                        tableRows[j][1]++;
                    }
                    else
                        tableRows[j][1] += 3;
                }
    }

    /**
     * Ranks all teams with the same rule as drawStandings; rankOrder must be allocated first by
     * allocPairTable.
     */
    private static void sortRankOrder() {
        byte[] points = new byte[competitorCount];
        short[] goalDiffs = new short[competitorCount];

        for (int i = 0; i < competitorCount; i++) {
            rankOrder[i] = (byte)i;
            points[i] = tableRows[i][1];
            goalDiffs[i] = readShort(tableRows[i], 5);
        }

        for (int i = 0; i < competitorCount; i++) {
            for (int j = i + 1; j < competitorCount; j++) {
                if (points[i] < points[j] || (points[i] == points[j] && goalDiffs[i] < goalDiffs[j])) {
                    short tmpPoints = (short)points[i];
                    points[i] = points[j];
                    points[j] = (byte)tmpPoints;
                    short tmpOrder = (short)rankOrder[i];
                    rankOrder[i] = rankOrder[j];
                    rankOrder[j] = (byte)tmpOrder;
                    short tmpGoalDiff = goalDiffs[i];
                    goalDiffs[i] = goalDiffs[j];
                    goalDiffs[j] = tmpGoalDiff;
                }
            }
        }

        // leaguePosition is zero-based, so 0 means the player's team tops the table.
        for (int i = 0; i < competitorCount; i++)
            if (rankOrder[i] == teams[0])
                leaguePosition = i;
    }

    /**
     * Builds the 266-byte record read back by unpackGameState.
     */
    private static void packGameState() {
        for (int idx = 0; idx < 144; idx ++)
            gameSaveBuffer[idx] = teamRecords[idx];

        gameSaveBuffer[144] = (byte)hallOfFameCount;
        // Rows sit 12 bytes apart, and each row is copied whole.
        for (int idx = 0; idx < 10; idx ++)
            System.arraycopy(hallOfFame[idx], 0, gameSaveBuffer, 145 + idx * 12, 12);
        // matchesCompleted is stored in one byte, read back unsigned, so up to its cap of 255.
        gameSaveBuffer[265] = (byte)(matchesCompleted);
    }

    private static void unpackGameState() {
        for (int idx = 0; idx < 144; idx ++)
            teamRecords[idx] = gameSaveBuffer[idx];

        hallOfFameCount = gameSaveBuffer[144];
        for (int idx = 0; idx < 10; idx ++)
            System.arraycopy(gameSaveBuffer, 145 + idx * 12, hallOfFame[idx], 0, 12);

        matchesCompleted = gameSaveBuffer[265] & 0xFF;
    }

    /**
     * Same open-or-seed pattern as syncRecordStore, using the fixed store "game_sav" and a fixed
     * 266-byte buffer.
     */
    private static void syncGameSave(boolean write) {
        try {
            if (write) {
                recordStore = RecordStore.openRecordStore("game_sav", true);
                packGameState();
                recordStore.setRecord(1, gameSaveBuffer, 0, gameSaveBuffer.length);
            }
            else {
                recordStore = RecordStore.openRecordStore("game_sav", true);
                // On first use the current state is written as record 1, so later calls with write
                // true can use setRecord.
                if (recordStore.getNumRecords() > 0) {
                    recordStore.getRecord(1, gameSaveBuffer, 0);
                    unpackGameState();
                }
                else {
                    packGameState();
                    recordStore.addRecord(gameSaveBuffer, 0, gameSaveBuffer.length);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Adds the current result to the hall of fame and saves it at once; enteredName must be
     * non-null here.
     */
    private static void recordHallOfFame() {
        // While rows remain free the entry is appended at hallOfFameCount.
        if (hallOfFameCount < 10) {
            // The kind byte combines mode and layout, so competitionMode 2 with competitionType 1
            // stores 4.
            hallOfFame[hallOfFameCount][0] = (byte)((competitionMode - 1) * 3 +competitionType);
            hallOfFame[hallOfFameCount][1] = competitionTeams[teams[0]];
            for (int idx = 0; idx < 10; idx++)
                hallOfFame[hallOfFameCount][2 + idx] = 0;
            for (int idx = 0; idx < enteredName.length(); idx++)
                hallOfFame[hallOfFameCount][2 + idx] = (byte)(enteredName.charAt(idx));

            hallOfFameCount++;
        }
        else {
            // When all 10 rows are used the oldest row 0 is dropped, the rest move up one, and the
            // new entry goes in row 9.
            for (int idx = 1;idx < 10; idx++)
                System.arraycopy(hallOfFame[idx], 0, hallOfFame[idx - 1], 0, 12);

            hallOfFame[9][0] = (byte)((competitionMode - 1) * 3 +competitionType);
            hallOfFame[9][1] = competitionTeams[teams[0]];
            for (int idx = 0; idx < 10; idx++)
                hallOfFame[9][2 + idx] = 0;
            for (int idx = 0; idx < enteredName.length(); idx++)
                hallOfFame[9][2 + idx] = (byte)(enteredName.charAt(idx));
        }
        // Persisting here keeps the saved hall of fame in step with every new entry.
        syncGameSave(true);
    }

    /**
     * Tracks a four-key sequence in cheatStep; once complete, cheatEnabled stays set for the rest
     * of the session, since nothing clears it.
     */
    private static void checkCheatCode() {
        if (cheatEnabled == false) {
            // The sequence restarts whenever blinkTimer is 1.
            if (blinkTimer == 1)
                cheatStep = 0;

            // Each expected key moves one step on, and any other key press sends the sequence back
            // to step 0.
            if ((cheatStep == 0 && isKeyPressed(1024)) ||
                (cheatStep == 1 && isKeyPressed(64)) ||
                (cheatStep == 2 && isKeyPressed(128)) ||
                (cheatStep == 3 && isKeyPressed(32)))
                cheatStep++;
            else if (isAnyKeyPressed())
                cheatStep = 0;

            if (cheatStep == 4)
                cheatEnabled = true;
        }

        // The notice is redrawn on every call while the flag is set.
        if (cheatEnabled) {
            graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            graphics.setColor(COLOR_WHITE);
            graphics.drawString("Cheat mode enabled", 0,0,0);
        }
    }

    /**
     * Draws and handles an overlay that replaces the whole screen; it is skipped while
     * Match.state is non-zero and in matchType 2 and 5.
     */
    private static void handleDebugMenu() {
        if (Match.state != 0) {
            return;
        }
        if (matchType == 2 || matchType == 5)
            return;

        // This key toggles the overlay, so pressing it again closes it.
        if (isKeyPressed(2048)) {
            debugMenuOpen = !debugMenuOpen;
        }
        if (debugMenuOpen) {
            graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            graphics.setColor(0);
            graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            graphics.setColor(COLOR_WHITE);

            graphics.drawString("*: back", 0,0,0);
            graphics.drawString("1: power cut", 0,15,0);
            graphics.drawString("2: forza milan", 0,30,0);
            graphics.drawString("3: qiao inter", 0,45,0);
            graphics.drawString("4: streaker!", 0,60,0);
            // Each option closes the overlay after it runs, so one press triggers it once.
            if (isKeyPressed(128)) {
                period = 4;
                endPeriod();
                debugMenuOpen = false;
            }
            else if (isKeyPressed(1)) {
                Match.startEvent(1,1,0,0);
                Match.teams[0].score++;
                paintHeader();
                logEvent(0);

                Match.phase = 2;
                Match.goalScored = true;
                debugMenuOpen = false;
            }
            else if (isKeyPressed(2)) {
                Match.startEvent(1,0,0,0);
                Match.teams[1].score++;
                paintHeader();
                logEvent(1);

                Match.phase = 2;
                Match.goalScored = true;
                debugMenuOpen = false;
            }
            else if (isKeyPressed(64)) {
                Match.streakerArmed = true;
                debugMenuOpen = false;
            }
            return;
        }
    }

    /**
     * Canvas callback when the screen stops being shown; it resets keysDown and moves the
     * game to a different screen.
     */
    protected final void hideNotify() {
        isHidden = true;
        keysDown = 0;
        // During gameState 4 the game is moved to screen 3 with halfTime set.
        if (gameState == 4) {
            setScreenState(2);
            setScreen(3);
            halfTime = true;
        }
        else if (gameState == 2 && currentScreen == 50)
            setScreen(52);

        // Sound is stopped last, and any exception it throws is ignored so the callback always
        // completes.
        try {
            stopSound();
        }
        catch (Exception ex) {
        }
    }

    /**
     * Canvas callback when the screen is shown again; it clears isHidden and sets redraw.
     */
    protected final void showNotify() {
        isHidden = false;
        redraw = true;

        // Returning to gameState 5 after the first run sets noticeBackdropPending.
        if (gameState == 5 && !firstRun)
            noticeBackdropPending = true;
    }
}
