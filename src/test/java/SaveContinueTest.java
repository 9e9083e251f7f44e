import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 13: a 32-team cup (variant 0) saved after its first match is continued from the same round
 * once the game has been quit and started again; the W/D/L records and the match count in the
 * game's own store persist too. (The hall of fame's persistence is checked in HallOfFameTest,
 * which wins a competition.)
 */
public class SaveContinueTest {
	@Test
	public void cupContinuesFromTheSavedRoundAfterARestart() throws Exception {
		Phone.boot();
		Season.toMainMenu();
		Season.cheats();
		Season.start(2, 0, "7", 5); // manager "P", team 5
		Phone.press(Phone.FIRE);
		assertTrue("group table", Season.screen(114));
		Phone.press(Phone.FIRE);
		assertTrue("fixtures", Season.screen(116));
		Season.play(Season.WIN);
		Season.afterMatch(115); // the cup is saved on leaving the statistics
		Phone.press(Phone.FIRE);
		assertTrue("next round's table", Season.screen(114));
		int user = Phone.num("GameCanvas.userSlot"), opponent = ((int[]) Phone.get("GameCanvas.teams"))[1];
		assertEquals(1, Phone.num("GameCanvas.round"));
		byte[][] table = (byte[][]) Phone.get("GameCanvas.tableRows");
		byte[][] saved = new byte[32][];
		for (int i = 0; i < 32; i++) {
			saved[i] = (byte[]) table[i].clone();
		}
		byte[] field = (byte[]) ((byte[]) Phone.get("GameCanvas.competitionTeams")).clone();
		assertEquals(3, saved[user][1]);
		assertEquals(1, ((byte[]) Phone.get("GameCanvas.teamRecords"))[4 * 5]);
		assertEquals(1, Phone.num("GameCanvas.matchesCompleted"));

		// quit the game from the main menu, then start it again
		Phone.press(Phone.SOFT_LEFT);
		assertTrue(Season.screen(101));
		Season.row(8);
		Phone.press(Phone.FIRE);
		assertTrue("quit?", Season.screen(124));
		Phone.press(Phone.UP);
		Phone.hold(Phone.FIRE); // "yes": the game ends, no more frames
		Phone.restart();
		Season.toMainMenu();
		assertEquals("records kept", 1, ((byte[]) Phone.get("GameCanvas.teamRecords"))[4 * 5]);
		assertEquals("match count kept", 1, Phone.num("GameCanvas.matchesCompleted"));

		// cup, variant 0, "Continue"
		Season.row(2);
		Phone.press(Phone.FIRE);
		assertTrue(Season.screen(123));
		Phone.press(Phone.FIRE);
		assertTrue(Season.screen(110));
		assertEquals("the saved round", 1, Phone.num("GameCanvas.round"));
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertTrue("the same round's table", Season.screen(114));
		assertEquals(1, Phone.num("GameCanvas.round"));
		assertEquals(user, Phone.num("GameCanvas.userSlot"));
		assertEquals("the same opponent", opponent, ((int[]) Phone.get("GameCanvas.teams"))[1]);
		assertEquals("P", Phone.get("GameCanvas.enteredName"));
		assertEquals(32, Phone.num("GameCanvas.competitorCount"));
		assertArrayEquals(field, (byte[]) Phone.get("GameCanvas.competitionTeams"));
		table = (byte[][]) Phone.get("GameCanvas.tableRows");
		for (int i = 0; i < 32; i++) {
			assertArrayEquals("table row " + i, saved[i], table[i]);
		}
		Phone.press(Phone.FIRE);
		assertTrue("round 2 fixtures", Season.screen(116));
	}
}
