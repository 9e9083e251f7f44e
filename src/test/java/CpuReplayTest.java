/*
 * Plays a cup match run by the computer on the user's side, then replays goals scored in that same
 * running match. The methods run in name order and b_ depends on a_: it uses the booted MIDlet and
 * the match a_ started, so a_ must not be skipped or renamed past it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 19 and 20: the computer plays the user's cup match (pre-match menu row 3, only in a
 * competition), and a goal in open play is replayed from the recorded frames before play goes on.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CpuReplayTest {
	@Test
	public void a_theComputerPlaysTheUsersCupMatch() throws Exception {
		Phone.boot();
		Season.toMainMenu();
		Season.start(2, 1, "2", 32);
		for (int i = 0; i < 4 && !Phone.waitScreen(116, 0); i++) {
			Phone.press(Phone.FIRE); // intro, table, fixtures
			Thread.sleep(300);
		}
		assertTrue("fixtures", Season.screen(116));
		Phone.press(Phone.FIRE);
		assertTrue("kits", Season.screen(104));
		Phone.press(Phone.FIRE);
		assertTrue("squad", Season.screen(109));
		Phone.press(Phone.FIRE);
		assertTrue("pre-match menu", Season.screen(108));
		Phone.press(Phone.UP);
		// One UP from the top wraps to index 4, the last of five rows; a second UP and FIRE pick
		// row 3, the computer-played match.
		assertEquals("five rows in a competition", 4, Phone.num("GameCanvas.selectedIndex"));
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		assertEquals(3, Phone.num("GameCanvas.matchType"));
		assertTrue("match", Phone.waitState(4, 60));
		Season.kickOff();
		assertEquals("the computer has the user's side", 1, Phone.num("Match.homeTeam.controller"));
		assertNull("no player under the keys", Phone.get("Actor.controlledActor"));
		assertTrue("the user's side plays the ball", Phone.waitFor(new Phone.Check() {
			public boolean ok() throws Exception {
				Object c = Phone.get("Actor.ballCarrier");
				// clockMinutes > 0 makes sure the side is playing the ball after the clock has
				// run, not just from the kick-off.
				return c != null && Pitch.f(Phone.get("Actor.ballCarrier.team"), "side") == 0
						&& Phone.num("GameCanvas.clockMinutes") > 0;
			}
		}, 90));
	}

	@Test
	public void b_aGoalIsReplayedThenPlayGoesOn() throws Exception {
		// The first replay is left to end by itself (up to 60 s), the second is cut short by FIRE,
		// so its return is awaited only 2 s.
		for (int goal = 0; goal < 2; goal++) {
			assertTrue(Pitch.openPlay(120));
			Pitch.goal(0);
			assertTrue("replay", Phone.waitScreen(50, 10));
			Set frames = new HashSet();
			// Counts distinct replay positions while screen 50 shows; 8 different ones show the
			// recording is played back frame by frame.
			while (Phone.waitScreen(50, 0) && frames.size() < 8) {
				frames.add(Integer.valueOf(Phone.num("GameCanvas.replayPos")));
			}
			assertTrue("recorded frames play back", frames.size() >= 8);
			if (goal == 1) {
				Phone.press(Phone.FIRE); // fire ends it at once
			}
			assertTrue("back to the match", Phone.waitState(4, goal == 0 ? 60 : 2));
			assertEquals(1, Phone.num("Match.state"));
			Phone.frames(1);
			assertEquals("the goal's scoreboard after the replay", 2, Phone.num("Match.phase"));
		}
	}
}
