package com.ValsaLix;

import static com.ValsaLix.Play.click;
import static com.ValsaLix.Play.launch;
import static com.ValsaLix.Play.lastDialog;
import static com.ValsaLix.Play.prefs;
import static com.ValsaLix.Play.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.NetworkInfo;
import android.view.View;

import com.android.billingclient.api.BillingClient;

import java.lang.reflect.Field;

import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
	/** The store stand-in answers unpaid; only a test may make it pay. */
	private static void storePays(boolean paid) throws Exception {
		// The flag is package-private and static in another package, so it can only be set through
		// reflection, with null as the target.
		Field field = BillingClient.class.getDeclaredField("paid");
		field.setAccessible(true);
		field.set(null, paid);
	}

	@After
	public void tearDown() throws Exception {
		storePays(false);
	}

	private static int world03(ValsaLix game) {
		// Drawables can't be compared directly, so this compares the resource id Robolectric
		// recorded when the background was created.
		return shadowOf(game.findViewById(R.id.imageViewWorld03).getBackground()).getCreatedFromResId();
	}

	@Test
	public void worldsStayLockedUnpaidAndUnlockOncePaid() throws Exception {
		ValsaLix game = launch();
		click(game, R.id.buttonMenuWorld);
		assertEquals(R.drawable.teet_texture_19_world_03_locked, world03(game));
		click(game, R.id.buttonWorldUnlock);
		assertEquals("1.99", text(game, R.id.textViewPrice));
		click(game, R.id.buttonPurchaseCancel);
		assertNotNull(game.findViewById(R.id.buttonWorldUnlock));

		click(game, R.id.buttonWorldUnlock);
		click(game, R.id.buttonPurchaseBuy);
		assertEquals(game.getString(R.string.InternetError), lastDialog());
		assertEquals(R.drawable.teet_texture_19_world_03_locked, world03(game));
		assertFalse(prefs().getBoolean("unlockWorld", false));

		storePays(true);
		click(game, R.id.buttonWorldUnlock);
		click(game, R.id.buttonPurchaseBuy);
		assertTrue(prefs().getBoolean("unlockWorld", false));
		assertEquals(R.drawable.teet_texture_18_world_03, world03(game));
		assertEquals(game.getString(R.string.WorldUnlocked), lastDialog());
	}

	@Test
	public void withNoCoinLeftAnAdGivesOneCoin() throws Exception {
		ValsaLix game = launch();
		click(game, R.id.buttonMenuNew);
		GL10 gl = Play.surface(game);
		// Zero coins makes the level end offer the ad button, and Continue alone must not advance:
		// the level stays 1.
		prefs().edit().putInt("coin", 0).commit();
		Play.rollTo(game, gl, game.mAffichage.objectSceneArrivee);
		click(game, R.id.buttonContinue);
		assertEquals(View.VISIBLE, game.findViewById(R.id.buttonShowAd).getVisibility());
		assertEquals(1, game.mAffichage.levelCourant);

		// The NetworkInfo handed back is kept so it can be restored below; while offline, the ad
		// gives no coin.
		NetworkInfo online = Play.network(null);
		click(game, R.id.buttonShowAd);
		assertEquals(0, prefs().getInt("coin", -1));

		Play.network(online);
		click(game, R.id.buttonShowAd);
		assertEquals(1, prefs().getInt("coin", -1));
		assertEquals("x 1", text(game, R.id.textViewCoinValue));
		assertFalse(game.mAffichage.modePauseActif);
		// Continuing now spends that single coin: level 2 and zero coins.
		click(game, R.id.buttonContinue);
		assertEquals(2, game.mAffichage.levelCourant);
		assertEquals(0, prefs().getInt("coin", -1));
	}
}
