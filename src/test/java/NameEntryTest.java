import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 14: the manager's name, typed by multi-tap on screen 117 (cup -> new). */
public class NameEntryTest {
	private static String typed() throws Exception {
		return new String((char[]) Phone.get("GameCanvas.charBuffer")).replace("\0", "");
	}

	private static void key(int code, int screen) throws Exception {
		Phone.press(code);
		assertTrue("screen " + screen, Phone.waitScreen(screen, 5));
	}

	@Test
	public void multiTapDeleteConfirmAndCancel() throws Exception {
		MainMenuTest.toMainMenu();
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		key(Phone.FIRE, 123);
		key(Phone.FIRE, 110);
		key(Phone.FIRE, 117);

		// cancel leaves to the cup menu and forgets the letters
		Phone.digits("7");
		assertEquals("P", typed());
		key(Phone.SOFT_LEFT, 110);
		key(Phone.FIRE, 117);
		assertEquals("", typed());

		// '2' twice gives B; right moves on; '3' four times wraps D E F back to D
		Phone.digits("22");
		assertEquals("B", typed());
		Phone.press(Phone.RIGHT);
		Phone.digits("3333");
		assertEquals("BD", typed());
		// the cursor moves on by itself after about eleven frames
		Phone.frames(14);
		assertEquals(2, Phone.num("GameCanvas.nameCursor"));
		Phone.digits("9");
		assertEquals("BDW", typed());
		// left deletes the letter under the cursor and steps back
		Phone.press(Phone.LEFT);
		assertEquals("BD", typed());

		// fire locks the name, so keys type no more; the right soft key then confirms it
		Phone.press(Phone.FIRE);
		assertEquals(1, Phone.num("GameCanvas.nameEntryStage"));
		Phone.digits("4");
		assertEquals("BD", typed());
		key(Phone.SOFT_RIGHT, 102);
		assertEquals("BD", Phone.get("GameCanvas.enteredName"));
	}
}
