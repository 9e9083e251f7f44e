import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 1: the logo and loading, the sound prompt, the title and the main menu. */
public class StartTest {
	@Test
	public void startsThroughLoadingSoundPromptAndTitleToTheMainMenu() throws Exception {
		Phone.boot();
		// the intro loaders fill the text table, then the menu assets load and the prompt shows
		assertTrue("sound prompt", Phone.waitState(9, 60));
		assertTrue(((String[]) Phone.get("GameCanvas.strings")).length >= 224);

		assertEquals(0, Phone.num("GameCanvas.selectedIndex"));
		Phone.press(Phone.DOWN);
		assertEquals(1, Phone.num("GameCanvas.selectedIndex"));
		Phone.press(Phone.UP);
		assertEquals(0, Phone.num("GameCanvas.selectedIndex"));
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SOFT_RIGHT);
		assertTrue("title", Phone.waitState(8, 5));
		assertFalse("sound off", Phone.is("GameCanvas.musicOn"));

		// the soft keys do nothing on the title; fire goes on to the main menu
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(8, Phone.num("GameCanvas.gameState"));
		Phone.press(Phone.FIRE);
		assertTrue("main menu", Phone.waitScreen(101, 5));
	}
}
