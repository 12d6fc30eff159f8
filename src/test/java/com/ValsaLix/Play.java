package com.ValsaLix;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

import standin.GLStandIn;

/** Drives the game as a player and the host would: taps, the worker threads, GL frames and tilt. */
final class Play {
	private Play() {
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("pref", Context.MODE_PRIVATE);
	}

	/** The activity started as a phone starts it, with an accelerometer on board. */
	static ValsaLix launch() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		if (sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
			shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		}
		ValsaLix game = Robolectric.buildActivity(ValsaLix.class).setup().get();
		idle();
		return game;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(ValsaLix game, int id) throws Exception {
		Thread before = game.thread;
		game.findViewById(id).performClick();
		if (game.thread != null && game.thread != before) {
			game.thread.join(20000);
		}
		idle();
	}

	/** Waits for the AsyncTasks started so far, then lets the main thread handle their results. */
	static void awaitTasks() throws Exception {
		FutureTask<Void> marker = new FutureTask<Void>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(marker);
		marker.get(20, TimeUnit.SECONDS);
		idle();
	}

	static String text(ValsaLix game, int id) {
		return ((TextView) game.findViewById(id)).getText().toString();
	}

	static CharSequence lastDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : shadowOf(dialog).getMessage();
	}

	/** Sets the device's network (null: offline) and gives back the one it had. */
	static NetworkInfo network(NetworkInfo info) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo before = manager.getActiveNetworkInfo();
		shadowOf(manager).setActiveNetworkInfo(info);
		return before;
	}

	/** Does the GL thread's start: surface created and sized. */
	static GL10 surface(ValsaLix game) {
		return surfaceFor(game.mAffichage);
	}

	static GL10 surfaceFor(Affichage play) {
		GL10 gl = GLStandIn.create();
		play.onSurfaceCreated(gl, null);
		play.onSurfaceChanged(gl, 320, 470);
		return gl;
	}

	static void tilt(ValsaLix game, float x, float y) {
		Sensor sensor = game.mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		shadowOf(game.mSensorManager).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] {x, y, 9.8f}).build());
	}

	static void frames(ValsaLix game, GL10 gl, int count) {
		for (int i = 0; i < count; i++) {
			game.mAffichage.onDrawFrame(gl);
		}
		idle();
	}

	/** Tilts the board toward the target each frame until the level ends; false when time runs out. */
	static boolean rollTo(ValsaLix game, GL10 gl, ObjectScene target) {
		Affichage play = game.mAffichage;
		for (int frame = 0; frame < 5400 && !play.scene.levelNext; frame++) {
			ObjectScene ball = play.objectSceneBille;
			tilt(game, -steer(target.pos.x - ball.pos.x, ball.vitesseInit.x), steer(target.pos.z - ball.pos.z, ball.vitesseInit.z));
			play.onDrawFrame(gl);
			if (frame % 50 == 0) {
				idle();
			}
		}
		// the frame after the finish is reached reports it
		play.onDrawFrame(gl);
		idle();
		return play.scene.levelNext;
	}

	/** A bounce keeps 0.8 of the speed plus the tilt: the tilt that brings the speed toward the target. */
	private static float steer(float distance, float speed) {
		float wanted = Math.max(-8f, Math.min(8f, 6f * distance));
		return Math.max(-3.9f, Math.min(3.9f, wanted / 0.8f - speed));
	}
}
