/*
 * Holds the physics and gameplay state of one scene object: position and velocity vectors, mass,
 * collision shape and flags, and counters for its special behaviours. resetObject restores
 * defaults on an existing instance, a sphere of mass 0.5. initObject then prepares a run from the
 * current pos and shape points, and horsScene parks a sphere at a fixed spot with zero speed.
 */
package com.ValsaLix;

public class ObjectScene {
	float		rayon;
	float 		masse;
	Vector		vitesse;
	Vector		vitesseInit;
	Vector		vitesseReflechie;
	/**
	 * initObject sets the constant force to -masse*GRAVITY on y, which gives -75 for the default
	 * mass of 0.5.
	 */
	float 		GRAVITY = 150.0f; 
	Vector		acceleration;
	Vector		normal;
	float 		dt;
	Vector 		pos;
	Vector 		posInit;
	Vector 		rotationAngle;
	float 		rotationVitesse;
	float 		rotationRayon;
	/**
	 * Shape codes compared against type.
	 */
	int			PLAN = 0;
	int			BOX = 1;
	int			SPHERE = 2;
	int			type;
	Vector		vNormal;
	Vector 		forceConstante;
	boolean 	isInCollision = false;
	float 		vitesseReflechieMini = 1.f;
	float 		vitesseReflechieMax = 10.f;
	boolean		applyMove = true;
	boolean		isInCollisionFinish = true;
	int			isInCollisionObjRef = -1;		// -1 signifie personne
	/**
	 * horsScene uses scaleRayon to set a sphere's height.
	 */
	float 		scaleRayon = 1f;
	float		scaleDimX = 1f;
	float		scaleDimY = 1f;
	float		scaleDimZ = 1f;
	float 		posSolY = 0f;
	Vector 		vTemp;
	Vector 		vTemp2;
	
	int			objetPointDepart = 0;
	int			objetPointArrivee = 1;
	int			objetBloc = 2;
	int			objetBilleNoire = 3;
	int			objetBlocRotation = 4;
	int			objetBlocTranslation = 5;
	int			objetGantBoxe = 6;
	int			objetEjection = 7;
	int			objetHelice = 8;
	int			objetCanon = 9;
	int			objetGyroscope = 10;
	int			objetAimant = 11;
	int			objetTeleport = 12;
	int			objetBonus100 = 13;
	int			objetBonus200 = 14;
	int			objetBonus500 = 15;
	int			objetBonus1000 = 16;
	int			objetSuperBall = 17;
	int			objetWing = 18;
	int			objetNova = 19;
	
	Vector		point1, point2, point3, point4;
	Vector		vRepereX, vRepereY, vRepereZ;
	
	int 		typeMap = -1;
	
	boolean 	collisionGantBoxe = false;
	boolean 	collisionGantBoxeAction = false;
	
	float 		horsSceneX, horsSceneZ;
	
	int 		directionCount = 0;
	int 		directionSens = 1;
	float		translationDist;
	float 		translationX = 0.0f;
	float 		translationZ = 0.0f;
	float 		translationVitesse;
	float 		dimensionX, dimensionY, dimensionZ;

	float 		billeNoireAngle = 0f;
	float 		billeNoireVitesse = 0f;
	
	boolean 	teleportEnCours = false;
	float 		teleportElevationCourant = 0f;
	float 		teleportElevationMax = 1f;
	
	boolean 	wingEnCours = false;
	float 		wingElevationCourant = 0f;
	float 		wingElevationMax = 1f;
	int 		tempsWingMax = 300;
	int 		tempsWingCourant = 0;

	boolean 	animationEnCours = false;
	float 		animationScale = 1f;
	boolean 	ajoutScore = false;
	
	float 		canonBaseX = 0f;
	float 		canonBaseY = 0f;
	float 		canonBaseZ = 0f;
	
	boolean 	verrouObjet = false;
	boolean 	superBallEnCours = false;
	boolean 	novaEnCours = false;
	int 		tempsSuperBallMax = 300;
	int 		tempsSuperBallCourant = 0;
	
	/**
	 * Allocates every vector once; the reset methods call init on these same instances rather than
	 * creating new ones.
	 */
	public ObjectScene()
	{
		vitesse = new Vector(0.f,0.f,0.f);
		vitesseInit = new Vector(0.f,0.f,0.f);
		vitesseReflechie = new Vector(0.f,0.f,0.f);
		acceleration = new Vector(0.f,0.f,0.f);
		normal = new Vector(0.f,0.f,0.f);
		pos = new Vector(0.f,0.f,0.f);
		posInit = new Vector(0.f,0.f,0.f);
		rotationAngle = new Vector(0.f,0.f,0.f);
		vNormal = new Vector(0.f,0.f,0.f);
		forceConstante = new Vector(0.f,0.f,0.f);
		applyMove = true;
		isInCollisionFinish = true;
		isInCollisionObjRef = -1;
		vTemp = new Vector(0.f,0.f,0.f);
		vTemp2 = new Vector(0.f,0.f,0.f);
		
		point1 = new Vector(0.f,0.f,0.f);
		point2 = new Vector(0.f,0.f,0.f);
		point3 = new Vector(0.f,0.f,0.f);
		point4 = new Vector(0.f,0.f,0.f);
		vRepereX = new Vector(0.f,0.f,0.f);
		vRepereY = new Vector(0.f,0.f,0.f);
		vRepereZ = new Vector(0.f,0.f,0.f);
		typeMap = -1;
		
		animationEnCours = false;
		animationScale = 1f;
		ajoutScore = false;
		
		canonBaseX = 0f;
		canonBaseY = 0f;
		canonBaseZ = 0f;
		directionCount = 0;
	}
	
	/**
	 * Unlike the constructor, it also sets type back to SPHERE and masse to 0.5 and resets the
	 * scales, timers and feature flags. rayon, the dimensions and the horsScene coordinates are
	 * left as they were.
	 */
	public void resetObject()
	{
		vitesse.init();
		vitesseInit.init();
		vitesseReflechie.init();
		acceleration.init();
		normal.init();
		rotationAngle.init();
		pos.init();
		posInit.init();
		forceConstante.init();
		vNormal.init();
		vTemp.init();
		vTemp2.init();
		
		point1.init();
		point2.init();
		point3.init();
		point4.init();
		vRepereX.init();
		vRepereY.init();
		vRepereZ.init();
		
		dt = 0f;
		masse = 0.5f;
		isInCollision = false;
		applyMove = true;
		isInCollisionFinish = true;
		isInCollisionObjRef = -1;
	
		typeMap = -1;
		animationEnCours = false;
		animationScale = 1f;
		ajoutScore = false;

		canonBaseX = 0f;
		canonBaseY = 0f;
		canonBaseZ = 0f;
		directionCount = 0;
		collisionGantBoxe = false;
		collisionGantBoxeAction = false;
		
		directionSens = 1;
		translationX = 0.0f;
		translationZ = 0.0f;
		billeNoireAngle = 0f;
		billeNoireVitesse = 0f;
		
		verrouObjet = false;
		type = SPHERE;
		scaleRayon = 1f;
		scaleDimX = 1f;
		scaleDimY = 1f;
		scaleDimZ = 1f;
		
		teleportEnCours = false;
		teleportElevationCourant = 0f;
		teleportElevationMax = 1f;
		
		wingEnCours = false;
		wingElevationCourant = 0f;
		wingElevationMax = 1f;
		tempsWingMax = 300;
		tempsWingCourant = 0;
		
		superBallEnCours = false;
		novaEnCours = false;
		tempsSuperBallMax = 300;
		tempsSuperBallCourant = 0;
	}
	
	/**
	 * Run this after pos, type, masse and, for a plane, point1 to point3 are set: pos becomes the
	 * start position, and the constant force comes from the current mass.
	 */
	public void initObject()
	{
		vitesse.init();
		acceleration.init();
		posInit.load(pos);
		dt = 0f;
		forceConstante.initWithVector(0.f, -masse*GRAVITY, 0.f);
		if (type == PLAN)
		{
			// Calcul la normal du plan
			vTemp.add(point2);
			// The normal is built from the two edges that leave point1, point2 - point1 and point3
			// - point1.
			vTemp.sub(point1);
			vTemp2.load(point3);
			vTemp2.sub(point1);
			normal.produitVectoriel(vTemp, vTemp2);
			normal.normaliser();
			// Pas de gravite sur le PLAN
			forceConstante.init();
		}
		// A box uses world-aligned axes and, like the plane, gets no constant force, so only the
		// other types keep their weight.
		if (type == BOX)
		{
			// Axes du repere de la boite
			vRepereX.initWithVector(1f, 0f, 0f);
			vRepereX.normaliser();
			vRepereY.initWithVector(0f, 1f, 0f);
			vRepereY.normaliser();
			vRepereZ.initWithVector(0f, 0f, 1f);
			vRepereZ.normaliser();			
			forceConstante.init();
		}
	}

	/**
	 * Only a sphere is moved, to horsSceneX/horsSceneZ at three scaled radii above posSolY (rayon
	 * 0.5, scale 1, posSolY 0 gives y 1.5). Every type loses its speed, acceleration, rotation and
	 * collision flag.
	 */
	public void horsScene()
	{
		acceleration.init();
		if (type == SPHERE)
		{
			posInit.x = horsSceneX;
			posInit.y = posSolY+rayon*scaleRayon*3f;
			posInit.z = horsSceneZ;
			pos.load(posInit);
		}
		vitesse.init();
		// vitesseInit gets a small non-zero value on all axes rather than being cleared.
		vitesseInit.x = 0.1f;
		vitesseInit.y = 0.1f;
		vitesseInit.z = 0.1f;
		vitesseReflechie.init();
		rotationAngle.init();
		dt = 0f;
		isInCollision = false;
	}
}
