/*
 * Runs a football match on a J2ME canvas: it resets teams and the clock, moves through the
 * periods, steps every sprite and player each frame, and steers a camera that follows the ball or
 * a player or pans to a fixed point. The play field is drawn from a wrapping tile buffer, then
 * sprites are drawn in order of screen y. All state is static and shared. initBuffer must run
 * before drawTiles. updateCamera produces the scrollX and scrollY that drawTiles and renderFrame
 * read. scrollTo only sets a target, which updateCamera then moves toward over later frames.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Camera and scrolling logic, the tile-based background buffer and the per-frame
// rendering of the play field.
public final class GameCanvas extends Canvas implements Runnable {
	/**
	 * Output of toScreen, read right after each call to it (see updateCamera and renderFrame).
	 */
	public static int cameraX;
	public static int cameraY;
	public static long timestamp = 0L;
	public static int pauseState = 0;
	public static boolean frameReady = true;
	private static Graphics graphics;
	public static boolean animating;
	public static String[] strings;
	static int[] table;
	static int[][] tables;
	public static int option;
	public static int gameState = 101;
	private static Image backgroundImage;
	private static Image logoImage;
	private static Image fontImage;
	private static Image panelImage;
	private static Image cursorImage;
	private static Image iconImage;
	private static Image[] images = new Image[3];
	static Graphics auxGraphics;
	public static int tick = 0;
	private static int cursor;
	private static int itemIndex = 0;
	private static int itemCount = 0;
	private static int[] slots = new int[3];
	private static boolean locked = false;
	public static int level;
	private static int step = 0;
	public static int total = 0;
	/**
	 * Kick offset given to the home team when gameMode is 2.
	 */
	private static int penaltyX = -4;
	private static int penaltyY = 8;
	private static int matchCount;
	public static int period;
	public static long elapsedTime;
	private static long lastTickTime;
	public static int minutes;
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
	public static int menuTop = 238;
	public static boolean optionEnabled = false;
	static final byte[] toggleValues = {0, 1};
	public static int messageId;
	public static int messageTimer;
	public static int selectedItem;
	public static boolean messageVisible;
	private static long[] timers = new long[14];
	public static int gameMode;
	public static int netProgress = 0;
	public static boolean showNet = false;
	public static int days = 365;
	public static int historySize = 10;
	public static int homeChoice = 0;
	public static int awayChoice = 1;
	public static int lengthChoice = 3;
	public static short[][] goalHistory = new short[2][historySize];
	public static int lastEvent = 0;
	/**
	 * Real milliseconds for a full 90 minutes, so the clock runs 18 times faster than real time.
	 */
	private static int matchDuration = 300000;
	private static boolean extraTimeEnabled = true;
	private static boolean penaltiesEnabled = true;
	public static int matchesCompleted = 0;

	/**
	 * Prepares a new match: controllers by mode, ends, cleared scores and goal history, reset
	 * players, then either an immediate event or a kick-off intro, and finally the first period.
	 */
	private static void reset() {
		if (gameMode == 0) {
			// In mode 0 the first match always sets the special event; later matches set it only
			// when randomInt(0, 2) returns 0.
			if ((matchCount == 0)
					|| (randomInt(0, 2) == 0)) {
				Match.specialEvent = true;
			}
			matchCount += 1;
		}
		Match.homeTeam.controller = 0;
		Match.awayTeam.controller = 1;

		if ((gameMode == 3)
				|| (gameMode == 5)) {
			Match.homeTeam.controller = 1;
		} else if (gameMode == 2) {
			Match.homeTeam.kickOffsetX = penaltyX;
			Match.homeTeam.kickOffsetY = penaltyY;
		}

		Match.kickOffSide = 0;
		Match.homeTeam.attacksRight = true;
		Match.awayTeam.attacksRight = false;

		for (int i = 0; i < historySize; i++) {
			goalHistory[0][i] = 0;
			goalHistory[1][i] = 0;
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
		if ((gameMode == 2)
				|| (gameMode == 5)) {
			Match.startEvent(2, Match.kickOffSide, 0, 0);
		} else{
			Match.prepareKickOff();
			Match.event = -1;
			Match.previousEvent = Match.event;
			//锁定位置
			scrollTo(true, 476, 160, 0, -1);
			//自动跟随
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
		messageId = 0;
		messageTimer = 0;
		messageVisible = false;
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

		frameReady = true;
	}


	/**
	 * Periods 1 and 2 are the halves, 3 and 4 extra time, 99 the shootout. For example, after
	 * period 2 at 1-1 with extra time enabled this returns false, so endPeriod starts period 3.
	 */
	public static final boolean isMatchOver() {
		boolean bool = false;
		if (period == 2) {
			bool = (!extraTimeEnabled) || (Match.homeTeam.score != Match.awayTeam.score);
		}
		else if (period == 4) {
			bool = (!penaltiesEnabled) || (Match.homeTeam.score != Match.awayTeam.score);
		}
		else if (period == 99) {
			bool = true;
		}

		return bool;
	}


	public static final void endPeriod() {
		if (isMatchOver()) {
			finishMatch();
			gameState = 106;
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
			stopCurrentSound();
		} catch (Exception localException) {
		}
	}


	private static void nextPeriod() {
		period += 1;
		elapsedTime = 0L;
		// The displayed clock starts at 45 in period 2 and 15 in period 4, and every period runs
		// to periodEnd (45 for the halves, 15 for extra time) before the offset is added.
		minutes = (period == 2 ? 45 : period == 4 ? 15 : 0);
		seconds = 0;
		clockStopped = false;
		periodEnd = (period <= 2 ? 45 : 15);
	}


	private static void updateTimer() {
		// While paused or during an event, only the reference time moves forward, so that time is
		// never counted.
		if ((pauseState == 1) || (Match.event != 0)) {
			lastTickTime = System.currentTimeMillis();
		} else {
			if ((gameMode == 2) || (gameMode == 5)) {
				return;
			}
			if (period == 99) {
				return;
			}

			if (!clockStopped) {
				long l1 = System.currentTimeMillis();
				elapsedTime += (l1 - lastTickTime);
				lastTickTime = l1;

				// 5400 game seconds (90 minutes) pass during matchDuration milliseconds
				seconds = ((int) (5400L * elapsedTime / matchDuration));
				minutes = (seconds / 60);
				seconds %= 60;
			}

			// At the limit the whistle (event 9) blows only when the ball is live and still short
			// of the x bound on the attacking side of the team that has or last touched it.
			// Otherwise clockStopped freezes the clock at the limit, and this check repeats every
			// frame.
			if (minutes >= periodEnd) {
				if ((BlockTable.ballState != 2) && (BlockTable.ballState != 0) && (BlockTable.ballState != 1)
						&& ((Actor.ballCarrier == null ? Actor.lastTouch : Actor.ballCarrier).team.attacksRight
								? BlockTable.ball.worldX < 67584 : BlockTable.ball.worldX > -67584)) {
					Match.startEvent(9, Match.kickOffSide, BlockTable.ball.worldX, BlockTable.ball.worldY);
					clockStopped = false;
				} else {
					clockStopped = true;
				}

				minutes = periodEnd;
				seconds = 0;
			}

			// The offset is added after the limit check, so periodEnd is compared against minutes
			// within the period.
			if (period == 2) {
				minutes += 45;
			} else if (period == 4) {
				minutes += 15;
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

			if ((gameMode == 2)
					|| (gameMode == 1)
					|| (gameMode == 5)) {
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

	public static final void setFollowNone(boolean paramBoolean) {
		followMode = 0;
		snapPending = paramBoolean;
	}


	public static final void followSprite(boolean paramBoolean1, BlockTable paramSprite, boolean paramBoolean2) {
		followMode = 1;
		snapPending = paramBoolean1;
		followTarget = paramSprite;
		followOffset = paramBoolean2;
	}


	/**
	 * paramInt4 (0 to 7) shifts the point 29 px horizontally and/or 20 px vertically, matching the
	 * direction offsets in updateCamera; any other value keeps the point. paramInt3 is the pan
	 * speed in pixels per tick.
	 */
	public static final void scrollTo(boolean paramBoolean, int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
		switch (paramInt4) {
		case 0:
			paramInt1 -= 29;
			paramInt2 -= 20;
			break;
		case 1:
			paramInt2 -= 20;
			break;
		case 2:
			paramInt1 += 29;
			paramInt2 -= 20;
			break;
		case 3:
			paramInt1 += 29;
			break;
		case 4:
			paramInt1 += 29;
			paramInt2 += 20;
			break;
		case 5:
			paramInt2 += 20;
			break;
		case 6:
			paramInt1 -= 29;
			paramInt2 += 20;
			break;
		case 7:
			paramInt1 -= 29;
			break;
		default:
			break;
		}

		followMode = 2;
		snapPending = paramBoolean;

		// Subtracting 88 and 110 (half of 176 by 220) centres the point. The pan state is only
		// rebuilt when the target changes, so repeated identical calls do not restart it.
		if ((targetX != paramInt1 - 88) || (targetY != paramInt2 - 110)) {

			targetX = (paramInt1 - 88);
			targetY = (paramInt2 - 110);

			targetX = clamp(targetX, 0, maxScrollX);
			targetY = clamp(targetY, 0, maxScrollY);

			int i = Math.abs(targetX - scrollX);
			int j = Math.abs(targetY - scrollY);

			// Speeds are scaled so both axes arrive together. For example, dx 100, dy 50 and speed
			// 4 give speedX 1024 and speedY 512.
			if ((i != 0) && (j != 0)) {
				if (i > j) {
					speedX = clamp(paramInt3, 0, i) << 8;
					speedY = (speedX * j / i);
				} else {
					speedY = clamp(paramInt3, 0, j) << 8;
					speedX = (speedY * i / j);
				}
			} else {
				speedX = clamp(paramInt3, 0, i) << 8;
				speedY = clamp(paramInt3, 0, j) << 8;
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


	public static final void updateCamera(boolean paramBoolean) {
		if (snapPending) {
			paramBoolean = true;
			snapPending = false;
		}

		if (followMode == 0) {
			// The ball is followed when there is no group, no pass target, and either no carrier
			// or a carrier in state 2 or below during open play. Otherwise the group leader, the
			// carrier or the pass target is followed, in that order, with the direction offset
			// applied.
			if ((Actor.groupLeader == null) && ((Actor.ballCarrier == null) || ((Actor.carrierState <= 2) && (Match.event == 0))) && (Actor.passTarget == null)) {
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
		if (paramBoolean) {
			redrawAll = true;

			scrollX = targetX;
			scrollY = targetY;

			lastStepX = 0;
			lastStepY = 0;
		} else {
			int i;
			int j;
			if (followMode == 2) {
				scrollDone = false;

				// Example: speedX 512 after 10 ticks gives scrollStartX + 20.
				i = scrollStartX + ((speedX * scrollTicks) >> 8);
				j = scrollStartY + ((speedY * scrollTicks) >> 8);

				// When isOppositeSides holds for the target, the current position and the next
				// position, the camera lands exactly on the target instead of stepping.
				if (isOppositeSides(targetX, targetY, scrollX, scrollY, i, j)) {
					scrollX = targetX;
					scrollY = targetY;
				} else if ((scrollX == targetX) && (scrollY == targetY)) {
					// scrollDone only becomes true on the frame after the target is reached.
					scrollDone = true;
				} else {
					scrollX = i;
					scrollY = j;

					scrollTicks += 1;
				}
			} else {
				i = targetX - scrollX;
				j = targetY - scrollY;

				// clampStep turns the remaining distance into this frame's move, using the speed
				// value as extra step size.
				int k = clampStep(i, speedX);
				int m = clampStep(j, speedY);

				// never reverse direction within a single step
				if (((lastStepX > 0) && (k < 0))
						|| ((lastStepX < 0) && (k > 0))) {
					k = 0;
				}

				if (((lastStepY > 0) && (m < 0))
						|| ((lastStepY < 0) && (m > 0))) {
					m = 0;
				}

				scrollX += k;
				scrollY += m;

				lastStepX = k;
				lastStepY = m;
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
	 * If the distance fits within |paramInt2|, the distance itself is returned and the target is
	 * reached. Otherwise the step is |paramInt2| plus 1 (under 16 px away) or 2, with the sign of
	 * the distance. For example, distance 40 with 3 or -3 gives 5, and distance -10 with 3 gives
	 * -4.
	 */
	private static int clampStep(int paramInt1, int paramInt2) {
		if (((paramInt1 >= 0 ? paramInt1 : -paramInt1) > (paramInt2 >= 0 ? paramInt2 : -paramInt2))) {
			if (paramInt1 > 0) {
				int i;
				if (paramInt1 < 16) {
					i = 1;
				} else {
					i = 2;
				}
				if (paramInt2 > 0) {
					paramInt1 = i + paramInt2;
				} else {
					paramInt1 = i - paramInt2;
				}

			}
			else {
				int i;
				if (paramInt1 > -16) {
					i = -1;
				} else {
					i = -2;
				}
				if (paramInt2 < 0) {
					paramInt1 = i + paramInt2;
				} else {
					paramInt1 = i - paramInt2;
				}
			}

		}

		return paramInt1;
	}

	private static void initBuffer() {
		tileWidth = 16;
		tileHeight = 16;

		// screen size plus one tile on each side, rounded to whole tiles
		bufferWidth = ((176 + (tileWidth << 1) - 1) & ~(tileWidth - 1));
		bufferHeight = ((220 + (tileHeight << 1) - 1) & ~(tileHeight - 1));
		bufferImage = Image.createImage(bufferWidth, bufferHeight);
		bufferGraphics = bufferImage.getGraphics();
	}


	/**
	 * Converts the view to an inclusive tile range and repaints only the columns and rows that
	 * newly entered it, then copies the visible part of the wrapped buffer to the screen.
	 */
	private static void drawTiles(int paramInt1, int paramInt2) {
		int i = paramInt1 >> 4;
		int j = paramInt2 >> 4;
		int k = paramInt1 + 176 >> 4;
		int m = paramInt2 + 220 >> 4;
		int n;
		int i1;
		int i2;
		int i3;
		if (redrawAll) {
			redrawAll = false;

			drawTileRegion(i, j, k, m);

			drawnLeft = i;
			drawnTop = j;
			drawnRight = k;
			drawnBottom = m;
		} else {
			if ((drawnLeft != i) || (drawnRight != k)) {
				// Moving left paints columns from the new left edge up to the old one; moving
				// right paints from past the old right edge to the new one, using the new rows in
				// both cases.
				if ((drawnLeft >= i) && (drawnRight >= k)) {
					n = i;
					i1 = drawnLeft - 1;

					i2 = j;
					i3 = m;
				} else {
					n = drawnRight + 1;
					i1 = k;
					i2 = j;
					i3 = m;
				}

				drawTileRegion(n, i2, i1, i3);

				drawnLeft = i;
				drawnRight = k;
			}

			if ((drawnTop != j) || (drawnBottom != m)) {
				if ((drawnTop >= j) && (drawnBottom >= m)) {
					n = i;
					i1 = k;
					i2 = j;
					i3 = drawnTop - 1;
				} else {
					n = i;
					i1 = k;
					i2 = drawnBottom + 1;
					i3 = m;
				}

				drawTileRegion(n, i2, i1, i3);

				drawnTop = j;
				drawnBottom = m;
			}

		}

		// Example: scrollX 100 gives n = 100 and i2 = 276 % 192 = 84, so 92 px are copied from x
		// 100 and 84 px from x 0. scrollX 200 gives 8 and 184, a single piece.
		n = paramInt1 % bufferWidth;
		i1 = paramInt2 % bufferHeight;
		i2 = (paramInt1 + 176) % bufferWidth;
		i3 = (paramInt2 + 220) % bufferHeight;

		// the buffer wraps around, so the visible area may be split in up to four pieces
		if (i2 > n) {
			if (i3 > i1) {
				blitBuffer(n, i1, 176, 220, 0, 0);
			} else {
				blitBuffer(n, i1, 176, 220 - i3, 0, 0);
				blitBuffer(n, 0, 176, i3, 0, 220 - i3);
			}
		} else {
			if (i3 > i1) {
				blitBuffer(n, i1, 176 - i2, 220, 0, 0);
				blitBuffer(0, i1, i2, 220, 176 - i2, 0);
			} else {
				blitBuffer(n, i1, 176 - i2, 220 - i3, 0, 0);
				blitBuffer(n, 0, 176 - i2, i3, 0, 220 - i3);
				blitBuffer(0, i1, i2, 220 - i3, 176 - i2, 0);
				blitBuffer(0, 0, i2, i3, 176 - i2, 220 - i3);
			}
		}

		// Resets the clip to the full screen for the sprite drawing that follows.
		graphics.setClip(0, 0, 176, 220);
	}


	/**
	 * Paints an inclusive tile rectangle into the wrapping buffer. j skips the rest of a map row;
	 * for example, with mapWidth 100 and columns 5 to 9, the 10 bytes read plus 190 skipped make
	 * one 200-byte row.
	 */
	private static void drawTileRegion(int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
		int i = (paramInt2 * mapWidth + paramInt1) * 2;

		int j = (mapWidth - 1 - paramInt3 + paramInt1) * 2;
		int k = (paramInt2 << 4) % bufferHeight;

		int i2 = (paramInt1 << 4) % bufferWidth;

		for (int m = paramInt2; m <= paramInt4; m++) {
			int n = i2;

			for (int i1 = paramInt1; i1 <= paramInt3; i1++) {
				byte b1 = mapData[(i++)];
				byte b2 = mapData[(i++)];

				// The top two bits of each byte select a flip, and the low six bits index a tile
				// in a sheet of tilesPerRow columns.
				int i3 = Navigator.transformFor((b1 & 0x80) != 0, (b1 & 0x40) != 0);

				int i5 = b1 & 0x3F;
				int i6 = (i5 % tilesPerRow) << 4;
				int i7 = (i5 / tilesPerRow) << 4;

				// The clip confines the draw to one cell, so drawing the whole sheet at an offset
				// shows just that tile.
				bufferGraphics.setClip(n, k, tileWidth, tileHeight);

				if (i3 == 0) {
					bufferGraphics.drawImage(tilesImage, n - i6, k - i7, 0);
				} else {
					bufferGraphics.drawRegion(tilesImage, i6, i7, tileWidth, tileHeight, i3, n, k, 0);
				}

				// -1 marks a cell without an overlay tile
				if (b2 != -1) {
					int i8 = Navigator.transformFor((b2 & 0x80) != 0, (b2 & 0x40) != 0);

					int i9 = b2 & 0x3F;
					i6 = (i9 % overlayPerRow) << 4;
					i7 = (i9 / overlayPerRow) << 4;

					if (i8 == 0) {
						bufferGraphics.drawImage(overlayImage, n - i6, k - i7, 0);
					} else {
						bufferGraphics.drawRegion(overlayImage, i6, i7, tileWidth, tileHeight, i8, n, k, 0);
					}

				}

				// The x and y positions wrap at the buffer size, matching the modulo positions
				// drawTiles copies from.
				n += tileWidth;
				if (n >= bufferWidth) {
					n -= bufferWidth;
				}

			}

			i += j;

			k += tileHeight;
			if (k >= bufferHeight) {
				k -= bufferHeight;
			}
		}
	}

	/**
	 * Copies a paramInt3 by paramInt4 area at (paramInt1, paramInt2) in the buffer to (paramInt5,
	 * paramInt6) on screen, by clipping and offsetting the whole image.
	 */
	private static void blitBuffer(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6) {
		graphics.setClip(paramInt5, paramInt6, paramInt3, paramInt4);
		graphics.drawImage(bufferImage, paramInt5 - paramInt1, paramInt6 - paramInt2, 0);
	}


	/**
	 * Builds a draw list sorted by screen y, so lower sprites overlap higher ones. Layer-2 sprites
	 * and the net are drawn first, then the list, then the officials.
	 */
	private static void renderFrame() {
		prepareFrame();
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

		int i = 0;
		int j = 0;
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
					// saved in i and j are written back after the loop.
					if (sprite.type == 2) {
						i = sprite.screenX;
						j = sprite.screenY;
						sprite.screenX = BlockTable.ballScreenX;
						sprite.screenY = BlockTable.ballScreenY;
					}

					int m;
					// In mode 2, players of the team with penaltyRole 1 are left out except number
					// 0. In mode 5, the penaltyRole 0 team keeps only numbers 9 and up, and the
					// other team only number 0. Non-player sprites are always listed.
					if ((gameMode == 2) ? ((sprite.type != 0) || (((Actor)sprite).team.penaltyRole != 1) || (((Actor)sprite).number == 0))
							: ((gameMode != 5) || (sprite.type != 0) || ((((Actor)sprite).team.penaltyRole == 0) ? ((Actor)sprite).number >= 9 : ((Actor)sprite).number == 0))) {
						for (m = 0; (m < BlockTable.drawCount) && (BlockTable.drawList[m].screenY < sprite.screenY); m++) {
						}

						for (int n = BlockTable.drawCount; n > m; n--) {
							BlockTable.drawList[n] = BlockTable.drawList[(n - 1)];
						}

						BlockTable.drawList[m] = sprite;
						BlockTable.drawCount += 1;
					}
				}
			}
		}

		BlockTable.ball.screenX = i;
		BlockTable.ball.screenY = j;

		// Beyond the x bound the ball is reordered against the type-3 sprite. When ballBehindNet
		// is false the ball goes just before it; when true, just after it.
		if ((BlockTable.ball.worldX > 135168) || (BlockTable.ball.worldX < -135168)) {
			int m = -1;
			int n = -1;

			for (int i1 = 0; i1 < BlockTable.drawCount; i1++) {
				sprite = BlockTable.drawList[i1];

				if (sprite.type == 3) {
					m = i1;
				} else if (sprite.type == 2) {
					n = i1;
				}

			}

			if ((m != -1) && (n != -1)) {
				if (m < n) {
					if (!BlockTable.ballBehindNet()) {
						for (int i1 = n; i1 > m; i1--) {
							BlockTable.drawList[i1] = BlockTable.drawList[(i1 - 1)];
						}

						BlockTable.drawList[m] = BlockTable.ball;
					}
				} else if (BlockTable.ballBehindNet()) {
					for (int i1 = n; i1 < m; i1++) {
						BlockTable.drawList[i1] = BlockTable.drawList[(i1 + 1)];
					}

					BlockTable.drawList[m] = BlockTable.ball;
				}

			}

		}

		if (showNet) {
			int m = Match.homeTeam.attacksRight ? 135168 : -135168;

			// The net's y is interpolated as netProgress goes from 114 (netTop) to 159
			// (netBottom); 123 is one fifth of the way.
			int n = Actor.netTop + (Actor.netBottom - Actor.netTop) * (netProgress - 114) / 45;

			if (Match.homeTeam.attacksRight) {
				BlockTable.netSprite.setAnimation(20, true);
			}
			else {
				BlockTable.netSprite.setAnimation(21, true);
			}

			toScreen(m, n, 0);

			BlockTable.netSprite.screenX = cameraX;
			BlockTable.netSprite.screenY = cameraY;

			BlockTable.netSprite.draw(graphics, scrollX, scrollY);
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
					int n = sprite.velX >= 0 ? sprite.velX : -sprite.velX;

					int i1 = sprite.velY >= 0 ? sprite.velY : -sprite.velY;

					int i2 = sprite.velZ >= 0 ? sprite.velZ : -sprite.velZ;
					int m;
					if ((m = n + i1 + i2) > 1024) {
						m = 1024;
					}
					// the faster the ball moves, the more often it is animated
					int i3 = 10 - (m >> 6);
					if (ballAnimTick++ >= i3) {
						if (i3 < 8) {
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
		if ((Match.event == 101) || (Match.event == 1) || (Match.showOfficials)) {
			BlockTable.referee.animate();
			BlockTable.referee.draw(graphics, scrollX, scrollY);

			BlockTable.linesman1.animate();
			BlockTable.linesman1.draw(graphics, scrollX, scrollY);

			BlockTable.linesman2.animate();
			BlockTable.linesman2.draw(graphics, scrollX, scrollY);
		}
	}
}
