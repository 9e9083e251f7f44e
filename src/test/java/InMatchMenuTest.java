import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/**
 * Jobs 8, 22 and 9: the pause menu of a quick match and its sub-screens (a squad swap reaching
 * the pitch), minimising and restoring the game during play, quitting the match to the main
 * menu, and (last) leaving the game from a training match's pause menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InMatchMenuTest {
	private static void row(int row) throws Exception {
		while (Phone.num("GameCanvas.selectedIndex") != row) {
			Phone.press(Phone.DOWN);
		}
	}

	/** Opens the row's screen from the pause menu and comes back with the key given. */
	private static void visit(int row, int screen, int back) throws Exception {
		row(row);
		Phone.press(Phone.FIRE);
		assertTrue("row " + row, Phone.waitScreen(screen, 5));
		Phone.press(back);
		assertTrue("back from " + screen, Phone.waitScreen(3, 5));
	}

	private static void pause() throws Exception {
		assertTrue(Pitch.openPlay(60));
		Phone.press(Phone.SOFT_RIGHT);
		assertTrue("pause menu", Phone.waitScreen(3, 5));
		assertTrue(Phone.is("GameCanvas.halfTime"));
	}

	/** The MIDlet as MicroEmulator's window reaches it when minimised and restored. */
	private static MIDletAccess midlet() {
		return MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet());
	}

	@Test
	public void a_pauseMenuContinueOptionsSquadTactics() throws Exception {
		MainMenuTest.toMainMenu();
		Pitch.quickMatch();
		pause();
		int tick = Phone.num("Match.stateTimer");
		Phone.frames(10);
		assertEquals("play stops", tick, Phone.num("Match.stateTimer"));
		// the pitch under the menu drawn with the ball out of sight: the ball keeps its place
		Object ball = Phone.get("BlockTable.ball");
		int ballX = Pitch.f(ball, "screenX"), scroll = Phone.num("GameCanvas.scrollX");
		Phone.set("GameCanvas", "scrollX", Integer.valueOf(scroll + 2000));
		Phone.set("GameCanvas", "redraw", Boolean.TRUE);
		Phone.frames(2);
		assertEquals("the unseen ball keeps its place", ballX, Pitch.f(ball, "screenX"));
		Phone.set("GameCanvas", "scrollX", Integer.valueOf(scroll));
		Phone.set("GameCanvas", "redraw", Boolean.TRUE);
		Phone.press(Phone.UP);
		assertEquals("six rows", 5, Phone.num("GameCanvas.selectedIndex"));
		visit(1, 120, Phone.SOFT_LEFT); // options
		visit(5, 107, Phone.FIRE); // tactics
		// squad: players 9 and 10 swapped
		row(4);
		Phone.press(Phone.FIRE);
		assertTrue(Phone.waitScreen(105, 5));
		row(9);
		Phone.press(Phone.FIRE);
		row(10);
		Phone.press(Phone.FIRE);
		String[] names = ((String[][]) Phone.get("GameCanvas.squadNames"))[0];
		assertTrue(Phone.is("GameCanvas.squadChanged"));
		Phone.press(Phone.SOFT_LEFT);
		assertTrue(Phone.waitScreen(3, 5));
		row(0);
		Phone.press(Phone.FIRE);
		assertTrue("continue", Phone.waitState(4, 5));
		assertFalse(Phone.is("GameCanvas.halfTime"));
		Phone.frames(3);
		assertTrue("play goes on", Phone.num("Match.stateTimer") > tick);
		assertFalse("the swap has reached the pitch", Phone.is("GameCanvas.squadChanged"));
		byte[] flags = (byte[]) Phone.get("GameCanvas.playerRatings");
		String[] shown = (String[]) Phone.get("GameCanvas.playerNames");
		for (int i = 9; i < 11; i++) {
			Object p = Pitch.player(0, i);
			assertSame("goals logged under the new name", names[i], shown[i]);
			assertEquals("the new man's pace", 3 - (flags[7 * i] & 3), Pitch.f(p, "pace"));
			assertEquals("shooting", 3 - (flags[7 * i + 2] & 3), Pitch.f(p, "shooting"));
			assertEquals("form", flags[7 * i + 4], Pitch.f(p, "form"));
		}
	}

	@Test
	public void b_minimisingPausesRestoringRepaints() throws Exception {
		for (int twice = 0; twice < 2; twice++) {
			assertTrue(Pitch.openPlay(60));
			midlet().pauseApp();
			assertTrue(Phone.waitScreen(3, 1));
			assertTrue(Phone.is("GameCanvas.halfTime"));
			Thread.sleep(200); // the frame under way ends
			long frame = ((Number) Phone.get("GameCanvas.elapsedTime")).longValue();
			Thread.sleep(500);
			assertEquals("nothing runs while hidden", frame, ((Number) Phone.get("GameCanvas.elapsedTime")).longValue());
			midlet().startApp();
			Phone.frames(2);
			assertFalse("the whole menu was drawn again", Phone.is("GameCanvas.redraw"));
			assertTrue(Phone.waitScreen(3, 0));
			row(0);
			Phone.press(Phone.FIRE);
			assertTrue(Phone.waitState(4, 5));
			Phone.frames(3);
			assertFalse("still shown", Phone.is("GameCanvas.isHidden"));
		}
	}

	@Test
	public void c_quitTheMatchToTheMainMenu() throws Exception {
		pause();
		visit(2, 124, Phone.FIRE); // the cursor starts on "No", back to the pause menu
		row(2);
		Phone.press(Phone.FIRE);
		assertTrue(Phone.waitScreen(124, 5));
		assertEquals(0, Phone.num("GameCanvas.quitMode"));
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		assertTrue("main menu", Phone.waitScreen(101, 30));
		assertFalse(Phone.is("Match.active"));
		assertEquals("an abandoned match is not counted", 0, Phone.num("GameCanvas.matchesCompleted"));
	}

	@Test
	public void d_exitTheGameFromTheConfirmScreen() throws Exception {
		row(4); // training
		Phone.press(Phone.FIRE);
		assertTrue(Phone.waitState(4, 60));
		pause();
		Phone.press(Phone.UP);
		assertEquals("four rows in training", 3, Phone.num("GameCanvas.selectedIndex"));
		Phone.press(Phone.FIRE);
		assertTrue(Phone.waitScreen(124, 5));
		assertEquals(1, Phone.num("GameCanvas.quitMode"));
		Phone.press(Phone.UP);
		Phone.hold(Phone.FIRE); // no frames follow, so no press(): the frame thread ends
		assertTrue("the frame loop ends", Phone.waitFor(new Phone.Check() {
			public boolean ok() throws Exception {
				return !Phone.is("GameCanvas.loopRunning");
			}
		}, 5));
		Phone.release(Phone.FIRE);
		assertTrue("the MIDlet is destroyed", Phone.waitFor(new Phone.Check() {
			public boolean ok() throws Exception {
				return Phone.get("RealFootball.midlet") == null;
			}
		}, 10));
	}
}
