/*
 * The match engine and referee, all static. GameCanvas starts a match with reset() (which calls
 * prepareKickOff and startEvent(101), or startEvent(2) at once in training and the tutorial),
 * then every frame calls Actor.updateAll, Match.update, the teams' updateTactics, the players'
 * move and the ball's updatePhysics.
 *
 * state (the current event):
 *   101, 102, 103  line-up presentation (team names, home and away line-ups), then 2
 *   2              kick-off (phase 0 players take their places, phase 3 the taker is ready)
 *   0              open play: the clock runs, the referee watches the ball
 *   1              goal (phase 0 celebration, 1 replay, 2 scoreboard), then kick-off
 *   3              throw-in        4  goal kick       5  corner
 *   6              free kick       7  offside (free kick to the defenders)
 *   8              penalty, and every kick of the shoot-out (period 99)
 *   9              end of a period; then GameCanvas.endPeriod()
 *   14, 15, 16     the streaker: announcement (and "play resumes"), the chase, its result
 * Restarts count stateTimer from 200 (the free kick from 0), so the banners GameCanvas draws at
 * ticks 210-240 (10-240) show ten ticks into the restart.
 */
public final class Match
{
	static final int GOAL_LINE = 135168;
	static final int TOUCH_LINE = 86016;
	static final int POST_Y = 9728;
	/** The penalty spot, 11 m from the goal line. */
	static final int PENALTY_SPOT = 103936;
	/** 9.15 m: opponents keep this far from a set piece. */
	static final int KEEP_OFF = 23424;
	/** Where the teams line up before the match: LINEUP_Y is beyond the touchline, below the fixed camera. */
	static final int LINEUP_X = 7800;
	static final int LINEUP_Y = -171450;

	// =================== state read and written by GameCanvas ===================

	/** The current event (see the class comment); -1 before the first. */
	public static int state = -1;
	/** The event before the current one. */
	public static int previousEvent = -1;
	/** Sub-phase of the current event; the tutorial's step while it shows a text. */
	public static int phase;
	/** Ticks since the event started (restarts start at 200). */
	public static int stateTimer;
	/** The side the event is about: the restart taker, the kick-off team after a goal. */
	public static int side;
	/** Who kicks off this period. */
	public static int kickOffSide;
	public static Team homeTeam;
	public static Team awayTeam;
	/** teams[0] == homeTeam, teams[1] == awayTeam. */
	public static Team[] teams;
	/** The match is running. */
	public static boolean active;
	/** A goal is being shown. */
	public static boolean goalScored;
	/** Shoot-out kicks taken. */
	public static int penaltyRound;
	/** Shoot-out kick k (modulo 10) scored. */
	public static boolean[] shootOutScored = new boolean[10];
	/** The user's keeper facing a penalty: dive toward -y (-1), +y (1), or stay (0). */
	public static int keeperDiveDir;
	/** Streaker screens (state 14): 1 he runs on, 3 play resumes. */
	public static int streakerScreen;
	/** Streaker chase: ticks (of 50 ms, as the HUD counts them) since it began. */
	public static int chaseTicks;
	/** Arms the streaker. */
	public static boolean streakerArmed;
	/** Draw the officials on top outside the line-up and goals too. */
	public static boolean showOfficials;
	/** The aim and power bar may show outside open play (the user takes a set piece). */
	public static boolean userSetPiece;
	/** Shoot-out: the taker credited with a goal. */
	public static Actor shootOutTaker;
	/** Tutorial: a text is shown and play waits. */
	public static boolean waiting;
	/** Tutorial: frame count before which the text cannot be dismissed. */
	public static long waitUntil;
	/** The player marked by the footer marker (the receiver of the user's pass), or null. */
	public static Actor userPassTarget;
	/** Set by GameCanvas when the goal replay has ended. */
	public static boolean replayEnded;

	// =================== engine state ===================

	/** Taker of the current set piece. */
	static Actor taker;
	/** Kick-off partner of the taker. */
	static Actor partner;
	static int eventX;
	static int eventY;
	/** stateTimer at the start of the event's own timeline (200 for most restarts). */
	static int timelineStart;
	/** stateTimer when the taker became ready. */
	static int readyAt;
	/** stateTimer when the shoot-out kick was taken. */
	static int kickAt;
	/** Direction of a set piece's kick (pitch vector). */
	static int kickDX;
	static int kickDY;
	static int freezeTicks;
	static int tutorialStep;
	static int tutorialTimer;
	/** Tutorial: the demo has made its pass in this attack. */
	static boolean tutorialPassed;
	/** Where and for whom play resumes after the streaker. */
	static int resumeX;
	static int resumeY;
	static int resumeSide;
	/** The streaker armed at the start of the match runs on at Actor.streakerMinute. */
	static boolean streakerPlanned;
	static int[] shootTaken = new int[2];
	static int[] shootGoals = new int[2];

	static
	{
		homeTeam = new Team( 0 );
		awayTeam = new Team( 1 );
		teams = new Team[] { homeTeam, awayTeam };
	}

	private Match()
	{
	}

	// =================== helpers ===================

	static int rnd( int from, int to )
	{
		return GameCanvas.randomRange( from, to );
	}

	static void placeBall( int x, int y )
	{
		BlockTable ball = BlockTable.ball;
		if ( ball == null )
		{
			return;
		}
		ball.worldX = x;
		ball.worldY = y;
		ball.worldZ = 0;
		ball.velX = 0;
		ball.velY = 0;
		ball.velZ = 0;
		BlockTable.ballEvent = 0;
		BlockTable.inNet = 0;
		GameCanvas.toScreen( x, y, 0 );
		ball.screenX = GameCanvas.cameraX;
		ball.screenY = GameCanvas.cameraY;
		BlockTable.ballScreenX = ball.screenX;
		BlockTable.ballScreenY = ball.screenY;
	}

	/** Stops play: dead ball, nobody on it, nothing charged. */
	static void deadBall()
	{
		Actor carrier = Actor.ballCarrier;
		if ( carrier != null && carrier.act == Actor.ACT_HOLD )
		{
			carrier.act = Actor.ACT_NONE;
		}
		Actor.ballCarrier = null;
		Actor.passTarget = null;
		Actor.passer = null;
		Actor.offsideActor = null;
		Actor.chargeKey = 0;
		Actor.carrierState = 0;
		BlockTable.ballState = 0;
		BlockTable.ballEvent = 0;
		userPassTarget = null;
	}

	static void clearFixed()
	{
		for ( int t = 0; t < 2; t++ )
		{
			for ( int i = 0; i < 11; i++ )
			{
				teams[t].players[i].fixedTarget = false;
			}
		}
	}

	/** Every player stops where he stands. */
	static void holdPositions()
	{
		for ( int t = 0; t < 2; t++ )
		{
			for ( int i = 0; i < 11; i++ )
			{
				Actor p = teams[t].players[i];
				p.fixedTarget = true;
				p.targetX = p.worldX;
				p.targetY = p.worldY;
			}
		}
	}

	/** The goal the actor shoots at: the penalty's goal in state 8, else his attacking goal. */
	static int targetGoalX( Actor shooter )
	{
		if ( state == 8 )
		{
			return eventX < 0 ? -GOAL_LINE : GOAL_LINE;
		}
		return shooter.team.dir() * GOAL_LINE;
	}

	/** The user's controlled player runs with the keys in these states. */
	static boolean userMoves()
	{
		return state == 0 || state == 15;
	}

	/** The set-piece taker is at the ball and may kick. */
	static boolean takerReady()
	{
		return taker != null && phase == 3 && state >= 2 && state <= 8;
	}

	// =================== match start ===================

	/**
	 * Engine state back to the start of a match (run by the first Actor.reset of the match):
	 * ball, carriers, statistics, shoot-out, tutorial, streaker.
	 */
	static void matchStart()
	{
		if ( Actor.groupLeader != null )
		{
			Actor.clearGroup();
			Actor.releaseGroup();
		}
		deadBall();
		Actor.activePlayer = null;
		Actor.controlledActor = null;
		Actor.userChaser = null;
		Actor.kickPower = 0;
		Actor.peakKickPower = 0;
		Actor.powerBarUntil = 0;
		Actor.netTop = 0;
		Actor.netBottom = 0;
		Actor.shotKick = -1;
		Actor.resultFootballer = null;
		Actor.endedWithoutTackle = false;
		Actor.reachedCount = 0;
		Actor.homeChaseTackles = 0;
		Actor.awayChaseTackles = 0;
		Actor.switchLock = 0;
		Actor.streakerMinute = rnd( 12, 80 );
		Actor.lastTouch = homeTeam.players[10];
		// armed at kick-off: he comes later; armed during the match (debug menu): at once
		streakerPlanned = streakerArmed;
		streakerArmed = false;
		short[][] cells = GameCanvas.matchStats;
		if ( cells != null )
		{
			for ( int s = 0; s < cells.length; s++ )
			{
				for ( int k = 0; k < cells[s].length; k++ )
				{
					cells[s][k] = 0;
				}
			}
		}
		for ( int i = 0; i < shootOutScored.length; i++ )
		{
			shootOutScored[i] = false;
		}
		penaltyRound = 0;
		shootTaken[0] = shootTaken[1] = 0;
		shootGoals[0] = shootGoals[1] = 0;
		tutorialStep = 0;
		tutorialTimer = 0;
		waiting = false;
		freezeTicks = 0;
		taker = null;
		partner = null;
		replayEnded = false;
		goalScored = false;
		showOfficials = false;
		userSetPiece = false;
		BlockTable.hudMode = 0;
		chaseTicks = 0;
		streakerScreen = 0;
		keeperDiveDir = 0;
		shootOutTaker = null;
		for ( int t = 0; t < 2; t++ )
		{
			teams[t].possessionTicks = 0;
		}
		placeBall( 0, 0 );
	}

	/** Lays both sides out for the kick-off and resets the ball and the players' state. */
	public static void prepareKickOff()
	{
		deadBall();
		placeBall( 0, 0 );
		kickOffPositions( kickOffSide );
		for ( int t = 0; t < 2; t++ )
		{
			for ( int i = 0; i < 11; i++ )
			{
				Actor p = teams[t].players[i];
				p.worldX = p.targetX;
				p.worldY = p.targetY;
				p.direction = teams[t].dir() > 0 ? 3 : 7;
				p.place( true );
			}
		}
		clearFixed();
		taker = null;
		active = true;
	}

	/** Slides in the HUD panel (0 a save, 1 the woodwork, 2 the streaker). */
	static void showPanel( int panel )
	{
		if ( BlockTable.panelSprite != null && GameCanvas.activePanel >= 10 )
		{
			GameCanvas.activePanel = panel;
			BlockTable.panelSprite.setAnimation( panel, true );
		}
	}

	/** While frozen (a whistle) GameCanvas moves only the ball; the freeze counts itself down. */
	public static boolean isFrozen()
	{
		if ( freezeTicks > 0 )
		{
			freezeTicks--;
			return true;
		}
		return false;
	}

	// =================== events ===================

	/**
	 * Switches to event for eventSide at pitch point (x, y): places the ball and the players for it,
	 * sets the camera and starts its banner, sound and statistics.
	 */
	public static void startEvent( int event, int eventSide, int x, int y )
	{
		previousEvent = state;
		state = event;
		side = eventSide;
		phase = 0;
		stateTimer = 0;
		timelineStart = 0;
		readyAt = 0;
		eventX = x;
		eventY = y;
		taker = null;
		partner = null;
		userSetPiece = false;
		showOfficials = false;
		keeperDiveDir = 0;
		BlockTable.hudMode = 0;
		BlockTable.fadeOut = false;
		Actor.chargeKey = 0;
		if ( Actor.carrierState >= 2 )
		{
			Actor.carrierState = Actor.ballCarrier != null ? 1 : 0;
		}
		clearFixed();
		switch ( event )
		{
			case 1:
				setupGoal();
				break;
			case 2:
				setupKickOff( eventSide );
				break;
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				timelineStart = event == 6 ? 0 : 200;
				stateTimer = timelineStart;
				setupRestart( event, eventSide, x, y );
				break;
			case 8:
				timelineStart = 200;
				stateTimer = timelineStart;
				setupPenalty( eventSide, x );
				break;
			case 9:
				deadBall();
				holdPositions();
				GameCanvas.playSound( 0 );
				break;
			case 14:
			case 15:
			case 16:
				holdPositions();
				break;
			case 101:
				active = true;
				deadBall();
				placeBall( 0, 0 );
				break;
			default:
				break;
		}
	}

	/** Back to open play after a set piece or a pause. */
	static void resume()
	{
		previousEvent = state;
		state = 0;
		phase = 0;
		stateTimer = 0;
		taker = null;
		partner = null;
		userSetPiece = false;
		showOfficials = false;
		BlockTable.hudMode = 0;
		clearFixed();
		GameCanvas.setFollowAuto( false );
	}

	/** One live frame of the referee. */
	public static void update()
	{
		if ( state < 0 || BlockTable.ball == null )
		{
			return;
		}
		stateTimer++;
		switch ( state )
		{
			case 0:
				updatePlay();
				break;
			case 1:
				updateGoal();
				break;
			case 2:
				updateKickOff();
				break;
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				updateRestart();
				break;
			case 8:
				updatePenalty();
				break;
			case 9:
				if ( phase == 0 && stateTimer >= 60 )
				{
					phase = 1;
					GameCanvas.endPeriod();
				}
				break;
			case 14:
			case 15:
			case 16:
				updateStreaker();
				break;
			case 101:
			case 102:
			case 103:
				updatePresentation();
				break;
			default:
				break;
		}
		placeOfficials();
	}

	// =================== open play ===================

	private static void updatePlay()
	{
		Actor carrier = Actor.ballCarrier;
		Team owner = carrier != null ? carrier.team : Actor.lastTouch != null ? Actor.lastTouch.team : null;
		if ( GameCanvas.matchType != 2 && GameCanvas.matchType != 5 )
		{
			Team.countPossession( owner );
		}
		int ev = BlockTable.ballEvent;
		if ( ev != 0 )
		{
			BlockTable.ballEvent = 0;
			ballEvent( ev, BlockTable.ballEventX, BlockTable.ballEventY );
			return;
		}
		// a pass nobody reached
		if ( Actor.passTarget != null && carrier == null && BlockTable.ballState == 3
				&& Actor.dist( BlockTable.ball.velX, BlockTable.ball.velY ) < 200 )
		{
			Actor.passTarget = null;
			userPassTarget = null;
		}
		// the streaker: at his minute, or at once when armed during the match (debug menu)
		if ( ( streakerArmed || streakerPlanned && GameCanvas.clockMinutes >= Actor.streakerMinute )
				&& GameCanvas.period != 99 && GameCanvas.matchType != 2 && GameCanvas.matchType != 5 )
		{
			startStreaker();
		}
	}

	/** The ball went in (1), over a goal line (2) or over a touchline (3) at (x, y). */
	static void ballEvent( int ev, int x, int y )
	{
		Actor last = Actor.lastTouch;
		if ( ev == 1 )
		{
			scoreGoal( x );
			return;
		}
		int lastSide = last != null ? last.team.side : 0;
		if ( ev == 3 )
		{
			startEvent( 3, 1 - lastSide, GameCanvas.clamp( x, -GOAL_LINE + 2560, GOAL_LINE - 2560 ),
					y < 0 ? -TOUCH_LINE : TOUCH_LINE );
			return;
		}
		// goal line: whose goal?
		int end = x < 0 ? -1 : 1;
		Team defending = homeTeam.dir() == end ? awayTeam : homeTeam;
		int ySign = y < 0 ? -1 : 1;
		if ( last != null && last.team == defending )
		{
			startEvent( 5, 1 - defending.side, end * ( GOAL_LINE - 768 ), ySign * ( TOUCH_LINE - 768 ) );
		}
		else
		{
			startEvent( 4, defending.side, end * ( GOAL_LINE - 14080 ), ySign * 14080 );
		}
	}

	/** A goal in the goal at x's end: score, log, header, sound; the other side kicks off. */
	static void scoreGoal( int x )
	{
		int end = x < 0 ? -1 : 1;
		Team scorer = homeTeam.dir() == end ? homeTeam : awayTeam;
		scorer.score++;
		if ( Actor.lastTouch == null )
		{
			Actor.lastTouch = scorer.players[10];
		}
		GameCanvas.logEvent( scorer.side );
		GameCanvas.paintHeader();
		scorer.energy = Math.min( 110, scorer.energy + 20 );
		Team other = teams[1 - scorer.side];
		other.energy = Math.max( 0, other.energy - 10 );
		startEvent( 1, 1 - scorer.side, 0, 0 );
	}

	// =================== goal ===================

	private static void setupGoal()
	{
		goalScored = true;
		Actor carrier = Actor.ballCarrier;
		deadBall();
		if ( carrier != null )
		{
			carrier.act = Actor.ACT_NONE;
		}
		BlockTable.ballState = 2;
		BlockTable.ball.velX /= 4;
		BlockTable.ball.velY /= 4;
		Team scoring = teams[1 - side];
		Actor hero = Actor.lastTouch;
		if ( hero == null || hero.team != scoring || !hero.present )
		{
			hero = scoring.nearestTo( BlockTable.ball.worldX, BlockTable.ball.worldY, false, null );
		}
		for ( int t = 0; t < 2; t++ )
		{
			for ( int i = 0; i < 11; i++ )
			{
				Actor p = teams[t].players[i];
				p.fixedTarget = true;
				int d = teams[t].dir();
				if ( t == scoring.side && hero != null && p != hero && i != 0 )
				{
					// team mates run to the scorer
					p.targetX = hero.worldX - d * ( 2048 + i * 512 );
					p.targetY = hero.worldY + ( i - 5 ) * 1024;
				}
				else
				{
					p.targetX = p.kickOffRow * 8192 * d;
					p.targetY = p.fieldColumn * 6144 * d;
					if ( i == 0 )
					{
						p.targetX = -d * ( GOAL_LINE - 2560 );
						p.targetY = 0;
					}
				}
			}
		}
		if ( hero != null )
		{
			hero.act = Actor.ACT_CELEBRATE;
			hero.actTimer = 40;
			hero.animFixed( Actor.ANIM_CELEBRATE + rnd( 0, 1 ), true );
			hero.targetX = hero.worldX;
			hero.targetY = hero.worldY;
			GameCanvas.followSprite( false, hero, false );
		}
		GameCanvas.playSound( 2 );
	}

	private static void updateGoal()
	{
		if ( phase == 0 )
		{
			if ( stateTimer >= 30 )
			{
				if ( previousEvent == 0 && GameCanvas.matchType != 5 )
				{
					// show the replay (screen 51 rewinds, 50 plays and sets replayEnded at its end)
					phase = 1;
					replayEnded = false;
					GameCanvas.setScreenState( 2 );
					GameCanvas.setScreen( 51 );
				}
				else
				{
					phase = 2;
				}
			}
		}
		else if ( phase == 1 )
		{
			// back from the replay
			replayEnded = false;
			phase = 2;
			GameCanvas.setFollowAuto( true );
		}
		else if ( stateTimer >= 100 )
		{
			goalScored = false;
			startEvent( 2, side, 0, 0 );
		}
	}

	// =================== kick-off ===================

	/** Kick-off places of both sides into the players' targets; picks the taker and his partner. */
	static void kickOffPositions( int kickingSide )
	{
		Team kickers = teams[kickingSide];
		if ( kickers.nearestTo( 0, 0, false, null ) == null )
		{
			kickers = teams[1 - kickingSide];
		}
		for ( int t = 0; t < 2; t++ )
		{
			Team team = teams[t];
			int d = team.dir();
			for ( int i = 0; i < 11; i++ )
			{
				Actor p = team.players[i];
				if ( !p.present )
				{
					p.park();
					continue;
				}
				int tx = Math.min( p.kickOffRow, -1 ) * 8192 * d;
				int ty = p.fieldColumn * 6144 * d;
				if ( i == 0 )
				{
					tx = -d * ( GOAL_LINE - 2560 );
					ty = 0;
				}
				else if ( team != kickers && Actor.dist( tx, ty ) < KEEP_OFF + 2048 )
				{
					tx = -d * ( KEEP_OFF + 2048 );
				}
				p.targetX = tx;
				p.targetY = ty;
				p.fixedTarget = true;
			}
		}
		int d = kickers.dir();
		taker = kickers.players[10].present ? kickers.players[10] : kickers.nearestTo( 0, 0, false, null );
		partner = kickers.players[9].present && kickers.players[9] != taker ? kickers.players[9] : kickers.nearestTo( 0, 0, false, taker );
		taker.targetX = -d * 1024;
		taker.targetY = 0;
		if ( partner != null )
		{
			partner.targetX = -d * 3072;
			partner.targetY = d * 5120;
		}
		side = kickers.side;
		Actor.lastTouch = taker;
	}

	private static void setupKickOff( int kickingSide )
	{
		goalScored = false;
		tutorialPassed = false;
		deadBall();
		placeBall( 0, 0 );
		kickOffPositions( kickingSide );
		// the camera jumps to the centre spot
		GameCanvas.setFollowAuto( true );
	}

	private static void updateKickOff()
	{
		if ( taker == null )
		{
			kickOffPositions( side );
		}
		if ( phase == 0 )
		{
			int limit = previousEvent >= 101 || previousEvent == 9 ? 60 : 75;
			if ( allArrived() || stateTimer >= limit )
			{
				snapAll();
				taker.faceTo( partner != null ? partner.worldX : 0, partner != null ? partner.worldY : 0 );
				taker.anim( Actor.ANIM_STAND, true );
				phase = 3;
				readyAt = stateTimer;
				userSetPiece = taker.isHuman();
				if ( userSetPiece )
				{
					GameCanvas.playSound( 0 );
				}
			}
			return;
		}
		takerWaits();
	}

	static boolean allArrived()
	{
		for ( int t = 0; t < 2; t++ )
		{
			for ( int i = 0; i < 11; i++ )
			{
				Actor p = teams[t].players[i];
				if ( p.present && p.fixedTarget && Actor.dist( p.targetX - p.worldX, p.targetY - p.worldY ) > 1024 )
				{
					return false;
				}
			}
		}
		return true;
	}

	static void snapAll()
	{
		for ( int t = 0; t < 2; t++ )
		{
			for ( int i = 0; i < 11; i++ )
			{
				Actor p = teams[t].players[i];
				if ( p.present && p.fixedTarget )
				{
					p.worldX = p.targetX;
					p.worldY = p.targetY;
					p.place( false );
				}
			}
		}
	}

	/** A taker at the ball: the computer kicks after a moment, the user may wait (not forever). */
	private static void takerWaits()
	{
		if ( taker == null )
		{
			return;
		}
		taker.fixedTarget = true;
		int waited = stateTimer - readyAt;
		if ( taker.isHuman() )
		{
			if ( waited < 300 )
			{
				return;
			}
		}
		else
		{
			int wait = state == 8 && teams[1 - taker.team.side].isHuman() ? 45 : 22;
			if ( waited < wait )
			{
				return;
			}
		}
		cpuTakeSetPiece();
	}

	/** The computer takes the set piece of the current state. */
	static void cpuTakeSetPiece()
	{
		Actor kicker = taker;
		if ( kicker == null )
		{
			return;
		}
		int d = kicker.team.dir();
		int goalX = targetGoalX( kicker );
		switch ( state )
		{
			case 2:
				if ( partner != null )
				{
					kicker.pass( partner, false );
				}
				else
				{
					kicker.clearBall( d > 0 ? 3 : 7, 4 );
				}
				break;
			case 3:
				kicker.throwIn( rnd( 2, 8 ) );
				break;
			case 5:
				kicker.kickTo( goalX - d * rnd( 12288, 24576 ), rnd( -14336, 14336 ), true, 0 );
				Actor.passer = kicker;
				GameCanvas.countHit( kicker.team.side, 9 );
				break;
			case 8:
				kicker.shoot( rnd( -POST_Y + 1536, POST_Y - 1536 ), rnd( 7, 10 ), false );
				break;
			default:
			{
				if ( state == 6 && Actor.dist( goalX - BlockTable.ball.worldX, BlockTable.ball.worldY ) < 62000 )
				{
					kicker.shoot( rnd( -POST_Y + 1536, POST_Y - 1536 ), rnd( 6, 10 ), false );
					break;
				}
				Actor receiver = kicker.bestPass( -1 );
				if ( receiver != null )
				{
					kicker.pass( receiver, kicker.distTo( receiver ) > 40960 );
				}
				else
				{
					kicker.clearBall( d > 0 ? 3 : 7, 10 );
				}
				break;
			}
		}
	}

	/** Called by every kick: a set piece taken turns into open play (or the shoot-out's wait). */
	static void ballKicked( Actor kicker )
	{
		if ( state < 2 || state > 8 || kicker != taker )
		{
			return;
		}
		if ( state == 8 )
		{
			Team defenders = teams[1 - kicker.team.side];
			Actor keeper = defenders.keeper;
			int dir = defenders.isHuman() && !kicker.team.isHuman() ? keeperDiveDir : rnd( -1, 1 );
			if ( dir != 0 && keeper.present )
			{
				keeper.startDive( dir, 7168 );
			}
			if ( GameCanvas.period == 99 )
			{
				phase = 4;
				kickAt = stateTimer;
				shootOutTaker = kicker;
				userSetPiece = false;
				BlockTable.hudMode = 0;
				return;
			}
		}
		resume();
	}

	// =================== restarts ===================

	private static void setupRestart( int event, int takerSide, int x, int y )
	{
		x = GameCanvas.clamp( x, -GOAL_LINE, GOAL_LINE );
		y = GameCanvas.clamp( y, -TOUCH_LINE, TOUCH_LINE );
		deadBall();
		placeBall( x, y );
		eventX = x;
		eventY = y;
		Team team = teams[takerSide];
		// a side with no outfield players here (training, tutorial) leaves it to the other side
		if ( event != 4 && team.nearestTo( x, y, false, null ) == null )
		{
			takerSide = 1 - takerSide;
			side = takerSide;
			team = teams[takerSide];
		}
		taker = event == 4 ? team.keeper : team.nearestTo( x, y, false, null );
		if ( taker == null || !taker.present )
		{
			taker = team.keeper;
		}
		int d = team.dir();
		int goalX = d * GOAL_LINE;
		switch ( event )
		{
			case 3:
				kickDX = 0;
				kickDY = y < 0 ? 1024 : -1024;
				break;
			case 4:
				kickDX = d * 1024;
				kickDY = 0;
				break;
			case 5:
				kickDX = goalX - d * 20480 - x;
				kickDY = -y;
				GameCanvas.countHit( takerSide, 2 );
				break;
			default:
				kickDX = goalX - x;
				kickDY = -y;
				GameCanvas.countHit( takerSide, 3 );
				GameCanvas.playSound( 0 );
				freezeTicks = 4;
				break;
		}
		// the referee shows himself at fouls and offsides
		showOfficials = event == 6 || event == 7;
		int len = Actor.dist( kickDX, kickDY );
		if ( len == 0 )
		{
			len = 1;
		}
		taker.fixedTarget = true;
		if ( event == 3 )
		{
			taker.targetX = x;
			taker.targetY = y + ( y < 0 ? -1024 : 1024 );
		}
		else
		{
			taker.targetX = x - kickDX * 1280 / len;
			taker.targetY = y - kickDY * 1280 / len;
		}
		GameCanvas.setFollowAuto( false );
	}

	private static void updateRestart()
	{
		int ticks = stateTimer - timelineStart;
		setPieceTargets();
		if ( taker == null )
		{
			resume();
			return;
		}
		if ( phase == 0 )
		{
			int distance = Actor.dist( taker.targetX - taker.worldX, taker.targetY - taker.worldY );
			if ( ( ticks >= 25 && distance < 1024 ) || ticks >= 70 )
			{
				makeTakerReady( taker );
			}
			return;
		}
		if ( state == 3 )
		{
			// ball held up for the throw, just inside the line
			BlockTable b = BlockTable.ball;
			b.worldX = taker.worldX;
			b.worldY = eventY < 0 ? -TOUCH_LINE + 512 : TOUCH_LINE - 512;
			b.worldZ = 4608;
		}
		takerWaits();
	}

	/** The taker is at the ball facing the kick: phase 3. */
	static void makeTakerReady( Actor kicker )
	{
		kicker.worldX = kicker.targetX;
		kicker.worldY = kicker.targetY;
		int d = Actor.dirOf( kickDX, kickDY );
		if ( d >= 0 )
		{
			kicker.direction = d;
		}
		kicker.place( true );
		if ( state == 3 )
		{
			kicker.animFixed( Actor.ANIM_THROW, true );
		}
		phase = 3;
		readyAt = stateTimer;
		userSetPiece = kicker.isHuman();
	}

	/** Places of everybody but the taker around a set piece. */
	static void setPieceTargets()
	{
		BlockTable ball = BlockTable.ball;
		int bx = eventX;
		int by = eventY;
		int penaltyEnd = eventX < 0 ? -1 : 1;
		boolean shootOut = state == 8 && GameCanvas.period == 99;
		for ( int t = 0; t < 2; t++ )
		{
			Team team = teams[t];
			for ( int i = 0; i < 11; i++ )
			{
				Actor p = team.players[i];
				if ( !p.present || p == taker )
				{
					continue;
				}
				p.fixedTarget = true;
				int tx = p.homeX;
				int ty = p.homeY;
				if ( state == 8 )
				{
					if ( i == 0 && team.side != side )
					{
						tx = penaltyEnd * ( GOAL_LINE - 768 );
						ty = 0;
					}
					else if ( shootOut )
					{
						tx = ( t * 2 - 1 ) * 2048 + ( i & 1 ) * 1024;
						ty = ( i - 5 ) * 4096;
						if ( i == 0 )
						{
							tx = ( t * 2 - 1 ) * 8192;
							ty = 16384;
						}
					}
					else if ( i != 0 )
					{
						if ( tx * penaltyEnd > Actor.BOX_X - 2048 && Math.abs( ty ) < Actor.BOX_Y + 2048 )
						{
							tx = penaltyEnd * ( Actor.BOX_X - 4096 );
						}
						if ( Actor.dist( tx - bx, ty - by ) < KEEP_OFF )
						{
							tx = bx - penaltyEnd * KEEP_OFF;
						}
					}
				}
				else if ( team.side != side && i != 0 )
				{
					int dx = tx - ball.worldX;
					int dy = ty - ball.worldY;
					int distance = Actor.dist( dx, dy );
					if ( distance < KEEP_OFF )
					{
						if ( distance < 256 )
						{
							dx = -team.dir() * 256;
							dy = 0;
							distance = 256;
						}
						tx = ball.worldX + dx * KEEP_OFF / distance;
						ty = ball.worldY + dy * KEEP_OFF / distance;
					}
					if ( state == 4 )
					{
						// out of the box of the goal kick
						int ownEnd = -teams[side].dir();
						if ( tx * ownEnd > Actor.BOX_X - 2048 && Math.abs( ty ) < Actor.BOX_Y )
						{
							tx = ownEnd * ( Actor.BOX_X - 4096 );
						}
					}
				}
				p.targetX = GameCanvas.clamp( tx, -GOAL_LINE + 1024, GOAL_LINE - 1024 );
				p.targetY = GameCanvas.clamp( ty, -TOUCH_LINE + 1024, TOUCH_LINE - 1024 );
			}
		}
	}

	/** A foul: free kick where the victim stood, or a penalty in the fouler's own box. */
	static void foul( Actor fouler, Actor victim )
	{
		if ( state != 0 || victim.team == null )
		{
			return;
		}
		GameCanvas.countHit( fouler.team.side, 5 );
		fouler.team.energy = Math.max( 0, fouler.team.energy - 3 );
		int victimSide = victim.team.side;
		if ( fouler.inOwnBox( victim.worldX, victim.worldY ) && GameCanvas.matchType != 2 )
		{
			GameCanvas.playSound( 0 );
			freezeTicks = 6;
			startEvent( 8, victimSide, victim.team.dir() * PENALTY_SPOT, 0 );
		}
		else
		{
			startEvent( 6, victimSide, victim.worldX, victim.worldY );
		}
	}

	/** The receiver of a pass stood offside: free kick to the defenders where he is. */
	static void offside( Actor receiver )
	{
		if ( state != 0 || GameCanvas.matchType == 2 || GameCanvas.matchType == 5 )
		{
			return;
		}
		GameCanvas.countHit( receiver.team.side, 4 );
		startEvent( 7, 1 - receiver.team.side, receiver.worldX, receiver.worldY );
	}

	// =================== penalty and shoot-out ===================

	private static void setupPenalty( int takerSide, int x )
	{
		int end = x < 0 ? -1 : 1;
		eventX = end * PENALTY_SPOT;
		eventY = 0;
		deadBall();
		placeBall( eventX, 0 );
		Team team = teams[takerSide];
		if ( GameCanvas.period == 99 )
		{
			int idx = 10 - shootTaken[takerSide] % 11;
			taker = team.players[idx];
			if ( !taker.present )
			{
				taker = team.nearestTo( eventX, 0, true, null );
			}
		}
		else
		{
			taker = team.players[10].present ? team.players[10] : team.nearestTo( eventX, 0, false, null );
		}
		if ( taker == null )
		{
			taker = team.keeper;
		}
		kickDX = end * 1024;
		kickDY = 0;
		showOfficials = true;
		taker.fixedTarget = true;
		taker.targetX = eventX - end * 1536;
		taker.targetY = 0;
		GameCanvas.setFollowAuto( false );
		if ( GameCanvas.period == 99 )
		{
			// everybody in place at once in the shoot-out
			setPieceTargets();
			snapAll();
			makeTakerReady( taker );
			phase = 0;
		}
	}

	private static void updatePenalty()
	{
		int ticks = stateTimer - timelineStart;
		if ( phase < 3 )
		{
			setPieceTargets();
			int distance = Actor.dist( taker.targetX - taker.worldX, taker.targetY - taker.worldY );
			if ( ( ticks >= 30 && distance < 1024 ) || ticks >= 70 )
			{
				setPieceTargets();
				snapAll();
				makeTakerReady( taker );
				GameCanvas.playSound( 0 );
			}
			return;
		}
		if ( phase == 3 )
		{
			takerWaits();
			return;
		}
		if ( phase == 4 )
		{
			// shoot-out kick on its way
			int ev = BlockTable.ballEvent;
			BlockTable.ballEvent = 0;
			int since = stateTimer - kickAt;
			BlockTable ball = BlockTable.ball;
			boolean stopped = Actor.dist( ball.velX, ball.velY ) < 300 && since > 12;
			if ( ev == 1 )
			{
				shootOutKick( true );
			}
			else if ( ev != 0 || BlockTable.ballState == 5 || Actor.ballCarrier != null || stopped || since > 45 )
			{
				shootOutKick( false );
			}
			return;
		}
		// phase 5: a moment to see the result, then the next kick or the end
		if ( stateTimer - kickAt >= 60 )
		{
			if ( shootOutDecided() )
			{
				startEvent( 9, kickOffSide, 0, 0 );
			}
			else
			{
				startEvent( 8, 1 - side, eventX, 0 );
			}
		}
	}

	/** Books one shoot-out kick. */
	static void shootOutKick( boolean scored )
	{
		int takerSide = side;
		shootOutScored[penaltyRound % 10] = scored;
		penaltyRound++;
		shootTaken[takerSide]++;
		if ( scored )
		{
			shootGoals[takerSide]++;
			teams[takerSide].score++;
			shootOutTaker = taker;
			Actor.lastTouch = taker;
			GameCanvas.logEvent( takerSide );
			GameCanvas.paintHeader();
			GameCanvas.playSound( 2 );
		}
		else
		{
			GameCanvas.playSound( 3 );
		}
		phase = 5;
		kickAt = stateTimer;
		Actor carrier = Actor.ballCarrier;
		if ( carrier != null && carrier.act == Actor.ACT_HOLD )
		{
			carrier.act = Actor.ACT_NONE;
		}
		Actor.ballCarrier = null;
		BlockTable.ballState = 0;
	}

	/** Five kicks each (or fewer when one side cannot catch up), then sudden death in pairs. */
	static boolean shootOutDecided()
	{
		int homeGoals = shootGoals[0];
		int awayGoals = shootGoals[1];
		if ( shootTaken[0] <= 5 && shootTaken[1] <= 5 )
		{
			int leftH = 5 - shootTaken[0];
			int leftA = 5 - shootTaken[1];
			return homeGoals > awayGoals + leftA || awayGoals > homeGoals + leftH;
		}
		return shootTaken[0] == shootTaken[1] && homeGoals != awayGoals;
	}

	// =================== presentation ===================

	private static void updatePresentation()
	{
		if ( state == 101 )
		{
			for ( int t = 0; t < 2; t++ )
			{
				for ( int i = 0; i < 11; i++ )
				{
					Actor p = teams[t].players[i];
					p.fixedTarget = true;
					// two rows, home in front
					p.targetX = LINEUP_X + ( i - 5 ) * 2048;
					p.targetY = LINEUP_Y + ( t == 0 ? 3584 : -3584 );
					if ( stateTimer == 1 )
					{
						p.delay = i * 5 + t * 2;
					}
				}
			}
		}
		// standing players face the camera
		for ( int t = 0; t < 2; t++ )
		{
			for ( int i = 0; i < 11; i++ )
			{
				Actor p = teams[t].players[i];
				if ( p.moveX == 0 && p.moveY == 0 && p.delay == 0 && p.act == Actor.ACT_NONE
						&& Actor.dist( p.targetX - p.worldX, p.targetY - p.worldY ) < 512 )
				{
					p.direction = 5;
					p.anim( Actor.ANIM_STAND, false );
				}
			}
		}
		boolean skip = GameCanvas.isKeyPressed( 256 ) && stateTimer > 20;
		int length = state == 101 ? 115 : 150;
		if ( stateTimer >= length || skip )
		{
			if ( state == 103 )
			{
				startEvent( 2, kickOffSide, 0, 0 );
			}
			else
			{
				// next page of the presentation; the players keep walking
				previousEvent = state;
				state++;
				stateTimer = 0;
				phase = 0;
			}
		}
	}

	// =================== officials ===================

	private static void placeOfficials()
	{
		BlockTable ball = BlockTable.ball;
		int rx;
		int ry;
		int l1x;
		int l1y;
		int l2x;
		int l2y;
		if ( state >= 101 )
		{
			rx = LINEUP_X - 14336;
			ry = LINEUP_Y;
			l1x = LINEUP_X - 16384;
			l1y = LINEUP_Y + 4096;
			l2x = LINEUP_X - 16384;
			l2y = LINEUP_Y - 4096;
		}
		else
		{
			rx = GameCanvas.clamp( ball.worldX - 10240, -GOAL_LINE + 8192, GOAL_LINE - 8192 );
			ry = GameCanvas.clamp( ball.worldY + 15360, -TOUCH_LINE + 4096, TOUCH_LINE - 4096 );
			l1x = GameCanvas.clamp( ball.worldX, -GOAL_LINE, 0 );
			l1y = -TOUCH_LINE - 3072;
			l2x = GameCanvas.clamp( ball.worldX, 0, GOAL_LINE );
			l2y = TOUCH_LINE + 3072;
		}
		stepOfficial( BlockTable.referee, rx, ry );
		stepOfficial( BlockTable.linesman1, l1x, l1y );
		stepOfficial( BlockTable.linesman2, l2x, l2y );
	}

	private static void stepOfficial( BlockTable official, int tx, int ty )
	{
		if ( official == null )
		{
			return;
		}
		int dx = tx - official.worldX;
		int dy = ty - official.worldY;
		int distance = Actor.dist( dx, dy );
		int speed = state >= 101 ? Actor.WALK : 1100;
		int dir;
		if ( distance > 80000 )
		{
			official.worldX = tx;
			official.worldY = ty;
			dir = 5;
			official.setAnimation( Actor.ANIM_STAND + dir, false );
		}
		else if ( distance > 768 )
		{
			if ( speed > distance )
			{
				speed = distance;
			}
			official.worldX += dx * speed / distance;
			official.worldY += dy * speed / distance;
			dir = Actor.dirOf( dx, dy );
			official.setAnimation( Actor.ANIM_RUN + dir, false );
		}
		else
		{
			dir = Actor.dirOf( ball().worldX - official.worldX, ball().worldY - official.worldY );
			if ( dir < 0 )
			{
				dir = 5;
			}
			official.setAnimation( Actor.ANIM_STAND + dir, false );
		}
		official.flipX = dir == 0 || dir == 6 || dir == 7;
		GameCanvas.toScreen( official.worldX, official.worldY, 0 );
		official.screenX = GameCanvas.cameraX;
		official.screenY = GameCanvas.cameraY;
	}

	private static BlockTable ball()
	{
		return BlockTable.ball;
	}

	// =================== the streaker ===================

	private static void startStreaker()
	{
		streakerArmed = false;
		streakerPlanned = false;
		BlockTable ball = BlockTable.ball;
		Actor carrier = Actor.ballCarrier;
		Team owner = carrier != null ? carrier.team : Actor.lastTouch != null ? Actor.lastTouch.team : homeTeam;
		resumeSide = owner.side;
		resumeX = GameCanvas.clamp( ball.worldX, -GOAL_LINE + 8192, GOAL_LINE - 8192 );
		resumeY = GameCanvas.clamp( ball.worldY, -TOUCH_LINE + 8192, TOUCH_LINE - 8192 );
		deadBall();
		ball.velX = 0;
		ball.velY = 0;
		ball.velZ = 0;
		Actor.startGroup( resumeX, resumeY );
		showPanel( 2 );
		streakerScreen = 1;
		chaseTicks = 0;
		startEvent( 14, resumeSide, resumeX, resumeY );
		// the camera jumps to him
		GameCanvas.setFollowAuto( true );
		GameCanvas.playSound( 0 );
	}

	private static void updateStreaker()
	{
		if ( state == 14 )
		{
			if ( streakerScreen == 1 )
			{
				if ( stateTimer >= 60 )
				{
					startEvent( 15, side, eventX, eventY );
					chaseTicks = 0;
					Actor.resultFootballer = Actor.controlledActor != null ? Actor.controlledActor : homeTeam.players[10];
					GameCanvas.paintHeader();
				}
			}
			else if ( stateTimer >= 40 )
			{
				// play resumes with the ball for the side that had it
				placeBall( resumeX, resumeY );
				Team team = teams[resumeSide];
				Actor near = team.nearestTo( resumeX, resumeY, false, null );
				Actor.lastTouch = near != null ? near : team.keeper;
				BlockTable.ballState = 3;
				streakerScreen = 0;
				resume();
				GameCanvas.setFollowAuto( true );
			}
			return;
		}
		if ( state == 15 )
		{
			chase();
			return;
		}
		// state 16: the result, then the group leaves
		if ( stateTimer >= 110 )
		{
			Actor.clearGroup();
			Actor.releaseGroup();
			GameCanvas.paintHeader();
			streakerScreen = 3;
			startEvent( 14, resumeSide, resumeX, resumeY );
		}
	}

	/** The chase: the computer's nearest player of each side runs at the streaker. */
	private static void chase()
	{
		Actor streaker = Actor.groupLeader;
		if ( streaker == null )
		{
			return;
		}
		for ( int t = 0; t < 2; t++ )
		{
			Team team = teams[t];
			Actor nearest = team.nearestTo( streaker.worldX, streaker.worldY, false, null );
			for ( int i = 0; i < 11; i++ )
			{
				Actor p = team.players[i];
				p.fixedTarget = true;
				if ( p == nearest && p != Actor.controlledActor )
				{
					p.targetX = streaker.worldX + streaker.moveX * 3;
					p.targetY = streaker.worldY + streaker.moveY * 3;
					int distance = p.distTo( streaker );
					if ( distance < 4096 && p.act == Actor.ACT_NONE && rnd( 0, 99 ) < 8 )
					{
						p.startTackle( streaker, distance > 2304 );
					}
				}
				else if ( p != Actor.controlledActor )
				{
					p.targetX = p.worldX;
					p.targetY = p.worldY;
				}
			}
		}
	}

	/** A footballer's tackle reached the streaker: caught, or he slips away. */
	static void streakerTackled( Actor tackler, Actor streaker )
	{
		if ( state != 15 || tackler.team == null )
		{
			return;
		}
		if ( rnd( 0, 99 ) < 55 )
		{
			Actor.endedWithoutTackle = false;
			streakerCaught( tackler );
		}
	}

	/** The chase is over: the result (state 16) about actor's side. */
	static void streakerCaught( Actor by )
	{
		if ( state != 15 )
		{
			return;
		}
		Actor.resultFootballer = by != null ? by : homeTeam.players[10];
		int keep = chaseTicks;
		startEvent( 16, Actor.resultFootballer.team.side, eventX, eventY );
		chaseTicks = keep;
		GameCanvas.paintHeader();
	}

	// =================== the tutorial ===================

	/**
	 * Tutorial (match kind 5), every frame of open play: the computer plays the home side's
	 * two forwards against the keeper; at each of its moves (the start, a run with the ball, a
	 * pass, a chance, a shot, the next attack) play stops with the next text,
	 * strings[199 + phase - 1], until the user presses 5.
	 */
	public static void updateTutorial()
	{
		if ( waiting || state != 0 )
		{
			return;
		}
		tutorialTimer++;
		Actor carrier = Actor.ballCarrier;
		boolean show = false;
		switch ( tutorialStep )
		{
			case 0:
				show = tutorialTimer > 2;
				break;
			case 1:
				show = carrier != null && carrier.team == homeTeam && Actor.carryTicks > 10;
				break;
			case 2:
				show = Actor.passTarget != null && Actor.passTarget.team == homeTeam;
				break;
			case 3:
				show = carrier != null && carrier.team == homeTeam && carrier.inShotRange();
				break;
			case 4:
				show = carrier == null && Actor.shotKick == BlockTable.kickId && Actor.lastTouch != null
						&& Actor.lastTouch.team == homeTeam;
				break;
			case 5:
				show = tutorialTimer > 40;
				break;
			default:
				break;
		}
		if ( show )
		{
			tutorialStep++;
			tutorialTimer = 0;
			phase = tutorialStep;
			waiting = true;
			waitUntil = GameCanvas.elapsedTime + 10;
		}
	}
}
