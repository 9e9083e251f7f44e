import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.lang.reflect.Method;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on: key masks and edges, the palette-RLE and ADPCM decoders, and the
 * game_sav packing. Runs in the booted MIDlet on the main menu with its frame thread held still
 * (isHidden), so that this test is the only one turning key levels into edges.
 */
public class RulesTest {
	@BeforeClass
	public static void freeze() throws Exception {
		MainMenuTest.toMainMenu();
		Phone.set("GameCanvas", "isHidden", Boolean.TRUE);
		Thread.sleep(300);
	}

	@AfterClass
	public static void thaw() throws Exception {
		Phone.set("GameCanvas", "isHidden", Boolean.FALSE);
	}

	private static Object gc(String method, Object... args) throws Exception {
		return Phone.call("GameCanvas", method, args);
	}

	private static int map(int code) throws Exception {
		return ((Integer) gc("mapKeyCode", code)).intValue();
	}

	private static boolean is(String method, int mask) throws Exception {
		return ((Boolean) gc(method, mask)).booleanValue();
	}

	/** Holds the key for one frame's edge update. */
	private static void down(int code) throws Exception {
		Phone.hold(code);
		gc("updateKeyEdges");
	}

	private static void up(int code) throws Exception {
		Phone.release(code);
		gc("updateKeyEdges");
	}

	@Test
	public void keyMasksAndEdges() throws Exception {
		int[] codes = { -1, 50, 51, 57, 56, -2, 55, 52, -3, 54, -4, 49, 53, -5, 35, 48, 42, -6, -7, 99 };
		int[] masks = { 1, 1, 2, 8, 16, 16, 32, 64, 64, 4, 4, 128, 256, 256, 512, 1024, 2048, 4096, 8192, 0 };
		for (int i = 0; i < codes.length; i++) {
			assertEquals("key " + codes[i], masks[i], map(codes[i]));
		}
		// name entry (state 2, screen 117): select, '4' and '6' get bits of their own
		Phone.set("GameCanvas", "currentScreen", Integer.valueOf(117));
		assertEquals(8192, map(-5));
		assertEquals(16384, map(52));
		assertEquals(32768, map(54));
		assertEquals(64, map(-3));
		Phone.set("GameCanvas", "currentScreen", Integer.valueOf(101));

		// a press is an edge for one frame only, the level stays until release
		down(Phone.FIRE);
		assertTrue(is("isKeyPressed", 256) && is("isKeyPressed", 8448) && is("isKeyPressed", 4352));
		assertFalse(is("isKeyPressed", 85));
		assertTrue(((Boolean) gc("isAnyKeyPressed")).booleanValue());
		gc("updateKeyEdges");
		assertFalse(is("isKeyPressed", 256));
		assertTrue(is("isKeyHeld", 256));
		up(Phone.FIRE);
		assertTrue(is("isKeyReleased", 256));
		assertFalse(is("isKeyHeld", 256));

		// combined masks
		down(Phone.LEFT);
		assertTrue(is("isKeyPressed", 68) && is("isKeyPressed", 85) && is("isKeyPressed", 324));
		assertFalse(is("isKeyPressed", 17));
		up(Phone.LEFT);
		down('8');
		assertTrue(is("isKeyPressed", 17));
		up('8');
		down(Phone.SOFT_LEFT);
		assertTrue(is("isKeyPressed", 4352));
		assertFalse(is("isKeyPressed", 8448));
		assertFalse(((Boolean) gc("isAnyKeyPressed")).booleanValue());
		up(Phone.SOFT_LEFT);

		// a tap: the same key pressed again within 5 frames
		long now = ((Long) Phone.get("GameCanvas.elapsedTime")).longValue();
		down('5');
		up('5');
		down('5');
		assertTrue(is("isKeyTapped", 256));
		up('5');
		Phone.set("GameCanvas", "elapsedTime", Long.valueOf(now + 10));
		down('5');
		assertFalse(is("isKeyTapped", 256));
		up('5');
	}

	private static Object image(Object img, String method, Object... args) throws Exception {
		for (Method m : img.getClass().getMethods()) {
			if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
				return m.invoke(img, args);
			}
		}
		throw new NoSuchMethodException(method);
	}

	@Test
	public void paletteRleImage() throws Exception {
		// the small font: two palettes, the second turns white into the highlight colour
		String path = ((String[]) Phone.get("GameCanvas.strings"))[213];
		DataInputStream in = new DataInputStream(RulesTest.class.getResourceAsStream(path));
		byte[] file = new byte[in.available()];
		in.readFully(file);
		int w = (file[4] & 255) << 8 | file[5] & 255, h = (file[6] & 255) << 8 | file[7] & 255;
		int bits = file[9], colours = file[15] & 255;
		int white = 0xffffffff;
		int first = file[16 + 8 * colours] & 255; // first run byte after the two palettes

		Phone.set("GameCanvas", "pixelBuffer", new int[w * h]);
		int[][] px = new int[2][w * h];
		for (int p = 0; p < 2; p++) {
			Object img = gc("loadImage", path, p);
			assertEquals(w, ((Integer) image(img, "getWidth")).intValue());
			assertEquals(h, ((Integer) image(img, "getHeight")).intValue());
			image(img, "getRGB", px[p], 0, w, 0, 0, w, h);
		}
		Phone.set("GameCanvas", "pixelBuffer", null);
		int highlight = 0;
		for (int i = 0; i < w * h; i++) {
			if (px[0][i] == white) {
				assertTrue(px[1][i] != white && px[1][i] >>> 24 == 255);
				highlight = px[1][i];
			} else {
				assertEquals(px[0][i], px[1][i]);
			}
		}
		assertTrue("glyphs drawn", highlight != 0);
		// the first byte: run length in the high bits, colour index in the low bits
		int run = (first >> bits) + 1, c = 16 + 4 * (first & (255 >> 8 - bits));
		int argb = (file[c] & 255) << 24 | (file[c + 1] & 255) << 16 | (file[c + 2] & 255) << 8 | file[c + 3] & 255;
		for (int i = 0; i < run; i++) {
			assertEquals(argb >>> 24 == 0 ? 0 : argb, px[0][i] >>> 24 == 0 ? 0 : px[0][i]);
		}
	}

	@Test
	public void adpcmBlockAndWav() throws Exception {
		// one 256-byte IMA block: first sample 0x0100, step index 48 (step 724), codes 5, 13, 0, 0
		byte[] block = new byte[256];
		block[1] = 1;
		block[2] = 48;
		block[4] = 0x5D;
		// 256 + 995 = 1251 (high byte 4); index 52, step 1060: 1251 - 1457 = -206 (high byte -1);
		// index 56: + (1552 >> 3) = -12 (-1); index 55: + (1411 >> 3) = 164 (0); unsigned 8-bit
		byte[] expect = { (byte) 0x81, (byte) 0x84, 0x7F, 0x7F, (byte) 0x80 };
		byte[] out = new byte[505];
		gc("decodeAdpcmBlock", block, out, 0, 0);
		assertArrayEquals(expect, java.util.Arrays.copyOf(out, 5));

		// the same block inside a RIFF file: fmt chunk of 20 bytes, a fact chunk, then data
		byte[] riff = new byte[60 + 256];
		riff[16] = 20;
		riff[44] = 4;
		riff[57] = 1; // data size 256: one block
		System.arraycopy(block, 0, riff, 60, 256);
		byte[] wav = (byte[]) gc("decodeAdpcmToWav", riff);
		assertEquals(44 + 505, wav.length);
		assertEquals("RIFF", new String(wav, 0, 4, "ISO-8859-1"));
		assertEquals(505, (wav[40] & 255) | (wav[41] & 255) << 8);
		assertArrayEquals(expect, java.util.Arrays.copyOfRange(wav, 44, 49));
	}

	@Test
	public void gameSavePacksAndUnpacks() throws Exception {
		byte[] records = (byte[]) Phone.get("GameCanvas.teamRecords");
		byte[][] fame = (byte[][]) Phone.get("GameCanvas.hallOfFame");
		records[4 * 7] = 3;
		records[4 * 7 + 2] = 1;
		records[143] = 9;
		fame[0] = new byte[] { 1, 7, 'B', 'D', 0, 0, 0, 0, 0, 0, 0, 0 };
		Phone.set("GameCanvas", "hallOfFameCount", Integer.valueOf(1));
		Phone.set("GameCanvas", "matchesCompleted", Integer.valueOf(5));
		gc("syncGameSave", true);

		java.util.Arrays.fill(records, (byte) 0);
		fame[0] = new byte[12];
		Phone.set("GameCanvas", "hallOfFameCount", Integer.valueOf(0));
		Phone.set("GameCanvas", "matchesCompleted", Integer.valueOf(0));
		gc("syncGameSave", false);

		records = (byte[]) Phone.get("GameCanvas.teamRecords");
		assertEquals(3, records[28]);
		assertEquals(1, records[30]);
		assertEquals(9, records[143]);
		assertEquals(1, Phone.num("GameCanvas.hallOfFameCount"));
		assertEquals(5, Phone.num("GameCanvas.matchesCompleted"));
		assertArrayEquals(new byte[] { 1, 7, 'B', 'D', 0, 0 },
				java.util.Arrays.copyOf(((byte[][]) Phone.get("GameCanvas.hallOfFame"))[0], 6));
	}
}
