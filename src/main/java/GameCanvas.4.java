/*
 * Draws the static screens and HUD pieces of a 176 by 220 game display: a splash or notice screen
 * with a progress bar, a matchup intro whose text steps forward as frameCounter rises, an in-match
 * scoreboard with goal info, timed popups and stat lines, menu list boxes, a formation mini-map
 * and sliders. Every helper draws through the one shared static graphics field, so that field must
 * hold the current Graphics before any of them runs. Text comes from the strings, eventTexts,
 * hintTexts and itemLabels tables, and match state is read from Game. Helpers that narrow the clip
 * leave it narrowed, which is why almost every fill first resets the clip to the full screen.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    // UI sizing
    private static final int SCREEN_WIDTH = 176;
    private static final int SCREEN_HEIGHT = 220;
    private static final int CENTER_X = 88;
    private static final int CENTER_Y = 80;

    // Core
    public static int frameCounter = 0;
    private static Graphics graphics;
    /**
     * Indexed text table; the drawing code reads fixed slots such as 70, 138, 185 and 186 onward.
     */
    public static String[] strings;
    /**
     * Compared with 0x78 in drawListBox and 0x69 in drawMiniMap to change how rows and the
     * selected player are drawn.
     */
    public static int layoutMode;
    public static int delay = 101;
    /**
     * While true, drawNotice shows the logo splash and drawProgressBar makes bars 9 pixels tall
     * instead of 8.
     */
    private static boolean firstRun = true;
    private static boolean enabled = true;

    // Rendering
    private static Image logoImage;
    /**
     * Source strip for drawSlider, drawn shifted up so only a 6-pixel band of it falls inside the
     * clip.
     */
    private static Image barImage;
    private static Image iconImage;

    // Menu state
    private static int selectedIndex;
    public static int centerX = CENTER_X;
    public static int centerY = CENTER_Y;
    public static int rowSpacing = 18;
    public static int topMargin = 30;

    // Game mode + camera offsets
    public static int currentMode;
    public static int competitionType;

    // Intro/HUD icons
    private static Image ballImage2;
    public static int cameraY;
    protected static int bgY;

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
     * One-shot flag: drawNotice paints the blue screen and strings[70] once, then clears it, so
     * later frames only redraw the progress box on top.
     */
    private static boolean gameOver = false;

    /**
     * Set by drawListBox to the top y of its first row (box y + 2); every row is placed from it.
     */
    private static int lastSaveSlot;

    // Indices into cells used for the percentage stats (value, total)
    public static int ratioStatA = 6;
    public static int ratioTotalA = 7;
    public static int ratioStatB = 8;
    public static int ratioTotalB = 9;

    /**
     * Three offsets added to 186 to choose the description string that drawMatchup shows in each
     * 15-frame stretch.
     */
    private static int[] menuOptions = new int[3];
    /**
     * Per-team stat rows; row 0 and row 1 match the side index used by drawStatLine.
     */
    public static short[][] cells = new short[2][GameCanvas.menuIndex];
    /**
     * One row per goal, up to 100; drawScoreboard compares columns 0 and 2 for an own goal, uses
     * column 1 as a name index, and prints columns 3 and 4 as x:yy.
     */
    private static byte[][] goalEvents = new byte[100][5];
    /**
     * The two team names, index 0 and 1, used in the VS line, the scoreboard and the stat line.
     */
    static String[] eventTexts = new String[2];
    /**
     * Row 0 holds the 11 lines cycled in drawMatchup; row 1 holds the names used for goal events
     * whose side column is non-zero.
     */
    public static String[][] hintTexts = new String[2][11];
    /**
     * Names used for goal events whose side column is 0.
     */
    public static String[] itemLabels = new String[11];

    /**
     * Draws the loading screen for the current frame and does nothing while frameCounter is 0. On
     * the first run it shows the centred logo with a bar out of 31 that starts 9 steps ahead, so
     * frameCounter 11 fills 80 * 20 / 31 = 51 pixels. Otherwise it draws a boxed title from
     * strings[185] with a bar out of 22 below it; the rest of the screen is cleared only on the
     * one gameOver frame.
     */
    private static void drawNotice() {
        if (frameCounter == 0)
            return;

        if (firstRun) {
            // Splash screen with logo
            graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            graphics.setColor(0);
            graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            graphics.drawImage(logoImage, CENTER_X, CENTER_Y, 17);
            drawProgressBar(48, 150, 80, frameCounter + 9, 31);
        } else {
            // Game over / notice screen
            if (gameOver) {
                graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                graphics.setColor(COLOR_BLUE);
                graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                drawFontText(graphics, strings[70], 88, 65, 1, 1, 0);
                gameOver = false;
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
        // slot is 186 plus menuOptions[frameCounter / 15], so frames 1-14, 15-29 and 30-44 use
        // entries 0, 1 and 2.
        graphics.setColor(COLOR_WHITE);

        // Title
        drawFontText(graphics, strings[138], CENTER_X, MATCHUP_START_Y + 7, 1, 1, 0);

        // Wrapped description text
        drawWrappedText(strings[186 + menuOptions[frameCounter / 15]], 20, MATCHUP_START_Y + 30, 15, 1, 0);

        // Team names, then hints changing every 3 frames
        final int VS_Y = 85;
        // Competition types 2 and 5 show a fixed line in place of the team names and hints.
        if (competitionType == 2) {
            drawFontText(graphics, strings[23], CENTER_X, VS_Y + 55, 1, 1, 0);
        } else if (competitionType == 5) {
            drawFontText(graphics, strings[30], CENTER_X, VS_Y + 55, 1, 1, 0);
        } else {
            // Frames 1-9 show the VS line, and only once eventTexts[0] is set.
            if (frameCounter < 10) {
                if (eventTexts[0] != null)
                    drawFontText(graphics, eventTexts[0] + "   VS   " + eventTexts[1], CENTER_X, VS_Y + 55, 1, 1, 0);
            } else {
                // Frame 10 maps to hint 0 and frame 13 to hint 1; from frame 43 the index reaches
                // 11 and nothing is drawn, which keeps it inside hintTexts[0].
                int idx = (frameCounter - 10) / 3;
                if (idx < 11)
                    drawFontText(graphics, hintTexts[0][idx], CENTER_X, VS_Y + 55, 1, 1, 0);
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
        graphics.setColor(16777215);
        graphics.fillRect(0, y, 176, 1);

        // Body (black)
        graphics.setColor(0);
        graphics.fillRect(0, y + 1, 176, height - 2);

        // Bottom border (white)
        graphics.setColor(16777215);
        graphics.fillRect(0, y + height - 1, 176, 1);
    }

    /**
     * Shows a banner with the ball icon and text only inside a gameSpeed window: 10 to 240
     * inclusive when Game.clipY is 6, otherwise 210 to 240. Outside that window nothing is drawn.
     */
    private static void drawPopup(String text) {
        // Check visibility conditions
        if (Game.clipY == 6) {
            if (Game.gameSpeed < 10 || Game.gameSpeed > 240)
                return;
        } else {
            if (Game.gameSpeed < 210 || Game.gameSpeed > 240)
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
        graphics.drawImage(ballImage2, iconX, iconY, 0);

        // Draw text
        drawFontText(graphics, text, 65, 80, 0, 1, 0);
    }

    /**
     * Draws the match box under the pitch: team icons and names, the two scores around a dash, and
     * an info line. It does nothing when competitionType is 2.
     */
    private static void drawScoreboard() {
        // Skip in certain modes
        if (competitionType == 2)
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
        drawIcon(0, flagX, flagY);
        drawIcon(1, flagX + 84, flagY);

        // Draw team names
        final int TEXT_Y = 176;
        drawFontText(graphics, eventTexts[0], X + 4, TEXT_Y, 1, 0, 0);
        drawFontText(graphics, eventTexts[1], X + 120, TEXT_Y, 1, 2, 0);

        // Draw scores (flashing current shooter)
        int AWAY_X = 90;
        int scoreY = Y + 2;
        // While Game.clipY is 1, the score of the team other than Game.side blinks, showing for
        // gameSpeed % 6 of 0-2 and hiding for 3-5; the home score stays steady when side is 0 and
        // the away score when side is 1.
        if (Game.clipY != 1 || Game.side == 0 || Game.gameSpeed % 6 < 3)
            drawNumber(graphics, "" + Game.homeTeam.count, AWAY_X - 9, scoreY, 2);

        if (Game.clipY != 1 || Game.side == 1 || Game.gameSpeed % 6 < 3)
            drawNumber(graphics, "" + Game.awayTeam.count, AWAY_X + 9, scoreY, 0);

        drawFontText(graphics, "-", AWAY_X, scoreY, 0, 1, 0);

        // Match info
        String infoText = "";
        // The latest goal is row total goals - 1, so a 2-1 score reads row 2; the index is capped
        // at 99 to stay inside the 100 rows.
        if (Game.clipY == 1 && Game.stage != 3) {
            int homeCount = Game.homeTeam.count + Game.awayTeam.count - 1;
            if (homeCount >= 100)
                homeCount = 99;

            // Goal scorer text; "OG " marks an own goal
            String scoreText;
            // Columns 0 and 2 differ for an own goal; in that case column 2 picks the name list,
            // otherwise column 0 does, and column 1 is the index into it.
            if (goalEvents[homeCount][0] != goalEvents[homeCount][2]) {
                scoreText = "OG ";
                if (goalEvents[homeCount][2] == 0)
                    scoreText = scoreText + itemLabels[goalEvents[homeCount][1]] + " ";
                else
                    scoreText = scoreText + hintTexts[1][goalEvents[homeCount][1]] + " ";
            } else {
                scoreText = "";
                if (goalEvents[homeCount][0] == 0)
                    scoreText = scoreText + itemLabels[goalEvents[homeCount][1]] + " ";
                else
                    scoreText = scoreText + hintTexts[1][goalEvents[homeCount][1]] + " ";
            }

            scoreText = scoreText + goalEvents[homeCount][3] + ":";

            // Column 4 is padded to two digits, so 45 and 7 print as 45:07.
            if (goalEvents[homeCount][4] < 10)
                scoreText = scoreText + '0';

            infoText = scoreText + goalEvents[homeCount][4];
        } else {
            // Show match type
            if (currentMode == 99)
                infoText = strings[0x6b];
            else
                infoText = strings[0x62 + currentMode - 1];

            // The mode text above is strings[0x6b] for mode 99, else strings[0x62 + currentMode -
            // 1], so mode 1 gives 0x62; when clipY is 9 the same text is rebuilt with
            // strings[0x66] in front.
            if (Game.clipY == 9) {
                if (currentMode == 99)
                    infoText = strings[0x66] + " " + strings[0x6b];
                else
                    infoText = strings[0x66] + " " + strings[0x62 + currentMode - 1];
            }
        }

        // Center and draw info
        drawFontText(graphics, infoText, 88, Y + 28, 1, 1, 0);
    }

    /**
     * Shows one team's stat in a boxed line with its icon and name, once gameSpeed reaches 30 when
     * Game.clipY is 6, or 230 otherwise. statIdx indexes that team's row in cells, except the two
     * ratio indices, which are shown as a percentage.
     */
    private static void drawStatLine(String label, int statIdx) {
        // Check timing
        if (Game.clipY == 6) {
            if (Game.gameSpeed < 30)
                return;
        } else {
            if (Game.gameSpeed < 230)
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
        if ((Game.stage == 3 && (Game.clipY == 6 || Game.clipY == 7)) || Game.clipY == 5) {
            teamSide = Game.side;
        } else {
            teamSide = 1 - Game.side;
        }

        // Draw flag and name
        drawIcon(teamSide, X + 25, Y + 14);
        drawFontText(graphics, eventTexts[teamSide], X + 45, Y + 19, 1, 0, 0);

        // Calculate stat value
        if (statIdx == ratioStatA) {
            // Percentage stats
            int val1 = cells[teamSide][ratioStatA];
            int val2 = cells[teamSide][ratioTotalA];

            // A zero total shows 0% instead of dividing; otherwise the result truncates, so 3 of 8
            // gives 37%.
            int percent = (val2 == 0) ? 0 : (100 * val1) / val2;
            drawFontText(graphics, label + "  " + percent + "%", 90, Y + 6, 1, 1, 0);
        } else if (statIdx == ratioStatB) {
            // Another percentage stat
            int val1 = cells[teamSide][ratioStatB];
            int val2 = cells[teamSide][ratioTotalB];

            int percent = (val2 == 0) ? 0 : (100 * val1) / val2;
            drawFontText(graphics, label + "  " + percent + "%", 90, Y + 6, 1, 1, 0);
        } else {
            // Regular stat
            drawFontText(graphics, label + "  " + cells[teamSide][statIdx], 90, Y + 6, 1, 1, 0);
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
     * when selected is true, then a black inner box at x + unusedW that is unusedH wide and 9
     * tall.
     */
    private static void drawListBox(int x, int y, int width, int itemCount, int unusedW, int unusedH, boolean selected) {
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
        lastSaveSlot = y + 2;

        for (int i = 0; i < itemCount; i++) {
            // Highlight selected item
            if (i == selectedIndex && selected)
                graphics.setColor(15634176);
            else
                graphics.setColor(6778997);

            graphics.fillRect(x + 2, lastSaveSlot + i * ITEM_HEIGHT, width - 4, ITEM_HEIGHT - 1);

            // In layout 120 only the first item gets its inner box
            if (layoutMode == 0x78 && i > 0)
                continue;

            graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            graphics.setColor(COLOR_BLACK);
            graphics.fillRect(x + unusedW, y + 3 + ITEM_HEIGHT * i, unusedH, 9);
        }
    }

    /**
     * Draws a 67 by 35 pitch outline with goals, halfway line and centre circle, then one 3 by 3
     * marker for each of the 11 slots of Game.teams[0]. Positions are offsets from the map centre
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
                actor = Game.teams[0].players[i];

                // Get player position (scaled)
                int worldX;
                // The x source depends on nameText: targetX for 3, actualX for 2, baseX for
                // anything else.
                if (actor.nameText == 3) {
                    worldX = actor.targetX;
                } else if (actor.nameText == 2) {
                    worldX = actor.actualX;
                } else {
                    worldX = actor.baseX;
                }

                // Scaling multiplies by 32 and then by the map size before dividing, so worldX 16
                // gives 512 * 67 / 1056 = 32 pixels right of centre, and posY 10 gives 320 * 35 /
                // 672 = 16 pixels down.
                px = ((worldX << 5) * MAP_W) / 1056;
                py = ((actor.posY << 5) * MAP_H) / 672;
            }

            // Set clip for player icon
            graphics.setClip(px + midX - 1, py + midY - 1, 3, 3);

            // Draw player icon
            if (i == selectedIndex && layoutMode == 0x69) {
                // Highlight the selected player
                Sprites.gameState.start(16, false);
                Sprites.gameState.reset();
                // Both sprites draw through the 3 by 3 clip centred on the marker point, so only
                // that much of them appears.
                Sprites.gameState.running.draw(graphics, px + midX, py + midY + 2, false, false, Sprites.gameState.audioTimer, 0);
            } else {
                // Draw normal player
                Sprites.frameCounter.start(17, false);
                Sprites.frameCounter.running.draw(graphics, px + midX, py + midY + 2, false, false, Sprites.frameCounter.audioTimer, 0);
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

}
