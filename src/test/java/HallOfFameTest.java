import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 15: the hall of fame is empty at first; winning a 16-team cup (six matches, won through the
 * debug menu, see Season) adds its entry: the cup, the team and the manager. The entry pages with
 * left and right and is still there after the game is quit and started again (job 13).
 */
public class HallOfFameTest {
	private static void open() throws Exception {
		Season.row(5);
		Phone.press(Phone.FIRE);
		assertTrue("hall of fame", Season.screen(125));
	}

	private static void checkEntry(String team) throws Exception {
		assertEquals(1, Phone.num("GameCanvas.hallOfFameCount"));
		byte[] entry = ((byte[][]) Phone.get("GameCanvas.hallOfFame"))[0];
		assertEquals("cup, variant 1: strings[44]", 1, entry[0]);
		assertEquals("team", 38, entry[1]);
		assertEquals('W', entry[2]);
		assertEquals('D', entry[3]);
		assertEquals(0, entry[4]);
		assertEquals("the card shows the team", team, ((String[]) Phone.get("GameCanvas.slotNames"))[0]);
	}

	@Test
	public void entryAfterAWonCupPagesAndPersists() throws Exception {
		Phone.boot();
		Season.toMainMenu();
		open();
		assertEquals("empty", 0, Phone.num("GameCanvas.hallOfFameCount"));
		Phone.press(Phone.SOFT_LEFT);
		assertTrue(Season.screen(101));

		Season.cheats();
		Season.start(2, 1, "93", 38); // manager "WD", team 38
		String team = ((String[]) Phone.get("GameCanvas.slotNames"))[0];
		Phone.press(Phone.FIRE);
		for (int match = 0; match < 6; match++) {
			assertTrue("table or bracket", Season.screen(114));
			Phone.press(Phone.FIRE);
			assertTrue("fixtures", Season.screen(116));
			Season.play(Season.WIN);
			if (match == 5) {
				break;
			}
			Season.afterMatch(115);
			Phone.press(Phone.FIRE);
			if (match == 2) {
				assertTrue("final group tables", Season.screen(126));
				Phone.press(Phone.FIRE);
				assertTrue("knockout draw", Season.screen(113));
				Phone.press(Phone.FIRE);
			}
		}
		// the final won: the trophy (113); fire, or the end of its animation, records the entry
		Phone.press(Phone.FIRE);
		assertTrue("trophy", Season.screen(113));
		assertEquals(7, Phone.num("GameCanvas.round"));
		if (Phone.num("GameCanvas.currentScreen") == 113) {
			Phone.press(Phone.FIRE);
		}
		assertTrue(Season.screen(125));
		checkEntry(team);
		assertEquals(0, Phone.num("GameCanvas.selectedIndex"));
		Phone.press(Phone.RIGHT); // one entry: paging comes back to it
		assertEquals(0, Phone.num("GameCanvas.selectedIndex"));
		Phone.press(Phone.LEFT);
		assertEquals(0, Phone.num("GameCanvas.selectedIndex"));
		Phone.press(Phone.SOFT_LEFT);
		assertTrue(Season.screen(101));

		// quit, start again: the entry is read back from the game's store
		Season.row(8);
		Phone.press(Phone.FIRE);
		assertTrue(Season.screen(124));
		Phone.press(Phone.UP);
		Phone.hold(Phone.FIRE);
		Phone.restart();
		Season.toMainMenu();
		open();
		checkEntry(team);
	}
}
