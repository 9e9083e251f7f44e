/*
 * Draws the competition screens (a group or league table and a knockout bracket), builds and
 * scores the round-robin schedule, and saves competition progress and a hall of fame to
 * RecordStore. Every member is static and they share state through the same arrays: blockStates
 * holds per-team tallies, pairTable holds the round for each pairing, pairs holds bracket slots,
 * glyphData maps a team index to the value used for drawing, and boundary holds the player's team
 * and current opponent. Scheduling is keyed by depth as the current round, since buildMatchList
 * and updateStandings only pick pairs whose pairTable entry equals depth. The canvas visibility
 * callbacks at the end pause play and stop sound when the screen is hidden.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
	
	public static int cameraX;
    public static int cameraY;
    public static int gameState = 1;
    private static Graphics graphics;
    public static String[] strings;
	static int[][] palettes;
    public static int layoutMode;
    private static Image logoImage;
    private static Image bannerImage;
    private static Image iconImage;
    private static int blinkTimer;
    private static int selectedIndex;
    private static int difficulty = 1;
	private static int focus = 0;
	/**
	 * Element 0 is the player's team index, restored from the save in readSaveBuffer; element 1 is
	 * that team's opponent in the current round, found by buildMatchList.
	 */
	private static int[] boundary = new int[2];
    static int hoverIndex = -1;

    public static boolean dirty = false;
    private static int animFrame = 0;
    private static int holdTimer = 0;
    private static int drawY = 0;
    private static int fadeStep = 0;
    private static int lastKey = -1;
    private static int charSetIndex = 0;
    private static String enteredName;
	
    private static int lineIndex;
    private static int goalsHome = 0;
    private static int drawCount = 0;
    private static int bestIndex = 0;
    private static int loadCount = 0;

    private static int ballHolder = 0;
    private static boolean firstRun = true;
    private static boolean gameOver = false;
    private static int lastSaveSlot;
    private static int cheatLevel = 0;

	public static String[] teamNames = new String[2];
	public static boolean halfTime = false;
    private static boolean dirty2 = false;
    public static int currentMode;
    protected static int bgY;
    private static BlockTable coder;
    public static int centerX = 88;
    private static int channelTimerA = 0;
    public static int competitionType;
    private static String[] commentaryLines = new String[49];
    public static int levelIndex = 0;
    public static int lastMode = 0;

    /**
     * Round lengths in minutes, indexed by difficulty; readSaveBuffer multiplies by 60000, so
     * difficulty 1 gives 5 * 60 * 1000 = 300000 ms, matching the initial roundTimeMs.
     */
    private static final byte[] timeLimits = {3,5,7,10,20};
    private static int roundTimeMs = 300000;

    /**
     * One 7-byte row per team for up to 32 teams: byte 1 is points, bytes 2 to 4 are result counts
     * bumped by updateStandings, and a short read from byte 5 onward breaks ties on points.
     */
    private static byte[][] blockStates = new byte[32][7];

    /**
     * Bracket slots: indices 0 to 15 hold the first round, 16 to 23 the next, 24 to 27 the one
     * after, and 28 and 29 the last two.
     */
    private static byte[] pairs = new byte[32];
    /**
     * Powers of two from 1 to 256; the bracket drawing uses them to turn a level number into slot
     * counts and pixel spacings.
     */
    static final short[] bitMasks =  { 1,2,4,8,16,32,64,128,256 };
    /**
     * Per-team value passed to drawDigit and used as the commentaryLines index; initTeamOrder sets
     * it to the identity, so team 3 maps to 3.
     */
    private static byte[] glyphData = new byte[32];

    /**
     * The current round number, which selects matches in pairTable and decides which bracket lines
     * are highlighted.
     */
    private static int depth =0;

    private static int playerTeam =0;
    /**
     * Match list for the current round, written by buildMatchList with four bytes per match: home
     * team index, then away team index.
     */
    private static byte[] bitStream = new byte[64];
	private static int bitCount = 0;

    private static byte lastByte = 0;
    private static boolean bitStreamDone = false;
    private static int blockCount =0;

    private static int competitionMode = 0;
    private static int decodeState4=0;

    static RecordStore recordStore = null;
    /**
     * Sized by syncRecordStore: 369 bytes in competitionMode 1, otherwise 1393, which is 369 plus
     * 32 * 32 bytes for pairTable.
     */
    private static byte[] saveBuffer;

    /**
     * Square blockCount by blockCount table of meeting rounds; only the cells above the diagonal
     * are non-zero, and 0 means no match.
     */
    private static byte[][] pairTable;

    /**
     * Team indices sorted by standing, filled by sortRankOrder; allocated together with pairTable
     * by allocPairTable.
     */
    private static byte[] rankOrder;
    private static int playerRank2 = 0;

    /**
     * Number of used hall-of-fame rows, from 0 up to 10, saved as byte 144 of gameSaveBuffer.
     */
    private static int pendingScreen = 0;

    public static int counter = 0;

    /**
     * Layout of the hall-of-fame save: bytes 0 to 143 copy loadBuffer, byte 144 holds
     * pendingScreen, the ten rows start at 145 in 12-byte steps, and byte 265 holds counter.
     */
    private static byte[] gameSaveBuffer = new byte[266];
    private static byte[] loadBuffer = new byte[266];

    /**
     * Ten 12-byte rows: byte 0 is the competition kind, byte 1 the player's glyphData value, and
     * bytes 2 to 11 the zero-padded name.
     */
    private static byte[][] hallOfFame = new byte[10][12];
    private static int cheatStep;
    private static boolean cheatEnabled;
    private static boolean debugMenuOpen;

    private static boolean isHidden = false;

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
        // A group always has 4 teams, and group g covers blockStates rows 4g to 4g + 3, so group 1
        // uses rows 4 to 7.
        if (competitionMode == 1)
            rowCount = 4;
        else
            rowCount = blockCount;

        order = new byte[rowCount];
        for (byte k = 0; k < rowCount; k ++)
            order[k] = k;
        byte[] points = new byte[rowCount];
        short[] scores = new short[rowCount];

        if (competitionMode == 1) {
            for (i = 0; i < 4; i ++) {
                points[i] = blockStates[selectedIndex * 4 + i][1];
                scores[i] = readShort(blockStates[selectedIndex * 4 + i], 5);
            }
        }
        else {
            for (i = 0; i < rowCount; i ++) {
                points[i] = blockStates[i][1];
                scores[i] = readShort(blockStates[i], 5);
            }
        }

        // Exchange sort, descending on points and then on the short score; points, scores and
        // order are swapped together so order[k] always names the team behind rank k.
        for (i = 0; i < rowCount; i ++) {
            for (j = i+1; j < rowCount; j ++)
                if (points[i] < points[j] || (points[i] == points[j] && scores[i] < scores[j])) {
                    short tmpPoints = (short)points[i];
                    points[i] = points[j];
                    points[j] = (byte)tmpPoints;
                    short tmpOrder = (short)order[i];
                    order[i] = order[j];
                    order[j] = (byte)tmpOrder;
                    short tmpScore = scores[i];
                    scores[i] = scores[j];
                    scores[j] = tmpScore;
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

        graphics.setClip(0, 0, 176, 220);
        graphics.setColor(0);
        graphics.fillRect(13, rowY, 150, 68);

        graphics.setClip(0, 0, 176, 220);
        graphics.setColor(8355711);
        graphics.fillRect(16, rowY + 13, 144, 52);

        graphics.setClip(0, 0, 176, 220);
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
                if (selectedIndex * 4 + order[j] != playerTeam || blinkTimer % 10 < 5)
                    drawDigit(graphics, glyphData[selectedIndex * 4 + order[j]], 19, rowY + 14 + j * 13);

                drawFontText(graphics, new StringBuffer().append("").append(j + 1).toString(), 53, rowY + 17 + j * 13, 1, 1, 0);
                for (int col = 1; col < 5; col ++)
                    drawFontText(graphics, new StringBuffer().append("").append(blockStates[selectedIndex * 4 + order[j]][col]).toString(), 43 + col * 20 + 10, rowY + 17 + j * 13, 1, 1, 0);

                short rowScore = readShort(blockStates[selectedIndex * 4 + order[j]], 5);
                drawFontText(graphics, new StringBuffer().append("").append(rowScore).toString(), 153, rowY + 17 + j * 13, 1, 1, 0);
            }
            else {
                // Scrolling window: row j shows rank selectedIndex + j, so selectedIndex must stay
                // at or below blockCount - 4 or order is indexed past its end.
                if (order[j + selectedIndex] != playerTeam || blinkTimer % 10 < 5)
                    drawDigit(graphics, glyphData[order[j + selectedIndex]], 19, rowY + 14 + j * 13);
                drawFontText(graphics, new StringBuffer().append("").append(selectedIndex + j + 1).toString(), 53, rowY + 17 + j * 13, 1, 1, 0);
                for (int col = 1; col < 5; col ++)
                    drawFontText(graphics, new StringBuffer().append("").append(blockStates[order[j + selectedIndex]][col]).toString(), 43 + col * 20 + 10, rowY + 17 + j * 13, 1, 1, 0);

                short rowScore = readShort(blockStates[order[j + selectedIndex]], 5);
                drawFontText(graphics, new StringBuffer().append("").append(rowScore).toString(), 153, rowY + 17 + j * 13, 1, 1, 0);
            }
        }

        drawCornerBorder(13, rowY, 150, 68);
    }


    /**
     * The bottom bit of decodeState4 picks the layout: 0 shows 8 teams per side 16 pixels apart,
     * and 1 shows 4 per side 32 pixels apart, read from pairs 16 onward.
     */
    private static void drawLineupBoard() {
        drawHorizontalBand(45, 140);
        // Example: with decodeState4 0, slot 0 sits at rowY 55 and leftX 5; with decodeState4 1,
        // slot 1 sits at rowY 47 + 16 + 32 = 95 and leftX 15.
        for (int slot = 0; slot < 8 / (1 + decodeState4 % 2); slot ++) {
            int rowY = 47 + 8 * (1 + decodeState4 % 2) + slot * (16 + decodeState4 % 2 * 16);
            int leftX = 5 + decodeState4 % 2 * 10;

            int leftClipW = 30;
            graphics.setClip(0, 0, 176, 220);
            graphics.setColor(8355711);
            graphics.fillRect(leftX, rowY - 2, leftClipW, 15);
            int leftX2 = leftX + 1;
            int leftY2 = rowY + 3;
            // The right column reads the slot offset by the per-side count, so with 8 per side
            // slot 2 pairs pairs[2] on the left with pairs[10] on the right.
            drawFontText(graphics, commentaryLines[glyphData[pairs[decodeState4 % 2 * 16 + slot]]], leftX2, leftY2, 1, 0, 0);
            if (pairs[decodeState4 % 2 * 16 + slot] != boundary[0] || blinkTimer % 10 < 5)
                drawDigit(graphics, glyphData[pairs[decodeState4 % 2 * 16 + slot]], leftX + 16, rowY);

            int rightX = 171 - decodeState4 % 2 * 10;

            int rightClipW = 30;
            graphics.setClip(0, 0, 176, 220);
            graphics.setColor(8355711);
            graphics.fillRect(rightX - rightClipW, rowY - 2, rightClipW, 15);
            int rightX2 = rightX - 15;
            int rightY2 = rowY + 3;
            drawFontText(graphics, commentaryLines[glyphData[pairs[decodeState4 % 2 * 16 + slot + 8 / (1 + decodeState4 % 2)]]], rightX2, rightY2, 1, 0, 0);
            if (pairs[decodeState4 % 2 * 16 + slot + 8 / (1 + decodeState4 % 2)] != boundary[0] || blinkTimer % 10 < 5)
                drawDigit(graphics, glyphData[pairs[decodeState4 % 2 * 16 + slot + 8 / (1 + decodeState4 % 2)]], rightX - 30, rowY);

            graphics.setClip(0, 0, 176, 220);
        }
        graphics.setClip(0, 0, 176, 220);


        // Draws the bracket from the outer level 4 inward to level 1; the 4-per-side layout has no
        // level 4, so it is skipped.
        int lv;
        for (lv = 4; lv > 0; lv--) {
            if (decodeState4 == 1 && lv == 4)
                continue;

            // A level has 2^lv branches, alternating between the left side (xs = -1) and the right
            // side (xs = +1).
            for (int branch = 0; branch < (2 << lv-1); branch++) {
                int side = branch % 2;
                int xs = (side * 2 - 1);

                // A level is lit once depth passes 6 - lv, so level 4 lights from depth 3; the
                // slot is drawn red when it holds the player's team and yellow otherwise.
                if (depth > 6 - lv) {
                    if (lv == 1)
                        if (pairs[28 + side] == boundary[0])
                            graphics.setColor(255, 48, 0);
                        else
                            graphics.setColor(0xFFFF00);
                    else if (pairs[(4 - lv) * (10 - 2 * (4 - lv)) * 2 + side * bitMasks[lv - 1] + branch / 2] == boundary[0])
                        graphics.setColor(255, 48, 0);
                    else
                        graphics.setColor(0xFFFF00);
                }
                else
                    graphics.setColor(66, 113, 148);

                // Vertical position doubles its spacing at each level inward: at level 4 branches
                // step 16 pixels apart from 0, and at level 3 they start at 8 and step 32.
                int y1 = 8 * (bitMasks[4 - lv] - 1) + branch / 2 * (bitMasks[4 + (4 - lv)]);
                int y2 = 8 * (bitMasks[4 - (lv - 1)] - 1) + branch / 2 / 2 * (bitMasks[4 + (4 - (lv - 1))]);

                for (int k = 0; k < 2; k++)
                    graphics.drawLine(5 + 166 * side - 35 * xs - (10 * (4 - lv)) * xs, 63 + y1 + k, 5 + 166 * side - 35 * xs - (10 * (4 - lv + 1)) * xs, 63 + y1 + k);

                // Lines are two pixels thick, so the lower end of the joining vertical is pushed
                // one pixel down to cover the second row of the horizontal line.
                if (y1 > y2) ++y1;
                else ++y2;

                if (lv != 1) {
                    // The joining line lights only when the next-level slot holds the same team,
                    // that is when this team advanced, and only one depth later than the
                    // horizontal line.
                    if (pairs[16 + (4-lv)* (10 - 2*(4-lv)) +side*bitMasks[lv - 1-1]+branch / 2 / 2] == pairs[(4-lv)* (10 - 2*(4-lv)) *2+side*bitMasks[lv -1]+branch / 2] && depth > 6 - lv + 1) {
                        if (pairs[16 + (4-lv)* (10 - 2*(4-lv)) +side*bitMasks[lv - 1-1]+branch / 2 / 2] == boundary[0])
                            graphics.setColor(255, 48, 0);
                        else
                            graphics.setColor(0xFFFF00);
                    }
                    else
                        graphics.setColor(66, 113, 148);

                    for (int k = 0; k < 2; k++) graphics.drawLine(5 + 166 * side - 35 * xs - (10 * (4 - lv + 1)) * xs + k, 63 + y1, 5 + 166 * side - 35 * xs - (10 * (4 - lv + 1)) * xs + k, 63 + y2);
                }
            }
        }
    }

    /**
     * Fixed layout shared with readSaveBuffer: bytes 0 to 2 hold depth, player team and count, 3
     * to 226 the tallies, 227 to 258 pairs, and 259 to 322 the match list.
     */
    private static void writeSaveBuffer() {
        saveBuffer[0] = (byte)depth;
        saveBuffer[1] = (byte)playerTeam;
        saveBuffer[2] = (byte)blockCount;

        for (int idx = 0; idx < 32; idx ++) {
            System.arraycopy(blockStates[idx], 0, saveBuffer, 3 + idx * 7, 7);
        }

        System.arraycopy(pairs, 0, saveBuffer, 227, 32);
        System.arraycopy(bitStream, 0, saveBuffer, 259, 64);

        // Bytes 323 to 358 hold difficulty, levelIndex, the 32 glyphData values, the match-list
        // flag and lastByte.
        saveBuffer[323] = (byte)difficulty;
        saveBuffer[324] = (byte)levelIndex;

        for (int idx = 0; idx < 32; idx ++)
            saveBuffer[325 + idx] = (byte)(glyphData[idx]);

        if (bitStreamDone)
            saveBuffer[357] = 1;
        else
            saveBuffer[357] = 0;

        saveBuffer[358] = lastByte;

        // The name field is 10 bytes, cleared first so a shorter name leaves zeros that end the
        // read in readSaveBuffer; each char is cut down to its low byte.
        for (int idx = 0; idx < 10; idx ++)
            saveBuffer[359 + idx] = 0;
        if (enteredName != null)
            for (int idx = 0; idx < enteredName.length(); idx ++)
                saveBuffer[359 + idx] = (byte)(enteredName.charAt(idx));

        // Only competitionMode 2 appends the schedule, blockCount bytes per row from offset 369;
        // this is why that mode's buffer is 1393 bytes.
        if (competitionMode == 2) {
            for (int idx = 0; idx < blockCount; idx ++)
                System.arraycopy(pairTable[idx], 0, saveBuffer, 369 + idx * blockCount, blockCount);
        }
    }

    /**
     * Reverses writeSaveBuffer and relies on competitionMode already being set, because the table
     * section is read only in mode 2.
     */
    private static void readSaveBuffer() {

        depth = saveBuffer[0];
        boundary[0] = playerTeam = saveBuffer[1];
        blockCount = saveBuffer[2];

        for (int idx = 0; idx < 32; idx ++) {
            System.arraycopy(saveBuffer, 3 + idx * 7, blockStates[idx], 0, 7);
        }

        System.arraycopy(saveBuffer, 227, pairs, 0, 32);
        System.arraycopy(saveBuffer, 259, bitStream, 0, 64);

        difficulty = saveBuffer[323];
        // The round length is recomputed here rather than saved, from the restored difficulty.
        roundTimeMs = timeLimits[difficulty]*60*1000;

        levelIndex = saveBuffer[324];
        for (int idx = 0; idx < 32; idx ++)
            glyphData[idx] = (byte)(saveBuffer[325 + idx]);

        if (saveBuffer[357] == 1)
            bitStreamDone = true;
        else
            bitStreamDone = false;

        lastByte = saveBuffer[358];

        enteredName = "";
        // Reads name bytes until a zero byte or 10 characters, whichever comes first.
        for (int idx = 0; idx < 10 && (char)saveBuffer[359 + idx] != '\0'; idx ++)
            enteredName = new StringBuffer().append(enteredName).append((char)saveBuffer[359 + idx]).toString();

        if (competitionMode == 2) {
            // The table is reallocated only after blockCount has been restored from byte 2, since
            // its size depends on that value.
            allocPairTable();
            for (int idx = 0; idx < blockCount; idx ++)
                System.arraycopy(saveBuffer, 369 + idx * blockCount, pairTable[idx], 0, blockCount);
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

            recordStore.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both arrays are recreated from blockCount, which discards any earlier schedule and ranking.
     */
    private static void allocPairTable() {
        pairTable = new byte[blockCount][blockCount];
        rankOrder = new byte[blockCount];
    }

    /**
     * Only the first blockCount rows are cleared, and the round counter restarts at 0.
     */
    private static void resetStats() {
        depth = 0;
        for (int i = 0; i < blockCount; i++)
            for (int j = 0; j < 7; j++)
                blockStates[i][j] = 0;
    }

    private static void initTeamOrder() {
        for (int i = 0; i < blockCount; i++)
            glyphData[i] = (byte)i;
    }

    // Fills pairTable[i][j] with the round in which teams i and j meet.
    private static void buildRoundRobin() {
        for (int i = 0; i < blockCount; i++)
            for (int j = 0; j < blockCount; j++)
                pairTable[i][j] = 0;
        // Row 0 meets team r in round r, so with 4 teams team 0 meets teams 1, 2 and 3 in rounds
        // 1, 2 and 3.
        for (byte row = 1; row < blockCount; row++)
            pairTable[0][row] = row;
        // Each later cell starts one round after the cell above it and wraps into the range 1 to
        // blockCount - 1.
        for (byte row = 1; row < blockCount - 1; row++) {
            for (int i = row + 1; i < blockCount; i++) {
                // If the candidate round is already used in column row by an earlier row, team row
                // already plays that round, so the value is raised by one and tested again.
                byte value = (byte)(pairTable[row - 1][i] + 1);
                int done = 0;
                while (done == 0) {
                    if (value > blockCount - 1)
                        value -= blockCount - 1;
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
     * Lists the matches of round depth and finds the player's opponent, so depth must be a round
     * already placed in pairTable.
     */
    private static void buildMatchList() {
        // Only the first 2 * blockCount bytes are reset, which is exactly blockCount / 2 matches
        // at four bytes each.
        for (int i = 0; i < blockCount*2; i++)
            bitStream[i] = -1;

        int i = 0;
        for (byte row = 0; row < blockCount; row++) {
            for (byte col = 0; col < blockCount; col++) {
                // The row team is stored first, so the lower index always comes first in each
                // match.
                if (pairTable[row][col] == depth) {
                    bitStream[4 * i] = row;
                    bitStream[4 * i + 1] = col;

                    // Whichever side of the match is the player's team, boundary[1] gets the other
                    // side.
                    if (bitStream[i * 4] == boundary[0])
                        boundary[1] = bitStream[i * 4 + 1];
                    else if (bitStream[i * 4 + 1] == boundary[0])
                        boundary[1] = bitStream[i * 4];
                    i++;
                }
            }
        }

        // The opponent's glyphData value is handed to loadSlot as the last step.
        loadSlot(1, glyphData[boundary[1]], 0);
    }

    /**
     * Scores every match of round depth through encodePair; the code credits a result of 3 to team
     * i, a result of 2 as a draw, and any other result to team j.
     */
    private static void updateStandings() {
        bitCount = 0;
        for (int i = 0; i < blockCount; i++)
            for (int j = 0; j < blockCount; j++)
                if (pairTable[i][j] == depth) {
                    byte result = encodePair(i, j);
                    // For result 3, byte 2 of i and byte 4 of j go up; for 2, byte 3 of both goes
                    // up; for 1, byte 4 of i and byte 2 of j go up.
                    blockStates[i][5 - result]++;
                    blockStates[j][1 + result]++;
                    // A win is worth 3 points and a draw 1 point to each team.
                    if (result == 3)
                        blockStates[i][1] += 3;
                    else if (result == 2) {
                        blockStates[i][1]++;
                        blockStates[j][1]++;
                    }
                    else
                        blockStates[j][1] += 3;
                }
        bitCount = bitCount;
    }

    /**
     * Ranks all teams with the same rule as drawStandings; rankOrder must be allocated first by
     * allocPairTable.
     */
    private static void sortRankOrder() {
        byte[] points = new byte[blockCount];
        short[] scores = new short[blockCount];

        for (int i = 0; i < blockCount; i++) {
            rankOrder[i] = (byte)i;
            points[i] = blockStates[i][1];
            scores[i] = readShort(blockStates[i], 5);
        }

        for (int i = 0; i < blockCount; i++) {
            for (int j = i + 1; j < blockCount; j++) {
                if (points[i] < points[j] || (points[i] == points[j] && scores[i] < scores[j])) {
                    short tmpPoints = (short)points[i];
                    points[i] = points[j];
                    points[j] = (byte)tmpPoints;
                    short tmpOrder = (short)rankOrder[i];
                    rankOrder[i] = rankOrder[j];
                    rankOrder[j] = (byte)tmpOrder;
                    short tmpScore = scores[i];
                    scores[i] = scores[j];
                    scores[j] = tmpScore;
                }
            }
        }

        // playerRank2 is zero-based, so 0 means the player's team tops the table.
        for (int i = 0; i < blockCount; i++)
            if (rankOrder[i] == boundary[0])
                playerRank2 = i;
    }

    /**
     * Builds the 266-byte record read back by unpackGameState.
     */
    private static void packGameState() {
        for (int idx = 0; idx < 144; idx ++)
            gameSaveBuffer[idx] = loadBuffer[idx];

        gameSaveBuffer[144] = (byte)pendingScreen;
        // Rows sit 12 bytes apart, and 11 bytes are copied from each row.
        for (int idx = 0; idx < 10; idx ++)
            System.arraycopy(hallOfFame[idx], 0, gameSaveBuffer, 145 + idx * 12, 11);
        // counter is stored in one signed byte, so a value of 200 reads back as -56.
        gameSaveBuffer[265] = (byte)(counter);
    }

    private static void unpackGameState() {
        for (int idx = 0; idx < 144; idx ++)
            loadBuffer[idx] = gameSaveBuffer[idx];

        pendingScreen = gameSaveBuffer[144];
        for (int idx = 0; idx < 10; idx ++)
            System.arraycopy(gameSaveBuffer, 145 + idx * 12, hallOfFame[idx], 0, 11);

        counter = gameSaveBuffer[265];
    }

    /**
     * Same open-or-seed pattern as syncRecordStore, using the fixed store "game_sav" and a fixed
     * 266-byte buffer.
     */
    private static void saveGame(boolean write) {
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

            recordStore.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the current result to the hall of fame and saves it at once; enteredName must be
     * non-null here.
     */
    private static void recordHallOfFame() {
        // While rows remain free the entry is appended at pendingScreen.
        if (pendingScreen < 10) {
            // The kind byte combines mode and layout, so competitionMode 2 with decodeState4 1
            // stores 4.
            hallOfFame[pendingScreen][0] = (byte)((competitionMode - 1) * 3 +decodeState4);
            hallOfFame[pendingScreen][1] = glyphData[boundary[0]];
            for (int idx = 0; idx < 10; idx++)
                hallOfFame[pendingScreen][2 + idx] = 0;
            for (int idx = 0; idx < enteredName.length(); idx++)
                hallOfFame[pendingScreen][2 + idx] = (byte)(enteredName.charAt(idx));

            pendingScreen++;
        }
        else {
            // When all 10 rows are used the oldest row 0 is dropped, the rest move up one, and the
            // new entry goes in row 9.
            for (int idx = 1;idx < 10; idx++)
                System.arraycopy(hallOfFame[idx], 0, hallOfFame[idx - 1], 0, 12);

            hallOfFame[9][0] = (byte)((competitionMode - 1) * 3 +decodeState4);
            hallOfFame[9][1] = glyphData[boundary[0]];
            for (int idx = 0; idx < 10; idx++)
                hallOfFame[9][2 + idx] = 0;
            for (int idx = 0; idx < enteredName.length(); idx++)
                hallOfFame[9][2 + idx] = (byte)(enteredName.charAt(idx));
        }
        // Persisting here keeps the saved hall of fame in step with every new entry.
        saveGame(true);
    }

    /**
     * Tracks a four-key sequence in cheatStep; once complete, cheatEnabled stays set for the rest
     * of the session, since nothing shown clears it.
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
            graphics.setClip(0, 0, 176, 220);
            graphics.setColor(0xFFFFFF);
            graphics.drawString("Cheat mode enabled", 0,0,0);
        }
    }

    /**
     * Draws and handles an overlay that replaces the whole screen; it is skipped while
     * Game.pauseState is non-zero and in competitionType 2 and 5.
     */
    private static void handleDebugMenu() {
        if (Game.pauseState != 0) {
            return;
        }
        if (competitionType == 2 || competitionType == 5)
            return;

        // This key toggles the overlay, so pressing it again closes it.
        if (isKeyPressed(2048)) {
            debugMenuOpen = !debugMenuOpen;
        }
        if (debugMenuOpen) {
            graphics.setClip(0, 0, 176, 220);
            graphics.setColor(0);
            graphics.fillRect(0, 0, 176, 220);
            graphics.setColor(0xFFFFFF);

            graphics.drawString("*: back", 0,0,0);
            graphics.drawString("1: power cut", 0,15,0);
            graphics.drawString("2: forza milan", 0,30,0);
            graphics.drawString("3: qiao inter", 0,45,0);
            graphics.drawString("4: streaker!", 0,60,0);
            // Each option closes the overlay after it runs, so one press triggers it once.
            if (isKeyPressed(128)) {
                currentMode = 4;
                nextTurn();
                debugMenuOpen = false;
            }
            else if (isKeyPressed(1)) {
                Game.restartPlay(1,1,0,0);
                Game.teams[0].score++;
                paintHeader();
                logEvent(0);

                Game.phase = 2;
                Game.goalScored = true;
                debugMenuOpen = false;
            }
            else if (isKeyPressed(2)) {
                Game.restartPlay(1,0,0,0);
                Game.teams[1].score++;
                paintHeader();
                logEvent(1);

                Game.phase = 2;
                Game.goalScored = true;
                debugMenuOpen = false;
            }
            else if (isKeyPressed(64)) {
                Game.streakerActive = true;
                debugMenuOpen = false;
            }
            return;
        }
    }

    /**
     * Canvas callback when the screen stops being shown; it resets channelTimerA and moves the
     * game to a different screen.
     */
    protected final void hideNotify() {
        isHidden = true;
        channelTimerA = 0;
        // During gameState 4 the game is moved to screen 3 with halfTime set.
        if (gameState == 4) {
            setScreenState(2);
            setScreen(3);
            halfTime = true;
        }
        else if (gameState == 2 && layoutMode == 50)
            setScreen(52);

        // Sound is stopped last, and any exception it throws is ignored so the callback always
        // completes.
        try {
            stopCurrentSound();
        }
        catch (Exception ex) {
        }
    }

    /**
     * Canvas callback when the screen is shown again; it clears isHidden and sets dirty2.
     */
    protected final void showNotify() {
        isHidden = false;
        dirty2 = true;

        // Returning to gameState 5 after the first run sets gameOver.
        if (gameState == 5 && !firstRun)
            gameOver = true;
    }
	
}
