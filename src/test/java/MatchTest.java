import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Job 7 and the engine's referee rules, in one quick match: the user plays with the keys until
 * his side scores; then the ball is placed over the lines and into a net, the clock is shortened
 * through extra time, and the shoot-out decides the match.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MatchTest {
	private static byte[][] goalLog() throws Exception {
		return (byte[][]) Phone.get("GameCanvas.goalEvents");
	}

	private static Phone.Check state(final int state) {
		return new Phone.Check() {
			public boolean ok() throws Exception {
				return Phone.num("Match.state") == state;
			}
		};
	}

	@Test
	public void a_playsWithTheKeysUntilTheBallIsInTheNet() throws Exception {
		MainMenuTest.toMainMenu();
		Pitch.quickMatch();
		Pitch.kickOff();
		long end = System.currentTimeMillis() + 400000;
		while (Pitch.score(0) == 0) {
			assertTrue("no goal by the user's side", System.currentTimeMillis() < end);
			Pitch.play();
		}
		Pitch.letGo();
		int row = Pitch.score(0) + Pitch.score(1) - 1;
		assertTrue("goal shown", Phone.waitFor(state(1), 2));
		assertEquals("logged for the home side", 0, goalLog()[row][0]);
		int scorer = goalLog()[row][1];
		assertEquals("under the scorer's name", ((String[][]) Phone.get("GameCanvas.squadNames"))[0][scorer],
				((String[]) Phone.get("GameCanvas.playerNames"))[scorer]);
		assertEquals("at the clock's minute", Phone.num("GameCanvas.clockMinutes"), goalLog()[row][3]);
		assertEquals("the side that conceded kicks off next", 1, Phone.num("Match.side"));
	}

	@Test
	public void b_ballOverALineGivesTheRestartToTheOtherSide() throws Exception {
		assertTrue(Pitch.openPlay(120));
		Object home = Pitch.player(0, 9), away = Pitch.player(1, 9);
		// over the touchline off a home player: the away side throws in there
		Pitch.kick(0, Pitch.TOUCH_LINE - 256, 0, 1500, home);
		assertTrue("throw-in", Phone.waitFor(state(3), 10));
		assertEquals(1, Phone.num("Match.side"));
		assertEquals(Pitch.TOUCH_LINE, Phone.num("Match.eventY"));

		// over the away goal line wide of the post: off a defender a corner, off an attacker a goal kick
		assertTrue(Pitch.openPlay(120));
		int d = Pitch.dir(0);
		Pitch.kick(d * (Pitch.GOAL_LINE - 256), 30000, d * 1500, 0, away);
		assertTrue("corner", Phone.waitFor(state(5), 10));
		assertEquals(0, Phone.num("Match.side"));
		assertTrue(Pitch.openPlay(120));
		d = Pitch.dir(0);
		Pitch.kick(d * (Pitch.GOAL_LINE - 256), -30000, d * 1500, 0, home);
		assertTrue("goal kick", Phone.waitFor(state(4), 10));
		assertEquals(1, Phone.num("Match.side"));
	}

	@Test
	public void c_goalCountsAndTheSideThatConcededKicksOff() throws Exception {
		assertTrue(Pitch.openPlay(120));
		// the side behind (or level) scores, so that the match is level or closer afterwards
		final int side = Pitch.score(0) > Pitch.score(1) ? 1 : 0;
		int before = Pitch.score(side), other = Pitch.score(1 - side);
		Pitch.goal(side);
		assertTrue("goal", Phone.waitFor(state(1), 10));
		assertEquals(before + 1, Pitch.score(side));
		assertEquals(other, Pitch.score(1 - side));
		assertEquals(side, goalLog()[before + other][0]);
		assertTrue("kick-off after the replay", Pitch.waitFor(state(2), 60));
		assertEquals("the side that conceded kicks off", 1 - side, Phone.num("Match.side"));
	}

	@Test
	public void d_clockAtTheLimitEndsThePeriod() throws Exception {
		// level the score for extra time (each goal placed as in the rule above)
		while (Pitch.score(0) != Pitch.score(1)) {
			assertTrue(Pitch.openPlay(120));
			Pitch.goal(Pitch.score(0) < Pitch.score(1) ? 0 : 1);
			assertTrue(Pitch.waitFor(state(1), 10));
		}
		// the friendly settings' "extra time and penalties"; 90 minutes in 6 s of open play
		// instead of the quick match's minutes, so that every period ends within seconds
		Phone.set("GameCanvas", "extraTimeEnabled", Boolean.TRUE);
		Phone.set("GameCanvas", "penaltiesEnabled", Boolean.TRUE);
		Phone.set("GameCanvas", "matchDuration", Integer.valueOf(6000));
		final int period = Phone.num("GameCanvas.period");
		assertTrue(period <= 2);
		int kickOff = Phone.num("Match.kickOffSide");
		int d = Pitch.dir(0);
		assertTrue("whistle", Pitch.waitFor(state(9), 120));
		assertEquals("at the limit", 45 * period, Phone.num("GameCanvas.clockMinutes"));
		assertTrue("next period", Pitch.waitFor(new Phone.Check() {
			public boolean ok() throws Exception {
				return Phone.num("GameCanvas.period") == period + 1;
			}
		}, 10));
		assertEquals("ends change", -d, Pitch.dir(0));
		assertEquals("the other side kicks off", 1 - kickOff, Phone.num("Match.kickOffSide"));
		assertEquals(2, Phone.num("Match.state"));
		// level at the end of the second half: extra time, then the shoot-out
		for (final int next : new int[] { 3, 4, 99 }) {
			assertTrue("period " + next, Pitch.waitFor(new Phone.Check() {
				public boolean ok() throws Exception {
					return Phone.num("GameCanvas.period") >= next;
				}
			}, 120));
		}
		assertEquals(Pitch.score(0), Pitch.score(1));
		assertEquals("the first kick", 8, Phone.num("Match.state"));
	}

	@Test
	public void e_shootOutHasAWinner() throws Exception {
		int level = Pitch.score(0);
		assertTrue("statistics", Pitch.waitFor(new Phone.Check() {
			public boolean ok() throws Exception {
				return Phone.waitScreen(106, 0);
			}
		}, 300));
		int kicks = Phone.num("Match.penaltyRound");
		assertTrue(kicks >= 6 && kicks <= 10 || kicks > 10 && kicks % 2 == 0);
		assertNotEquals("a winner", Pitch.score(0), Pitch.score(1));
		int goals = Pitch.score(0) + Pitch.score(1) - 2 * level;
		if (kicks <= 10) {
			int scored = 0;
			for (int k = 0; k < kicks; k++) {
				scored += ((boolean[]) Phone.get("Match.shootOutScored"))[k] ? 1 : 0;
			}
			assertEquals("each kick that went in counts", goals, scored);
		}
		for (int g = 2 * level; g < 2 * level + goals; g++) {
			assertEquals("shoot-out goals logged without a minute", -1, goalLog()[g][3]);
		}
	}
}
