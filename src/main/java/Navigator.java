import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite set: a sheet of frames (from a PNG slot of images[] or generated from flat-colour
 * shapes), a frame table with anchors, and an animation table. Player sets are drawn in
 * colour banks: 0 home kit, 1 away kit, 2 goalkeeper, 3 officials, 4 the manager's suit.
 */
public class Navigator
{
	/** All sprite sets of /o.bin; index = id. [0] outfield player, [1] goalkeeper. */
	public static Navigator list[];
	/** Image slots used by sprite sets: [0] /smoke.png, [3] /goal_new.png (set by GameCanvas). */
	public static Image images[] = new Image[ 8 ];
	/** The kit-coloured player sheets: freed by releaseAssets, built again before a match. */
	public static KitImages kitImages = new KitImages();

	/** Index in list; the high byte of a replay record. */
	public int id;

	// Source of the sheet: a slot of images[], or GENERATED.
	private static final int GENERATED = 255;
	private int source;
	/** Frames are recoloured per bank (marker colours replaced by kit colours). */
	private boolean kitted;
	private int sheetWidth;
	private int sheetHeight;
	/** The generated sheet of a set that is not kitted. */
	private Image sheet;
	/** Kitted sets: the sheet with marker colours, and one image per bank built from it. */
	private int basePixels[];
	private Image bankImages[] = new Image[ BANKS ];

	// Frame table.
	private int frameCount;
	private int frameX[];
	private int frameY[];
	private int frameW[];
	private int frameH[];
	private int anchorX[];
	private int anchorY[];
	private int shape[];
	private int param[];
	private int colour[];

	// Animation table, by id (0..255).
	private int anims[][] = new int[ 256 ][];
	private int animTicks[] = new int[ 256 ];
	private boolean animLoop[] = new boolean[ 256 ];
	private int defaultAnim = -1;

	// =================== kits ===================

	private static final int BANKS = 5;

	// Marker colours of a kitted sheet, replaced by the bank's colours.
	private static final int MARK_SHIRT = 0xFFFF00FF;
	private static final int MARK_STRIPE = 0xFF7F007F;
	private static final int MARK_SHORTS = 0xFF00FFFF;
	private static final int MARK_SOCKS = 0xFFFFFF00;
	private static final int SKIN = 0xFFF0C090;
	private static final int HAIR = 0xFF503010;
	private static final int BOOTS = 0xFF202020;
	private static final int GOLD = 0xFFFFD020;

	/** Kit palette: the kit bytes of /db.bin are indexes into it (12-bit colours). */
	private static final short PALETTE[] = {
		(short) 0xFFF, (short) 0x111, (short) 0xD00, (short) 0x800,
		(short) 0x22D, (short) 0x117, (short) 0x8CF, (short) 0x0A2,
		(short) 0x052, (short) 0xFE0, (short) 0xF80, (short) 0x729,
		(short) 0x813, (short) 0x999, (short) 0x742, (short) 0xF9B
	};

	/** Per bank: shirt, shirt stripe, shorts, socks (ARGB). */
	private static int bankColours[][] = {
		{ 0xFFDD0000, 0xFFDD0000, 0xFFFFFFFF, 0xFFDD0000 },
		{ 0xFF2222DD, 0xFF2222DD, 0xFFFFFFFF, 0xFF2222DD },
		{ 0xFFFFEE00, 0xFFFFEE00, 0xFF111111, 0xFFFFEE00 },
		{ 0xFF111111, 0xFF111111, 0xFF111111, 0xFF111111 },
		{ 0xFF444444, 0xFF444444, 0xFF333333, 0xFF111111 }
	};

	/** The kit asset: kit-coloured player sheets for banks 0-2 of every kitted set. */
	public static class KitImages
	{
		/** Builds the kit sheets ahead of the match (the stadium loader). */
		public void load()
		{
			if ( list == null )
			{
				return;
			}
			for ( int i = 0; i < list.length; i++ )
			{
				if ( list[ i ] != null && list[ i ].kitted )
				{
					for ( int b = 0; b < 3; b++ )
					{
						list[ i ].bankImage( b );
					}
				}
			}
		}

		/** Frees every kit sheet; draws build them again as needed. */
		public void release()
		{
			if ( list == null )
			{
				return;
			}
			for ( int i = 0; i < list.length; i++ )
			{
				if ( list[ i ] != null )
				{
					list[ i ].releaseKits();
				}
			}
		}
	}

	public Navigator()
	{
	}

	/**
	 * Reads one sprite record of /o.bin (after its 2 bytes, which hold the record length and
	 * are skipped by the caller).
	 *
	 * <pre>
	 * u8  source        0..7: slot of Navigator.images; 255: generated from the frame shapes
	 * u8  flags         bit 0: kitted (marker colours replaced per bank)
	 * u16 sheetWidth    size of a generated sheet (0 for a PNG slot)
	 * u16 sheetHeight
	 * u8  frameCount
	 * frameCount x {
	 *   u16 x, u16 y    source rectangle in the sheet
	 *   u8  w, u8 h
	 *   u8  anchorX     the reference point inside the frame (drawn at the object's position)
	 *   u8  anchorY
	 *   u8  shape       generated content: 0 box, 1 figure, 2 disc, 3 ball, 4 arrow, 5 ring,
	 *                   6 panel; a PNG set uses it (as a box) when the image is missing
	 *   u8  param       figure pose, ball phase, arrow direction (0 up 1 right 2 down 3 left)
	 *   s32 colour      ARGB colour of the shape
	 * }                 (15 bytes per frame)
	 * u8  animCount
	 * animCount x {
	 *   u8 id, u8 ticks per frame, u8 loop (1 loops, 0 one-shot), u8 n, n x u8 frame
	 * }
	 * </pre>
	 */
	public void load( DataInputStream in ) throws Exception
	{
		source = in.readUnsignedByte();
		kitted = ( in.readUnsignedByte() & 1 ) != 0;
		sheetWidth = in.readUnsignedShort();
		sheetHeight = in.readUnsignedShort();
		frameCount = in.readUnsignedByte();
		frameX = new int[ frameCount ];
		frameY = new int[ frameCount ];
		frameW = new int[ frameCount ];
		frameH = new int[ frameCount ];
		anchorX = new int[ frameCount ];
		anchorY = new int[ frameCount ];
		shape = new int[ frameCount ];
		param = new int[ frameCount ];
		colour = new int[ frameCount ];
		for ( int i = 0; i < frameCount; i++ )
		{
			frameX[ i ] = in.readUnsignedShort();
			frameY[ i ] = in.readUnsignedShort();
			frameW[ i ] = in.readUnsignedByte();
			frameH[ i ] = in.readUnsignedByte();
			anchorX[ i ] = in.readUnsignedByte();
			anchorY[ i ] = in.readUnsignedByte();
			shape[ i ] = in.readUnsignedByte();
			param[ i ] = in.readUnsignedByte();
			colour[ i ] = in.readInt();
		}
		int animCount = in.readUnsignedByte();
		for ( int i = 0; i < animCount; i++ )
		{
			int animId = in.readUnsignedByte();
			animTicks[ animId ] = Math.max( 1, in.readUnsignedByte() );
			animLoop[ animId ] = in.readUnsignedByte() != 0;
			int length = in.readUnsignedByte();
			anims[ animId ] = new int[ length ];
			for ( int k = 0; k < length; k++ )
			{
				anims[ animId ][ k ] = in.readUnsignedByte();
			}
			if ( defaultAnim < 0 && length > 0 )
			{
				defaultAnim = animId;
			}
		}
		if ( source == GENERATED && !kitted && sheetWidth > 0 && sheetHeight > 0 )
		{
			sheet = Image.createRGBImage( paintSheet(), sheetWidth, sheetHeight, true );
		}
	}

	// =================== animation table ===================

	/** The animation that id stands for: id itself, or the set's first one when undefined. */
	private int resolve( int anim )
	{
		if ( anim >= 0 && anim < 256 && anims[ anim ] != null && anims[ anim ].length > 0 )
		{
			return anim;
		}
		return defaultAnim;
	}

	/** Absolute frame at position pos of animation anim. */
	public int animFrame( int anim, int pos )
	{
		anim = resolve( anim );
		if ( anim < 0 )
		{
			return 0;
		}
		int frames[] = anims[ anim ];
		return frames[ pos < 0 ? 0 : ( pos >= frames.length ? frames.length - 1 : pos ) ];
	}

	public int animLength( int anim )
	{
		anim = resolve( anim );
		return anim < 0 ? 0 : anims[ anim ].length;
	}

	public int animTicks( int anim )
	{
		anim = resolve( anim );
		return anim < 0 ? 1 : animTicks[ anim ];
	}

	public boolean animLoops( int anim )
	{
		anim = resolve( anim );
		return anim >= 0 && animLoop[ anim ];
	}

	// =================== drawing ===================

	/** lcdui transform for the flips; 0 for none. */
	public static int transformFor( boolean flipX, boolean flipY )
	{
		if ( flipX )
		{
			return flipY ? javax.microedition.lcdui.game.Sprite.TRANS_ROT180
					: javax.microedition.lcdui.game.Sprite.TRANS_MIRROR;
		}
		return flipY ? javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180 : 0;
	}

	/** Whether the given frame drawn at (x, y) meets the rectangle 0,0 - w,h. */
	public boolean meets( int frame, int x, int y, boolean flipX, boolean flipY, int w, int h )
	{
		if ( frame < 0 || frame >= frameCount )
		{
			return false;
		}
		int left = flipX ? x - ( frameW[ frame ] - anchorX[ frame ] ) : x - anchorX[ frame ];
		int top = flipY ? y - ( frameH[ frame ] - anchorY[ frame ] ) : y - anchorY[ frame ];
		return left < w && top < h && left + frameW[ frame ] > 0 && top + frameH[ frame ] > 0;
	}

	/**
	 * Draws the given frame with its anchor at (x, y), mirrored as asked, in colour bank `bank`. A frame
	 * whose image is missing, or does not hold the frame's rectangle, is drawn as a flat box.
	 */
	public void draw( Graphics g, int x, int y, boolean flipX, boolean flipY, int frame, int bank )
	{
		if ( frame < 0 || frame >= frameCount )
		{
			return;
		}
		int w = frameW[ frame ];
		int h = frameH[ frame ];
		int left = flipX ? x - ( w - anchorX[ frame ] ) : x - anchorX[ frame ];
		int top = flipY ? y - ( h - anchorY[ frame ] ) : y - anchorY[ frame ];
		Image img;
		if ( kitted )
		{
			img = bankImage( bank );
		}
		else if ( source == GENERATED )
		{
			img = sheet;
		}
		else
		{
			img = source < images.length ? images[ source ] : null;
		}
		// The frame is drawn through its own clip, whatever clip the caller's text drawing left
		// behind (a menu arrow beside a label must still show); the caller's clip comes back after.
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		g.setClip( left, top, w, h );
		if ( img == null || frameX[ frame ] + w > img.getWidth() || frameY[ frame ] + h > img.getHeight() )
		{
			if ( ( colour[ frame ] >>> 24 ) != 0 )
			{
				g.setColor( colour[ frame ] & 0xFFFFFF );
				g.fillRect( left, top, w, h );
			}
		}
		else
		{
			g.drawRegion( img, frameX[ frame ], frameY[ frame ], w, h, transformFor( flipX, flipY ), left, top,
					Graphics.TOP | Graphics.LEFT );
		}
		g.setClip( clipX, clipY, clipW, clipH );
	}

	// =================== kits ===================

	/**
	 * Sets the kit of bank `side` (0 home, 1 away) from a team's three kit bytes: shirt, shorts
	 * and socks, each an index into the kit palette. style 19 is a normal team, -1 and -2 the
	 * two kits of team 48 (shirt striped with the socks colour), -3 a neutral grey kit. The next
	 * draw in that bank shows the new kit.
	 */
	public static void loadKit( int side, int style, int shirt, int shorts, int socks )
	{
		if ( side < 0 || side > 1 )
		{
			return;
		}
		int kit[] = bankColours[ side ];
		if ( style == -3 )
		{
			kit[ 0 ] = GameCanvas.expandColor( (short) 0x999 );
			kit[ 1 ] = kit[ 0 ];
			kit[ 2 ] = GameCanvas.expandColor( (short) 0x666 );
			kit[ 3 ] = kit[ 0 ];
		}
		else
		{
			kit[ 0 ] = GameCanvas.expandColor( PALETTE[ shirt & 15 ] );
			kit[ 2 ] = GameCanvas.expandColor( PALETTE[ shorts & 15 ] );
			kit[ 3 ] = GameCanvas.expandColor( PALETTE[ socks & 15 ] );
			kit[ 1 ] = ( style == -1 || style == -2 ) ? kit[ 3 ] : kit[ 0 ];
		}
		if ( list != null )
		{
			for ( int i = 0; i < list.length; i++ )
			{
				if ( list[ i ] != null )
				{
					list[ i ].bankImages[ side ] = null;
				}
			}
		}
	}

	/** The sheet of a kitted set in the given bank, built on first use. */
	private Image bankImage( int bank )
	{
		if ( bank < 0 || bank >= BANKS )
		{
			bank = 0;
		}
		if ( bankImages[ bank ] == null )
		{
			if ( basePixels == null )
			{
				basePixels = baseSheet();
				if ( basePixels == null )
				{
					return null;
				}
			}
			int kit[] = bankColours[ bank ];
			int pixels[] = new int[ basePixels.length ];
			for ( int i = 0; i < pixels.length; i++ )
			{
				int p = basePixels[ i ];
				if ( p == MARK_SHIRT )
				{
					p = kit[ 0 ];
				}
				else if ( p == MARK_STRIPE )
				{
					p = kit[ 1 ];
				}
				else if ( p == MARK_SHORTS )
				{
					p = kit[ 2 ];
				}
				else if ( p == MARK_SOCKS )
				{
					p = kit[ 3 ];
				}
				pixels[ i ] = p;
			}
			bankImages[ bank ] = Image.createRGBImage( pixels, sheetWidth, sheetHeight, true );
		}
		return bankImages[ bank ];
	}

	/** Marker-coloured pixels of a kitted set: generated, or read from its image slot. */
	private int[] baseSheet()
	{
		if ( source == GENERATED )
		{
			return sheetWidth > 0 && sheetHeight > 0 ? paintSheet() : null;
		}
		Image img = source < images.length ? images[ source ] : null;
		if ( img == null )
		{
			return null;
		}
		sheetWidth = img.getWidth();
		sheetHeight = img.getHeight();
		int pixels[] = new int[ sheetWidth * sheetHeight ];
		img.getRGB( pixels, 0, sheetWidth, 0, 0, sheetWidth, sheetHeight );
		return pixels;
	}

	private void releaseKits()
	{
		for ( int b = 0; b < BANKS; b++ )
		{
			bankImages[ b ] = null;
		}
		basePixels = null;
	}

	// =================== generated sheets ===================

	// Shapes of generated frames.
	private static final int SHAPE_BOX = 0;
	private static final int SHAPE_FIGURE = 1;
	private static final int SHAPE_DISC = 2;
	private static final int SHAPE_BALL = 3;
	private static final int SHAPE_ARROW = 4;
	private static final int SHAPE_RING = 5;
	private static final int SHAPE_PANEL = 6;

	// Figure poses (param of SHAPE_FIGURE).
	private static final int POSE_STAND = 0;
	private static final int POSE_RUN_A = 1;
	private static final int POSE_RUN_B = 2;
	private static final int POSE_KICK = 3;
	private static final int POSE_SLIDE = 4;
	private static final int POSE_JUMP = 5;
	private static final int POSE_FALLEN = 6;
	private static final int POSE_ARMS_UP = 7;
	private static final int POSE_DIVE = 8;
	private static final int POSE_WAVE = 9;
	private static final int POSE_TROPHY = 10;
	private static final int POSE_CROUCH = 11;
	private static final int POSE_THROW = 12;

	// Target of the painting helpers.
	private int paintPixels[];
	private int clipLeft;
	private int clipTop;
	private int clipRight;
	private int clipBottom;

	/** Paints every frame's shape into a transparent sheet. */
	private int[] paintSheet()
	{
		paintPixels = new int[ sheetWidth * sheetHeight ];
		for ( int f = 0; f < frameCount; f++ )
		{
			int x = frameX[ f ];
			int y = frameY[ f ];
			int w = frameW[ f ];
			int h = frameH[ f ];
			clipLeft = x;
			clipTop = y;
			clipRight = Math.min( x + w, sheetWidth );
			clipBottom = Math.min( y + h, sheetHeight );
			int argb = colour[ f ];
			switch ( shape[ f ] )
			{
				case SHAPE_FIGURE:
					paintFigure( x, y, w, h, param[ f ] );
					break;
				case SHAPE_DISC:
					paintDisc( x, y, w, h, argb, false );
					break;
				case SHAPE_BALL:
					paintDisc( x, y, w, h, argb, false );
					// a dark patch that turns round the ball with the phase
					int px = x + ( ( param[ f ] & 3 ) == 1 || ( param[ f ] & 3 ) == 2 ? w / 2 : w / 4 );
					int py = y + ( ( param[ f ] & 3 ) >= 2 ? h / 2 : h / 4 );
					fill( px, py, Math.max( 1, w / 4 ), Math.max( 1, h / 4 ), 0xFF202020 );
					break;
				case SHAPE_ARROW:
					paintArrow( x, y, w, h, argb, param[ f ] & 3 );
					break;
				case SHAPE_RING:
					paintDisc( x, y, w, h, argb, true );
					break;
				case SHAPE_PANEL:
					fill( x, y, w, h, 0xFFFFFFFF );
					fill( x + 1, y + 1, w - 2, h - 2, argb );
					break;
				case SHAPE_BOX:
				default:
					fill( x, y, w, h, argb );
					break;
			}
		}
		int pixels[] = paintPixels;
		paintPixels = null;
		return pixels;
	}

	/** Fills a rectangle, clipped to the frame being painted. */
	private void fill( int x, int y, int w, int h, int argb )
	{
		int x0 = Math.max( x, clipLeft );
		int y0 = Math.max( y, clipTop );
		int x1 = Math.min( x + w, clipRight );
		int y1 = Math.min( y + h, clipBottom );
		for ( int j = y0; j < y1; j++ )
		{
			for ( int i = x0; i < x1; i++ )
			{
				paintPixels[ j * sheetWidth + i ] = argb;
			}
		}
	}

	/** A filled ellipse in the box, or only its outline. */
	private void paintDisc( int x, int y, int w, int h, int argb, boolean outline )
	{
		// in units of twice the pixel, so that even sizes centre between pixels
		int rx = w;
		int ry = h;
		for ( int j = 0; j < h; j++ )
		{
			for ( int i = 0; i < w; i++ )
			{
				int dx = 2 * i + 1 - w;
				int dy = 2 * j + 1 - h;
				// inside when (dx/rx)^2 + (dy/ry)^2 <= 1
				long d = (long) dx * dx * ry * ry + (long) dy * dy * rx * rx;
				long r = (long) rx * rx * ry * ry;
				boolean inside = d <= r;
				if ( outline && inside )
				{
					int ix = 2 * ( w > 2 ? 2 : 1 );
					int iy = 2 * ( h > 2 ? 2 : 1 );
					long rxi = rx - ix;
					long ryi = ry - iy;
					inside = rxi <= 0 || ryi <= 0
							|| (long) dx * dx * ryi * ryi + (long) dy * dy * rxi * rxi > rxi * rxi * ryi * ryi;
				}
				if ( inside )
				{
					fill( x + i, y + j, 1, 1, argb );
				}
			}
		}
	}

	/** A filled triangle pointing up, right, down or left. */
	private void paintArrow( int x, int y, int w, int h, int argb, int dir )
	{
		if ( dir == 0 || dir == 2 )
		{
			for ( int j = 0; j < h; j++ )
			{
				int row = dir == 0 ? j : h - 1 - j;
				int half = ( ( row + 1 ) * w ) / ( 2 * h );
				fill( x + w / 2 - half, y + j, Math.max( 1, 2 * half ), 1, argb );
			}
		}
		else
		{
			for ( int i = 0; i < w; i++ )
			{
				int col = dir == 3 ? i : w - 1 - i;
				int half = ( ( col + 1 ) * h ) / ( 2 * w );
				fill( x + i, y + h / 2 - half, 1, Math.max( 1, 2 * half ), argb );
			}
		}
	}

	/**
	 * A footballer facing right in a w x h frame (12 x 20 for upright poses), with the kit in
	 * marker colours. Upright poses stand on the frame's bottom row.
	 */
	private void paintFigure( int x, int y, int w, int h, int pose )
	{
		int cx = x + w / 2;
		int bottom = y + h;
		switch ( pose )
		{
			case POSE_SLIDE:
			{
				// body leaning back, legs forward along the ground
				int gy = bottom - 1;
				fill( x + 1, gy - 9, 4, 4, SKIN );
				fill( x + 1, gy - 9, 4, 1, HAIR );
				torso( x + 2, gy - 5, 5, 3 );
				fill( x + 6, gy - 3, 3, 2, MARK_SHORTS );
				fill( x + 9, gy - 2, 4, 2, MARK_SOCKS );
				fill( x + w - 2, gy - 2, 2, 2, BOOTS );
				return;
			}
			case POSE_FALLEN:
			case POSE_DIVE:
			{
				// lying along the frame: head on the left, boots on the right
				int top = pose == POSE_DIVE ? y + 2 : bottom - 5;
				if ( pose == POSE_DIVE )
				{
					fill( x, top + 1, 2, 2, SKIN );
				}
				fill( x + 2, top, 4, 4, SKIN );
				fill( x + 2, top, 1, 4, HAIR );
				torso( x + 6, top, 7, 4 );
				fill( x + 13, top, 3, 4, MARK_SHORTS );
				fill( x + 16, top + 1, Math.max( 1, w - 18 ), 2, MARK_SOCKS );
				fill( x + w - 2, top + 1, 2, 2, BOOTS );
				return;
			}
			default:
				break;
		}
		// upright poses: lift for jumps, squat for the keeper's crouch, room above for a trophy
		int lift = pose == POSE_JUMP ? 4 : 0;
		int top = bottom - 20 - lift;
		if ( pose == POSE_CROUCH )
		{
			top += 3;
		}
		// head
		fill( cx - 2, top, 4, 4, SKIN );
		fill( cx - 2, top, 4, 1, HAIR );
		fill( cx + 1, top + 1, 1, 1, 0xFF000000 );
		// shirt and arms
		torso( cx - 3, top + 4, 6, 7 );
		switch ( pose )
		{
			case POSE_ARMS_UP:
			case POSE_JUMP:
			case POSE_TROPHY:
			case POSE_THROW:
				fill( cx - 4, top - 2, 1, 7, SKIN );
				fill( cx + 3, top - 2, 1, 7, SKIN );
				if ( pose == POSE_TROPHY || pose == POSE_THROW )
				{
					int ty = Math.max( y, top - 6 );
					fill( cx - 3, ty, 6, Math.min( 5, top - 1 - ty ), pose == POSE_TROPHY ? GOLD : 0xFFFFFFFF );
				}
				break;
			case POSE_WAVE:
				fill( cx - 4, top + 5, 1, 5, SKIN );
				fill( cx + 3, top - 2, 1, 7, SKIN );
				break;
			case POSE_CROUCH:
				fill( cx - 6, top + 4, 3, 1, SKIN );
				fill( cx + 3, top + 4, 3, 1, SKIN );
				break;
			default:
				fill( cx - 4, top + 5, 1, 5, SKIN );
				fill( cx + 3, top + 5, 1, 5, SKIN );
				break;
		}
		// shorts
		fill( cx - 3, top + 11, 6, 3, MARK_SHORTS );
		// legs
		int legTop = top + 14;
		int legLength = bottom - legTop - 1 - lift;
		int floor = bottom - 1 - lift;
		switch ( pose )
		{
			case POSE_RUN_A:
				leg( cx - 4, legTop, legLength, floor );
				leg( cx + 2, legTop, legLength, floor );
				break;
			case POSE_RUN_B:
				leg( cx - 2, legTop, legLength, floor );
				leg( cx, legTop, legLength - 2, floor - 2 );
				break;
			case POSE_KICK:
				leg( cx - 2, legTop, legLength, floor );
				fill( cx + 1, legTop, Math.max( 1, w / 2 - 2 ), 2, MARK_SOCKS );
				fill( x + w - 2, legTop, 2, 2, BOOTS );
				break;
			case POSE_CROUCH:
				leg( cx - 4, legTop, legLength, floor );
				leg( cx + 2, legTop, legLength, floor );
				break;
			default:
				leg( cx - 3, legTop, legLength, floor );
				leg( cx + 1, legTop, legLength, floor );
				break;
		}
	}

	/** Shirt with its stripe columns. */
	private void torso( int x, int y, int w, int h )
	{
		fill( x, y, w, h, MARK_SHIRT );
		for ( int i = 1; i < w; i += 3 )
		{
			fill( x + i, y, 1, h, MARK_STRIPE );
		}
	}

	/** A 2-pixel leg: sock from legTop down to the boot on row floor. */
	private void leg( int x, int legTop, int length, int floor )
	{
		if ( length > 1 )
		{
			fill( x, legTop, 2, length, MARK_SOCKS );
		}
		fill( x, floor, 2, 1, BOOTS );
	}
}
