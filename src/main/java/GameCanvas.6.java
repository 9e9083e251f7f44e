/*
 * Draws and drives the game's menu, setup, result and competition screens. drawScreen switches on
 * layoutMode and handles one screen per case. When dirty2 is set, it paints that screen's static
 * parts once, then clears the flag. On every call it redraws the moving parts (title, cursor,
 * lists) and reads keys through isKeyPressed, moveCursor and handleInput. Screens change through
 * setScreen and setScreenState. Nearly all state is static and shared between cases: selectedIndex
 * is the cursor row, text rows sit at lastSaveSlot plus 12 pixels per row, and blinkTimer counts
 * calls to drive blinking and first-call effects.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A Canvas that is also Runnable; its screen state is kept in static fields, so the drawing
 * helpers reach it without an instance.
 */
public final class GameCanvas extends Canvas implements Runnable {

	public static int cameraY;
	public static long elapsedTime = 0L;

	public static boolean running = true;

	/**
	 * Shared target for every draw call in drawScreen; each screen sets its own clip before
	 * drawing, because earlier code may leave a narrow clip behind.
	 */
	private static Graphics graphics;

	public static boolean debugOverlay;

	public static String[] strings;

	public static int layoutMode;

	/**
	 * Assigned 101 again after startLevel in case 53.
	 */
	public static int delay = 101;

	private static Image logoImage;

	private static Image bannerImage;
	private static Image barImage;
	private static Image iconImage;
	private static Image backImage;
	private static Image boardImage;
	private static Image barImage2;
	private static Image menuImage;
	private static Image frameImage;
	private static Image buttonImage;
	private static Image backImage2;
	private static Image arrowImage;
	private static Image ballImage2;

	/**
	 * Incremented once at the end of every drawScreen call. The test blinkTimer % 10 < 5 shows
	 * blinking items for 5 calls and hides them for 5, and blinkTimer == 1 fires one-time sounds.
	 */
	private static int blinkTimer;
	private static int selectedIndex;

	/**
	 * Index into timeLimits, stepped with a count of 5 in case 102; the initial 1 shows a limit of
	 * 5.
	 */
	private static int difficulty = 1;

	/**
	 * In case 103, the number of teams already picked. Boxes are drawn only for boundary entries
	 * below focus, and the cursor blinks only while focus is under 2.
	 */
	private static int focus = 0;

	/**
	 * The two picked team ids, one per side. When competitionMode is not 0 they index glyphData
	 * before being drawn.
	 */
	private static int boundary[] = new int[2];

	static int hoverIndex = -1;
	private static int holdTimer = 0;
	private static String enteredName;
	private static String headerText;

	private static int lastSaveSlot;

	/**
	 * Key state array; case 125 zeroes entry 0 after paging so the same frame's handleInput works
	 * on the updated entry.
	 */
	private static int keyFlags[] = new int[20];

	private static int cheatLevel = 0;

	public static int controlMode;
	private static int modeIndex = 2;

	private static int menuMin1 = 5;

	private static int menuMin2 = 5;
	public static String[] teamNames = new String[2];

	public static boolean halfTime = false;

	private static int menuAction = 0;

	private static boolean dirty2 = false;
	private static boolean blinkOn;
	private static int audioTimer;

	protected static int bgX;
	protected static int bgY;

	private static boolean firstKeyPressed;
	private static boolean isSaving;

	public static int logoHeight = 30;
	public static int bottomLimit = 238;
	public static int cycleA;

	public static int cycleC;

	public static int competitionType;
	public static int horizon = 365;

	public static int optionIndex6 = 6;

	public static int sceneSeven = 7;

	public static int optionIndex8 = 8;

	public static int optionIndex9 = 9;

	/**
	 * Per-side match statistics: row 0 fills the left column of case 106 and row 1 the right.
	 * Entries 6 to 9 feed the two percentage rows.
	 */
	public static short[][] cells = new short[2][GameCanvas.menuIndex];

	/**
	 * One row per goal listed in case 106: byte 0 and byte 2 are compared to detect an own goal,
	 * byte 1 picks the name, and bytes 3 and 4 are the time fields, with byte 3 set to -1 for a
	 * penalty.
	 */
	private static byte[][] goalEvents = new byte[100][5];

	static String[] slotNames = new String[2];

	public static String[][] hintTexts = new String[2][11];
	public static String[] itemLabels = new String[11];
	public static byte[][] slotFlags = new byte[2][2];
	private static boolean enabled;
	public static int activeSide = 0;
	public static int lastMode = 0;

	/**
	 * Five choices shown in case 102, indexed by difficulty.
	 */
	private static final byte[] timeLimits = { 3, 5, 7, 10, 20 };
	private static byte[] glyphData = new byte[32];

	private static int depth = 0;

	private static int competitionMode = 0;
	private static int decodeState4 = 0;
	private static int pendingScreen = 0;

	private static byte[] loadBuffer = new byte[0x10a];
	/**
	 * Ten stored records for case 125: byte 0 offsets into strings from 43, byte 1 is the slot
	 * passed to loadSlot, and bytes 2 to 11 hold name characters up to the first zero.
	 */
	private static byte[][] hallOfFame = new byte[10][0xc];

	private static void drawScreen() {
		// The whole frame is handled here; only the shared blink counter at the end runs after the
		// switch.
		switch (layoutMode) {

		case 3: {
			int i1 = 6;
			// With the turn-over condition or competition type 2 or 5, only four rows are listed,
			// and moveCursor(i1) then keeps the last two actions out of reach.
			if (competitionType == 2 || competitionType == 5
					|| (Match.clipY == 9 && isTurnOver())) {
				i1 = 4;
			}
			if (dirty2) {
				drawTiles(bgX, bgY);
				renderFrame();
				drawHeader(strings[139], false, true, false, true);
				drawListBox(30, 63, 116, i1, 22, 72, true);
				for (int j1 = 0; j1 < i1; j1++) {
					drawFontText(graphics, strings[68 + j1], 88, (lastSaveSlot + (j1 * 12)) + 3, 1, 1, 0);
				}

				dirty2 = false;
			}
			drawScrollingTitle();
			moveCursor(i1);
			// Key mask 8448 is 8192 plus 256, so either of the two confirm bits selects the row.
			if (isKeyPressed(8448)) {
				if (selectedIndex == 0) {
					setScreenState(4);
					halfTime = false;
				} else if (selectedIndex == 1) {
					setScreenState(2);
					setScreen(120);
				} else if (selectedIndex == 2) {
					menuAction = 0;
					setScreen(124);
				} else if (selectedIndex == 3) {
					menuAction = 1;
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
				isSaving = true;
				Match.lastKey = true;
				setScreenState(4);
			} else {
				drawTitleBar(strings[128]);
				if (blinkTimer % 10 < 5) {
					drawFontText(graphics, "R", 5, 8, 0, 0, 0);
				}
			}
			break;
		// A one-call step: it copies cycleA into cycleC and moves straight on to the replay
		// screen.
		case 51:
			isSaving = true;
			cycleC = cycleA;
			setScreen(50);
			break;
		case 52:
			if (dirty2) {
				drawRecordedFrame();

				drawListBox(30, 63, 116, 3, 22, 72, true);
				// the second label is skipped in this menu
				for (int j1 = 0; j1 < 3; j1++) {
					// Maps rows 0, 1, 2 to strings 68, 70, 71.
					int a1 = j1;
					if (j1 > 0) {
						a1++;
					}
					drawFontText(graphics, strings[68 + a1], 88, (lastSaveSlot + (j1 * 12)) + 3, 1, 1, 0);
				}

				dirty2 = false;
			}
			headerText = strings[170];
			drawScrollingTitle();
			moveCursor(3);
			if (isKeyPressed(8448)) {
				if (selectedIndex == 0) {
					setScreen(50);
				} else if (selectedIndex == 1) {
					setScreen(53);
					menuAction = 0;
				} else if (selectedIndex == 2) {
					setScreen(53);
					menuAction = 1;
				}
			}
			break;
		case 53:
			if (dirty2) {
				drawRecordedFrame();
				drawListBox(28, 88, 120, 2, 20, 80, true);
				for (int j1 = 0; j1 < 2; j1++) {
					drawFontText(graphics, strings[135 + j1], 88, (lastSaveSlot + (j1 * 12)) + 3, 1, 1, 0);
				}

				dirty2 = false;
			}
			headerText = strings[170];
			drawScrollingTitle();
			moveCursor(2);
			// Row 0 confirms: menuAction 0 starts the level and repaints at once, and any other
			// value calls stopGame. Row 1 goes back to case 52.
			if (isKeyPressed(8448)) {
				if (selectedIndex == 0) {
					if (menuAction == 0) {
						startLevel();
						drawRecordedFrame();
						drawScrollingTitle();
						delay = 101;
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
				} catch (Exception e1) {
					System.out.println("aaa");
				}
			}
			// On the first call, sound 7 plays while running is set. When enabled is set, running
			// is cleared, so later visits to this screen stay silent.
			if (blinkTimer == 1) {
				if (running) {
					playSound(7);
					if (enabled) {
						running = false;
					}
				}
			}
			if (dirty2) {
				drawHeader(strings[0], true, false, false, true);
				int i1 = 42;
				// Each clip below shows one band of menuImage. Drawing the image at y shows its
				// rows 0 to 19 as the selected row. Drawing it at y minus 20 shows rows 20 to 33
				// as a normal row. Drawing it at y minus 35 shows row 35 as the 1-pixel divider;
				// the first divider at 42 uses image offset 7 for that same row.
				graphics.setClip(0, 42, 176, 1);
				graphics.drawImage(menuImage, 0, 7, 0);
				i1++;
				// Nine entries take 1 + 20 + 8 × 14 + 9 = 142 pixels, ending at y 184.
				for (int j1 = 0; j1 < 9; j1++) {
					if (selectedIndex == j1) {
						graphics.setClip(0, i1, 176, 20);
						graphics.drawImage(menuImage, 0, i1, 0);
						drawFontText(graphics, strings[19 + j1], 15, i1 + 8, 1, 0, 0);
						i1 += 20;
					} else {
						graphics.setClip(0, i1, 176, 14);
						graphics.drawImage(menuImage, 0, i1 - 20, 0);
						drawFontText(graphics, strings[19 + j1], 15, i1 + 4, 1, 0, 0);
						i1 += 14;
					}
					graphics.setClip(0, i1, 176, 1);
					graphics.drawImage(menuImage, 0, i1 - 20 - 14 - 1, 0);
					i1++;
				}

				dirty2 = false;
			}
			drawScrollingTitle();
			moveCursor(9);
			handleInput();
			checkCheatCode();
			break;
		case 102: {
			if (dirty2) {
				drawHeader(strings[1], true, true, true, true);
				dirty2 = false;
			}
			drawScrollingTitle();
			// The third row, with a two-way choice, appears only in competitionMode 0.
			int i1 = competitionMode == 0 ? 3 : 2;
			drawListBox(8, 74, 160, i1, 80, 47, true);
			for (int j1 = 0; j1 < i1; j1++) {
				drawFontText(graphics, strings[31 + j1], 19, lastSaveSlot + (j1 * 12) + 2, 1, 0,
						selectedIndex == j1 ? 1 : 0);
				if (j1 == selectedIndex) {
					drawSelectArrows(111, lastSaveSlot + (j1 * 12), 27, 1);
				}
			}
			// For example, difficulty 1 shows "5".
			drawFontText(graphics, "" + timeLimits[difficulty], 111, lastSaveSlot + 3, 1, 1, selectedIndex == 0 ? 1 : 0);
			drawFontText(graphics, strings[38 + activeSide], 111, lastSaveSlot + 12 + 3, 1, 1,
					selectedIndex == 1 ? 1 : 0);
			if (competitionMode == 0) {
				drawFontText(graphics, strings[135 + cheatLevel], 111, lastSaveSlot + 24 + 3, 1, 1,
						selectedIndex == 2 ? 1 : 0);
			}
			moveCursor(i1);
			// Bit 64 steps left and bit 4 steps right. The time limit wraps over 5 choices, the
			// side over 3, and the two-way choice flips between 0 and 1.
			if (isKeyPressed(64)) {
				if (selectedIndex == 0) {
					difficulty = wrapIndex(--difficulty, 5);
				} else if (selectedIndex == 1) {
					activeSide = wrapIndex(--activeSide, 3);
				} else if (selectedIndex == 2) {
					cheatLevel = 1 - cheatLevel;
				}
			}
			if (isKeyPressed(4)) {
				if (selectedIndex == 0) {
					difficulty = wrapIndex(++difficulty, 5);
				} else if (selectedIndex == 1) {
					activeSide = wrapIndex(++activeSide, 3);
				} else if (selectedIndex == 2) {
					cheatLevel = 1 - cheatLevel;
				}
			}
			handleInput();
			break;
		}
		case 103:
			if (dirty2) {
				drawHeader(strings[2], true, true, true, true);
				drawHorizontalBand(132, 55);
				drawDigit(graphics, boundary[0], 12, 130);
				drawFontText(graphics, slotNames[0], 30, 136, 1, 0, 0);
				if (competitionMode == 0) {
					drawDigit(graphics, -1, 100, 130);
				}

				for (int j1 = 0; j1 < 2; j1++) {
					drawHealthBar(slotFlags[0][j1] + 1, 4, 12, 146 + (j1 * 11));
					drawFontText(graphics, strings[53 + j1], 57, 146 + (j1 * 11), 1, 0, 0);
					drawFontText(graphics, strings[110], 57, 168, 1, 2, 0);
					drawFontText(graphics, teamNames[0], 54, 179, 1, 2, 0);
					if (competitionMode == 0) {
						drawFontText(graphics, strings[53 + j1], 145, 146 + (j1 * 11), 1, 0, 0);
						drawFontText(graphics, strings[110], 142, 168, 1, 2, 0);
						if (focus == 0) {
							drawHealthBar(0, 4, 100, 146 + (j1 * 11));
						}
					}
				}
				if (focus > 0) {
					drawDigit(graphics, boundary[1], 100, 130);
					drawFontText(graphics, slotNames[1], 118, 136, 1, 0, 0);

					for (int k1 = 0; k1 < 2; k1++) {
						drawHealthBar(slotFlags[1][k1] + 1, 4, 100, 146 + (k1 * 11));
					}

					drawFontText(graphics, teamNames[1], 142, 179, 1, 2, 0);
				}
				dirty2 = false;
			}
			drawScrollingTitle();
			graphics.setClip(0, 0, 176, 220);
			graphics.setColor(0x7f7f7f);
			graphics.fillRect(7, 45, 162, 65);
			graphics.setColor(0);
			graphics.fillRect(7, 110, 162, 12);
			drawCornerBorder(7, 45, 162, 77);
			// Shows the three loadBuffer values stored for the highlighted team, read 4 bytes per
			// team, so team 3 reads bytes 12, 13 and 14.
			drawFontText(graphics,
					loadBuffer[4 * selectedIndex] + " " + strings[163] + " " + loadBuffer[4 * selectedIndex + 1] + " "
							+ strings[164] + " " + loadBuffer[4 * selectedIndex + 2] + " " + strings[165],
					88, 113, 1, 1, 0);
			if (competitionMode == 0 || decodeState4 == 2) {
				drawSelectArrows(88, 72, 74, 1);
			}
			// the grid shows 32 entries per page
			for (int j1 = 0; j1 < (2 - (selectedIndex / 32)) * 16; j1++) {
				drawDigit(graphics, (selectedIndex / 32 * 32) + j1, 22 + ((j1 % 8) * 17), 50 + ((j1 / 8) * 15));
			}
			graphics.setColor(0xffffff);
			for (int j1 = 0; j1 < 2; j1++) {
				if (focus > j1) {
					// A picked team is boxed only when it is on the same 32-entry page as the
					// cursor.
					if (((boundary[j1] < 32) && (selectedIndex < 32)) || ((boundary[j1] >= 32) && (selectedIndex >= 32))) {
						graphics.setClip(0, 0, 176, 220);
						graphics.drawRect((22 + (((boundary[j1] % 32) % 8) * 17)) - 1,
								(50 + (((boundary[j1] % 32) / 8) * 15)) - 1, 14, 11);
					}
				}
			}
			if ((focus < 2) && ((blinkTimer % 10) < 5)) {
				graphics.setClip(0, 0, 176, 220);
				graphics.setColor(0xffff00);
				graphics.drawRect((22 + ((selectedIndex % 32) % 8) * 17) - 1,
						(50 + ((selectedIndex % 32) / 8) * 15) - 1, 14, 11);
			}
			handleInput();
			break;
		case 104:
			if (dirty2) {
				drawHeader(strings[3], true, true, competitionMode == 0,
						true);
				drawHorizontalBand(51, 27);
				if (competitionMode == 0) {
					drawDigit(graphics, boundary[0], 15, 60);
				} else {
					drawDigit(graphics, glyphData[boundary[0]], 15, 60);
				}
				drawFontText(graphics, slotNames[0], 33, 63, 1, 0, 0);
				if (competitionMode == 0) {
					drawDigit(graphics, boundary[1], 148, 60);
				} else {
					drawDigit(graphics, glyphData[boundary[1]], 148, 60);
				}
				drawFontText(graphics, slotNames[1], 143, 63, 1, 2, 0);

				dirty2 = false;
			}
			drawScrollingTitle();
			graphics.setClip(0, 0, 176, 220);
			graphics.setColor(0x677075);
			graphics.fillRect(8, 86, 160, 48);
			graphics.setColor(0);
			graphics.fillRect(8, 134, 160, 12);
			drawCornerBorder(8, 86, 160, 60);

			// controlMode carries one bit per side: the left label uses controlMode / 2 and the
			// right uses controlMode % 2, so a value of 2 gives strings 57 and 56.
			drawFontText(graphics, strings[56 + (controlMode / 2)], 60, 138, 1, 1, 0);
			drawFontText(graphics, strings[56 + (controlMode % 2)], 116, 138, 1, 1, 0);

			drawSelectArrows(88, 135, 60, 1);
			graphics.setClip(0, 0, 176, 220);
			// renderAll runs only on even calls; the animation and both side figures are drawn on
			// every call.
			if (blinkTimer % 2 == 0) {
				Player.instance.renderAll();
			}

			Player.instance.setAnimation(46, false);
			Player.instance.soundEnabled.draw(graphics, 60, 123, Player.instance.arrowImage, Player.instance.checkImage,
					Player.instance.lastSpeed, 0);
			Player.instance.soundEnabled.draw(graphics, 116, 123, Player.instance.arrowImage, Player.instance.checkImage,
					Player.instance.lastSpeed, 1);
			handleInput();
			break;
		case 105:
			if (dirty2) {
				drawHeader(strings[13], !halfTime, true, true, false);
				drawPlayerList();

				dirty2 = false;
			}
			drawSquadPanel();
			drawScrollingTitle();
			handleInput();
			break;
		case 106: {
			if (dirty2) {
				drawHeader(strings[8], true, true, false, true);
				dirty2 = false;
			}
			drawScrollingTitle();
			drawHorizontalBand(53, 120);
			drawPlayerIcon(5, 158, 0);
			drawFontText(graphics, slotNames[0], 22, 63, 1, 0, 0);
			drawFontText(graphics, slotNames[1], 156, 63, 1, 2, 0);
			if (competitionMode == 0) {
				drawDigit(graphics, boundary[0], 5, 60);
				drawDigit(graphics, boundary[1], 158, 60);
			} else {
				drawDigit(graphics, glyphData[boundary[0]], 5, 60);
				drawDigit(graphics, glyphData[boundary[1]], 158, 60);
			}
			drawNumber(graphics, "" + Match.lastTickTime.goals, 44, 77, 2);
			drawNumber(graphics, ""
					+ Match.awayTeam.goals, 132, 77, 0);
			int l1;
			// Eight statistic rows plus one per goal, capped at 108 so no more than the 100
			// goalEvents rows are read.
			if (Match.lastTickTime.goals + Match.awayTeam.goals > 100) {
				l1 = 108;
			} else {
				l1 = 8 + Match.lastTickTime.goals + Match.awayTeam.goals;
			}
			// scroll the statistics and goal list upwards, restarting at the bottom
			holdTimer--;
			// Once the last row's y (holdTimer + l1 × 12 + 3) goes above 88, the list jumps back
			// to start at 148 and scrolls up again.
			if (holdTimer + (l1 * 12) + 3 < 88) {
				holdTimer = 148;
			}
			for (int k1 = 0; k1 < l1; k1++) {
				// Only rows whose y falls between 98 and 148 are drawn, which keeps the list
				// inside its band.
				if ((((holdTimer + (k1 * 12)) + 3) >= (88 + 10)) && (((holdTimer + (k1 * 12)) + 3) <= 148)) {
					if (k1 < 8) {
						drawFontText(graphics, strings[155 + k1], 88, (holdTimer + (k1 * 12)) + 3, 1, 1, 0);
					}
					// Row 6 shows 100 × entry 6 / entry 7 for each side, and shows 0 when entry 7
					// is 0.
					if (k1 == optionIndex6) {
						drawFontText(graphics,
								"" + (cells[0][sceneSeven] == 0 ? 0
										: (100 * cells[0][optionIndex6]) / cells[0][sceneSeven]) + '%',
								18, (holdTimer + (k1 * 12)) + 3, 1, 0, 1);
						drawFontText(graphics,
								"" + (cells[1][sceneSeven] == 0 ? 0
										: (100 * cells[1][optionIndex6]) / cells[1][sceneSeven]) + '%',
								158, (holdTimer + (k1 * 12)) + 3, 1, 2, 1);
					} else if (k1 == 7) {
						// Row 7 shows 100 × entry 8 / entry 9, with the zero check made on entry
						// 8.
						drawFontText(graphics,
								"" + (cells[0][optionIndex8] == 0 ? 0
										: (100 * cells[0][optionIndex8]) / cells[0][optionIndex9]) + '%',
								18, (holdTimer + (k1 * 12)) + 3, 1, 0, 1);
						drawFontText(graphics,
								"" + (cells[1][optionIndex8] == 0 ? 0
										: (100 * cells[1][optionIndex8]) / cells[1][optionIndex9]) + '%',
								158, (holdTimer + (k1 * 12)) + 3, 1, 2, 1);
					} else if (k1 > 7) {
						String s1 = "";
						// When byte 0 and byte 2 differ, the goal is marked "OG " and the name
						// source follows byte 2; otherwise it follows byte 0. Value 0 reads
						// itemLabels, and any other value reads hintTexts[1].
						if (goalEvents[k1 - 8][0] != goalEvents[k1 - 8][2]) {

							s1 += "OG ";
							if (goalEvents[k1 - 8][2] == 0) {

								s1 += itemLabels[goalEvents[k1 - 8][1]] + " ";
							} else {
								s1 += hintTexts[1][goalEvents[k1 - 8][1]] + " ";
							}
						} else if (goalEvents[k1 - 8][0] == 0) {
							s1 += itemLabels[goalEvents[k1 - 8][1]] + " ";
						} else {
							s1 += hintTexts[1][goalEvents[k1 - 8][1]] + " ";
						}
						if (goalEvents[k1 - 8][3] == -1) {
							s1 += " PEN";
						} else {
							// The second field is padded to two digits, so 45 and 7 become "
							// 45:07".
							if (goalEvents[k1 - 8][4] < 10) {
								s1 += " " + goalEvents[k1 - 8][3] + ":0" + goalEvents[k1 - 8][4] + "   ";
							} else {
								s1 += " " + goalEvents[k1 - 8][3] + ":" + goalEvents[k1 - 8][4] + "   ";
							}
						}
						drawFontText(graphics, ""
								+ s1, 88, (holdTimer + (k1 * 12)) + 3, 1, 1, 1);
					} else {
						drawFontText(graphics, ""
								+ cells[0][k1], 18, (holdTimer + (k1 * 12)) + 3, 1, 0, 1);
						drawFontText(graphics, ""
								+ cells[1][k1], 158, (holdTimer + (k1 * 12)) + 3, 1, 2, 1);
					}
				}
			}
			handleInput();
			break;
		}
		case 107:
			if (dirty2) {
				drawHeader(strings[66], !halfTime, true, true, false);
				drawMiniMap(60, 60);
				dirty2 = false;
			}
			drawScrollingTitle();
			drawListBox(8, 100, 160, 4, 48, 69, true);
			drawSelectArrows(91, 100 + (12 * selectedIndex) + 2, 38, 1);
			// Row highlights appear only when halfTime is false; at half-time the values are shown
			// but the rows are not marked.
			drawFontText(graphics, teamNames[0], 91, lastSaveSlot + 3, 1, 1,
					selectedIndex == 0 && !halfTime ? 1 : 0);
			drawFontText(graphics, strings[58 + modeIndex], 91, lastSaveSlot + 12 + 3, 1, 1,
					selectedIndex == 1 && !halfTime ? 1 : 0);
			drawSlider(66, lastSaveSlot + 24 + 2, 1, menuMin1);
			drawFontText(graphics, strings[61], 13, lastSaveSlot + 24 + 3, 1, 0,
					selectedIndex == 2 && !halfTime ? 1 : 0);
			// Slider steps are shown times 10, so the initial 5 reads "50".
			drawFontText(graphics, "" + (menuMin1 * 10), 158, lastSaveSlot + 24 + 3, 1, 2,
					selectedIndex == 2 && !halfTime ? 1 : 0);
			drawSlider(66, lastSaveSlot + 36 + 2, 0, menuMin2);
			drawFontText(graphics, strings[59], 13, lastSaveSlot + 36 + 3, 1, 0,
					selectedIndex == 3 && !halfTime ? 1 : 0);
			drawFontText(graphics, "" + (menuMin2 * 10), 158, lastSaveSlot + 36 + 3, 1, 2,
					selectedIndex == 3 && !halfTime ? 1 : 0);
			handleInput();
			break;
		case 108:
			if (dirty2) {
				drawHeader(strings[12], true, true, true, true);
				dirty2 = false;
			}
			drawScrollingTitle();
			// The row count is 4 plus (competitionMode + 1) >> 1, which gives 4 for mode 0 and 5
			// for modes 1 and 2. The last row always shows strings[0].
			drawListBox(28, 88, 120, 4 + ((competitionMode + 1) >> 1), 20, 80, true);
			for (int j1 = 0; j1 < 4 + ((competitionMode + 1) >> 1); j1++) {
				if (j1 == 3 + ((competitionMode + 1) >> 1)) {
					drawFontText(graphics, strings[0], 88, lastSaveSlot + (j1 * 12) + 3, 1, 1,
							j1 == selectedIndex ? 1 : 0);
				} else {
					drawFontText(graphics, strings[64 + j1], 88, lastSaveSlot + (j1 * 12) + 3, 1, 1,
							j1 == selectedIndex ? 1 : 0);
				}
			}
			handleInput();
			break;
		case 109:
			if (dirty2) {
				drawHeader(strings[11], true, true, true, true);
				drawPlayerList();
				drawSquadPanel();

				dirty2 = false;
			}
			drawScrollingTitle();
			handleInput();
			break;
		case 110:
			if (dirty2) {
				drawHeader(strings[75], true, true, true, true);
				drawHorizontalBand(115, 45);
				if (selectedIndex == 0) {
					// Cursor row 0 shows the two-line text for the current mode. Otherwise, depth
					// 0 shows that mode's single line, and any other depth shows the team, the
					// entered name and the progress.
					drawFontText(graphics, strings[148 + ((competitionMode - 1) * 2)], 88, 127, 1, 1, 0);
					drawFontText(graphics, strings[152], 88, 144, 1, 1, 0);

				} else if (depth == 0) {
					drawFontText(graphics, strings[149 + ((competitionMode - 1) * 2)], 88, 135, 1, 1, 0);
				} else {
					drawDigit(graphics, glyphData[boundary[0]], 40, 120);
					loadSlot(0, glyphData[boundary[0]], 0);
					drawFontText(graphics, slotNames[0], 60, 124, 1, 0, 0);
					drawFontText(graphics, strings[5] + ": " + enteredName, 40, 135, 1, 0, 0);
					if (competitionMode == 1) {
						// In mode 1 with an odd decodeState4, depth values from 3 upward read one
						// lower out of 6; for example, depth 5 reads "4 of 6". Otherwise the total
						// is 7.
						drawFontText(graphics, strings[154] + ":  " + (depth - (depth < 3 ? 0 : decodeState4 % 2))
								+ " of " + (7 - (decodeState4 % 2)), 40, 148, 1, 0, 0);
					} else {
						// The total is 31 when decodeState4 is even and 15 when it is odd.
						drawFontText(graphics, strings[154] + ":  " + depth + " of " + (31 - (decodeState4 % 2) * 16),
								40, 148, 1, 0, 0);
					}
				}
				dirty2 = false;
			}
			drawScrollingTitle();
			drawListBox(30, 67, 117, 2, 30, 57, true);
			for (int l1 = 0; l1 < 2; l1++) {
				drawFontText(graphics, strings[74 + l1], 88, (lastSaveSlot + (l1 * 12)) + 3, 1, 1,
						l1 == selectedIndex ? 1 : 0);
			}

			handleInput();
			break;
		case 111:
		case 122:
			handleInput();
			break;
		case 112:
			graphics.setClip(0, 0, 176, 220);
			graphics.setColor(0x7236);
			graphics.fillRect(0, 0, 176, 220);
			drawTitleBar(strings[128]);
			drawStage(1);

			graphics.setClip(0, 0, 176, 220);
			graphics.setColor(0xffffff);
			// Anchor 17 is HCENTER plus TOP, so the text is centred on x 88.
			graphics.drawString(strings[137], 88, 145, 17);
			handleInput();
			break;
		case 113: {
			// On the first call, sound 7 plays for depth 7 in mode 1 or any nonzero depth in mode
			// 2, which are the cases that draw stage 3.
			if ((blinkTimer == 1)
					&& (((depth == 7)
							&& (competitionMode == 1))
							|| ((competitionMode == 2)
									&& (depth != 0)))) {
				playSound(7);
			}
			graphics.setClip(0, 0, 176, 220);
			graphics.setColor(0x7236);
			graphics.fillRect(0, 0, 176, 220);
			drawTitleBar(strings[126]);
			boolean flag = true;
			String s2;
			// Stage 3 hides the caption. In mode 1, depth 3 (or 4 when decodeState4 is odd) draws
			// stage 2, and other depths draw stage 0. In other modes, depth 0 draws stage 0 and
			// anything else draws stage 3.
			if (competitionMode == 1) {
				if (depth == 7) {
					drawStage(3);
					s2 = strings[178];
					flag = false;
				} else if (depth == (3 + (decodeState4 % 2))) {
					drawStage(2);
					s2 = strings[178];
				} else {
					drawStage(0);
					s2 = strings[43 + decodeState4];
				}
			} else {
				if (depth == 0) {
					drawStage(0);
					s2 = strings[46 + decodeState4];
				} else {
					drawStage(3);
					s2 = strings[178];
					flag = false;
				}
			}

			if (flag) {
				graphics.setClip(0, 0, 176, 220);
				graphics.setColor(0xffffff);
				graphics.drawString(s2, 88, 145, 17);
			}
			handleInput();
			break;
		}
		case 114:
			if (dirty2) {
				drawHeader(strings[6 + competitionMode - 1], true, true, true, true);
				dirty2 = false;
			}
			drawScrollingTitle();
			// From depth 3 onward, modes other than 2 show the lineup board instead of the
			// standings table.
			if ((depth >= 3) && (competitionMode != 2)) {
				drawLineupBoard();
			} else {
				drawStandings();
			}
			handleInput();
			break;
		case 115:
			if (dirty2) {
				drawHeader(strings[10], true, true, false, true);
				dirty2 = false;
			}
			drawScrollingTitle();
			drawFixtures();
			handleInput();
			break;

		case 116:
			if (dirty2) {
				drawHeader(strings[6 + competitionMode - 1], true, true, false, true);
				dirty2 = false;
			}
			drawScrollingTitle();
			drawFixtures();
			handleInput();
			break;
		case 117:
			if (dirty2) {
				drawHeader(strings[5], true, true, true, true);
				dirty2 = false;
			}
			drawScrollingTitle();
			handleNameEntry();
			break;
		case 118:
			// The report draws and handles its own input; no title or handleInput call is made
			// here.
			drawReport();
			break;
		case 119:
			if (dirty2) {
				drawHeader(strings[26], true, true, true, false);
				dirty2 = false;
			}
			drawScrollingTitle();
			drawMessageBox2(strings[184], 26);
			handleInput();
			break;
		case 120: {
			if (dirty2) {
				drawHeader(strings[25], !halfTime, true, true, false);
				dirty2 = false;
			}
			drawScrollingTitle();
			// At half-time only two rows are listed, which hides the third option.
			int i1 = 3 - (halfTime ? 1 : 0);
			drawListBox(8, 74, 160, i1, 80, 47, true);
			for (int j1 = 0; j1 < i1; j1++) {
				drawFontText(graphics, strings[28 + j1], 28, lastSaveSlot + (j1 * 12) + 3, 1, 0,
						(!halfTime) && (selectedIndex == j1) ? 1 : 0);
			}
			if (selectedIndex == 0) {
				drawSelectArrows(111, lastSaveSlot, 27, 1);
			}
			drawFontText(graphics, strings[140 + (enabled ? 0 : 1)], 111, lastSaveSlot + 3, 1, 1,
					(!halfTime) && (selectedIndex == 0) ? 1 : 0);
			// Here handleInput runs before moveCursor, unlike the list screens above.
			handleInput();
			moveCursor(i1);

			if (selectedIndex == 0) {
				// Mask 324 is 256 + 64 + 4, so confirm, left or right toggles the setting. Turning
				// it off stops the current sound, and any exception from that is ignored.
				if (isKeyPressed(324)) {
					enabled = !enabled;
					if (!enabled) {
						try {
							stopCurrentSound();
						} catch (Exception e1) {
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
					// competitionType 5.
					loadSlot(0, 36, 0);
					loadSlot(1, 37, 0);
					competitionType = 5;
					setScreenState(6);
				}
			}
			break;
		}
		case 121:
			if (dirty2) {
				drawHeader(strings[29], !halfTime, true, true, false);
				dirty2 = false;
			}
			drawScrollingTitle();
			drawMessageBox2(strings[198], 29);
			handleInput();
			break;
		case 123:
			if (dirty2) {
				drawHeader(strings[20 + competitionMode], true, true, true, true);
				dirty2 = false;
			}
			drawScrollingTitle();
			drawListBox(28, 88, 120, 3, 20, 80, true);
			for (int j1 = 0; j1 < 3; j1++) {
				drawFontText(graphics, strings[142 + j1], 88, lastSaveSlot + (j1 * 12) + 3, 1, 1,
						j1 == selectedIndex ? 1 : 0);
			}
			handleInput();
			break;
		case 124:
			if (dirty2) {
				drawHeader(strings[70 + menuAction], !halfTime, true, false, true);
				drawListBox(28, 88, 120, 2, 20, 80, true);
				for (int j1 = 0; j1 < 2; j1++) {
					drawFontText(graphics, strings[135 + j1], 88, lastSaveSlot + (j1 * 12) + 3, 1, 1,
							(!halfTime) && (j1 == selectedIndex) ? 1 : 0);
				}
				dirty2 = false;
			}
			drawScrollingTitle();
			handleInput();
			break;
		case 125:
			if (dirty2) {
				// dirty2 is cleared only after an entry is drawn, so with no entries the frame and
				// footer are repainted on every call.
				drawHeader(strings[24], true, true, true, false);
				graphics.setClip(0, 0, 176, 220);
				graphics.setColor(0x7f7f7f);
				graphics.fillRect(5, 47, 166, 123);
				graphics.setColor(0);
				graphics.fillRect(5, 170, 166, 12);
				drawCornerBorder(5, 47, 166, 135);
				String s3 = strings[153];
				// pendingScreen serves as the entry count here; a nonzero count adds "n / count"
				// to the footer.
				if (pendingScreen != 0) {
					s3 = s3 + "   " + (selectedIndex + 1) + " / " + pendingScreen;
				}
				drawFontText(graphics, s3, 88, 173, 1, 1, 0);
			}
			drawScrollingTitle();
			// Held at 65 on this screen every call.
			holdTimer = 65;
			if (pendingScreen == 0) {
				graphics.setClip(0, 0, 176, 220);
				graphics.setColor(0xffffff);
				drawWrappedText(strings[146], 88, 52, 10, 1, 1);
				drawStage(5);
			} else {
				if (dirty2) {
					drawStage(4);
					String as[] = new String[3];
					as[0] = strings[43
							+ hallOfFame[selectedIndex][0]];
					as[1] = "";
					as[2] = strings[5] + ": ";
					loadSlot(0, hallOfFame[selectedIndex][1],
							0);
					as[1] = slotNames[0];
					// the stored name ends at the first zero byte
					for (int k1 = 2; k1 < 12
							&& (char) hallOfFame[selectedIndex][k1] != 0; k1++) {
						as[2] = as[2] + (char) hallOfFame[selectedIndex][k1];
					}

					drawDigit(graphics, hallOfFame[selectedIndex][1], 81, 52);
					for (int k1 = 1; k1 < 4; k1++) {
						drawFontText(graphics, as[k1 - 1], 88, 59 + k1 * 8, 1, 1, 0);
					}
					dirty2 = false;
				}
				// Left and right page through the entries, wrapping over pendingScreen, reload the
				// team slot and set dirty2 so the next call repaints the card.
				if (isKeyPressed(64)) {
					selectedIndex = wrapIndex(--selectedIndex, pendingScreen);
					loadSlot(0, hallOfFame[selectedIndex][1], 0);
					keyFlags[0] = 0;
					dirty2 = true;
				} else if (isKeyPressed(4)) {
					selectedIndex = wrapIndex(++selectedIndex, pendingScreen);
					loadSlot(0, hallOfFame[selectedIndex][1], 0);
					keyFlags[0] = 0;
					dirty2 = true;
				}
			}
			handleInput();
			break;
		case 126:
			if (dirty2) {
				drawHeader(strings[6], true, true, false, true);
				dirty2 = false;
			}
			drawScrollingTitle();
			drawStandings();
			handleInput();
			break;
		default:
			break;
		}

		// Runs after every case, including the default, so blink phase and first-call checks
		// advance even on screens with no drawing.
		blinkTimer++;
	}
}
