/*
 * Plays levels end to end on the launched activity. It covers new game and resume, rolling the
 * ball to the finish by simulated tilt, the countdown running out, pause, retry and continue, the
 * exit paths, and the end of the game after the last level. Play.surface does the GL surface
 * creation, and Play.frames or rollTo draw frames by hand, so the physics advances only when a
 * test asks. Progress is written straight into the "pref" preferences before a resume, so a game
 * can start at any level.
 */
package com.ValsaLix;

import static com.ValsaLix.Play.click;
import static com.ValsaLix.Play.frames;
import static com.ValsaLix.Play.launch;
import static com.ValsaLix.Play.prefs;
import static com.ValsaLix.Play.rollTo;
import static com.ValsaLix.Play.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.View;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {
	private ValsaLix game;
	private GL10 gl;

	/**
	 * Launches the game, presses a menu button, then creates the GL surface for the level that
	 * button loaded.
	 */
	private void start(int button) throws Exception {
		game = launch();
		click(game, button);
		gl = Play.surface(game);
	}

	/**
	 * Writes level, score and world in one commit so that a following resume reads them.
	 */
	private static void saveProgress(int level, int score, int world) {
		prefs().edit().putInt("level", level).putInt("score", score).putInt("world", world).commit();
	}

	private void assertShows(String score, String level, String world) {
		assertEquals(score, text(game, R.id.textViewScore));
		assertEquals(level, text(game, R.id.textViewLevel));
		assertEquals(world, text(game, R.id.textViewWorld));
	}

	private void finishLevel() {
		assertTrue(rollTo(game, gl, game.mAffichage.objectSceneArrivee));
	}

	@Test
	public void newGameResetsProgressAndShowsLevelOne() throws Exception {
		game = launch();
		saveProgress(7, 1234, 2);
		click(game, R.id.buttonMenuNew);
		assertShows("0", "1", "1");
		assertEquals(1, prefs().getInt("level", 0));
		assertEquals(0, prefs().getInt("score", -1));
		// Objects 2 and 3 of the scene are the start (typeMap 0) and the finish (typeMap 1).
		Scene scene = game.mAffichage.scene;
		assertEquals(0, scene.ObjectAll.get(2).typeMap);
		assertEquals(1, scene.ObjectAll.get(3).typeMap);
		// the countdown ticks once as the level starts
		assertTrue(game.mAffichage.timerCountVal >= 89);
	}

	@Test
	public void resumeLoadsTheSavedLevel() throws Exception {
		game = launch();
		saveProgress(7, 1234, 2);
		click(game, R.id.buttonMenuResume);
		assertShows("1234", "7", "2");
		assertEquals(7, game.mAffichage.levelCourant);
	}

	@Test
	public void tiltRollsTheBallThroughBonusesToTheFinish() throws Exception {
		start(R.id.buttonMenuNew);
		finishLevel();
		// level 1 holds two 100 bonuses on the way, worth 1000 each
		assertEquals(2000, game.mAffichage.scoreTotal);
		// The on-screen score text must match the total.
		assertEquals("2000", text(game, R.id.textViewScore));
		assertEquals(game.getString(R.string.nextLevel), text(game, R.id.textViewTimeEnd));
		assertEquals(View.VISIBLE, game.findViewById(R.id.buttonContinue).getVisibility());
	}

	@Test
	public void countdownRunningOutShowsTimeEnd() throws Exception {
		start(R.id.buttonMenuNew);
		// The real timer is cancelled and one count task is run by hand from 1, which reaches zero
		// without waiting. One frame then lets the game show the end of time.
		game.timerCount.cancel();
		game.mAffichage.timerCountVal = 1;
		game.new count().run();
		frames(game, gl, 1);
		assertEquals(game.getString(R.string.timeEnd), text(game, R.id.textViewTimeEnd));
		assertEquals(View.VISIBLE, game.findViewById(R.id.buttonRetry).getVisibility());
	}

	@Test
	public void pauseFreezesTheBallAndShowsThePauseText() throws Exception {
		start(R.id.buttonMenuNew);
		frames(game, gl, 30);
		// The ball's height is compared across 30 frames. It is unchanged while paused and lower
		// after resuming, because it keeps falling.
		click(game, R.id.buttonControlPause);
		assertEquals(View.VISIBLE, game.findViewById(R.id.textViewPause).getVisibility());
		float y = game.mAffichage.objectSceneBille.pos.y;
		frames(game, gl, 30);
		assertEquals(y, game.mAffichage.objectSceneBille.pos.y, 0f);
		click(game, R.id.buttonControlPause);
		frames(game, gl, 30);
		assertTrue(game.mAffichage.objectSceneBille.pos.y < y);
	}

	@Test
	public void continueSpendsACoinAndLoadsTheNextLevelAndWorldRetryReplays() throws Exception {
		game = launch();
		saveProgress(5, 100, 1);
		click(game, R.id.buttonMenuResume);
		gl = Play.surface(game);
		// Retry after finishing level 5 replays it and keeps the 10 coins. Continue then costs one
		// coin, saves level 6, shows world 2 and clears levelNext.
		finishLevel();
		click(game, R.id.buttonRetry);
		assertEquals(5, game.mAffichage.levelCourant);
		assertEquals(10, prefs().getInt("coin", 0));

		finishLevel();
		click(game, R.id.buttonContinue);
		assertEquals(9, prefs().getInt("coin", 0));
		assertEquals(6, prefs().getInt("level", 0));
		assertEquals("6", text(game, R.id.textViewLevel));
		assertEquals("2", text(game, R.id.textViewWorld));
		assertFalse(game.mAffichage.scene.levelNext);
	}

	@Test
	public void exitWithAScoreOffersToSendItOtherwiseGoesToTheMenu() throws Exception {
		// Exit with no score returns to the menu; after a finished level has scored, it opens the
		// score-send screen instead.
		start(R.id.buttonMenuNew);
		click(game, R.id.buttonControlExit);
		assertNotNull(game.findViewById(R.id.buttonMenuNew));

		start(R.id.buttonMenuNew);
		finishLevel();
		click(game, R.id.buttonControlExit);
		assertNotNull(game.findViewById(R.id.buttonScoreSend));
	}

	private void finishLastLevel() throws Exception {
		// Level 50 of world 10 is resumed with 5000 points, and finishing it must show the
		// end-game label.
		saveProgress(50, 5000, 10);
		click(game, R.id.buttonMenuResume);
		gl = Play.surface(game);
		finishLevel();
		assertEquals(game.getString(R.string.labelEndGame), text(game, R.id.textViewEndGame));
		// the countdown stops with the game: a cancelled timer takes no more tasks
		try {
			// fail is reached only if schedule accepts the task.
			game.timerCount.schedule(game.new count(), 60000);
			fail("countdown still running");
		} catch (IllegalStateException expected) {
		}
	}

	@Test
	public void finishingTheLastLevelEndsTheGameWithBackToTheMenuOrScoreToSend() throws Exception {
		game = launch();
		finishLastLevel();
		// Back to the menu resets the saved level to 1 and the score to 0.
		click(game, R.id.buttonEndGameRetour);
		assertEquals(1, prefs().getInt("level", 0));
		assertEquals(0, prefs().getInt("score", -1));
		assertNotNull(game.findViewById(R.id.buttonMenuNew));

		finishLastLevel();
		click(game, R.id.buttonEndGameScore);
		// the score kept at the end, bonuses of the last level included
		assertTrue(game.mAffichage.scoreTotal > 5000);
		assertEquals(game.getString(R.string.labelInfo) + " " + game.mAffichage.scoreTotal + " Pts", text(game, R.id.textViewInfo));
	}

	@Test
	public void everyLevelCanBeFinishedByTilting() throws Exception {
		start(R.id.buttonMenuNew);
		// Each level is loaded by setting levelCourant and clearing levelNext and finPartie before
		// nextLevel, so the previous finish does not carry over into the next roll.
		for (int level = 1; level <= MapLoad.map_res.length; level++) {
			game.mAffichage.levelCourant = level;
			game.mAffichage.scene.levelNext = false;
			game.mAffichage.finPartie = false;
			game.mAffichage.nextLevel();
			assertTrue("level " + level, rollTo(game, gl, game.mAffichage.objectSceneArrivee));
		}
	}
}
