/*
 * Checks the game's rules directly on an Affichage built without the activity, with a level loaded
 * through nextLevel. first finds a level object by its typeMap. touch sets the ball on the board
 * at that object and runs one Scene.checkCollision, so each effect can be checked after a single
 * pass. Frames are drawn through Play.surfaceFor only where an effect spans time. The last tests
 * cover which GL calls upload and draw the meshes, FileSorting's order and Vector.
 */
package com.ValsaLix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GLStandIn;

/** The game's rules: level loading, the physics and object effects, file order, vectors. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	/**
	 * Builds an Affichage for a 320 by 470 surface on the application context, with a main-looper
	 * handler and its own SoundManager, then loads the given level.
	 */
	private Affichage play(int level) {
		Context app = RuntimeEnvironment.getApplication();
		Affichage play = new Affichage(app, 320, 470, Play.prefs(), new Handler(Looper.getMainLooper()), new SoundManager(app));
		play.levelCourant = level;
		play.nextLevel();
		return play;
	}

	private ObjectScene first(Affichage play, int typeMap) {
		// Scans indexes 2 to nbrElementMap inclusive, which is where the level objects sit; index
		// 1 is the board checked in the last test.
		for (int i = 2; i <= play.scene.nbrElementMap; i++) {
			if (play.scene.ObjectAll.get(i).typeMap == typeMap) {
				return play.scene.ObjectAll.get(i);
			}
		}
		// fail throws, so the null return is never reached.
		fail("no object of type " + typeMap);
		return null;
	}

	/** Puts the ball on the board at the object's place and runs one collision pass. */
	private ObjectScene touch(Affichage play, ObjectScene object) {
		ObjectScene ball = play.objectSceneBille;
		// Uses the same height as the bounce test, where the ball is in contact with the board.
		ball.pos.initWithVector(object.pos.x, 0.212f, object.pos.z);
		play.scene.checkCollision();
		return ball;
	}

	@Test
	public void levelsLoadEveryObjectKindWithItsShapeAndPlaceOnTheBoard() {
		Affichage play = play(1);
		ObjectScene start = play.objectSceneDepart;
		assertEquals(0, start.typeMap);
		// map (60, 200) of 630 by 400 onto the board of 4.95 by 3.15
		assertEquals(60 / (630 / 4.95f) * 0.94f - 4.95f / 2 * 0.9f, start.pos.x, 1e-4f);
		assertEquals(200 / (400 / 3.15f) * 0.94f - 3.15f / 2 * 0.9f, start.pos.z, 1e-4f);
		// The ball's start position is taken from the start object.
		assertEquals(start.pos.x, play.objectSceneBille.posInit.x, 0f);
		// a scene steps and checks its 42 objects before any level is loaded
		Scene fresh = new Scene();
		assertTrue(fresh.applyForce());
		fresh.checkCollision();

		Set<Integer> kinds = new HashSet<Integer>();
		// Every level must have its finish at typeMap 1. Only kinds 2, 4 and 5 may be boxes and
		// the rest spheres, only kind 3 may have applyMove, and every object must lie inside the
		// board limits.
		for (int level = 1; level <= MapLoad.map_res.length; level++) {
			play.levelCourant = level;
			play.nextLevel();
			assertEquals(1, play.objectSceneArrivee.typeMap);
			for (int i = 2; i <= play.scene.nbrElementMap; i++) {
				ObjectScene o = play.scene.ObjectAll.get(i);
				kinds.add(o.typeMap);
				boolean box = o.typeMap == 2 || o.typeMap == 4 || o.typeMap == 5;
				assertEquals("level " + level, box ? o.BOX : o.SPHERE, o.type);
				assertEquals(o.typeMap == 3, o.applyMove);
				assertTrue(Math.abs(o.pos.x) < play.scene.limiteX && Math.abs(o.pos.z) < play.scene.limiteZ);
				if (o.typeMap == 3) {
					assertEquals(2f, o.scaleRayon, 0f);
				}
			}
		}
		// Across all the levels, 20 distinct kinds appear.
		assertEquals(20, kinds.size());

		ObjectScene moving = first(play(11), 5);
		// distance 60 at angle 0: all of the travel along x
		assertEquals(60 / (630 / 4.95f) / 100, moving.translationX, 1e-6f);
		assertEquals(0f, moving.translationZ, 1e-6f);
	}

	@Test
	public void aFallingBallBouncesOffTheBoardAndReturnsToTheStartWhenItFallsOff() {
		Affichage play = play(1);
		ObjectScene ball = play.objectSceneBille;
		ball.pos.initWithVector(0f, 0.212f, 0f);
		// Meeting the flat board with speed (1, -4, 0) reflects to (0.8, 1.6, 0). x keeps 0.8 of
		// its value, and y is flipped and keeps 0.4.
		ball.vitesse.initWithVector(1f, -4f, 0f);
		play.scene.checkCollision();
		assertTrue(ball.isInCollision);
		assertArrayEquals(new float[] {0.8f, 1.6f, 0f}, new float[] {ball.vitesseReflechie.x, ball.vitesseReflechie.y, ball.vitesseReflechie.z}, 1e-5f);

		// applyForce clamps a reflected speed of (50, -50, 3) to 10 in size on x and y, and leaves
		// the 3 on z as it is.
		ball.vitesseReflechie.initWithVector(50f, -50f, 3f);
		play.scene.applyForce();
		assertEquals(10f, ball.vitesseInit.x, 0f);
		assertEquals(-10f, ball.vitesseInit.y, 0f);
		assertEquals(3f, ball.vitesseInit.z, 0f);

		// A ball at y = -5 has fallen off the board. applyForce puts it back above the start
		// object, higher than the board.
		ball.posInit.initWithVector(3f, -5f, 0f);
		ball.vitesseInit.init();
		play.scene.applyForce();
		assertEquals(play.objectSceneDepart.pos.x, ball.pos.x, 1e-6f);
		assertTrue(ball.pos.y > 0.212f);
	}

	@Test
	public void aBlockBouncesTheBallOncePerContact() {
		Affichage play = play(1);
		ObjectScene block = first(play, 2);
		play.objectSceneBille.vitesse.initWithVector(1f, -1f, 0f);
		ObjectScene ball = touch(play, block);
		// A block sends the ball up at 5 whatever its incoming vertical speed of -1.
		assertEquals(5f, ball.vitesseReflechie.y, 0f);
		// centred on the block it meets the -x face: the speed plus an impulse of 5 along that normal, over the mass
		assertEquals((1f - 5f / ball.masse) / 5f, ball.vitesseReflechie.x, 1e-5f);
		assertFalse(ball.isInCollisionFinish);
		// Zeroing y and touching the block again shows that there is no second bounce while the
		// contact lasts.
		ball.vitesseReflechie.y = 0f;
		touch(play, block);
		assertEquals(0f, ball.vitesseReflechie.y, 0f);
		// Touching the finish sets isInCollisionFinish, and the next collision pass turns that
		// into levelNext.
		touch(play, play.objectSceneArrivee);
		assertTrue(ball.isInCollisionFinish);
		play.scene.checkCollision();
		assertTrue(play.scene.levelNext);
	}

	@Test
	public void ejectorBlackBallAndGloveKickTheBall() {
		// In level 11, kind 7 kicks the ball up at 8. In level 6, kind 3 kicks it up at 10 and
		// along x at 5.
		Affichage play = play(11);
		ObjectScene ball = touch(play, first(play, 7));
		assertEquals(8f, ball.vitesseReflechie.y, 0f);
		assertTrue(ball.isInCollision);

		play = play(6);
		ball = touch(play, first(play, 3));
		assertEquals(10f, ball.vitesseReflechie.y, 0f);
		assertEquals(5f, ball.vitesseReflechie.x, 0f);

		// The kind-6 object first holds the ball and draws back along z. Once it is back at its
		// start, the next pass releases the ball with 6 upward and 15000 times its z step forward.
		play = play(16);
		ObjectScene glove = first(play, 6);
		float gloveZ = glove.pos.z;
		ball = touch(play, glove);
		assertFalse(ball.applyMove);
		assertTrue(glove.collisionGantBoxeAction);
		assertTrue(glove.pos.z < gloveZ);
		// the glove comes back, frame by frame, and strikes
		glove.pos.z = gloveZ;
		play.scene.checkCollision();
		assertTrue(ball.applyMove);
		assertEquals(6f, ball.vitesseReflechie.y, 0f);
		assertEquals(15000f * glove.translationZ, ball.vitesseReflechie.z, 1e-3f);
	}

	@Test
	public void teleportAndWingCarryTheBall() {
		// A teleport holds the ball until its animation ends, waited for here up to 250 frames. It
		// then releases the ball at horsSceneX plus 100 steps of translationX.
		Affichage play = play(36);
		ObjectScene teleport = first(play, 12);
		ObjectScene ball = touch(play, teleport);
		assertTrue(teleport.teleportEnCours);
		assertFalse(ball.applyMove);
		GL10 gl = Play.surfaceFor(play);
		for (int i = 0; i < 250 && teleport.teleportEnCours; i++) {
			play.onDrawFrame(gl);
		}
		assertFalse(teleport.teleportEnCours);
		assertTrue(ball.applyMove);
		assertEquals(teleport.horsSceneX + teleport.translationX * 100, ball.pos.x, 1e-3f);

		// A kind-18 object carries the ball: both are flagged, and the ball stops moving on its
		// own.
		play = play(41);
		ObjectScene wing = first(play, 18);
		ball = touch(play, wing);
		assertTrue(wing.wingEnCours && ball.wingEnCours);
		assertFalse(ball.applyMove);
	}

	@Test
	public void superBallAndNovaTurnObjectsIntoBonuses() {
		Affichage play = play(21);
		// After touching the kind-17 object, the ball turns a block it meets into a kind-16
		// sphere. In level 46, the kind-19 object turns every object into kind 16 except the
		// start, the finish and any kind 19.
		ObjectScene ball = touch(play, first(play, 17));
		assertTrue(ball.superBallEnCours);
		ObjectScene block = first(play, 2);
		touch(play, block);
		assertEquals(16, block.typeMap);
		assertEquals(block.SPHERE, block.type);

		play = play(46);
		touch(play, first(play, 19));
		play.scene.checkCollision();
		for (int i = 2; i <= play.scene.nbrElementMap; i++) {
			int kind = play.scene.ObjectAll.get(i).typeMap;
			assertTrue(kind == 0 || kind == 1 || kind == 16 || kind == 19);
		}
		assertEquals(0, play.objectSceneDepart.typeMap);
		assertEquals(1, play.objectSceneArrivee.typeMap);
	}

	@Test
	public void movingAndTurningBlocksFollowTheirPaths() {
		Affichage play = play(11);
		GL10 gl = Play.surfaceFor(play);
		ObjectScene moving = first(play, 5);
		float home = moving.horsSceneX;
		float far = home;
		// Over 150 frames the moving block reaches home plus translationDist, within 0.01. It ends
		// below that point, so it travels back.
		for (int i = 0; i < 150; i++) {
			play.onDrawFrame(gl);
			far = Math.max(far, moving.pos.x);
		}
		assertEquals(home + moving.translationDist, far, 0.01f);
		assertTrue(moving.pos.x < far);

		play = play(6);
		gl = Play.surfaceFor(play);
		ObjectScene turning = first(play, 4);
		// After one frame, the turning block sits rotationRayon away from its centre at
		// (horsSceneX, horsSceneZ).
		play.onDrawFrame(gl);
		float dx = turning.pos.x - turning.horsSceneX;
		float dz = turning.pos.z - turning.horsSceneZ;
		assertEquals(turning.rotationRayon, (float) Math.sqrt(dx * dx + dz * dz), 1e-4f);
	}

	@Test
	public void meshesGoToArrayAndIndexBuffersAndDrawWithFloatNormals() {
		Affichage play = play(1);
		GL10 standIn = GLStandIn.create();
		List<Integer> targets = new ArrayList<Integer>();
		List<Integer> normalTypes = new ArrayList<Integer>();
		// The proxy implements GL10 and GL11, records buffer targets and normal pointer types, and
		// passes each call on to GLStandIn.
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class, GL11.class}, (proxy, method, args) -> {
			if (method.getName().equals("glBindBuffer") || method.getName().equals("glBufferData")) {
				targets.add((Integer) args[0]);
			} else if (method.getName().equals("glNormalPointer")) {
				normalTypes.add((Integer) args[0]);
			}
			return method.invoke(standIn, args);
		});
		play.onSurfaceCreated(gl, null);
		play.onDrawFrame(gl);
		// Both buffer kinds must be used and no other target may appear. Every normal pointer must
		// use floats.
		assertTrue(targets.contains(GL11.GL_ARRAY_BUFFER) && targets.contains(GL11.GL_ELEMENT_ARRAY_BUFFER));
		for (int target : targets) {
			assertTrue("target " + target, target == GL11.GL_ARRAY_BUFFER || target == GL11.GL_ELEMENT_ARRAY_BUFFER);
		}
		assertFalse(normalTypes.isEmpty());
		for (int type : normalTypes) {
			assertEquals(GL10.GL_FLOAT, type);
		}
	}

	@Test
	public void filesSortInNaturalOrder() {
		// FileSorting ignores case and compares numbers by value. 007 and 7 are equal in value and
		// keep 007 first, and the name with no number sorts last.
		File[] files = {new File("/d/InterfaceText_10.png"), new File("/d/interfacetext_2.png"), new File("/d/InterfaceText_1.png"),
				new File("/d/InterfaceText_007.png"), new File("/d/InterfaceText_7.png"), new File("/d/InterfaceText_.png")};
		Arrays.sort(files, new FileSorting());
		assertEquals("[/d/InterfaceText_1.png, /d/interfacetext_2.png, /d/InterfaceText_007.png, /d/InterfaceText_7.png,"
				+ " /d/InterfaceText_10.png, /d/InterfaceText_.png]", Arrays.toString(files));
	}

	@Test
	public void theBoardNormalIsTheUnitCrossProductOfItsEdges() {
		Affichage play = play(1);
		// Index 1 is the board, and its edges give the unit normal (0, 1, 0).
		Vector normal = play.scene.ObjectAll.get(1).normal;
		assertArrayEquals(new float[] {0f, 1f, 0f}, new float[] {normal.x, normal.y, normal.z}, 1e-6f);
		// Normalising a zero vector, or dividing it by zero, must leave its module at exactly 0,
		// not NaN.
		Vector zero = new Vector(0f, 0f, 0f);
		zero.normaliser();
		zero.div(0f);
		assertEquals(0.0, zero.module(), 0.0);
	}
}
