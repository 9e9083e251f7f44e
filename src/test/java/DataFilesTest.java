/*
 * Boots the game through the Phone helper and checks that intro loading left its data in place,
 * reading the game's fields and calling its methods by name. The first test checks strings, map
 * bytes, objects linked to their sprite sets, that every team name fits the team sheet, formation
 * bytes and sounds. The second test draws one arrow frame three ways through drawn() and compares
 * pixels to prove the flips mirror about the 50,50 anchor. Both tests read the live game state
 * that the class-level boot sets up.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The shipped data files as the intro loaders read them, and a sprite frame drawn flipped. */
public class DataFilesTest {
	@BeforeClass
	public static void boot() throws Exception {
		Phone.boot();
		// Waits up to 60 for state 9, the sound prompt, when loading has finished.
		assertTrue(Phone.waitState(9, 60));
	}

	@Test
	public void introLoadersFillTextsMapObjectsDatabaseFormationsAndSounds() throws Exception {
		String[] strings = (String[]) Phone.get("GameCanvas.strings");
		for (int i = 205; i <= 223; i++) {
			assertTrue("image path " + i, strings[i].startsWith("/"));
		}
		// Two bytes per map cell, so a 10 by 8 map needs at least 160 bytes.
		assertTrue(((byte[]) Phone.get("GameCanvas.mapData")).length
				>= Phone.num("GameCanvas.mapWidth") * Phone.num("GameCanvas.mapHeight") * 2);

		// every object is linked to its sprite set, and the footballers are the teams' players
		Object[] all = (Object[]) Phone.get("BlockTable.all");
		Object[] sets = (Object[]) Phone.get("Navigator.list");
		int count = Phone.num("BlockTable.count");
		assertTrue(count > 22);
		for (int i = 0; i < count; i++) {
			// spriteId indexes Navigator.list, and assertSame checks that the object holds that
			// exact set.
			assertSame(sets[((Integer) Phone.get(all[i], "spriteId")).intValue()], Phone.get(all[i], "sprite"));
		}
		assertNotNull(Phone.get("BlockTable.ball"));
		Object[] home = (Object[]) Phone.get("Match.homeTeam.players");
		assertSame(home[0], ((Object[]) Phone.get("BlockTable.actors"))[0]);

		String[] shortNames = (String[]) Phone.get("GameCanvas.teamShortNames");
		assertEquals(3, shortNames[48].trim().length());
		// every team name, drawn upper-cased, fits the 52 pixels the team sheet header gives it in the small font
		for (int team = 0; team < 49; team++) {
			Phone.call("GameCanvas", "loadTeam", 0, team, 0);
			String name = ((String[]) Phone.get("GameCanvas.slotNames"))[0].toUpperCase();
			assertTrue(name, ((Integer) Phone.call("GameCanvas", "measureText", name, 1)).intValue() <= 52);
		}
		assertTrue(Phone.num("GameCanvas.formCount") > 1);
		// Each formation takes exactly 67 bytes, so three formations mean 201 bytes.
		assertEquals(67 * Phone.num("GameCanvas.formCount"), ((byte[]) Phone.get("GameCanvas.formData")).length);
		Object[] effects = (Object[]) Phone.get("GameCanvas.soundEffects");
		Object[] tunes = (Object[]) Phone.get("GameCanvas.midiPlayers");
		for (int i = 0; i < 5; i++) {
			assertNotNull("effect " + i, effects[i]);
		}
		// midiPlayers is indexed by sound number minus 5, so sounds 7 and 10 sit at 2 and 5.
		assertNotNull("title tune", tunes[7 - 5]);
		assertNotNull("click", tunes[10 - 5]);
	}

	@Test
	public void spriteFrameDrawsMirroredAboutItsAnchor() throws Exception {
		Object arrow = Phone.get("BlockTable.arrowSprite");
		arrow.getClass().getMethod("setAnimation", int.class, boolean.class).invoke(arrow, 15, true);
		Object set = Phone.get(arrow, "sprite");
		int frame = ((Integer) Phone.get(arrow, "frame")).intValue();
		int[] plain = drawn(set, frame, false, false);
		int[] mirrored = drawn(set, frame, true, false);
		int[] upsideDown = drawn(set, frame, false, true);
		boolean differs = false;
		for (int y = 0; y < 100; y++) {
			for (int x = 0; x < 100; x++) {
				// Column 99 - x mirrors x, so x = 0 is checked against column 99; the next line
				// does the same for rows.
				assertEquals(plain[y * 100 + x], mirrored[y * 100 + 99 - x]);
				assertEquals(plain[y * 100 + x], upsideDown[(99 - y) * 100 + x]);
				differs |= plain[y * 100 + x] != mirrored[y * 100 + x];
			}
		}
		assertTrue("the arrow is not symmetric", differs);
		// At least one of the four pixels around the anchor must differ from 0.
		assertFalse(plain[50 * 100 + 50] == 0 && plain[49 * 100 + 49] == 0 && plain[49 * 100 + 50] == 0 && plain[50 * 100 + 49] == 0);
	}

	/**
	 * Clears to black, draws the frame at 50,50 with the given flips, and returns the pixels row
	 * by row, indexed y * 100 + x.
	 */
	private static int[] drawn(Object set, int frame, boolean flipX, boolean flipY) throws Exception {
		Image image = Image.createImage(100, 100);
		Graphics g = image.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, 100, 100);
		set.getClass().getMethod("draw", Graphics.class, int.class, int.class, boolean.class, boolean.class, int.class, int.class)
				.invoke(set, g, 50, 50, flipX, flipY, frame, 0);
		int[] rgb = new int[100 * 100];
		image.getRGB(rgb, 0, 100, 0, 0, 100, 100);
		return rgb;
	}
}
