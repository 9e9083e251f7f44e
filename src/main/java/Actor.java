/*
 * A footballer (and the streaker and the stewards who chase him). Each match frame GameCanvas
 * calls think() (decisions), then the static updateAll() (the user's keys, the controlled
 * player, the power and aim bars), then Match.update() and Team.updateTactics(), then move()
 * (motion, animation, taking the ball), then the ball's physics.
 *
 * Positions are pitch coordinates in 8.8 fixed-point pixels: the goal lines are at
 * x = +-135168, the touchlines at y = +-86016, the goal mouth is y = +-9728. Velocities are
 * 8.8 pixels per frame (the frame loop runs every 80 ms). Directions are screen octants:
 * 0 up-left, 1 up, 2 up-right, 3 right, 4 down-right, 5 down, 6 down-left, 7 left.
 */
public class Actor extends BlockTable
{
	// =================== pitch ===================

	static final int GOAL_LINE = 135168;
	static final int TOUCH_LINE = 86016;
	static final int POST_Y = 9728;
	static final int BAR_Z = 7680;
	/** Penalty area: 16.5 m deep, 40.3 m wide. */
	static final int BOX_X = 92928;
	static final int BOX_Y = 51584;
	/** Distance at which a player takes a loose ball. */
	static final int CONTROL = 2304;
	/** Walking speed (line-ups, set pieces). */
	static final int WALK = 640;

	/** Pitch unit vectors (x 256) of the eight screen directions. */
	static final int[] DX = { 110, 177, 227, 177, -110, -177, -227, -177 };
	static final int[] DY = { -231, -185, -119, 185, 231, 185, 119, -185 };

	// =================== animation ids of the player sprite sets ===================

	static final int ANIM_STAND = 0;
	static final int ANIM_RUN = 8;
	static final int ANIM_KICK = 16;
	static final int ANIM_SLIDE = 24;
	static final int ANIM_FALL = 40;
	static final int ANIM_GETUP = 41;
	static final int ANIM_THROW = 42;
	static final int ANIM_APPEAL = 43;
	static final int ANIM_DIVE = 48;
	static final int ANIM_HOLD = 56;
	static final int ANIM_CELEBRATE = 129;

	// =================== what an actor is doing ===================

	static final int ACT_NONE = 0;
	static final int ACT_KICK = 1;
	static final int ACT_SLIDE = 2;
	static final int ACT_FALLEN = 3;
	static final int ACT_DIVE = 4;
	static final int ACT_HOLD = 5;
	static final int ACT_CELEBRATE = 6;
	static final int ACT_THROW = 7;
	static final int ACT_TACKLE = 8;

	/** activePlayer.kind: 1 dribble, 2 pass, 3 aiming a shot, 4 shot on its way. */
	static final int KIND_DRIBBLE = 1;
	static final int KIND_PASS = 2;
	static final int KIND_AIM = 3;
	static final int KIND_SHOT = 4;

	// =================== statics read by GameCanvas ===================

	/** Player in possession, or null. */
	public static Actor ballCarrier;
	/** Last player to touch the ball; credited with goals. */
	public static Actor lastTouch;
	/** Receiver of the pass in flight. */
	public static Actor passTarget;
	/** 0 no carrier, 1 carrier dribbling, 2 charging a kick, 3 kick released. */
	public static int carrierState;
	/** The actor on the ball or kicking (its team's energy bar is shown). */
	public static Actor activePlayer;
	/** The player the user drives, or null. */
	public static Actor controlledActor;
	/** In the streaker chase: the user's chaser (state 15 shows its team's bar). */
	public static Actor userChaser;
	/** Kick power now and its peak, 0..12. */
	public static int kickPower;
	public static int peakKickPower;
	/** Frame count (GameCanvas.elapsedTime) until which the power bar stays visible. */
	public static long powerBarUntil;
	/** Aimable y range on the goal line for the current shot; equal when no shot can be aimed. */
	public static int netTop;
	public static int netBottom;
	/** The streaker and the stewards chasing him. */
	public static Actor groupLeader;
	public static Actor[] groupMembers = new Actor[3];
	public static int groupSize;
	/** Streaker chase: the footballer whose side the result is about. */
	public static Actor resultFootballer;
	/** Streaker chase: it ended without a footballer's tackle (a steward caught him, or time ran out). */
	public static boolean endedWithoutTackle;
	/** Streaker chase: footballers who have reached him ("caught" on the HUD; 22 = all of them). */
	public static int reachedCount;
	/** Streaker chase: catch attempts (tackles) by the home and by the away side. */
	public static int homeChaseTackles;
	public static int awayChaseTackles;

	// =================== engine statics ===================

	/** Key being held to charge a kick (256 or 1024), 0 for none. */
	static int chargeKey;
	/** Player who passed the ball now in flight. */
	static Actor passer;
	/** Receiver standing offside when the pass was played. */
	static Actor offsideActor;
	/** Kick number of the last shot (a kick toward a goal from shooting range). */
	static int shotKick = -1;
	/** Clock minute at which an armed streaker runs on. */
	static int streakerMinute = 30;
	/** Frames until the automatic player switch may change the controlled player again. */
	static int switchLock;
	/** Frames the current carrier has kept the ball. */
	static int carryTicks;
	/** Footballers who have reached the streaker (bit per index 0..21). */
	static int reached;

	// =================== instance members read by GameCanvas ===================

	public Team team;
	/** Slot in team.players, 0 the goalkeeper. */
	public int number;
	/** Facing, 0..7 (see the class comment). */
	public int direction = 4;
	/** 0 GK, 1 defender, 2 midfielder, 3 attacker. */
	public int role;
	/** Formation rows (32-pixel units, -16 own goal line .. 16 opponent goal line). */
	public int defenceRow;
	public int midfieldRow;
	public int attackRow;
	/** Formation column (32-pixel units across the pitch). */
	public int fieldColumn;
	/** Match rating; the highest is the man of the match. */
	public int rating = 60;
	/** Speed of the aim marker (pixels per frame) while this actor aims. */
	public int aimSpeed = 2;
	/** Kind of the action running (see KIND_*). */
	public int kind;

	// =================== engine instance state ===================

	/** Formation row at kick-off. */
	int kickOffRow = -5;
	/** Formation position computed by Team.updateTactics. */
	int homeX;
	int homeY;
	/** Where the player goes now. */
	int targetX;
	int targetY;
	/** Set pieces and scripted phases: targetX/targetY are given by Match. */
	boolean fixedTarget;
	/** Team.updateTactics picked this player to go for the ball. */
	boolean chasing;
	/** False for players left out of training and the tutorial. */
	boolean present = true;
	/** Ratings 0..3 (3 best) and form 0..4. */
	int pace = 2;
	int passing = 2;
	int shooting = 2;
	int tackling = 2;
	int form = 2;
	int act;
	int actTimer;
	/** Frames until this player may touch the ball again. */
	int noTouch;
	/** Motion of this frame. */
	int moveX;
	int moveY;
	/** Direction pressed by the user, -1 for none. */
	int inputDir = -1;
	int decideTimer;
	/** Kick number whose save or block has been tried already. */
	int checkedKick = -1;
	/** Motion of a slide or dive. */
	int actVX;
	int actVY;
	/** The slide has met its victim. */
	boolean actHit;
	/** Frames before the line-up walk starts. */
	int delay;
	/** Run speed factor in percent (the streaker group uses its own). */
	int runSpeed = 1200;

	public Actor()
	{
	}

	// =================== small helpers ===================

	static int rnd( int from, int to )
	{
		return GameCanvas.randomRange( from, to );
	}

	/** Approximate length of (x, y); safe for any value. */
	static int dist( int x, int y )
	{
		return GameCanvas.approximateLength( x, y );
	}

	/** Screen octant of the pitch vector (vx, vy), or -1 for a zero vector. */
	static int dirOf( int vx, int vy )
	{
		if ( vx == 0 && vy == 0 )
		{
			return -1;
		}
		vx >>= 4;
		vy >>= 4;
		int sx = vx * 325 + vy * 310;
		int sy = -vx * 108 + vy * 103;
		int ax = sx < 0 ? -sx : sx;
		int ay = sy < 0 ? -sy : sy;
		if ( ay * 5 < ax * 2 )
		{
			return sx >= 0 ? 3 : 7;
		}
		if ( ax * 5 < ay * 2 )
		{
			return sy < 0 ? 1 : 5;
		}
		if ( sx > 0 )
		{
			return sy < 0 ? 2 : 4;
		}
		return sy < 0 ? 0 : 6;
	}

	/** Screen octant of a key stick (sx, sy in -1..1), or -1. */
	static int screenDir( int sx, int sy )
	{
		if ( sx < 0 )
		{
			return sy < 0 ? 0 : sy > 0 ? 6 : 7;
		}
		if ( sx > 0 )
		{
			return sy < 0 ? 2 : sy > 0 ? 4 : 3;
		}
		return sy < 0 ? 1 : sy > 0 ? 5 : -1;
	}

	static int sign( int value )
	{
		return value < 0 ? -1 : 1;
	}

	/** Starts a directional animation (base + direction), mirrored for left-facing directions. */
	final void anim( int base, boolean restart )
	{
		flipX = direction == 0 || direction == 6 || direction == 7;
		setAnimation( base + direction, restart );
	}

	/** Starts a single animation, mirrored when facing left. */
	final void animFixed( int id, boolean restart )
	{
		flipX = direction == 0 || direction == 6 || direction == 7;
		setAnimation( id, restart );
	}

	final void faceTo( int x, int y )
	{
		int dir = dirOf( x - worldX, y - worldY );
		if ( dir >= 0 )
		{
			direction = dir;
		}
	}

	/** Colour bank: the side's kit, the keeper kit for number 0, own banks for the group. */
	public int bank()
	{
		if ( team == null )
		{
			return colourBank;
		}
		return number == 0 ? 2 : team.side;
	}

	/** The actor can act now: present and not lying, sliding or diving. */
	public boolean isActive()
	{
		return present && act != ACT_FALLEN && act != ACT_SLIDE && act != ACT_DIVE;
	}

	final boolean isHuman()
	{
		return team != null && team.controller == 0;
	}

	final int distTo( BlockTable other )
	{
		return dist( other.worldX - worldX, other.worldY - worldY );
	}

	/** Own goal line x of this player's side. */
	final int ownGoalX()
	{
		return -team.dir() * GOAL_LINE;
	}

	final boolean inOwnBox( int x, int y )
	{
		int gx = ownGoalX();
		// distance in front of the own goal line
		int depth = gx > 0 ? gx - x : x - gx;
		return depth >= -4096 && depth < GOAL_LINE - BOX_X && Math.abs( y ) < BOX_Y;
	}

	// =================== life cycle ===================

	/** Back to the match-start state: ratings, counters, idle animation, formation spot. */
	public void reset()
	{
		act = ACT_NONE;
		actTimer = 0;
		noTouch = 0;
		moveX = 0;
		moveY = 0;
		velX = 0;
		velY = 0;
		velZ = 0;
		inputDir = -1;
		chasing = false;
		fixedTarget = false;
		checkedKick = -1;
		kind = 0;
		flipY = false;
		delay = 0;
		if ( team == null )
		{
			return;
		}
		if ( team.side == 0 && number == 0 )
		{
			// the first player reset of a match: start the engine afresh
			Match.matchStart();
		}
		readRecord();
		int matchType = GameCanvas.matchType;
		if ( matchType == 2 )
		{
			present = team.side == 0 || number == 0;
		}
		else if ( matchType == 5 )
		{
			present = team.side == 0 ? number >= 9 : number == 0;
		}
		else
		{
			present = true;
		}
		if ( Navigator.list != null && Navigator.list.length > 1 )
		{
			sprite = Navigator.list[number == 0 ? 1 : 0];
		}
		int attackDir = team.dir();
		worldX = kickOffRow * 8192 * attackDir;
		worldY = fieldColumn * 6144 * attackDir;
		if ( number == 0 )
		{
			worldX = -attackDir * ( GOAL_LINE - 2560 );
			worldY = 0;
		}
		if ( !present )
		{
			park();
		}
		direction = attackDir > 0 ? 3 : 7;
		place( true );
	}

	/**
	 * Ratings and form from the player's record in GameCanvas.playerRatings; a home player's name,
	 * the same String as in unitNames[0], goes to GameCanvas.playerNames under his number.
	 */
	final void readRecord()
	{
		int base = team.side * 77 + number * 7;
		byte[] flags = GameCanvas.playerRatings;
		if ( flags != null && base + 4 < flags.length )
		{
			pace = 3 - ( flags[base] & 3 );
			passing = 3 - ( flags[base + 1] & 3 );
			shooting = 3 - ( flags[base + 2] & 3 );
			tackling = 3 - ( flags[base + 3] & 3 );
			form = GameCanvas.clamp( flags[base + 4], 0, 4 );
		}
		rating = 55 + form * 2 + ( pace + passing + shooting + tackling );
		runSpeed = 1120 + pace * 70 + form * 15;
		if ( team.side == 0 )
		{
			GameCanvas.playerNames[number] = GameCanvas.squadNames[0][number];
		}
	}

	/** Puts a left-out player far off the pitch. */
	final void park()
	{
		worldX = ( team != null ? team.side * 2 - 1 : 0 ) * 40960 + number * 4096;
		worldY = -TOUCH_LINE - 61440;
		targetX = worldX;
		targetY = worldY;
	}

	/**
	 * Applies a new world position: screen position through GameCanvas.toScreen; with reset also
	 * the movement target, the action and the standing animation.
	 */
	public void place( boolean reset )
	{
		GameCanvas.toScreen( worldX, worldY, 0 );
		screenX = GameCanvas.cameraX;
		screenY = GameCanvas.cameraY;
		if ( reset )
		{
			targetX = worldX;
			targetY = worldY;
			act = ACT_NONE;
			actTimer = 0;
			moveX = 0;
			moveY = 0;
			anim( ANIM_STAND, true );
		}
	}

	// =================== decisions ===================

	/** Decisions of this frame: the computer's carrier, tackles, the keeper, the streaker group. */
	public void think()
	{
		if ( !present )
		{
			return;
		}
		if ( team == null )
		{
			thinkGroup();
			return;
		}
		int st = Match.state;
		boolean live = st == 0 || ( st == 8 && Match.phase >= 4 );
		if ( !live || !isActive() )
		{
			return;
		}
		if ( number == 0 )
		{
			thinkKeeper();
		}
		if ( st != 0 )
		{
			return;
		}
		if ( this == ballCarrier )
		{
			if ( act == ACT_HOLD )
			{
				return;
			}
			if ( this != controlledActor && !isHuman() )
			{
				thinkCarrier();
			}
			return;
		}
		// computer tackles (the user tackles with the keys)
		Actor carrier = ballCarrier;
		if ( decideTimer > 0 )
		{
			decideTimer--;
		}
		if ( carrier != null && carrier.team != team && this != controlledActor && chasing && act == ACT_NONE
				&& BlockTable.ballState == 4 && decideTimer == 0 )
		{
			int gap = distTo( carrier );
			if ( gap < 5120 )
			{
				int chance = isHuman() ? 2 : GameCanvas.pickIntByMode( 4, 7, 10 );
				chance += tackling;
				if ( inOwnBox( carrier.worldX, carrier.worldY ) )
				{
					chance /= 2;
				}
				if ( rnd( 0, 99 ) < chance )
				{
					startTackle( carrier, gap > 2560 );
					decideTimer = 12;
				}
			}
		}
	}

	/** The computer's player on the ball: shoot, pass or dribble. */
	private void thinkCarrier()
	{
		if ( --decideTimer > 0 )
		{
			return;
		}
		decideTimer = rnd( 3, 6 );
		int attackDir = team.dir();
		int gx = attackDir * GOAL_LINE;
		int toGoal = dist( gx - worldX, worldY );
		boolean tutorial = GameCanvas.matchType == 5;

		// shooting range
		if ( ( !tutorial || Match.tutorialPassed )
				&& ( toGoal < 38000 || ( toGoal < 64000 && Math.abs( worldY ) < 36000 && rnd( 0, 99 ) < ( tutorial ? 100 : 22 ) ) ) )
		{
			int err = GameCanvas.pickIntByMode( 4200, 3200, 2200 ) - shooting * 400;
			int aim = rnd( -POST_Y + 1800, POST_Y - 1800 ) + rnd( -err, err );
			shoot( aim, rnd( 6, 11 ), false );
			return;
		}
		Actor opp = team.opponent().nearestTo( worldX, worldY, true, null );
		int oppD = opp == null ? 0x7fffff : distTo( opp );
		if ( tutorial && !Match.tutorialPassed && carryTicks > 20 )
		{
			// the demo shows a pass before each shot
			Actor mate = team.players[number == 10 ? 9 : 10];
			if ( mate.present && mate != this )
			{
				Match.tutorialPassed = true;
				pass( mate, false );
				return;
			}
		}
		if ( oppD < 7680 && ( opp.worldX - worldX ) * attackDir > -1024 )
		{
			Actor mate = bestPass( -1 );
			if ( mate != null && rnd( 0, 99 ) < 70 )
			{
				pass( mate, distTo( mate ) > 56000 );
				return;
			}
		}
		if ( carryTicks > 12 && rnd( 0, 99 ) < 6 )
		{
			Actor mate = bestPass( -1 );
			if ( mate != null && ( mate.worldX - worldX ) * attackDir > 0 )
			{
				pass( mate, distTo( mate ) > 56000 );
				return;
			}
		}
		// dribble toward goal, drifting to the middle, sidestepping a close opponent
		targetX = gx - attackDir * 16384;
		targetY = worldY * 3 / 4;
		if ( opp != null && oppD < 10240 )
		{
			targetY += opp.worldY > worldY ? -20480 : 20480;
		}
	}

	/** Keeper: dive at shots heading for his goal, release a held ball. */
	private void thinkKeeper()
	{
		if ( act == ACT_HOLD )
		{
			if ( --actTimer <= 0 && ( this != controlledActor || actTimer < -60 ) )
			{
				Actor mate = bestPass( -1 );
				if ( mate != null )
				{
					pass( mate, true );
				}
				else
				{
					clearBall( team.dir() > 0 ? 3 : 7, 10 );
				}
			}
			return;
		}
		BlockTable b = BlockTable.ball;
		if ( ballCarrier != null || act != ACT_NONE || BlockTable.ballState != 3 )
		{
			return;
		}
		int gx = ownGoalX();
		int toward = -gx / GOAL_LINE;
		// ball moving toward this goal?
		if ( b.velX * toward >= 0 || Math.abs( b.velX ) < 600 )
		{
			return;
		}
		int frames = ( worldX - b.worldX ) / b.velX;
		if ( frames < 0 || frames > 9 )
		{
			return;
		}
		int py = b.worldY + b.velY * frames;
		if ( Math.abs( py ) > POST_Y + 6144 )
		{
			return;
		}
		int dy = py - worldY;
		if ( Math.abs( dy ) > 2048 && Math.abs( dy ) < 12000 )
		{
			startDive( dy > 0 ? 1 : -1, Math.abs( dy ) );
		}
	}

	/** Keeper dive toward -y (side -1) or +y (side 1). */
	final void startDive( int side, int reach )
	{
		act = ACT_DIVE;
		actTimer = 8;
		int diveSpeed = GameCanvas.clamp( reach / 5, 900, 1700 );
		actVX = 0;
		actVY = side * diveSpeed;
		faceTo( worldX, worldY + side * 4096 );
		anim( ANIM_DIVE, true );
	}

	// =================== kicks ===================

	/** Releases the ball with the given motion; the kicker may not touch it for a moment. */
	final void kick( int vx, int vy, int vz, int z )
	{
		BlockTable b = BlockTable.ball;
		if ( ballCarrier == this || act == ACT_HOLD )
		{
			ballCarrier = null;
		}
		if ( act == ACT_HOLD )
		{
			act = ACT_NONE;
		}
		b.worldZ = z;
		b.velX = vx;
		b.velY = vy;
		b.velZ = vz;
		BlockTable.ballState = 3;
		BlockTable.kickId++;
		BlockTable.ballEvent = 0;
		lastTouch = this;
		noTouch = 8;
		carryTicks = 0;
		offsideActor = null;
		if ( vz > 600 && z < 2048 && Match.state == 0 )
		{
			// marker where a lofted ball comes down
			int frames = 2 * vz / GRAVITY;
			BlockTable.hudMode = 1;
			BlockTable.landingX = b.worldX + vx * frames * ( 256 - frames ) / 256;
			BlockTable.landingY = b.worldY + vy * frames * ( 256 - frames ) / 256;
		}
		else
		{
			BlockTable.hudMode = 0;
		}
		if ( act == ACT_NONE || act == ACT_THROW )
		{
			int dir = dirOf( vx, vy );
			if ( dir >= 0 )
			{
				direction = dir;
			}
			if ( act == ACT_NONE )
			{
				act = ACT_KICK;
				actTimer = 5;
				anim( ANIM_KICK, true );
			}
		}
		GameCanvas.playSound( 1 );
		Match.ballKicked( this );
	}

	/** Ground or lofted pass to a team mate, led a little toward where he runs. */
	final void pass( Actor to, boolean lofted )
	{
		int tx = to.worldX + to.moveX * 6;
		int ty = to.worldY + to.moveY * 6;
		kickTo( tx, ty, lofted, 0 );
		passTarget = to;
		passer = this;
		kind = KIND_PASS;
		GameCanvas.countHit( team.side, 9 );
		// offside: receiver in the other half, ahead of the ball and of the second-last defender
		int attackDir = team.dir();
		if ( to.worldX * attackDir > 0 && to.worldX * attackDir > BlockTable.ball.worldX * attackDir + 2048 && Match.state == 0 )
		{
			if ( to.worldX * attackDir > secondLastDefender( team.opponent() ) * attackDir + 1024 )
			{
				offsideActor = to;
			}
		}
		nameTextFor( to );
	}

	private void nameTextFor( Actor to )
	{
		Match.userPassTarget = isHuman() ? to : null;
	}

	/** x of the second-last player of t toward its own goal. */
	static int secondLastDefender( Team t )
	{
		int attackDir = t.dir();
		int first = 0x7fffffff;
		int second = 0x7fffffff;
		for ( int i = 0; i < 11; i++ )
		{
			Actor p = t.players[i];
			if ( !p.present )
			{
				continue;
			}
			int forward = p.worldX * attackDir;
			if ( forward < first )
			{
				second = first;
				first = forward;
			}
			else if ( forward < second )
			{
				second = forward;
			}
		}
		if ( second == 0x7fffffff )
		{
			second = first == 0x7fffffff ? 0 : first;
		}
		// nobody is offside in his own half
		if ( second > 0 )
		{
			second = 0;
		}
		return second * attackDir;
	}

	/** Kicks the ball toward a point: along the ground, or lofted to land there. */
	final void kickTo( int tx, int ty, boolean lofted, int z )
	{
		BlockTable b = BlockTable.ball;
		int dx = tx - b.worldX;
		int dy = ty - b.worldY;
		int dd = dist( dx, dy );
		if ( dd < 256 )
		{
			dd = 256;
			dx = DX[direction];
			dy = DY[direction];
		}
		int err = ( 3 - passing ) * 3;
		if ( lofted )
		{
			int frames = GameCanvas.clamp( 14 + dd / 6000, 14, 34 );
			int kickSpeed = dd / frames;
			int vx = dx * kickSpeed / dd + rnd( -err, err ) * 8;
			int vy = dy * kickSpeed / dd + rnd( -err, err ) * 8;
			kick( vx, vy, BlockTable.GRAVITY * frames / 2, z );
		}
		else
		{
			int kickSpeed = GameCanvas.clamp( dd / 24 + 900, 1300, 4400 );
			int vx = dx * kickSpeed / dd + rnd( -err, err ) * 6;
			int vy = dy * kickSpeed / dd + rnd( -err, err ) * 6;
			kick( vx, vy, 0, z );
		}
	}

	/** Clears the ball in direction dir with power 0..12. */
	final void clearBall( int dir, int power )
	{
		int range = 10240 + power * 5120;
		kickTo( worldX + DX[dir] * ( range >> 8 ), worldY + DY[dir] * ( range >> 8 ), power > 3, 0 );
	}

	/**
	 * Shot at the opponent goal (the goal of a penalty in state 8) aimed at goal-line y aim, with
	 * power 0..12; a lob goes high and slower. Strong shots may rise over the bar.
	 */
	final void shoot( int aim, int power, boolean lob )
	{
		BlockTable b = BlockTable.ball;
		int gx = Match.targetGoalX( this );
		int dx = gx - b.worldX;
		int err = ( 3 - shooting ) * 500 + ( power >= 11 ? 1200 : 0 );
		int ty = aim + rnd( -err, err );
		int dy = ty - b.worldY;
		int dd = dist( dx, dy );
		if ( dd < 1024 )
		{
			dd = 1024;
		}
		int kickSpeed;
		int heightAtGoal;
		if ( lob )
		{
			kickSpeed = 2200 + power * 60;
			heightAtGoal = 5600 + rnd( 0, 1200 );
		}
		else
		{
			kickSpeed = 3300 + power * 220;
			heightAtGoal = 500 + power * 560 + ( power >= 11 ? rnd( 0, 1600 ) : 0 );
		}
		int frames = dd / kickSpeed;
		if ( frames < 2 )
		{
			frames = 2;
		}
		int vz = heightAtGoal / frames + BlockTable.GRAVITY * frames / 2;
		if ( vz > 4200 )
		{
			vz = 4200;
		}
		kind = KIND_SHOT;
		team.shots++;
		GameCanvas.countHit( team.side, 0 );
		if ( Math.abs( ty ) < POST_Y - 512 && heightAtGoal < BAR_Z )
		{
			GameCanvas.countHit( team.side, 1 );
			rating += 1;
		}
		team.energy = Math.min( 110, team.energy + 3 );
		passTarget = null;
		kick( dx * kickSpeed / dd, dy * kickSpeed / dd, vz, 0 );
		shotKick = BlockTable.kickId;
	}

	/** The team mate best placed for a pass toward direction dir (-1: any direction). */
	final Actor bestPass( int dir )
	{
		Actor best = null;
		int bestScore = -0x7fffffff;
		int attackDir = team.dir();
		Team opp = team.opponent();
		for ( int i = 1; i < 11; i++ )
		{
			Actor mate = team.players[i];
			if ( mate == this || !mate.present || !mate.isActive() )
			{
				continue;
			}
			int dx = mate.worldX - worldX;
			int dy = mate.worldY - worldY;
			int dd = dist( dx, dy );
			if ( dd < 4096 || dd > 90000 )
			{
				continue;
			}
			int value = dx * attackDir / 64 - dd / 128;
			if ( dir >= 0 )
			{
				// cosine of the angle to the facing, x 256
				int cos = ( dx / 16 * DX[dir] + dy / 16 * DY[dir] ) / ( dd / 16 + 1 );
				if ( cos < 150 )
				{
					continue;
				}
				value = cos * 16 - dd / 96;
			}
			// free of markers?
			Actor nearestOpp = opp.nearestTo( mate.worldX, mate.worldY, true, null );
			if ( nearestOpp != null )
			{
				int oppDist = mate.distTo( nearestOpp );
				value += Math.min( oppDist, 15360 ) / 32;
			}
			// not across a defender on the way
			Actor blocker = opp.nearestTo( ( worldX + mate.worldX ) / 2, ( worldY + mate.worldY ) / 2, false, null );
			if ( blocker != null && dist( blocker.worldX - ( worldX + mate.worldX ) / 2, blocker.worldY - ( worldY + mate.worldY ) / 2 ) < dd / 5 )
			{
				value -= 400;
			}
			if ( value > bestScore )
			{
				bestScore = value;
				best = mate;
			}
		}
		return best;
	}

	/** True when a shot from here can be aimed (shooting range of the opponent goal). */
	final boolean inShotRange()
	{
		if ( Match.state == 8 )
		{
			return true;
		}
		if ( Match.state != 0 && Match.state != 6 )
		{
			return false;
		}
		int gx = Match.targetGoalX( this );
		return dist( gx - BlockTable.ball.worldX, BlockTable.ball.worldY ) < 74000 && Math.abs( BlockTable.ball.worldY ) < 52000;
	}

	/**
	 * The user let go of the kick key after charging to power: pass, shoot, lob, cross, throw
	 * or clear, by the key, the power and where the player stands.
	 */
	final void release( int key, int power )
	{
		boolean shotRange = inShotRange() && Match.state != 3 && Match.state != 5 && Match.state != 4;
		if ( act == ACT_HOLD )
		{
			Actor mate = bestPass( direction );
			if ( mate != null && power <= 4 )
			{
				pass( mate, true );
			}
			else
			{
				clearBall( direction, Math.max( power, 6 ) );
			}
		}
		else if ( Match.state == 3 )
		{
			throwIn( power );
		}
		else if ( key == 256 )
		{
			if ( power <= 3 && Match.state != 8 )
			{
				Actor mate = bestPass( direction );
				if ( mate != null )
				{
					pass( mate, false );
				}
				else
				{
					clearBall( direction, 2 );
				}
			}
			else if ( shotRange )
			{
				int aim = aimY();
				shoot( aim, power, false );
			}
			else
			{
				Actor mate = bestPass( direction );
				int range = 10240 + power * 5120;
				if ( mate != null && distTo( mate ) < range + 12800 && distTo( mate ) > range / 3 )
				{
					pass( mate, true );
				}
				else
				{
					clearBall( direction, power );
				}
			}
		}
		else
		{
			if ( shotRange )
			{
				int aim = aimY();
				shoot( aim, power, true );
			}
			else
			{
				// cross into the box, or a high ball in the facing direction
				int gx = Match.targetGoalX( this );
				if ( Math.abs( gx - worldX ) < 56000 )
				{
					kickTo( gx - sign( gx ) * 20480, rnd( -10240, 10240 ), true, 0 );
					passer = this;
					GameCanvas.countHit( team.side, 9 );
				}
				else
				{
					clearBall( direction, Math.max( power, 8 ) );
				}
			}
		}
	}

	/**
	 * Goal-line y picked with the aim bar: GameCanvas.powerMarkerX runs 114..159 over
	 * [netTop, netBottom]; the middle when the bar has not run.
	 */
	static int aimY()
	{
		int progress = GameCanvas.powerMarkerX;
		if ( progress < 114 || progress > 159 )
		{
			progress = 136;
		}
		return netTop + ( netBottom - netTop ) * ( progress - 114 ) / 45;
	}

	/** Throw-in from the touchline: to a team mate in the facing direction, always into the pitch. */
	final void throwIn( int power )
	{
		Actor mate = bestPass( direction );
		int range = 6144 + power * 2048;
		act = ACT_THROW;
		actTimer = 6;
		animFixed( ANIM_THROW, true );
		BlockTable b = BlockTable.ball;
		int inward = b.worldY < 0 ? 1 : -1;
		int dx;
		int dy;
		int throwSpeed;
		if ( mate != null && ( power <= 3 || distTo( mate ) < range + 8192 ) )
		{
			dx = mate.worldX - b.worldX;
			dy = mate.worldY - b.worldY;
			throwSpeed = GameCanvas.clamp( dist( dx, dy ) / 12, 1200, 2800 );
			passTarget = mate;
			passer = this;
			GameCanvas.countHit( team.side, 9 );
			nameTextFor( mate );
		}
		else
		{
			dx = DX[direction];
			dy = DY[direction];
			throwSpeed = 1200 + power * 130;
		}
		// at least a third of the throw goes into the pitch
		int dd = Math.max( 1, dist( dx, dy ) );
		if ( dy * inward < dd / 3 )
		{
			dy = inward * ( dd / 3 + 1 );
			dd = Math.max( 1, dist( dx, dy ) );
		}
		b.worldY = inward * -( TOUCH_LINE - 512 );
		kick( dx * throwSpeed / dd, dy * throwSpeed / dd, 700, 4096 );
	}

	// =================== tackles ===================

	/** Starts a standing tackle (resolved at once) or a slide toward victim. */
	final void startTackle( Actor victim, boolean slide )
	{
		faceTo( victim.worldX, victim.worldY );
		if ( team.side == 0 )
		{
			homeChaseTackles += Match.state == 15 ? 1 : 0;
		}
		else
		{
			awayChaseTackles += Match.state == 15 ? 1 : 0;
		}
		if ( slide )
		{
			act = ACT_SLIDE;
			actTimer = 8;
			actHit = false;
			actVX = DX[direction] * 2000 >> 8;
			actVY = DY[direction] * 2000 >> 8;
			anim( ANIM_SLIDE, true );
		}
		else
		{
			act = ACT_TACKLE;
			actTimer = 4;
			anim( ANIM_KICK, true );
			resolveTackle( victim, false );
		}
	}

	/** The tackle meets its victim: win the ball, miss, or foul him. */
	final void resolveTackle( Actor victim, boolean slide )
	{
		if ( victim.team == null )
		{
			Match.streakerTackled( this, victim );
			return;
		}
		if ( victim != ballCarrier || victim.act == ACT_HOLD )
		{
			return;
		}
		int chance = 45 + ( tackling - victim.passing ) * 10 + ( slide ? 5 : 0 );
		if ( !isHuman() )
		{
			chance += GameCanvas.pickIntByMode( -10, 0, 8 );
		}
		// from behind?
		int victimDir = victim.direction;
		int offX = worldX - victim.worldX;
		int offY = worldY - victim.worldY;
		boolean behind = ( offX / 16 * DX[victimDir] + offY / 16 * DY[victimDir] ) < 0;
		if ( behind )
		{
			chance -= 20;
		}
		if ( rnd( 0, 99 ) < chance )
		{
			// ball won: knocked loose in the tackler's direction
			BlockTable b = BlockTable.ball;
			ballCarrier = null;
			carrierState = 0;
			BlockTable.ballState = 3;
			BlockTable.kickId++;
			b.velX = DX[direction] * 900 >> 8;
			b.velY = DY[direction] * 900 >> 8;
			b.velZ = 0;
			lastTouch = this;
			victim.noTouch = 10;
			noTouch = slide ? 4 : 0;
			rating += 1;
			victim.rating -= 1;
			team.energy = Math.min( 110, team.energy + 3 );
			return;
		}
		int foul = ( slide ? 9 : 3 ) + ( behind ? 8 : 0 );
		if ( victim.team != null && inOwnBox( victim.worldX, victim.worldY ) )
		{
			foul /= 2;
		}
		if ( rnd( 0, 99 ) < foul )
		{
			victim.fall( 14 );
			rating -= 2;
			Match.foul( this, victim );
		}
	}

	final void fall( int ticks )
	{
		if ( this == ballCarrier )
		{
			ballCarrier = null;
			BlockTable.ballState = 3;
			carrierState = 0;
		}
		act = ACT_FALLEN;
		actTimer = ticks;
		animFixed( ANIM_FALL, true );
	}

	// =================== motion ===================

	/** Motion of this frame: the user's keys, the target, or a running action; then the ball. */
	public void move()
	{
		if ( !present )
		{
			return;
		}
		if ( noTouch > 0 )
		{
			noTouch--;
		}
		// the screen position is the one of the frame's start, so the camera sees this
		// frame's step as the difference between world and screen position
		place( false );
		moveX = 0;
		moveY = 0;
		if ( act != ACT_NONE && act != ACT_HOLD && act != ACT_CELEBRATE )
		{
			moveAction();
			touchBall();
			return;
		}
		if ( act == ACT_CELEBRATE )
		{
			if ( --actTimer <= 0 )
			{
				act = ACT_NONE;
			}
			touchBall();
			return;
		}
		int vx = 0;
		int vy = 0;
		boolean carrying = this == ballCarrier && act != ACT_HOLD;
		int run = runSpeed;
		if ( team != null && team.energy > 100 )
		{
			run += 120;
		}
		if ( carrying )
		{
			run = run * 7 / 8;
		}
		if ( team != null && !isHuman() && team.opponent().isHuman() )
		{
			run += GameCanvas.pickIntByMode( -80, 0, 60 );
		}
		if ( this == controlledActor && Match.userMoves() && act != ACT_HOLD )
		{
			if ( inputDir >= 0 )
			{
				vx = DX[inputDir] * run >> 8;
				vy = DY[inputDir] * run >> 8;
				direction = inputDir;
			}
		}
		else if ( act != ACT_HOLD && !( Match.state != 0 && Match.state != 15 && !fixedTarget ) )
		{
			chooseTarget();
			int dx = targetX - worldX;
			int dy = targetY - worldY;
			int dd = dist( dx, dy );
			if ( dd > 384 )
			{
				int step = run;
				if ( fixedTarget && Match.state != 2 )
				{
					step = dd > 12000 ? run : WALK + 256;
				}
				else if ( !chasing && !carrying && dd < 4096 )
				{
					step = run / 2;
				}
				if ( Match.state >= 101 )
				{
					step = WALK;
				}
				if ( step > dd )
				{
					step = dd;
				}
				vx = dx * step / dd;
				vy = dy * step / dd;
			}
		}
		if ( delay > 0 )
		{
			delay--;
			vx = 0;
			vy = 0;
		}
		worldX = GameCanvas.clamp( worldX + vx, -GOAL_LINE - 12288, GOAL_LINE + 12288 );
		worldY = GameCanvas.clamp( worldY + vy, -TOUCH_LINE - 65536, TOUCH_LINE + 12288 );
		moveX = vx;
		moveY = vy;
		if ( vx != 0 || vy != 0 )
		{
			int dir = dirOf( vx, vy );
			if ( dir >= 0 && !( this == controlledActor && inputDir >= 0 ) )
			{
				direction = dir;
			}
			anim( ANIM_RUN, false );
		}
		else
		{
			if ( this != controlledActor && Match.state == 0 && BlockTable.ball != null )
			{
				faceTo( BlockTable.ball.worldX, BlockTable.ball.worldY );
			}
			if ( act == ACT_HOLD )
			{
				anim( ANIM_HOLD, false );
			}
			else if ( act != ACT_CELEBRATE )
			{
				anim( ANIM_STAND, false );
			}
		}
		if ( carrying )
		{
			carryTicks++;
		}
		touchBall();
	}

	/** Where a player steers without a fixed target: the ball, a dribble, or his formation spot. */
	private void chooseTarget()
	{
		if ( fixedTarget || team == null )
		{
			return;
		}
		BlockTable b = BlockTable.ball;
		if ( this == ballCarrier )
		{
			// the computer's dribble target comes from thinkCarrier
			return;
		}
		if ( chasing )
		{
			Actor carrier = ballCarrier;
			if ( carrier != null )
			{
				// run at the carrier, a step ahead of him
				targetX = carrier.worldX + carrier.moveX * 3;
				targetY = carrier.worldY + carrier.moveY * 3;
			}
			else
			{
				int dd = distTo( b );
				int lead = GameCanvas.clamp( dd / 1400, 0, 14 );
				targetX = b.worldX + b.velX * lead * 3 / 4;
				targetY = b.worldY + b.velY * lead * 3 / 4;
			}
			return;
		}
		targetX = homeX;
		targetY = homeY;
		if ( number == 0 )
		{
			return;
		}
		// team on the ball: attackers and midfielders push into space ahead of the ball
		Actor carrier = ballCarrier;
		if ( carrier != null && carrier.team == team && role >= 2 )
		{
			int attackDir = team.dir();
			if ( ( targetX - carrier.worldX ) * attackDir < 8192 && role == 3 )
			{
				targetX = carrier.worldX + attackDir * 20480;
			}
		}
	}

	/** Motion of a running action (kick, slide, fall, dive, throw). */
	private void moveAction()
	{
		actTimer--;
		switch ( act )
		{
			case ACT_KICK:
			case ACT_TACKLE:
			case ACT_THROW:
				if ( actTimer <= 0 )
				{
					act = ACT_NONE;
					if ( carrierState == 3 && ballCarrier == null )
					{
						carrierState = 0;
					}
				}
				break;
			case ACT_SLIDE:
				worldX += actVX;
				worldY += actVY;
				actVX = actVX * 7 / 8;
				actVY = actVY * 7 / 8;
				moveX = actVX;
				moveY = actVY;
				if ( !actHit )
				{
					Actor victim = ballCarrier;
					if ( Match.state == 15 )
					{
						victim = groupLeader;
					}
					if ( victim != null && victim.team != team && distTo( victim ) < 2304 )
					{
						actHit = true;
						resolveTackle( victim, true );
					}
				}
				if ( actTimer <= 0 )
				{
					act = ACT_FALLEN;
					actTimer = 4;
					animFixed( ANIM_GETUP, true );
				}
				break;
			case ACT_FALLEN:
				if ( actTimer == 5 )
				{
					animFixed( ANIM_GETUP, true );
				}
				if ( actTimer <= 0 )
				{
					act = ACT_NONE;
					anim( ANIM_STAND, true );
				}
				break;
			case ACT_DIVE:
				worldX += actVX;
				worldY += actVY;
				moveX = actVX;
				moveY = actVY;
				if ( actTimer <= 0 )
				{
					act = ACT_FALLEN;
					actTimer = 6;
					animFixed( ANIM_GETUP, true );
				}
				break;
			default:
				act = ACT_NONE;
				break;
		}
	}

	/** Takes, saves or blocks a loose ball within reach. */
	private void touchBall()
	{
		BlockTable b = BlockTable.ball;
		if ( b == null || team == null || ballCarrier != null || noTouch > 0 || BlockTable.ballState != 3 )
		{
			return;
		}
		int st = Match.state;
		if ( st != 0 && !( st == 8 && Match.phase >= 4 ) )
		{
			return;
		}
		if ( act == ACT_FALLEN || act == ACT_KICK && lastTouch == this )
		{
			return;
		}
		boolean hands = number == 0 && inOwnBox( worldX, worldY );
		int reach = hands ? ( act == ACT_DIVE ? 4608 : 3072 ) : ( act == ACT_SLIDE ? 3072 : CONTROL );
		int dx = b.worldX - worldX;
		int dy = b.worldY - worldY;
		if ( dx > reach || dx < -reach || dy > reach || dy < -reach || dist( dx, dy ) > reach )
		{
			return;
		}
		int z = b.worldZ;
		int ballSpeed = dist( b.velX, b.velY );
		if ( hands )
		{
			if ( z > BAR_Z + 1024 )
			{
				return;
			}
			if ( checkedKick == BlockTable.kickId && ballSpeed > 1500 )
			{
				return;
			}
			checkedKick = BlockTable.kickId;
			int chance;
			if ( lastTouch != null && lastTouch.team == team && ballSpeed < 3000 )
			{
				chance = 100;
			}
			else
			{
				chance = ( isHuman() ? GameCanvas.pickIntByMode( 74, 64, 54 ) : GameCanvas.pickIntByMode( 48, 62, 74 ) )
						+ shooting * 6 - ( ballSpeed - 3000 ) / 90 + ( z < 2000 ? 8 : 0 );
				if ( Match.state == 8 )
				{
					chance -= 30;
				}
			}
			if ( rnd( 0, 99 ) < chance )
			{
				if ( ballSpeed > 3000 && lastTouch != null && lastTouch.team != team )
				{
					Match.showPanel( 0 );
				}
				if ( ballSpeed < 4600 || rnd( 0, 99 ) < 45 )
				{
					take( true );
				}
				else
				{
					// parried
					b.velX = -b.velX / 3;
					b.velY = rnd( -2600, 2600 );
					b.velZ = 500;
					lastTouch = this;
					noTouch = 6;
					BlockTable.kickId++;
					GameCanvas.playSound( 3 );
				}
				rating += 2;
			}
			return;
		}
		if ( z > 3072 )
		{
			return;
		}
		if ( ballSpeed > 3800 && lastTouch != null && lastTouch.team != team )
		{
			// a hard ball from the other side: blocked sometimes, else it goes past
			if ( checkedKick == BlockTable.kickId )
			{
				return;
			}
			checkedKick = BlockTable.kickId;
			if ( rnd( 0, 99 ) < 20 + passing * 10 )
			{
				b.velX = -b.velX / 4 + rnd( -600, 600 );
				b.velY = -b.velY / 4 + rnd( -600, 600 );
				lastTouch = this;
				noTouch = 4;
				BlockTable.kickId++;
			}
			return;
		}
		take( false );
	}

	/** Gains possession (in the hands for a keeper's save). */
	final void take( boolean hands )
	{
		BlockTable b = BlockTable.ball;
		Actor from = lastTouch;
		if ( activePlayer != null && activePlayer != this )
		{
			activePlayer.kind = 0;
		}
		ballCarrier = this;
		lastTouch = this;
		carryTicks = 0;
		decideTimer = 2;
		targetX = team.dir() * ( GOAL_LINE - 16384 );
		targetY = worldY / 2;
		b.velX = 0;
		b.velY = 0;
		b.velZ = 0;
		if ( hands )
		{
			BlockTable.ballState = 5;
			act = ACT_HOLD;
			actTimer = 30;
			b.worldZ = 2048;
			GameCanvas.playSound( 3 );
		}
		else
		{
			BlockTable.ballState = 4;
			b.worldZ = 0;
		}
		carrierState = 1;
		activePlayer = this;
		kind = KIND_DRIBBLE;
		if ( passTarget != null )
		{
			if ( passer != null && passer.team == team && from == passer )
			{
				GameCanvas.countHit( team.side, 8 );
				passer.rating += 1;
			}
			passTarget = null;
		}
		passer = null;
		Match.userPassTarget = null;
		if ( offsideActor != null )
		{
			Actor off = offsideActor;
			offsideActor = null;
			if ( off == this && from != null && from.team == team )
			{
				Match.offside( this );
				return;
			}
		}
		if ( from != null && from.team != team )
		{
			Match.tutorialPassed = false;
			team.energy = Math.min( 110, team.energy + 2 );
			from.team.energy = Math.max( 0, from.team.energy - 2 );
		}
	}

	// =================== the user's keys and per-frame bookkeeping ===================

	/**
	 * Every frame, even while the match is frozen: picks the player the user drives, reads the
	 * keys (directions run, 256 passes and shoots, 1024 lobs and crosses, 512 tackles or
	 * switches; 8192 and 2048 stay free for the pause and debug menus), charges the power bar
	 * and keeps the aim range of the goal-line bar.
	 */
	public static void updateAll()
	{
		if ( Match.homeTeam == null || BlockTable.ball == null )
		{
			return;
		}
		if ( switchLock > 0 )
		{
			switchLock--;
		}
		if ( GameCanvas.squadChanged )
		{
			// a squad swap made in the pause menu: the swapped home players take their new records
			GameCanvas.squadChanged = false;
			for ( int i = 0; i < 11; i++ )
			{
				if ( GameCanvas.playerNames[i] != GameCanvas.squadNames[0][i] )
				{
					Match.homeTeam.players[i].readRecord();
				}
			}
		}
		Team human = Match.homeTeam.isHuman() ? Match.homeTeam : Match.awayTeam.isHuman() ? Match.awayTeam : null;
		if ( human == null )
		{
			controlledActor = null;
		}
		else
		{
			selectControlled( human );
		}
		Actor controlled = controlledActor;
		if ( controlled != null )
		{
			readKeys( controlled );
		}
		else
		{
			chargeKey = 0;
		}
		if ( ballCarrier != null )
		{
			activePlayer = ballCarrier;
			if ( carrierState == 0 )
			{
				carrierState = 1;
			}
		}
		else if ( Match.taker != null )
		{
			activePlayer = Match.taker;
		}
		else if ( carrierState == 1 )
		{
			carrierState = 0;
		}
		updateAim();
		BlockTable b = BlockTable.ball;
		if ( BlockTable.hudMode == 1 && ( ballCarrier != null || Match.state != 0 || b.worldZ == 0 && b.velZ == 0 ) )
		{
			BlockTable.hudMode = 0;
		}
	}

	/** The user's player: the carrier, the set-piece taker, the pass receiver, or nearest the ball. */
	private static void selectControlled( Team t )
	{
		Actor choice = controlledActor;
		if ( choice != null && ( choice.team != t || !choice.present ) )
		{
			choice = null;
		}
		int st = Match.state;
		BlockTable b = BlockTable.ball;
		int bx = b.worldX;
		int by = b.worldY;
		if ( st == 15 && groupLeader != null )
		{
			bx = groupLeader.worldX;
			by = groupLeader.worldY;
		}
		if ( ballCarrier != null && ballCarrier.team == t )
		{
			choice = ballCarrier;
		}
		else if ( Match.taker != null && Match.taker.team == t )
		{
			choice = Match.taker;
		}
		else if ( passTarget != null && passTarget.team == t && st == 0 )
		{
			choice = passTarget;
		}
		else
		{
			Actor nearest = t.nearestTo( bx, by, false, null );
			if ( choice == null || choice.number == 0 && ballCarrier != choice )
			{
				choice = nearest;
			}
			else if ( nearest != null && nearest != choice && switchLock == 0 && chargeKey == 0 && choice.act != ACT_SLIDE
					&& dist( nearest.worldX - bx, nearest.worldY - by ) + 5120 < dist( choice.worldX - bx, choice.worldY - by ) )
			{
				choice = nearest;
			}
		}
		if ( choice != controlledActor )
		{
			if ( controlledActor != null )
			{
				controlledActor.inputDir = -1;
			}
			chargeKey = 0;
		}
		controlledActor = choice;
		if ( st == 15 )
		{
			userChaser = choice;
		}
	}

	private static void readKeys( Actor player )
	{
		int sx = 0;
		int sy = 0;
		if ( GameCanvas.isKeyHeld( 1 ) )
		{
			sy--;
		}
		if ( GameCanvas.isKeyHeld( 16 ) )
		{
			sy++;
		}
		if ( GameCanvas.isKeyHeld( 64 ) )
		{
			sx--;
		}
		if ( GameCanvas.isKeyHeld( 4 ) )
		{
			sx++;
		}
		if ( GameCanvas.isKeyHeld( 128 ) )
		{
			sx--;
			sy--;
		}
		if ( GameCanvas.isKeyHeld( 2 ) )
		{
			sx++;
			sy--;
		}
		if ( GameCanvas.isKeyHeld( 32 ) )
		{
			sx--;
			sy++;
		}
		if ( GameCanvas.isKeyHeld( 8 ) )
		{
			sx++;
			sy++;
		}
		player.inputDir = screenDir( sx < 0 ? -1 : sx > 0 ? 1 : 0, sy < 0 ? -1 : sy > 0 ? 1 : 0 );

		int st = Match.state;
		// the user's keeper facing a penalty picks his dive
		if ( st == 8 && Match.phase == 3 && Match.taker != null && Match.taker.team != player.team )
		{
			if ( sy < 0 || sx < 0 )
			{
				Match.keeperDiveDir = -1;
			}
			else if ( sy > 0 || sx > 0 )
			{
				Match.keeperDiveDir = 1;
			}
			return;
		}
		// a set-piece taker turns on the spot
		if ( player == Match.taker && Match.takerReady() && player.inputDir >= 0 && st != 8 )
		{
			player.direction = player.inputDir;
			player.anim( ANIM_STAND, false );
		}
		boolean canKick = ( player == ballCarrier && st == 0 && player.isActive() && player.act != ACT_KICK )
				|| ( player == Match.taker && Match.takerReady() );
		if ( chargeKey == 0 )
		{
			if ( canKick )
			{
				if ( GameCanvas.isKeyPressed( 256 ) )
				{
					chargeKey = 256;
				}
				else if ( GameCanvas.isKeyPressed( 1024 ) )
				{
					chargeKey = 1024;
				}
				if ( chargeKey != 0 )
				{
					kickPower = 0;
					peakKickPower = 0;
					carrierState = 2;
					activePlayer = player;
					player.kind = player.inShotRange() && st != 3 && st != 4 && st != 5 ? KIND_AIM : KIND_PASS;
				}
			}
			else if ( st == 0 || st == 15 )
			{
				if ( GameCanvas.isKeyPressed( 512 ) || ( player != ballCarrier && GameCanvas.isKeyPressed( 256 ) ) )
				{
					tackleOrSwitch( player );
				}
			}
		}
		else if ( !canKick )
		{
			chargeKey = 0;
			carrierState = ballCarrier != null ? 1 : 0;
		}
		else if ( GameCanvas.isKeyHeld( chargeKey ) )
		{
			if ( kickPower < 12 )
			{
				kickPower++;
			}
			if ( kickPower > peakKickPower )
			{
				peakKickPower = kickPower;
			}
		}
		else
		{
			int key = chargeKey;
			chargeKey = 0;
			carrierState = 3;
			powerBarUntil = GameCanvas.elapsedTime + 15;
			if ( player.kind == KIND_AIM )
			{
				player.kind = KIND_SHOT;
			}
			player.release( key, kickPower );
		}
	}

	/** 512 (or 256 off the ball): tackle a near opponent carrier, else switch player. */
	private static void tackleOrSwitch( Actor player )
	{
		if ( !player.isActive() || player.act != ACT_NONE )
		{
			return;
		}
		Actor victim = Match.state == 15 ? groupLeader : ballCarrier;
		if ( victim != null && victim.team != player.team && victim.act != ACT_HOLD )
		{
			int gap = player.distTo( victim );
			if ( gap < 6144 )
			{
				player.startTackle( victim, gap > 2304 );
				return;
			}
		}
		if ( Match.state != 0 )
		{
			return;
		}
		BlockTable b = BlockTable.ball;
		Actor nearest = player.team.nearestTo( b.worldX, b.worldY, false, player );
		if ( nearest != null && ballCarrier != player )
		{
			controlledActor = nearest;
			player.inputDir = -1;
			switchLock = 12;
		}
	}

	/** Aim range and marker speed of the goal-line bar for the user's shooter. */
	private static void updateAim()
	{
		Actor controlled = controlledActor;
		Actor shooter = null;
		if ( controlled != null && ( controlled == ballCarrier || controlled == Match.taker && Match.takerReady() ) && controlled.act != ACT_HOLD
				&& controlled.inShotRange() && Match.state != 3 && Match.state != 4 && Match.state != 5 )
		{
			shooter = controlled;
		}
		if ( shooter == null )
		{
			if ( carrierState != 3 )
			{
				netTop = 0;
				netBottom = 0;
			}
			return;
		}
		BlockTable b = BlockTable.ball;
		int gx = Match.targetGoalX( shooter );
		int goalDist = dist( gx - b.worldX, b.worldY );
		int half = POST_Y + 2048 + goalDist / 8;
		netTop = -half;
		netBottom = half;
		shooter.aimSpeed = GameCanvas.clamp( 1 + goalDist / 24000 + ( 3 - shooter.shooting ) / 2, 1, 6 );
		activePlayer = shooter;
		if ( shooter.kind != KIND_AIM && shooter.kind != KIND_SHOT )
		{
			shooter.kind = KIND_DRIBBLE;
		}
	}

	// =================== the streaker group ===================

	/** Brings on the streaker and three stewards around the ball. */
	static void startGroup( int x, int y )
	{
		if ( groupLeader == null )
		{
			groupLeader = groupActor( 4, 1320 );
			for ( int i = 0; i < groupMembers.length; i++ )
			{
				groupMembers[i] = groupActor( 3, 1240 );
			}
			groupSize = groupMembers.length;
		}
		Actor streaker = groupLeader;
		streaker.worldX = GameCanvas.clamp( x, -GOAL_LINE + 20480, GOAL_LINE - 20480 );
		streaker.worldY = -TOUCH_LINE - 4096;
		streaker.targetX = streaker.worldX;
		streaker.targetY = 0;
		streaker.place( true );
		// the stewards come from the other touchline
		for ( int i = 0; i < groupSize; i++ )
		{
			Actor steward = groupMembers[i];
			steward.worldX = ( i - 1 ) * 61440;
			steward.worldY = TOUCH_LINE + 4096;
			steward.place( true );
		}
		reachedCount = 0;
		homeChaseTackles = 0;
		awayChaseTackles = 0;
		reached = 0;
		endedWithoutTackle = false;
		resultFootballer = null;
	}

	private static Actor groupActor( int bank, int run )
	{
		Actor actor = new Actor();
		actor.team = null;
		actor.number = -1;
		actor.colourBank = bank;
		actor.layer = 0;
		actor.type = 6;
		actor.runSpeed = run;
		actor.present = true;
		if ( Navigator.list != null && Navigator.list.length > 0 )
		{
			actor.sprite = Navigator.list[0];
			actor.spriteId = 0;
		}
		return actor;
	}

	/** Streaker group decisions: he flees, the stewards run at him. */
	private void thinkGroup()
	{
		Actor streaker = groupLeader;
		if ( streaker == null || Match.state != 15 )
		{
			fixedTarget = true;
			targetX = worldX;
			targetY = worldY;
			return;
		}
		fixedTarget = true;
		if ( this == streaker )
		{
			// away from the nearest chaser, bending toward the middle, with some zig-zag
			Actor near = nearestChaser();
			int tx = worldX;
			int ty = worldY;
			if ( near != null )
			{
				tx += ( worldX - near.worldX ) * 2;
				ty += ( worldY - near.worldY ) * 2;
			}
			tx -= worldX / 4;
			ty -= worldY / 3;
			if ( ( Match.stateTimer & 31 ) < 16 )
			{
				ty += 8192;
			}
			else
			{
				ty -= 8192;
			}
			targetX = GameCanvas.clamp( tx, -GOAL_LINE + 8192, GOAL_LINE - 8192 );
			targetY = GameCanvas.clamp( ty, -TOUCH_LINE + 8192, TOUCH_LINE - 8192 );
		}
		else
		{
			targetX = streaker.worldX + streaker.moveX * 4;
			targetY = streaker.worldY + streaker.moveY * 4;
		}
	}

	private Actor nearestChaser()
	{
		Actor best = null;
		int bestDist = 0x7fffffff;
		for ( int i = 0; i < groupSize; i++ )
		{
			Actor steward = groupMembers[i];
			if ( steward == null )
			{
				continue;
			}
			int gap = distTo( steward );
			if ( gap < bestDist )
			{
				bestDist = gap;
				best = steward;
			}
		}
		for ( int t = 0; t < 2; t++ )
		{
			for ( int i = 1; i < 11; i++ )
			{
				Actor p = Match.teams[t].players[i];
				if ( !p.present )
				{
					continue;
				}
				int gap = distTo( p );
				if ( gap < bestDist )
				{
					bestDist = gap;
					best = p;
				}
			}
		}
		return best;
	}

	/**
	 * Live frames with a group on the pitch: in the chase (state 15) counts the time and the
	 * footballers who reach him, lets the stewards catch him and ends the chase after 60 seconds (1200
	 * ticks of 50 ms as the HUD counts them).
	 */
	public static void updateGroup()
	{
		Actor streaker = groupLeader;
		if ( streaker == null || Match.state != 15 )
		{
			return;
		}
		Match.chaseTicks++;
		// footballers who came within 2 m of him
		for ( int t = 0; t < 2; t++ )
		{
			for ( int i = 0; i < 11; i++ )
			{
				Actor p = Match.teams[t].players[i];
				int bit = 1 << ( t * 11 + i );
				if ( !p.present || ( reached & bit ) != 0 )
				{
					continue;
				}
				if ( streaker.distTo( p ) < 5120 )
				{
					reached |= bit;
					reachedCount++;
					GameCanvas.paintHeader();
				}
			}
		}
		for ( int i = 0; i < groupSize; i++ )
		{
			Actor steward = groupMembers[i];
			if ( steward != null && streaker.distTo( steward ) < 2048 )
			{
				endedWithoutTackle = true;
				Match.streakerCaught( streaker.nearestFootballer() );
				return;
			}
		}
		if ( Match.chaseTicks >= 1200 )
		{
			endedWithoutTackle = true;
			Match.streakerCaught( streaker.nearestFootballer() );
		}
	}

	final Actor nearestFootballer()
	{
		Actor home = Match.homeTeam.nearestTo( worldX, worldY, true, null );
		Actor away = Match.awayTeam.nearestTo( worldX, worldY, true, null );
		if ( home == null )
		{
			return away;
		}
		if ( away == null )
		{
			return home;
		}
		return distTo( home ) <= distTo( away ) ? home : away;
	}

	/** Takes the group off the pitch (end of the chase, or the match). */
	public static void clearGroup()
	{
		if ( groupLeader != null )
		{
			groupLeader.park();
			groupLeader.place( true );
		}
		for ( int i = 0; i < groupSize; i++ )
		{
			if ( groupMembers[i] != null )
			{
				groupMembers[i].park();
				groupMembers[i].place( true );
			}
		}
		if ( Match.state == 15 || Match.state == 16 )
		{
			resultFootballer = null;
		}
	}

	/** Drops the group: no leader, no members. */
	public static void releaseGroup()
	{
		groupLeader = null;
		for ( int i = 0; i < groupMembers.length; i++ )
		{
			groupMembers[i] = null;
		}
		groupSize = 0;
		userChaser = null;
		resultFootballer = null;
	}
}
