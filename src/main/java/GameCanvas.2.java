/*
 * Loads the game's packed resources and drives the front-end menus as a state machine keyed on the
 * static screen number. loadData reads one resource stream in a fixed order (texts, map, block
 * table, navigators), and loadImage decodes palette-indexed, run-length-encoded images into the
 * shared pixelBuffer. updateMenu runs once per input step: it reads the pressed-key mask through
 * isKeyPressed, moves the shared selection cursor, and calls setScreen or setGameState to move on.
 * Cup and league progress is kept in static fields such as round, userSlot, competitionTeams,
 * bracket and records, which later screens read back.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable
{
	public static int keyMask;
	public static long lastTime = 0L;
	public static int gameState = 1;
	public static String[] texts;
	static int[] pixelBuffer;
	static int[][] palettes;
	private static String dataFile = "/o.bin";
	public static int screen;
	public static int resumeScreen = 101;
	private static Image logoImage;
	private static Image menuImage;
	private static Image fieldImage;
	private static Image panelImage;
	private static Image[] iconImages = new Image[ 3 ];
	public static int mainMenuChoice = 0;
	private static boolean leagueOver = false;
	private static int menuTop;
	private static int selection;
	private static int durationIndex = 1;
	private static int pickSlot = 0;
	/**
	 * Home and away picks: in a friendly these are team ids, but in a cup or league they are slot
	 * indexes into competitionTeams.
	 */
	private static int[] teams = new int[ 2 ];
	static int swapFirst = -1;
	private static int menuScroll = 0;
	private static boolean knockoutRound = false;
	private static int scrollY = 0;
	private static int lastKey = -1;
	private static int keyRepeat = 0;
	private static int repeatDelay;
	private static int animTick = 0;
	private static int blinkTick = 0;
	private static int introTick = 0;
	private static boolean quickMatch = false;
	private static int playerMode = 0;
	public static int kitChoice;
	private static int tacticsPreset = 2;
	private static int attackLevel = 5;
	private static int defenseLevel = 5;
	public static boolean inGameMenu = false;
	private static int quitMode = 0;
	public static int formationIndex = 0;
	private static boolean redraw = false;
	private static int defaultOffsetX = -4;
	private static int defaultOffsetY = 8;
	private static int maxScrollX;
	private static int maxScrollY;
	protected static int drawMode;
	private static int mapWidth;
	private static int mapHeight;
	private static int startTileX;
	private static int startTileY;
	private static byte[] mapData;
	public static int matchType;
	public static int formationCount = 0;
	private static byte[] kitColors = new byte[ 2 ];
	public static int cupSeeding = 0;
	/**
	 * Match lengths in minutes, picked by durationIndex; the default index 1 gives 5 * 60 * 1000 =
	 * 300000 ms, the starting matchDuration.
	 */
	private static final byte[] MATCH_MINUTES = { 3, 5, 7, 10, 20 };
	private static int matchDuration = 300000;
	private static boolean homeAutoControl = true;
	private static boolean awayAutoControl = true;
	/**
	 * Knockout bracket of user and competitor slots; each round's slice starts at
	 * ROUND_OFFSETS[round - 3].
	 */
	private static byte[] bracket = new byte[ 32 ];
	/**
	 * Slices of 16, 8, 4 and 2 entries start at 0, 16, 24 and 28, so each round's winners fit in
	 * the next slice.
	 */
	private static final byte[] ROUND_OFFSETS = { 0, 16, 24, 28, 30 };
	static final short[] POWERS_OF_TWO = { 1, 2, 4, 8, 16, 32, 64, 128, 256 };
	private static byte[] competitionTeams = new byte[ 32 ];
	private static int round = 0;
	private static int userSlot = 0;
	private static int opponentSlot = 0;
	private static byte lastResult = 0;
	private static boolean eliminated = false;
	private static int competitorCount = 0;
	private static int groupIndex = 0;
	private static int competitionMode = 0;
	private static int competitionType = 0;
	private static int leaguePosition = 0;
	public static int bonusPoints = 0;
	/**
	 * Four bytes per team, indexed 4 * team id: wins at +0, draws at +1, losses at +2.
	 */
	private static byte[] records = new byte[ 266 ];

	public static final Image loadImage( String path, int paletteIndex ) throws Exception
	{
		// The header gives width and height, the number of bits in each colour index, and the
		// palette and colour counts; the skipped and unused fields are read past to keep the
		// stream aligned.
		DataInputStream stream = new DataInputStream( path.getClass().getResourceAsStream( path ) );
		stream.skipBytes( 4 );
		int width = stream.readUnsignedShort();
		int height = stream.readUnsignedShort();
		stream.skipBytes( 1 );
		int indexBits = stream.readUnsignedByte();
		// Shifts by (8 - indexBits), so indexBits 4 gives a mask of 255 >> 4 = 15.
		int indexMask = 255 >> 8 - indexBits;
		stream.readInt();
		int paletteCount = stream.readUnsignedByte();
		int colorCount = stream.readUnsignedByte();

		// in game state 5 the palette arrays are reused instead of reallocated
		if ( gameState != 5 )
		{
			palettes = new int[ paletteCount ][];
		}
		for ( int palette = 0; palette < paletteCount; palette++ )
		{
			if ( gameState != 5 )
			{
				palettes[ palette ] = new int[ colorCount ];
			}
			for ( int color = 0; color < colorCount; color++ )
			{
				int argb = stream.readInt();
				// fully transparent colours are stored as 0
				if ( ( argb & ~0xffffff ) == 0 )
				{
					argb = 0;
				}
				palettes[ palette ][ color ] = argb;
			}
		}

		// run-length encoded pixels: the high bits hold the run length, the low bits the colour index
		int pos = 0;
		// pixelBuffer must already hold at least width * height ints; it is reused for every image
		// and never allocated here.
		int total = width * height;
		while ( pos < total )
		{
			int packed = stream.readUnsignedByte() & 0xff;
			// With indexBits 4, byte 0x35 decodes to a run of 3 + 1 = 4 pixels of colour 5 from
			// the chosen palette.
			int runLength = ( packed >> indexBits ) + 1;
			int argb = palettes[ paletteIndex ][ packed & indexMask ];
			int end = pos + runLength;
			while ( pos < end )
			{
				pixelBuffer[ pos++ ] = argb;
			}
		}
		if ( gameState != 5 )
		{
			// Outside state 5 the palettes are dropped once the image is built; in state 5 they
			// stay for later loads to reuse.
			palettes = null;
		}
		return Image.createRGBImage( pixelBuffer, width, height, true );
	}

	private static void loadData()
	{
		try
		{
			// Sections are read in file order, so the order of these calls must match the file
			// layout. loadBlocks must come before loadNavigators because the linking pass needs
			// BlockTable.count and its entries.
			DataInputStream stream = new DataInputStream( dataFile.getClass().getResourceAsStream( dataFile ) );
			int headerSize = stream.readUnsignedShort() * 4;
			stream.skipBytes( headerSize );
			loadTexts( stream );
			loadMap( stream );
			loadBlocks( stream );
			loadNavigators( stream );
			stream.close();
			return;
		}
		catch ( Exception ex )
		{
			// Any read failure ends loading here without a report, leaving later sections unread
			// and their fields unset.
			return;
		}
	}

	private static void loadTexts( DataInputStream stream ) throws Exception
	{
		int count = stream.readUnsignedShort();
		// The per-string offset table is skipped; the strings are read one after another as UTF
		// entries.
		stream.skipBytes( count * 4 );
		texts = new String[ count ];
		for ( int i = 0; i < count; i++ )
		{
			texts[ i ] = stream.readUTF();
		}
	}

	private static void loadMap( DataInputStream stream ) throws Exception
	{
		int sectionCount = stream.readUnsignedShort();
		byte[] offsets = new byte[ sectionCount * 4 ];
		stream.readFully( offsets );
		stream.readUnsignedShort();
		stream.readUnsignedShort();
		mapWidth = stream.readUnsignedShort();
		mapHeight = stream.readUnsignedShort();
		startTileX = stream.readUnsignedShort();
		startTileY = stream.readUnsignedShort();
		// The first offset, minus the 12 bytes of the six unsigned shorts just read, gives the
		// size of the tile data.
		int dataLength = readInt( offsets, 0 ) - 12;
		mapData = new byte[ dataLength ];
		stream.readFully( mapData );
		// tiles are 16 pixels, the view is 176 x 220
		maxScrollX = ( mapWidth << 4 ) - 176 - 1;
		maxScrollY = ( mapHeight << 4 ) - 220 - 1;
	}

	private static void loadBlocks( DataInputStream stream ) throws Exception
	{
		stream.skipBytes( stream.readUnsignedShort() * 4 );
		BlockTable.load( stream );
	}

	private static void loadNavigators( DataInputStream stream ) throws Exception
	{
		int count = stream.readUnsignedShort();
		Navigator.list = new Navigator[ count ];
		for ( int i = 0; i < count; i++ )
		{
			stream.skipBytes( 2 );
			Navigator.list[ i ] = new Navigator();
			Navigator.list[ i ].id = i;
			Navigator.list[ i ].load( stream );
		}
		// Second pass: every navigator must exist before block entries can be linked to them by
		// navigatorId.
		for ( int i = 0; i < BlockTable.count; i++ )
		{
			BlockTable.entries[ i ].navigator = Navigator.list[ BlockTable.entries[ i ].navigatorId ];
		}
	}

	private static void updateMenu()
	{
		switch ( screen )
		{
		case 101:
			// Main menu: the selection index picks the mode, and each branch sets the competition
			// fields before leaving.
			if ( isKeyPressed( 8448 ) )
			{
				mainMenuChoice = selection;
				quickMatch = false;
				if ( selection == 0 )
				{
					// quick match between two random teams
					quickMatch = true;
					durationIndex = 0;
					competitionMode = 0;
					// Team 48 is chosen only when the random value is below 2; otherwise the home
					// team is drawn from the regular range.
					if ( randomInt( 0, 100 ) < 2 )
					{
						teams[ 0 ] = 48;
					}
					else
					{
						teams[ 0 ] = randomInt( 0, 48 );
					}
					// Redraws the away team until it differs from the home team.
					do
					{
						teams[ 1 ] = randomInt( 0, 48 );
					}
					while ( teams[ 0 ] == teams[ 1 ] );
					selectTeam( 0, teams[ 0 ], 0 );
					selectTeam( 1, teams[ 1 ], 0 );
					homeAutoControl = false;
					awayAutoControl = false;
					kitChoice = 0;
					// If both kits have the same colour byte, the away side is switched to its
					// alternative kit.
					if ( kitColors[ 0 ] == kitColors[ 1 ] )
					{
						kitChoice = 1;
						selectTeam( 1, teams[ 1 ], 1 );
					}
					setScreen( 104 );
					return;
				}
				if ( selection == 1 )
				{
					setScreen( 102 );
					competitionMode = 0;
					return;
				}
				if ( selection == 2 )
				{
					setScreen( 123 );
					round = 0;
					competitionMode = 1;
					return;
				}
				if ( selection == 3 )
				{
					setScreen( 123 );
					round = 0;
					competitionMode = 2;
					homeAutoControl = false;
					awayAutoControl = false;
					return;
				}
				if ( selection == 4 )
				{
					selectTeam( 0, 36, 0 );
					selectTeam( 1, 37, 0 );
					matchType = 2;
					setGameState( 6 );
					return;
				}
				if ( selection == 5 )
				{
					setScreen( 125 );
					return;
				}
				if ( selection == 6 )
				{
					setScreen( 120 );
					return;
				}
				if ( selection == 7 )
				{
					setScreen( 119 );
					return;
				}
				if ( selection == 8 )
				{
					quitMode = 1;
					setScreen( 124 );
					return;
				}
			}
			break;

		case 102:
			if ( isKeyPressed( 8448 ) )
			{
				setScreen( 103 );
				matchDuration = MATCH_MINUTES[ durationIndex ] * 60 * 1000;
				if ( competitionMode == 0 )
				{
					// In a friendly both sides share one auto-control flag, set only when
					// playerMode is 0.
					awayAutoControl = homeAutoControl = playerMode == 0;
					return;
				}
				break;
			}
			if ( isKeyPressed( 4096 ) )
			{
				setScreen( 101 );
				return;
			}
			break;

		case 103:
			if ( isKeyPressed( 8448 ) )
			{
				redraw = true;
				// In a cup or league the picked team id is turned into its slot in
				// competitionTeams once drawTeams has filled that table; userSlot and teams[0]
				// then hold the slot, not the id.
				if ( competitionMode == 1 && pickSlot == 0 )
				{
					drawTeams( cupSeeding == 0, competitorCount, competitorCount + competitionType / 2 * 16 );
					for ( int i = 0; i < competitorCount; i++ )
					{
						if ( competitionTeams[ i ] == selection )
						{
							teams[ 0 ] = i;
							userSlot = i;
						}
					}
					// Cup groups are four consecutive slots, so slot 13 belongs to group 3.
					groupIndex = userSlot >> 2;
					setScreen( 113 );
					return;
				}
				if ( competitionMode == 2 && pickSlot == 0 )
				{
					drawTeams( cupSeeding == 0, competitorCount, competitorCount + competitionType / 2 * 16 );
					for ( int i = 0; i < competitorCount; i++ )
					{
						if ( competitionTeams[ i ] == selection )
						{
							teams[ 0 ] = i;
							userSlot = i;
						}
					}
					setScreen( 113 );
				}
				else
				{
					teams[ pickSlot ] = selection;
					// After the home pick the cursor moves to the away pick, starting on team 1 if
					// home is team 0 and on team 0 otherwise, so the two defaults never match.
					if ( pickSlot == 0 )
					{
						pickSlot++;
						if ( teams[ 0 ] == 0 )
						{
							selection = 1;
						}
						else
						{
							selection = 0;
						}
						teams[ 1 ] = selection;
						selectTeam( pickSlot, selection, 0 );
					}
					else
					{
						kitChoice = 0;
						if ( kitColors[ 0 ] == kitColors[ 1 ] )
						{
							kitChoice = 1;
							selectTeam( 1, teams[ 1 ], 1 );
						}
						setScreen( 104 );
					}
				}
			}
			else if ( isKeyPressed( 4096 ) )
			{
				redraw = true;
				if ( pickSlot > 0 )
				{
					pickSlot--;
					selection = teams[ pickSlot ];
					selectTeam( pickSlot, selection, 0 );
				}
				else
				{
					setScreen( 102 );
				}
			}
			if ( pickSlot < 2 )
			{
				// team grid: 8 columns, rows grouped in blocks of 32 teams
				int groupSize = ( 2 - selection / 32 ) * 16;
				if ( isKeyPressed( 85 ) )
				{
					redraw = true;
					if ( isKeyPressed( 4 ) )
					{
						// At a right edge in a friendly or competition type 2, the cursor jumps
						// between blocks: from the 32 block to id 32, from the 16 block to 48 % 48
						// = 0. Other competitions step on to the next row but stop at the block's
						// last id, 31 or 47.
						if ( selection % 8 == 7 )
						{
							if ( competitionMode == 0 )
							{
								selection = ( 32 + groupSize % 32 ) % 48;
							}
							else if ( competitionType == 2 )
							{
								selection = ( 32 + groupSize % 32 ) % 48;
							}
							else if ( selection != 32 + groupSize % 32 - 1 )
							{
								selection++;
							}
						}
						else
						{
							selection++;
						}
					}
					else if ( isKeyPressed( 64 ) )
					{
						// At a left edge the cursor jumps to the other block's top-right cell, 7
						// or 39, in the wrapping modes; otherwise it stops at the block's first
						// id, 0 or 32.
						if ( selection % 8 == 0 )
						{
							if ( competitionMode == 0 )
							{
								selection = selection > 31 ? 7 : 39;
							}
							else if ( competitionType == 2 )
							{
								selection = selection > 31 ? 7 : 39;
							}
							else if ( selection != groupSize % 32 * 2 )
							{
								selection--;
							}
						}
						else
						{
							selection--;
						}
					}
					else if ( isKeyPressed( 1 ) )
					{
						if ( selection % 32 / 8 > 0 )
						{
							selection -= 8;
						}
					}
					else if ( isKeyPressed( 16 ) && selection % 32 / 8 < groupSize / 8 - 1 )
					{
						selection += 8;
					}
					selectTeam( pickSlot, selection, 0 );
					teams[ pickSlot ] = selection;
					return;
				}
			}
			break;

		case 104:
			if ( isKeyPressed( 8448 ) )
			{
				if ( quickMatch )
				{
					matchType = 0;
					setGameState( 6 );
				}
				else
				{
					setScreen( 109 );
				}
			}
			else if ( competitionMode == 0 && isKeyPressed( 4096 ) )
			{
				if ( quickMatch )
				{
					setScreen( 101 );
				}
				else
				{
					setScreen( 103 );
				}
			}
			if ( isKeyPressed( 68 ) )
			{
				if ( isKeyPressed( 64 ) )
				{
					// kitChoice cycles 0..3; its high bit is the home kit and its low bit the away
					// kit, so 3 puts both sides in their alternative kits.
					kitChoice = wrapIndex( --kitChoice, 4 );
				}
				else
				{
					kitChoice = wrapIndex( ++kitChoice, 4 );
				}
				if ( competitionMode == 0 )
				{
					selectTeam( 0, teams[ 0 ], kitChoice / 2 );
					selectTeam( 1, teams[ 1 ], kitChoice % 2 );
					return;
				}
				selectTeam( 0, competitionTeams[ teams[ 0 ] ], kitChoice / 2 );
				selectTeam( 1, competitionTeams[ teams[ 1 ] ], kitChoice % 2 );
				return;
			}
			break;

		case 105:
			if ( isKeyPressed( 4096 ) )
			{
				if ( inGameMenu )
				{
					setScreen( 3 );
				}
				else
				{
					setScreen( 108 );
				}
				swapFirst = -1;
			}
			navigateMenu( 11 );
			if ( isKeyPressed( 256 ) )
			{
				// first press marks a player, second press swaps him with the selected one
				if ( swapFirst == -1 )
				{
					swapFirst = selection;
				}
				else if ( swapFirst != selection )
				{
					swapPlayers( swapFirst, selection );
					swapFirst = -1;
				}
				redraw = true;
			}
			if ( isKeyPressed( 512 ) && swapFirst > 0 )
			{
				swapFirst = -1;
				redraw = true;
				return;
			}
			break;

		case 106:
			if ( isKeyPressed( 8448 ) )
			{
				// records hold wins, draws and losses per team, 4 bytes each
				if ( competitionMode == 0 )
				{
					setScreen( 101 );
					// Friendly results are counted under the home team id; competition results
					// further down go through competitionTeams because teams[0] holds a slot.
					if ( Game.home.score > Game.away.score && records[ 4 * teams[ 0 ] ] < 255 )
					{
						records[ 4 * teams[ 0 ] ]++;
					}
					else if ( Game.home.score == Game.away.score && records[ 4 * teams[ 0 ] + 1 ] < 255 )
					{
						records[ 4 * teams[ 0 ] + 1 ]++;
					}
					else if ( records[ 4 * teams[ 0 ] + 2 ] < 255 )
					{
						records[ 4 * teams[ 0 ] + 2 ]++;
					}
				}
				else
				{
					if ( Game.home.score > Game.away.score )
					{
						// lastResult is 3 for a win, 2 for a draw and 1 for a loss; the cup's
						// final check reads 1 as elimination.
						lastResult = 3;
						if ( records[ 4 * competitionTeams[ teams[ 0 ] ] ] < 255 )
						{
							records[ 4 * competitionTeams[ teams[ 0 ] ] ]++;
						}
					}
					else if ( Game.home.score == Game.away.score )
					{
						lastResult = 2;
						if ( records[ 4 * competitionTeams[ teams[ 0 ] ] + 1 ] < 255 )
						{
							records[ 4 * competitionTeams[ teams[ 0 ] ] + 1 ]++;
						}
					}
					else
					{
						lastResult = 1;
						if ( records[ 4 * competitionTeams[ teams[ 0 ] ] + 2 ] < 255 )
						{
							records[ 4 * competitionTeams[ teams[ 0 ] ] + 2 ]++;
						}
					}
					if ( competitionMode == 1 )
					{
						advanceCup();
						// Cup rounds run 0..6 and round 7 means finished; the 16-team cup (type 1)
						// skips round 3 because it has one fewer knockout round.
						round++;
						if ( round == 3 && competitionType == 1 )
						{
							round++;
						}
						// Progress is saved only while the cup is still running for the user.
						if ( round < 7 && !eliminated )
						{
							syncSave( true, "cup_sav" + competitionType );
						}
					}
					else
					{
						recordLeagueResult();
						syncSave( true, "league_sav" + competitionType );
					}
				}
				if ( competitionMode == 1 )
				{
					if ( round == 7 )
					{
						setScreen( 111 );
					}
					else
					{
						setScreen( 118 );
					}
				}
				else if ( competitionMode == 2 )
				{
					// A league ends after competitorCount - 1 rounds, when the final screen is
					// shown.
					if ( round == competitorCount - 1 )
					{
						setScreen( 122 );
					}
					else
					{
						setScreen( 118 );
					}
				}
				else
				{
					setScreen( 118 );
				}
				writeRecords( true );
				return;
			}
			break;

		case 107:
			if ( isKeyPressed( 4352 ) )
			{
				// Preset 2 uses the default offsets; other settings map the levels to offsets,
				// e.g. attack 7 and defence 3 give offsetX (5 - 7) << 1 = -4 and offsetY (3 - 5)
				// << 1 = -4.
				if ( tacticsPreset == 2 )
				{
					Game.home.offsetX = defaultOffsetX;
					Game.home.offsetY = defaultOffsetY;
				}
				else
				{
					Game.home.offsetX = ( 5 - attackLevel ) << 1;
					Game.home.offsetY = ( defenseLevel - 5 ) << 1;
				}
				if ( inGameMenu )
				{
					setScreen( 3 );
				}
				else
				{
					setScreen( 108 );
				}
			}
			if ( selection == 0 )
			{
				if ( isKeyPressed( 4 ) )
				{
					formationIndex = wrapIndex( ++formationIndex, formationCount );
					Game.home.setFormation( formationIndex );
					redraw = true;
				}
				else if ( isKeyPressed( 64 ) )
				{
					formationIndex = wrapIndex( --formationIndex, formationCount );
					Game.home.setFormation( formationIndex );
					redraw = true;
				}
			}
			if ( selection == 1 )
			{
				if ( isKeyPressed( 4 ) )
				{
					tacticsPreset = wrapIndex( ++tacticsPreset, 5 );
				}
				else if ( isKeyPressed( 64 ) )
				{
					tacticsPreset = wrapIndex( --tacticsPreset, 5 );
				}
				// Each preset fixes an attack/defence pair, from full defence at 0 to full attack
				// at 4.
				if ( tacticsPreset == 4 )
				{
					defenseLevel = 0;
					attackLevel = 10;
				}
				else if ( tacticsPreset == 3 )
				{
					defenseLevel = 3;
					attackLevel = 7;
				}
				else if ( tacticsPreset == 2 )
				{
					attackLevel = 5;
					defenseLevel = 5;
				}
				else if ( tacticsPreset == 1 )
				{
					defenseLevel = 7;
					attackLevel = 3;
				}
				else if ( tacticsPreset == 0 )
				{
					defenseLevel = 10;
					attackLevel = 0;
				}
			}
			// attack and defence always add up to 10
			if ( selection == 2 )
			{
				if ( isKeyPressed( 4 ) && attackLevel < 10 )
				{
					attackLevel++;
				}
				else if ( isKeyPressed( 64 ) && attackLevel > 0 )
				{
					attackLevel--;
				}
				defenseLevel = 10 - attackLevel;
			}
			else if ( selection == 3 )
			{
				if ( isKeyPressed( 4 ) && defenseLevel < 10 )
				{
					defenseLevel++;
				}
				else if ( isKeyPressed( 64 ) && defenseLevel > 0 )
				{
					defenseLevel--;
				}
				attackLevel = 10 - defenseLevel;
			}
			navigateMenu( 2 );
			return;

		case 108:
			// Competitions get one more menu entry: mode 0 gives 4, modes 1 and 2 give 4 + 1.
			navigateMenu( 4 + ( competitionMode + 1 >> 1 ) );
			if ( isKeyPressed( 8448 ) )
			{
				if ( selection == 0 )
				{
					matchType = 0;
					setGameState( 6 );
					return;
				}
				if ( selection == 1 )
				{
					setScreen( 105 );
					return;
				}
				if ( selection == 2 )
				{
					setScreen( 107 );
					return;
				}
				if ( selection == 3 )
				{
					// In a competition entry 3 starts a match of type 3; in a friendly it returns
					// to the main menu.
					if ( competitionMode != 0 )
					{
						matchType = 3;
						setGameState( 6 );
						return;
					}
					setScreen( 101 );
					return;
				}
				setScreen( 101 );
				return;
			}
			if ( isKeyPressed( 4096 ) )
			{
				setScreen( 109 );
				return;
			}
			break;

		case 109:
			if ( isKeyPressed( 8448 ) )
			{
				setScreen( 108 );
				return;
			}
			if ( isKeyPressed( 4096 ) )
			{
				setScreen( 104 );
				return;
			}
			break;

		case 110:
			navigateMenu( 2 );
			if ( isKeyPressed( 4096 ) )
			{
				setScreen( 123 );
				return;
			}
			if ( isKeyPressed( 8448 ) )
			{
				if ( competitionMode == 1 )
				{
					if ( selection == 0 )
					{
						// Even competition types have 32 competitors and odd types 16.
						competitorCount = 32 - competitionType % 2 * 16;
						initCup();
						setScreen( 117 );
						knockoutRound = false;
						return;
					}
					// Continuing is allowed only when round is above 0, which here can only come
					// from the syncSave read on screen 123.
					if ( round > 0 )
					{
						setScreen( 111 );
						selectTeam( 0, competitionTeams[ userSlot ], 0 );
						return;
					}
					break;
				}
				if ( selection == 0 )
				{
					competitorCount = 32 - competitionType % 2 * 16;
					// The league set-up calls run in this order, each building on the state left
					// by the one before, before the first fixture is shown.
					initLeague();
					initLeagueSchedule();
					initLeagueOrder();
					initLeagueRound();
					setScreen( 117 );
					return;
				}
				if ( round > 0 )
				{
					setScreen( 122 );
					selectTeam( 0, competitionTeams[ userSlot ], 0 );
					return;
				}
			}
			break;

		case 111:
			// find the user's opponent for the current cup round
			if ( round == 0 )
			{
				// Rounds 0 to 2 are the group stage inside a block of four slots; slot 13 meets
				// 12, then 15, then 3 * 4 + 3 - 1 = 14.
				if ( userSlot % 2 == 0 )
				{
					opponentSlot = ( byte )( userSlot + 1 );
				}
				else
				{
					opponentSlot = ( byte )( userSlot - 1 );
				}
			}
			else if ( round == 1 )
			{
				if ( userSlot % 4 / 2 == 0 )
				{
					opponentSlot = ( byte )( userSlot + 2 );
				}
				else
				{
					opponentSlot = ( byte )( userSlot - 2 );
				}
			}
			else if ( round == 2 )
			{
				opponentSlot = ( byte )( groupIndex * 4 + 3 - userSlot % 4 );
			}
			else if ( round < 7 )
			{
				if ( eliminated )
				{
					setScreen( 112 );
					return;
				}
				int unused = 0;
				int position;
				// Finds the user's place in this round's bracket slice, which holds 2^(7 - round)
				// entries; the opponent is the other entry of the same even/odd pair.
				for ( position = 0; position < POWERS_OF_TWO[ 7 - round ]
						&& bracket[ ROUND_OFFSETS[ round - 3 ] + position ] != userSlot; position++ )
				{
					// searching for the user's position in the bracket
				}
				if ( position % 2 == 0 )
				{
					opponentSlot = bracket[ ROUND_OFFSETS[ round - 3 ] + position + 1 ];
				}
				else
				{
					opponentSlot = bracket[ ROUND_OFFSETS[ round - 3 ] + position - 1 ];
				}
			}
			else if ( round == 7 )
			{
				// After the last round, a stored loss leads to the exit screen and anything else
				// to the trophy screen.
				if ( lastResult == 1 )
				{
					setScreen( 112 );
					return;
				}
				setScreen( 113 );
				writeRecords( true );
				return;
			}
			teams[ 1 ] = opponentSlot;
			selectTeam( 1, competitionTeams[ teams[ 1 ] ], 0 );
			// The user's side is computer controlled only in knockout rounds, those after round 2.
			homeAutoControl = awayAutoControl = round > 2;
			setScreen( 114 );
			return;

		case 112:
			if ( isKeyPressed( 8448 ) )
			{
				setScreen( 101 );
				round = 0;
				return;
			}
			break;

		case 113:
			if ( isKeyPressed( 8448 ) )
			{
				if ( competitionMode == 1 )
				{
					if ( round == 7 )
					{
						awardTrophy();
						setScreen( 125 );
						round = 0;
						syncSave( true, "cup_sav" + competitionType );
						return;
					}
					// The group-stage results screen follows the last group round (3, or 4 for odd
					// cup types) and the start of the cup.
					if ( round == 3 + competitionType % 2 )
					{
						setScreen( 111 );
						return;
					}
					if ( round == 0 )
					{
						setScreen( 111 );
						return;
					}
					break;
				}
				// For a league, round 0 starts the fixtures; any later visit means the league is
				// won.
				if ( round == 0 )
				{
					setScreen( 122 );
					return;
				}
				awardTrophy();
				setScreen( 125 );
				round = 0;
				syncSave( true, "league_sav" + competitionType );
				return;
			}
			break;

		case 114:
			if ( isKeyPressed( 8448 ) )
			{
				setScreen( 116 );
				if ( competitionMode == 1 )
				{
					prepareCupMatch();
					if ( round < 3 )
					{
						// knockoutRound is set only for rounds 3 and above, so group matches stay
						// false.
						knockoutRound = false;
					}
					else
					{
						knockoutRound = true;
					}
				}
				else if ( leagueOver )
				{
					round = 0;
					syncSave( true, "league_sav" + competitionType );
					setScreen( 101 );
					leagueOver = false;
				}
				else
				{
					playLeagueRound();
				}
			}
			else if ( isKeyPressed( 4096 ) )
			{
				setScreen( 101 );
			}
			if ( competitionMode == 1 )
			{
				if ( isKeyPressed( 4 ) )
				{
					// The cursor pages through the groups of four, for example 32 competitors give
					// 8 pages.
					selection = wrapIndex( ++selection, competitorCount >> 2 );
					return;
				}
				if ( isKeyPressed( 64 ) )
				{
					selection = wrapIndex( --selection, competitorCount >> 2 );
					return;
				}
				break;
			}
			navigateMenu( competitorCount - 3 );
			return;

		case 115:
			if ( isKeyPressed( 8448 ) )
			{
				if ( round == 3 + competitionType % 2 && competitionMode == 1 )
				{
					setScreen( 126 );
					return;
				}
				if ( competitionMode == 1 )
				{
					setScreen( 111 );
					return;
				}
				setScreen( 114 );
				return;
			}
			break;

		case 116:
			if ( isKeyPressed( 8448 ) )
			{
				setScreen( 104 );
				return;
			}
			break;

		case 119:
			if ( isKeyPressed( 4352 ) )
			{
				setScreen( 101 );
				return;
			}
			break;

		case 120:
			if ( isKeyPressed( 4096 ) )
			{
				if ( inGameMenu )
				{
					setScreen( 3 );
					return;
				}
				setScreen( 101 );
				return;
			}
			break;

		case 121:
			if ( isKeyPressed( 4352 ) )
			{
				setScreen( 120 );
				return;
			}
			break;

		case 122:
			// Runs without a key press, so every visit either closes the league or moves it on by
			// one round.
			if ( round == competitorCount - 1 )
			{
				updateLeagueTable();
				// A leaguePosition of 0 goes to the trophy screen; any other value shows the table
				// once more and marks the league as over.
				if ( leaguePosition == 0 )
				{
					setScreen( 113 );
					return;
				}
				setScreen( 114 );
				leagueOver = true;
				return;
			}
			round++;
			if ( round == 1 )
			{
				playLeagueRound();
				setScreen( 114 );
				return;
			}
			updateLeagueTable();
			setScreen( 115 );
			return;

		case 123:
			if ( isKeyPressed( 8448 ) )
			{
				// The highlighted row becomes competitionType, which also sets the save name, so
				// each type has its own save.
				competitionType = selection;
				round = 0;
				if ( competitionMode == 1 )
				{
					syncSave( false, "cup_sav" + competitionType );
				}
				else
				{
					// Leagues start at 32 competitors before any saved state is read; screen 110
					// sets the real count when a new league starts.
					competitorCount = 32;
					leaguePosition = 0;
					initLeague();
					syncSave( false, "league_sav" + competitionType );
				}
				setScreen( 110 );
			}
			else if ( isKeyPressed( 4096 ) )
			{
				setScreen( 101 );
			}
			navigateMenu( 3 );
			return;

		case 124:
			if ( isKeyPressed( 8448 ) )
			{
				if ( selection == 0 )
				{
					// quitMode 0 ends the current match and goes back to the menus; quitMode 1,
					// set from the main menu, leaves the game.
					if ( quitMode == 0 )
					{
						resetMatch();
						resumeScreen = 101;
						inGameMenu = false;
					}
					else
					{
						exitGame();
					}
				}
				else if ( inGameMenu )
				{
					setScreen( 3 );
				}
				else
				{
					setScreen( 101 );
				}
			}
			navigateMenu( 2 );
			return;

		case 125:
			if ( isKeyPressed( 4352 ) )
			{
				setScreen( 101 );
				return;
			}
			break;

		case 126:
			if ( isKeyPressed( 8448 ) )
			{
				// After the knockout draw, an eliminated user goes to the exit screen and anyone
				// else to the results screen.
				if ( !eliminated )
				{
					setScreen( 113 );
					return;
				}
				setScreen( 112 );
				return;
			}
			if ( isKeyPressed( 4 ) )
			{
				selection = wrapIndex( ++selection, competitorCount >> 2 );
				return;
			}
			if ( isKeyPressed( 64 ) )
			{
				selection = wrapIndex( --selection, competitorCount >> 2 );
			}
			break;

		default:
			break;
		}
	}
}
