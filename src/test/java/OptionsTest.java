import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 16: options (sound on and off, help) and about; job 15's empty hall of fame. */
public class OptionsTest {
	private static void key(int code, int screen) throws Exception {
		Phone.press(code);
		assertTrue("screen " + screen, Phone.waitScreen(screen, 5));
	}

	private static void toRow(int row) throws Exception {
		while (Phone.num("GameCanvas.selectedIndex") != row) {
			Phone.press(Phone.DOWN);
		}
	}

	/** The text box scrolls its text up one pixel a frame. */
	private static void assertScrolls() throws Exception {
		int y = Phone.num("GameCanvas.scrollOffset");
		Phone.frames(3);
		assertTrue("text scrolls", Phone.num("GameCanvas.scrollOffset") < y);
	}

	@Test
	public void soundHelpAboutAndEmptyHallOfFame() throws Exception {
		MainMenuTest.toMainMenu();
		assertFalse(Phone.is("GameCanvas.musicOn"));
		toRow(6);
		key(Phone.FIRE, 120);
		// row 0: right, left or fire toggle the sound
		Phone.press(Phone.RIGHT);
		assertTrue("sound on", Phone.is("GameCanvas.musicOn"));
		Phone.press(Phone.FIRE);
		assertFalse("sound off", Phone.is("GameCanvas.musicOn"));
		Phone.press(Phone.LEFT);
		assertTrue(Phone.is("GameCanvas.musicOn"));
		Phone.press(Phone.LEFT);
		assertFalse(Phone.is("GameCanvas.musicOn"));

		// row 1: help text, back to options; three rows wrap outside a match
		Phone.press(Phone.DOWN);
		key(Phone.FIRE, 121);
		String[] strings = (String[]) Phone.get("GameCanvas.strings");
		assertTrue(strings[198].length() > 20);
		assertScrolls();
		key(Phone.SOFT_LEFT, 120);
		Phone.press(Phone.UP);
		assertEquals(2, Phone.num("GameCanvas.selectedIndex"));
		key(Phone.SOFT_LEFT, 101);

		// about: the credits text scrolls; left soft or fire goes back
		toRow(7);
		key(Phone.FIRE, 119);
		assertTrue(strings[184].indexOf('^') > 0);
		assertTrue("the line drawn with the copyright sign", strings[184].indexOf("^SAMPLESOFT 2005^") > 0);
		assertScrolls();
		key(Phone.FIRE, 101);

		// hall of fame with no entries: the empty message, no "n / count" paging
		toRow(5);
		key(Phone.FIRE, 125);
		assertEquals(0, Phone.num("GameCanvas.hallOfFameCount"));
		assertTrue(strings[146].length() > 0);
		Phone.press(Phone.RIGHT);
		assertEquals(0, Phone.num("GameCanvas.selectedIndex"));
		key(Phone.SOFT_LEFT, 101);
	}
}
