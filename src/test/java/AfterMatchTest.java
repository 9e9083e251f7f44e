import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 10: a quick match played to its end shows the statistics (106); confirming records the
 * result, then the user picks his best player (118) and is told the strongest one and whether he
 * guessed right, and goes back to the main menu.
 */
public class AfterMatchTest {
	@Test
	public void statisticsThenTheBestPlayerAndTheVerdict() throws Exception {
		MainMenuTest.toMainMenu();
		Pitch.quickMatch();
		Pitch.kickOff();
		// a quick match lasts minutes of play; 4 s here, so that both halves end within seconds
		Phone.set("GameCanvas", "matchDuration", Integer.valueOf(4000));
		assertTrue("statistics", Pitch.waitFor(new Phone.Check() {
			public boolean ok() throws Exception {
				return Phone.waitScreen(106, 0);
			}
		}, 120));
		assertEquals(2, Phone.num("GameCanvas.period"));
		assertEquals(1, Phone.num("GameCanvas.matchesCompleted"));
		int home = Pitch.score(0), away = Pitch.score(1);
		int team = ((int[]) Phone.get("GameCanvas.teams"))[0];
		int result = 4 * team + (home > away ? 0 : home == away ? 1 : 2);
		int before = ((byte[]) Phone.get("GameCanvas.teamRecords"))[result];

		Phone.press(Phone.FIRE);
		assertTrue("best player", Phone.waitScreen(118, 5));
		assertArrayEquals("the user's eleven listed by name", ((String[][]) Phone.get("GameCanvas.squadNames"))[0],
				(String[]) Phone.get("GameCanvas.playerNames"));
		assertEquals("the result is recorded", before + 1, ((byte[]) Phone.get("GameCanvas.teamRecords"))[result]);
		assertEquals("and saved", 1, ((byte[]) Phone.get("GameCanvas.gameSaveBuffer"))[265]);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertEquals("the verdict", 1, Phone.num("GameCanvas.lineupStage"));
		assertEquals("the pick", 2, Phone.num("GameCanvas.lineupPick"));
		int best = 0;
		for (int i = 1; i < 11; i++) {
			if (Pitch.f(Pitch.player(0, i), "rating") > Pitch.f(Pitch.player(0, best), "rating")) {
				best = i;
			}
		}
		Phone.frames(2);
		assertEquals("the strongest player is named", best, Phone.num("GameCanvas.bestIndex"));
		Phone.press(Phone.FIRE);
		assertTrue("main menu", Phone.waitScreen(101, 5));
		assertEquals(0, Phone.num("GameCanvas.lineupStage"));
	}
}
