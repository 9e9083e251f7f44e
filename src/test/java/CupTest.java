import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 11: a new 16-team cup (variant 1), the manager's name, the groups, three played group rounds
 * with their fixtures, results and tables, the final group tables, the knockout draw, and the
 * elimination in the quarter-final. Results are set through the debug menu (see Season).
 */
public class CupTest {
	private static int user() throws Exception {
		return Phone.num("GameCanvas.userSlot");
	}

	private static byte[] fixtures() throws Exception {
		return (byte[]) Phone.get("GameCanvas.roundMatches");
	}

	/** Index of the user's match in the round's list of fixtures or results. */
	private static int usersMatch(int matches) throws Exception {
		byte[] list = fixtures();
		for (int k = 0; k < matches; k++) {
			if (list[4 * k] == user() || list[4 * k + 1] == user()) {
				return k;
			}
		}
		throw new AssertionError("the user's match is not listed");
	}

	/** 111 finds the opponent, 114 shows the group (or the bracket), 116 the round's fixtures. */
	private static void toFixtures(int matches) throws Exception {
		assertTrue("table", Season.screen(114));
		int opponent = ((int[]) Phone.get("GameCanvas.teams"))[1];
		Phone.press(Phone.FIRE);
		assertTrue("fixtures", Season.screen(116));
		byte[] list = fixtures();
		int k = usersMatch(matches);
		assertEquals(user() + opponent, list[4 * k] + list[4 * k + 1]);
		assertEquals("not played yet", -1, list[4 * k + 2]);
		assertEquals("no more matches", -1, list[4 * matches]);
	}

	@Test
	public void groupsKnockoutDrawAndElimination() throws Exception {
		Phone.boot();
		Season.toMainMenu();
		Season.cheats();
		Season.start(2, 1, "25", 35); // manager "AJ", team 35
		assertEquals(1, Phone.num("GameCanvas.competitionMode"));
		assertEquals(16, Phone.num("GameCanvas.competitorCount"));
		assertEquals("AJ", Phone.get("GameCanvas.enteredName"));
		byte[] field = (byte[]) Phone.get("GameCanvas.competitionTeams");
		assertEquals("the user's team is in the field", 35, field[user()]);
		for (int i = 0; i < 16; i++) {
			assertTrue("teams 32-47", field[i] >= 32 && field[i] < 48);
		}

		Phone.press(Phone.FIRE);
		for (int round = 0; round < 3; round++) {
			assertTrue(Season.screen(114));
			int group = user() / 4;
			assertEquals("the user's group shown", group, Phone.num("GameCanvas.selectedIndex"));
			assertEquals("the opponent is in the group", group, ((int[]) Phone.get("GameCanvas.teams"))[1] / 4);
			Phone.press(Phone.RIGHT);
			assertEquals("next group", (group + 1) % 4, Phone.num("GameCanvas.selectedIndex"));
			Phone.press(Phone.LEFT);
			toFixtures(8);
			Season.play(Season.WIN);
			assertEquals(1, Phone.num("Match.homeTeam.score"));
			assertEquals(0, Phone.num("Match.awayTeam.score"));
			Season.afterMatch(115);
			byte[] list = fixtures();
			int k = usersMatch(8);
			assertEquals("the user's 1-0 in the results", 1, list[4 * k + (list[4 * k] == user() ? 2 : 3)]);
			for (int m = 0; m < 8; m++) {
				assertTrue("every match scored", list[4 * m + 2] >= 0 && list[4 * m + 3] >= 0);
			}
			assertEquals("3 points a win", 3 * (round + 1), ((byte[][]) Phone.get("GameCanvas.tableRows"))[user()][1]);
			Phone.press(Phone.FIRE);
		}

		// the 16-team cup skips round 3: the final group tables, then the knockout draw
		assertEquals(4, Phone.num("GameCanvas.round"));
		assertTrue("final group tables", Season.screen(126));
		assertFalse("the group winner goes through", Phone.is("GameCanvas.eliminated"));
		Phone.press(Phone.FIRE);
		assertTrue("knockout draw", Season.screen(113));
		Phone.press(Phone.FIRE);
		toFixtures(4);
		byte[] bracket = (byte[]) Phone.get("GameCanvas.bracket");
		boolean drawn = false;
		for (int i = 16; i < 24; i++) {
			drawn |= bracket[i] == user();
		}
		assertTrue("the user is in the quarter-final draw", drawn);

		// lost 0-1: out of the cup
		Season.play(Season.LOSS);
		int[] tips = (int[]) Phone.get("GameCanvas.matchupTips");
		assertTrue("a later match's loading shows three different tips",
				tips[0] != tips[1] && tips[1] != tips[2] && tips[0] != tips[2]);
		Season.afterMatch(115);
		assertTrue(Phone.is("GameCanvas.eliminated"));
		Phone.press(Phone.FIRE);
		assertTrue("knocked out", Season.screen(112));
		Phone.press(Phone.FIRE);
		assertTrue(Season.screen(101));
		assertEquals(0, Phone.num("GameCanvas.round"));
	}
}
