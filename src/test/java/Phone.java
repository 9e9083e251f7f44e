import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.microemu.MIDletBridge;

/**
 * Boots the game in MicroEmulator without a window, as the phone would start it, and reaches
 * GameCanvas through the MIDlet's own class loader (the test's loader holds other copies of the
 * classes, whose resource reads come back empty). Keys go in through GameCanvas.keyPressed and
 * keyReleased; the game's own frame thread paints.
 */
public final class Phone {
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	private static ClassLoader loader;
	private static Object canvas;

	private Phone() {
	}

	/** Starts the MIDlet once per JVM (surefire forks one JVM per test class). */
	public static synchronized void boot() throws Exception {
		if (loader != null) {
			return;
		}
		org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--propertiesjad", "target/football.jad", "RealFootball" });
		long end = System.currentTimeMillis() + 20000;
		while (MIDletBridge.getCurrentMIDlet() == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		Object midlet = MIDletBridge.getCurrentMIDlet();
		loader = midlet.getClass().getClassLoader();
		Field f = midlet.getClass().getDeclaredField("canvas");
		f.setAccessible(true);
		canvas = f.get(midlet);
	}

	public static Class type(String name) throws Exception {
		return Class.forName(name, true, loader);
	}

	public static Object canvas() {
		return canvas;
	}

	private static Field field(Class c, String name) throws Exception {
		for (Class k = c; k != null; k = k.getSuperclass()) {
			try {
				Field f = k.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(c.getName() + "." + name);
	}

	/** A static of a game class, or a member path such as "Match.homeTeam.score". */
	public static Object get(String path) throws Exception {
		String[] p = path.split("\\.");
		Object o = null;
		Class c = type(p[0]);
		for (int i = 1; i < p.length; i++) {
			o = field(c, p[i]).get(o);
			if (o == null) {
				return null;
			}
			c = o.getClass();
		}
		return o;
	}

	/** A field of an object of the game. */
	public static Object get(Object target, String name) throws Exception {
		return field(target.getClass(), name).get(target);
	}

	public static int num(String path) throws Exception {
		Object o = get(path);
		return o instanceof Boolean ? (((Boolean) o).booleanValue() ? 1 : 0) : ((Number) o).intValue();
	}

	public static boolean is(String path) throws Exception {
		return ((Boolean) get(path)).booleanValue();
	}

	public static void set(String cls, String name, Object value) throws Exception {
		field(type(cls), name).set(null, value);
	}

	public static void setOn(Object target, String name, Object value) throws Exception {
		field(target.getClass(), name).set(target, value);
	}

	public static Object call(String cls, String name, Object... args) throws Exception {
		Class c = type(cls);
		for (Method m : c.getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				m.setAccessible(true);
				return m.invoke(null, args);
			}
		}
		throw new NoSuchMethodException(cls + "." + name);
	}

	private static void key(String name, int code) throws Exception {
		Method m = type("GameCanvas").getDeclaredMethod(name, int.class);
		m.setAccessible(true);
		m.invoke(canvas, Integer.valueOf(code));
	}

	/** Holds a key down for two frames, then lets go and waits two frames more. */
	public static void press(int code) throws Exception {
		key("keyPressed", code);
		frames(2);
		key("keyReleased", code);
		frames(2);
	}

	public static void hold(int code) throws Exception {
		key("keyPressed", code);
	}

	public static void release(int code) throws Exception {
		key("keyReleased", code);
	}

	/** Presses the number keys of a string of digits, one after the other. */
	public static void digits(String digits) throws Exception {
		for (int i = 0; i < digits.length(); i++) {
			press(digits.charAt(i));
		}
	}

	/** Waits for the frame counter to advance n times. */
	public static void frames(int n) throws Exception {
		long start = ((Number) get("GameCanvas.elapsedTime")).longValue();
		long end = System.currentTimeMillis() + 2000L * n + 5000;
		while (((Number) get("GameCanvas.elapsedTime")).longValue() < start + n) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no frames painted");
			}
			Thread.sleep(5);
		}
	}

	public interface Check {
		boolean ok() throws Exception;
	}

	/** Waits until the check holds, at most the given seconds. */
	public static boolean waitFor(Check check, int seconds) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
			if (check.ok()) {
				return true;
			}
			Thread.sleep(10);
		}
		return check.ok();
	}

	public static boolean waitState(final int gameState, int seconds) throws Exception {
		return waitFor(new Check() {
			public boolean ok() throws Exception {
				return num("GameCanvas.gameState") == gameState;
			}
		}, seconds);
	}

	public static boolean waitScreen(final int screen, int seconds) throws Exception {
		return waitFor(new Check() {
			public boolean ok() throws Exception {
				return num("GameCanvas.gameState") == 2 && num("GameCanvas.currentScreen") == screen;
			}
		}, seconds);
	}

	/**
	 * Starts the MIDlet again after the game has ended itself (quit from its menu): the same
	 * emulator loads it through a new MIDlet class loader, so every static starts afresh, while the
	 * record stores (kept in the emulator's memory) stay as the last run left them, as on a phone.
	 */
	public static synchronized void restart() throws Exception {
		final Object old = canvas;
		boolean ended = waitFor(new Check() {
			public boolean ok() throws Exception {
				return MIDletBridge.getCurrentMIDlet() == null
						|| !MIDletBridge.getCurrentMIDlet().getClass().getName().equals("RealFootball");
			}
		}, 10);
		if (!ended) {
			throw new AssertionError("the game did not end");
		}
		Method instance = org.microemu.app.Common.class.getDeclaredMethod("getInstance");
		instance.setAccessible(true);
		((org.microemu.app.Common) instance.invoke(null)).initMIDlet(true);
		Object midlet = MIDletBridge.getCurrentMIDlet();
		loader = midlet.getClass().getClassLoader();
		Field f = midlet.getClass().getDeclaredField("canvas");
		f.setAccessible(true);
		canvas = f.get(midlet);
		if (canvas == null || canvas == old) {
			throw new AssertionError("the game did not start again");
		}
	}
}
