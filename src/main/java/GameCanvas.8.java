/*
 * Draws the in-match heads-up display for a 176x220 MIDP canvas. paintState is the entry point: it
 * lays down the HUD sprite and energy bar, then picks an overlay from Game.clipY, Game.phase and
 * Game.stateTimer, so those shared Game counters time every animation here. All drawing goes
 * through shared static Graphics handles and images that must be ready before painting. Most
 * helpers narrow the clip to cut one cell out of a sprite strip, so later code resets the clip
 * before full-screen drawing. Text uses a bitmap font whose glyph order comes from charIndex, and
 * small offscreen strips are composed through frontGraphics, barGraphics and backGraphics.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Keeps all state static, so every helper reads and writes the same fields no matter which
 * instance runs.
 */
public final class GameCanvas extends Canvas implements Runnable {
    /**
     * Screen position that sprite placement reads right after each toScreen call in paintState.
     */
    public static int cameraX;
    public static int cameraY;
    public static long elapsedTime = 0L;
    public static int gameState = 1;
    public static int frameCounter = 0;
    public static boolean running = true;
    /**
     * Target for paintState and its helpers; none of them checks it for null, so it must be
     * assigned before the first paint.
     */
    private static Graphics graphics;
    public static String[] strings;
    static int[] order;
    private static Image logoImage;
    private static Image barImage;
    private static Image iconImage;
    private static Image ballImage;
    private static Image cursorImage;
    private static Image boardImage;
    private static Image barImage2;
    private static Image frameImage;
    private static Image arrowImage;
    static Graphics frontGraphics;
    static Graphics barGraphics;
    static Graphics backGraphics;
    /**
     * The two values drawDigit renders into the 13x20 icon built by buildIcon, at rows 0 and 10.
     */
    private static int[] slotValues = new int[2];
    private static int goalsHome = 0;
    private static int drawCount = 0;
    private static int bestIndex = 0;
    public static String[] labelText = new String[2];
    public static int currentMode;
    public static int clockMinutes;
    public static int awayTeamId;
    private static boolean blinkOn;
    private static int lastSpeed;
    protected static int clipX;
    protected static int clipY;
    private static int cursorX;
    private static int cursorY;
    private static int fadeAlpha;
    private static int pulseTimer;
    private static int lastTileY0;
    public static int menuSpacing = 10;
    private static boolean musicOn = true;
    public static int kitWidth = 92;
    public static int kitY = 18;
    public static int kitX = 36;
    public static int centerX = 88;
    public static int centerY = 80;
    public static int logoHeight = 30;
    public static int bottomLimit = 238;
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
     * Deadline in elapsedTime units for the blinking speed bar; paintTimerBar clears barAnimating
     * once it passes.
     */
    public static long barEndTime = 0L;
    public static boolean barAnimating = false;
    /**
     * Set 60 time units ahead when a speed above 107 starts the flash in paintTimerBar.
     */
    public static long flashEndTime = 0L;
    public static boolean barFlashing = false;
    /**
     * Extra spacing per glyph in measureText, indexed by font kind: 0 for kind 0 and 1 for kind 1.
     */
    static final byte[] flagBytes = {0, 1};
    /**
     * Advance used by measureText for any character with neither a glyph nor a symbol entry, such
     * as a space: 6 pixels in kind 0 and 3 in kind 1.
     */
    static final byte[] fontSpaceWidth = {6, 3};
    public static int stepCount;
    public static int resultCount;
    public static int competitionType;
    public static boolean introDone = true;
    public static int horizon = 365;
    public static int formCount = 0;
    public static int menuIndex = 10;
    public static int ladderRank = 0;
    public static int optionIndex1 = 1;
    public static int optionIndex2 = 2;
    public static int optionIndex3 = 3;
    public static int optionIndex4 = 4;
    public static int optionIndex5 = 5;
    public static int optionIndex6 = 6;
    public static int optionIndex8 = 8;
    static String[] playerNames = new String[2];
    public static String[][] unitNames = new String[2][11];
    /**
     * Lookup used by buildIcon when gameVariant is nonzero; each slotValues entry must be a valid
     * index into it, 0 to 31.
     */
    private static byte[] glyphData = new byte[32];
    private static int gameVariant = 0;

    /**
     * Clip is reset to the full screen first because the previous helper may have left a narrow
     * clip, which would hide this sprite.
     */
    private static void drawHudBackground() {
        graphics.setClip(0, 0, 176, 220);
        Navigator.playerSprite.setFrame(14, true);
        Navigator.playerSprite.renderer.draw(graphics, 170, 216, false, true, Navigator.playerSprite.lastSpeed, 0);
    }

    /**
     * Runs for every competition type, but the Game.clipY overlays are handled only when
     * competitionType is neither 2 nor 5. musicOn is cleared on each call and set again only by
     * the default branch and by case 9 on its first tick. After the switch it decides whether the
     * overlay sprite, board image, timer bar and panel are drawn.
     */
    private static void paintState() {
        drawHudBackground();
        paintProgressBar();
        if (competitionType == 5) {
            if (gameState == 4) {
                drawTitleBar(strings[128]);
            } else {
                drawTitleBar((String) null);
            }
        }
        // musicOn is cleared here on each call, so in case 9 it stays set only on the tick where
        // Game.stateTimer equals 1.
        if (competitionType != 2 && competitionType != 5) {
            musicOn = false;
            switch (Game.clipY) {
                case 1:
                    // The marker banner shows only for the first 100 ticks of this state.
                    // paintMarker switches to the scoreboard from tick 35 on.
                    if (Game.stateTimer > 100) {
                        break;
                    }
                    paintMarker();
                    break;
                case 2:
                    if (Game.phase == 3) {
                        drawScoreboard();
                    }
                    break;
                case 3:
                    if (Game.phase == 3) {
                        drawStatLine(strings[162], optionIndex8);
                    }
                    // Same pattern as the next cases: the stat line for phase 3 is always drawn,
                    // while the popup and its matching stat show only up to tick 250.
                    if (Game.stateTimer > 250) {
                        break;
                    }
                    drawPopup(strings[106]);
                    drawStatLine(strings[161], optionIndex6);
                    break;
                case 4:
                    if (Game.phase == 3) {
                        drawStatLine(new StringBuffer().append(strings[155]).append(' ').append(strings[156]).toString(), optionIndex1);
                    }
                    if (Game.stateTimer > 250) {
                        break;
                    }
                    drawPopup(strings[103]);
                    drawStatLine(strings[155], ladderRank);
                    break;
                case 5:
                    if (Game.phase == 3) {
                        drawStatLine(strings[104], optionIndex2);
                    }
                    if (Game.stateTimer > 250) {
                        break;
                    }
                    drawPopup(strings[104]);
                    drawStatLine(strings[104], optionIndex2);
                    break;
                case 6:
                    if (Game.phase == 3) {
                        drawStatLine(strings[105], optionIndex3);
                    }
                    if (Game.stateTimer > 250) {
                        break;
                    }
                    drawPopup(strings[108]);
                    drawStatLine(strings[108], optionIndex5);
                    break;
                case 7:
                    if (Game.phase == 3) {
                        drawStatLine(strings[105], optionIndex3);
                    }
                    if (Game.stateTimer > 250) {
                        break;
                    }
                    drawPopup(strings[109]);
                    drawStatLine(strings[109], optionIndex4);
                    break;
                case 8:
                    // Draws a guide arrow one fixed step (7680 units) above or below the first
                    // home player, depending on whether Game.pendingDir is -1 or 1. The mirror
                    // flag is restored right after the draw so later sprite draws are not flipped.
                    if (Game.phase == 3 && Game.matchType == 1) {
                        Actor a = Game.teamOne.players[0];
                        if (Game.pendingDir == -1) {
                            toScreen(a.x, a.y - 7680, 0);
                            Navigator.playerSprite.cursorX = cameraX;
                            Navigator.playerSprite.cursorY = cameraY;
                            Navigator.playerSprite.mirrored = true;
                            Navigator.playerSprite.setFrame(20, true);
                            Navigator.playerSprite.draw(graphics, clipX, clipY);
                            Navigator.playerSprite.mirrored = false;
                        } else if (Game.pendingDir == 1) {
                            toScreen(a.x, a.y + 7680, 0);
                            Navigator.playerSprite.cursorX = cameraX;
                            Navigator.playerSprite.cursorY = cameraY;
                            Navigator.playerSprite.mirrored = true;
                            Navigator.playerSprite.setFrame(21, true);
                            Navigator.playerSprite.draw(graphics, clipX, clipY);
                            Navigator.playerSprite.mirrored = false;
                        }
                    }
                    if (Game.stateTimer > 250) {
                        break;
                    }
                    // When currentMode is 99 and buttons have been pressed, draws a two-row grid
                    // with the two digit icons from buildIcon on its left. This replaces the plain
                    // popup that is drawn otherwise.
                    if (currentMode == 99 && Game.pressCount != 0) {
                        graphics.setClip(0, 0, 176, 220);
                        graphics.setColor(999718);
                        graphics.fillRect(30, 140, 116, 36);
                        graphics.setColor(0);
                        graphics.fillRect(30, 176, 116, 12);
                        graphics.setClip(0, 0, 176, 220);
                        graphics.setColor(8355711);
                        graphics.drawLine(30, 158, 146, 158);
                        for (int l = 0; l < 5; l++) {
                            graphics.drawLine(56 + 18 * l, 140, 56 + 18 * l, 175);
                        }
                        drawIcon(0, 35, 144);
                        drawIcon(1, 35, 162);
                        drawCornerBorder(30, 140, 116, 48);
                        drawFontText(graphics, strings[107], 88, 179, 1, 1, 0);
                        // Shows up to 10 press markers and wraps after that. For pressCount 12,
                        // (12-1)%10+1 = 2 markers are drawn. Marker i sits in column i/2 and row
                        // i%2, so i=3 lands at x 83, y 167.
                        for (int i = 0; i < (Game.pressCount - 1) % 10 + 1; i++) {
                            Navigator.playerSprite.setFrame(Game.selected[i] ? 19 : 18, false);
                            Navigator.playerSprite.renderer.draw(graphics, 65 + 18 * (i / 2), 149 + 18 * (i % 2), false, false, Navigator.playerSprite.lastSpeed, 0);
                        }
                        break;
                    }
                    graphics.setColor(0);
                    drawPopup(strings[107]);
                    break;
                case 9:
                    if (Game.stateTimer == 1) {
                        musicOn = true;
                    }
                    drawScoreboard();
                    if (gameState == 5) {
                        drawTiles(clipX, clipY);
                        renderFrame();
                    }
                    break;
                case 14:
                    {
                        drawTitleBar((String) null);
                        drawHudBackground();
                        // Outcomes 1 and 2 show an icon and a short line for the first 20 ticks
                        // and then a two-line message; outcomes 6 and 3 show their two lines at
                        // once.
                        if (Game.outcomeType == 1 || Game.outcomeType == 2) {
                            drawHorizontalBand(130, 48);
                            if (Game.stateTimer < 20) {
                                drawPlayerIcon(5, 120, 0);
                                drawFontText(graphics, strings[121], 50, 150, 0, 0, 0);
                                break;
                            } else {
                                drawFontText(graphics, strings[122], 88, 143, 1, 1, 0);
                                drawFontText(graphics, strings[123], 88, 161, 1, 1, 0);
                            }
                            break;
                        } else if (Game.outcomeType == 6 || Game.outcomeType == 3) {
                            drawHorizontalBand(130, 48);
                            drawFontText(graphics, strings[124], 88, 143, 1, 1, 0);
                            drawFontText(graphics, strings[125], 88, 161, 1, 1, 0);
                        }
                        break;
                    }
                case 15:
                    {
                        drawTitleBar((String) null);
                        drawHudBackground();
                        // Converts the elapsed count to seconds at 50 per tick. An elapsed value
                        // of 40 shows 40*50/1000 = 2.
                        drawNumber(graphics, new StringBuffer().append("").append(Game.elapsed * 50 / 1000).toString(), 5, 7, 0);
                        drawFontText(graphics, new StringBuffer().append(strings[111]).append(" ").append(Actor.score).toString(), 88, 211, 1, 1, 0);
                        break;
                    }
                case 16:
                    drawTitleBar((String) null);
                    drawHudBackground();
                    if (Actor.pendingTeam == null) {
                        break;
                    } else {
                        String str;
                        // Picks the result message in order of priority: a final goes by the
                        // pending team's side, then a score of exactly 22, then no elapsed time,
                        // then the side again.
                        if (Actor.isFinal) {
                            if (Actor.pendingTeam.unit.side == 0) {
                                str = strings[112];
                            } else {
                                str = strings[113];
                            }
                        } else if (Actor.score == 22) {
                            str = strings[114];
                        } else if (Game.elapsed < 1) {
                            str = strings[115];
                        } else if (Actor.pendingTeam.unit.side == 0) {
                            str = strings[116];
                        } else {
                            str = strings[117];
                        }
                        if (Game.stateTimer < 30) {
                            drawHorizontalBand(130, 48);
                            drawFontText(graphics, str, 88, 151, 1, 1, 0);
                            break;
                        } else {
                            graphics.setClip(0, 0, 176, 220);
                            graphics.setColor(8355711);
                            graphics.fillRect(28, 70, 120, 36);
                            graphics.setColor(0);
                            graphics.fillRect(28, 106, 120, 12);
                            drawCornerBorder(28, 70, 120, 48);
                            drawFontText(graphics, strings[118], 33, 73, 1, 0, 0);
                            // Remaining seconds out of 60. An elapsed value of 200 gives 60 -
                            // 200*50/1000 = 50.
                            drawFontText(graphics, new StringBuffer().append("").append(60 - Game.elapsed * 50 / 1000).toString(), 143, 73, 1, 2, 0);
                            drawFontText(graphics, strings[119], 33, 85, 1, 0, 0);
                            drawFontText(graphics, new StringBuffer().append("").append(Actor.goalsHome).toString(), 143, 85, 1, 2, 0);
                            drawFontText(graphics, strings[120], 33, 97, 1, 0, 0);
                            drawFontText(graphics, new StringBuffer().append("").append(Actor.drawCount).toString(), 143, 97, 1, 2, 0);
                            drawFontText(graphics, str, 88, 109, 1, 1, 0);
                            break;
                        }
                    }
                case 101:
                case 102:
                case 103:
                    // Maps states 101 to 103 onto roster pages 0 to 2. Page 0 is the name duel,
                    // and pages 1 and 2 show one squad each.
                    paintRoster(Game.clipY - 101);
                    break;
                default:
                    musicOn = true;
                    break;
            }
            if (musicOn) {
                // In mode 99 only the timer bar is drawn, with no board image or panel.
                if (currentMode != 99) {
                    if (Navigator.hudMode == 1 && !Navigator.fadeOut) {
                        toScreen(Navigator.overlayX, Navigator.overlayY, 0);
                        Navigator.playerSprite.cursorX = cameraX;
                        Navigator.playerSprite.cursorY = cameraY;
                        Navigator.playerSprite.setFrame(10, true);
                        Navigator.playerSprite.draw(graphics, clipX, clipY);
                    }
                    graphics.setClip(0, 0, 176, 220);
                    graphics.drawImage(boardImage, 110, 5, 0);
                    paintTimerBar();
                    paintPanel();
                } else {
                    paintTimerBar();
                }
            } else if (Game.clipY == 8 && Game.phase > 1) {
                paintTimerBar();
            } else if (Game.clipY == 15 || Game.clipY == 14 || Game.clipY == 16) {
                paintPanel();
            }
            graphics.setClip(0, 0, 176, 220);
            return;
        }
    }

    /**
     * Draws nothing unless the actor is in mode 2 or 3, a kind-3 or kind-4 action is running, or
     * elapsedTime is still before Actor.timeout. Energy and max energy are scaled by 45/12 into
     * pixels, so energy 6 gives 22.
     */
    private static void paintProgressBar() {
        int barA = 0;
        if (Actor.mode == 2 || Actor.mode == 3 || Actor.currentAction != null && (Actor.currentAction.kind == 3 || Actor.currentAction.kind == 4) || elapsedTime < Actor.timeout) {
            if (Actor.energy != 0) {
                barA = 45 * Actor.energy / (Actor.mode == 2 ? 12 : 12);
                graphics.setClip(113, 178, barA, 6);
                graphics.drawImage(barImage, 113, 150, 0);
            }
            int barB = 45 * Actor.maxEnergy / (Actor.mode == 2 ? 12 : 12);
            graphics.setClip(113, 178, barB, 6);
            graphics.drawImage(barImage, 113, 155, 0);
            // Greys out the part of the track past the longer of the two bars, up to its 47-pixel
            // width.
            int max = (barA > barB) ? barA : barB;
            graphics.setClip(113 + max, 178, 47 - max, 6);
            graphics.setColor(8355711);
            graphics.fillRect(113 + max, 178, 47 - max, 6);
            graphics.setClip(112, 177, 46, 8);
            graphics.drawImage(barImage, 111, 176, 0);
            graphics.setClip(159, 178, 15, 6);
            graphics.drawImage(barImage, 113, 155, 0);
            graphics.setClip(112, 177, 47, 13);
            graphics.setColor(16777215);
            graphics.drawRect(112, 177, 46, 7);
        }
    }

    /**
     * Draws into frontGraphics, a 61x10 strip. While a team is pending it shows the score there;
     * otherwise it shows both team names and a zero-padded clock, so 5 and 7 display as "05:07".
     */
    public static final void paintHeader() {
        frontGraphics.setClip(0, 0, 61, 10);
        frontGraphics.drawImage(iconImage, 0, 0, 0);
        if (Actor.pendingTeam != null) {
            drawFontText(frontGraphics, Integer.toString(Actor.score), 14, 3, 1, 1, 0);
        } else {
            drawFontText(frontGraphics, new StringBuffer().append(Game.teamOne.name).append("-").append(Game.teamTwo.name).toString(), 14, 3, 1, 1, 0);
            // the clock blinks while blinkOn is set
            if (!blinkOn || frameCounter % 10 >= 5) {
                StringBuffer sb = new StringBuffer();
                if (clockMinutes < 10) {
                    sb.append('0');
                }
                sb.append(clockMinutes);
                sb.append(':');
                if (awayTeamId < 10) {
                    sb.append('0');
                }
                sb.append(awayTeamId);
                drawFontText(frontGraphics, sb.toString(), 45, 3, 1, 1, 0);
            }
        }
    }

    /**
     * Timeline by Game.stateTimer: before 5 the banner slides in from 238 by 30 per tick, reaching
     * 118 at tick 4. From 5 to 14 it sits at centerX and blinks. From 15 to 20 it slides out,
     * reaching 88 - 5*30 = -62 at tick 20. It then holds that spot until tick 35, after which the
     * scoreboard replaces it.
     */
    private static void paintMarker() {
        if (Game.stateTimer < 35) {
            if (Game.stateTimer < 5) {
                markerX = bottomLimit - Game.stateTimer * logoHeight;
            } else if (Game.stateTimer < 15) {
                markerX = centerX;
            } else if (Game.stateTimer < 21) {
                markerX = centerX - (Game.stateTimer - 15) * logoHeight;
            }
            // Hides the banner on ticks 6 to 14 where stateTimer%4 is below 2, which makes it
            // blink while it sits still.
            if (Game.stateTimer <= 5 || Game.stateTimer >= 15 || Game.stateTimer % 4 >= 2) {
                graphics.setClip(markerX - (kitWidth >> 1), centerY, kitWidth, kitY);
                graphics.drawImage(arrowImage, markerX - (kitWidth >> 1) - kitX, centerY, 0);
            }
        } else {
            drawScoreboard();
        }
    }

    /**
     * Shows the speed of the current action's unit, or of Actor.otherActor in state 15. A speed
     * above 107 starts a 60-unit flash; when the flash ends, the speed is reset to 55.
     */
    private static void paintTimerBar() {
        if (competitionType == 3 || competitionType == 5) {
            return;
        }
        Actor actor = Actor.currentAction;
        if (Game.clipY == 15 && Actor.otherActor != null) {
            actor = Actor.otherActor;
        }
        if (actor != null) {
            if (!barFlashing && actor.unit.speed > 107) {
                barFlashing = true;
                flashEndTime = elapsedTime + 60L;
            }
            if (barFlashing) {
                if (elapsedTime < flashEndTime) {
                    graphics.setClip(7, 195, 45, 6);
                    // Alternates between two colours on even and odd elapsedTime so the full bar
                    // flickers.
                    if (elapsedTime % 2L == 0L) {
                        graphics.setColor(16777215);
                    } else {
                        graphics.setColor(75421);
                    }
                    graphics.fillRect(7, 195, 45, 6);
                }
                if (elapsedTime >= flashEndTime) {
                    barFlashing = false;
                    actor.unit.speed = 55;
                }
            } else {
                // Scales speed 0 to 110 onto a 45-pixel bar. Speed 55 gives 55*45/110 = 22 pixels.
                barWidth = actor.unit.speed * 45 / 110;

                if (barAnimating && elapsedTime < barEndTime) {
                    graphics.setClip(7, 195, barWidth, 6);
                    if (elapsedTime % 2L == 0L) {
                        graphics.setColor(16777215);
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
        graphics.setClip(0, 0, 176, 220);
        graphics.drawImage(barImage2, 7, 205, 0);
    }

    /**
     * Starts a slide whenever menuSpacing drops below 10. The ball sprite moves left 16 pixels per
     * frame from 176 (160, 144 and so on down to 64), then stops moving. When the sprite reports
     * finished, menuSpacing goes back to 10, which ends the slide.
     */
    private static void paintPanel() {
        if (menuSpacing < 10) {
            if (panelSlideX > 79) {
                panelSlideX -= 16;
            }
            Navigator.ballSprite.cursorX = panelSlideX + clipX;
            // States 14, 15 and 16 draw their own title area, so the sprite sits 14 pixels lower
            // there.
            if (Game.clipY != 15 && Game.clipY != 14 && Game.clipY != 16) {
                Navigator.ballSprite.cursorY = 18 + clipY;
            } else {
                Navigator.ballSprite.cursorY = 32 + clipY;
            }
            Navigator.ballSprite.update();
            Navigator.ballSprite.draw(graphics, clipX, clipY);
            if (Navigator.ballSprite.finished) {
                menuSpacing = 10;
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
        barGraphics.setClip(0, 0, 64, 7);
        barGraphics.setColor(0);
        barGraphics.fillRect(0, 0, 64, 7);
        drawFontText(barGraphics, text, 32, 1, 1, 1, 0);
    }

    /**
     * Cuts one 10-pixel row out of the vertical digit strip in ballImage: digit d is drawn from
     * offset (d+1)*10, so 3 uses row 40. The value 48 is treated as -1 and takes row 0. It then
     * adds a black line under the cell and a 2-pixel strip to its right.
     */
    private static void drawDigit(Graphics g, int digit, int x, int y) {
        if (digit == 48) {
            digit = -1;
        }

        g.setClip(x, y, 13, 10);
        g.drawImage(ballImage, x, y - (digit + 1) * 10, 0);
        g.setClip(x, y, 15, 11);
        g.setColor(0);
        g.drawLine(x + 1, y + 10, x + 13, y + 10);
        g.fillRect(x + 13, y + 1, 2, 10);
    }

    /**
     * Shows row index of the 13x20 icon built by buildIcon, so only indexes 0 and 1 exist.
     */
    private static void drawIcon(int index, int x, int y) {
        graphics.setClip(x, y, 13, 10);
        graphics.drawImage(cursorImage, x, y - index * 10, 0);
    }

    /**
     * Rebuilds the offscreen icon on each call. It is skipped for the same competition types 2 and
     * 5 that paintState also skips.
     */
    private static void buildIcon() {
        if (competitionType != 5 && competitionType != 2) {
            cursorImage = Image.createImage(13, 20);
            backGraphics = cursorImage.getGraphics();
            if (gameVariant == 0) {
                drawDigit(backGraphics, slotValues[0], 0, 0);
                drawDigit(backGraphics, slotValues[1], 0, 10);
            } else {
                drawDigit(backGraphics, glyphData[slotValues[0]], 0, 0);
                drawDigit(backGraphics, glyphData[slotValues[1]], 0, 10);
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
        Navigator.arrowSprite.setFrame(14 + orientation, false);
        Navigator.arrowSprite.update();
        if (orientation == 1) {
            Navigator.arrowSprite.renderer.draw(graphics, x - gap, arrowY, true, false, Navigator.arrowSprite.lastSpeed, 0);
            Navigator.arrowSprite.renderer.draw(graphics, x + gap, arrowY, false, false, Navigator.arrowSprite.lastSpeed, 0);
        } else {
            Navigator.arrowSprite.renderer.draw(graphics, x, arrowY - gap, false, false, Navigator.arrowSprite.lastSpeed, 0);
            Navigator.arrowSprite.renderer.draw(graphics, x, arrowY + gap, false, true, Navigator.arrowSprite.lastSpeed, 0);
        }
    }

    private static void drawHealthBar(int value, int maxValue, int x, int y) {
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
        graphics.setClip(0, 0, 176, 220);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 27);
        graphics.setColor(0);
        graphics.fillRect(0, 207, 176, 13);
        drawFontText(graphics, strings[128], 166, 210, 1, 2, 0);
        if (team != 0) {
            drawIcon(team - 1, 11, 8);
            drawFontText(graphics, playerNames[team - 1], 31, 11, 1, 0, 0);
        }

        if (Game.stateTimer >= 10 && Game.stateTimer <= 140) {
            if (team != 0) {
                graphics.setClip(0, 0, 176, 220);
                graphics.setColor(8355711);
                graphics.fillRect(8, 41, 160, 118);
                graphics.setColor(0);
                graphics.fillRect(8, 159, 160, 12);
                drawFontText(graphics, new StringBuffer().append(strings[110]).append(" ").append(labelText[team - 1]).toString(), 88, 162, 1, 1, 0);
                graphics.setClip(0, 0, 176, 220);
                graphics.setColor(4144959);
                graphics.drawRect(78, 149, 20, 10);
                graphics.drawRect(58, 134, 60, 25);
                graphics.drawArc(68, 21, 40, 40, 180, 180);
                drawCornerBorder(8, 41, 160, 130);
                drawCursor(88, 149, Game.stateTimer < 26);
                if (Game.stateTimer < 20 && Game.stateTimer > 12) {
                    drawFontText(graphics, unitNames[team - 1][0], 88, 142, 1, 1, 0);
                }

                for (int slot = 1; slot < 11; ++slot) {
                    Actor player;
                    int row;
                    // Picks the formation row for the player's role; attackers are shifted back by
                    // 6 rows.
                    if ((player = Game.squads[team - 1].players[slot]).role == 3) {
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
                    drawCursor(px, py, (Game.stateTimer - 10) / 12 == slot && Game.stateTimer % 10 < 6);
                    if ((Game.stateTimer - 10) / 12 == slot && (Game.stateTimer - 10) % 12 > 4) {
                        int halfWidth;
                        int align;
                        // Keeps the label inside the 8..168 board. If half its width plus 6 would
                        // cross the left edge it is left-aligned at 12; if it would cross the
                        // right edge it is right-aligned at 164; otherwise it is centred on the
                        // player.
                        if (px - (halfWidth = 6 + (measureText(unitNames[team - 1][slot], 1) >> 1)) < 8) {
                            px = 12;
                            align = 0;
                        } else if (px + halfWidth > 168) {
                            px = 164;
                            align = 2;
                        } else {
                            align = 1;
                        }

                        drawFontText(graphics, unitNames[team - 1][slot], px, py - 7, 1, align, 0);
                    }
                }
            } else {
                if (Game.stateTimer >= 45 && Game.stateTimer <= 105) {
                    drawHorizontalBand(117, 53);
                    if (Game.stateTimer < 55) {
                        // Names slide in 20 pixels per tick, from 190 and -14, reaching the rest
                        // positions 10 and 166 at tick 54. This makes the hand-off to the static
                        // layout seamless.
                        drawFontText(graphics, playerNames[0], 190 - (Game.stateTimer - 45) * 20, 122, 0, 0, 0);
                        drawFontText(graphics, playerNames[1], -14 + (Game.stateTimer - 45) * 20, 154, 0, 2, 0);
                    } else {
                        drawFontText(graphics, playerNames[0], 10, 122, 0, 0, 0);
                        drawFontText(graphics, playerNames[1], 166, 154, 0, 2, 0);
                        graphics.setClip(72, 137, 36, 15);
                        graphics.drawImage(arrowImage, 72, 137, 0);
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
        if (highlight & Game.stateTimer % 2 == 0) {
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
                    adv += kitColors[kind][36 + symbol] + 1;
                }
            } else {
                adv += kitColors[kind][glyph] + flagBytes[kind];
            }
        }

        return adv;
    }

}
