import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 4-6: friendly set-up, the squad swap, formation and tactics. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FriendlySetupTest {
	private static int n(String field) throws Exception {
		return Phone.num("GameCanvas." + field);
	}

	private static void key(int code, int screen) throws Exception {
		Phone.press(code);
		assertTrue("screen " + screen, Phone.waitScreen(screen, 5));
	}

	/** Main menu -> friendly -> default settings, teams 0 v 1, kits, squad review -> 108. */
	private static void toPreMatch() throws Exception {
		if (Phone.waitScreen(108, 0)) {
			return;
		}
		MainMenuTest.toMainMenu();
		while (n("selectedIndex") != 1) {
			Phone.press(Phone.DOWN);
		}
		key(Phone.FIRE, 102);
		key(Phone.FIRE, 103);
		Phone.press(Phone.FIRE);
		key(Phone.FIRE, 104);
		key(Phone.FIRE, 109);
		key(Phone.FIRE, 108);
	}

	@Test
	public void job4SettingsTeamsKitsAndBackKeys() throws Exception {
		MainMenuTest.toMainMenu();
		Phone.press(Phone.DOWN);
		key(Phone.FIRE, 102);
		// row 0 length {3,5,7,10,20}, row 1 skill (3 levels), row 2 extra time and penalties
		int length = n("durationIndex"), skill = n("levelIndex");
		Phone.press(Phone.RIGHT);
		assertEquals((length + 1) % 5, n("durationIndex"));
		Phone.press(Phone.DOWN);
		Phone.press(Phone.LEFT);
		assertEquals((skill + 2) % 3, n("levelIndex"));
		Phone.press(Phone.DOWN);
		Phone.press(Phone.RIGHT);
		assertEquals(1, n("extraTimeChoice"));
		Phone.press(Phone.DOWN);
		assertEquals("three rows wrap", 0, n("selectedIndex"));
		key(Phone.FIRE, 103);
		int[] minutes = { 3, 5, 7, 10, 20 };
		assertEquals(minutes[(length + 1) % 5] * 60000, n("matchDuration"));
		assertFalse("no extra time", Phone.is("GameCanvas.extraTimeEnabled"));
		assertFalse("no penalties", Phone.is("GameCanvas.penaltiesEnabled"));

		// team grid: pick home 1, undo, pick it again, then away 8 (one row down)
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE);
		assertEquals(1, n("pickSlot"));
		assertEquals("away cursor avoids home", 0, n("selectedIndex"));
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(0, n("pickSlot"));
		assertEquals(1, n("selectedIndex"));
		Phone.press(Phone.FIRE);
		Phone.press(Phone.DOWN);
		assertEquals(8, n("selectedIndex"));
		key(Phone.FIRE, 104);
		int[] teams = (int[]) Phone.get("GameCanvas.teams");
		assertArrayEquals(new int[] { 1, 8 }, teams);
		String[] names = (String[]) Phone.get("GameCanvas.slotNames");
		assertNotEquals(names[0], names[1]);

		// kits: right and left cycle the four home/away kit pairs
		int kit = n("kitChoice");
		Phone.press(Phone.RIGHT);
		assertEquals((kit + 1) % 4, n("kitChoice"));
		Phone.press(Phone.LEFT);
		Phone.press(Phone.LEFT);
		assertEquals((kit + 3) % 4, n("kitChoice"));

		// squad review, then the pre-match menu (four rows in a friendly)
		key(Phone.FIRE, 109);
		key(Phone.FIRE, 108);
		for (int i = 0; i < 4; i++) {
			Phone.press(Phone.DOWN);
		}
		assertEquals(0, n("selectedIndex"));

		// back keys all the way to the main menu
		key(Phone.SOFT_LEFT, 109);
		key(Phone.SOFT_LEFT, 104);
		key(Phone.SOFT_LEFT, 103);
		assertEquals("grid starts over", 0, n("pickSlot"));
		key(Phone.SOFT_LEFT, 102);
		key(Phone.SOFT_LEFT, 101);
	}

	@Test
	public void job5SquadSwapsTwoPlayersButNotTheKeeper() throws Exception {
		toPreMatch();
		Phone.press(Phone.DOWN);
		key(Phone.FIRE, 105);
		String[] names = ((String[][]) Phone.get("GameCanvas.squadNames"))[0].clone();
		byte[] flags = ((byte[]) Phone.get("GameCanvas.playerRatings")).clone();

		// the keeper row is marked, but a swap with it does nothing
		Phone.press(Phone.FIRE);
		assertEquals(0, n("swapFirst"));
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertEquals(-1, n("swapFirst"));
		assertArrayEquals(names, ((String[][]) Phone.get("GameCanvas.squadNames"))[0]);

		// rows 2 and 3 exchange names and their seven attribute bytes
		Phone.press(Phone.FIRE);
		assertEquals(2, n("swapFirst"));
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		String[] now = ((String[][]) Phone.get("GameCanvas.squadNames"))[0];
		byte[] nowFlags = (byte[]) Phone.get("GameCanvas.playerRatings");
		assertEquals(names[3], now[2]);
		assertEquals(names[2], now[3]);
		assertEquals(names[4], now[4]);
		for (int k = 0; k < 7; k++) {
			assertEquals(flags[21 + k], nowFlags[14 + k]);
			assertEquals(flags[14 + k], nowFlags[21 + k]);
		}
		key(Phone.SOFT_LEFT, 108);
	}

	/** Roles, rows and columns of the eleven home players: what a formation sets. */
	private static String shape() throws Exception {
		Object[] players = (Object[]) Phone.get("Match.homeTeam.players");
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < 11; i++) {
			Class c = players[i].getClass();
			for (String f : new String[] { "role", "defenceRow", "attackRow", "fieldColumn" }) {
				java.lang.reflect.Field fd = c.getField(f);
				s.append(fd.get(players[i])).append(',');
			}
		}
		return s.toString();
	}

	@Test
	public void job6FormationAndPresetChangeTheHomeTeam() throws Exception {
		toPreMatch();
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		key(Phone.FIRE, 107);
		int form = n("formationIndex");
		String before = shape();
		Phone.press(Phone.RIGHT);
		assertEquals((form + 1) % n("formCount"), n("formationIndex"));
		assertEquals(n("formationIndex"), Phone.num("Match.homeTeam.formationId"));
		assertNotEquals("formation moves the players", before, shape());
		Phone.press(Phone.LEFT);
		assertEquals(before, shape());

		// row 1: preset 4 is full attack (attack 10, defence 0); leaving applies the offsets
		Phone.press(Phone.DOWN);
		while (n("tacticsPreset") != 4) {
			Phone.press(Phone.RIGHT);
		}
		assertEquals(10, n("attackLevel"));
		assertEquals(0, n("defenseLevel"));
		key(Phone.SOFT_LEFT, 108);
		assertEquals((5 - 10) << 1, Phone.num("Match.homeTeam.attackShift"));
		assertEquals((0 - 5) << 1, Phone.num("Match.homeTeam.defenceShift"));
	}
}
