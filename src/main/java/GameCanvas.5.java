/*
 * Static drawing code for a MIDP canvas that animates scripted player scenes and replays recorded
 * frames onto the shared Graphics. drawStage is meant to be called once per frame: it keeps each
 * scene's progress in stageData between calls, moves the team players a few pixels, advances their
 * animations, then draws them. drawRecordedFrame reads one variable-length frame out of the
 * circular recordBuffer and draws its tiles, sprites and a fixed overlay. All state is static, so
 * both methods rely on graphics, strings and the Match teams being set before they run.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A Canvas that also runs as a thread body; every field below is static, so all instances share
 * one screen state.
 */
public final class GameCanvas extends Canvas
    implements Runnable
{
    public static int cameraX;
    public static int cameraY;
    /**
     * Starts true, so the first paint clears the screen.
     */
    private static boolean clearScreen = true;
    public static long baseTime = 0L;
    public static boolean running = true;
    private static Graphics graphics;
    public static String[] strings;
    static int[] tiles;
    public static int delay = 101;
    private static Image megaImage;
    private static Image keyImage;
    private static Image arrowImage;
    private static Image checkImage;
    private static Image[] images = new Image[3];
    private static int scrollOffset = 0;
    private static int playerCursor = 0;
    /**
     * Per-scene progress slots, read and written by drawStage; a zero slot means that scene step
     * has not been set up yet.
     */
    private static int[] stageData = new int[20];
    /**
     * Proportional face, plain style, small size, by the MIDP Font constants 64, 0 and 8.
     */
    private static final Font font = Font.getFont(64, 0, 8);
    private static int targetX;
    private static int targetY;
    private static int offsetX;
    private static int offsetY;
    public static int gameSpeed = 30;
    public static int frameLimit = 238;
    /**
     * Circular store of recorded frames; xAxis is the read position and reads wrap at index 2580.
     */
    private static short recordBuffer[] = new short[2580];
    public static int xAxis;
    /**
     * One unwrapped frame: 131 shorts fit the 3-short header plus 32 sprites of 4 shorts each.
     */
    private static short frameBuffer[] = new short[131];
    private static int frameLength;
    /**
     * Read in pairs, one value per team, by the stage 3 results sequence; a value of -1 where a
     * pair starts ends that sequence.
     */
    private static byte resultLabels[] = new byte[32];
    private static int total = 0;

    /**
     * Advances and draws one tick of scene stage (0 to 5) with team players as actors. Player 0's
     * sprite is swapped to sprites[0] for the call and set back to sprites[1] at the end, so scene
     * drawing never leaves the in-match sprite changed. Setup branches run only while their
     * stageData slot is 0, so repeated calls keep moving players instead of placing them again.
     */
    private static void drawStage(int stage)
    {
        for(int i = 0; i < 11; i++)
        {
            Match.teamA.players[i].finished = true;
            Match.teamB.players[i].finished = true;
        }

        Match.teamA.players[0].sprite = SpriteBank.sprites[0];
        Match.teamB.players[0].sprite = SpriteBank.sprites[0];
        graphics.setClip(0, 0, 176, 220);
        int size = 0;
        // Base animation id for stages 0 and 1; each player gets base or base + 1 at random, e.g.
        // 131 or 132 for stage 1.
        int frame = 117;
        switch(stage)
        {
        case 1: // '\001'
            // No break: stage 1 only swaps the base animation and then shares stage 0's placement.
            frame = 131;
            // fall through

        case 0: // '\0'
            size = 11;
            if(stageData[0] == 0)
            {
                for(int i = 0; i < 11; i++)
                {
                    Match.teamA.players[i].flipped = randomRange(0, 1) == 1;
                    Match.teamA.players[i].setAnimation(frame + randomRange(0, 1), false);
                    // Players stand in a row 15 pixels apart, x from 10 to 160, with y jittered
                    // around 110.
                    Match.teamA.players[i].currentX = 10 + i * 15;
                    Match.teamA.players[i].currentY = 110 + randomRange(-5, 5);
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
                    Match.teamA.players[i].setAnimation(44, true);
                    Match.teamA.players[i].speedX += randomRange(0, 6);
                    Match.teamA.players[i].flipped = true;
                    // Players start off the right edge spaced 30 apart, e.g. player 0 at 206 to
                    // 221 and player 10 at 506 to 521.
                    Match.teamA.players[i].currentX = 176 + 30 * (i + 1);
                    Match.teamA.players[i].currentX += randomRange(0, 15);
                    Match.teamA.players[i].currentY = 110 + randomRange(-5, 5);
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
                        Match.teamA.players[i].currentX -= 4;
                    } else
                    {
                        // Chosen player: walk in at 4 px until x < 88, play animation 130 until it
                        // reports done, then leave with animation 111 at 6 px per tick.
                        switch(stageData[0])
                        {
                        case 0: // '\0'
                            Match.teamA.players[i].currentX -= 4;
                            if(Match.teamA.players[i].currentX < 88)
                                stageData[0] = 1;
                            break;

                        case 1: // '\001'
                            Match.teamA.players[i].setAnimation(130, false);
                            if(Match.teamA.players[i].animDone)
                                stageData[0] = 2;
                            break;

                        case 2: // '\002'
                            Match.teamA.players[i].setAnimation(111, false);
                            Match.teamA.players[i].currentX -= 6;
                            break;
                        }
                    }
                    // When both the last player and the chosen player are past x = -10, the flags
                    // clear and the next call places the line again, so the scene repeats.
                    if(Match.teamA.players[10].currentX < -10 && Match.teamA.players[stageData[11]].currentX < -10)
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
                int state = 20;
                int state2 = 20;
                int offset = 0;
                int offset2 = 0;
                for(int i = 0; i < 11; i++)
                {
                    Match.teamA.players[i].flipped = true;
                    // Even players step upward by shrinking amounts (20, 14, 8, 2, -4, -10),
                    // giving y 90, 76, 68, 66, 70, 80; odd players step downward (20, 12, 4, -4,
                    // -12), giving y 130, 142, 146, 142, 130.
                    if((i & 1) == 0)
                    {
                        offset += state;
                        Match.teamA.players[i].currentY = 110 - offset;
                        state -= 6;
                    } else
                    {
                        offset2 += state2;
                        Match.teamA.players[i].currentY = 110 + offset2;
                        state2 -= 8;
                    }
                    Match.teamA.players[i].currentX = 176 + 15 * i;
                    Match.teamA.players[i].setAnimation(44, true);
                    Match.teamA.players[i].speedX += randomRange(0, 6);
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
                        Match.teamA.players[i].currentX -= 4;
                        if(Match.teamA.players[i].currentX < 15 + 15 * i)
                            stageData[i] = 1;
                    } else
                    if(stageData[i] >= 1 && stageData[i] < 12)
                    {
                        int anim;
                        if((i & 1) == 0)
                            anim = 129;
                        else
                            anim = 130;
                        Match.teamA.players[i].setAnimation(anim, false);
                        Match.teamA.players[i].flipped = i < 5;
                        if(Match.teamA.players[i].animDone)
                        {
                            Match.teamA.players[i].animDone = false;
                            stageData[i]++;
                        }
                        // The repeat count limit is drawn again on every tick, so how many repeats
                        // a player does varies between 9 and 11.
                        if(stageData[i] > randomRange(9, 11))
                            stageData[i] = 12;
                    } else
                    {
                        Match.teamA.players[i].setAnimation(44, false);
                        Match.teamA.players[i].flipped = true;
                        Match.teamA.players[i].currentX -= 4;
                    }

                    // Once player 9 is past x = -40 all per-player steps reset so the results
                    // phase starts from zero.
                    if(Match.teamA.players[9].currentX < -40)
                    {
                        stageData[11] = 2;
                        for(int j = 0; j < 11; j++)
                            stageData[j] = 0;

                    }
                }
            } else
            if(stageData[11] == 2)
            {
                // stageData[10] indexes resultLabels and steps by 2 here, one value per team.
                byte goals = resultLabels[stageData[10]];
                if(goals == -1)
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
                    Match.teams[i / 11].players[i % 11].speedX += randomRange(0, 6);
                    Match.teams[i / 11].players[i % 11].flipped = true;
                    Match.teams[i / 11].players[i % 11].currentX = 176 + 40 * (i + 1);
                    Match.teams[i / 11].players[i % 11].currentY = 110 + randomRange(-25, 25);
                    Match.teams[i / 11].players[i % 11].frameState = 0;
                    // frameState bit 0x10 marks players that will stop and play an extra animation
                    // on the way across; it is set when randomRange(0, 4) returns 0.
                    if(randomRange(0, 4) < 1)
                        Match.teams[i / 11].players[i % 11].frameState |= 0x10;
                }

                playAnimation(0, goals, 0);
                playAnimation(1, resultLabels[stageData[10] + 1], 0);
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
                        // Low nibble of frameState is the phase and the higher bits hold an
                        // animation id: 0 walk left, 1 start that animation, 2 wait for animDone,
                        // 3 leave with animation 111.
                        switch(Match.teams[i].players[j].frameState & 0xf)
                        {
                        case 0: // '\0'
                            Match.teams[i].players[j].currentX -= 4;
                            if((Match.teams[i].players[j].frameState & 0xfff0) != 0 && Match.teams[i].players[j].currentX < 20 + randomRange(0, 156))
                            {
                                Match.teams[i].players[j].frameState++;
                                Match.teams[i].players[j].frameState &= 0xf;
                                // Replaces the 0x10 marker with a chosen id from 154 up to 158,
                                // shifted above the phase nibble, e.g. 156 gives frameState 0x9C1.
                                Match.teams[i].players[j].frameState |= (154 + randomRange(0, 4)) << 4;
                            }
                            break;

                        case 1: // '\001'
                            Match.teams[i].players[j].setAnimation(Match.teams[i].players[j].frameState >> 4, false);
                            Match.teams[i].players[j].frameState++;
                            break;

                        case 2: // '\002'
                            if(Match.teams[i].players[j].animDone)
                                Match.teams[i].players[j].frameState++;
                            break;

                        case 3: // '\003'
                            Match.teams[i].players[j].setAnimation(111, false);
                            Match.teams[i].players[j].currentX -= 6;
                            break;
                        }
                        if(Match.teams[i].players[j].currentX > -10)
                            allOut = false;
                    }

                    // Each team refills separately once all its players are past x = -10,
                    // advancing the results index by one and shown with the next label.
                    if(allOut)
                    {
                        stageData[10]++;
                        playAnimation(i, resultLabels[stageData[10]], 0);
                        for(int j = 0; j < 11; j++)
                        {
                            Match.teams[i].players[j].setAnimation(44, true);
                            Match.teams[i].players[j].speedX += randomRange(0, 6);
                            Match.teams[i].players[j].flipped = true;
                            // Refilled players start further right (416 onward) than in the first
                            // fill.
                            Match.teams[i].players[j].currentX = 376 + 40 * (j + 1);
                            Match.teams[i].players[j].currentY = 110 + randomRange(-25, 25);
                            Match.teams[i].players[j].frameState = 0;
                            if(randomRange(0, 4) < 1)
                                Match.teams[i].players[j].frameState |= 0x10;
                        }

                        // The run ends at index 31 when total is even and at 15 when it is odd.
                        if(stageData[10] == 31 - total % 2 * 16)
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
                        Match.teamA.players[i].currentX = 186 + i * 8;

                    stageData[0] = 1;
                } else
                if(stageData[0] == 1)
                {
                    Match.teamA.players[1].setAnimation(44, false);
                    Match.teamA.players[1].currentX -= 4;
                    if(Match.teamA.players[1].currentX < 88)
                        stageData[0] = 2;
                } else
                if(stageData[0] == 2)
                {
                    Match.teamA.players[1].setAnimation(160, false);
                    if(Match.teamA.players[1].animDone)
                    {
                        stageData[0]++;
                        Match.teamA.players[1].animDone = false;
                    }
                } else
                {
                    Match.teamA.players[1].setAnimation(111, false);
                    Match.teamA.players[1].currentX -= 5;
                }
                if(stageData[0] >= 3)
                {
                    for(int i = 2; i < 6; i++)
                    {
                        Match.teamA.players[i].setAnimation(111, false);
                        Match.teamA.players[i].currentX -= 5;
                    }

                }
                // Player 5 starts last, so its exit ends the scene: the result is recorded, screen
                // 125 is set and the slot is cleared.
                if(Match.teamA.players[5].currentX < -10)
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
                    Match.teamA.players[i].flipped = randomRange(0, 1) == 1;
                    // type 0 or 1 picks animation 117 or 118; 2 picks 161.
                    int type = randomRange(0, 2);
                    if(type < 2)
                        Match.teamA.players[i].setAnimation(117 + type, false);
                    else
                        Match.teamA.players[i].setAnimation(161, false);
                    if(i < 8)
                    {
                        Match.teamA.players[i].currentX = 25 + i * 15;
                        Match.teamA.players[i].currentY = 130 + randomRange(-5, 5);
                    } else
                    {
                        // Players 8 to 10 form a second row at x 65, 85, 105.
                        Match.teamA.players[i].currentX = 85 + 20 * (i - 9);
                        Match.teamA.players[i].currentY = 150 + randomRange(-5, 5);
                    }
                    // Two updates run at setup, so the first drawn frame is already two steps into
                    // each animation.
                    Match.teamA.players[i].update();
                    Match.teamA.players[i].update();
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
                    Match.teamA.players[i].update();
                    // The last draw argument is 2 for player 0 and 0 for the others.
                    Match.teamA.players[i].sprite.draw(graphics, Match.teamA.players[i].currentX, Match.teamA.players[i].currentY, Match.teamA.players[i].flipped, Match.teamA.players[i].mirrored, Match.teamA.players[i].frame, i != 0 ? 0 : 2);
                }

            } else
            if(stageData[11] < 4)
            {
                for(int i = 0; i < size; i++)
                {
                    // side is 0 or 1 and goes to every player but the first of each team, which
                    // gets 2.
                    int side = i / 11;
                    Match.teams[i / 11].players[i % 11].update();
                    Match.teams[i / 11].players[i % 11].sprite.draw(graphics, Match.teams[i / 11].players[i % 11].currentX, Match.teams[i / 11].players[i % 11].currentY, Match.teams[i / 11].players[i % 11].flipped, Match.teams[i / 11].players[i % 11].mirrored, Match.teams[i / 11].players[i % 11].frame, i % 11 != 0 ? side : 2);
                }

            } else
            {
                for(int i = 1; i < size; i++)
                {
                    // Player 1 draws with 4 and players 2 to 5 with 3.
                    int type = i != 1 ? 3 : 4;
                    Match.teamA.players[i].update();
                    Match.teamA.players[i].sprite.draw(graphics, Match.teamA.players[i].currentX, Match.teamA.players[i].currentY, Match.teamA.players[i].flipped, Match.teamA.players[i].mirrored, Match.teamA.players[i].frame, type);
                }

            }
        } else
        {
            for(int i = 0; i < size; i++)
            {
                Match.teamA.players[i].update();
                // Stage 5 draws every player with 0, including player 0.
                Match.teamA.players[i].sprite.draw(graphics, Match.teamA.players[i].currentX, Match.teamA.players[i].currentY, Match.teamA.players[i].flipped, Match.teamA.players[i].mirrored, Match.teamA.players[i].frame, i != 0 || stage == 5 ? 0 : 2);
            }

        }
        if(stage == 3)
        {
            graphics.setFont(font);
            // Text only shows in a 35-pixel band from y 150.
            graphics.setClip(0, 150, 176, 35);
            graphics.setColor(0xffffff);
            // drawWrappedText returns how many 18-pixel lines it drew; once the text's bottom
            // (scrollOffset + 18 * lines) is 140 or less, scrolling stops and strings[183] is
            // drawn centred at y 160 (anchor 17 is HCENTER | TOP).
            int lines = drawWrappedText(strings[184], 88, scrollOffset, 18, 0, 17);
            if(scrollOffset + 18 * lines > 140)
                scrollOffset--;
            else
                graphics.drawString(strings[183], 88, 160, 17);
        }
        Match.teamA.players[0].sprite = SpriteBank.sprites[1];
        Match.teamB.players[0].sprite = SpriteBank.sprites[1];
    }

    // Replays one frame from the circular record buffer: a length, two tile coordinates,
    // then four shorts per sprite.
    private static void drawRecordedFrame()
    {
        // The first short of each frame is its total length in shorts, header included.
        frameLength = recordBuffer[xAxis];
        // Example: with xAxis 2570 and length 15, the else branch copies 10 shorts from the end
        // and 5 from index 0.
        if(xAxis + frameLength < 2580)
            System.arraycopy(recordBuffer, xAxis, frameBuffer, 0, frameLength);
        else
        {
            int len = 2580 - xAxis;
            System.arraycopy(recordBuffer, xAxis, frameBuffer, 0, len);
            System.arraycopy(recordBuffer, 0, frameBuffer, len, frameLength - len);
        }
        drawTiles(frameBuffer[1], frameBuffer[2]);
        int offset = 3;
        while(offset < frameLength) 
        {
            // The high byte selects the SpriteBank entry and the low byte goes in as the last draw
            // argument.
            int type = frameBuffer[offset] >> 8;
            int frame = frameBuffer[offset] & 0xff;
            // Coordinates are stored doubled with a flag in bit 0, e.g. 201 gives x 100 with the
            // flag set.
            int posX = frameBuffer[offset + 1] >> 1;
            int posY = frameBuffer[offset + 2] >> 1;
            boolean flipped_x = (frameBuffer[offset + 1] & 1) == 1;
            boolean flipped_y = (frameBuffer[offset + 2] & 1) == 1;
            // The fourth short is passed through unchanged as the sixth draw argument.
            short mega = frameBuffer[offset + 3];
            SpriteBank.sprites[type].draw(graphics, posX, posY, flipped_x, flipped_y, mega, frame);
            offset += 4;
        }
        // Resets the clip to the full 176 by 220 screen before the overlay, since sprite drawing
        // may have narrowed it.
        graphics.setClip(0, 0, 176, 220);
        // Draws arrowImage down the left edge every 12 pixels, at y 38, 50, up to 218.
        for(int i = 0x26; i < 220; i += 12)
            graphics.drawImage(arrowImage, 0, i, 0);
        drawTitleBar(strings[126]);
        drawFontText(graphics, strings[139], 88, 6, 0, 1, 0);
    }
}
