/*
 * Drives GameCanvas's competition rules by reflection through Phone: a test writes static fields
 * with set, runs a static method with call, then reads back the live arrays (tableRows,
 * roundMatches, bracket, pairTable, rankOrder) and checks them. All tests share the one booted
 * GameCanvas, so each first sets the mode, team count, round and user slot it relies on. A table
 * row reads as byte 0 team id, 1 points, 2 to 4 wins, draws and losses, and 5 to 6 a signed goal
 * difference, which gd and ahead decode for the ranking checks.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules under the cup and league screens: round-robin and knockout scheduling, standings and
 * ranking, and the competition save. GameCanvas's own static methods are called in the booted
 * MIDlet while it waits on the sound prompt (nothing there touches the competition state).
 */
public class CompetitionRulesTest {
	@BeforeClass
	public static void boot() throws Exception {
		Phone.boot();
		// State 9 is the sound prompt: resources are loaded but no competition code has run yet.
		assertTrue("intro loaded", Phone.waitState(9, 60));
	}

	private static void set(String name, int v) throws Exception {
		Phone.set("GameCanvas", name, Integer.valueOf(v));
	}

	private static void call(String name) throws Exception {
		Phone.call("GameCanvas", name);
	}

	/**
	 * lastResult is passed by these tests as 3 for a win, 2 for a draw and 1 for a loss of the
	 * user's match, alongside the two scores.
	 */
	private static void score(int home, int away, int result) throws Exception {
		Phone.setOn(Phone.get("Match.homeTeam"), "score", Integer.valueOf(home));
		Phone.setOn(Phone.get("Match.awayTeam"), "score", Integer.valueOf(away));
		Phone.set("GameCanvas", "lastResult", Byte.valueOf((byte) result));
	}

	private static byte[][] blocks() throws Exception {
		return (byte[][]) Phone.get("GameCanvas.tableRows");
	}

	private static byte[] bytes(String name) throws Exception {
		return (byte[]) Phone.get("GameCanvas." + name);
	}

	private static int gd(byte[] team) {
		// Bytes 5 and 6 are big-endian; the short cast restores the sign, so 0xFF, 0xFD gives -3.
		return (short) ((team[5] & 255) << 8 | team[6] & 255);
	}

	/** (points, goal difference) of a ranks at least as high as b's. */
	private static boolean ahead(byte[] a, byte[] b) {
		// Equal points and equal goal difference count as ahead, so ties in the ranking checks
		// pass.
		return a[1] > b[1] || a[1] == b[1] && gd(a) >= gd(b);
	}

	@Test
	public void roundRobinMeetsEveryPairOnceAndNoTeamTwiceInARound() throws Exception {
		for (int n = 16; n <= 32; n += 16) {
			set("competitorCount", n);
			call("allocPairTable");
			call("buildRoundRobin");
			call("initTeamOrder");
			byte[][] pairs = (byte[][]) Phone.get("GameCanvas.pairTable");
			int[] perRound = new int[n];
			for (int i = 0; i < n; i++) {
				for (int j = i + 1; j < n; j++) {
					// Every pair i < j gets a round number from 1 to n-1; perRound then counts how
					// many matches each round holds.
					assertTrue(n + " teams: " + i + "-" + j, pairs[i][j] >= 1 && pairs[i][j] <= n - 1);
					perRound[pairs[i][j]]++;
				}
			}
			for (int r = 1; r < n; r++) {
				// n/2 matches a round means no team sits out, e.g. 16 teams play 15 rounds of 8.
				assertEquals("matches in round " + r, n / 2, perRound[r]);
				// the round's fixture list, as screen 116 shows it: every team exactly once
				set("round", r);
				// buildMatchList takes the user from teams[0] and writes the user's opponent into
				// teams[1], checked at 616.
				Phone.set("GameCanvas", "teams", new int[] { r % n, 0 });
				call("buildMatchList");
				byte[] list = bytes("roundMatches");
				boolean[] seen = new boolean[n];
				for (int k = 0; k < n / 2; k++) {
					for (int s = 0; s < 2; s++) {
						// Each match takes 4 bytes in roundMatches: the two team slots, then the
						// two scores.
						int t = list[4 * k + s];
						assertFalse("team " + t + " twice in round " + r, seen[t]);
						seen[t] = true;
					}
					if (list[4 * k] == r % n) {
						assertEquals("opponent", list[4 * k + 1], ((int[]) Phone.get("GameCanvas.teams"))[1]);
					}
				}
			}
		}
	}

	@Test
	public void drawOfThirtyTwoFromFortyEightHoldsThePickedTeam() throws Exception {
		// Easy skill draws at random, Normal and Hard take the teams in order: team 39, off the
		// ordered 32, must be drawn in both
		set("competitionType", 2);
		set("selectedIndex", 39);
		for (boolean random : new boolean[] { true, false }) {
			// Arguments are the random flag, the number drawn (32) and the pool size (48); team 39
			// must appear exactly once either way.
			Phone.call("GameCanvas", "pickCompetitionTeams", Boolean.valueOf(random), Integer.valueOf(32), Integer.valueOf(48));
			int found = 0;
			for (byte id : bytes("competitionTeams")) {
				found += id == 39 ? 1 : 0;
			}
			assertEquals("random " + random, 1, found);
		}
	}

	@Test
	public void cupGroupsOfFourSendTheTopTwoIntoTheBracket() throws Exception {
		set("competitionMode", 1);
		set("competitionType", 0);
		set("competitorCount", 32);
		call("resetCup");
		for (int t = 0; t < 32; t++) {
			// Distinct ids 40..71 in byte 0 keep row identity visible but play no part in the
			// rules checked.
			blocks()[t][0] = (byte) (40 + t);
		}
		set("userSlot", 5);
		Phone.set("GameCanvas", "teams", new int[] { 5, 0 });
		for (int r = 0; r < 3; r++) {
			set("round", r);
			// the fixtures: each group of four plays two matches, every team once
			call("listCupFixtures");
			byte[] list = bytes("roundMatches");
			int[] met = new int[32];
			for (int k = 0; k < 16; k++) {
				int a = list[4 * k], b = list[4 * k + 1];
				// Groups are slots 4g..4g+3, so both teams of a group match share a / 4.
				assertEquals("same group", a / 4, b / 4);
				assertEquals("unplayed", -1, list[4 * k + 2]);
				met[a]++;
				met[b]++;
			}
			for (int t = 0; t < 32; t++) {
				assertEquals("team " + t + " in round " + r, 1, met[t]);
			}
			// The user (slot 5) wins 2-1 in each of the three rounds, giving 9 points and goal
			// difference +3 at 676.
			score(2, 1, 3); // the user's match: won 2-1
			call("playCupRound");
		}
		byte[][] b = blocks();
		int[] gdSum = new int[8];
		for (int t = 0; t < 32; t++) {
			assertEquals("three group matches", 3, b[t][2] + b[t][3] + b[t][4]);
			assertEquals("3 per win, 1 per draw", 3 * b[t][2] + b[t][3], b[t][1]);
			gdSum[t / 4] += gd(b[t]);
		}
		assertEquals("user won all three", 9, b[5][1]);
		assertEquals(3, gd(b[5]));
		byte[] bracket = bytes("bracket");
		boolean[] in = new boolean[32];
		for (int g = 0; g < 8; g++) {
			// Group matches are all inside the group, so its four goal differences sum to zero.
			assertEquals(0, gdSum[g]);
			// winner at 2g or 2g-7, runner-up at 2g+8 or 2g+1 (the draw crosses groups g and g+4)
			int w = bracket[g < 4 ? 2 * g : 2 * g - 7], ru = bracket[g < 4 ? 2 * g + 8 : 2 * g + 1];
			assertEquals(g, w / 4);
			assertEquals(g, ru / 4);
			for (int t = 4 * g; t < 4 * g + 4; t++) {
				if (t != w && t != ru) {
					assertTrue("group " + g + " winner ahead", ahead(b[w], b[t]));
					assertTrue("group " + g + " runner-up ahead", ahead(b[ru], b[t]));
				}
			}
			assertTrue(ahead(b[w], b[ru]));
			in[w] = in[ru] = true;
		}
		assertFalse("user qualified", Phone.is("GameCanvas.eliminated"));
		assertTrue(in[5]);

		// the knockouts: consecutive slots meet, the winner moves on to the next slice
		int[] offsets = { 0, 16, 24, 28, 30 };
		for (int r = 3; r < 7; r++) {
			set("round", r);
			call("listCupFixtures");
			byte[] list = bytes("roundMatches");
			// Round 3 has 8 matches, halving to 1 in round 6; pairs come from slice offsets[r - 3]
			// and winners go to slice offsets[r - 2].
			int matches = 1 << (6 - r);
			for (int k = 0; k < matches; k++) {
				assertEquals(bracket[offsets[r - 3] + 2 * k], list[4 * k]);
				assertEquals(bracket[offsets[r - 3] + 2 * k + 1], list[4 * k + 1]);
			}
			// A -1 after the last match ends the list.
			assertEquals("no more matches", -1, list[4 * matches]);
			// the user loses 0-1 in the final, wins every earlier round 3-0
			if (r < 6) {
				score(3, 0, 3);
			} else {
				score(0, 1, 1);
			}
			call("playCupRound");
			list = bytes("roundMatches");
			for (int k = 0; k < matches; k++) {
				assertTrue("no draws", list[4 * k + 2] != list[4 * k + 3]);
				int winner = list[4 * k + (list[4 * k + 2] > list[4 * k + 3] ? 0 : 1)];
				assertEquals("round " + r + " winner", winner, bracket[offsets[r - 2] + k]);
			}
			// The user wins 3-0 through round 5 and loses the final 0-1, so eliminated turns true
			// only at r == 6.
			assertEquals("still in the cup", r == 6, Phone.is("GameCanvas.eliminated"));
		}
	}

	@Test
	public void leagueStandingsGiveThreeOneNoneAndRankByPointsThenGoalDifference() throws Exception {
		set("competitionMode", 2);
		set("competitorCount", 16);
		call("allocPairTable");
		call("buildRoundRobin");
		call("initTeamOrder");
		call("resetStats");
		for (int t = 0; t < 16; t++) {
			blocks()[t][0] = (byte) (50 + 3 * t);
		}
		set("userSlot", 7);
		Phone.set("GameCanvas", "teams", new int[] { 7, 0 });
		// Results for rounds 1, 2 and 3; Math.min makes every later round a 0-1 loss as well.
		int[][] mine = { { 2, 0, 3 }, { 1, 1, 2 }, { 0, 1, 1 } };
		for (int r = 1; r < 16; r++) {
			set("round", r);
			int[] m = mine[Math.min(r - 1, 2)];
			score(m[0], m[1], m[2]);
			call("updateStandings");
			if (r == 3) {
				// won 2-0, drew 1-1, lost 0-1
				byte[] u = blocks()[7];
				// Trace: slot 7 has id 50 + 21 = 71; win, draw and loss give 3 + 1 = 4 points;
				// goals 2-0, 1-1, 0-1 sum to +1, stored as bytes 0, 1.
				assertArrayEquals(new byte[] { 71, 4, 1, 1, 1, 0, 1 }, u);
			}
		}
		byte[][] b = blocks();
		int sum = 0;
		for (int t = 0; t < 16; t++) {
			// 16 teams meet each other once, 15 matches each.
			assertEquals(15, b[t][2] + b[t][3] + b[t][4]);
			assertEquals(3 * b[t][2] + b[t][3], b[t][1]);
			sum += gd(b[t]);
		}
		assertEquals(0, sum);
		// sortRankOrder fills rankOrder best first and sets leaguePosition to the user's place,
		// checked at 769.
		call("sortRankOrder");
		byte[] rank = bytes("rankOrder");
		boolean[] seen = new boolean[16];
		for (int i = 0; i < 16; i++) {
			seen[rank[i]] = true;
			if (i > 0) {
				assertTrue("rank " + i, ahead(b[rank[i - 1]], b[rank[i]]));
			}
			if (rank[i] == 7) {
				assertEquals("leaguePosition", i, Phone.num("GameCanvas.leaguePosition"));
			}
		}
		for (int t = 0; t < 16; t++) {
			assertTrue(seen[t]);
		}
	}

	@Test
	public void competitionSaveRestoresRoundTeamTableBracketAndName() throws Exception {
		// the cup store
		set("competitionMode", 1);
		set("competitorCount", 32);
		set("round", 4);
		set("userSlot", 9);
		set("durationIndex", 2);
		set("levelIndex", 1);
		Phone.set("GameCanvas", "eliminated", Boolean.FALSE);
		Phone.set("GameCanvas", "lastResult", Byte.valueOf((byte) 2));
		Phone.set("GameCanvas", "enteredName", "KEEPER");
		byte[][] b = blocks();
		byte[] bracket = bytes("bracket"), list = bytes("roundMatches"), map = bytes("competitionTeams");
		for (int t = 0; t < 32; t++) {
			for (int k = 0; k < 7; k++) {
				b[t][k] = (byte) (t * 7 + k);
			}
			bracket[t] = (byte) (31 - t);
			map[t] = (byte) (t + 10);
		}
		for (int k = 0; k < 64; k++) {
			list[k] = (byte) (k * 3);
		}
		// The read fills these same arrays in place, so copies taken before clearing are what the
		// restored arrays are compared to.
		byte[][] savedBlocks = new byte[32][];
		for (int t = 0; t < 32; t++) {
			savedBlocks[t] = (byte[]) b[t].clone();
		}
		byte[] savedBracket = (byte[]) bracket.clone(), savedList = (byte[]) list.clone(), savedMap = (byte[]) map.clone();
		// The TRUE call then writes the current values as well, so the store holds them before
		// anything is cleared.
		Phone.call("GameCanvas", "syncRecordStore", Boolean.FALSE, "cup_sav0"); // a new store takes the state
		Phone.call("GameCanvas", "syncRecordStore", Boolean.TRUE, "cup_sav0");

		set("round", 0);
		set("userSlot", 0);
		set("competitorCount", 0);
		set("durationIndex", 0);
		set("levelIndex", 0);
		Phone.set("GameCanvas", "eliminated", Boolean.TRUE);
		Phone.set("GameCanvas", "enteredName", "");
		set("groupIndex", 0);
		// Points, bracket and team map are changed so that only the read at 822 can bring the
		// saved values back.
		for (int t = 0; t < 32; t++) {
			b[t][1] = 0;
			bracket[t] = -1;
			map[t] = 0;
		}
		Phone.call("GameCanvas", "syncRecordStore", Boolean.FALSE, "cup_sav0");
		assertEquals(4, Phone.num("GameCanvas.round"));
		assertEquals(9, Phone.num("GameCanvas.userSlot"));
		assertEquals(9, ((int[]) Phone.get("GameCanvas.teams"))[0]);
		// groupIndex is derived on reading: user slot 9 / 4 = group 2.
		assertEquals("the user's cup group, for the last group match and the table", 2, Phone.num("GameCanvas.groupIndex"));
		assertEquals(32, Phone.num("GameCanvas.competitorCount"));
		// Duration index 2 restores a match length of 7 minutes, 420000 ms.
		assertEquals(7 * 60 * 1000, Phone.num("GameCanvas.matchDuration"));
		assertEquals(1, Phone.num("GameCanvas.levelIndex"));
		assertFalse(Phone.is("GameCanvas.eliminated"));
		assertEquals(2, Phone.num("GameCanvas.lastResult"));
		assertEquals("KEEPER", Phone.get("GameCanvas.enteredName"));
		for (int t = 0; t < 32; t++) {
			assertArrayEquals("table row " + t, savedBlocks[t], b[t]);
		}
		assertArrayEquals(savedBracket, bracket);
		assertArrayEquals(savedList, list);
		assertArrayEquals(savedMap, map);

		// the league store adds the schedule; screen 123 reallocates it for 32 before the read
		set("competitionMode", 2);
		set("competitorCount", 16);
		call("allocPairTable");
		call("buildRoundRobin");
		byte[][] pairs = (byte[][]) Phone.get("GameCanvas.pairTable");
		byte[][] savedPairs = new byte[16][];
		for (int i = 0; i < 16; i++) {
			savedPairs[i] = (byte[]) pairs[i].clone();
		}
		// A new store takes the 16-team schedule, as at 806; allocPairTable then makes a 32-row
		// table before the second call reads it.
		Phone.call("GameCanvas", "syncRecordStore", Boolean.FALSE, "league_sav1");
		set("competitorCount", 32);
		call("allocPairTable");
		Phone.call("GameCanvas", "syncRecordStore", Boolean.FALSE, "league_sav1");
		// The read resets the count to the saved 16 and replaces pairTable with a 16-row one
		// holding the saved schedule.
		assertEquals(16, Phone.num("GameCanvas.competitorCount"));
		pairs = (byte[][]) Phone.get("GameCanvas.pairTable");
		assertEquals(16, pairs.length);
		for (int i = 0; i < 16; i++) {
			assertArrayEquals("schedule row " + i, savedPairs[i], pairs[i]);
		}
	}
}
