/*
 * Tests the Options screen. This covers unpacking the image pack into private app directories on
 * first opening, the choice buttons built from those images, the sound-test toggle, and saving
 * audio settings on exit. It also checks how a chosen interface, ball and floor restyle later
 * screens and set the next game's textures. TextureLog shadows GLUtils and records the file each
 * texture bitmap was decoded from, so the test can see what the surface set-up loaded without a
 * real GL context.
 */
package com.ValsaLix;

import static com.ValsaLix.Play.click;
import static com.ValsaLix.Play.launch;
import static com.ValsaLix.Play.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.GLUtils;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = OptionsTest.TextureLog.class)
public class OptionsTest {
	/** Keeps the file each GL texture was decoded from. */
	@Implements(GLUtils.class)
	public static class TextureLog {
		/**
		 * The list is static and so outlives each call; a test clears it before the game it
		 * measures.
		 */
		static final List<String> files = new ArrayList<String>();

		@Implementation
		protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
			// Robolectric bitmaps remember the path they were decoded from, and this shadow
			// records that path in place of the real upload.
			files.add(shadowOf(bitmap).getCreatedFromPath());
		}
	}

	/**
	 * Counts the entries of a private app directory, which getDir creates if it is missing.
	 */
	private static int count(ValsaLix game, String dir) {
		return game.getDir(dir, Context.MODE_PRIVATE).list().length;
	}

	@Test
	public void firstOpenUnpacksThePackAndAudioSettingsAreSavedOnExit() throws Exception {
		ValsaLix game = launch();
		click(game, R.id.buttonMenuOptions);
		assertEquals(8, count(game, "Interface"));
		assertEquals(10, count(game, "Bille"));
		assertEquals(10, count(game, "BilleText"));
		assertEquals(8, count(game, "Sol"));
		assertEquals(8, count(game, "SolText"));
		// InterfaceText holds one subdirectory per interface set, each with 21 images.
		File[] sets = game.getDir("InterfaceText", Context.MODE_PRIVATE).listFiles();
		assertEquals(8, sets.length);
		for (File set : sets) {
			assertEquals(21, set.list().length);
		}
		// a button and a spacer for each choice
		assertEquals(16, ((LinearLayout) game.findViewById(R.id.linearLayoutScrollInterface)).getChildCount());
		assertEquals(20, ((LinearLayout) game.findViewById(R.id.linearLayoutScrollBille)).getChildCount());
		assertEquals(16, ((LinearLayout) game.findViewById(R.id.linearLayoutScrollSol)).getChildCount());

		// Each click on the test button flips its label between stop and start.
		TextView test = (TextView) game.findViewById(R.id.buttonOptionsTestSound);
		test.performClick();
		assertEquals(game.getString(R.string.buttonTestSoundStop), test.getText().toString());
		test.performClick();
		assertEquals(game.getString(R.string.buttonTestSoundStart), test.getText().toString());

		((CheckBox) game.findViewById(R.id.checkBoxSound)).setChecked(false);
		((SeekBar) game.findViewById(R.id.seekBarMusic)).setProgress(40);
		// Seek bar progress 40 comes back as musicVolume 0.4, which is the progress divided by
		// 100.
		click(game, R.id.buttonOptionsExit);
		assertFalse(prefs().getBoolean("soundSwitch", true));
		assertEquals(0.4f, prefs().getFloat("musicVolume", 1f), 1e-6f);

		// After one floor image is deleted, reopening Options leaves Sol at 7 files, so the pack
		// is not unpacked again.
		new File(game.getDir("Sol", Context.MODE_PRIVATE), "Sol_1.png").delete();
		click(game, R.id.buttonMenuOptions);
		assertEquals(7, count(game, "Sol"));
		assertFalse(((CheckBox) game.findViewById(R.id.checkBoxSound)).isChecked());
		assertEquals(40, ((SeekBar) game.findViewById(R.id.seekBarMusic)).getProgress());
		// a later start closed untouched keeps them
		Robolectric.buildActivity(ValsaLix.class).setup().pause().stop().destroy();
		assertFalse(prefs().getBoolean("soundSwitch", true));
		assertEquals(0.4f, prefs().getFloat("musicVolume", 1f), 1e-6f);
	}

	@Test
	public void chosenInterfaceRestylesTheScreensAndChosenBallAndFloorTextureTheNextGame() throws Exception {
		ValsaLix game = launch();
		click(game, R.id.buttonMenuOptions);
		((LinearLayout) game.findViewById(R.id.linearLayoutScrollInterface)).getChildAt(4).performClick();
		((LinearLayout) game.findViewById(R.id.linearLayoutScrollBille)).getChildAt(6).performClick();
		((LinearLayout) game.findViewById(R.id.linearLayoutScrollSol)).getChildAt(2).performClick();
		// Buttons and spacers alternate, so child 4 is the third interface button, and it is saved
		// as 2, which counts from zero.
		assertEquals(2, prefs().getInt("Interface", -1));
		click(game, R.id.buttonOptionsExit);

		// The background is read after exit, so the restyle must already have reached the menu
		// screen.
		BitmapDrawable button = (BitmapDrawable) game.findViewById(R.id.buttonMenuNew).getBackground();
		// image 2 (the menu button) of set 3 is 10 by 10 pixels
		assertEquals(10, button.getBitmap().getWidth());
		assertEquals(10, button.getBitmap().getHeight());

		// Cleared so that only the textures loaded by the new game's surface are indexed by the
		// Affichage texture slots.
		TextureLog.files.clear();
		click(game, R.id.buttonMenuNew);
		Play.surface(game);
		// Ball child 6 is the fourth ball button and floor child 2 is the second floor button,
		// matching BilleText_4 and SolText_2, which count from one.
		assertTrue(TextureLog.files.get(Affichage.Texture_Sphere).endsWith("BilleText/BilleText_4.png"));
		assertTrue(TextureLog.files.get(Affichage.Texture_Sol).endsWith("SolText/SolText_2.png"));
	}
}
