/*
 * Renders a 3D marble level with OpenGL ES 1.x and moves its animated pieces each frame. It also
 * keeps level, world and score progress in SharedPreferences. The constructor reads saved progress
 * and prepares the Scene and MapLoad. startGame calls nextLevel, which rebuilds the ball and floor
 * plane and loads the map into the shared object list. The GL thread calls onSurfaceCreated once
 * to load textures and vertex buffers, then onSurfaceChanged, then onDrawFrame repeatedly. Each
 * frame moves and draws every map object, runs one physics step, draws the floor and countdown,
 * and reports events to the UI Handler by integer message codes.
 */
package com.ValsaLix;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;
import android.os.Handler;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer that owns the game loop; per-frame state such as score, the countdown and the camera
 * offsets lives in fields shared between onDrawFrame and nextLevel.
 */
public class Affichage implements GLSurfaceView.Renderer{

	Context 	Context_Current=null;		
	static int width;
	static int height;
	SoundManager mSoundManager;
	/**
	 * Global scale factor; map sizes are stored in small units and multiplied by it before drawing
	 * or physics, e.g. the sphere radius becomes 0.0057*22.5 = 0.12825.
	 */
	float taille=22.5f;
	float rayonSphere=0.0057f;
	
	float dimensionBox=0.0075f;
	float planPositionY=0.00375f;
	float planPointX=0.22f;
	float planPointZ=0.14f;
	/**
	 * Floor height: 22.5*0.007 = 0.1575. It is used for the floor draw, the ball's ground level
	 * and the reset height of moving pieces.
	 */
	float posSolInit=taille*0.007f;
	/**
	 * 0.00375 + 0.001875 = 0.005625.
	 */
	float planLateralY=planPositionY+((planPositionY)/2);
	
	Handler 	handler;                  
	ObjectScene objScene;
	Scene 		scene;	
	ObjectScene objectSceneBille;
	ObjectScene objectSceneDepart;
	ObjectScene objectSceneArrivee;
	
	ObjectLoad mObject;
	MapLoad     mapLoad;	
	
	/**
	 * Per-level counter set to 10 by nextLevel. While it is above 0 the camera follows the ball
	 * and physics runs. At 0 the end of onDrawFrame handles the loss once and sets it to -1, which
	 * selects the finish-line camera.
	 */
	int score;
	int rotationEjection=0;
	int rotationHelice=0;
	float posCamZ=0;
	float posCamX=0;	
	int decompte1=0;
	int decompte10=0;
	/**
	 * Value shown by the two-digit countdown; nextLevel sets it to 90 and the loss path sets it to
	 * -1.
	 */
	int timerCountVal=0;	
	/**
	 * True while a wing ride is in progress; it switches the camera to the wing view and zeroes
	 * posCamX/posCamZ each frame.
	 */
	boolean wingCommand=false;
	/**
	 * Chooses between the ball-following camera (true) and the fixed overview camera (false) when
	 * score is positive.
	 */
	boolean zoomIn=true;
	
	float posDecomptX=0;
	float posDecomptZ=0;	
	/**
	 * Height at which a rising bonus disk stops being drawn and awards its points.
	 */
	float bonusLimitY=1.0f;
	/**
	 * Steering inputs read during a wing glide; each frame moves the wing and ball by 0.005 times
	 * these values.
	 */
	float wingZ=0;
	float wingX=0;	
	boolean Game_Over=false;
	int scoreTotal=0;
	int levelCourant=1;
	int worldCourant=1;
	int levelMax=0;
	
	//#  Game Menu
	boolean modePauseActif=false;
	boolean vbo_free=false;
	/**
	 * One-shot guard so that the level-complete or game-end messages are sent only once while
	 * scene.levelNext stays true.
	 */
	boolean finPartie=false;

	
	
	SharedPreferences preference;
	
	/**
	 * Stores the screen size in static fields that onSurfaceChanged uses, loads saved progress,
	 * and sets up the Scene and MapLoad before any GL call.
	 */
	public Affichage(Context context,int screen_width, int screen_height,SharedPreferences pref,Handler handlerMsg,SoundManager soundManager) {		
		
		Context_Current=context;
		width=screen_width;
		height=screen_height;	
		preference=pref;
		handler=handlerMsg;
		
		try {mObject      =new ObjectLoad(Context_Current);} catch (Exception e) {}
		
		mSoundManager=soundManager;		 
		// Saved progress keys; without saved data the player starts at score 0, level 1, world 1.
		scoreTotal=preference.getInt("score", 0);
		levelCourant=preference.getInt("level",1);
		worldCourant=preference.getInt("world", 1);
		
		scene=new Scene();
		// Physics time step. The teleport and wing releases give the ball twice this value.
		scene.dtTime=0.002f;
		scene.mSoundManager=mSoundManager;
		
		
		// MapLoad receives the floor height, ball radius and plane half-sizes in scaled units so
		// loaded objects match the geometry that nextLevel builds.
		mapLoad=new MapLoad();
		mapLoad.posInitY=posSolInit;
		mapLoad.rayonBase=rayonSphere*taille;
		mapLoad.teetWidth=planPointX*taille;
		mapLoad.teetHeigh=planPointZ*taille;	
		mapLoad.init(Context_Current);
		// MapLoad gets a reference to the scene's own object list, so objects it loads are the
		// ones Scene simulates and onDrawFrame draws.
		mapLoad.ObjectMapArray=scene.ObjectAll;
	}
	
	/**
	 * Starts the music for the current world (track worldCourant+1) and then builds the level held
	 * in levelCourant.
	 */
	public void startGame()
	{
		mSoundManager.playMusic(worldCourant+1);
		nextLevel();
	}
	
	//set des textures
	 static int Texture_Sol=0;
	 static int Texture_Bloc_Contour=1;
	 static int Texture_Sphere=2;
	 static int Texture_Box=3;
	 static int Texture_Arrivee=4;
	 static int Texture_Depart=5;
	 static int Texture_BilleNoire=6;
	 static int Texture_GantBoxe=7;
	 static int Texture_Eject=8;
	 static int Texture_Ombre=9;
	 static int Texture_Helice_Part1=10;
	 static int Texture_Helice_Part2=11;
	 static int Texture_Canon=12;
	 static int Texture_Canon_Boule=13;
	 static int Texture_Gyroscope_Part1=14;
	 static int Texture_Gyroscope_Part2=15;
	 static int Texture_Aimant_Part1=16;
	 static int Texture_Aimant_Part2=17;
	 static int Texture_Bonus_1000=18;
	 static int Texture_Bonus_500=19;
	 static int Texture_Bonus_200=20;
	 static int Texture_Bonus_100=21;
	 static int Texture_Teleport=22;
	 /**
	  * Digit textures occupy consecutive slots 23 to 32 with no constants of their own; the
	  * countdown adds a digit 0-9 to this base.
	  */
	 static int Texture_Chiffre0=23;
	 static int Texture_Wing_Part1_Base=33;
	 static int Texture_Wing_Part2_Helice=34;
	 static int Texture_SuperBall=35;
	 static int Texture_Nova=36;
	 /**
	  * Must equal the number of entries in texture_res and of generated GL texture names; 37 here.
	  */
	 static int Texture_Total=37;
	 
	 //Tableau de definition des textures
	 static int[] textures=new int[Texture_Total];
	 /**
	  * Drawable resource names, in the same order as the Texture_ indices above; onSurfaceCreated
	  * resolves each name with getIdentifier.
	  */
	 static String[] texture_res={
		    "teet_texture_01_sol_zn",
		    "teet_texture_02_bloc_contour_z",
		    "teet_texture_03_sphere_z",
		    "teet_texture_04_box_z",
		    "teet_texture_05_01_arrivee_zn",
		    "teet_texture_05_02_depart_zn",
		    "teet_texture_05_03_bille_noire_zn",
		    "teet_texture_05_04_gant_boxe_zn",
		    "teet_texture_05_05_eject_zn",
		    "teet_texture_05_06_ombre",
		    "teet_texture_05_07_helice_part1",
		    "teet_texture_05_08_helice_part2",
		    "teet_texture_05_09_canon_v2",
		    "teet_texture_05_10_canon_boule",
		    "teet_texture_05_11_gyroscope_part1",
		    "teet_texture_05_12_gyroscope_part2",
		    "teet_texture_05_13_aimant_part1",
		    "teet_texture_05_14_aimant_part2",
		    "teet_texture_05_15_bonus_1000",
		    "teet_texture_05_16_bonus_500",
		    "teet_texture_05_17_bonus_200",
		    "teet_texture_05_18_bonus_100",
		    "teet_texture_05_19_teleport",
		    "teet_texture_05_20_chiffre_0",
		    "teet_texture_05_21_chiffre_1",
		    "teet_texture_05_22_chiffre_2",
		    "teet_texture_05_23_chiffre_3",
		    "teet_texture_05_24_chiffre_4",
		    "teet_texture_05_25_chiffre_5",
		    "teet_texture_05_26_chiffre_6",
		    "teet_texture_05_27_chiffre_7",
		    "teet_texture_05_28_chiffre_8",
		    "teet_texture_05_29_chiffre_9",
		    "teet_texture_05_30_wing_part1_base",
		    "teet_texture_05_31_wing_part2_helice",
		    "teet_texture_05_32_superball",
		    "teet_texture_05_33_nova"		    
	 };
	 //////////////////////////////////////////////	 
	 static int Object_Sol=0;
	 /**
	  * Model ids passed to mObject.Draw; they form a separate numbering from the texture indices.
	  */
	 static int Object_Bloc_Contour=1;
	 static int Object_Sphere=2;
	 static int Object_Box=3;
	 static int Object_Disque=4;
	 static int Object_BilleNoire=5;
	 static int Object_GantBoxe=6;
	 static int Object_Helice_Part1=7;
	 static int Object_Helice_Part2=8;
	 static int Object_Canon=9;
	 static int Object_Canon_Boule=10;
	 static int Object_Gyroscope_Part1=11;
	 static int Object_Gyroscope_Part2=12;
	 static int Object_Aimant_Part1=13;
	 static int Object_Aimant_Part2=14;
	 static int Object_Teleport=15;
	 static int Object_Wing_Part1_Base=16;
	 static int Object_Wing_Part2_Helice=17;
	 
	 
	 Bitmap bitmap;
	 /**
	  * frame counts frames since the timestamp in fps; both are updated only while not paused.
	  */
	 static int frame=0;
	 static long fps;
	 
	 /**
	  * Runs on the GL thread when a context is created. It uploads all textures and the vertex
	  * buffers, so it must complete before onDrawFrame uses textures[] or mObject.
	  */
	 @Override
	 public void onSurfaceCreated(GL10 gl, EGLConfig config) {	
		 
    	    // Allocates one GL texture name per slot; textures[i] is then filled from
    	    // texture_res[i].
    	    gl.glGenTextures(Texture_Total, textures, 0); 	    	    
    	    for(int i=0;i<Texture_Total;i++)
    	    {
    	    	    gl.glDisable(GL10.GL_DITHER);
	    	        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT,GL10.GL_FASTEST);
	    	        gl.glShadeModel(GL10.GL_SMOOTH);
	    	        gl.glEnable(GL10.GL_DEPTH_TEST); 
	    	        gl.glEnable(GL10.GL_TEXTURE_2D);   	            	           
	    	        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[i]);	    	    
	    	        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_NEAREST); 
	    	        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,GL10.GL_LINEAR);	    	    	
    	    
    	        // The floor and sphere textures can be replaced by an image file whose path is
    	        // stored under the keys "Sol" or "Bille"; "-1" is the default that means no custom
    	        // file.
    	        if(!preference.getString("Sol", "-1").equals("-1") && i==Texture_Sol) {bitmap=BitmapFactory.decodeFile(preference.getString("Sol",""));}
    	        else	
    	        if(!preference.getString("Bille", "-1").equals("-1") && i==Texture_Sphere) {bitmap=BitmapFactory.decodeFile(preference.getString("Bille",""));}
    	        else
	    	        {	
	    	        bitmap=BitmapFactory.decodeResource(Context_Current.getResources(),
		              		 Context_Current.getResources().
		              		 getIdentifier(texture_res[i], "drawable", "com.ValsaLix"));
	    	        }
    	        // If a custom file fails to decode, BitmapFactory returns null, so the packaged
    	        // drawable with the same index is loaded instead.
    	        if(bitmap==null){bitmap=BitmapFactory.decodeResource(Context_Current.getResources(),
		              		 Context_Current.getResources().
		              		 getIdentifier(texture_res[i], "drawable", "com.ValsaLix"));}
    	    	    	    
    	        // Copies the bitmap into the bound GL texture; after that the Java-side bitmap can
    	        // be recycled to free its memory.
    	        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0,bitmap,0);	    	     
				bitmap.recycle();	
    	    }
    	    // Vertex buffers are created after the textures and need the live GL context, which is
    	    // why this is done here and not in the constructor.
    	    mObject.initVBO(gl);
    	    bitmap=null;    	    
    
        	gl.glDisable(GL10.GL_DITHER);
        	gl.glEnable(GL10.GL_TEXTURE_2D);        
        	gl.glShadeModel(GL10.GL_SMOOTH);
        	gl.glClearColor(0, 0, 0, 1);
        	gl.glClearDepthf(1.0f);
        	gl.glEnable(GL10.GL_DEPTH_TEST);
        	gl.glDepthFunc(GL10.GL_LEQUAL);
        	gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT,GL10.GL_NICEST);
    
    }
    /**
     * Sets the projection for the width and height given to the constructor; the w and h arguments
     * are not read.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {
        // Keeps the aspect ratio division below from dividing by zero.
        if (height == 0) { height = 1; }       
        gl.glViewport(0, 0,width, height);         
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // 45 degree field of view with near and far planes at 0.1 and 1200.
        GLU.gluPerspective(gl, 45.0f, ((float)width / (float)height), 0.1f, 1200.0f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();         
        
        
        gl.glEnable(GL10.GL_LIGHT0);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glShadeModel(GL10.GL_SMOOTH);        
        // Alpha test drops fully transparent texels (alpha must be greater than 0), and blending
        // mixes partly transparent ones over what is already drawn.
        gl.glEnable(GL10.GL_ALPHA_TEST);       
		gl.glAlphaFunc (GL10.GL_GREATER, 0.0f);
		gl.glEnable (GL10.GL_BLEND);
		gl.glBlendFunc (GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
    }
	/**
	 * Called once per frame. It checks level completion, places the camera, updates and draws each
	 * object, steps the physics, and draws the floor and countdown. Animation counters advance
	 * only while not paused.
	 */
	@Override
	public void onDrawFrame(GL10 gl) {		
		
	
		// Simple frame counter: the timestamp is taken when frame is 0, and frame is reset once
		// more than 1000 ms have passed since that timestamp.
		if(!modePauseActif && frame==0)fps=System.currentTimeMillis();
		if(!modePauseActif)++frame;
		if(!modePauseActif && System.currentTimeMillis()-fps>1000)frame=0;
		
		// Message 26 is sent on every frame while the level is marked finished; the messages below
		// are sent only once because of finPartie.
		if (scene.levelNext)
		{
			handler.sendEmptyMessage(26);
			
			// Game-end branch: the current level equals the map's last level and is above 10. It
			// switches to track 1, saves the total score and sends message 7.
			if(levelCourant==levelMax && levelCourant>10){
				         if(!finPartie)
				         {
				        	 mSoundManager.playMusic(1); 
				        	 SharedPreferences.Editor editor=preference.edit();				        	 
		 			         editor.putInt("score",scoreTotal);
		 			         editor.commit();
				        	 handler.sendEmptyMessage(7);
						  	 finPartie=true;
				         }
			}
			else
			{
				 if(!finPartie)
				 {
					 handler.sendEmptyMessage(6);	 
					 finPartie=true;
					 // After levels 3, 6, 9 and so on, message 27 is also sent.
					 if(levelCourant %3==0)handler.sendEmptyMessage(27);
				 }
			}
		}
		
		
		

		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl.glLoadIdentity();       
        
        
        // Following camera: the ball is drawn at twice its x/z position, so the eye sits at
        // 2*x+posCamX, 3 units above the ball and 5 units toward +z, looking at a point 1 unit
        // above it.
        if(wingCommand==false && score>0 && zoomIn)
	    {
	    GLU.gluLookAt(gl,
	    		objectSceneBille.pos.x*2+posCamX,
	    		objectSceneBille.pos.y+3,
	    		objectSceneBille.pos.z*2+5+posCamZ,
	    		objectSceneBille.pos.x*2+posCamX,
	    		objectSceneBille.pos.y+1,
	    		objectSceneBille.pos.z*2,
	    		0,1,0);
	    }
	    else if(wingCommand==false && score>0 && !zoomIn)
	    {
	    // Fixed overview camera at (0,3,10) looking at (0,1,0).
	    GLU.gluLookAt(gl,
	    		0,
	    		3,
	    		10,
	    		0,
	    		1,
	    		0,
	    		0,1,0);
	    }
	    else if(wingCommand==true && score>0){
	    
	    	// Same as the following camera, except that posCamZ also shifts the look-at point.
	    	GLU.gluLookAt(gl,
	        		objectSceneBille.pos.x*2+posCamX,
	        		objectSceneBille.pos.y+3,
	        		objectSceneBille.pos.z*2+5+posCamZ,
	        		objectSceneBille.pos.x*2+posCamX,
	        		objectSceneBille.pos.y+1,
	        		objectSceneBille.pos.z*2+posCamZ,
	        		0,1,0);
	    }
	    else if(score==-1){
        	
        	// Used after a loss (score -1): looks at the finish disk from 4 units in front of it
        	// at the same height. A score of exactly 0 sets no camera for that frame.
        	GLU.gluLookAt(gl,
        		objectSceneArrivee.pos.x*2,
        		objectSceneArrivee.pos.y+1,
        		objectSceneArrivee.pos.z*2+4,
        		objectSceneArrivee.pos.x*2,
        		objectSceneArrivee.pos.y+1,
        		objectSceneArrivee.pos.z*2,
        		0,1,0);                
	    }

        			      
       //Mise a jour des objets    
     
		for(int j=0;j<=scene.nbrElementMap;j++)
	    {	
			// The loop bound is inclusive, so nbrElementMap must be the last valid index. Index 0
			// is the ball, 1 the floor plane, and 2 and 3 the start and finish as set up by
			// nextLevel.
			objScene  =scene.ObjectAll.get(j);
			// The physics plane has no mesh; the visible floor is drawn separately after the loop.
			if(objScene.type==objScene.PLAN)
			{
				
			}
			else
			{
				gl.glPushMatrix();
				    
				// Index 0 is the ball. Its super-ball effect counts frames and ends when
				// tempsSuperBallMax is reached, which stops looped sound 12.
				if(j==0)
				{
					gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[Texture_Sphere]);					
					if(objScene.superBallEnCours)
					{
						objScene.tempsSuperBallCourant++;	
						if(objScene.tempsSuperBallCourant>=objScene.tempsSuperBallMax)
						{
							objScene.superBallEnCours=false;   
							mSoundManager.stopLoopSound(12);
						}
					}
				}
				else if (objScene.typeMap==mapLoad.objetBloc || objScene.typeMap==mapLoad.objetBlocTranslation || objScene.typeMap==mapLoad.objetBlocRotation)
				{
					gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[Texture_Box]);
				}
				else if (objScene.typeMap==mapLoad.objetPointDepart)gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[Texture_Depart]);
				else if(objScene.typeMap==mapLoad.objetPointArrivee)gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[Texture_Arrivee]);
				else if(objScene.typeMap==mapLoad.objetBilleNoire)gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[Texture_BilleNoire]);
				else if(objScene.typeMap==mapLoad.objetGantBoxe)gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[Texture_GantBoxe]);
				else if(objScene.typeMap==mapLoad.objetEjection)gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[Texture_Eject]);
				else if(objScene.typeMap==mapLoad.objetBonus1000)gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[Texture_Bonus_1000]);
				else if(objScene.typeMap==mapLoad.objetBonus500)gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[Texture_Bonus_500]);
				else if(objScene.typeMap==mapLoad.objetBonus200)gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[Texture_Bonus_200]);
				else if(objScene.typeMap==mapLoad.objetBonus100)gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[Texture_Bonus_100]);
				else if(objScene.typeMap==mapLoad.objetHelice)gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[Texture_Helice_Part1]);
				else if(objScene.typeMap==mapLoad.objetCanon)gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[Texture_Canon_Boule]);
				else if(objScene.typeMap==mapLoad.objetGyroscope)gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[Texture_Gyroscope_Part1]);
				else if(objScene.typeMap==mapLoad.objetAimant)gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[Texture_Aimant_Part2]);
				else if(objScene.typeMap==mapLoad.objetTeleport)gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[Texture_Teleport]);
				else if(objScene.typeMap==mapLoad.objetWing)gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[Texture_Wing_Part1_Base]);
				else if(objScene.typeMap==mapLoad.objetSuperBall && !objScene.verrouObjet)gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[Texture_SuperBall]);				
				else if(objScene.typeMap==mapLoad.objetNova && !objScene.verrouObjet)gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[Texture_Nova]);
				
				//modification de la posiion de l'element 
				if(objScene.typeMap==mapLoad.objetBlocRotation)
				{
					// Rotating block: directionCount is an angle in degrees that goes back to 0
					// once it passes 360, and the block moves on a circle of radius rotationRayon
					// around horsSceneX/horsSceneZ.
					if(!modePauseActif)
					{
						objScene.directionCount+=objScene.rotationVitesse;					
						if(objScene.directionCount>360)objScene.directionCount=0;											
						// Example: at directionCount 90 the cosine is 0 and the sine is 1, so the
						// block sits at the center's x, rotationRayon further along z.
						objScene.pos.x=objScene.horsSceneX+(float)(objScene.rotationRayon*Math.cos(objScene.directionCount*Math.PI/180));
						objScene.pos.z=objScene.horsSceneZ+(float)(objScene.rotationRayon*Math.sin(objScene.directionCount*Math.PI/180));
					}
				}
				else if(objScene.typeMap==mapLoad.objetBlocTranslation)
				{
					// Sliding block: directionCount runs back and forth between 0 and 100. Its
					// direction flips once it goes past either bound, and the position moves by
					// translationX/Z times the direction and speed.
					if(!modePauseActif)
					{
						// The speed is cast to int, so a translationVitesse of 0.8 becomes 0 and
						// the block does not move; speeds of 1 or more move in whole steps.
						objScene.directionCount+=objScene.directionSens*(int)objScene.translationVitesse;						
						if(objScene.directionCount>100)objScene.directionSens*=-1;
						else if(objScene.directionCount<0)objScene.directionSens*=-1;						
						objScene.pos.x+=objScene.translationX*objScene.directionSens*(int)objScene.translationVitesse;
						objScene.pos.z+=objScene.translationZ*objScene.directionSens*(int)objScene.translationVitesse;
					}
				}
				else if(objScene.typeMap==mapLoad.objetGantBoxe)
				{
					// While collisionGantBoxeAction is set, the glove moves 50 times its
					// translation vector each unpaused frame.
					if(!modePauseActif)
					{	
						if(objScene.collisionGantBoxeAction)
						{
							objScene.pos.x+=objScene.translationX*50;
						    objScene.pos.z+=objScene.translationZ*50;
						}
					}
				}
				else if(objScene.typeMap==mapLoad.objetCanon)
				{   
					// Cannonball cycle: at count 0 it plays sound 8 and clears
					// scene.canonCollision. The count then grows by the int speed, and past 150
					// the ball returns to its launch point.
					if(!modePauseActif)
					{
						if(objScene.directionCount==0){mSoundManager.playSound(8);scene.canonCollision=0;}							
						objScene.directionCount+=(int)objScene.translationVitesse;						
						// After the reset the ball still moves one step in the same frame, because
						// the movement lines below run unconditionally.
						if(objScene.directionCount>150)
						{
							objScene.directionCount=0;
							objScene.pos.x=objScene.horsSceneX;
							objScene.pos.z=objScene.horsSceneZ;
							objScene.pos.y=posSolInit+0.15f;
						}						
						objScene.pos.x+=objScene.translationX*(int)objScene.translationVitesse;
						objScene.pos.z+=objScene.translationZ*(int)objScene.translationVitesse;
					}
				}
				else if(objScene.typeMap==mapLoad.objetTeleport)
				{
					// Teleport pad, in three phases: it rises 0.01 per frame carrying the ball up
					// to teleportElevationMax, then glides 100 frames along its translation vector
					// carrying the ball, then resets and releases the ball.
					if(!modePauseActif)
					{
						if(objScene.teleportEnCours)
						{
								if(objScene.teleportElevationCourant < objScene.teleportElevationMax){
									
									objScene.teleportElevationCourant+=0.01f;
									objScene.pos.y+=0.01f;
									objectSceneBille.pos.y+=0.01f;
									objScene.directionCount=0;
								}
							else if(objScene.teleportElevationCourant >objScene.teleportElevationMax && objScene.directionCount<100)
							{
								objScene.pos.x+=objScene.translationX;
								objScene.pos.z+=objScene.translationZ;
								objectSceneBille.pos.x+=objScene.translationX;
								objectSceneBille.pos.z+=objScene.translationZ;
								objScene.directionCount++;
							}
							else if(objScene.directionCount>=100)
							{
								// The pad returns home at floor height + 0.1. The ball resumes
								// physics from where it now is, with its initial and reflected
								// velocities cleared and its time step doubled.
								objScene.teleportEnCours=false;
								objScene.pos.x=objScene.horsSceneX;
								objScene.pos.z=objScene.horsSceneZ;
								objScene.pos.y=posSolInit+0.1f;
								objScene.teleportElevationCourant=0;
								objScene.directionCount=0;
								
								objectSceneBille.applyMove=true;
								objectSceneBille.dt=scene.dtTime*2f;
								
								// posInit must be taken from the current position so the ball's
								// motion restarts here and not from where it started before the
								// ride.
								objectSceneBille.posInit.load(objectSceneBille.pos);
								objectSceneBille.vitesseInit.init();
								objectSceneBille.vitesseReflechie.init();	
								
								mSoundManager.playSound(10);
							}
						}
					}
				}
				else if(objScene.typeMap==mapLoad.objetWing)
				{
					// Wing ride, in three phases: it climbs 0.01 per frame while drifting 0.005 in
					// +x, then is steered by wingX/wingZ for tempsWingMax frames, then resets and
					// releases the ball as the teleport does.
					if(!modePauseActif)
					{
						if(objScene.wingEnCours)
						{
								if(objScene.wingElevationCourant < objScene.wingElevationMax)
								{									
									objScene.wingElevationCourant+=0.01f;
									objScene.pos.y+=0.01f;
									objScene.pos.x+=0.005f;
									objectSceneBille.pos.y+=0.01f;
									objectSceneBille.pos.x+=0.005f;
									objScene.tempsWingCourant=0;
									// Setting wingCommand during the climb switches the camera to
									// the wing view for the whole ride.
									wingCommand=true;
								}
							else if(objScene.wingElevationCourant >objScene.wingElevationMax && objScene.tempsWingCourant<objScene.tempsWingMax)
							{
								objScene.tempsWingCourant++;
								objScene.pos.x+=wingX*0.005f;
								objScene.pos.z+=wingZ*0.005f;
								objectSceneBille.pos.x+=wingX*0.005f;
								objectSceneBille.pos.z+=wingZ*0.005f;
							}							
							else if(objScene.tempsWingCourant>=objScene.tempsWingMax)
							{ 
								// wingCommand is cleared here so the camera goes back to the
								// normal views; sound 14 marks the landing.
								objScene.wingEnCours=false;
								objScene.pos.x=objScene.horsSceneX;
								objScene.pos.z=objScene.horsSceneZ;
								objScene.pos.y=posSolInit+0.05f;
								objScene.wingElevationCourant=0;
								objScene.tempsWingCourant=0;
								objectSceneBille.wingEnCours=false;
								
								objectSceneBille.applyMove=true;
								objectSceneBille.dt=scene.dtTime*2f;
								objectSceneBille.posInit.load(objectSceneBille.pos);
								objectSceneBille.vitesseInit.init();
								objectSceneBille.vitesseReflechie.init();
								wingCommand=false;    
								mSoundManager.playSound(14);
							}
						}
					}
				}
				
				// Each object is translated by pos here and again in the branches below, so it
				// appears at twice its stored position. Companion pieces, shadows and the camera
				// therefore use pos.x*2 and pos.z*2.
				gl.glTranslatef(objScene.pos.x, objScene.pos.y, objScene.pos.z);
				//rotation et Positionement de la piece
				if(objScene.typeMap==mapLoad.objetBilleNoire)
				{	
					// Black balls spin by billeNoireVitesse degrees per frame around all three
					// axes.
					objScene.billeNoireAngle+=objScene.billeNoireVitesse;
					gl.glTranslatef(objScene.pos.x, objScene.pos.y, objScene.pos.z);
					gl.glRotatef(objScene.billeNoireAngle, 1, 0, 0); 
					gl.glRotatef(objScene.billeNoireAngle, 0, 1, 0);
					gl.glRotatef(objScene.billeNoireAngle, 0, 0, 1);
					gl.glTranslatef(0, 0, 0);
				}
				else
				{
					gl.glTranslatef(objScene.pos.x, objScene.pos.y, objScene.pos.z);
					gl.glRotatef(objScene.rotationAngle.x, 1, 0, 0);				
					gl.glRotatef(objScene.rotationAngle.z, 0, 0, 1);
					gl.glTranslatef(0, 0, 0);
				}
				
				
				if(j==0)//Sphere 
				{
					// During a super-ball effect the ball also spins 50 times faster than the
					// shared rotation counter.
					if(objScene.superBallEnCours)gl.glRotatef(rotationHelice*50,0,1,1);
					
					// Uniform scale of taille times scaleRayon, matching the radius that nextLevel
					// gives the physics.
					gl.glScalef(taille*objScene.scaleRayon, taille*objScene.scaleRayon, taille*objScene.scaleRayon);
					mObject.Draw(gl, Object_Sphere);
				}
				else if (objScene.typeMap==mapLoad.objetBloc)
				{
				gl.glRotatef(90, 1, 0, 0);				
				gl.glScalef(taille*objScene.scaleDimX, taille*objScene.scaleDimY, taille*objScene.scaleDimZ);
				mObject.Draw(gl, Object_Box);
				}
				else if (objScene.typeMap==mapLoad.objetPointDepart)
				{
				gl.glRotatef(180, 1, 0, 0);
				gl.glScalef(taille*1.2f, taille*1.2f, taille*1.2f);
				mObject.Draw(gl, Object_Disque);
				}
				else if(objScene.typeMap==mapLoad.objetPointArrivee)
				{
				gl.glRotatef(180, 1, 0, 0);
				gl.glScalef(taille*1.2f, taille*1.2f, taille*1.2f);
				mObject.Draw(gl, Object_Disque);
				posDecomptX=objScene.pos.x*2;
				posDecomptZ=objScene.pos.z*2;
				}
				else if(objScene.typeMap==mapLoad.objetBilleNoire)
				{				
				gl.glScalef(taille*objScene.scaleRayon, taille*objScene.scaleRayon, taille*objScene.scaleRayon);
				mObject.Draw(gl, Object_BilleNoire);
				}
				else if(objScene.typeMap==mapLoad.objetGantBoxe)
				{   
				gl.glRotatef(180-objScene.rotationAngle.y, 0, 1, 0);
				gl.glScalef(taille, taille, taille);
				mObject.Draw(gl, Object_GantBoxe);
				}
				else if(objScene.typeMap==mapLoad.objetEjection)
				{
				// The ejection disk turns 20 degrees per frame of rotationEjection.
				gl.glRotatef(rotationEjection*20, 0, 1, 0);
				gl.glScalef(taille*1.4f, taille, taille*1.4f); 
				mObject.Draw(gl, Object_Disque);
				}
				else if(objScene.typeMap==mapLoad.objetBlocRotation)
				{
					gl.glScalef(taille*objScene.scaleDimX, taille*objScene.scaleDimY, taille*objScene.scaleDimZ);
					mObject.Draw(gl, Object_Box);
				}
				else if(objScene.typeMap==mapLoad.objetBlocTranslation)
				{
					gl.glScalef(taille*objScene.scaleDimX, taille*objScene.scaleDimY, taille*objScene.scaleDimZ);
					mObject.Draw(gl, Object_Box);
				}
				else if(objScene.typeMap==mapLoad.objetBonus1000||objScene.typeMap==mapLoad.objetBonus500||
						objScene.typeMap==mapLoad.objetBonus200||objScene.typeMap==mapLoad.objetBonus100)
				{
					// Bonus disks are drawn only below bonusLimitY; at or above it they vanish and
					// are scored further down.
					if(objScene.pos.y<bonusLimitY)
					{
						gl.glRotatef(90, 1, 0, 0);
						gl.glRotatef(rotationHelice*3, 0, 0, 1);
						gl.glScalef(taille, taille, taille);
						mObject.Draw(gl, Object_Disque);
					}
				}
				else if(objScene.typeMap==mapLoad.objetHelice)
				{   
				gl.glRotatef(rotationHelice*objScene.rotationVitesse, 0, 1, 0);
				// The displayed angle is written back to rotationAngle.y, so the object's rotation
				// state matches what is drawn; the gyroscope and magnet branches below do the
				// same.
				objScene.rotationAngle.y=rotationHelice*objScene.rotationVitesse;
				gl.glScalef(taille*objScene.scaleDimX, taille*objScene.scaleDimY, taille*objScene.scaleDimZ);
				mObject.Draw(gl, Object_Helice_Part1);
				}
				else if(objScene.typeMap==mapLoad.objetCanon)
				{   
				gl.glRotatef(180, 1, 0, 0);
				gl.glScalef(taille*objScene.scaleDimX, taille*objScene.scaleDimY, taille*objScene.scaleDimZ);
				mObject.Draw(gl, Object_Canon_Boule);
				}
				else if(objScene.typeMap==mapLoad.objetGyroscope)
				{   
				gl.glRotatef(rotationHelice*objScene.rotationVitesse, 0, 1, 0);
				objScene.rotationAngle.y=rotationHelice*objScene.rotationVitesse;
				gl.glScalef(taille*objScene.scaleDimX, taille*objScene.scaleDimY, taille*objScene.scaleDimZ);
				mObject.Draw(gl, Object_Gyroscope_Part1);
				}
				else if(objScene.typeMap==mapLoad.objetAimant){
					gl.glRotatef(-rotationHelice*objScene.rotationVitesse, 0, 1, 0);
					objScene.rotationAngle.y=-rotationHelice*objScene.rotationVitesse;
					gl.glScalef(taille*objScene.scaleDimX, taille*objScene.scaleDimY, taille*objScene.scaleDimZ);
					mObject.Draw(gl, Object_Aimant_Part2);
				}
				else if(objScene.typeMap==mapLoad.objetTeleport)
				{
				gl.glRotatef(180, 0, 1, 0);
				gl.glScalef(taille*1.2f, taille*1.2f, taille*1.2f);
				mObject.Draw(gl, Object_Teleport);	
				}
				else if(objScene.typeMap==mapLoad.objetWing)
				{
				gl.glScalef(taille*1.2f, taille*1.2f, taille*1.2f);
				mObject.Draw(gl, Object_Wing_Part1_Base);	
				}
				else if(objScene.typeMap==mapLoad.objetSuperBall && !objScene.verrouObjet)
				{
					gl.glRotatef(180, 1, 0, 0);
					gl.glRotatef(rotationHelice, 0, 1, 0);
					gl.glScalef(taille*1.3f*0.3f, taille*1.3f, taille*1.3f);
					mObject.Draw(gl, Object_Box);	
				}
				else if(objScene.typeMap==mapLoad.objetNova && !objScene.verrouObjet)
				{
					gl.glRotatef(180, 1, 0, 0);
					gl.glRotatef(rotationHelice, 0, 1, 0);
					gl.glScalef(taille*1.3f*0.3f, taille*1.3f, taille*1.3f);
					mObject.Draw(gl, Object_Box);	
				}
				
				
				
				// The main piece's matrix is popped before the companion pieces are drawn, so each
				// of them starts from the camera matrix.
				gl.glPopMatrix();
				///// Piece associe
				if(objScene.typeMap==mapLoad.objetHelice)
				{
					gl.glPushMatrix();			
					gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[Texture_Helice_Part2]);
					// Companion pieces are drawn with one translation, so they use pos*2 to line
					// up with the main piece's doubled position.
					gl.glTranslatef(objScene.pos.x*2, objScene.pos.y+0.3f, objScene.pos.z*2);
					gl.glRotatef(180, 0, 1, 0);
					gl.glRotatef(rotationHelice*20, 0, 1, 0);
					gl.glScalef(taille, taille, taille);
					mObject.Draw(gl, Object_Helice_Part2);
					gl.glPopMatrix();
				}
				if(objScene.typeMap==mapLoad.objetGyroscope)
				{
					gl.glPushMatrix();
					gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[Texture_Gyroscope_Part2]);
					gl.glTranslatef(objScene.pos.x*2, objScene.pos.y+0.5f, objScene.pos.z*2);
					gl.glRotatef(180, 0, 1, 0);
					gl.glRotatef(rotationHelice*2, 0, 1, 0);
					gl.glScalef(taille, taille, taille);
					mObject.Draw(gl, Object_Gyroscope_Part2);
					gl.glPopMatrix();
				}
				if(objScene.typeMap==mapLoad.objetCanon)
				{   
				gl.glPushMatrix();
				gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[Texture_Canon]);
				// The cannon body stands at canonBaseX/Y/Z, not at the moving cannonball, and
				// turns opposite to the ball's rotationAngle.y.
				gl.glTranslatef(objScene.canonBaseX*2, objScene.canonBaseY+0.5f, objScene.canonBaseZ*2);
				gl.glRotatef(-objScene.rotationAngle.y, 0, 1, 0);
				gl.glTranslatef(0, 0, 0);
				gl.glRotatef(180, 0, 1, 0);
				gl.glScalef(taille*objScene.scaleDimX, taille*objScene.scaleDimY, taille*objScene.scaleDimZ);
				mObject.Draw(gl, Object_Canon);
				gl.glPopMatrix();
				}

				if(objScene.typeMap==mapLoad.objetAimant)
				{		
					gl.glPushMatrix();
					gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[Texture_Aimant_Part1]);
					gl.glTranslatef(objScene.pos.x*2, objScene.pos.y+0.1f, objScene.pos.z*2);
					gl.glRotatef(180, 0, 1, 0);
					gl.glScalef(taille*objScene.scaleDimX, taille*objScene.scaleDimY, taille*objScene.scaleDimZ);
					mObject.Draw(gl, Object_Aimant_Part1);
					gl.glPopMatrix();
				}
				
				//Piece Associe aux objets
				if (j==0 && objScene.pos.y>=objScene.posSolY+0.03f)
				{				
				//ombre
				gl.glPushMatrix();			
				// The ball's shadow appears only once the ball is at least 0.03 above its ground
				// level, and it is drawn just above the floor at posSolY+0.1.
				gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[Texture_Ombre]);				
				gl.glTranslatef(objScene.pos.x*2,objScene.posSolY+0.1f, objScene.pos.z*2);
				// The shadow shrinks as the ball rises: at twice the ground height, posSolY/pos.y
				// is 0.5, giving x/z scale 22.5*0.7*0.5 = 7.875.
				gl.glScalef(taille*0.7f*objScene.posSolY/objScene.pos.y,taille, taille*0.7f*objScene.posSolY/objScene.pos.y);
				mObject.Draw(gl, Object_Disque);
				gl.glPopMatrix();
				}
				
				else if(objScene.typeMap==mapLoad.objetBilleNoire && objScene.pos.y>=objScene.posSolY+0.03f)
				{				
				//ombre
				gl.glPushMatrix();			
				gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[Texture_Ombre]);				
				gl.glTranslatef(objScene.pos.x*2,objScene.posSolY+0.1f, objScene.pos.z*2);
				gl.glScalef(objScene.scaleRayon*taille*objScene.posSolY/objScene.pos.y,taille, objScene.scaleRayon*taille*objScene.posSolY/objScene.pos.y);
				mObject.Draw(gl, Object_Disque);
				gl.glPopMatrix();	
				}
				else if(objScene.typeMap==mapLoad.objetBonus1000||objScene.typeMap==mapLoad.objetBonus500||
						objScene.typeMap==mapLoad.objetBonus200||objScene.typeMap==mapLoad.objetBonus100)
				{
					// The bonus shadow turns opposite to the disk and shrinks with height in the
					// same way as the ball's shadow.
					if(objScene.pos.y<bonusLimitY)
					{
						gl.glPushMatrix();			
						gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[Texture_Ombre]);				
						gl.glTranslatef(objScene.pos.x*2,objScene.posSolY+0.1f, objScene.pos.z*2);
						gl.glRotatef(-rotationHelice*3, 0, 1, 0);
						gl.glScalef(taille*objScene.posSolY/objScene.pos.y,taille, taille*0.5f*objScene.posSolY/objScene.pos.y);
						mObject.Draw(gl, Object_Disque);
						gl.glPopMatrix();
					}
				}
				else if(objScene.typeMap==mapLoad.objetWing)
				{
					gl.glPushMatrix();
					gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[Texture_Wing_Part2_Helice]);
					
					// During a ride the propeller is also shifted by the camera offsets, which are
					// zeroed after the loop while wingCommand is set.
					if(objScene.wingEnCours)gl.glTranslatef(objScene.pos.x*2+0.15f+posCamX, objScene.pos.y*2, objScene.pos.z*2+posCamZ);
					else gl.glTranslatef(objScene.pos.x*2+0.15f, objScene.pos.y*2, objScene.pos.z*2);
					gl.glRotatef(rotationHelice*20, 1, 0, 0);
					gl.glScalef(taille, taille, taille);
					mObject.Draw(gl, Object_Wing_Part2_Helice);
					gl.glPopMatrix();
				}				
				
				if((objScene.typeMap==mapLoad.objetBonus1000 ||
				        objScene.typeMap==mapLoad.objetBonus500 ||
				        objScene.typeMap==mapLoad.objetBonus200 ||
						objScene.typeMap==mapLoad.objetBonus100) && objScene.animationEnCours && !modePauseActif)
				{
					// An active bonus rises 0.008 per frame; starting at y 0.2, it reaches the 1.0
					// limit after 100 frames.
					if(objScene.pos.y<bonusLimitY)objScene.pos.y+=0.008f;	
				}				
				if(objScene.typeMap==mapLoad.objetBonus1000 && objScene.pos.y>=bonusLimitY && !objScene.ajoutScore)
				{
					// Each bonus adds its points only once, guarded by ajoutScore; the four types
					// add 10000, 5000, 2000 and 1000. Message 1 follows each award.
					scoreTotal+=10000;
					objScene.ajoutScore=true;	
					handler.sendEmptyMessage(1);						
				}
				if(objScene.typeMap==mapLoad.objetBonus500 && objScene.pos.y>=bonusLimitY && !objScene.ajoutScore)
				{
					scoreTotal+=5000;
					objScene.ajoutScore=true;	
					handler.sendEmptyMessage(1);						
				}
				if(objScene.typeMap==mapLoad.objetBonus200 && objScene.pos.y>=bonusLimitY && !objScene.ajoutScore)
				{
					scoreTotal+=2000;
					objScene.ajoutScore=true;	
					handler.sendEmptyMessage(1);						
				}
				if(objScene.typeMap==mapLoad.objetBonus100 && objScene.pos.y>=bonusLimitY && !objScene.ajoutScore)
				{
					scoreTotal+=1000;
					objScene.ajoutScore=true;	
					handler.sendEmptyMessage(1);						
				}
				}
	    }
		
		// Keeps the camera offsets at zero for the whole wing ride.
		if(wingCommand==true && !modePauseActif)
		{
		posCamX=0;
		posCamZ=0;
		}

		//Boucle Physique et Collision du MOTEUR
		if(!modePauseActif && !scene.levelNext && score>0)
		{
		// One physics step per unpaused frame, only while the level is running and score is
		// positive. It runs after drawing, so the positions it computes are drawn on the next
		// frame.
		scene.applyForce();
		scene.checkCollision();
		}
		//Rendu du SOL
		gl.glPushMatrix();	
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[Texture_Sol]);
		// The floor mesh is scaled to 0.99 of taille in x and z and drawn at the floor height.
		gl.glTranslatef(0, posSolInit, 0);
		gl.glScalef(taille*0.99f, taille, taille*0.99f);
		mObject.Draw(gl, Object_Sol);
		gl.glPopMatrix();  
		
		//Affichage du decompte de temps
		if(!modePauseActif)
		{
			// Splits the countdown into digits: 37 gives tens 3 and units 7. For -1, integer
			// division gives tens 0 and units -1, which is clamped to 0, so 00 is shown.
			decompte10=timerCountVal/10;
			decompte1=timerCountVal-(decompte10*10);
			if(decompte1<0)decompte1=0;
		}
		gl.glPushMatrix();	
		// Picks the digit texture by offset from Texture_Chiffre0. Both digits are drawn 1 unit
		// above the floor, 0.3 on either side of the finish disk position set in the loop.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[Texture_Chiffre0+decompte10]);
		gl.glTranslatef(posDecomptX-0.3f, posSolInit+1f, posDecomptZ);
		gl.glRotatef(180, 0, 1, 0);
		gl.glRotatef(180, 0, 0, 1);
		gl.glScalef(taille*1.5f, taille*1.5f, taille*1.5f);
		mObject.Draw(gl, Object_Box);
		gl.glPopMatrix(); 
		
		gl.glPushMatrix();	
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[Texture_Chiffre0+decompte1]);
		gl.glTranslatef(posDecomptX+0.3f, posSolInit+1f, posDecomptZ);
		gl.glRotatef(180, 0, 1, 0);
		gl.glRotatef(180, 0, 0, 1);
		gl.glScalef(taille*1.5f, taille*1.5f, taille*1.5f);
		mObject.Draw(gl, Object_Box);
		gl.glPopMatrix(); 
		
		
		if(!modePauseActif)
		{
		// Shared animation counters wrap at 360 and stop while paused; many rotations above are
		// multiples of rotationHelice.
		if(++rotationEjection==360)rotationEjection=0;
		if(++rotationHelice==360)rotationHelice=0;	
		}
		
	    // Loss handling runs once: score goes from 0 to -1 after sending message 5 and playing
	    // sound 16, and the timer goes to -1 so the digits show 00.
	    if(score==0){handler.sendEmptyMessage(5);mSoundManager.playSound(16);score=-1;timerCountVal=-1;}	      
	   
  	
	}
	
	//Passe d'un level a un autre
	public void nextLevel()
	{
		// Builds the level for levelCourant. It clears the scene, recreates the ball (index 0) and
		// floor plane (index 1), loads the map, updates the world from the level, saves progress
		// and resets the per-level counters.
		scene.resetScene();
		
		objScene  =scene.ObjectAll.get(0);    
	    objScene.resetObject(); 
	    // The ball starts 2 units up with mass 0.5; its x/z come from the start disk further down.
	    objScene.pos.initWithVector(0,2,0);
	    objScene.masse=0.5f;
	    objScene.scaleRayon=1.0f;
	    // Radius 0.0057*22.5*1.0 = 0.12825.
	    objScene.rayon=rayonSphere*taille*objScene.scaleRayon;		  	
	    objScene.type=objScene.SPHERE;	         
	     
	    objScene.posSolY=posSolInit;
	    objScene.initObject();
	    
	    
	    objScene  =scene.ObjectAll.get(1);
	    objScene.resetObject();
	    // Static floor plane with mass 0 and applyMove false, at height 0.00375*22.5 = 0.084375.
	    objScene.pos.initWithVector(0f,planPositionY*taille,0f);
	    objScene.masse=0;
	    
	    objScene.type=objScene.PLAN;
	    objScene.applyMove=false;
	    // Rectangle corners at x = ±4.95 and z = ±3.15 (0.22 and 0.14 times 22.5), all at the
	    // plane height.
	    objScene.point1.initWithVector(-planPointX*taille,planPositionY*taille,-planPointZ*taille);
	    objScene.point2.initWithVector(-planPointX*taille,planPositionY*taille,planPointZ*taille);
	    objScene.point3.initWithVector(planPointX*taille,planPositionY*taille,planPointZ*taille);
	    objScene.point4.initWithVector(planPointX*taille,planPositionY*taille,-planPointZ*taille);
	    objScene.initObject();
	    
	    // The map fills the shared object list from index 2; its element count and last level
	    // number are copied for the draw loop and the game-end test.
	    mapLoad.load(levelCourant);	
	    scene.nbrElementMap=mapLoad.nbrElementMap;
	    levelMax=mapLoad.levelMax;
	    
	    //parametrage de certains objets de reference
	    objectSceneBille=scene.ObjectAll.get(0);
	    // Indexes 2 and 3 are used as the start and finish disks, so the map must place them
	    // first.
	    objectSceneDepart=scene.ObjectAll.get(2);
	    objectSceneArrivee=scene.ObjectAll.get(3);	    
	    
	    objectSceneBille.horsSceneX=objectSceneDepart.pos.x;
		objectSceneBille.horsSceneZ=objectSceneDepart.pos.z;		  			
		objectSceneBille.posInit.x=objectSceneDepart.pos.x;
		objectSceneBille.posInit.z=objectSceneDepart.pos.z;
		
		
		// Runs when the level is above the saved one, or is the last level; a missing "level" key
		// defaults to 1000, so only the last-level test can match then. score still holds the
		// previous level's remainder here, before it is reset to 10 below.
		if(levelCourant>preference.getInt("level", 1000) || levelCourant==levelMax)
		{
			scoreTotal+=score;		   
			int tempWorld=worldCourant;
			// Each block of five levels is one world, checked from the highest bound down so the
			// last matching test wins: level 12 gives world 3, and levels above 50 keep the
			// current world.
			if(levelCourant<=50)worldCourant=10;
			if(levelCourant<=45)worldCourant=9;
			if(levelCourant<=40)worldCourant=8;
			if(levelCourant<=35)worldCourant=7;
			if(levelCourant<=30)worldCourant=6;
			if(levelCourant<=25)worldCourant=5;
			if(levelCourant<=20)worldCourant=4;
			if(levelCourant<=15)worldCourant=3;
			if(levelCourant<=10)worldCourant=2;
			if(levelCourant<=5)worldCourant=1;
			
			// The music changes only when the world number changes, to track worldCourant+1.
			if(tempWorld!=worldCourant)
			{
				mSoundManager.playMusic(worldCourant+1);	
			}
		}
		
		
		// Progress is saved with commit every time a level is built, so the preferences read at
		// startup hold the level in play.
		mSoundManager.stopAllSound();		
		SharedPreferences.Editor editor=preference.edit();
	    editor.putInt("world", worldCourant);
        editor.putInt("score",scoreTotal);
        editor.putInt("level", levelCourant);
        editor.commit();
        
        //initialisation des valeurs
        timerCountVal=90;
		score=10;	
		
		handler.sendEmptyMessage(1);
		handler.sendEmptyMessage(4);
		// One physics step is applied right away, outside the per-frame gate in onDrawFrame.
		scene.applyForce();		
	}
	
	/**
	 * Releases the vertex buffers only when vbo_free has been set, and clears the flag so they are
	 * released once per request.
	 */
	public void freeVBO()
		{
			if(vbo_free)
			{
			mObject.freeHardwareBuffers();
			vbo_free=false;
			}
		}

}
