/*
 * Exercises the online features against a local RankingServer: sending scores and getting their
 * rank back, refusing blank names, the 100-place ranking, the More link and the server check. Each
 * test starts a fresh server and points the valsalix.server property at it before launching, then
 * stops both afterwards. send drives the score screen as a player would, and awaitTasks waits for
 * the AsyncTask that talks to the server so its result is on screen before the asserts. Stopping
 * the server mid-test, or clearing the network with Play.network(null), brings out the failure
 * paths.
 */
package com.ValsaLix;

import static com.ValsaLix.Play.awaitTasks;
import static com.ValsaLix.Play.click;
import static com.ValsaLix.Play.launch;
import static com.ValsaLix.Play.lastDialog;
import static com.ValsaLix.Play.prefs;
import static com.ValsaLix.Play.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.RankingServer;

@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
	private RankingServer server;
	private ValsaLix game;

	@Before
	public void setUp() throws Exception {
		// A new server per test keeps every test's ranking empty at the start.
		server = new RankingServer();
		System.setProperty("valsalix.server", server.url());
		game = launch();
	}

	@After
	public void tearDown() {
		server.stop();
		// Cleared so that no later test sees the address of a server that has stopped.
		System.clearProperty("valsalix.server");
	}

	/**
	 * Saves the score under "score" before opening the send screen, types the name and presses
	 * send. awaitTasks then waits for the upload and lets the main thread show its answer.
	 */
	private void send(String name, int score) throws Exception {
		prefs().edit().putInt("score", score).commit();
		game.viewSendScore();
		((EditText) game.findViewById(R.id.editTextScore)).setText(name);
		click(game, R.id.buttonScoreSend);
		awaitTasks();
	}

	@Test
	public void sentScoresComeBackWithTheirRankAndTheNameIsRemembered() throws Exception {
		// Ranks follow the score order. Bob's 7000 beats Ann's 5000 for rank 1, and Cy's 6000 then
		// falls between them at rank 2.
		send("Ann", 5000);
		send("Bob", 7000);
		assertEquals("Bob", text(game, R.id.textViewSocialNom));
		assertEquals("Score : 7000", text(game, R.id.textViewSocialScore));
		assertEquals(game.getString(R.string.socialRank) + " : 1", text(game, R.id.textViewSocialRank));
		assertTrue(game.findViewById(R.id.textViewSocialRank).isShown());
		assertFalse(game.findViewById(R.id.progressBarLoading).isShown());
		send("Cy", 6000);
		assertEquals(game.getString(R.string.socialRank) + " : 2", text(game, R.id.textViewSocialRank));
		// Reopening the send screen must show the last name that was sent.
		game.viewSendScore();
		assertEquals("Cy", text(game, R.id.editTextScore));
	}

	@Test
	public void anEmptyOrUntouchedNameIsRefusedAndAServerFailureIsShown() throws Exception {
		// An empty name and the field's untouched default text both get the scoreNomVide dialog.
		// The ranking then shows "-" for first place, because neither send reached the server.
		send("", 100);
		assertEquals(game.getString(R.string.scoreNomVide), lastDialog());
		send(game.getString(R.string.textFieldNameScore), 100);
		assertEquals(game.getString(R.string.scoreNomVide), lastDialog());
		game.viewMenuLoad();
		click(game, R.id.buttonMenuRanking);
		awaitTasks();
		// nothing was kept
		assertEquals("-", text(game, R.id.textViewPodium1Name));

		// With the server down, the send ends with the Telechargement message instead of a rank.
		server.stop();
		send("Ann", 100);
		assertEquals(game.getString(R.string.Telechargement), lastDialog());
	}

	@Test
	public void rankingShowsThePodiumAndPlacesFourToAHundred() throws Exception {
		// Five players score 100 to 500. The best three fill the podium, and P2 with 200 heads the
		// table at place 4.
		for (int i = 1; i <= 5; i++) {
			send("P" + i, i * 100);
		}
		game.viewMenuLoad();
		click(game, R.id.buttonMenuRanking);
		awaitTasks();
		assertEquals("P5", text(game, R.id.textViewPodium1Name));
		assertEquals("500", text(game, R.id.textViewPodium1Score));
		assertEquals("P3", text(game, R.id.textViewPodium3Name));
		TableLayout table = (TableLayout) game.findViewById(R.id.tableLayoutRanking);
		// 97 rows cover places 4 to 100 however many scores exist, and the empty places show "-".
		assertEquals(97, table.getChildCount());
		assertEquals("  4. P2", ((TextView) ((TableRow) table.getChildAt(0)).getChildAt(0)).getText().toString());
		assertEquals("  100. -", ((TextView) ((TableRow) table.getChildAt(96)).getChildAt(0)).getText().toString());

		// A failed ranking download leaves the menu in place and shows the Telechargement message.
		server.stop();
		click(game, R.id.buttonRankingExit);
		click(game, R.id.buttonMenuRanking);
		awaitTasks();
		assertEquals(game.getString(R.string.Telechargement), lastDialog());
		assertNotNull(game.findViewById(R.id.buttonMenuNew));
	}

	@Test
	public void moreOpensTheStudioPageOnlineAndWarnsOffline() throws Exception {
		click(game, R.id.buttonMenuMore);
		Intent page = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://www.gamestudio.example", page.getDataString());

		// Without a network, More starts no activity and shows the Internet message instead.
		Play.network(null);
		click(game, R.id.buttonMenuMore);
		assertNull(shadowOf(game).getNextStartedActivity());
		assertEquals(game.getString(R.string.Internet), lastDialog());
	}

	@Test
	public void serverCheckAnswersOnlineAndReportsWhyNot() throws Exception {
		// accessComplet is checked three ways. It returns true with both network and server
		// available. It returns false and posts message 24 to the game handler when only the
		// server is down. It returns false and posts message 18 when the network is gone.
		ConnectionAccess access = new ConnectionAccess(game, game.handler);
		assertTrue(access.accessComplet());
		server.stop();
		assertFalse(access.accessComplet());
		assertTrue(game.handler.hasMessages(24));
		Play.network(null);
		assertFalse(access.accessComplet());
		assertTrue(game.handler.hasMessages(18));
	}
}
