import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 12: a new 16-team league (variant 1), the first round played (a draw), its results, the
 * table and the next fixtures, then the last round (a defeat) and the end of the season. Results
 * are set through the debug menu (see Season).
 */
public class LeagueTest {
	@Test
	public void roundTableFixturesAndTheEndOfTheSeason() throws Exception {
		Phone.boot();
		Season.toMainMenu();
		Season.cheats();
		Season.start(3, 1, "8", 44); // manager "T", team 44
		assertEquals(2, Phone.num("GameCanvas.competitionMode"));
		assertEquals(16, Phone.num("GameCanvas.competitorCount"));
		int user = Phone.num("GameCanvas.userSlot");
		assertEquals(44, ((byte[]) Phone.get("GameCanvas.competitionTeams"))[user]);

		Phone.press(Phone.FIRE);
		assertTrue("table", Season.screen(114));
		assertEquals(1, Phone.num("GameCanvas.round"));
		// a four-row window scrolls over the sixteen rows
		int top = Phone.num("GameCanvas.selectedIndex");
		Phone.press(Phone.DOWN);
		assertEquals((top + 1) % 13, Phone.num("GameCanvas.selectedIndex"));
		Phone.press(Phone.FIRE);
		assertTrue("fixtures", Season.screen(116));
		byte[] list = (byte[]) Phone.get("GameCanvas.roundMatches");
		boolean[] seen = new boolean[16];
		for (int k = 0; k < 8; k++) {
			assertFalse(seen[list[4 * k]] || seen[list[4 * k + 1]]);
			seen[list[4 * k]] = seen[list[4 * k + 1]] = true;
		}
		assertTrue("the user plays", seen[user]);

		Season.play(Season.DRAW);
		Season.afterMatch(115);
		assertEquals(2, Phone.num("GameCanvas.round"));
		list = (byte[]) Phone.get("GameCanvas.roundMatches");
		for (int k = 0; k < 8; k++) {
			assertTrue("every match scored", list[4 * k + 2] >= 0 && list[4 * k + 3] >= 0);
			if (list[4 * k] == user || list[4 * k + 1] == user) {
				assertEquals("0-0", 0, list[4 * k + 2] + list[4 * k + 3]);
			}
		}
		byte[] row = ((byte[][]) Phone.get("GameCanvas.tableRows"))[user];
		assertEquals("a point for the draw", 1, row[1]);
		assertEquals(1, row[3]);
		Phone.press(Phone.FIRE);
		assertTrue("table", Season.screen(114));

		// Rounds 2 to 14 would take the computer ten minutes to play: the test moves the league on
		// to its last round (15) instead.
		Phone.set("GameCanvas", "round", Integer.valueOf(15));
		Phone.press(Phone.FIRE);
		assertTrue("last fixtures", Season.screen(116));
		Season.play(Season.LOSS);
		Phone.press(Phone.FIRE);
		// not top of the table (the winner of the last match has more points): the table once more
		assertTrue("final table", Season.screen(114));
		assertTrue(Phone.is("GameCanvas.leagueOver"));
		assertTrue(Phone.num("GameCanvas.leaguePosition") > 0);
		Phone.press(Phone.FIRE);
		assertTrue(Season.screen(101));
		assertEquals("the season is over", 0, Phone.num("GameCanvas.round"));
	}
}
