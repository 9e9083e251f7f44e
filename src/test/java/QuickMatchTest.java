import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 3: the quick match draws two different teams, shows their kits (left/right change them),
 * and loads the match; a new player's first match opens as the tutorial, which the right soft
 * key skips into the real match between the two teams.
 */
public class QuickMatchTest {
	/** The shirt byte of a team's first or second kit in /db.bin, as loadTeam stores it. */
	private static int shirt(int team, int kit) throws Exception {
		return team == 48 ? -1 - kit : ((byte[]) Phone.get("GameCanvas.databaseBytes"))[49 + 16 * team + 6 + 3 * kit];
	}

	@Test
	public void twoTeamsTheirKitsAndTheMatchLoads() throws Exception {
		MainMenuTest.toMainMenu();
		assertEquals(0, Phone.num("GameCanvas.matchesCompleted"));
		Phone.press(Phone.FIRE);
		assertTrue("kits", Phone.waitScreen(104, 5));
		int[] teams = (int[]) Phone.get("GameCanvas.teams");
		String[] names = (String[]) Phone.get("GameCanvas.slotNames");
		assertNotEquals(teams[0], teams[1]);
		assertNotEquals(names[0], names[1]);
		byte[] kits = (byte[]) Phone.get("GameCanvas.kitColorIds");
		int kit = Phone.num("GameCanvas.kitChoice");
		assertEquals("away in its second kit only on a clash", shirt(teams[0], 0) == shirt(teams[1], 0) ? 1 : 0, kit);
		for (int k = 0; k < 4; k++) {
			Phone.press(Phone.RIGHT);
			kit = (kit + 1) % 4;
			assertEquals(kit, Phone.num("GameCanvas.kitChoice"));
			assertEquals("home kit", shirt(teams[0], kit / 2), kits[0]);
			assertEquals("away kit", shirt(teams[1], kit % 2), kits[1]);
		}

		Phone.press(Phone.FIRE);
		assertEquals("a plain match", 0, Phone.num("GameCanvas.matchType"));
		assertTrue("loading", Phone.waitState(6, 5));
		assertTrue("match", Phone.waitState(4, 60));
		assertEquals("the first match is the tutorial", 5, Phone.num("GameCanvas.matchType"));
		assertTrue("its first step", Phone.waitFor(new Phone.Check() {
			public boolean ok() throws Exception {
				return Phone.is("Match.waiting");
			}
		}, 10));
		Phone.press(Phone.SOFT_RIGHT);
		assertTrue("the real match's line-up", Phone.waitFor(new Phone.Check() {
			public boolean ok() throws Exception {
				return Phone.num("Match.state") == 101;
			}
		}, 10));
		assertEquals(0, Phone.num("GameCanvas.matchType"));
		assertEquals(4, Phone.num("GameCanvas.gameState"));
		assertEquals("the drawn teams play", names[0], ((String[]) Phone.get("GameCanvas.slotNames"))[0]);
		for (int side = 0; side < 2; side++) {
			for (int i = 0; i < 11; i++) {
				assertEquals(1, Pitch.f(Pitch.player(side, i), "present"));
			}
		}
		Pitch.kickOff();
	}
}
