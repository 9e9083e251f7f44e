/*
 * One side of a match: its eleven footballers (slot 0 the goalkeeper), its score and direction
 * of attack, who drives it, its tactical settings and its formation. The two instances live at
 * Match.homeTeam and Match.awayTeam and exist from class initialisation on, because the menus
 * read them long before a match starts.
 *
 * Pitch units are 8.8 fixed-point pixels: the goal lines are at x = +-135168, the touchlines at
 * y = +-86016. A formation row or column unit is 32 pixels (8192).
 */
public final class Team
{
	/** Length of one formation record in /form.bin: 1 reserved byte and 11 x 6 bytes. */
	private static final int FORM_SIZE = 67;
	/** Row / column unit of the formation data: 32 pixels. */
	private static final int UNIT = 8192;
	private static final int GOAL_LINE = 135168;
	private static final int TOUCH_LINE = 86016;

	/**
	 * The formation used until /form.bin has been read (4-4-2); same 6-byte layout per player:
	 * role, defenceRow, midfieldRow, attackRow, fieldColumn, kickOffRow.
	 */
	private static final byte[] DEFAULT_FORMATION = {
		0, -15, -14, -12, 0, -15,
		1, -12, -8, -3, -7, -10,
		1, -12, -8, -3, -2, -10,
		1, -12, -8, -3, 2, -10,
		1, -12, -8, -3, 7, -10,
		2, -7, -2, 5, -7, -5,
		2, -7, -2, 5, -2, -5,
		2, -7, -2, 5, 2, -5,
		2, -7, -2, 5, 7, -5,
		3, -2, 4, 12, -2, -1,
		3, -2, 4, 12, 2, -1,
	};

	/** The eleven footballers; players[0] is the goalkeeper. */
	public Actor[] players = new Actor[11];
	/** The goalkeeper, players[0]. */
	public Actor keeper;
	/** Goals this match, shoot-out included. */
	public int score;
	/** 0 home, 1 away. */
	public int side;
	/** True when this side attacks the goal at x = +135168. */
	public boolean attacksRight;
	/** 0 the user, 1 the computer. */
	public int controller;
	/** Tactical shifts from the tactics screen: (5 - attack) << 1 and (defence - 5) << 1. */
	public int attackShift = -4;
	public int defenceShift = 8;
	/** Momentum gauge 0..110 shown bottom left; GameCanvas sets it back to 55 after a flash. */
	public int energy = 55;
	/** Milliseconds of possession this match. */
	public long possessionTime;
	/** Shots this match. */
	public int shots;
	/** Short (3-letter) name for the clock board. */
	public String name = "";
	/** The stored formation setting (the team's formation index). */
	public int formationId;

	/** Ticks of possession not yet counted in the statistics. */
	int possessionTicks;

	public Team( int side )
	{
		this.side = side;
		attacksRight = side == 0;
		controller = side == 0 ? 0 : 1;
		name = side == 0 ? "HOM" : "AWY";
		for ( int i = 0; i < 11; i++ )
		{
			Actor a = new Actor();
			a.team = this;
			a.number = i;
			players[i] = a;
		}
		keeper = players[0];
		applyFormation( DEFAULT_FORMATION, 0 );
	}

	/** +1 when attacking toward x = +135168, -1 otherwise. */
	final int dir()
	{
		return attacksRight ? 1 : -1;
	}

	final Team opponent()
	{
		return Match.teams[1 - side];
	}

	/** True while the user drives this side. */
	final boolean isHuman()
	{
		return controller == 0;
	}

	/**
	 * Stores the setting and lays out the eleven from formation index of /form.bin (wrapping
	 * into the loaded count); also names the side from the loaded team name and puts the
	 * formation name ("4-4-2") into GameCanvas.teamNames.
	 */
	public void setFormation( int index )
	{
		formationId = index;
		byte[] data = GameCanvas.formData;
		int count = GameCanvas.formCount;
		if ( data != null && count > 0 && data.length >= count * FORM_SIZE )
		{
			int slot = index % count;
			if ( slot < 0 )
			{
				slot += count;
			}
			applyFormation( data, slot * FORM_SIZE + 1 );
		}
		else
		{
			applyFormation( DEFAULT_FORMATION, 0 );
		}

		String fullName = null;
		if ( GameCanvas.slotNames != null )
		{
			fullName = GameCanvas.slotNames[side];
		}
		if ( fullName != null )
		{
			name = shortName( fullName );
		}

		int defenders = 0;
		int midfielders = 0;
		int attackers = 0;
		for ( int i = 1; i < 11; i++ )
		{
			int role = players[i].role;
			if ( role == 1 )
			{
				defenders++;
			}
			else if ( role == 2 )
			{
				midfielders++;
			}
			else if ( role == 3 )
			{
				attackers++;
			}
		}
		if ( GameCanvas.teamNames != null )
		{
			GameCanvas.teamNames[side] = defenders + "-" + midfielders + "-" + attackers;
		}
	}

	private void applyFormation( byte[] data, int offset )
	{
		for ( int i = 0; i < 11; i++ )
		{
			Actor p = players[i];
			int base = offset + i * 6;
			p.role = i == 0 ? 0 : data[base];
			if ( i != 0 && p.role == 0 )
			{
				p.role = 2;
			}
			p.defenceRow = data[base + 1];
			p.midfieldRow = data[base + 2];
			p.attackRow = data[base + 3];
			p.fieldColumn = data[base + 4];
			p.kickOffRow = data[base + 5];
		}
	}

	/** First three letters of a team name, upper case, for the 61-pixel clock board. */
	private static String shortName( String fullName )
	{
		StringBuffer sb = new StringBuffer();
		for ( int i = 0; i < fullName.length() && sb.length() < 3; i++ )
		{
			char c = fullName.charAt( i );
			if ( c >= 'a' && c <= 'z' )
			{
				c = (char) ( c - 32 );
			}
			if ( c >= 'A' && c <= 'Z' )
			{
				sb.append( c );
			}
		}
		return sb.length() == 0 ? fullName : sb.toString();
	}

	/**
	 * Once per live frame: places the eleven from the ball's position, the formation rows and
	 * columns and the tactical offsets (homeX/homeY of each player), and in open play picks who
	 * chases the ball, who presses the carrier and who runs to a pass.
	 */
	public void updateTactics()
	{
		BlockTable ball = BlockTable.ball;
		if ( ball == null )
		{
			return;
		}
		int sign = dir();
		int bx = ball.worldX * sign;
		if ( bx > GOAL_LINE )
		{
			bx = GOAL_LINE;
		}
		else if ( bx < -GOAL_LINE )
		{
			bx = -GOAL_LINE;
		}
		int by = GameCanvas.clamp( ball.worldY, -TOUCH_LINE, TOUCH_LINE );
		// 0..132 across the own half, 0..132 across the other half
		int progress = ( bx + GOAL_LINE ) >> 10;

		for ( int i = 1; i < 11; i++ )
		{
			Actor p = players[i];
			int row;
			if ( bx <= 0 )
			{
				row = p.defenceRow * UNIT + ( p.midfieldRow - p.defenceRow ) * UNIT / 132 * progress;
			}
			else
			{
				row = p.midfieldRow * UNIT + ( p.attackRow - p.midfieldRow ) * UNIT / 132 * ( progress - 132 );
			}
			// attack setting moves everyone, defence setting moves the back line
			row -= attackShift * 1024;
			if ( p.role == 1 )
			{
				row += defenceShift * 512;
			}
			row = GameCanvas.clamp( row, -GOAL_LINE + 20480, GOAL_LINE - 12288 );
			int col = p.fieldColumn * UNIT * 3 / 4 * sign + ( by >> 2 );
			p.homeX = row * sign;
			p.homeY = GameCanvas.clamp( col, -TOUCH_LINE + 4096, TOUCH_LINE - 4096 );
		}

		// goalkeeper: on the line between the ball and the middle of his goal
		Actor goalie = keeper;
		int goalX = -sign * GOAL_LINE;
		int dist = Actor.dist( ball.worldX - goalX, ball.worldY );
		int out = 2560 + dist / 12;
		if ( out > 8960 )
		{
			out = 8960;
		}
		goalie.homeX = goalX + sign * out;
		goalie.homeY = GameCanvas.clamp( ball.worldY * out / ( dist + 1 ), -8192, 8192 );

		if ( Match.state == 0 )
		{
			assignRoles();
		}
	}

	/** Open play: chaser, presser and pass receiver of this side. */
	private void assignRoles()
	{
		for ( int i = 0; i < 11; i++ )
		{
			players[i].chasing = false;
		}
		Actor carrier = Actor.ballCarrier;
		if ( carrier != null && carrier.team == this )
		{
			return;
		}
		if ( Actor.passTarget != null && Actor.passTarget.team == this )
		{
			Actor.passTarget.chasing = true;
			return;
		}
		BlockTable ball = BlockTable.ball;
		// where the ball will be in a moment
		int px = ball.worldX + ball.velX * 6;
		int py = ball.worldY + ball.velY * 6;
		Actor best = null;
		Actor second = null;
		int bestD = Integer.MAX_VALUE;
		int secondD = Integer.MAX_VALUE;
		for ( int i = 1; i < 11; i++ )
		{
			Actor p = players[i];
			if ( !p.present || !p.isActive() )
			{
				continue;
			}
			int distance = Actor.dist( p.worldX - px, p.worldY - py );
			if ( distance < bestD )
			{
				second = best;
				secondD = bestD;
				best = p;
				bestD = distance;
			}
			else if ( distance < secondD )
			{
				second = p;
				secondD = distance;
			}
		}
		if ( best != null )
		{
			best.chasing = true;
		}
		// a second man presses a carrier in the own half
		if ( second != null && carrier != null && carrier.worldX * dir() < 0 && secondD < 40960 )
		{
			second.chasing = true;
		}
		// the keeper comes out for a loose ball close to his goal
		if ( carrier == null && keeper.present )
		{
			int goalX = -dir() * GOAL_LINE;
			if ( Math.abs( ball.worldX - goalX ) < 40960 && Math.abs( ball.worldY ) < 40960
					&& Actor.dist( keeper.worldX - px, keeper.worldY - py ) < bestD )
			{
				keeper.chasing = true;
			}
		}
	}

	/** The present player of this side nearest to (x, y); keepers only when allowKeeper. */
	final Actor nearestTo( int x, int y, boolean allowKeeper, Actor except )
	{
		Actor best = null;
		int bestD = Integer.MAX_VALUE;
		for ( int i = allowKeeper ? 0 : 1; i < 11; i++ )
		{
			Actor p = players[i];
			if ( !p.present || p == except )
			{
				continue;
			}
			int distance = Actor.dist( p.worldX - x, p.worldY - y );
			if ( distance < bestD )
			{
				best = p;
				bestD = distance;
			}
		}
		return best;
	}

	/** Counts possession: one statistics unit per second of play for the side on the ball. */
	static void countPossession( Team owner )
	{
		if ( owner == null )
		{
			return;
		}
		owner.possessionTime += 80;
		if ( ++owner.possessionTicks >= 12 )
		{
			owner.possessionTicks = 0;
			GameCanvas.countHit( owner.side, 6 );
			GameCanvas.countHit( 0, 7 );
			GameCanvas.countHit( 1, 7 );
		}
	}
}
