/*
 * Holds the menu, squad, fixture and name-entry screens of a football game as static state on one
 * Canvas. setScreen switches layoutMode and resets the shared cursor, timers and scroll offsets,
 * and it loads the data some screens need. Each draw routine reads layoutMode, competitionMode and
 * halfTime to choose what it paints, and most also poll handleKeyPressed, so painting and input
 * handling happen in the same call. Scrolling text is driven by counters such as holdTimer and
 * loadCount that shift by a fixed step on every call and wrap back to a start value. All drawing
 * goes through the static graphics field, which must be set before any draw routine runs.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    public static int cameraY;
    public static long elapsedTime = 0L;
    public static boolean running = true;
    /**
     * Shared by every draw routine; it is read, never null-checked, so it must be assigned before
     * any of them is called.
     */
    private static Graphics graphics;
    public static String[] strings;
    static int[] order;
    public static int layoutMode;
    /**
     * Starts at 101, which matches one of the screen ids that setScreen handles.
     */
    public static int delay = 101;
    private static Image logoImage;
    private static Image bannerImage;
    private static Image iconImage;
    private static Image backImage;
    private static Image barImage2;
    private static Image frameImage;
    private static Image buttonImage;
    private static Image backImage2;
    private static Image arrowImage;
    private static Image ballImage2;
    public static int loops = 0;
    /**
     * Per-screen frame counter, reset by setScreen; blinking is derived from it modulo 8 or 10.
     */
    private static int blinkTimer;
    /**
     * Shared cursor for every list screen; setScreen chooses its start value per screen and
     * moveCursor wraps it.
     */
    private static int selectedIndex;
    private static int focus = 0;
    /**
     * Two indexes into glyphData; in the cup and league flows boundary[0] marks the entry that
     * blinks in the fixture list.
     */
    private static int[] boundary = new int[2];
    /**
     * Row painted red in drawPlayerList; that colour takes precedence over the selection colour.
     */
    static int hoverIndex = -1;
    public static boolean dirty = false;
    private static int animFrame = 0;
    /**
     * Vertical scroll offset shared by drawMessageBox2 and drawFixtures; it drops by one on each
     * call and jumps back to 170 or 122.
     */
    private static int holdTimer = 0;
    private static int drawY = 0;
    private static boolean fixturesMode = false;
    /**
     * Name being typed, ten characters with 0 meaning empty; the first 0 ends the name.
     */
    private static char[] charBuffer = new char[10];
    /**
     * Start letters of the eight letter groups; group k covers charSets[k] up to one below
     * charSets[k+1], so the final '[' only closes the W to Z group.
     */
    private static final char[] charSets = {'A', 'D', 'G', 'J', 'M', 'P', 'T', 'W', '['};
    /**
     * Cursor position inside charBuffer during name entry, from 0 to 9.
     */
    private static int fadeStep = 0;
    /**
     * -1 means idle; 0 after a letter key, then it rises by one per handleNameEntry call until the
     * cursor advances on its own.
     */
    private static int lastKey = -1;
    private static int charSetIndex = 0;
    private static String enteredName;
    /**
     * 0 while the name is being edited, 1 once the first confirm has been pressed and a second
     * confirm is awaited.
     */
    private static int lineIndex;
    /**
     * Stage of the lineup screen: 0 while choosing a player, 1 while showing the result.
     */
    private static int goalsHome = 0;
    private static int drawCount = 0;
    private static int bestIndex = 0;
    /**
     * Horizontal position of the scrolling title; setScreen starts it at 176, the right edge of
     * the 176-pixel-wide layout.
     */
    private static int loadCount = 0;
    /**
     * Holds what drawFontText returned for the header text; drawScrollingTitle compares it with
     * the text position.
     */
    private static int ballHolder = 0;
    private static String headerText;
    /**
     * Read once from the MIDlet-Version application property and appended to the second line of
     * text on layouts 119 and 113.
     */
    private static final String appVersion = RealFootball.midlet.getAppProperty("MIDlet-Version");
    /**
     * Flags that setScreen clears per screen, index 0 and 1 on some screens and index 11 on every
     * switch.
     */
    private static int[] keyFlags = new int[20];
    public static int activeSide;
    private static int menuMin1 = 5;
    private static int menuMin2 = 5;
    public static boolean halfTime = false;
    /**
     * In MIDP terms this asks for a proportional, plain, small font (64, 0 and 8); drawWrappedText
     * selects it before drawing.
     */
    private static final Font font = Font.getFont(64, 0, 8);
    private static boolean dirty2 = false;
    public static int clockMinutes;
    public static int awayTeamId;
    private static boolean blinkOn;
    private static int audioTimer;
    protected static int bgX;
    protected static int bgY;
    private static boolean immediate;
    private static boolean hasTarget;
    private static boolean isSaving;
    /**
     * Mutable public limit; other code can read or change it.
     */
    public static int bottomLimit = 238;
    /**
     * limits[1] is the margin drawFixtures keeps from the box edges when drawing group titles: 5
     * pixels inside 67 and 147.
     */
    static final byte[] limits = {12, 5};
    public static int competitionType;
    public static int horizon = 365;
    /**
     * Up to 100 goal records of five bytes: scoring side, player index, side whose name list is
     * used, then two time values.
     */
    private static byte[][] goalEvents = new byte[100][5];
    private static String[] commentaryLines = new String[49];
    static String[] slotNames = new String[2];
    /**
     * Row 0 is swapped together with the itemFlags records in swapPlayers and labels the home
     * list; row 1 names away scorers in the ticker.
     */
    public static String[][] hintTexts = new String[2][11];
    public static String[] itemLabels = new String[11];
    /**
     * 154 bytes are 22 records of seven bytes; record n starts at n * 7.
     */
    public static byte[] itemFlags = new byte[154];
    private static byte[] selectedSlots = new byte[2];
    /**
     * Maps list positions to the values passed on to drawDigit, loadSlot and commentaryLines.
     */
    private static byte[] glyphData = new byte[32];
    private static int depth = 0;
    /**
     * Fixture records of four bytes, home index, away index and two scores, ended by -1; 64 bytes
     * give at most 16 records.
     */
    private static byte[] bitStream = new byte[64];
    private static int blockCount = 0;
    private static int cursorMemory = 0;
    private static int competitionMode = 0;
    private static int decodeState4 = 0;
    private static int playerRank = 0;
    private static int pendingScreen = 0;
    /**
     * Ten rows of 12 bytes; setScreen hands byte 1 of the chosen row to loadSlot.
     */
    private static byte[][] hallOfFame = new byte[10][12];

    /**
     * Resets the shared per-screen state, then does the setup the target screen needs; every
     * screen change is expected to go through here so that no cursor or scroll offset carries over
     * from the last screen.
     */
    public static final void setScreen(int screenId) {
        layoutMode = screenId;
        dirty2 = true;
        blinkTimer = 0;
        selectedIndex = 0;
        loadCount = 176;
        holdTimer = 130;
        // Clears key flag 11 on every switch, so a flag left set by the previous screen is not
        // carried into the next one.
        keyFlags[11] = 0;
        if (screenId == 103) {
            if (decodeState4 == 1) {
                selectedIndex = 32;
            }
            focus = 0;
            // Both boundary entries start on the same index, 0, or 32 when decodeState4 is 1.
            boundary[0] = boundary[1] = selectedIndex;
            loadSlot(focus, selectedIndex, 0);
        } else if (screenId == 117) {
            fadeStep = 0;
            for (int i = 0; i < 10; i++) {
                // Blanks the whole name buffer so the new entry starts empty and the cursor begins
                // at position 0.
                charBuffer[i] = 0;
            }
        } else if (screenId == 124) {
            selectedIndex = 1;
        } else if (screenId == 106) {
            holdTimer = 148;
        } else if (screenId == 114 || screenId == 126) {
            if (competitionMode == 1) {
                selectedIndex = cursorMemory;
            } else {
                selectedIndex = playerRank;
                // Keeps a four-row window inside the list: with blockCount 10 and playerRank 8 the
                // cursor starts at 6.
                if (selectedIndex > blockCount - 4) {
                    selectedIndex = blockCount - 4;
                }
            }
        } else if (screenId == 101) {
            selectedIndex = loops;
        } else if (screenId == 125) {
            if (pendingScreen == 0) {
                // With nothing pending this screen hands straight over to Navigator instead of
                // showing a row.
                Navigator.navigate(0, -3, 0, 0, 0);
            } else {
                // pendingScreen is one-based here; 3 selects hallOfFame row 2.
                selectedIndex = pendingScreen - 1;
                loadSlot(0, hallOfFame[selectedIndex][1], 0);
            }
            keyFlags[0] = 0;
        } else if (screenId == 113) {
            keyFlags[0] = 0;
            keyFlags[1] = 0;
        } else if (screenId == 112) {
            keyFlags[0] = 0;
        } else if (screenId == 104 && competitionMode != 0) {
            activeSide = 0;
            // activeSide is 0 at this point, so both calls pass 0 as their third argument.
            loadSlot(0, glyphData[boundary[0]], activeSide / 2);
            loadSlot(1, glyphData[boundary[1]], activeSide % 2);
            // both sides picked the same slot: switch the second one
            if (selectedSlots[0] == selectedSlots[1]) {
                // The repeated load differs only in its third argument, which becomes 1 % 2 = 1.
                activeSide = 1;
                loadSlot(activeSide, glyphData[boundary[activeSide]], activeSide % 2);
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
     * Moves the shared cursor by one on key mask 16 or 1 and wraps it within maxIndex; dirty2 is
     * set only when the cursor moved.
     */
    private static void moveCursor(int maxIndex) {
        if (handleKeyPressed(16)) {
            selectedIndex = wrapIndex(++selectedIndex, maxIndex);
            dirty2 = true;
        } else if (handleKeyPressed(1)) {
            selectedIndex = wrapIndex(--selectedIndex, maxIndex);
            dirty2 = true;
        }
    }

    private static void drawSquadPanel() {
        graphics.setClip(0, 0, 176, 220);
        graphics.setColor(0x677075);
        graphics.fillRect(100, 55, 78, 127);

        // On layout 109 the bottom strip of the panel is painted black behind the third label.
        if (layoutMode == 109) {
            graphics.setColor(0);
            graphics.fillRect(100, 169, 78, 13);
        }
        drawCornerBorder(100, 55, 78, 127);

        if (halfTime) {
            drawIcon(0, 106, 42);
        } else if (competitionMode == 0) {
            // In the friendly mode boundary[0] is drawn directly; the other modes first map it
            // through glyphData.
            drawDigit(graphics, boundary[0], 106, 42);
        } else {
            drawDigit(graphics, glyphData[boundary[0]], 106, 42);
        }
        drawFontText(graphics, slotNames[0], 124, 45, 1, 0, 0);

        drawMiniMap(106, 58);

        if (layoutMode == 105) {
            for (int i = 0; i < 4; i++) {
                // Shows the first four flags of the selected player's seven-byte record as 4 minus
                // the flag, so a flag of 1 draws a value of 3.
                drawHealthBar(3 - itemFlags[selectedIndex * 7 + i] + 1, 4, 130, 147 + 8 * i);
                if (i == 2 && selectedIndex == 0) {
                    // The selected row 0 uses strings[55] for its third label instead of
                    // strings[53].
                    drawFontText(graphics, strings[55], 107, 147 + 8 * i, 1, 0, 0);
                } else {
                    drawFontText(graphics, strings[51 + i], 107, 147 + 8 * i, 1, 0, 0);
                }
            }
            graphics.setClip(0, 0, 176, 220);
            Renderer.instance.prepare();
            Renderer.instance.select(44, false);
            // The last argument is 2 only while row 0 is selected, otherwise 0.
            Renderer.instance.sprite.draw(graphics, 144, 129, Renderer.instance.arrowImage, Renderer.instance.checkImage, Renderer.instance.lastSpeed, selectedIndex == 0 ? 2 : 0);
        } else if (layoutMode == 109) {
            graphics.setClip(0, 0, 176, 220);
            graphics.setColor(0);
            graphics.fillRect(114, 111, 47, 8);
            graphics.fillRect(114, 135, 47, 8);
            // The two sliders show menuMin1 and menuMin2, drawn on black strips 24 pixels apart.
            drawSlider(115, 112, 1, menuMin1);
            drawSlider(115, 136, 0, menuMin2);

            drawFontText(graphics, strings[61], 138, 125, 1, 1, 0);
            drawFontText(graphics, strings[59], 138, 149, 1, 1, 0);
            drawFontText(graphics, strings[73], 138, 173, 1, 1, 0);
        }
    }

    /**
     * Draws a grey box with a button label strip and scrolls multi-line text through it; holdTimer
     * supplies the y of the first line, so each call moves the text up by one pixel.
     */
    private static void drawMessageBox2(String title, int buttonLabelIndex) {
        graphics.setClip(0, 0, 176, 220);
        graphics.setColor(0x7F7F7F);
        graphics.fillRect(5, 60, 166, 98);
        graphics.setColor(0);
        graphics.fillRect(5, 158, 166, 12);
        drawCornerBorder(5, 60, 166, 110);
        drawFontText(graphics, strings[buttonLabelIndex], 88, 161, 1, 1, 0);
        graphics.setClip(5, 60, 166, 98);
        int count;
        if (layoutMode == 119) {
            // Layout 119 centres its lines on x 88 (anchor 17, HCENTER with TOP); the others start
            // at x 15 (anchor 20, LEFT with TOP).
            count = drawWrappedText(title, 88, holdTimer, 20, 0, 17);
        } else {
            count = drawWrappedText(title, 15, holdTimer, 20, 0, 20);
        }
        // scroll up one pixel per frame and restart once the text has left the box
        holdTimer--;
        // With five lines of 20 pixels the text restarts once holdTimer drops below -50.
        if (holdTimer + count * 20 < 50) {
            holdTimer = 170;
        }
    }

    private static void drawPlayerList() {
        graphics.setClip(0, 0, 176, 220);
        graphics.setColor(0);
        // Black frame first, then 11 grey rows 12 pixels apart, then a black column at the left
        // for the numbers.
        graphics.fillRect(-2, 46, 97, 136);
        drawCornerBorder(-2, 46, 97, 136);

        graphics.setClip(0, 0, 176, 220);
        graphics.setColor(0x677075);
        for (int i = 0; i < 11; i++) {
            graphics.fillRect(0, 49 + i * 12, 92, 11);
        }

        graphics.setClip(0, 0, 176, 220);
        graphics.setColor(0);
        graphics.fillRect(0, 47, 15, 134);

        int ypos = 51;
        for (int i = 0; i < 11; i++) {
            graphics.setClip(0, 0, 176, 220);
            if (layoutMode == 105) {
                // Highlights appear only on layout 105; a row that is both hovered and selected
                // shows the red hover colour.
                if (i == hoverIndex) {
                    graphics.setColor(0xFF0000);
                    graphics.fillRect(-2, ypos - 2, 94, 11);
                } else if (i == selectedIndex) {
                    graphics.setColor(0xFF9A3E);
                    graphics.fillRect(-2, ypos - 2, 94, 11);
                }
            }
            // Text styling is only switched for the selected row on layout 105 outside half time.
            drawFontText(graphics, strings[129 + Team.home.order[i].nameText], 3, ypos + 2, 1, 0, i == selectedIndex && layoutMode == 105 && !halfTime ? 1 : 0);
            drawFontText(graphics, hintTexts[0][i], 19, ypos + 2, 1, 0, i == selectedIndex && layoutMode == 105 && !halfTime ? 1 : 0);
            ypos += 12;
        }
    }

    /**
     * Exchanges two players' seven-byte itemFlags records and their hintTexts[0] labels; if either
     * index is 0 nothing is swapped, so the first record never moves.
     */
    static final void swapPlayers(int a, int b) {
        if (a * b == 0) {
            return;
        }
        // Converts the indexes to byte offsets; a / 7 below turns them back into list positions.
        a = a * 7;
        b = b * 7;

        byte tmp;
        for (int i = 0; i < 7; i++) {
            tmp = itemFlags[a + i];
            itemFlags[a + i] = itemFlags[b + i];
            itemFlags[b + i] = tmp;
        }
        String tmpString = hintTexts[0][a / 7];
        hintTexts[0][a / 7] = hintTexts[0][b / 7];
        hintTexts[0][b / 7] = tmpString;
        if (halfTime) {
            // A swap made during half time sets the public dirty flag.
            dirty = true;
        }
    }

    /**
     * Draws the fixture box and scrolls the fixture list up through it, one pixel per call,
     * starting from holdTimer.
     */
    private static void drawFixtures() {
        graphics.setClip(0, 0, 176, 220);
        graphics.setColor(0x7F7F7F);
        graphics.fillRect(20, 67, 136, 100);
        graphics.setColor(0);
        graphics.fillRect(20, 155, 136, 12);
        String s;
        if (competitionMode == 1) {
            int roundOffset;
            if (layoutMode == 115) {
                roundOffset = 4;
            } else {
                // Layout 115 subtracts 4 from depth and the others 3; with depth 5 on layout 115
                // the label is strings[95].
                roundOffset = 3;
            }
            if (!fixturesMode) {
                // In the cup group stage the footer is strings[93] followed by a plural "s".
                s = new StringBuffer().append(strings[93]).append("s").toString();
            } else {
                s = strings[94 + depth - roundOffset];
            }
        } else {
            s = strings[22];
        }
        drawFontText(graphics, s, 88, 158, 1, 1, 0);
        drawCornerBorder(20, 67, 136, 100);
        animFrame = 0;
        // Counts fixture records until the -1 marker or until half of blockCount is reached,
        // whichever comes first.
        while (animFrame < blockCount >> 1 && bitStream[animFrame * 4] != -1) {
            animFrame++;
        }
        drawY = holdTimer;
        for (int i = 0; i < animFrame; i++) {
            // in the cup group stage every two fixtures get a group title
            if (i % 2 == 0 && !fixturesMode && competitionMode == 1) {
                drawY += 18;
                // Group titles are drawn only while they lie between y 72 and 142 inside the box.
                if (drawY > 67 + limits[1] && drawY < 147 - limits[1]) {
                    drawFontText(graphics, new StringBuffer().append(strings[93]).append(" ").append((char) ('A' + (i >> 1))).toString(), 88, drawY + 3, 1, 1, 0);
                }
            }
            drawY += 18;
            // Rows are drawn only between y 79 and 143; rows outside still advance drawY, so the
            // scroll stays consistent.
            if (drawY > 79 && drawY < 143) {
                // The entry equal to boundary[0] blinks: its digit is hidden for five of every ten
                // frames.
                if (bitStream[i * 4] != boundary[0] || blinkTimer % 10 < 5) {
                    drawDigit(graphics, glyphData[bitStream[i * 4]], 50, drawY);
                }
                drawFontText(graphics, commentaryLines[glyphData[bitStream[i * 4]]], 32, drawY + 3, 1, 0, 0);
                if (bitStream[i * 4 + 1] != boundary[0] || blinkTimer % 10 < 5) {
                    drawDigit(graphics, glyphData[bitStream[i * 4 + 1]], 113, drawY);
                }
                drawFontText(graphics, commentaryLines[glyphData[bitStream[i * 4 + 1]]], 130, drawY + 3, 1, 0, 0);
                if (layoutMode == 115) {
                    // Only layout 115 prints the two score bytes of each record, such as "2 - 1".
                    drawFontText(graphics, new StringBuffer().append(bitStream[i * 4 + 2]).append(" - ").append(bitStream[i * 4 + 3]).toString(), 88, drawY + 3, 1, 1, 0);
                }
            }
        }
        holdTimer--;
        // The cup group stage uses three 18-pixel steps per two fixtures; in the league mode four
        // fixtures give 72 pixels, so the list restarts at 122 once holdTimer falls below 10.
        if (holdTimer + animFrame * (!fixturesMode && competitionMode == 1 ? 3 : 2) * 18 / 2 < 82) {
            holdTimer = 122;
        }
    }

    /**
     * Clips to a 39 by 44 box and draws buttonImage when op is 1, otherwise backImage2.
     */
    private static void drawPlayerIcon(int x, int y, int op) {
        graphics.setClip(x, y, 39, 44);
        if (op == 1) {
            graphics.drawImage(buttonImage, x, y, 0);
        } else {
            graphics.drawImage(backImage2, x, y, 0);
        }
    }

    /**
     * Draws the name entry screen and handles its keys; it must run once per frame because the
     * auto-advance depends on lastKey counting calls.
     */
    private static void handleNameEntry() {
        drawHorizontalBand(80, 54);
        drawPlayerIcon(16, 97, 1);
        for (int i = 0; i < 10; i++) {
            if (charBuffer[i] != 0) {
                // The last argument switches the text style when lineIndex is 1, after the first
                // confirm.
                drawFontText(graphics, "" + charBuffer[i], 66 + i * 8, 108, 1, 0, lineIndex);
            }
        }

        // blinking cursor under the current character
        if (blinkTimer % 8 < 4 && lineIndex == 0) {
            graphics.setClip(0, 0, 176, 220);
            graphics.setColor(0xFFFFFF);
            graphics.drawLine(66 + fadeStep * 8, 114, 66 + fadeStep * 8 + 6, 114);
        }
        // phone-keypad style entry: each key cycles through its group of letters
        if (handleKeyPressed(49467) && lineIndex == 0) {
            if (handleKeyPressed(1)) {
                charSetIndex = 0;
            } else if (handleKeyPressed(2)) {
                charSetIndex = 1;
            } else if (handleKeyPressed(16384)) {
                charSetIndex = 2;
            } else if (handleKeyPressed(256)) {
                charSetIndex = 3;
            } else if (handleKeyPressed(32768)) {
                charSetIndex = 4;
            } else if (handleKeyPressed(32)) {
                charSetIndex = 5;
            } else if (handleKeyPressed(16)) {
                charSetIndex = 6;
            } else if (handleKeyPressed(8)) {
                charSetIndex = 7;
            }
            // Pressing the same group again steps through its letters and wraps: group 0 gives A,
            // B, C, then A again, and group 7 gives W to Z; a different group starts at its first
            // letter.
            if (charBuffer[fadeStep] >= charSets[charSetIndex] && charBuffer[fadeStep] < charSets[charSetIndex + 1] - 1) {
                charBuffer[fadeStep]++;
            } else {
                charBuffer[fadeStep] = charSets[charSetIndex];
            }
            // Restarts the idle count, so the cursor moves on by itself once the letter has stood
            // for about eleven calls.
            lastKey = 0;
        } else if (lastKey > 10 && charBuffer[fadeStep] != 0 && fadeStep < 9 && lineIndex == 0) {
            fadeStep++;
            lastKey = -1;
        } else if (handleKeyPressed(4) && fadeStep < 9 && lineIndex == 0) {
            if (charBuffer[fadeStep] != 0) {
                fadeStep++;
            }
        } else if (handleKeyPressed(64) && fadeStep > 0 && lineIndex == 0) {
            // Clears the current slot and steps back, leaving the earlier character in place to be
            // retyped or cleared again.
            charBuffer[fadeStep] = 0;
            fadeStep--;
        }

        if (handleKeyPressed(8192)) {
            // The first confirm only moves to the confirm line, and only when at least one letter
            // exists.
            if (lineIndex == 0) {
                if (charBuffer[0] != 0) {
                    lineIndex++;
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
                lineIndex = 0;
            }
        } else if (handleKeyPressed(4096)) {
            setScreen(110);
            lineIndex = 0;
            depth = 0;
            if (competitionMode == 1) {
                // The record store name is the mode prefix followed by decodeState4, e.g.
                // league_sav1 when decodeState4 is 1.
                syncRecordStore(false, new StringBuffer().append("cup_sav").append(decodeState4).toString());
            } else {
                syncRecordStore(false, new StringBuffer().append("league_sav").append(decodeState4).toString());
            }
            for (int i = 0; i < 10; i++) {
                charBuffer[i] = 0;
            }
        }

        if (lastKey >= 0) {
            lastKey++;
        }
    }

    /**
     * Stores in bestIndex the first of the 11 home players with the highest strength; on a tie the
     * earlier index is kept because the comparison is strict.
     */
    private static void findBestPlayer() {
        bestIndex = 0;
        int best = Team.home.order[0].strength;
        for (int i = 0; i < 11; i++) {
            if (best < Team.home.order[i].strength) {
                best = Team.home.order[i].strength;
                bestIndex = i;
            }
        }
    }

    /**
     * Two-stage screen driven by goalsHome: stage 0 lets the user pick one of 11 players, stage 1
     * names the strongest player and says whether the pick matched.
     */
    private static void drawLineupScreen() {
        drawHeader(strings[9], true, true, false, true);
        drawScrollingTitle();

        int playerIconX = 0, playerIconY = 0;
        if (goalsHome == 0) {
            playerIconX = 150;
            playerIconY = 159;
            drawHorizontalBand(50, 52);
            drawPlayerIcon(132, 42, 0);

            for (int i = 0; i < 3; i++) {
                drawFontText(graphics, strings[82 + i], 10, 64 + i * 12, 1, 0, 0);
            }

            drawHorizontalBand(110, 69);
            drawPlayerIcon(5, 142, 1);
            // three visible rows, scrolled so the selection stays on screen
            int count;
            // With selectedIndex 7 the rows shown are 5, 6 and 7, so the selection sits on the
            // last visible row; moveCursor(11) keeps it at or below 10, so j never goes past 10.
            for (int j = count = (selectedIndex > 2 ? selectedIndex - 2 : 0); j < count + 3; j++) {
                if (j == selectedIndex) {
                    graphics.setColor(0xFF9900);
                } else {
                    graphics.setColor(0x7F7F7F);
                }
                graphics.setClip(0, 0, 176, 220);
                graphics.fillRect(50, 126 + 12 * (j - count), 80, 12);
                drawFontText(graphics, strings[129 + Team.home.order[j].nameText], 53, 126 + 12 * (j - count) + 3, 1, 0, j == selectedIndex ? 1 : 0);
                drawFontText(graphics, itemLabels[j], 65, 126 + 12 * (j - count) + 3, 1, 0, j == selectedIndex ? 1 : 0);
            }
            drawSelectArrows(90, 139, 22, 0);

            moveCursor(11);
        } else {
            playerIconX = 20;
            playerIconY = 100;

            findBestPlayer();

            drawHorizontalBand(68, 107);
            drawPlayerIcon(132, 48, 0);

            drawFontText(graphics, new StringBuffer().append(slotNames[0]).append(" ").append(strings[129 + Team.home.order[bestIndex].nameText]).append(" ").append(itemLabels[bestIndex]).toString(), 15, 107, 1, 0, 0);
            drawFontText(graphics, strings[85], 15, 119, 1, 0, 0);

            int start;
            // drawCount holds the stage 0 choice; strings[89] onward is shown on a match,
            // strings[86] onward otherwise.
            if (drawCount == bestIndex) {
                start = 89;
            } else {
                start = 86;
            }
            for (int i = 0; i < 3; i++) {
                drawFontText(graphics, strings[start + i], 15, 131 + 12 * i, 1, 0, i == 2 ? 1 : 0);
            }
        }

        graphics.setClip(0, 0, 176, 220);
        Renderer.instance.prepare();
        Renderer.instance.select(46, false);
        Renderer.instance.sprite.draw(graphics, playerIconX, playerIconY, Renderer.instance.arrowImage, Renderer.instance.checkImage, Renderer.instance.lastSpeed, 0);

        // Confirm first records the pick and moves to stage 1; a second confirm leaves for the
        // next screen of the current mode and resets the stage.
        if (handleKeyPressed(8448)) {
            if (goalsHome == 0) {
                drawCount = selectedIndex;
                goalsHome++;
            } else {
                if (competitionMode == 0) {
                    setScreen(101);
                } else if (competitionMode == 1) {
                    setScreen(115);
                } else {
                    setScreen(122);
                }
                goalsHome = 0;
            }
        }
    }

    /**
     * Paints the common frame of a screen, picks the scrolling header text for the current layout
     * and draws the title and the optional softkey labels.
     */
    private static void drawHeader(String title, boolean background, boolean streak, boolean hideLeft, boolean showRight) {
        graphics.setClip(0, 0, 176, 220);
        if (background) {
            graphics.setColor(0x228855);
            graphics.fillRect(0, 0, 176, 220);
            graphics.drawImage(bannerImage, 0, 27, 20);
            // The second copy of the banner is the 176 by 112 region drawn with transform 1 at y
            // 139.
            graphics.drawRegion(bannerImage, 0, 0, 176, 112, 1, 0, 139, 0);
        } else if (halfTime) {
            drawTiles(bgX, bgY);
            drawBackdrop();
        }

        if (streak && frameImage != null) {
            graphics.setClip(0, 0, 176, 220);
            for (int y = 38; y < 220; y += 12) {
                graphics.drawImage(frameImage, 0, y, 0);
            }
        }

        drawTitleBar((String) null);

        // Conditions are tested in order and the first match wins: layout 114 in mode 2 gets
        // strings[170] before the mode 1 test can pick strings[171].
        if (layoutMode == 108) {
            headerText = new StringBuffer().append(slotNames[0]).append("  vs  ").append(slotNames[1]).toString();
        } else if (layoutMode == 3) {
            if (competitionType == 2) {
                headerText = strings[23];
            } else {
                // match ticker: teams, clock, score and the list of scorers
                headerText = new StringBuffer().append(slotNames[0]).append("  vs  ").append(slotNames[1]).append("    ").append(clockMinutes).append(":").toString();
                // awayTeamId is zero-padded to two digits after the colon, e.g. 7 becomes "07".
                headerText = (awayTeamId < 10) ? new StringBuffer().append(headerText).append('0').toString() : headerText;
                headerText = new StringBuffer().append(headerText).append(awayTeamId).append("    ").toString();
                headerText = new StringBuffer().append(headerText).append(Team.home.goals).append(" : ").append(Team.away.goals).append("    ").toString();
                // Caps the loop at the 100 records goalEvents can hold.
                int k = (Team.home.goals + Team.away.goals > 100) ? 100 : (Team.home.goals + Team.away.goals);
                for (int j = 0; j < k; j++) {
                    // When the scoring side differs from the name side the entry is prefixed "OG"
                    // and the name is looked up through byte 2; otherwise through byte 0.
                    if (goalEvents[j][0] != goalEvents[j][2]) {
                        headerText = new StringBuffer().append(headerText).append("OG ").toString();
                        if (goalEvents[j][2] == 0) {
                            headerText = new StringBuffer().append(headerText).append(itemLabels[goalEvents[j][1]]).append(" ").toString();
                        } else {
                            headerText = new StringBuffer().append(headerText).append(hintTexts[1][goalEvents[j][1]]).append(" ").toString();
                        }
                    } else if (goalEvents[j][0] == 0) {
                        headerText = new StringBuffer().append(headerText).append(itemLabels[goalEvents[j][1]]).append(" ").toString();
                    } else {
                        headerText = new StringBuffer().append(headerText).append(hintTexts[1][goalEvents[j][1]]).append(" ").toString();
                    }
                    headerText = new StringBuffer().append(headerText).append(" ").append(goalEvents[j][3]).append(":").toString();
                    // The second time value is zero-padded the same way, so 3 and 5 read "3:05".
                    headerText = (goalEvents[j][4] < 10) ? new StringBuffer().append(headerText).append("0").toString() : headerText;
                    headerText = new StringBuffer().append(headerText).append(goalEvents[j][4]).append("   ").toString();
                }
            }
        } else if (layoutMode == 101 || layoutMode == 110 || layoutMode == 105 || layoutMode == 124 || (layoutMode == 118 && goalsHome == 0) || (layoutMode == 114 && competitionMode == 2)) {
            headerText = strings[170];
        } else if (layoutMode == 114 && depth < 3 && competitionMode == 1) {
            headerText = strings[171];
        } else if (layoutMode == 102 || layoutMode == 107) {
            headerText = strings[172];
        } else if (layoutMode == 103) {
            headerText = strings[175];
        } else if (layoutMode == 117 && lineIndex == 0) {
            headerText = strings[168];
        } else if (layoutMode == 117 && lineIndex == 1) {
            headerText = strings[173];
        } else if (layoutMode == 104) {
            headerText = strings[176];
        } else if (layoutMode == 121 || layoutMode == 119) {
            headerText = strings[174];
        } else if (layoutMode == 125) {
            headerText = strings[177];
        } else {
            headerText = strings[169];
        }

        drawFontText(graphics, title, 88, 6, 0, 1, 0);

        if (hideLeft) {
            if (layoutMode != 114 && layoutMode != 102) {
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
        graphics.setClip(0, 0, 176, 220);
        graphics.setColor(0x25464F);
        graphics.fillRect(0, 27, 176, 11);
        ballHolder = drawFontText(graphics, headerText, loadCount, 30, 1, 0, 0);
        // marquee: move left and restart at the right edge once fully scrolled out
        loadCount -= 3;
        // Once the text's position plus the value drawFontText returned is below zero, it restarts
        // at x 136.
        if (loadCount + ballHolder < 0) {
            loadCount = 136;
        }
    }

    // draws text split into lines at '^'; returns the number of lines
    private static int drawWrappedText(String text, int ypos, int xpos, int zpos, int scroll, int clear) {
        // The second parameter is used as x, the third as the y of the first line, the fourth as
        // the line step, the fifth chooses between drawString (0) and drawFontText, and the last
        // is the anchor.
        int len = text.length();
        int i = 0, count = 0;
        graphics.setFont(font);
        while (i < len) {
            int searchIndex = text.indexOf('^', i);
            // Without another '^' the rest of the text forms the final line, so "A^B" gives two
            // lines while a trailing '^' adds none.
            searchIndex = (searchIndex == -1) ? len : searchIndex;

            // Lines outside y 1 to 219 are skipped but still counted and still advance y, so the
            // returned count is stable while scrolling.
            if (xpos > 0 && xpos < 220) {
                String substring = text.substring(i, searchIndex);
                if (layoutMode == 119 || layoutMode == 113) {
                    if (count == 1) {
                        // On layouts 119 and 113 the second line always gets the application
                        // version appended.
                        substring = new StringBuffer().append(substring).append(appVersion).toString();
                    } else if (substring.indexOf("SAMPLESOFT 2005") != -1) {
                        substring = new StringBuffer().append("\u00A9 ").append(substring).toString();
                    }
                    // lines starting with '-' are highlighted
                    if (substring.length() != 0 && substring.charAt(0) == '-') {
                        graphics.setColor(0xFFFF00);
                        // The marker character is removed before drawing, so "-Credits" shows as
                        // "Credits" in yellow.
                        substring = substring.substring(1, substring.length());
                    } else {
                        graphics.setColor(0xFFFFFF);
                    }
                }

                if (scroll == 0) {
                    graphics.drawString(substring, ypos, xpos, clear);
                } else {
                    drawFontText(graphics, substring, ypos, xpos, 1, clear, 0);
                }
            }
            xpos += zpos;
            i = searchIndex + 1;
            count++;
        }
        return count;
    }
}
