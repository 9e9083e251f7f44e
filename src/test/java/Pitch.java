import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

/**
 * The user's side of a live match for the match tests: keys held as a player holds them (the
 * direction key toward the ball or the goal, fire charged and let go for a shot), chosen from
 * what the screen shows (the controlled player, the ball, the aim marker). The rule tests also
 * place the ball here, with the frame thread held still, to reach a situation at once.
 */
final class Pitch {
	static final int GOAL_LINE = 135168, TOUCH_LINE = 86016;
	/** The eight screen directions (keys 1, up, 3, right, 9, down, 7, left) as pitch vectors. */
	private static final int[] KEYS = { '1', Phone.UP, '3', Phone.RIGHT, '9', Phone.DOWN, '7', Phone.LEFT };
	private static final int[] DX = { 110, 177, 227, 177, -110, -177, -227, -177 };
	private static final int[] DY = { -231, -185, -119, 185, 231, 185, 119, -185 };
	private static int held;
	private static boolean charging;

	private Pitch() {
	}

	private static Field field(Object o, String name) throws Exception {
		for (Class k = o.getClass(); k != null; k = k.getSuperclass()) {
			try {
				Field f = k.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(name);
	}

	static int f(Object o, String name) throws Exception {
		Object v = field(o, name).get(o);
		return v instanceof Boolean ? (((Boolean) v).booleanValue() ? 1 : 0) : ((Number) v).intValue();
	}

	static void put(Object o, String name, Object v) throws Exception {
		field(o, name).set(o, v);
	}

	static Object player(int side, int i) throws Exception {
		return ((Object[]) Phone.get("Match." + (side == 0 ? "homeTeam" : "awayTeam") + ".players"))[i];
	}

	static int score(int side) throws Exception {
		return Phone.num("Match." + (side == 0 ? "homeTeam" : "awayTeam") + ".score");
	}

	/** +1 when the side attacks toward +x. */
	static int dir(int side) throws Exception {
		return Phone.is("Match." + (side == 0 ? "homeTeam" : "awayTeam") + ".attacksRight") ? 1 : -1;
	}

	/**
	 * Main menu row 0 to the live match. The very first match of a new player opens as the
	 * tutorial (matchesCompleted 0); the right soft key skips it into the real match.
	 */
	static void quickMatch() throws Exception {
		Phone.press(Phone.FIRE);
		assertTrue("kits", Phone.waitScreen(104, 5));
		Phone.press(Phone.FIRE);
		assertTrue("match", Phone.waitState(4, 60));
		if (Phone.num("GameCanvas.matchType") == 5) {
			Phone.frames(3);
			Phone.press(Phone.SOFT_RIGHT);
			assertTrue(Phone.waitFor(new Phone.Check() {
				public boolean ok() throws Exception {
					return Phone.num("GameCanvas.matchType") == 0 && Phone.num("GameCanvas.gameState") == 4;
				}
			}, 10));
		}
	}

	/** Skips the line-up presentation and waits for open play. */
	static void kickOff() throws Exception {
		assertTrue("kick-off", openPlay(90));
	}

	/**
	 * Waits for open play: skips the line-up with fire, lets a replay run, and takes the user's
	 * set pieces with a tap of fire (a short pass).
	 */
	static boolean openPlay(int seconds) throws Exception {
		return waitFor(new Phone.Check() {
			public boolean ok() throws Exception {
				return Phone.num("GameCanvas.gameState") == 4 && Phone.num("Match.state") == 0;
			}
		}, seconds);
	}

	/** Waits for the check while the user takes his own set pieces and penalties. */
	static boolean waitFor(final Phone.Check check, int seconds) throws Exception {
		letGo();
		return Phone.waitFor(new Phone.Check() {
			public boolean ok() throws Exception {
				if (check.ok()) {
					letGo();
					return true;
				}
				if (Phone.num("GameCanvas.gameState") != 4) {
					return false;
				}
				int s = Phone.num("Match.state");
				if (s >= 101 && s <= 103 && Phone.num("Match.stateTimer") > 22) {
					Phone.press(Phone.FIRE);
				} else if (charging || s >= 2 && s <= 8 && userTaker()) {
					play();
				}
				return false;
			}
		}, seconds);
	}

	private static boolean userTaker() throws Exception {
		Object me = Phone.get("Actor.controlledActor");
		return me != null && me == Phone.get("Match.taker") && ((Boolean) Phone.call("Match", "takerReady")).booleanValue();
	}

	/** Holds the direction key whose pitch direction is nearest the vector. */
	static void steer(int vx, int vy) throws Exception {
		int best = 0;
		long most = Long.MIN_VALUE;
		for (int o = 0; o < 8; o++) {
			long d = (long) DX[o] * vx + (long) DY[o] * vy;
			if (d > most) {
				most = d;
				best = o;
			}
		}
		if (KEYS[best] != held) {
			letGo();
			Phone.hold(KEYS[best]);
			held = KEYS[best];
		}
	}

	static void letGo() throws Exception {
		if (held != 0) {
			Phone.release(held);
		}
		held = 0;
		if (charging) {
			Phone.release(Phone.FIRE);
		}
		charging = false;
	}

	/**
	 * One frame of the user's play: run to the ball, tackle a near opponent on it, carry it toward
	 * the goal, and shoot from close in, letting go of fire when the aim marker is inside a post;
	 * set pieces are a tap of fire, penalties a shot.
	 */
	static void play() throws Exception {
		int s = Phone.num("Match.state");
		if (Phone.num("GameCanvas.gameState") != 4) {
			letGo();
			Thread.sleep(20);
			return;
		}
		if (s >= 101 && s <= 103) {
			if (Phone.num("Match.stateTimer") > 22) {
				Phone.press(Phone.FIRE);
			}
			return;
		}
		Object me = Phone.get("Actor.controlledActor");
		if (charging) {
			int top = Phone.num("Actor.netTop"), bottom = Phone.num("Actor.netBottom");
			int aim = top + (bottom - top) * (Phone.num("GameCanvas.powerMarkerX") - 114) / 45;
			int power = Phone.num("Actor.kickPower");
			if (power >= 10 || power >= 5 && (top == bottom || Math.abs(aim) > 3000 && Math.abs(aim) < 7000)) {
				Phone.release(Phone.FIRE);
				charging = false;
			}
			Phone.frames(1);
			return;
		}
		if (me == null) {
			letGo();
			Phone.frames(1);
			return;
		}
		Object ball = Phone.get("BlockTable.ball");
		Object carrier = Phone.get("Actor.ballCarrier");
		int mx = f(me, "worldX"), my = f(me, "worldY"), bx = f(ball, "worldX"), by = f(ball, "worldY");
		int gx = dir(f(Phone.get("Actor.controlledActor.team"), "side")) * GOAL_LINE;
		if (userTaker() && s != 8) {
			letGo();
			Phone.press(Phone.FIRE);
		} else if (userTaker() || me == carrier && Math.abs(gx - bx) < 40000 && Math.abs(by) < 30000) {
			letGo();
			Phone.hold(Phone.FIRE);
			charging = true;
		} else if (me == carrier) {
			steer(gx - mx, -my / 2);
		} else if (s == 0) {
			steer(bx - mx, by - my);
			if (carrier != null && Math.abs(bx - mx) + Math.abs(by - my) < 5000) {
				Phone.press('#');
			}
		} else {
			letGo();
		}
		Phone.frames(1);
	}

	/** Holds the frame thread still (the loop only yields while isHidden is set). */
	static void freeze() throws Exception {
		letGo();
		Phone.set("GameCanvas", "isHidden", Boolean.TRUE);
		Thread.sleep(300);
	}

	static void thaw() throws Exception {
		Phone.set("GameCanvas", "isHidden", Boolean.FALSE);
	}

	/** The ball loose at (x, y), rolling with (vx, vy), last touched by toucher. */
	static void kick(int x, int y, int vx, int vy, Object toucher) throws Exception {
		freeze();
		Object ball = Phone.get("BlockTable.ball");
		put(ball, "worldX", Integer.valueOf(x));
		put(ball, "worldY", Integer.valueOf(y));
		put(ball, "worldZ", Integer.valueOf(0));
		put(ball, "velX", Integer.valueOf(vx));
		put(ball, "velY", Integer.valueOf(vy));
		put(ball, "velZ", Integer.valueOf(0));
		Phone.set("BlockTable", "ballState", Integer.valueOf(3));
		Phone.set("Actor", "ballCarrier", null);
		Phone.set("Actor", "carrierState", Integer.valueOf(0));
		Phone.set("Actor", "passTarget", null);
		Phone.set("Actor", "lastTouch", toucher);
		thaw();
	}

	/** A shot by the side's number 10 rolling into the net it attacks, inside the post. */
	static void goal(int side) throws Exception {
		int d = dir(side);
		kick(d * (GOAL_LINE - 512), 5000, d * 1500, 0, player(side, 9));
	}
}
