import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 2: the main menu's nine entries, each opening its screen, and the wrapping cursor. */
public class MainMenuTest {
	static void toMainMenu() throws Exception {
		Phone.boot();
		if (Phone.waitScreen(101, 0)) {
			return;
		}
		assertTrue("sound prompt", Phone.waitState(9, 60));
		Phone.press(Phone.DOWN); // sound off
		Phone.press(Phone.SOFT_RIGHT);
		assertTrue("title", Phone.waitState(8, 5));
		Phone.press(Phone.FIRE);
		assertTrue("main menu", Phone.waitScreen(101, 5));
	}

	/** Moves down to the row, confirms it, checks the screen, and goes back with the key given. */
	private static void open(int row, int screen, int back) throws Exception {
		while (Phone.num("GameCanvas.selectedIndex") != row) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.FIRE);
		assertTrue("row " + row + " opens " + screen, Phone.waitScreen(screen, 5));
		Phone.press(back);
		assertTrue("row " + row + " back", Phone.waitScreen(101, 5));
		assertEquals("cursor stays on the row", row, Phone.num("GameCanvas.selectedIndex"));
	}

	@Test
	public void nineEntriesOpenTheirScreens() throws Exception {
		toMainMenu();
		// the cursor wraps both ways over the nine rows
		assertEquals(0, Phone.num("GameCanvas.selectedIndex"));
		Phone.press(Phone.UP);
		assertEquals(8, Phone.num("GameCanvas.selectedIndex"));
		Phone.press(Phone.DOWN);
		assertEquals(0, Phone.num("GameCanvas.selectedIndex"));

		open(0, 104, Phone.SOFT_LEFT); // quick match: two teams drawn, straight to the kits
		assertTrue(Phone.is("GameCanvas.quickMatch"));
		open(1, 102, Phone.SOFT_LEFT); // friendly settings
		assertEquals(0, Phone.num("GameCanvas.competitionMode"));
		open(2, 123, Phone.SOFT_LEFT); // cup variants
		assertEquals(1, Phone.num("GameCanvas.competitionMode"));
		open(3, 123, Phone.SOFT_LEFT); // league variants
		assertEquals(2, Phone.num("GameCanvas.competitionMode"));
		Phone.press(Phone.DOWN); // row 4, training, is left for last
		open(5, 125, Phone.SOFT_LEFT); // hall of fame
		open(6, 120, Phone.SOFT_LEFT); // options
		open(7, 119, Phone.SOFT_LEFT); // about
		open(8, 124, Phone.FIRE); // exit: the cursor starts on "No", which goes back
		assertEquals(1, Phone.num("GameCanvas.quitMode"));

		// training: teams 36 v 37, match kind 2, the match loads
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		assertEquals(4, Phone.num("GameCanvas.selectedIndex"));
		Phone.press(Phone.FIRE);
		assertEquals(2, Phone.num("GameCanvas.matchType"));
		assertTrue("training match", Phone.waitState(4, 60));
	}
}
