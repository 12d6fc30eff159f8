/*
 * Boots the game activity under Robolectric with a local RankingServer, then prints the latest
 * dialog's message and the label of every button on screen. It asserts nothing and gives a quick
 * look at what a player sees at start-up.
 */
package com.ValsaLix;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.RankingServer;

/** Starts the game as a phone would, with Robolectric as its host: mvn -q test -Dtest=Launch */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void start() throws Exception {
		RankingServer server = new RankingServer();
		// The property is set before buildActivity, so the server address is already in place when
		// the activity starts.
		System.setProperty("valsalix.server", server.url());
		System.out.println("Ranking server stand-in at " + server.url());
		ValsaLix game = Robolectric.buildActivity(ValsaLix.class).setup().get();
		// Running the main looper's pending tasks first means work posted during setup has
		// finished before the dialog and the view tree are read.
		shadowOf(game.getMainLooper()).idle();
		System.out.println("Dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		show(game.getWindow().getDecorView());
	}

	/**
	 * Walks the view tree depth first and prints only buttons. Containers are searched through
	 * their children, and any other view prints nothing.
	 */
	private static void show(View view) {
		if (view instanceof Button) {
			System.out.println("[" + ((Button) view).getText() + "]");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				show(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
