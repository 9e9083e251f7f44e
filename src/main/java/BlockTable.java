import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * A game object: everything drawn with a sprite set, on the pitch (players, ball, goals,
 * officials, the corner object) and in the interface (menu figure, arrows, markers, the
 * sliding panel). The object table is loaded from the object section of /o.bin.
 */
public class BlockTable
{
	// =================== object table ===================

	/** Number of loaded objects. */
	public static int count;
	/** The object table, in file order. */
	public static BlockTable all[];
	/** The 22 footballers in order: home 0-10, then away 0-10. */
	public static Actor actors[] = new Actor[ 22 ];
	/** Depth-sorted draw list, filled by GameCanvas.renderFrame. */
	public static BlockTable drawList[];
	public static int drawCount;

	// =================== special objects ===================

	public static BlockTable ball;
	public static BlockTable referee;
	public static BlockTable linesman1;
	public static BlockTable linesman2;
	/** Corner object; GameCanvas moves it to the pitch corner nearest the view. */
	public static BlockTable billboard;
	/** Aim marker on the goal line (animations 20 and 21). */
	public static BlockTable aimMarker;
	/** Player figure on the menus (animations 44 and 46, banks 0, 1 and 2). */
	public static BlockTable menuFigure;
	/** HUD marker object (animations 10, 14, 18, 19, 20, 21). */
	public static BlockTable hudMarker;
	/** Menu arrows (animation 14 vertical, 15 horizontal). */
	public static BlockTable arrowSprite;
	/** Sliding panel (animations 0-9, each ends once and sets finished). */
	public static BlockTable panelSprite;
	/** Mini-map marker of the selected player (animation 16). */
	public static BlockTable selectMarker;
	/** Mini-map marker of the other players (animation 17). */
	public static BlockTable marker;
	/** Marker drawn over the controlled player in the live match. */
	public static BlockTable controlMarker;
	/** Marker drawn under a second player in the live match. */
	public static BlockTable receiverMarker;

	/** 1 shows the marker where a lofted ball comes down (animation 10 of hudMarker) at landingX/landingY. */
	public static int hudMode;
	public static boolean fadeOut;
	public static int landingX;
	public static int landingY;

	// Tags of the object section (byte 2 of each record).
	private static final int TAG_BALL = 1;
	private static final int TAG_REFEREE = 2;
	private static final int TAG_LINESMAN1 = 3;
	private static final int TAG_LINESMAN2 = 4;
	private static final int TAG_BILLBOARD = 5;
	private static final int TAG_AIM_MARKER = 6;
	private static final int TAG_MENU_FIGURE = 7;
	private static final int TAG_HUD_MARKER = 8;
	private static final int TAG_ARROW_SPRITE = 9;
	private static final int TAG_PANEL = 10;
	private static final int TAG_SELECT_MARKER = 11;
	private static final int TAG_MARKER = 12;
	private static final int TAG_CONTROL_MARKER = 13;
	private static final int TAG_RECEIVER_MARKER = 14;

	/** Room in drawList beyond count, for the streaker group and the ball. */
	private static final int DRAW_EXTRA = 40;

	// =================== per object ===================

	/** Sprite set, linked after loading by GameCanvas.loadData. */
	public Navigator sprite;
	/** Index of the sprite set in Navigator.list. */
	public int spriteId;
	/** Absolute frame number inside the sprite set. */
	public int frame;
	public boolean flipX;
	public boolean flipY;
	/** Position in map pixels; the draw position is screen minus scroll. */
	public int screenX;
	public int screenY;
	/** Pitch position, 8.8 fixed point. */
	public int worldX;
	public int worldY;
	/** 0 thinks and is sorted; 2 drawn unsorted; 3 left out of the match loops. */
	public int layer;
	/** 0 player, 2 ball, 3 goal; others are free. */
	public int type;
	public boolean onScreen;
	public int velX;
	public int velY;
	public int velZ;
	/** Set when the running animation has reached its end; cleared by a new animation. */
	public boolean animDone;
	/** Set with animDone; read by the HUD's sliding panel. */
	public boolean finished;
	/** Ticks spent on the current frame. */
	public int animTimer;
	/** Free for callers (the cut scenes keep a phase and an animation id here). */
	public int scratch;
	/** Current animation id, -1 for none. */
	public int anim = -1;
	/** Position inside the current animation's frame list. */
	public int animPos;
	/** A one-shot animation has reported its end and holds its last frame. */
	private boolean held;
	/** Colour bank used by the base bank(): 0 default, 3 officials. */
	public int colourBank;

	public BlockTable()
	{
	}

	/**
	 * Reads the object section of /o.bin (what follows "u16 B; B*4 bytes").
	 *
	 * <pre>
	 * u16 count
	 * count x {
	 *   u8  type        0 player (an Actor), 2 ball, 3 goal, other values free
	 *   u8  layer       0 think + sorted, 1 sorted, 2 unsorted, 3 out of the match loops
	 *   u8  tag         0 none, 1 ball, 2 referee, 3 linesman1, 4 linesman2, 5 billboard,
	 *                   6 aimMarker, 7 menuFigure, 8 hudMarker, 9 arrowSprite, 10 panelSprite,
	 *                   11 selectMarker, 12 marker, 13 controlMarker, 14 receiverMarker
	 *   u8  spriteId    index into Navigator.list
	 *   u8  bank        colour bank for the base bank() (Actors pick their own)
	 *   u8  flags       bit 0 flipX, bit 1 flipY
	 *   u8  anim        starting animation id (255: none)
	 *   u8  frame       starting absolute frame
	 *   s32 worldX      pitch position, 8.8
	 *   s32 worldY
	 *   s16 screenX     map pixels
	 *   s16 screenY
	 * }                 (20 bytes per object)
	 * </pre>
	 *
	 * The k-th type-0 record (k = 0..21, home 0-10 then away 0-10) fills the Actor
	 * Match.teams[k / 11].players[k % 11] (a new Actor when that is missing) and is stored in
	 * actors[k] as well.
	 */
	public static void load( DataInputStream in ) throws Exception
	{
		count = in.readUnsignedShort();
		all = new BlockTable[ count ];
		drawList = new BlockTable[ count + DRAW_EXTRA ];
		drawCount = 0;
		int players = 0;
		for ( int i = 0; i < count; i++ )
		{
			int type = in.readUnsignedByte();
			int layer = in.readUnsignedByte();
			int tag = in.readUnsignedByte();
			BlockTable obj;
			if ( type == 0 )
			{
				Actor player = null;
				if ( players < 22 && Match.teams != null && Match.teams[ players / 11 ] != null
						&& Match.teams[ players / 11 ].players != null )
				{
					player = Match.teams[ players / 11 ].players[ players % 11 ];
				}
				if ( player == null )
				{
					player = new Actor();
				}
				if ( players < 22 )
				{
					actors[ players ] = player;
				}
				players++;
				obj = player;
			}
			else
			{
				obj = new BlockTable();
			}
			obj.type = type;
			obj.layer = layer;
			obj.spriteId = in.readUnsignedByte();
			obj.colourBank = in.readUnsignedByte();
			int flags = in.readUnsignedByte();
			obj.flipX = ( flags & 1 ) != 0;
			obj.flipY = ( flags & 2 ) != 0;
			int startAnim = in.readUnsignedByte();
			obj.anim = startAnim == 255 ? -1 : startAnim;
			obj.animPos = 0;
			obj.animTimer = 0;
			obj.frame = in.readUnsignedByte();
			obj.worldX = in.readInt();
			obj.worldY = in.readInt();
			obj.screenX = in.readShort();
			obj.screenY = in.readShort();
			all[ i ] = obj;
			switch ( tag )
			{
				case TAG_BALL: ball = obj; break;
				case TAG_REFEREE: referee = obj; break;
				case TAG_LINESMAN1: linesman1 = obj; break;
				case TAG_LINESMAN2: linesman2 = obj; break;
				case TAG_BILLBOARD: billboard = obj; break;
				case TAG_AIM_MARKER: aimMarker = obj; break;
				case TAG_MENU_FIGURE: menuFigure = obj; break;
				case TAG_HUD_MARKER: hudMarker = obj; break;
				case TAG_ARROW_SPRITE: arrowSprite = obj; break;
				case TAG_PANEL: panelSprite = obj; break;
				case TAG_SELECT_MARKER: selectMarker = obj; break;
				case TAG_MARKER: marker = obj; break;
				case TAG_CONTROL_MARKER: controlMarker = obj; break;
				case TAG_RECEIVER_MARKER: receiverMarker = obj; break;
				default: break;
			}
		}
	}

	// =================== animation ===================

	/**
	 * Starts animation id. Nothing changes when id already runs and restart is false; otherwise
	 * the animation starts from its first frame and the end flags clear.
	 */
	public void setAnimation( int id, boolean restart )
	{
		if ( id == anim && !restart )
		{
			return;
		}
		anim = id;
		animPos = 0;
		animTimer = 0;
		animDone = false;
		finished = false;
		held = false;
		if ( sprite != null )
		{
			frame = sprite.animFrame( id, 0 );
		}
	}

	/**
	 * One tick of the running animation. When the last frame has had its time, animDone and
	 * finished are set: a looping animation starts over, a one-shot one holds its last frame
	 * until the caller clears animDone, and then plays again.
	 */
	public void animate()
	{
		if ( sprite == null || anim < 0 )
		{
			return;
		}
		int length = sprite.animLength( anim );
		if ( length <= 0 )
		{
			return;
		}
		if ( ++animTimer < sprite.animTicks( anim ) )
		{
			frame = sprite.animFrame( anim, animPos );
			return;
		}
		animTimer = 0;
		if ( animPos + 1 < length )
		{
			animPos++;
		}
		else if ( sprite.animLoops( anim ) )
		{
			animPos = 0;
			animDone = true;
			finished = true;
		}
		else if ( !held )
		{
			// one-shot animation: report the end once and hold the last frame
			held = true;
			animDone = true;
			finished = true;
		}
		else if ( !animDone )
		{
			// the caller cleared animDone after the end: play it again
			animPos = 0;
			held = false;
		}
		frame = sprite.animFrame( anim, animPos );
	}

	// =================== drawing ===================

	/** Sets onScreen when the current frame at (screenX, screenY) meets the 176x220 view. */
	public void cull( int scrollX, int scrollY )
	{
		onScreen = sprite != null
				&& sprite.meets( frame, screenX - scrollX, screenY - scrollY, flipX, flipY, 176, 220 );
	}

	/** Per-frame behaviour; the base object has none. */
	public void think()
	{
	}

	/** The colour bank this object is drawn with. */
	public int bank()
	{
		return colourBank;
	}

	/**
	 * Draws the object at its map position minus the scroll, and records it for the replay
	 * (objects of layer 3 - officials, HUD - are not recorded, so a frame stays within the
	 * 32 sprites of GameCanvas's frame buffer).
	 */
	public void draw( Graphics g, int scrollX, int scrollY )
	{
		if ( sprite == null )
		{
			return;
		}
		int x = screenX - scrollX;
		int y = screenY - scrollY;
		int bank = bank();
		sprite.draw( g, x, y, flipX, flipY, frame, bank );
		if ( layer != 3 )
		{
			GameCanvas.recordSprite( sprite.id, x, y, flipX, flipY, frame, bank );
		}
	}

	/**
	 * Draws this marker at the target's map position minus the scroll (the markers over the
	 * controlled player and the pass receiver in the live match); nothing when there is no target.
	 */
	public void draw( Graphics g, int scrollX, int scrollY, BlockTable target )
	{
		if ( target == null || sprite == null )
		{
			return;
		}
		animate();
		sprite.draw( g, target.screenX - scrollX, target.screenY - scrollY, flipX, flipY, frame, bank() );
	}

	// =================== ball physics ===================

	/** 0 dead (restart), 1 out of play, 2 in the net: not live. 3 loose, 4 at a player's feet, 5 in a keeper's hands. */
	public static int ballState;
	/** The ball's ground (z = 0) projection, its depth-sorting key. */
	public static int ballScreenX;
	public static int ballScreenY;
	/** What the ball did for the referee: 0 nothing, 1 went in a goal, 2 crossed a goal line, 3 crossed a touchline. */
	public static int ballEvent;
	/** Where it crossed the line. */
	public static int ballEventX;
	public static int ballEventY;
	/** Each kick of the ball gets a new number (a keeper tries one save per kick). */
	public static int kickId;
	/** The goal whose net holds the ball: -1 left, 1 right, 0 none. */
	public static int inNet;
	/** Height above the pitch, 8.8 pixels (the ball's). */
	public int worldZ;

	static final int GRAVITY = 160;
	private static final int B_GOAL_LINE = 135168;
	private static final int B_TOUCH_LINE = 86016;
	private static final int B_POST_Y = 9728;
	private static final int B_BAR_Z = 7680;
	private static final int B_NET_DEPTH = 5120;
	private static final int B_RADIUS = 512;

	/**
	 * One frame of the ball: at the feet or in the hands of its carrier, else flight under
	 * gravity, bounces, rolling friction, posts, crossbar and net; reports goals and balls over
	 * the lines in ballEvent; then its screen position (with height) and its ground position.
	 */
	public void updatePhysics()
	{
		Actor carrier = Actor.ballCarrier;
		int ox = worldX;
		int oy = worldY;
		int oz = worldZ;
		// drawn where the frame began (the camera follows the difference)
		GameCanvas.toScreen( ox, oy, oz );
		screenX = GameCanvas.cameraX;
		screenY = GameCanvas.cameraY;
		GameCanvas.toScreen( ox, oy, 0 );
		ballScreenX = GameCanvas.cameraX;
		ballScreenY = GameCanvas.cameraY;
		if ( carrier != null )
		{
			int facing = carrier.direction;
			if ( ballState == 5 )
			{
				worldX = carrier.worldX + ( Actor.DX[facing] * 3 >> 2 );
				worldY = carrier.worldY + ( Actor.DY[facing] * 3 >> 2 );
				worldZ = 2048;
			}
			else
			{
				worldX = carrier.worldX + ( Actor.DX[facing] * 5 );
				worldY = carrier.worldY + ( Actor.DY[facing] * 5 );
				worldZ = 0;
			}
			velX = carrier.moveX;
			velY = carrier.moveY;
			velZ = 0;
			if ( ballState == 4 )
			{
				crossLines( ox, oy, oz );
			}
		}
		else if ( ballState != 0 )
		{
			worldX += velX;
			worldY += velY;
			worldZ += velZ;
			if ( worldZ > 0 || velZ > 0 )
			{
				velZ -= GRAVITY;
			}
			if ( worldZ <= 0 )
			{
				worldZ = 0;
				if ( velZ < -500 )
				{
					velZ = -velZ * 2 / 5;
				}
				else
				{
					velZ = 0;
				}
			}
			if ( worldZ == 0 && velZ == 0 )
			{
				// rolling
				velX = velX * 243 >> 8;
				velY = velY * 243 >> 8;
			}
			else
			{
				velX = velX * 254 >> 8;
				velY = velY * 254 >> 8;
			}
			if ( velX > -24 && velX < 24 && velY > -24 && velY < 24 )
			{
				velX = 0;
				velY = 0;
			}
			if ( ballState >= 3 )
			{
				crossLines( ox, oy, oz );
			}
			if ( inNet != 0 )
			{
				keepInNet();
			}
			// a ball out of play stops short of the hoardings
			worldX = GameCanvas.clamp( worldX, -B_GOAL_LINE - 20480, B_GOAL_LINE + 20480 );
			worldY = GameCanvas.clamp( worldY, -B_TOUCH_LINE - 16384, B_TOUCH_LINE + 16384 );
		}
		else
		{
			velX = 0;
			velY = 0;
			velZ = 0;
		}
	}

	/** Goal lines (goal, post, bar, out) and touchlines for a live ball that moved from (ox, oy, oz). */
	private void crossLines( int ox, int oy, int oz )
	{
		for ( int sign = -1; sign <= 1; sign += 2 )
		{
			int before = ox * sign;
			int after = worldX * sign;
			if ( before > B_GOAL_LINE || after <= B_GOAL_LINE )
			{
				continue;
			}
			// where it crossed the goal line
			int span = after - before;
			int part = B_GOAL_LINE - before;
			int crossY = oy + ( worldY - oy ) * part / ( span == 0 ? 1 : span );
			int crossZ = oz + ( worldZ - oz ) * part / ( span == 0 ? 1 : span );
			int absY = crossY < 0 ? -crossY : crossY;
			if ( absY < B_POST_Y - B_RADIUS && crossZ < B_BAR_Z - B_RADIUS )
			{
				// goal
				if ( Actor.ballCarrier != null )
				{
					Actor.ballCarrier = null;
					Actor.carrierState = 0;
				}
				ballState = 2;
				inNet = sign;
				ballEvent = 1;
				ballEventX = sign * B_GOAL_LINE;
				ballEventY = crossY;
				return;
			}
			if ( Actor.ballCarrier == null && absY < B_POST_Y + B_RADIUS && crossZ < B_BAR_Z + B_RADIUS )
			{
				// the post or the crossbar: back into play
				worldX = sign * ( B_GOAL_LINE - B_RADIUS );
				if ( absY >= B_POST_Y - B_RADIUS )
				{
					velX = -velX / 2;
					velY += ( crossY < 0 ? -1 : 1 ) * ( velX < 0 ? -velX : velX ) / 2;
				}
				else
				{
					worldZ = crossZ;
					velX = -velX / 3;
					velZ = -( velZ < 0 ? -velZ : velZ ) / 2;
				}
				kickId++;
				GameCanvas.playSound( 4 );
				Match.showPanel( 1 );
				continue;
			}
			// over the goal line
			if ( Actor.ballCarrier != null )
			{
				Actor.ballCarrier = null;
				Actor.carrierState = 0;
			}
			ballState = 1;
			ballEvent = 2;
			ballEventX = sign * B_GOAL_LINE;
			ballEventY = crossY;
			return;
		}
		if ( worldY > B_TOUCH_LINE + B_RADIUS || worldY < -B_TOUCH_LINE - B_RADIUS )
		{
			if ( Actor.ballCarrier != null )
			{
				Actor.ballCarrier = null;
				Actor.carrierState = 0;
			}
			ballState = 1;
			ballEvent = 3;
			ballEventX = worldX;
			ballEventY = worldY < 0 ? -B_TOUCH_LINE : B_TOUCH_LINE;
		}
	}

	/** The net holds the ball: back, sides and roof soak up its speed. */
	private void keepInNet()
	{
		int back = B_GOAL_LINE + B_NET_DEPTH - B_RADIUS;
		if ( worldX * inNet > back )
		{
			worldX = inNet * back;
			velX = -velX / 5;
		}
		if ( worldX * inNet < B_GOAL_LINE + B_RADIUS )
		{
			worldX = inNet * ( B_GOAL_LINE + B_RADIUS );
			velX = -velX / 5;
		}
		int side = B_POST_Y - B_RADIUS;
		if ( worldY > side || worldY < -side )
		{
			worldY = worldY < 0 ? -side : side;
			velY = -velY / 5;
		}
		if ( worldZ > B_BAR_Z - B_RADIUS )
		{
			worldZ = B_BAR_Z - B_RADIUS;
			velZ = 0;
		}
	}

	/**
	 * Beyond a goal line the ball is drawn after the goal object (true) or before it (false):
	 * in a net it stays behind the netting; outside the nets it is in front of the near (left)
	 * goal and of the near side of the far goal, behind the rest of the far goal.
	 */
	public static boolean ballBehindNet()
	{
		BlockTable b = ball;
		if ( b == null || inNet != 0 )
		{
			return false;
		}
		return b.worldX < 0 || b.worldY > B_POST_Y;
	}
}
