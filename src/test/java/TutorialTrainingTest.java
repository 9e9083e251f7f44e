import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 17 and 18: the tutorial from the options (its texts wait for fire, the next one comes
 * when the user has done what the last one asked; the right soft key skips back to the options),
 * and training (no clock, only the opposing keeper, left through the pause menu).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TutorialTrainingTest {
	private static int step() throws Exception {
		return Phone.num("Match.tutorialStep");
	}

	private static void row(int row) throws Exception {
		while (Phone.num("GameCanvas.selectedIndex") != row) {
			Phone.press(Phone.DOWN);
		}
	}

	/** Waits for the step's text, then dismisses it with fire once it may be closed. */
	private static void text(final int step) throws Exception {
		assertTrue("step " + step, Phone.waitFor(new Phone.Check() {
			public boolean ok() throws Exception {
				if (!Phone.is("Match.waiting")) {
					Pitch.play();
				}
				return Phone.is("Match.waiting") && step() == step;
			}
		}, 120));
		Pitch.letGo();
		assertEquals(step, Phone.num("Match.phase"));
		Phone.press(Phone.FIRE);
		if (Phone.is("Match.waiting")) { // pressed before waitUntil: stays up
			assertTrue(Phone.num("GameCanvas.elapsedTime") <= Phone.num("Match.waitUntil") + 4);
			Phone.frames(10);
			Phone.press(Phone.FIRE);
		}
		assertFalse(Phone.is("Match.waiting"));
		assertEquals(step, step());
	}

	@Test
	public void a_tutorialStepsAdvanceOnFireAndSkipping() throws Exception {
		MainMenuTest.toMainMenu();
		row(6);
		Phone.press(Phone.FIRE);
		assertTrue(Phone.waitScreen(120, 5));
		row(2);
		Phone.press(Phone.FIRE);
		assertEquals(5, Phone.num("GameCanvas.matchType"));
		assertTrue(Phone.waitState(4, 60));
		text(1); // the start
		text(2); // after running with the ball
		// a tap of fire passes
		assertTrue(Phone.waitFor(new Phone.Check() {
			public boolean ok() throws Exception {
				if (Phone.get("Actor.ballCarrier") == Phone.get("Actor.controlledActor")) {
					Phone.press(Phone.FIRE);
				} else {
					Pitch.play();
				}
				return Phone.is("Match.waiting");
			}
		}, 60));
		text(3); // after the pass
		assertEquals("no clock", 0, Phone.num("GameCanvas.clockMinutes") + Phone.num("GameCanvas.seconds"));
		Phone.press(Phone.SOFT_RIGHT);
		assertTrue("back to the options", Phone.waitScreen(120, 30));
	}

	@Test
	public void b_trainingHasNoClockAndOnlyTheKeeper() throws Exception {
		Phone.press(Phone.SOFT_LEFT);
		assertTrue(Phone.waitScreen(101, 5));
		row(4);
		Phone.press(Phone.FIRE);
		assertEquals(2, Phone.num("GameCanvas.matchType"));
		assertTrue(Phone.waitState(4, 60));
		assertTrue(Pitch.openPlay(30));
		for (int i = 0; i < 11; i++) {
			assertEquals(1, Pitch.f(Pitch.player(0, i), "present"));
			assertEquals("only the keeper opposes", i == 0 ? 1 : 0, Pitch.f(Pitch.player(1, i), "present"));
		}
		long end = System.currentTimeMillis() + 4000;
		while (System.currentTimeMillis() < end) {
			Pitch.play();
		}
		Pitch.letGo();
		assertEquals("no clock", 0, Phone.num("GameCanvas.clockMinutes") + Phone.num("GameCanvas.seconds"));
		assertTrue(Pitch.openPlay(60));
		Phone.press(Phone.SOFT_RIGHT);
		assertTrue("pause menu", Phone.waitScreen(3, 5));
		row(2);
		Phone.press(Phone.FIRE);
		assertTrue(Phone.waitScreen(124, 5));
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		assertTrue("main menu", Phone.waitScreen(101, 30));
	}
}
