/*
 * Checks the menu activity's lifecycle. It covers what the first launch writes to the "pref"
 * preferences and shows, that a second launch leaves saved values and the welcome dialog alone,
 * and the How-to-play round trip. It also checks how pause, resume and destroy release and retake
 * the wake lock and intro music, and how destroy saves the audio settings. Launches and clicks go
 * through the Play helpers, which idle the main looper so posted work has run before each
 * assertion.
 */
package com.ValsaLix;

import static com.ValsaLix.Play.click;
import static com.ValsaLix.Play.launch;
import static com.ValsaLix.Play.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.widget.CheckBox;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	@After
	public void tearDown() {
		// ShadowMediaPlayer keeps its media-info provider in static state, so resetting it stops
		// one test's provider from reaching the next.
		ShadowMediaPlayer.resetStaticState();
	}

	@Test
	public void firstLaunchSavesDefaultsWelcomesOnceAndShowsTheMenu() {
		ValsaLix game = launch();
		SharedPreferences prefs = prefs();
		assertTrue(prefs.getBoolean("InitFirst", false));
		assertEquals(10, prefs.getInt("coin", 0));
		assertEquals(1f, prefs.getFloat("musicVolume", 0f), 0f);
		assertEquals(1f, prefs.getFloat("soundVolume", 0f), 0f);
		assertTrue(prefs.getBoolean("musicSwitch", false) && prefs.getBoolean("soundSwitch", false));
		AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(game.getString(R.string.comments), Play.lastDialog());
		for (int id : new int[] {R.id.buttonMenuNew, R.id.buttonMenuResume, R.id.buttonMenuOptions, R.id.buttonMenuWorld,
				R.id.buttonMenuRanking, R.id.buttonMenuHowToPlay, R.id.buttonMenuMore}) {
			assertNotNull(game.findViewById(id));
		}

		// Changing coin and launching again separates a first launch from a later one. A later
		// launch must not reset the coins to 10 or open a new welcome dialog, and assertSame
		// checks the dialog by identity.
		prefs.edit().putInt("coin", 3).commit();
		launch();
		assertSame(welcome, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(3, prefs.getInt("coin", 0));
	}

	@Test
	public void howToPlayShowsItsScreenAndExitsToTheMenu() throws Exception {
		ValsaLix game = launch();
		click(game, R.id.buttonMenuHowToPlay);
		assertNotNull(game.findViewById(R.id.buttonHowToPlayExit));
		click(game, R.id.buttonHowToPlayExit);
		assertNotNull(game.findViewById(R.id.buttonMenuNew));
	}

	@Test
	public void pauseAndResumeReleaseAndRetakeWakeLockAndMusicAndCloseSavesAudio() throws Exception {
		// Gives every data source a 1000 ms duration and no preparation delay, so the intro can be
		// prepared and played by the shadow player.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// The controller is kept, rather than using Play.launch, so the test can drive pause,
		// resume and destroy itself.
		ActivityController<ValsaLix> controller = Robolectric.buildActivity(ValsaLix.class).setup();
		ValsaLix game = controller.get();
		MediaPlayer intro = game.mSoundManager.mp;
		assertTrue(intro.isPlaying());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

		controller.pause();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertFalse(intro.isPlaying());
		controller.resume();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(intro.isPlaying());
		// Music turned off in Options must keep the intro silent across a later pause and resume,
		// not just stop it once.
		click(game, R.id.buttonMenuOptions);
		((CheckBox) game.findViewById(R.id.checkBoxMusic)).setChecked(false);
		click(game, R.id.buttonOptionsExit);
		controller.pause().resume();
		assertFalse(intro.isPlaying());

		// The fields are set directly, bypassing the Options screen, to show that destroy saves
		// the activity's current values. musicVolume 0.25 and soundSwitch false are then read
		// back, and the sound manager's player is released to null.
		game.volumeMusic = 0.25f;
		game.checkBoxSoundChecked = false;
		controller.pause().stop().destroy();
		assertEquals(0.25f, prefs().getFloat("musicVolume", 1f), 0f);
		assertFalse(prefs().getBoolean("soundSwitch", true));
		assertEquals(null, game.mSoundManager.mp);
	}
}
