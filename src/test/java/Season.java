import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Key sequences the cup, league, save and hall-of-fame tests share: reaching the main menu,
 * starting a competition, and playing the user's match. The match is played by the computer
 * (pre-match menu row 3, match kind 3); its result is set with the cheat code's debug menu
 * ('2' a home goal, '3' an away goal, '1' the power cut that ends the match at once), so that no
 * test has to wait out a match clock.
 */
final class Season {
	static final int WIN = 0, DRAW = 1, LOSS = 2;

	private Season() {
	}

	static boolean screen(int id) throws Exception {
		return Phone.waitScreen(id, 10);
	}

	static void toMainMenu() throws Exception {
		assertTrue("sound prompt", Phone.waitState(9, 60));
		Phone.press(Phone.DOWN); // sound off
		Phone.press(Phone.SOFT_RIGHT);
		assertTrue("title", Phone.waitState(8, 5));
		Phone.press(Phone.FIRE);
		assertTrue("main menu", screen(101));
	}

	/** The cheat code 0-4-1-7 on the main menu; the debug menu then opens with '*' in a match. */
	static void cheats() throws Exception {
		Phone.digits("0417");
		assertTrue(Phone.is("GameCanvas.cheatEnabled"));
	}

	static void row(int row) throws Exception {
		while (Phone.num("GameCanvas.selectedIndex") != row) {
			Phone.press(Phone.DOWN);
		}
	}

	/**
	 * Main menu row 2 (cup) or 3 (league), the variant, "New", the manager name typed on the keypad,
	 * the settings, and the user's team: ends on the competition intro (113).
	 */
	static void start(int menuRow, int variant, String nameKeys, int team) throws Exception {
		row(menuRow);
		Phone.press(Phone.FIRE);
		assertTrue("variants", screen(123));
		row(variant);
		Phone.press(Phone.FIRE);
		assertTrue("new or continue", screen(110));
		Phone.press(Phone.FIRE);
		assertTrue("name entry", screen(117));
		for (int i = 0; i < nameKeys.length(); i++) {
			Phone.press(nameKeys.charAt(i));
			Phone.press(Phone.RIGHT);
		}
		Phone.press(Phone.SOFT_RIGHT);
		Phone.press(Phone.SOFT_RIGHT);
		assertTrue("settings", screen(102));
		Phone.press(Phone.FIRE);
		assertTrue("team grid", screen(103));
		while (Phone.num("GameCanvas.selectedIndex") < team) {
			Phone.press(Phone.RIGHT);
		}
		assertEquals(team, Phone.num("GameCanvas.selectedIndex"));
		Phone.press(Phone.FIRE);
		assertTrue("intro", screen(113));
	}

	/** From the fixtures (116): kits, squad, pre-match menu, the computer plays; ends on 106. */
	static void play(int result) throws Exception {
		Phone.press(Phone.FIRE);
		assertTrue("kits", screen(104));
		Phone.press(Phone.FIRE);
		assertTrue("squad", screen(109));
		Phone.press(Phone.FIRE);
		assertTrue("pre-match menu", screen(108));
		row(3);
		Phone.press(Phone.FIRE);
		assertEquals("the computer plays the user's side", 3, Phone.num("GameCanvas.matchType"));
		assertTrue("match", Phone.waitState(4, 60));
		kickOff();
		if (result != DRAW) {
			debug(result == WIN ? '2' : '3');
		}
		debug('1');
		assertTrue("statistics", Phone.waitScreen(106, 60));
	}

	/** Open play in the live match; a replay on the way (after a goal) is ended with fire. */
	private static final Phone.Check OPEN_PLAY = new Phone.Check() {
		public boolean ok() throws Exception {
			if (Phone.num("GameCanvas.gameState") == 2 && Phone.num("GameCanvas.currentScreen") == 50) {
				Phone.press(Phone.FIRE);
			}
			return Phone.num("GameCanvas.gameState") == 4 && Phone.num("Match.state") == 0;
		}
	};

	/** Opens the debug menu in open play and picks an entry; after a goal, waits for play again. */
	static void debug(char key) throws Exception {
		int goals = Phone.num("Match.homeTeam.score") + Phone.num("Match.awayTeam.score");
		// the menu opens only in open play: try again if play stopped just before the key
		for (int i = 0; i < 5 && !Phone.is("GameCanvas.debugMenuOpen"); i++) {
			assertTrue("open play", Phone.waitFor(OPEN_PLAY, 60));
			Phone.press('*');
		}
		assertTrue("debug menu", Phone.is("GameCanvas.debugMenuOpen"));
		Phone.press(key);
		assertFalse(Phone.is("GameCanvas.debugMenuOpen"));
		if (key != '1') {
			assertEquals(goals + 1, Phone.num("Match.homeTeam.score") + Phone.num("Match.awayTeam.score"));
			assertTrue("goal, replay and kick-off", Phone.waitFor(OPEN_PLAY, 60));
		}
	}

	/** Skips the line-up presentation with fire and waits for open play. */
	static void kickOff() throws Exception {
		assertTrue("kick-off", Phone.waitFor(new Phone.Check() {
			public boolean ok() throws Exception {
				int s = Phone.num("Match.state");
				if (s >= 101 && s <= 103 && Phone.num("Match.stateTimer") > 22) {
					Phone.press(Phone.FIRE);
				}
				return s == 0 && Phone.num("GameCanvas.gameState") == 4;
			}
		}, 90));
	}

	/** 106 statistics, then 118: the best-player guess and its verdict. */
	static void afterMatch(int next) throws Exception {
		Phone.press(Phone.FIRE);
		assertTrue("best player", screen(118));
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		assertTrue(screen(next));
	}
}
