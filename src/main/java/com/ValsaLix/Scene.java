/*
 * Runs the physics and game rules for a ball and up to 41 other objects held in a fixed list of 42
 * slots, with slot 0 as the ball and slots 1 to nbrElementMap as map pieces. Each frame,
 * applyForce moves every object along a constant-acceleration path, and checkCollision tests the
 * ball against each piece. checkCollision writes a reflected speed and sets isInCollision, and the
 * next applyForce call turns that into a new path segment. The test and response methods share one
 * set of scratch vectors, so they are not reentrant and their contents do not survive from one
 * call to the next. resetScene clears that scratch state and the per-contact latches.
 */
package com.ValsaLix;

import java.util.ArrayList;
import java.util.List;

public class Scene  
{
	/**
	 * Frame step. Each applyForce adds it to every moving object's dt, and checkCollision picks
	 * its impact-sound threshold by comparing it with 0.002.
	 */
	float dtTime;
	/**
	 * Has to be assigned before checkCollision runs, since most of its branches call playSound on
	 * it.
	 */
	SoundManager mSoundManager;
	
	/**
	 * Scratch vectors shared by every method below. vectorTemp is overwritten by the collision
	 * tests as well, so a method must finish using a scratch value before it calls another method
	 * of this class.
	 */
	Vector vectorTemp = new Vector(0.0f, 0.0f, 0.0f);
	Vector vitesseTemp = new Vector(0.0f, 0.0f, 0.0f);
	Vector vitesseMini = new Vector(0.0f, 0.0f, 0.0f);
	
	Vector V1  = new Vector(0.0f, 0.0f, 0.0f);
	Vector V2  = new Vector(0.0f, 0.0f, 0.0f);
	Vector vDist = new Vector(0.0f, 0.0f, 0.0f);
	Vector vNormal = new Vector(0.0f, 0.0f, 0.0f);
	
	Vector U1x = new Vector(0.0f, 0.0f, 0.0f);
	Vector U1y = new Vector(0.0f, 0.0f, 0.0f);
	Vector U2x = new Vector(0.0f, 0.0f, 0.0f);
	Vector U2y = new Vector(0.0f, 0.0f, 0.0f);
	Vector V1x = new Vector(0.0f, 0.0f, 0.0f);
	Vector V1y = new Vector(0.0f, 0.0f, 0.0f);
	Vector V2x = new Vector(0.0f, 0.0f, 0.0f);
	Vector V2y = new Vector(0.0f, 0.0f, 0.0f);
	
	Vector vColPtA = new Vector(0.0f, 0.0f, 0.0f);
	Vector vColPtA_N = new Vector(0.0f, 0.0f, 0.0f);
	Vector vColPtA_T = new Vector(0.0f, 0.0f, 0.0f);
	
	Vector vNormal_A = new Vector(0.0f, 0.0f, 0.0f);
	Vector vTangeante_A = new Vector(0.0f, 0.0f, 0.0f);

	Vector vVitLin_A = new Vector(0.0f, 0.0f, 0.0f);
	Vector vColPtVit = new Vector(0.0f, 0.0f, 0.0f);
	
	Vector vImpulse = new Vector(0.0f, 0.0f, 0.0f);
	Vector vVitReflect = new Vector(0.0f, 0.0f, 0.0f);
	
	/**
	 * Added to each moving object's velocity in applyForce, but not to its position.
	 */
	Vector accelerometre = new Vector(0.0f, 0.0f, 0.0f);
	
	/**
	 * objectHelice, objectGyroscope and objectAimant are reused as probe spheres. checkCollision
	 * places them around a piece and sizes them from the ball's radius before each sphere test.
	 */
	ObjectScene objectHelice = new ObjectScene();
	ObjectScene objectGyroscope = new ObjectScene();
	ObjectScene objectAimant = new ObjectScene();
	ObjectScene objectCanonBase = new ObjectScene();
	
	/**
	 * Set once when the ball first touches an arrival piece; nothing in this class clears it, not
	 * even resetScene.
	 */
	boolean levelNext = false;
	
	float taille = 22.5f;
	
	float planPointX = 0.22f;
	float planPointZ = 0.14f;
	float planPositionY = 0.00375f;
	
	/**
	 * Half-extents of the play rectangle: 0.22 * 22.5 / 2 = 2.475 in x and 0.14 * 22.5 / 2 = 1.575
	 * in z. limiteY works out to 0.00375 * 22.5 = 0.084375.
	 */
	float limiteX = planPointX * taille / 2.0f;
	float limiteZ = planPointZ * taille / 2.0f;
	float limiteY = planPositionY * taille;
	/**
	 * Lowest y allowed for any moving object whose x and z lie strictly inside the play rectangle.
	 */
	float billeLimitY = 0.212f;
	/**
	 * Radius given to a piece when it is turned into a bonus sphere.
	 */
	float rayonBase = 0.12825f;
	
	/**
	 * One-shot latches. A probe fires only while its counter is 0 and then increments it. The
	 * helix and gyroscope counters drop back to 0 as soon as their probe stops touching the ball,
	 * so each fires once per contact. Inside this class, only resetScene zeroes canonCollision.
	 */
	int helice1Collision = 0;
	int helice2Collision = 0;
	int canonCollision = 0;
	int gyroscope1Collision = 0;
	int gyroscope2Collision = 0;
	int gyroscope3Collision = 0;
	int gyroscope4Collision = 0;
	
	/**
	 * Highest valid index, not a count. The loops run to i <= nbrElementMap, so it must stay below
	 * ObjectAll.size().
	 */
	int nbrElementMap = 0;
	
	/**
	 * Slot 0 is the ball and slot 1 is the plane used for the black-ball bounce. The slots
	 * themselves are fixed; only their contents change.
	 */
	List<ObjectScene> ObjectAll = new ArrayList<ObjectScene>();
	
	/**
	 * Fills all 42 slots up front so get(i) never fails for indices 0 to 41.
	 */
	public Scene()
	{
		for(int i = 0; i < 42; i++)
		{
			ObjectScene objet = new ObjectScene();
			
			ObjectAll.add(objet);
		}
		
		nbrElementMap = 41;
	}
	
	/**
	 * Clears the scratch vectors, accelerometre and the seven contact latches. It leaves the
	 * objects, levelNext, dtTime and the sound manager as they are.
	 */
	public void resetScene()
	{	
		vectorTemp.init();
		vitesseTemp.init();
		vitesseMini.init();
		
		V1.init();
		V2.init();
		vDist.init();
		vNormal.init();
		
		U1x.init();
		U1y.init();
		U2x.init();
		U2y.init();
		V1x.init();
		V1y.init();
		V2x.init();
		V2y.init();
		
		vColPtA.init();
		vColPtA_N.init();
		vColPtA_T.init();
		
		vNormal_A.init();
		vTangeante_A.init();
	
		vVitLin_A.init();
		vColPtVit.init();
		
		vImpulse.init();
		vVitReflect.init();
		
		accelerometre.init();
		
		helice1Collision = 0;
		helice2Collision = 0;
		canonCollision = 0;
		gyroscope1Collision = 0;
		gyroscope2Collision = 0;
		gyroscope3Collision = 0;
		gyroscope4Collision = 0;
	}
	
	/**
	 * Advances each object whose applyMove is set. If a collision was flagged, the old path
	 * segment is first folded into posInit and restarted from vitesseReflechie. Velocity and
	 * position then follow the closed form v = a*dt + v0 and p = a*dt²/2 + v0*dt + p0. Always
	 * returns true.
	 */
	public boolean applyForce()	
    {
		for(int i = 0; i <= nbrElementMap; i++)
        {  	
			ObjectScene objectTemp = ObjectAll.get(i);    
            
			if(objectTemp.applyMove)
            {
				// Path restart after a collision: the clamped reflected speed becomes the new
				// starting speed for a segment that begins at the current spot.
				if (objectTemp.isInCollision)	
			    {
	    			// Clamps each axis to ±vitesseReflechieMax on its own. With a max of 10, an x
	    			// of 15 becomes 10 and an x of -12 becomes -10.
	    			if(objectTemp.vitesseReflechie.x > objectTemp.vitesseReflechieMax)
					{
						objectTemp.vitesseReflechie.x = objectTemp.vitesseReflechieMax;
					}
					else if(objectTemp.vitesseReflechie.x < -objectTemp.vitesseReflechieMax)
					{
						objectTemp.vitesseReflechie.x = -objectTemp.vitesseReflechieMax;
					}
	    			
	    			if(objectTemp.vitesseReflechie.y > objectTemp.vitesseReflechieMax)
					{
						objectTemp.vitesseReflechie.y = objectTemp.vitesseReflechieMax;
					}
					else if(objectTemp.vitesseReflechie.y < -objectTemp.vitesseReflechieMax)
					{
						objectTemp.vitesseReflechie.y = -objectTemp.vitesseReflechieMax;
					}
					
					if(objectTemp.vitesseReflechie.z > objectTemp.vitesseReflechieMax)
					{
						objectTemp.vitesseReflechie.z = objectTemp.vitesseReflechieMax;
					}
					else if(objectTemp.vitesseReflechie.z < -objectTemp.vitesseReflechieMax)
					{
						objectTemp.vitesseReflechie.z = -objectTemp.vitesseReflechieMax;
					}
					
				    // Moves posInit forward by the elapsed part of the old segment, t = dt -
				    // 2*dtTime, using the previous frame's acceleration. For example, with dtTime
				    // 0.002 and dt 0.010 this gives t = 0.006.
				    vectorTemp.load(objectTemp.acceleration);
					vectorTemp.produit(0.5f * (objectTemp.dt - dtTime * 2) * (objectTemp.dt - dtTime * 2));
					vitesseTemp.load(objectTemp.vitesseInit);
					vitesseTemp.produit(objectTemp.dt - dtTime * 2);
			        vectorTemp.add(vitesseTemp);     
			        vectorTemp.add(objectTemp.posInit);  
			        objectTemp.posInit.load(vectorTemp);
			  
			        // The segment restarts with dt at 2*dtTime, matching the 2*dtTime that the
			        // formula above subtracts.
			        objectTemp.vitesseInit.load(objectTemp.vitesseReflechie);
			        
			        objectTemp.dt = dtTime * 2;
			        
			        objectTemp.isInCollision = false;
			    }
            
				// Acceleration is recomputed every frame from forceConstante / masse, so masse
				// must be non-zero.
				objectTemp.acceleration.load(objectTemp.forceConstante);
				objectTemp.acceleration.div(objectTemp.masse);
				objectTemp.vitesse.load(objectTemp.acceleration);
				objectTemp.vitesse.produit(objectTemp.dt);    
				objectTemp.vitesse.add(objectTemp.vitesseInit);	
				objectTemp.vitesse.add(accelerometre);
			          		      	
		        // Position is rebuilt from posInit each frame instead of accumulated, so rounding
		        // does not build up across frames within a segment.
		        vectorTemp.load(objectTemp.acceleration);
				vectorTemp.produit(objectTemp.dt * objectTemp.dt / 2.0f);
		        objectTemp.pos.load(vectorTemp);
		        vectorTemp.load(objectTemp.vitesseInit);
		        vectorTemp.produit(objectTemp.dt);
		        objectTemp.pos.add(vectorTemp);    
	
		        objectTemp.pos.add(objectTemp.posInit); 
		          
		        // Keeps the object from sinking below billeLimitY while its centre is over the
		        // table. Outside the rectangle it can fall freely.
		        if(objectTemp.pos.x < limiteX && objectTemp.pos.x > -limiteX
		        		&&  objectTemp.pos.z < limiteZ && objectTemp.pos.z > -limiteZ && objectTemp.pos.y < billeLimitY)
					{
						objectTemp.pos.y = billeLimitY;
					}

				// A sphere moving faster than 1 spins about the horizontal axis perpendicular to
				// its motion. The added angle is 0.7 * (vz, 0, -vx), so a speed of (2, 0, 0) adds
				// (0, 0, -1.4).
				if(objectTemp.vitesse.module() > 1.0f && objectTemp.type == objectTemp.SPHERE)
				{	
					vectorTemp.init();
					vectorTemp.x = objectTemp.vitesse.z;
					vectorTemp.z = -objectTemp.vitesse.x;
						
					vectorTemp.produit(0.7f);
					objectTemp.rotationAngle.add(vectorTemp);
				}
	
	      		// Incremented after the position is computed, so the next frame evaluates the path
	      		// one step further on.
	      		objectTemp.dt += dtTime;
	      		
	      		// Once an object drops below y = -4 it is handed to horsScene.
	      		if(objectTemp.pos.y < -4) 
				{
					objectTemp.horsScene();
				}
            }
    	}		
		
		return true;
	}
	
	/**
	 * Tests the ball in slot 0 against every piece from slot 1 up. Reactions are written into the
	 * ball's vitesseReflechie and isInCollision for applyForce to use. isInCollisionFinish with
	 * isInCollisionObjRef acts as a latch: for plan contacts, ejection, black-ball and box hits it
	 * blocks further reactions until the ball leaves the piece that set it. Always returns true.
	 */
	public boolean checkCollision()	
    { 
		
		ObjectScene objectTemp1;
		// The ball. Every piece in the loop is tested against it.
		ObjectScene objectTemp2 = ObjectAll.get(0);
		
		for( int i = 1; i <= nbrElementMap; i++)
		{
			objectTemp1 = ObjectAll.get(i); 
			
			// While nova is active, every piece from slot 2 up that is not a start, arrival or
			// nova piece becomes a bonus sphere whether or not it is touched. Setting its
			// novaEnCours stops a second conversion. Pieces after the nova piece change in the
			// same pass, and earlier ones change on the next call.
			if(objectTemp2.novaEnCours && !objectTemp1.novaEnCours && objectTemp1.typeMap != objectTemp1.objetPointDepart 
					&& objectTemp1.typeMap != objectTemp1.objetPointArrivee && objectTemp1.typeMap != objectTemp1.objetNova && i > 1)
			{
				objectTemp1.typeMap = objectTemp1.objetBonus1000;
				objectTemp1.type = objectTemp1.SPHERE;
				objectTemp1.pos.y = objectTemp1.posSolY + 0.15f;
				objectTemp1.rayon = rayonBase;
				objectTemp1.animationEnCours = false;
				objectTemp1.novaEnCours = true;
			}

			// The plane response runs only while no earlier contact still holds the latch,
			// although the plane itself never sets the latch.
			if(objectTemp1.type == objectTemp1.PLAN )
            {	
				if(testCollisionSpherePlan(objectTemp2, objectTemp1) && objectTemp2.isInCollisionFinish)
				{
					collisionSpherePlan(objectTemp2, objectTemp1);
					
					// The impact sound needs a downward speed past 1 when dtTime is exactly 0.002,
					// or past 2 when dtTime is larger. A smaller dtTime never plays it.
					if(objectTemp2.vitesse.y < -1.0f && dtTime == 0.002f)
					{
						mSoundManager.playSound(4);
					}
					else if(objectTemp2.vitesse.y < -2.0f && dtTime > 0.002f)
					{
						mSoundManager.playSound(4);
					}

				}
            }
			else if(objectTemp1.type == objectTemp1.SPHERE)
            {	
				// Every reaction below requires both an overlap and a released latch.
				if(testCollisionSphereSphere(objectTemp2, objectTemp1))
				{	
					if(objectTemp2.isInCollisionFinish)
					{
						// With super ball active, a touched piece that is not a start, arrival or
						// super-ball piece becomes a bonus sphere. Because typeMap is now
						// objetBonus1000 and animationEnCours is false, the else-if chain below
						// then starts its bonus animation in this same call.
						if(objectTemp2.superBallEnCours && !objectTemp1.superBallEnCours && objectTemp1.typeMap != objectTemp1.objetPointDepart 
								&& objectTemp1.typeMap != objectTemp1.objetPointArrivee && objectTemp1.typeMap != objectTemp1.objetSuperBall)
						{
							objectTemp1.typeMap = objectTemp1.objetBonus1000;
							objectTemp1.type = objectTemp1.SPHERE;
							objectTemp1.pos.y = objectTemp1.posSolY + 0.15f;
							objectTemp1.rayon = rayonBase;
							objectTemp1.animationEnCours = false;
							objectTemp1.superBallEnCours = true;
						}
											
						// levelNext is checked so that the arrival sound plays only once.
						if(objectTemp1.typeMap == objectTemp1.objetPointArrivee && !levelNext)
						{
							levelNext = true;
							mSoundManager.playSound(15);
						}
						else if(objectTemp1.typeMap == objectTemp1.objetEjection)
						{
							// An upward kick of 8 that also takes the latch for piece i, so it
							// cannot fire again until the ball separates from that piece.
							objectTemp2.vitesseReflechie.y = 8.0f;
							objectTemp2.isInCollision = true;
							objectTemp2.isInCollisionFinish = false;
							objectTemp2.isInCollisionObjRef = i;
							
							mSoundManager.playSound(7);
						}
						else if(objectTemp1.typeMap == objectTemp1.objetBilleNoire)
						{
							// Kicks the ball up and diagonally with (5, 10, 5) and takes the
							// latch, the same way the ejection piece does.
							objectTemp2.vitesseReflechie.y = 10.0f;
							objectTemp2.vitesseReflechie.x = 5.0f;
							objectTemp2.vitesseReflechie.z = 5.0f;
							objectTemp2.isInCollision = true;
							objectTemp2.isInCollisionFinish = false;
							objectTemp2.isInCollisionObjRef = i;
							
							mSoundManager.playSound(4);
						}
						else if(objectTemp1.typeMap == objectTemp1.objetGantBoxe)
						{
							// Works in two steps. On the first touch the glove is moved back by
							// 750 times its translation and the ball is frozen. On a later call
							// where they still touch, the ball is launched at 15000 times the
							// translation with 6 upward, and both flags are cleared.
							if(!objectTemp1.collisionGantBoxe)
							{
								objectTemp1.collisionGantBoxe = true;
								objectTemp1.pos.x -= objectTemp1.translationX * 15.0f * 50.0f;
								objectTemp1.pos.z -= objectTemp1.translationZ * 15.0f * 50.0f;
								objectTemp2.applyMove = false;
								objectTemp1.collisionGantBoxeAction = true;
							}
							else
							{
								if(objectTemp1.collisionGantBoxeAction)
								{
									objectTemp2.vitesseReflechie.y = 6.0f;
									objectTemp2.vitesseReflechie.x = 1000.0f * 15.0f * objectTemp1.translationX;
									objectTemp2.vitesseReflechie.z = 1000.0f * 15.0f * objectTemp1.translationZ;
									objectTemp2.applyMove = true;
									objectTemp2.isInCollision = true;
									objectTemp1.collisionGantBoxeAction = false;
									objectTemp1.collisionGantBoxe = false;
									
									mSoundManager.playSound(6);
								}
							}
						}
						else if(objectTemp1.typeMap == objectTemp1.objetHelice)
					    {
					 	   // Each blade is a probe of 0.6 times the ball's radius, placed 0.6
					 	   // times the piece's radius from its centre at angle -rotationAngle.y in
					 	   // degrees. The latch is reset whenever the probe is clear, so each
					 	   // blade kicks once per contact.
					 	   objectHelice.rayon = objectTemp2.rayon * 0.60f;
							objectHelice.pos.x = objectTemp1.pos.x + objectTemp1.rayon * 0.60f * (float)Math.cos(-objectTemp1.rotationAngle.y * Math.PI / 180.0);
							objectHelice.pos.z = objectTemp1.pos.z + objectTemp1.rayon * 0.60f * (float)Math.sin(-objectTemp1.rotationAngle.y * Math.PI / 180.0);
							objectHelice.pos.y = objectTemp1.pos.y;
							if(!testCollisionSphereSphere(objectTemp2, objectHelice))
							{
								helice1Collision = 0;
							}
							if(testCollisionSphereSphere(objectTemp2, objectHelice) && helice1Collision == 0)
							{
								objectTemp2.vitesseReflechie.y = 10.0f;
								objectTemp2.vitesseReflechie.x = 1500.0f * objectTemp1.translationX;
								objectTemp2.vitesseReflechie.z = 1500.0f * objectTemp1.translationZ;
								objectTemp2.isInCollision = true;
										  
								mSoundManager.playSound(4);
								helice1Collision++;
							}
							// Second blade, diametrically opposite the first (angle + π). It has
							// its own latch, so both blades can kick in the same frame.
							objectHelice.pos.x = (float)(objectTemp1.pos.x + objectTemp1.rayon * 0.6f * Math.cos(-objectTemp1.rotationAngle.y * Math.PI / 180.0 + Math.PI));
							objectHelice.pos.z = (float)(objectTemp1.pos.z + objectTemp1.rayon * 0.6f * Math.sin(-objectTemp1.rotationAngle.y * Math.PI / 180.0 + Math.PI));
							objectHelice.pos.y = objectTemp1.pos.y;
							if(!testCollisionSphereSphere(objectTemp2, objectHelice))
								helice2Collision = 0;
							if(testCollisionSphereSphere(objectTemp2, objectHelice) && helice2Collision == 0)
							{
								objectTemp2.vitesseReflechie.y = 10.0f;
								objectTemp2.vitesseReflechie.x = 1500.0f * objectTemp1.translationX;
								objectTemp2.vitesseReflechie.z = 1500.0f * objectTemp1.translationZ;
								objectTemp2.isInCollision = true;
								 
								mSoundManager.playSound(4);
								helice2Collision++;
							}
				  		}
			  			else if(objectTemp1.typeMap == objectTemp1.objetCanon && canonCollision == 0)
			  			{
			  				// Requires canonCollision to be 0, and that counter is not reset here,
			  				// so after one canon kick the branch stays shut until resetScene.
			  				objectTemp2.vitesseReflechie.y = 5.0f;
							objectTemp2.vitesseReflechie.x = 1000.0f * objectTemp1.translationX;
							objectTemp2.vitesseReflechie.z = 1000.0f * objectTemp1.translationZ;
							objectTemp2.isInCollision = true;
							
							mSoundManager.playSound(4);
							canonCollision++;
			  			}
			  			else if(objectTemp1.typeMap == objectTemp1.objetGyroscope)
			  			{
			  				// Four probes in total. The outer pair sits at 0.72 times the radius,
			  				// 0.1 below the centre, and turns at twice the rate (-2 *
			  				// rotationAngle.y). The inner pair sits at 0.35 times the radius, 0.2
			  				// below, at the single rate. Each pair is diametrically opposite and
			  				// each probe has its own latch.
			  				objectGyroscope.rayon = objectTemp2.rayon * 0.60f;
							objectGyroscope.pos.x = objectTemp1.pos.x + objectTemp1.rayon * 0.72f * (float)Math.cos(objectTemp1.rotationAngle.y * -2.0f * Math.PI / 180.0);
							objectGyroscope.pos.z = objectTemp1.pos.z + objectTemp1.rayon * 0.72f * (float)Math.sin(objectTemp1.rotationAngle.y * -2.0f * Math.PI / 180.0);
							objectGyroscope.pos.y = objectTemp1.pos.y - 0.1f;
							if(!testCollisionSphereSphere(objectTemp2, objectGyroscope))
								gyroscope1Collision = 0;
							if(testCollisionSphereSphere(objectTemp2, objectGyroscope) && gyroscope1Collision == 0)
							{
								objectTemp2.vitesseReflechie.y = 10.0f;
								objectTemp2.vitesseReflechie.x = 1500.0f * objectTemp1.translationX;
								objectTemp2.vitesseReflechie.z = 1500.0f * objectTemp1.translationZ;
								objectTemp2.isInCollision = true;
								  
								mSoundManager.playSound(4);
								gyroscope1Collision++;
							}
							objectGyroscope.pos.x = objectTemp1.pos.x + objectTemp1.rayon * 0.72f * (float)Math.cos(objectTemp1.rotationAngle.y * -2.0f * Math.PI / 180.0 + Math.PI);
							objectGyroscope.pos.z = objectTemp1.pos.z + objectTemp1.rayon * 0.72f * (float)Math.sin(objectTemp1.rotationAngle.y * -2.0f * Math.PI / 180.0 + Math.PI);
							objectGyroscope.pos.y = objectTemp1.pos.y - 0.1f;
							if(!testCollisionSphereSphere(objectTemp2, objectGyroscope))
								gyroscope2Collision = 0;
							if(testCollisionSphereSphere(objectTemp2, objectGyroscope) && gyroscope2Collision == 0)
							{
								objectTemp2.vitesseReflechie.y = 10.0f;
								objectTemp2.vitesseReflechie.x = 1500.0f * objectTemp1.translationX;
								objectTemp2.vitesseReflechie.z = 1500.0f * objectTemp1.translationZ;
								objectTemp2.isInCollision = true;
								
								mSoundManager.playSound(4);
								gyroscope2Collision++;
							}
							objectGyroscope.pos.x = objectTemp1.pos.x + objectTemp1.rayon * 0.35f * (float)Math.cos(-objectTemp1.rotationAngle.y * Math.PI / 180.0);
							objectGyroscope.pos.z = objectTemp1.pos.z + objectTemp1.rayon * 0.35f * (float)Math.sin(-objectTemp1.rotationAngle.y * Math.PI / 180.0);
							objectGyroscope.pos.y = objectTemp1.pos.y - 0.2f;
							if(!testCollisionSphereSphere(objectTemp2, objectGyroscope))
								gyroscope3Collision = 0;
							if(testCollisionSphereSphere(objectTemp2, objectGyroscope) && gyroscope3Collision == 0)
							{
								objectTemp2.vitesseReflechie.y = 10.0f;
								objectTemp2.vitesseReflechie.x = 1500.0f * objectTemp1.translationX;
								objectTemp2.vitesseReflechie.z = 1500.0f * objectTemp1.translationZ;
								objectTemp2.isInCollision = true;
								
								mSoundManager.playSound(4);
								gyroscope3Collision++;
							}
							objectGyroscope.pos.x = objectTemp1.pos.x + objectTemp1.rayon * 0.35f * (float)Math.cos(-objectTemp1.rotationAngle.y * Math.PI / 180.0 + Math.PI);
							objectGyroscope.pos.z = objectTemp1.pos.z + objectTemp1.rayon * 0.35f * (float)Math.sin(-objectTemp1.rotationAngle.y * Math.PI / 180.0 + Math.PI);
							objectGyroscope.pos.y = objectTemp1.pos.y - 0.2f;
							if(!testCollisionSphereSphere(objectTemp2, objectGyroscope))
								gyroscope4Collision = 0;
							if(testCollisionSphereSphere(objectTemp2, objectGyroscope) && gyroscope4Collision == 0)
							{
								objectTemp2.vitesseReflechie.y = 10.0f;
								objectTemp2.vitesseReflechie.x = 1500.0f * objectTemp1.translationX;
								objectTemp2.vitesseReflechie.z = 1500.0f * objectTemp1.translationZ;
								objectTemp2.isInCollision = true;
								
								mSoundManager.playSound(4);
								gyroscope4Collision++;
							}

			  			}
		  			 	else if (objectTemp1.typeMap == objectTemp1.objetAimant)
		  			 	{
		  			 		// The probe is three times the ball's radius, on the far side of the
		  			 		// piece (+π). While it overlaps, each call sets a horizontal speed of
		  			 		// 5000 * translation * translationVitesse and plays the sound. y and
		  			 		// isInCollision are left as they are.
		  			 		objectAimant.rayon = objectTemp2.rayon * 3.0f;
							objectAimant.pos.x = objectTemp1.pos.x + objectTemp1.rayon * (float)Math.cos(-objectTemp1.rotationAngle.y * Math.PI / 180.0 + Math.PI);
							objectAimant.pos.z = objectTemp1.pos.z + objectTemp1.rayon * (float)Math.sin(-objectTemp1.rotationAngle.y * Math.PI / 180.0 + Math.PI);
							objectAimant.pos.y = objectTemp1.pos.y;
							if(testCollisionSphereSphere(objectTemp2, objectAimant))
							{
								objectTemp2.vitesseReflechie.x = 5000.0f * objectTemp1.translationX * objectTemp1.translationVitesse;
								objectTemp2.vitesseReflechie.z = 5000.0f * objectTemp1.translationZ * objectTemp1.translationVitesse;
								
								mSoundManager.playSound(9);
							}
		  			 	}
		  			 	else if(objectTemp1.typeMap == objectTemp1.objetTeleport && !objectTemp1.teleportEnCours)
		  			 	{
	  			 			// The teleportEnCours guard makes this fire once. The ball is frozen,
	  			 			// moved to the piece's horsSceneX/Z and lifted 0.05.
	  			 			objectTemp1.teleportEnCours = true;
	  			 			objectTemp1.teleportElevationCourant = 0.0f;
	  			 			objectTemp2.applyMove = false;
	  			 			objectTemp2.pos.x = objectTemp1.horsSceneX;
	  			 			objectTemp2.pos.z = objectTemp1.horsSceneZ;
	  			 			objectTemp2.pos.y += 0.05f;
	  			 			
	  			 			mSoundManager.playSound(10);
		  			 	}
		  			 	else if ((objectTemp1.typeMap == objectTemp1.objetBonus1000 || objectTemp1.typeMap == objectTemp1.objetBonus500
		  			 			|| objectTemp1.typeMap == objectTemp1.objetBonus200 || objectTemp1.typeMap == objectTemp1.objetBonus100)
	  			 				&& !objectTemp1.animationEnCours)
		  			 	{
		  			 		// The animationEnCours guard means each bonus sounds only once until
		  			 		// its flag is cleared.
		  			 		objectTemp1.animationEnCours = true;
		  			 		
		  			 		mSoundManager.playSound(11);
		  			 	}
		  			 	else if (objectTemp1.typeMap == objectTemp1.objetWing && !objectTemp1.wingEnCours)
		  			 	{
	  			 			// Marks both the piece and the ball, zeroes the wing timer, freezes
	  			 			// the ball and places it at the piece's horsScene x/z and the piece's
	  			 			// height.
	  			 			objectTemp1.wingEnCours = true;
	  			 			objectTemp2.wingEnCours = true;
	  			 			objectTemp1.tempsWingCourant = 0;
	  			 			objectTemp2.applyMove = false;
	  			 			objectTemp2.pos.x = objectTemp1.horsSceneX;
	  			 			objectTemp2.pos.z = objectTemp1.horsSceneZ;
	  			 			objectTemp2.pos.y = objectTemp1.pos.y;
	  			 			
	  			 			mSoundManager.playSound(14);
		  			 	}
		  			 	else if (objectTemp1.typeMap == objectTemp1.objetSuperBall && !objectTemp1.verrouObjet)
		  			 	{
	  			 			// verrouObjet locks the pickup after one use. Setting the piece's
	  			 			// superBallEnCours also keeps it out of the conversion above.
	  			 			objectTemp2.superBallEnCours = true;
	  			 			objectTemp1.superBallEnCours = true;
	  			 			objectTemp2.tempsSuperBallCourant = 0;
	  			 			objectTemp1.verrouObjet = true;
	  			 			
	  			 			mSoundManager.playSound(12);
		  			 	}
		  			 	else if (objectTemp1.typeMap == objectTemp1.objetNova && !objectTemp1.verrouObjet)
		  			 	{
	  			 			// Only sets the ball's nova flag. The conversion it triggers happens
	  			 			// in the check at the top of the loop.
	  			 			objectTemp2.novaEnCours = true;
	  			 			objectTemp1.verrouObjet = true;
	  			 			
	  			 			mSoundManager.playSound(13);
		  			 	}
					}			 		
				}
				else
				{
					// Releases the latch, but only if this piece is the one that set it, so
					// contact with another piece cannot clear it early.
					if (!testCollisionSphereSphere(objectTemp2, objectTemp1))
					{
						if(!objectTemp2.isInCollisionFinish && (objectTemp2.isInCollisionObjRef == i))
						{
							objectTemp2.isInCollisionFinish = true;
							objectTemp2.isInCollisionObjRef = -1;
						}
					}
				}
            }
			else if (objectTemp1.type == objectTemp1.BOX)
            {
				// The box test is approximate: see testCollisionSphereBox.
				if(testCollisionSphereBox(objectTemp2, objectTemp1))
				{
        			// During super ball, a touched box is turned into a bonus sphere and the ball
        			// does not bounce.
        			if(objectTemp2.superBallEnCours && !objectTemp1.superBallEnCours && objectTemp1.typeMap != objectTemp1.objetPointDepart 
					&& objectTemp1.typeMap != objectTemp1.objetPointArrivee && objectTemp1.typeMap != objectTemp1.objetSuperBall)
					{
						objectTemp1.typeMap = objectTemp1.objetBonus1000;
						objectTemp1.type = objectTemp1.SPHERE;
						objectTemp1.pos.y = objectTemp1.posSolY + 0.15f;
						objectTemp1.rayon = rayonBase;
						objectTemp1.animationEnCours = false;
						objectTemp1.superBallEnCours = true;
					}
        			else if(objectTemp2.isInCollisionFinish)
					{
						// Takes the latch for this box, so it bounces only once until the ball
						// moves clear.
						collisionSphereBox(objectTemp2, objectTemp1);
						  
						objectTemp2.isInCollisionFinish = false;
						objectTemp2.isInCollisionObjRef = i;
						
						// Replaces the y that collisionSphereBox just computed with a fixed upward
						// 5.
						objectTemp2.vitesseReflechie.y = 5.0f;
						mSoundManager.playSound(4);
					}
				}
				else
				{
					// Releases the latch when the ball leaves the box that set it.
					if (!testCollisionSphereBox(objectTemp2, objectTemp1))
					{
						if(!objectTemp2.isInCollisionFinish && (objectTemp2.isInCollisionObjRef == i))
						{
							objectTemp2.isInCollisionFinish = true;
							objectTemp2.isInCollisionObjRef = -1;
						}
					}	
				}
            } 
			
			// A black ball touching the plane in slot 1 bounces up by 10 by itself. This runs for
			// every black ball on each call, whatever happened with the ball above.
			if(objectTemp1.typeMap == objectTemp1.objetBilleNoire)
			{
				if (testCollisionSpherePlan(ObjectAll.get(1), objectTemp1))
				{	
					objectTemp1.vitesseReflechie.y = 10.0f;
					objectTemp1.isInCollision = true;
					mSoundManager.playSound(5);
				}
			}
		}

		return true;
	}	
	
	
	/**
	 * The sphere touches the plane when its distance along B's normal is within its radius and its
	 * centre is strictly inside the play rectangle. For example, with a unit normal (0, 1, 0),
	 * plane at y 0 and radius 0.12825, a centre at y 0.1 and x 1.0 gives 0.1 ≤ 0.12825, so true.
	 */
	public boolean testCollisionSpherePlan(ObjectScene objSceneA, ObjectScene objSceneB)
	{			
		// Swaps the arguments so that A is the sphere if only the second one is. The normal is
		// then read from whichever object ends up as B.
		if(objSceneA.type != objSceneA.SPHERE) 
		{
			ObjectScene ptr = objSceneA;
			objSceneA = objSceneB;
			objSceneB = ptr;
		}
		
		V1.load(objSceneA.pos);
		V1.sub(objSceneB.pos);
		V2.load(objSceneB.normal);
				
		// Absolute value, so contact counts from either side of the plane.
		float distPlanBall = Math.abs(vectorTemp.produitScalaire(V1, V2));
		
		if (distPlanBall <= objSceneA.rayon && objSceneA.pos.x < limiteX && objSceneA.pos.x > -limiteX
				&&  objSceneA.pos.z < limiteZ && objSceneA.pos.z > -limiteZ)
			return true;
		else
			return false;
	}
	
	/**
	 * Touching counts as a hit. Two radii of 0.12825 with centres 0.25 apart give 0.25 ≤ 0.2565,
	 * so true. Overwrites vectorTemp.
	 */
	public boolean testCollisionSphereSphere(ObjectScene objSceneA, ObjectScene objSceneB)
	{
		vectorTemp.init();
		vectorTemp.add(objSceneA.pos);
		vectorTemp.sub(objSceneB.pos);
		
		if (vectorTemp.module() <= objSceneA.rayon + objSceneB.rayon)
			return true;
		else
			return false;
	}

	/**
	 * Compares the centre-to-centre distance with the box's half-extent projected onto that
	 * direction plus the sphere's radius. This is an approximation, not an exact closest-point
	 * test.
	 */
	public boolean testCollisionSphereBox(ObjectScene objSceneA, ObjectScene objSceneB)
	{	
		if(objSceneA.type != objSceneA.SPHERE) 
		{
			ObjectScene ptr = objSceneA;
			objSceneA = objSceneB;
			objSceneB = ptr;
		}
			
		vNormal.load(objSceneA.pos);
		vNormal.sub(objSceneB.pos);
		
		float distA_B = (float)vNormal.module();
		
		vNormal.normaliser();
		
		// The unit direction expressed in the box's own axes. The sum of |dimension * component|
		// then gives the box's full width along that direction.
		float xDist = vectorTemp.produitScalaire(vNormal, objSceneB.vRepereX);
		float yDist = vectorTemp.produitScalaire(vNormal, objSceneB.vRepereY);
		float zDist = vectorTemp.produitScalaire(vNormal, objSceneB.vRepereZ);
		
		float longueur = Math.abs(objSceneB.dimensionX * xDist) + Math.abs(objSceneB.dimensionY * yDist) + Math.abs(objSceneB.dimensionZ * zDist);

		// With an axis-aligned 1×1×1 box and a sphere of radius 0.12825 whose centre is 0.6 along
		// x, the width is 1, so 0.6 - 0.5 - 0.12825 = -0.028 ≤ 0, which counts as contact.
		float distMin = distA_B - longueur * 0.5f - objSceneA.rayon;
		
		if(distMin <= 0.0f)
			return true;
		else
			return false;
	}
	
	/**
	 * Reflects the sphere's velocity off the plane, keeps half of the normal part, scales the
	 * result by 0.8 and flags the collision.
	 */
	public void collisionSpherePlan(ObjectScene objSceneA, ObjectScene objSceneB)		
	{	
		// The opposite of the swap in the test: after it, A is the plane and B is the sphere,
		// which is how checkCollision's (ball, plane) call arrives.
		if(objSceneA.type == objSceneA.SPHERE) 	
		{
			ObjectScene ptr = objSceneA;
			objSceneA = objSceneB;
			objSceneB = ptr;
		}
		
		vNormal.load(objSceneA.normal);		
		
		// Flips the normal so it points against the velocity, which makes the step below a true
		// mirror reflection.
		if(vectorTemp.produitScalaire(vNormal, objSceneB.vitesse) > 0)
			vNormal.produit(-1.0f);
					
		// v + 2|v·n|n reverses the normal component.
		vitesseTemp.load(vNormal);
		vitesseTemp.produit(Math.abs(vectorTemp.produitScalaire(objSceneB.vitesse, vNormal)));
		vitesseTemp.produit(2.0f);
		vitesseTemp.add(objSceneB.vitesse);
		// Subtracts half of the reflected normal speed, which halves the bounce.
		float vitesseNormale = Math.abs(vectorTemp.produitScalaire(vitesseTemp, vNormal));
		vectorTemp.load(vNormal);
		vectorTemp.produit(-1.0f);
		vectorTemp.produit(vitesseNormale - 0.5f * vitesseNormale);
		vitesseTemp.add(vectorTemp);
		
		
		// With a unit normal (0, 1, 0) and v = (1, -4, 0): the reflection gives (1, 4, 0), halving
		// gives (1, 2, 0), and 0.8 times that is (0.8, 1.6, 0), plus 0.8 times vitesseMini.
		objSceneB.vitesseReflechie.load(vitesseTemp);
		objSceneB.vitesseReflechie.add(vitesseMini);		
		objSceneB.vitesseReflechie.produit(0.8f);
		objSceneB.isInCollision = true;	
	}
	
	/**
	 * Elastic collision between two spheres of different mass. Each velocity is split into a part
	 * along the line of centres and a part perpendicular to it; only the first part is exchanged.
	 * Both reflected speeds and both flags are set. The method also overwrites V1.
	 */
	public void collisionSphereSphere(ObjectScene objSceneA, ObjectScene objSceneB)		
	{
		vDist.load(objSceneB.pos);
		vDist.sub(objSceneA.pos);
		vDist.normaliser();
		
		// U1x is A's projection onto the unit line of centres and U1y is the rest. U2x projects B
		// onto the reversed line, which gives the same vector as projecting onto the line itself.
		U1x.load(vDist);
		U1x.produit(vectorTemp.produitScalaire(vDist, objSceneA.vitesse));
		
		U1y.load(objSceneA.vitesse);
		U1y.sub(U1x);
		
		V1.load(vDist);
		V1.produit(-1.0f);
		U2x.load(V1);
		U2x.produit(vectorTemp.produitScalaire(V1, objSceneB.vitesse));
		
		U2y.load(objSceneB.vitesse);
		U2y.sub(U2x);
		
		// Expands to V1x = ((mA - mB)U1x + 2mB U2x)/(mA + mB), and V2x likewise with the roles
		// swapped. With equal masses the two normal parts simply trade places.
		vectorTemp.load(U1x);
		vectorTemp.produit(objSceneA.masse);
		V1x.load(vectorTemp);
		
		vectorTemp.load(U2x);
		vectorTemp.produit(objSceneB.masse);
		V1x.add(vectorTemp);
		
		vectorTemp.load(U1x);
		vectorTemp.sub(U2x);
		vectorTemp.produit(objSceneB.masse);
		V1x.sub(vectorTemp);
		V1x.div(objSceneA.masse + objSceneB.masse);
		
		V1y.load(U1y);
		
		vectorTemp.load(U1x);
		vectorTemp.produit(objSceneA.masse);
		V2x.load(vectorTemp);
		
		vectorTemp.load(U2x);
		vectorTemp.produit(objSceneB.masse);
		V2x.add(vectorTemp);
		
		vectorTemp.load(U2x);
		vectorTemp.sub(U1x);
		vectorTemp.produit(objSceneA.masse);
		V2x.sub(vectorTemp);
		V2x.div(objSceneA.masse + objSceneB.masse);
		
		V2y.load(U2y);
		
		// The perpendicular parts are carried over unchanged.
		objSceneA.vitesseReflechie.load(V1x);
		objSceneA.vitesseReflechie.add(V1y);
		objSceneB.vitesseReflechie.load(V2x);
		objSceneB.vitesseReflechie.add(V2y);
		objSceneA.isInCollision = true;
		objSceneB.isInCollision = true;				  
	}
	
	/**
	 * Bounces a sphere off a box. It picks a contact normal, adds a fixed impulse along the normal
	 * and the tangent when the sphere is moving toward the box, and then shifts and scales the
	 * result.
	 */
	public void collisionSphereBox(ObjectScene objSceneA, ObjectScene objSceneB)		
	{
		if(objSceneA.type != objSceneA.SPHERE) 
		{
			ObjectScene ptr = objSceneA;
			objSceneA = objSceneB;
			objSceneB = ptr;
		}
		
		// The sphere's centre, measured from the box centre along the box's axes.
		vDist.load(objSceneA.pos);
		vDist.sub(objSceneB.pos);
			  
		float xDist = vectorTemp.produitScalaire(vDist, objSceneB.vRepereX);
		float yDist = vectorTemp.produitScalaire(vDist, objSceneB.vRepereY);
		float zDist = vectorTemp.produitScalaire(vDist, objSceneB.vRepereZ);
		
		float demiDimX = objSceneB.dimensionX * 0.5f;
		float demiDimY = objSceneB.dimensionY * 0.5f;
		float demiDimZ = objSceneB.dimensionZ * 0.5f;
		
		// When the centre lies within two of the slabs, the normal is the third axis. It is
		// positive only if the centre is past the positive face; otherwise it is negative. The
		// slabs are tested in the order x, y, z.
		if((Math.abs(yDist) < demiDimY && Math.abs(zDist) < demiDimZ))
		{
			if(xDist > demiDimX)
				vNormal_A.load(objSceneB.vRepereX);
			else			
			{
				vNormal_A.load(objSceneB.vRepereX);
				vNormal_A.produit(-1.0f);
			}
		}
		else if((Math.abs(xDist) < demiDimX && Math.abs(zDist) < demiDimZ))
		{
			if(yDist > demiDimY)
				vNormal_A.load(objSceneB.vRepereY);
			else			
			{
				vNormal_A.load(objSceneB.vRepereY);
				vNormal_A.produit(-1.0f);
			}
		}
		else if((Math.abs(xDist) < demiDimX && Math.abs(yDist) < demiDimY))
		{
			if(zDist > demiDimZ)	
				vNormal_A.load(objSceneB.vRepereZ);		
			else			
			{
				vNormal_A.load(objSceneB.vRepereZ);
				vNormal_A.produit(-1.0f);
			}
		}
		else
		{
			// Edge or corner region: the normal points straight from the box centre to the sphere.
			vNormal_A.load(vDist);
			vNormal_A.normaliser();
		}
		
		// The contact point relative to the sphere's centre, split into normal and tangent parts.
		// This point lies along the normal, so the tangent part is zero apart from rounding.
		vColPtA.load(vNormal_A);
		vColPtA.produit(-objSceneA.rayon);
		
		vColPtA_N.load(vNormal_A);
		vColPtA_N.produit(vectorTemp.produitScalaire(vColPtA, vNormal_A));
		
		vColPtA_T.load(vColPtA);
		vColPtA_T.sub(vColPtA_N);
		
		vVitLin_A.load(objSceneA.vitesse);
		vColPtVit.load(vVitLin_A);
		
		// When the tangent part is exactly zero, the tangent comes from the velocity with its
		// normal part removed.
		if(vColPtA_T.module() != 0.0f)
		{
			vTangeante_A.load(vColPtA_T);
			vTangeante_A.normaliser();
			vTangeante_A.produit(-1.0f);
		}
		else
		{
			vTangeante_A.load(vNormal_A);
			vTangeante_A.produit(vectorTemp.produitScalaire(vColPtVit, vNormal_A) * -1.0f);
			vTangeante_A.add(vColPtVit);
			vTangeante_A.normaliser();
		}
		
		vVitReflect.load(vVitLin_A);
		
		// The impulse always has magnitude 5 along both the normal and the tangent, whatever the
		// incoming speed.
		vectorTemp.load(vNormal_A);
		vectorTemp.produit(5.0f);
		vImpulse.load(vectorTemp);
		vectorTemp.load(vTangeante_A);
		vectorTemp.produit(5.0f);
		vImpulse.add(vectorTemp);
		
		// The impulse is applied only when the sphere is moving toward the box. Otherwise its
		// velocity is kept as it is.
		if(vectorTemp.produitScalaire(vVitLin_A, vNormal_A) < 0.0f)
		{
			vVitReflect.load(vImpulse);
			vVitReflect.div(objSceneA.masse);
			vVitReflect.add(vVitLin_A);
		}
		else
			vVitReflect.load(vVitLin_A);
		
		// With unit axes, masse 1 and a top-face hit at v = (2, -3, 0): the tangent is (1, 0, 0)
		// and the impulse is (5, 5, 0). That gives (7, 2, 0), then y + 2 gives (7, 4, 0), and
		// dividing by 5 gives (1.4, 0.8, 0), ignoring vitesseMini.
		objSceneA.vitesseReflechie.load(vVitReflect);
    	objSceneA.vitesseReflechie.add(vitesseMini);
		
    	objSceneA.vitesseReflechie.y += 2.0f;
		objSceneA.vitesseReflechie.div(5.0f);
    	objSceneA.isInCollision = true;	
	}
}
