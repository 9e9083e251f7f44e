import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 21: the cheat code 0-4-1-7 on the main menu (a wrong key starts it again), then in a quick
 * match '*' opens the debug menu, which freezes play, and its four entries: a home goal, an away
 * goal, the streaker, and the power cut that ends the match.
 */
public class CheatDebugTest {
	private static void debug(char key) throws Exception {
		assertTrue(Pitch.openPlay(120));
		Phone.press('*');
		assertTrue("debug menu", Phone.is("GameCanvas.debugMenuOpen"));
		Phone.press(key);
		assertFalse(Phone.is("GameCanvas.debugMenuOpen"));
	}

	@Test
	public void cheatCodeThenTheDebugMenusFourEntries() throws Exception {
		MainMenuTest.toMainMenu();
		Phone.digits("049");
		assertFalse(Phone.is("GameCanvas.cheatEnabled"));
		Phone.press('0');
		Phone.press(Phone.LEFT);
		Phone.digits("17");
		assertTrue("cheat mode", Phone.is("GameCanvas.cheatEnabled"));
		Pitch.quickMatch();
		Pitch.kickOff();

		Phone.press('*');
		assertTrue(Phone.is("GameCanvas.debugMenuOpen"));
		int tick = Phone.num("Match.stateTimer");
		Phone.frames(5);
		assertEquals("play stops under the menu", tick, Phone.num("Match.stateTimer"));
		Phone.press('*');
		assertFalse("'*' closes it", Phone.is("GameCanvas.debugMenuOpen"));

		for (int side = 0; side < 2; side++) {
			int scorer = Pitch.score(side), other = Pitch.score(1 - side);
			debug(side == 0 ? '2' : '3');
			assertEquals("goal", scorer + 1, Pitch.score(side));
			assertEquals(other, Pitch.score(1 - side));
			assertEquals(1, Phone.num("Match.state"));
			assertEquals("logged", side, ((byte[][]) Phone.get("GameCanvas.goalEvents"))[scorer + other][0]);
			assertEquals("the other side kicks off", 1 - side, Phone.num("Match.side"));
		}

		debug('4');
		assertTrue("armed", Phone.is("Match.streakerArmed") || Phone.num("Match.state") == 14);
		// a streaker armed before (the first match arms one) runs on at his minute: 90 minutes in
		// 30 s of play instead of the quick match's minutes, so that his minute comes within seconds
		Phone.set("GameCanvas", "matchDuration", Integer.valueOf(30000));
		assertTrue("the streaker runs on", Pitch.waitFor(new Phone.Check() {
			public boolean ok() throws Exception {
				return Phone.num("Match.state") == 14;
			}
		}, 60));
		assertFalse(Phone.is("Match.streakerArmed"));

		debug('1');
		assertTrue("power cut: the match ends", Phone.waitScreen(106, 30));
		assertEquals(4, Phone.num("GameCanvas.period"));
	}
}
