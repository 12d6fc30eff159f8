/*
 * Fills the scene's preallocated objects from a level file stored as a raw resource. init derives
 * the scale and offset from mapWidth, mapHeigh, teetWidth and teetHeigh. Those fields, with
 * posInitY, rayonBase and ObjectMapArray, must be set before load runs. load reads one object per
 * semicolon-separated line, with twelve fields in this order: type code, x, z, radius deformation,
 * x size, z size, mass, angle, rotation radius, rotation speed, translation speed and translation
 * distance. Each such line resets one ObjectScene, fills it by type and then calls initObject.
 */
package com.ValsaLix;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.StringTokenizer;

public class MapLoad {
	
	/**
	 * Matches the fifty entries of map_res; level numbers start at 1.
	 */
	int levelMax = 50;
	
	float mapWidth = 630;
	float mapHeigh = 400;
	float teetWidth;
	float teetHeigh;
	float coeffScreenW;
	float coeffScreenH;
	float correcScreenW;
	float correcScreenH;
	float rayonBase;
	float posInitY;
	
	/**
	 * Type codes that are compared with the first field of each level line.
	 */
	int objetPointDepart = 0;
	int objetPointArrivee= 1;
	int objetBloc= 2;
	int objetBilleNoire= 3;
	int objetBlocRotation= 4;
	int objetBlocTranslation= 5;
	int objetGantBoxe= 6;
	int objetEjection= 7;
	int objetHelice= 8;
	int objetCanon= 9;
	int objetGyroscope= 10;
	int objetAimant= 11;
	int objetTeleport = 12;
	int objetBonus100 = 13;
	int objetBonus200 = 14;
	int objetBonus500 = 15;
	int objetBonus1000 = 16;
	int objetSuperBall = 17;
	int objetWing = 18;
	int objetNova = 19;
	
	/**
	 * Raw resource names indexed by level - 1; load looks them up by name in package com.ValsaLix.
	 */
	static String[] map_res ={
		"zl001",
		"zl002",
		"zl003",
		"zl004",
		"zl005",
		"zl006",
		"zl007",
		"zl008",
		"zl009",
		"zl010",
		"zl011",
		"zl012",
		"zl013",
		"zl014",
		"zl015",
		"zl016",
		"zl017",
		"zl018",
		"zl019",
		"zl020",
		"zl021",
		"zl022",
		"zl023",
		"zl024",
		"zl025",
		"zl026",
		"zl027",
		"zl028",
		"zl029",
		"zl030",
		"zl031",
		"zl032",
		"zl033",
		"zl034",
		"zl035",
		"zl036",
		"zl037",
		"zl038",
		"zl039",
		"zl040",
		"zl041",
		"zl042",
		"zl043",
		"zl044",
		"zl045",
		"zl046",
		"zl047",
		"zl048",
		"zl049",
		"zl050"
	};
	
	/**
	 * Index of the last filled entry of ObjectMapArray; after load, entries 2 to nbrElementMap
	 * hold the level's objects.
	 */
	int nbrElementMap = 0;
	
	List<ObjectScene> ObjectMapArray;
	ObjectScene objet;
	Context context;
	
	public void init(Context contextCurrent)
	{
		context = contextCurrent;
		// Example: with teetWidth 2, coeffScreenW is 630 / 2 = 315 and correcScreenW is -1.
		coeffScreenW = mapWidth / teetWidth;
		correcScreenW = -teetWidth/2;
		coeffScreenH = mapHeigh / teetHeigh;
		correcScreenH = -teetHeigh/2;
		
	}
	
	public void load(int levelLoad)
	{
		////// LEVEL LOAD DIRECTLY FROM RESSOURCE FILE
		
		BufferedReader br = new BufferedReader(new InputStreamReader(context.getResources().openRawResource((context.getResources().getIdentifier(map_res[levelLoad-1], "raw", "com.ValsaLix")))));
		String strLine = "";
		try {
			strLine=br.readLine();
		} catch (IOException e1) {
		}
		// The counter starts at 1 and is incremented before use, so the first object lands at
		// index 2.
		nbrElementMap = 1; 
		// Counts black balls so that each one is raised more than the last: the first by 0.1, the
		// second by 0.2.
		int billeNoireNbr = 0;
		while (strLine != null)
		{
			
			// fabrication d'un objet
			StringTokenizer tokens = new StringTokenizer(strLine,";");
			// Lines with fewer than two tokens, such as blank lines, are skipped. Any other line
			// must carry all twelve fields or nextToken throws, and a type code that is not an
			// integer makes parseInt throw.
			if(tokens.countTokens() > 1)
			{
				nbrElementMap++;
				objet = ObjectMapArray.get(nbrElementMap);
				objet.resetObject();
				String typeMapStr = tokens.nextToken(";");
				objet.typeMap = Integer.parseInt(typeMapStr);
				// Codes 2, 4 and 5 become boxes and the other listed codes become spheres. Each
				// listed code except the black ball gets applyMove false, and an unlisted code
				// keeps what resetObject left.
				if(objet.typeMap == objetBloc)
				{
					objet.type = objet.BOX;
					objet.applyMove = false;
				}
				else if (objet.typeMap == objetBilleNoire)
				{
					objet.type = objet.SPHERE;
					billeNoireNbr ++;
				}
				else if (objet.typeMap == objetPointDepart || objet.typeMap == objetPointArrivee)
				{
					objet.type = objet.SPHERE;
					objet.applyMove = false;
				}
				
				else if (objet.typeMap == objetGantBoxe)
				{
					objet.type = objet.SPHERE;
					objet.applyMove = false;
				}
				
				else if (objet.typeMap == objetEjection)
				{
					objet.type = objet.SPHERE;
					objet.applyMove = false;
				}
				
				else if (objet.typeMap == objetBlocRotation)
				{
					objet.type = objet.BOX;
					objet.applyMove = false;
				}
				else if (objet.typeMap == objetBlocTranslation)
				{
					objet.type = objet.BOX;
					objet.applyMove = false;
				}
				else if (objet.typeMap == objetHelice)
				{
					objet.type = objet.SPHERE;
					objet.applyMove = false;
				}
				else if (objet.typeMap == objetBonus1000)
				{
					objet.type = objet.SPHERE;
					objet.applyMove = false;
				}
				else if (objet.typeMap == objetBonus500)
				{
					objet.type = objet.SPHERE;
					objet.applyMove = false;
				}
				else if (objet.typeMap == objetBonus200)
				{
					objet.type = objet.SPHERE;
					objet.applyMove = false;
				}
				else if (objet.typeMap == objetBonus100)
				{
					objet.type = objet.SPHERE;
					objet.applyMove = false;
				}
				else if (objet.typeMap == objetCanon)
				{
					objet.type = objet.SPHERE;
					objet.applyMove = false;
				}
				else if (objet.typeMap == objetGyroscope)
				{
					objet.type = objet.SPHERE;
					objet.applyMove = false;
				}
				else if (objet.typeMap == objetAimant)
				{
					objet.type = objet.SPHERE;
					objet.applyMove = false;
				}
				else if (objet.typeMap == objetTeleport)
				{
					objet.type = objet.SPHERE;
					objet.applyMove = false;
				}
				else if (objet.typeMap == objetWing)
				{
					objet.type = objet.SPHERE;
					objet.applyMove = false;
				}
				else if (objet.typeMap == objetSuperBall)
				{
					objet.type = objet.SPHERE;
					objet.applyMove = false;
				}
				else if (objet.typeMap == objetNova)
				{
					objet.type = objet.SPHERE;
					objet.applyMove = false;
				}
				String posXStr = tokens.nextToken(";");
				// Worked example with coeffScreenW 315 and correcScreenW -1: file x 0 gives -0.9,
				// 315 gives 0.94 - 0.9 = 0.04, and 630 gives 1.88 - 0.9 = 0.98.
				objet.pos.x = ((Float.valueOf(posXStr.trim()) / coeffScreenW)*0.94f) + correcScreenW * 0.9f ;
				objet.horsSceneX = objet.pos.x;
				
				objet.posSolY = posInitY;
				// Ground height is posInitY and objects start a quarter higher: posInitY 0.4 gives
				// pos.y 0.5, before the per-type offsets below.
				objet.pos.y = posInitY + posInitY/4;
				
				if (objet.typeMap == objetPointDepart || objet.typeMap == objetPointArrivee)
				{
					objet.pos.y -= 0.05f; //point de départ ou d'arrivée
				}
				
				else if (objet.typeMap == objetBilleNoire)
				{
					// The nth black ball is lifted by 0.1 * n, so with posInitY 0.4 the second
					// sits at 0.5 + 0.2 = 0.7.
					objet.pos.y += (0.1f*billeNoireNbr);
				}
				
				else if (objet.typeMap == objetGantBoxe)
				{
					objet.pos.y += 0.1f;
				}
				
				else if (objet.typeMap == objetEjection)
				{
					objet.pos.y -= 0.065f;
				}
				else if (objet.typeMap == objetBonus1000)
				{
					objet.pos.y += 0.1f;
				}
				else if (objet.typeMap == objetBonus500)
				{
					objet.pos.y += 0.1f;
				}
				else if (objet.typeMap == objetBonus200)
				{
					objet.pos.y += 0.1f;
				}
				else if (objet.typeMap == objetBonus100)
				{
					objet.pos.y += 0.1f;
				}
				
				else if (objet.typeMap == objetHelice)
				{
					objet.pos.y += 0.1f;
				}
				
				else if (objet.typeMap == objetCanon)
				{
				}
				
				else if (objet.typeMap == objetGyroscope)
				{
					objet.pos.y += 0.25f;
				}
				
				else if (objet.typeMap == objetAimant)
				{
				}
				else if (objet.typeMap == objetTeleport)
				{
					objet.pos.y += 0.1f;
				}
				else if (objet.typeMap == objetWing)
				{
					objet.pos.y += 0.05f;
				}
				else if (objet.typeMap == objetSuperBall)
				{
					objet.pos.y += 0.1f;
				}
				else if (objet.typeMap == objetNova)
				{
					objet.pos.y += 0.1f;
				}
				String posZStr = tokens.nextToken(";");
				// Same mapping as x, using coeffScreenH = 400 / teetHeigh and correcScreenH.
				objet.pos.z = ((Float.valueOf(posZStr.trim()) / coeffScreenH)*0.94f) + correcScreenH * 0.9f ;
				objet.horsSceneZ = objet.pos.z;
				
				String rayonDeformationStr = tokens.nextToken(";");
				objet.rayon = rayonBase;
				// The file value is relative to 20: 20 gives scale 1.0 and 30 gives 1.5. Black
				// balls then force the scale to 2.
				objet.scaleRayon = Float.valueOf(rayonDeformationStr.trim()) / 20 ;
				if(objet.typeMap == objetBilleNoire)
				{
					objet.scaleRayon = 2f;
					objet.billeNoireAngle = 0;
					objet.billeNoireVitesse = 0.5f;
				}
				// Radius multipliers: objetGantBoxe 1.5, objetHelice 5, objetGyroscope 11,
				// objetAimant 10; objetCanon stays at 1.
				if(objet.typeMap == objetGantBoxe)
				{
					objet.rayon = objet.rayon * 1.5f;
				}
				if(objet.typeMap == objetHelice)
				{
					objet.rayon = objet.rayon * 5.0f;
				}
				if(objet.typeMap == objetCanon)
				{
					objet.rayon = objet.rayon * 1;
				}
				if(objet.typeMap == objetGyroscope)
				{
					objet.rayon = objet.rayon * 11.0f;
				}
				if(objet.typeMap == objetAimant)
				{
					objet.rayon = objet.rayon * 10.0f;
				}
				
				String xDimenStr = tokens.nextToken(";");
				// Sizes are halved after scaling, both x and z are divided by coeffScreenW, and
				// dimensionY copies the x size.
				objet.dimensionX = (Float.valueOf(xDimenStr.trim()) / coeffScreenW) * 0.5f;
				objet.dimensionY = objet.dimensionX;
				String zDimenStr = tokens.nextToken(";");
				objet.dimensionZ = (Float.valueOf(zDimenStr.trim()) / coeffScreenW) * 0.5f;
				
				String masseStr = tokens.nextToken(";");
				objet.masse = Float.valueOf(masseStr.trim());
				String rotationZStr = tokens.nextToken(";");
				// The seventh field is an angle in degrees stored in rotationAngle.y; it also sets
				// the translation direction below.
				objet.rotationAngle.y = Float.valueOf(rotationZStr.trim());
				String rotationRayon = tokens.nextToken(";");
				// The radius is divided by twice the width scale, so with coeffScreenW 315 a file
				// value of 630 becomes 1.0.
				objet.rotationRayon = Float.valueOf(rotationRayon.trim()) / (coeffScreenW * 2);
				String rotationVitesse = tokens.nextToken(";");
				objet.rotationVitesse = Float.valueOf(rotationVitesse.trim());
				String translationVitesse = tokens.nextToken(";");
				objet.translationVitesse = Float.valueOf(translationVitesse.trim());
				String translationDistance = tokens.nextToken(";");
				objet.translationDist = (Float.valueOf(translationDistance.trim()) / coeffScreenW); //deplacement d'un bloc
				// The translation step is the distance resolved along the angle and divided by
				// 100. Distance 1 at 0 degrees gives translationX 0.01 and translationZ 0; at 90
				// degrees the two values swap, up to rounding.
				objet.translationX = (objet.translationDist * (float)Math.cos((objet.rotationAngle.y * Math.PI) / 180))/100 ; // en degres
				objet.translationZ = (objet.translationDist * (float)Math.sin((objet.rotationAngle.y * Math.PI) / 180))/100 ; // en degres
				
				if(objet.typeMap == objetCanon)
				{
					// Cannons copy their final position, including the height set above, into the
					// canonBase fields.
					objet.canonBaseX = objet.pos.x;
					objet.canonBaseY = objet.pos.y;
					objet.canonBaseZ = objet.pos.z;
					objet.horsSceneX = objet.pos.x;
					objet.horsSceneZ = objet.pos.z;
				}
				// Called only after every field above is set, so it sees the complete object.
				objet.initObject();
			}
		
			try {
				strLine = br.readLine();
			} catch (IOException e) {
			}
		}
		try {
			br.close();
		} catch (IOException e) {
		}
		
	}
	
}
