/*
 * Draws bitmap-font text and digits, tracks key state, records match frames into a ring buffer and
 * plays them back, and loads team, player and formation data from binary resources into static
 * tables. Key events set bits in channelTimerA, and updateKeyEdges, run once per frame, turns
 * those levels into the pressed and released masks that the isKey* queries read. While gameState
 * is 4, beginRecording, recordSprite and flushRecording run in that order each frame to append one
 * frame, and playRecordedFrame later redraws frames from the same ring. loadDatabase must run
 * before loadSlot, loadRowEntries or decodeString, since they all index databaseBytes.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Text and number drawing, key input, recording and playback of frames, and loading of the
// game database and form data.
public final class GameCanvas extends Canvas implements Runnable {

    public static int counter;
    /**
     * Clock read by keyPressed to time successive presses of a key; isKeyTapped treats a gap under
     * 5 of its units as a tap.
     */
    public static long elapsedTime = 0L;
    /**
     * Value 4 turns on frame recording; value 2 changes the key mapping on layout 117 and lets key
     * presses play sound 10.
     */
    public static int gameState = 1;
    private static Graphics graphics;
    public static boolean active;
    public static String[] strings;
    static int[] values;
    static int[][] table;
    private static String objectsPath = "/o.bin";
    public static int layoutMode;
    public static int startLayout = 101;
    private static Image backgroundImage;
    private static Image headerImage;
    private static Image footerImage;
    private static Image barImage;
    private static Image panelImage;
    private static Image spriteImage;
    private static Image digitImage;
    /**
     * Font atlases: drawFontText picks images[fontIdx + atlas], each a vertical strip of glyph
     * rows shown one row at a time through the clip.
     */
    private static Image[] images = new Image[3];
    static Graphics bufferGraphics;
    static Graphics backGraphics;
    static Graphics overlayGraphics;
    private static int[] positions = new int[2];
    public static boolean needsRepaint = false;
    private static char[] inputChars = new char[10];
    private static final char[] keypadLetters = {'A', 'D', 'G', 'J', 'M', 'P', 'T', 'W', '['};
    public static int phaseCounter = 0;
    public static int savedAwayGoals = 0;
    public static int currentMode;
    public static int clockMinutes;
    public static int awayTeamId;
    protected static int clipX;
    protected static int clipY;
    /**
     * Per-font tables indexed by fontIdx 0 or 1: glyph row height, extra gap after each glyph, and
     * the advance for characters with no glyph, such as space.
     */
    static final byte[] fontLineHeights = {12, 5};
    static final byte[] flagBytes = {0, 1};
    static final byte[] fontSpaceWidth = {6, 3};
    /**
     * Ring of recorded frames, 2580 (0xA14) shorts; cycleA marks the oldest kept frame, cycleB the
     * write position and cycleC the playback position.
     */
    private static short[] recordBuffer = new short[2580];
    public static int cycleA;
    public static int cycleB;
    public static int cycleC;
    /**
     * Set once flushRecording has stored a frame; while false the ring counts as fully free even
     * when cycleA equals cycleB.
     */
    public static boolean leagueFinished;
    /**
     * One frame being built: length, camera x and y, then four shorts per sprite, so 131 shorts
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
     * Key masks: A holds keys down now, D the level seen at the previous updateKeyEdges, B the
     * keys that went down and C those that went up between those two calls.
     */
    private static int channelTimerA = 0;
    private static int channelTimerB = 0;
    private static int channelTimerC = 0;
    private static int channelTimerD = 0;
    /**
     * x position of the power bar marker, kept between 114 and 159 by drawLoadingBar.
     */
    public static int continueCount = 0;
    /**
     * Marker direction in drawLoadingBar: true adds the current actor's speed to the marker
     * position, false subtracts it.
     */
    public static boolean introDone = true;
    public static boolean sfxEnabled = false;
    private static Random random = new Random();
    public static int formCount = 0;
    public static byte[] formData;
    public static int option5 = 5;
    public static int option6 = 6;
    public static int option7 = 7;
    public static int option8 = 8;
    public static int option9 = 9;
    public static short[][] cells = new short[2][GameCanvas.menuIndex];
    /**
     * Up to 100 goal records of five bytes each: kind, player id, side, minute and awayTeamId,
     * filled by logEvent.
     */
    private static byte[][] goalEvents = new byte[100][5];
    static byte[] databaseBytes;
    private static String[] commentaryLines = new String[49];
    static String[] slotNames = new String[2];
    public static String[][] hintTexts = new String[2][11];
    public static String[] itemLabels = new String[11];
    /**
     * Seven bytes per player, 11 players per side, 2 sides: side s, player j starts at s × 77 + j
     * × 7.
     */
    public static byte[] itemFlags = new byte[154];
    public static byte[][] slotFlags = new byte[2][2];
    private static byte[] selectedSlots = new byte[2];
    private static byte[][] blockStates = new byte[32][7];
    private static byte[] glyphData = new byte[32];

    // Draws text with the bitmap font fontIdx, aligned by dir (0 left, 1 centre, 2 right); returns its width.
    private static int drawFontText(Graphics g, String word, int x, int y, int fontIdx, int dir, int atlas) {
        if (word == null) return 0;

        // Text is upper-cased before both measuring and drawing, so the width used for alignment
        // matches the glyphs drawn.
        String s = word.toUpperCase();
        int textWidth = measureText(s, fontIdx);
        int x08 = x;
        // Alignment shifts the start left: with dir 1, x 88 and width 40 the text starts at 68;
        // with dir 2 it starts at 48.
        if (dir == 1) {
            x08 = x - (textWidth >> 1);
        } else if (dir == 2) {
            x08 = x - textWidth;
        }
        // The clip is one glyph row high, so drawing the whole strip image with an upward offset
        // shows only the wanted glyph.
        g.setClip(x08, y, textWidth + 20, fontLineHeights[fontIdx]);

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
                    x08 += fontSpaceWidth[fontIdx];
                } else {
                    // Symbol rows are stepped 5 pixels apart whatever the font, and each symbol
                    // advances by its width entry plus one.
                    g.drawImage(images[fontIdx + atlas], x08, y - (36 + symIdx) * 5, 20);
                    x08 += kitColors[fontIdx][36 + symIdx] + 1;
                }
            } else {
                // Glyph idx sits idx row heights down the strip, so idx 3 in font 0 is drawn 36
                // pixels above y to bring that row into the clip.
                g.drawImage(images[fontIdx + atlas], x08, y - idx * fontLineHeights[fontIdx], 20);
                x08 += kitColors[fontIdx][idx] + flagBytes[fontIdx];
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
        drawWrappedText(strings[199 + Game.stage - 1], 88, 180, 10, 1, 1);
    }

    // Draws the menu header/footer bars with optional bottom caption.
    private static void drawTitleBar(String s) {
        // Resets the clip to the full 176 × 220 screen, since text drawing leaves a narrow clip
        // behind.
        graphics.setClip(0, 0, 176, 220);
        graphics.setColor(0);
        // Black bands cover rows 0 to 26 at the top and 207 to 219 at the bottom.
        graphics.fillRect(0, 0, 176, 27);
        graphics.setColor(0);
        graphics.fillRect(0, 207, 176, 13);
        if (s != null) {
            // The caption is right-aligned at x 168 in font 1 inside the bottom band.
            drawFontText(graphics, s, 168, 210, 1, 2, 0);
        }
    }

    // =================== replay recorder ===================

    // Starts a new frame with the camera position.
    public static final void beginRecording() {
        // Recording happens only in gameState 4 and under the same Game condition that
        // recordSprite and flushRecording test.
        if (gameState == 4) {
            if (Game.clipY == 0 || Game.subState == 9 || (Game.clipY == 1 && Game.subState == 0 && Game.stateTimer <= 14)) {
                // Resets the frame to its three header slots; slot 0 is filled with the length at
                // flush time.
                frameLength = 3;
                frameBuffer[1] = (short) clipX;
                frameBuffer[2] = (short) clipY;
            }
        }
    }

    // Packs one sprite's state into the frame buffer.
    public static final void recordSprite(int sprite, int x, int y, boolean flipX, boolean flipY, int frame, int bank) {
        if (gameState == 4) {
            if (Game.clipY == 0 || Game.subState == 9 || (Game.clipY == 1 && Game.subState == 0 && Game.stateTimer <= 14)) {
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
            if (Game.clipY == 0 || Game.subState == 9 || (Game.clipY == 1 && Game.subState == 0 && Game.stateTimer <= 14)) {
                int waitCycles = 0;
                // Free space in the ring: when the write position is past the oldest frame, or
                // nothing is stored yet, it is the wrap-around gap; e.g. cycleA 100 and cycleB
                // 2000 leave 2580 − 2000 + 100 = 680 shorts.
                if (cycleA < cycleB || !leagueFinished) {
                    waitCycles = 0xA14 - cycleB + cycleA;
                } else {
                    waitCycles = cycleA - cycleB;
                }
                // Drops whole frames from the oldest end, stepping by each frame's stored length,
                // until the new frame fits; cycleA wraps at 2580.
                while (waitCycles < frameLength) {
                    waitCycles += recordBuffer[cycleA];
                    cycleA += recordBuffer[cycleA];
                    if (cycleA >= 0xA14) {
                        cycleA -= 0xA14;
                    }
                }
                // The stored length lets both eviction and playback step from one frame to the
                // next.
                frameBuffer[0] = (short) frameLength;
                if (cycleB + frameLength < 0xA14) {
                    System.arraycopy(frameBuffer, 0, recordBuffer, cycleB, frameLength);
                    cycleB += frameLength;
                } else {
                    // A frame that reaches or crosses the end of the ring is split into two
                    // copies; an exact fit at the end lands here with an empty second copy and
                    // leaves cycleB at 0.
                    int tail = 0xA14 - cycleB;
                    System.arraycopy(frameBuffer, 0, recordBuffer, cycleB, tail);
                    System.arraycopy(frameBuffer, tail, recordBuffer, 0, frameLength - tail);
                    cycleB = frameLength - tail;
                }
                leagueFinished = true;
            }
        }
    }

    // Plays one buffered frame; returns whether the ring is empty.
    public static final boolean playRecordedFrame() {
        // Playback has caught up with the write position, so there is nothing left to show.
        if (cycleC == cycleB) {
            return true;
        }
        // start stall
        long wait1 = System.currentTimeMillis() + 80L;
        // Busy-waits until 80 ms after the call started, pacing playback to one frame per call.
        while (System.currentTimeMillis() < wait1) {}
        // Clears the whole screen before the frame is redrawn.
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 220);
        // ring read -> frame
        frameLength = recordBuffer[cycleC];
        // Reads the frame from cycleC, splitting the copy when it wraps past the end of the
        // 2580-short ring, as flushRecording split it when writing.
        if (cycleC + frameLength < 0xA14) {
            System.arraycopy(recordBuffer, cycleC, frameBuffer, 0, frameLength);
        } else {
            int copyLen = 0xA14 - cycleC;
            System.arraycopy(recordBuffer, cycleC, frameBuffer, 0, copyLen);
            System.arraycopy(recordBuffer, 0, frameBuffer, copyLen, frameLength - copyLen);
        }
        // Advances the playback position past the frame, modulo the ring size.
        cycleC += frameLength;
        if (cycleC >= 0xA14) {
            cycleC -= 0xA14;
        }
        // end ring read
        drawTiles(frameBuffer[1], frameBuffer[2]);
        // After the three header shorts each sprite uses four: the high byte picks the Sprite set,
        // the low byte its bank, bit 0 of x and y carries the flips, and the fourth value is the
        // frame.
        for (int j = 3; j < frameLength; j += 4) {
            int side  = frameBuffer[j] >> 8;
            int slot  = frameBuffer[j] & 0xFF;
            int px    = frameBuffer[j + 1] >> 1;
            int py    = frameBuffer[j + 2] >> 1;
            boolean fx = (frameBuffer[j + 1] & 1) == 1;
            boolean fy = (frameBuffer[j + 2] & 1) == 1;
            short flags = frameBuffer[j + 3];
            Sprite.sprites[side].draw(graphics, px, py, fx, fy, flags, slot);
        }
        // False means a frame was drawn and more may follow.
        return false;
    }

    // =================== input state ===================

    // Derives edge-triggered masks from levels.
    private static void updateKeyEdges() {
        // Must run once per frame before the isKey* queries; e.g. previous level 0b01 and current
        // 0b11 give pressed 0b10 and released 0.
        channelTimerB = ~channelTimerD & channelTimerA; // pressed
        channelTimerC = channelTimerD & ~channelTimerA; // released
        channelTimerD = channelTimerA;                  // level
    }

    // Sets the key's bit and records the time since its previous press.
    protected final void keyPressed(int keycode) {
        int bit = mapKeyCode(keycode);
        // The level bit is set even when press timing is skipped below.
        channelTimerA |= bit;
        // On layout 117 of state 2 some keys map to bits 14 or 15, beyond the 14 timing slots, and
        // timing is skipped for every key in that layout.
        if (gameState == 2 && layoutMode == 117) {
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
        channelTimerA &= ~bit;
    }

    // True while any key in mask is down.
    public static final boolean isKeyHeld(int mask) {
        if ((channelTimerA & mask) != 0) {
            return true;
        }
        return false;
    }

    // True when a key in mask went down; in state 2 some presses also play sound 10.
    public static final boolean isKeyPressed(int mask) {
        // In state 2 a new press in mask that also includes any of bits 256, 4096 or 8192 (12544)
        // plays sound 10, except on layout 117 when the pressed mask is exactly 256; each matching
        // call plays it again.
        if (gameState == 2 && (layoutMode != 117 || channelTimerB != 256) && (channelTimerB & mask) != 0
                && (channelTimerB & 12544) != 0) {
            playSound(10);
        }
        if ((channelTimerB & mask) != 0) {
            return true;
        } else {
            return false;
        }
    }

    // True when a key in mask went up.
    public static final boolean isKeyReleased(int mask) {
        if ((channelTimerC & mask) != 0) {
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
            case -5: return gameState == 2 && layoutMode == 117 ? 8192 : 256; // select
            case 54:
                if (gameState == 2 && layoutMode == 117) {
                    return 32768;
                }
                return 4;
            case -4: return 4;                      // right
            case 48: return 1024;                   // '0'
            case 53: return 256;                    // '5'
            case 52:
                if (gameState == 2 && layoutMode == 117) {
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
private static void drawLoadingBar() {

    // The bar shows only when Game.clipY is 0 or Game.freeMode is set, no controlled actor is
    // busy, the current actor is active and Actor.mode differs from Actor.rangeEnd, which also
    // keeps the divisions below from dividing by zero.
    sfxEnabled = ((Game.clipY == 0 || Game.freeMode)
            && (Actor.controlledActor == null || Actor.controlledActor.teamInfo.state == 0)
            && Actor.currentActor != null
            && Actor.currentActor.isActive()
            && Actor.mode != Actor.rangeEnd);

    if (!sfxEnabled) {
        return;
    }

    int i = 0;

    // The fill's width and left edge scale with the range between Actor.mode and Actor.rangeEnd;
    // the width is first cut so the fill ends at the bar's right end, 159.
    int span = 875520 / (Actor.rangeEnd - Actor.mode);
    int startX = 114 + (-9728 - Actor.mode) * 45 / (Actor.rangeEnd - Actor.mode);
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

    graphics.setColor(16777215);
    graphics.drawRect(113, 206, 46, 6);

    // Only a 13 × 6 window at x 160 shows barImage, drawn with an offset so the chosen piece lands
    // in that window.
    graphics.setClip(160, 206, 13, 6);
    graphics.drawImage(barImage, 114, 177, 0);

    graphics.setClip(0, 0, 176, 220);
    graphics.setColor(16754250);
    graphics.fillRect(startX, 207, width, 5);

    // marker movement
    if (Actor.actionState != 3 && (Actor.currentActor == null || Actor.currentActor.action != 4)
            || Game.clipY != 0 && Game.subState != 8) {
        // The marker stops while Actor.actionState is 3 or the current actor's action is 4, unless
        // clipY is non-zero and subState is not 8; currentActor is non-null here by the visibility
        // check. It bounces: reaching 114 turns it right, reaching 159 turns it left.
        continueCount += introDone ? Actor.currentActor.speed : -Actor.currentActor.speed;

        if (continueCount <= 114) {
            continueCount = 114;
            introDone = true;
        } else if (continueCount >= 159) {
            continueCount = 159;
            introDone = false;
        }
    }

    // A 7-pixel window centred on the marker shows the marker piece of barImage.
    graphics.setClip(continueCount - 3, 206, 7, 7);
    graphics.drawImage(barImage, continueCount - 3 - 61, 183, 0);
}
    // =================== big-endian multi-byte readers ===================

    public static final int readInt(byte[] b, int o) {
        // Big-endian: bytes 01 02 03 04 give 0x01020304; masking with 0xFF stops sign extension of
        // each byte.
        return (b[o] & 0xFF) << 24 | (b[o + 1] & 0xFF) << 16 | (b[o + 2] & 0xFF) << 8 | b[o + 3] & 0xFF;
    }

    public static final short readShort(byte[] b, int o) {
        // High byte first; values from 0x8000 up come back negative after the cast.
        return (short) ((b[o] & 0xFF) << 8 | b[o + 1] & 0xFF);
    }

    // =================== little-endian reader ===================

    public static final int readIntLittle(byte[] b, int o) {
        // The same bytes 01 02 03 04 read here give 0x04030201.
        return (b[o + 3] & 0xFF) << 24 | (b[o + 2] & 0xFF) << 16 | (b[o + 1] & 0xFF) << 8 | b[o] & 0xFF;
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

    // floor(log2(v)) via unrolled binary search.
    public static final int floorLog2(int i) {
        int result;
        int bound;
        // Each step halves the range of exponents; e.g. 1000: bound 256 passes (8, bound 4096),
        // 4096 fails (bound 1024), 1024 fails (bound 512), 512 passes, result 9. Inputs 0 and 1
        // both give 0.
        if (i >= 65536) {
            result = 16;
            bound = 16777216;
        } else {
            result = 0;
            bound = 256;
        }
        if (i >= bound) {
            result += 8;
            bound <<= 4;
        } else {
            bound >>= 4;
        }
        if (i >= bound) {
            result += 4;
            bound <<= 2;
        } else {
            bound >>= 2;
        }
        if (i >= bound) {
            result += 2;
            bound <<= 1;
        } else {
            bound >>= 1;
        }
        if (i >= bound) {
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
        int j = x <= y ? x : y;
        // Approximates max + 3/8 × min with shifts; e.g. (100, 40) gives 140 − 20 − 10 + 5 = 115
        // against a true 107.7.
        int i = (x + y) - (j >> 1) - (j >> 2) + (j >> 3);
        return i;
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
    public static final int toScreenCoords(int x, int y) {
        // Maps the two pitch axes to two components with fixed ratios, then doubles the second
        // with (b << 8) / 128 before taking the approximate length.
        int a = 1344 * x / 1056 + 816 * y / 672;
        int b = -448 * x / 1056 + (272 * y) / 672;
        return approximateLength(a, (b << 8) / 128);
    }

    // True when point p projects onto the segment between a and b.
    public static final boolean isOppositeSides(int px, int py, int ax, int ay, int bx, int by) {
        int a = ax - bx;
        int b = ay - by;
        // c is minus the dot product of a − b with p, so temp and d are the dot products of a − b
        // with a − p and b − p; differing signs mean p's projection falls between a and b.
        int c = (bx * px - ax * px) + (by * py - ay * py);
        int temp = a * ax + b * ay + c;
        int d = a * bx + b * by + c;
        return (temp > 0) ^ (d > 0);
    }

    // True when point p lies within radius of the segment a-b.
    public static final boolean isSegmentHit(int px, int py, int ax, int ay, int bx, int by, int radius) {
        int dx = ax - bx;
        int dy = ay - by;
        int c = (bx * px - ax * px) + (by * py - ay * py);
        boolean b1 = dx * ax + dy * ay + c > 0;
        boolean b2 = dx * bx + dy * by + c > 0;
        if (b1 ^ b2) {
            // d2 is the cross product of a − b with p − b, i.e. the distance from p to the line
            // times the segment length, so comparing it with radius × approximate length tests
            // distance < radius without a division.
            int d2 = Math.abs(-dy * px + dx * py + (bx * ay - ax * by));
            int d1 = radius * approximateLength(dx, dy);
            if (d2 < d1) {
                return true;
            }
        }
        return false;
    }

    // Integer sqrt via Newton-Raphson, 8.8 fixed point.
    public static final int integerSqrt(int a) {
        int i = a;
        while (true) {
            // Newton step for i² = 256 × a, so the result is 16 × √a; iteration stops once a step
            // changes i by less than 256. For a = 256 the first step gives 256 again.
            int j = i + (a / i << 8) >> 1;
            if ((i >= j ? i - j : j - i) < 256) {
                return i;
            }
            i = j;
        }
    }

    // =================== debug ===================

    // Prints a label followed by the current heap usage.
    public static final void debugPrintMemory(String s) {
        // Used heap is total minus free memory at the moment of the call.
        System.out.println(s + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()));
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
    public static final void countHit(int i, int j) {
        cells[i][j]++;
    }

    // Records one goal event; at most 100 are kept.
    public static final void logEvent(int kind) {
        Actor team;
        // Mode 99 credits Game.lastActor, other modes the selected actor.
        if (currentMode == 99) {
            team = Game.lastActor;
        } else {
            team = Actor.selectedActor;
        }
        // The slot is total goals minus one, so the caller must already have counted this goal;
        // the first goal fills slot 0 and goals past the 100th are dropped.
        int slot = (Game.lastTickTime.goals + Game.awayTeam.goals) - 1;
        if (slot >= 100) return;
        goalEvents[slot][0] = (byte) kind;
        goalEvents[slot][2] = (byte) team.teamInfo.side;
        // Modes 3 and 4 store the minute plus 90, mode 99 stores −1, and other modes the clock
        // minute as is.
        int half = currentMode == 3 || currentMode == 4 ? 1 : 0;
        if (half != 0) {
            goalEvents[slot][3] = (byte) (90 + clockMinutes);
        } else if (currentMode == 99) {
            goalEvents[slot][3] = (byte) -1;
        } else {
            goalEvents[slot][3] = (byte) clockMinutes;
        }
        goalEvents[slot][4] = (byte) awayTeamId;
        if (team.teamInfo.side == 0) {
            // For side 0 the player id is found by matching the same String instance (==) in
            // hintTexts[0]; with no match byte 1 keeps its earlier value. Side 1 stores
            // playerIndex directly.
            for (int id = 0; id < 11; id++) {
                if (itemLabels[team.playerIndex] == hintTexts[0][id]) {
                    goalEvents[slot][1] = (byte) id;
                    break;
                }
            }
        } else {
            goalEvents[slot][1] = (byte) team.playerIndex;
        }
        // The selected actor's rating rises by 5 when kind equals the credited actor's side and
        // falls by 5 otherwise.
        if (kind == team.teamInfo.side) {
            Actor.selectedActor.rating = Actor.selectedActor.rating + 5;
        } else {
            Actor.selectedActor.rating = Actor.selectedActor.rating - 5;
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
            commentaryLines[i] = new String(databaseBytes, 49 + 16 * i + 3, 3);
        }
    }

    private static int blockCount = 0;

    // Copies each block's first byte from the database.
    private static void resetBlocks() {
        for (int i = 0; i < blockCount; i++) {
            // glyphData[i] is an offset into databaseBytes; the byte there becomes the first state
            // byte of block i.
            blockStates[i][0] = databaseBytes[glyphData[i]];
        }
    }

    // Loads team slot slotIndex into side `side`: name, kit, settings and its eleven players.
    static final void loadSlot(int side, int slotIndex, int subIndex) {
        // Record layout: 0–1 name offset, 2 name length, 3–5 short name (skipped), 6–8 and 9–11
        // two kit triples, 12 a side setting, 13–14 first player row, 15 flag bits.
        int i = 49 + (slotIndex * 16);

        short nameRecord = readShort(databaseBytes, i);
        i += 2;

        byte nameLength = (byte) (databaseBytes[i] & 0xFF);
        i += 1;

        slotNames[side] = decodeString(nameRecord, nameLength);
        i += 3;

        byte seasonId = (byte) (databaseBytes[i] & 0xFF);
        i += 1;
        byte trophyId = (byte) (databaseBytes[i] & 0xFF);
        i += 1;
        byte difficulty = (byte) (databaseBytes[i] & 0xFF);
        i += 1;

        byte seasonId2 = (byte) (databaseBytes[i] & 0xFF);
        i += 1;
        byte trophyId2 = (byte) (databaseBytes[i] & 0xFF);
        i += 1;
        byte difficulty2 = (byte) (databaseBytes[i] & 0xFF);
        i += 1;

        // The setting goes to Game.lastTickTime for side 0 and Game.awayTeam for side 1, and is
        // also kept in phaseCounter or savedAwayGoals.
        if (side == 0) {
            phaseCounter = (byte) (databaseBytes[i] & 0xFF);
            Game.lastTickTime.applySetting(phaseCounter);
        } else {
            savedAwayGoals = (byte) (databaseBytes[i] & 0xFF);
            Game.awayTeam.applySetting(savedAwayGoals);
        }
        i += 1;

        // Slot 48 passes kit id −1 or −2 and stores that as the selected slot; other slots pass 19
        // and store the triple's first byte. subIndex 0 picks the first triple, any other value
        // the second.
        if (slotIndex == 48) {
            if (subIndex == 0) {
                selectedSlots[side] = -1;
                Sprite.loadKit(side, -1, seasonId, trophyId, difficulty);
            } else {
                selectedSlots[side] = -2;
                Sprite.loadKit(side, -2, seasonId2, trophyId2, difficulty2);
            }
        } else {
            if (subIndex == 0) {
                selectedSlots[side] = (byte) seasonId;
                Sprite.loadKit(side, 19, seasonId, trophyId, difficulty);
            } else {
                selectedSlots[side] = (byte) seasonId2;
                Sprite.loadKit(side, 19, seasonId2, trophyId2, difficulty2);
            }
        }

        short playerRow = readShort(databaseBytes, i);
        i += 2;
        loadRowEntries(side, playerRow);

        byte flag = databaseBytes[i];
        // Bits 4–5 and bits 0–1 of the last record byte become the side's two flags, each 0 to 3.
        slotFlags[side][0] = (byte) ((flag >> 4) & 3);
        slotFlags[side][1] = (byte) (flag & 3);
    }

    // Reads the eleven players of one side, starting at player record rowIndex.
    static final void loadRowEntries(int side, int rowIndex) {
        for (int j = 0; j < 11; j++) {
            int k = j * 7 + side * 77;
            // rowIndex is 1-based: row 1 sits at offset 833, and player j reads record rowIndex +
            // j − 1.
            int m = 4 * ((rowIndex + j) - 1) + 833;

            short nameRecord = readShort(databaseBytes, m);
            m += 2;

            // The low three bits plus 4 give a name length of 4 to 11 bytes.
            int nameLength = (databaseBytes[m] & 7) + 4;
            m += 1;

            hintTexts[side][j] = decodeString(nameRecord, nameLength);

            short packed = databaseBytes[m];

            // Four 2-bit fields stored as 3 − value; e.g. packed 0x1B holds 3, 2, 1, 0 from the
            // low bits and stores 0, 1, 2, 3. Masking after the shift gives the same fields even
            // when the byte is negative.
            itemFlags[0 + k] = (byte) (3 - (packed & 3));
            itemFlags[1 + k] = (byte) (3 - ((packed >> 2) & 3));
            itemFlags[2 + k] = (byte) (3 - ((packed >> 4) & 3));
            itemFlags[3 + k] = (byte) (3 - ((packed >> 6) & 3));
            // The fifth byte is random from 0 to 4; the last two of the seven bytes are not
            // written here.
            itemFlags[4 + k] = (byte) randomRange(0, 4);
        }
    }

    // =================== resource / string helpers ===================

    // Opens path as a classpath resource and fills dst from offset 0; returns bytes read or -1.
    public static final int readResourceBytes(String path, byte[] dst) {
        Object bis = null;
        try {
            // The path is resolved as an absolute resource through String's class.
            InputStream in = path.getClass().getResourceAsStream(path);
            if (in == null);
            // A single read call fills dst from offset 0; its count, which may be under
            // dst.length, is returned.
            int n = ((InputStream) in).read(dst);
            ((InputStream) in).close();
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

}
