/*
 * Runs the game's screens from one activity: the menu, options, world, ranking, how-to-play,
 * send-score, end-game and purchase screens are each shown by swapping the content view, and play
 * happens in a GLSurfaceView drawn by an Affichage instance. Slow work runs off the UI thread: the
 * worker thread in run builds the Affichage or unpacks skin images, and AsyncTaskConnection posts
 * to a ranking server. Both report back only by sending integer codes to the single Handler, which
 * switches screens and shows dialogs. Coins, saved score, level, world, volumes, chosen skins and
 * the world-unlock flag live in the "pref" SharedPreferences, which the listeners, the Handler and
 * the worker all read and write. Accelerometer events and two Timers write straight into the
 * Affichage, Play Billing unlocks worlds, and interstitial ads grant coins.
 */
package com.ValsaLix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.InputFilter;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * As a Runnable, the activity's run method is the body of each worker thread made by initThread;
 * which job it does depends on the modeNew, modeResume and modeMAJ flags set just before the
 * thread starts.
 */
public class ValsaLix extends Activity implements Runnable {
	//Thread
	Thread thread;
	/**
	 * Created only when message 0 builds the game layout, so it stays null on every menu screen;
	 * the end-of-level messages check for null before they use it.
	 */
	GLSurfaceView mGLSurfaceView;
	/**
	 * Looked up only in message 0, so it stays null until a game has been shown; this is why
	 * onPause, onResume and onDestroy test it before they register or unregister the listener.
	 */
	SensorManager mSensorManager;
	TextView scoreTextView;
	TextView levelTextView;
	TextView worldTextView;
	TextView textViewTimeEnd;
	Button buttonContinue;
	Button buttonShowAd;
	Button buttonRetry;
	Button buttonControlPause;
	Button buttonControlExit;
	Button buttonControlJump;
	TextView textViewPause;
	ProgressBar progressBarLoading;
	ImageView imageViewJoystick;
	/**
	 * Set by viewResumeLoad and viewNewLoad, read by run to pick its job, and cleared by run once
	 * it has posted message 0.
	 */
	boolean modeResume = false;
	boolean modeNew = false;
	TextView textViewCoinValue;
	TextView textViewCoin1;
	TextView textViewCoin2;
	TextView textViewCoin3;
	ImageView imageViewCoin;
	ProgressBar progressBarLoadingCoin;
	ProgressBar progressView;
	/**
	 * Refers to this same activity; it is set in onCreate and used wherever an inner class needs a
	 * Context.
	 */
	Context context;
	/**
	 * A new instance is made for every internet check, each time with the Handler passed in.
	 */
	ConnectionAccess connectionAccess;
	/**
	 * Message 20 turns telechargementCourant / telechargementTotal into a percent for
	 * progressView; for example, 3 of 12 gives 25. The float cast keeps the integer division from
	 * truncating to 0.
	 */
	int telechargementTotal;
	int telechargementCourant;
	
	//Button menu
	static AlertDialog.Builder builder;
	/**
	 * True while the looping test sound plays; the test button, the sound checkbox and every
	 * options tab button read it so the loop can be stopped.
	 */
	boolean testSoundOn = false;
	/**
	 * The volume fields hold 0 to 1 (seek bar progress / 100). They are loaded from preferences in
	 * onCreate and written back on options exit and in onDestroy.
	 */
	float volumeSound = 1f;
	float volumeMusic = 1f;
	/**
	 * Mirrors the music checkbox so onDestroy can save the switch even after the options screen is
	 * gone.
	 */
	boolean checkBoxMusicChecked = true;
	boolean checkBoxSoundChecked = true;
	/**
	 * While this is true, the four options tab buttons ignore clicks.
	 */
	boolean customMajEnCours = false;
	Button buttonMenuHowToPlay;
	Button buttonMenuMore;
	Button buttonRankingExit;
	Button buttonSocialExit;
	Button buttonPurchaseBuy;
	Button buttonPurchaseCancel;
	Button buttonWorldUnlock;
	Button buttonEndGameRetour;
	Button buttonEndGameScore;
	Button buttonHowToPlayExit;
	Button buttonMenuNew;
	Button buttonMenuResume;
	Button buttonMenuOptions;
	Button buttonMenuWorld;
	Button buttonMenuRanking;
	Button buttonWorldExit;
	Button buttonOptionsTestSound;
	Button buttonOptionsExit;
	CheckBox checkBoxMusic;
	CheckBox checkBoxSound;
	Button buttonOptionsAudio;
	LinearLayout linearLayoutAudio;
	Button buttonOptionsInterface;
	Button buttonOptionsBille;
	Button buttonOptionsSol;
	LinearLayout linearLayoutInterface;
	LinearLayout linearLayoutBille;
	ImageView imageViewWorld03;
	ImageView imageViewWorld04;
	ImageView imageViewWorld05;
	ImageView imageViewWorld06;
	ImageView imageViewWorld07;
	ImageView imageViewWorld08;
	ImageView imageViewWorld09;
	ImageView imageViewWorld10;
	LinearLayout linearLayoutSol;
	TableRow tableRowLigne1;
	TableRow tableRowLigne2;
	SeekBar seekBarSound;
	SeekBar seekBarMusic;
	LinearLayout linearLayoutScrollInterface;
	LinearLayout linearLayoutScrollBille;
	LinearLayout linearLayoutScrollSol;
	/**
	 * Directories of skin thumbnails unpacked by run; the options screen builds one button per
	 * file in each.
	 */
	File interfaceDir;
	File billeDir;
	File solDir;
	EditText editTextSendScore;
	Button scoreButtonCancel;
	Button scoreButtonSend;
	String socialScore;
	String socialNom;
	String socialRank;
	ProgressBar progressBarSocial;
	TextView textViewSocialNom;
	TextView textViewSocialRank;
	TextView textViewSocialScore;
	TextView textViewEndGame;
	TextView textViewPrice;
	/**
	 * Lines of the ranking server response filled by postRank; message 2 reads them as alternating
	 * name and score lines.
	 */
	List<String> arrayListRanking;
	/**
	 * Lines of the score server response filled by postScore; message 3 reads the name, score and
	 * rank from fixed positions in it.
	 */
	List<String> arrayListSendScore;
	LinearLayout linearLayoutSendScore;
	LinearLayout linearLayoutSocial;
	TextView infoTextView;
	InputMethodManager inputMethodManager;
	ImageView imageViewMenuTitre;
	ImageView imageViewDegrade;
	
	//Preference
	SharedPreferences preference;
	
	//Wake Lock
	static PowerManager.WakeLock wl;
	
	//Interface image
	int interface_Joystick = 0;
	/**
	 * The interface_* values index into the sorted file list of one chosen InterfaceText
	 * subdirectory. For example, interface_Menu_Bouton = 2 takes the third file. run writes 21
	 * files into each subdirectory (InterfaceText_0 to InterfaceText_20), so each index used here
	 * falls inside 0 to 20.
	 */
	int interface_Menu_Titre = 1;
	int interface_Menu_Bouton = 2;
	int interface_Menu_Bouton_Appuie = 3;
	int interface_Menu_Degrade = 4;
	int interface_Bouton_Pause = 5;
	int interface_Bouton_Jump = 6;
	int interface_Bouton_Exit = 7;
	int interface_Status_Score = 8;
	int interface_Status_World = 9;
	int interface_Status_Level = 10;
	int interface_Rank_Contour = 13;
	int interface_Options_Detail = 14;
	int interface_Options_Ligne = 15;
	int interface_Bouton_Continue = 16;
	int interface_Pause_Texte = 17;
	int interface_Options_Detail_Pad = 19;
	/**
	 * Set from the default display in onCreate, passed to Affichage and used by optionInterface,
	 * which picks the larger panel image when both exceed 400.
	 */
	int width;
	int height;
	
	//Ads
	static int adCount;
	/**
	 * Holds the loaded interstitial until it is shown; onAdShowedFullScreenContent clears it.
	 */
	private static InterstitialAd mInterstitialAd;
	/**
	 * Ensures only one coin is granted per ad cycle started by message 27, even when the dismiss
	 * callback runs more than once.
	 */
	static boolean addGemOnce;
	/**
	 * Built and connected only in callPurchase; callPurchaseItem uses it as it stands, so the
	 * purchase screen (message 8) must have been reached through callPurchase first.
	 */
	private static BillingClient billingClient;
    
    /**
     * Set when the end-game screen appears; the next send-score result (message 3) or the
     * send-score cancel button then resets saved progress to world 1, level 1, score 0 and clears
     * it.
     */
    boolean endGameInit = false;
	
	/**
	 * Records the screen size, creates the wake lock, sound manager and shared dialog builder,
	 * starts the ads SDK, and writes defaults on the first launch. It then loads the audio
	 * settings and opens the menu.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getWidth and getHeight return the display size in its current orientation at launch.
		Display display = getWindowManager().getDefaultDisplay(); 
		width = display.getWidth();
		height = display.getHeight();

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A full wake lock keeps the screen bright during play. onResume runs after onCreate, so
		// the lock exists before its first acquire.
		wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK , "My Tag");

		preference = getSharedPreferences("pref", Activity.MODE_PRIVATE);

		// Turns off HTTP keep-alive for the whole process, which affects the server posts in
		// AsyncTaskConnection.
		System.setProperty("http.keepAlive", "false");
		context = this;
		// Billing and ads calls need an Activity; they use this field from inside anonymous
		// classes.
		activity = this;
		mSoundManager = new SoundManager(context);
		builder = new AlertDialog.Builder(this);
		// The completion callback is empty; ads are only requested later, through message 27.
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
		    @Override
		    public void onInitializationComplete(InitializationStatus initializationStatus) {
		    }
		});

		//Init initial values on the first launch
		if(preference.getBoolean("InitFirst", false) == false) {
			// The first launch is detected by a missing InitFirst flag. It seeds the volumes, both
			// switches, 10 coins and the default skin values, and sets the flag in the same commit
			// so this block runs once.
			Editor edit = preference.edit();
			edit.putFloat("musicVolume", 1f);
			edit.putFloat("soundVolume", 1f);
			edit.putBoolean("musicSwitch", true);
			edit.putBoolean("soundSwitch", true);
			edit.putBoolean("InitFirst", true);
			edit.putInt("coin", 10);
	    	// The sound manager gets the defaults directly, because the fields below are loaded
	    	// only after this block.
	    	mSoundManager.setMusicVolume(1f);
	    	mSoundManager.setSoundVolume(1f);
			// An Interface value of -1 tells every *Interface method to keep the layout's built-in
			// drawables. Bille and Sol are stored as strings because a chosen one is saved as a
			// file path.
			edit.putInt("Interface", -1);
			edit.putString("Bille", "-1");
			edit.putString("Sol", "-1");
			edit.putString("UserName", "");
			edit.commit();

			// A one-time welcome dialog; since the builder is shared, each dialog sets its
			// message, title and buttons again before create.
			builder
			.setMessage(R.string.comments)
			.setCancelable(false)
			.setTitle("Teeter 3D")
			.setNegativeButton(null, null)
			.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}								
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
		
		// The fields now mirror the stored settings, so saving them in onDestroy keeps any
		// unchanged values as they were.
		volumeMusic = preference.getFloat("musicVolume", 1f);
		volumeSound = preference.getFloat("soundVolume", 1f);
		checkBoxMusicChecked = preference.getBoolean("musicSwitch", true);
		checkBoxSoundChecked = preference.getBoolean("soundSwitch", true);

		isTablet = isTablet(this);

		// The display rotation at launch tells the sensor listener how to map the device axes onto
		// the board.
		rotNatural = getWindowManager().getDefaultDisplay().getRotation();

		// Menu music starts only when the music switch is on.
		if((preference.getBoolean("musicSwitch", true)) == true) { 
			mSoundManager.playMusic(0);
		}
		
		// The menu is the first screen every time the activity is created.
		viewMenuLoad();
	}

	static boolean isTablet = false;
	static int rotNatural = 0;
	
	/**
	 * The unlock price in currency units, derived from micros in callPurchase and shown by message
	 * 8.
	 */
	static float inAppPrice = 0;
	Activity activity;
	/**
	 * The single in-app product id; the billing code checks purchases and SKU details against it.
	 */
	static final String SKU_INAPP_01 = "valsalix.world.01";
	static final int RC_REQUEST = 10001;

	/**
	 * Masks the screen-size bits of screenLayout; LARGE and XLARGE compare as greater than or
	 * equal to LARGE and count as tablets, while SMALL and NORMAL do not.
	 */
	public static boolean isTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	// Activity Result
	@Override   
	public void onActivityResult(int requestCode, int resultCode, Intent data)  {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the billing request code hides the spinner; progressBarLoading is whichever bar the
		// last screen looked up.
		if(requestCode == RC_REQUEST) {
	    	progressBarLoading.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Each release here pairs with the acquire in onResume. The accelerometer is unregistered so
	 * the board stops tilting in the background, and the music is paused.
	 */
	@Override
	public void onPause() {
		super.onPause();

		wl.release();

		if(mSensorManager != null) {
			mSensorManager.unregisterListener(mSensorListener);
		}

		if(mSoundManager != null) {
			mSoundManager.pauseOnMusic();
		}
	}

	/**
	 * Takes the wake lock again and registers the accelerometer at the normal rate; when a game
	 * starts, message 0 registers it at the fastest rate.
	 */
	@Override
	public void onResume() {
		super.onResume();

		wl.acquire();

		if(mSensorManager != null) {
			mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor( Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_NORMAL);
		}

		if(mSoundManager != null) {
			mSoundManager.pauseOffMusic();
		}
	}

	/**
	 * Saves the audio fields, releases the music player, frees the GL buffers if they are still
	 * held, stops the sensor and both timers, and drops the worker thread.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		Editor edit = preference.edit();
		edit.putFloat("musicVolume", volumeMusic);
		edit.putFloat("soundVolume", volumeSound);
		edit.putBoolean("musicSwitch", checkBoxMusicChecked);
		edit.putBoolean("soundSwitch", checkBoxSoundChecked);
		edit.commit();
		
		// The player is nulled after release so that no later call reaches a released MediaPlayer.
		if(mSoundManager.mp!=null) {
		    mSoundManager.mp.release();
		    mSoundManager.mp = null;
	    }

		// vbo_free stops a second free when the in-game exit button has already called freeVBO.
		if(mAffichage != null && mAffichage.vbo_free == false) {
			mAffichage.freeVBO();
		}

		if(mSensorManager != null) {
			mSensorManager.unregisterListener(mSensorListener);
		}

		// cancel stops future ticks and purge removes the cancelled tasks from the timer's queue.
		if(timerCount != null) {
			timerCount.cancel();
			timerCount.purge();
		}

		if(timerJoystick != null) {
			timerJoystick.cancel();
			timerJoystick.purge();
		}

		stopThread();
	}

	/**
	 * Maps accelerometer x and y onto the scene's x and z tilt. Readings with either axis at 4
	 * m/s² or more are skipped, and so is everything while paused. For example, with a natural
	 * rotation of 0, x = 2 and y = -1 give accelerometre.x = -2 and z = -1; with a rotation of 90
	 * they give x = -1 and z = 2.
	 */
	SensorEventListener mSensorListener = new SensorEventListener() {
		public void onSensorChanged(SensorEvent se) {
			float x = se.values[0];
			float y = se.values[1];

			if(Math.abs(x) < 4f && Math.abs(y) < 4f && mAffichage.modePauseActif == false) {
				// Natural portrait and landscape devices report their axes swapped, so each case
				// feeds different axes to the scene.
				if(rotNatural == Surface.ROTATION_0 | rotNatural == Surface.ROTATION_180) {
					mAffichage.scene.accelerometre.x = -x;
	    			mAffichage.scene.accelerometre.z = y;
				}
				if(rotNatural == Surface.ROTATION_90 | rotNatural == Surface.ROTATION_270) {
					mAffichage.scene.accelerometre.x = y;
					mAffichage.scene.accelerometre.z = x;
				}
			}
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {}
	};

	/**
	 * Scheduled by message 0 to tick once a second, and cancelled on game exit, at the end of the
	 * game and in onDestroy.
	 */
	Timer timerCount;
	/**
	 * Each tick lowers the level countdown by one and sets the score to it × 4000. For example, 30
	 * left becomes 29 and a score of 116000. Ticks do nothing once the score is 0, while paused,
	 * or after the level is finished.
	 */
	class count extends TimerTask {
		public void run() {
			if(mAffichage.timerCountVal > 0 && mAffichage.score > 0 && mAffichage.modePauseActif == false && mAffichage.scene.levelNext == false) {
				mAffichage.timerCountVal--;
				mAffichage.score = mAffichage.timerCountVal * 4000;
			}
		}
	};

	/**
	 * A new joystick timer is made on each touch down and cancelled on up or cancel.
	 */
	Timer timerJoystick;
	/**
	 * A copy of the latest joystick touch, made with obtain because the system reuses the original
	 * event object.
	 */
	MotionEvent joystickEvent;
	/**
	 * Runs every 20 ms while a finger is on the joystick and applies one direction per tick: lower
	 * zone, then upper, then right, then left. In wing mode it sets a unit wing direction.
	 * Otherwise it moves the camera 0.05 per tick (2.5 per second) and flags zoomIn.
	 */
	class jostickTouch extends TimerTask {
		public void run() {
			if(mAffichage.modePauseActif == false) {
				// The vertical zones are the bottom and top quarters of the joystick image,
				// measured from its top. The camera moves back only while posCamZ is at most 4;
				// for example, 3.98 steps to 4.03 and then stops.
				if(joystickEvent.getRawY() > (imageViewJoystick.getTop() + (imageViewJoystick.getHeight() *  0.75f)) && mAffichage.posCamZ <= 4f) {
					if(mAffichage.objectSceneBille.wingEnCours) {
						mAffichage.wingZ = 1f;
						mAffichage.wingX = 0f;
					} else {
						mAffichage.posCamZ += 0.05f;
						mAffichage.zoomIn = true;
					}
				} else if(joystickEvent.getRawY() < (imageViewJoystick.getTop() + (imageViewJoystick.getHeight() * 0.25f)) && mAffichage.posCamZ > -3f) {
					if(mAffichage.objectSceneBille.wingEnCours) {
						mAffichage.wingZ = -1f;
						mAffichage.wingX = 0f;
					} else {
						mAffichage.posCamZ -= 0.05f;
						mAffichage.zoomIn = true;
					}
				} else if(joystickEvent.getRawX() > (imageViewJoystick.getWidth() * 0.75f) && mAffichage.posCamX < 6f) {
					if(mAffichage.objectSceneBille.wingEnCours) {
						mAffichage.wingX = 1f;
						mAffichage.wingZ = 0f;
					} else {
						mAffichage.posCamX +=  0.05f;
						mAffichage.zoomIn = true;
					}
				} else if(joystickEvent.getRawX() < (imageViewJoystick.getWidth() * 0.25f) && mAffichage.posCamX > -6f) {
					if(mAffichage.objectSceneBille.wingEnCours) {
						mAffichage.wingX = -1f;
						mAffichage.wingZ = 0f;
					} else {
						mAffichage.posCamX -= 0.05f;
						mAffichage.zoomIn = true;
					}
				}
				
				// Once the camera reaches its back limit outside wing mode, zoomIn is cleared.
				if(mAffichage.posCamZ >= 4f && mAffichage.objectSceneBille.wingEnCours == false) {
					mAffichage.zoomIn = false;
				}
			}
		}
	};

	/**
	 * Made in onCreate before any screen can play a sound.
	 */
	SoundManager mSoundManager;

	/**
	 * Created as a field on the UI thread, so every message is handled there, including those
	 * posted from the worker thread, the AsyncTask, billing callbacks and Affichage. Each msg.what
	 * code names one UI action: switch screen, refresh the game overlay or show an error dialog.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			//InApp Builling Error
			if(msg.what >= 11 && msg.what <= 15) {
				// Codes 11 to 15 are billing failures. Each maps to its own message string, with
				// the internet error as the fallback; after the dialog the world screen is shown
				// again.
				String strError = context.getString(R.string.InternetError);
	    	
				if(msg.what == 15) {
					strError = context.getString(R.string.MarketNonPermis);
				} else if(msg.what == 14) {
					strError = context.getString(R.string.ProductInvalid);
				} else if(msg.what == 13) {
					strError = context.getString(R.string.MarketIndisponible);
				} else if(msg.what == 12) {
					strError = context.getString(R.string.InternetError);
				} else if(msg.what == 11) {
					strError = context.getString(R.string.Annulee);
				}
	    	
				builder
				.setMessage(strError)
				.setCancelable(false)
				.setNegativeButton(null, null)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
	    					dialog.cancel();
						}			
				});
				AlertDialog alert = builder.create();
				alert.show();
	    	
	    		viewWorldLoad();
			//Load GLView
			} else if(msg.what == 0) {
				// Message 0 comes from run once an Affichage exists. The thread reference is
				// dropped first, then the game layout is built, wired to the renderer and sensor,
				// skinned, and the game and countdown timer are started.
				stopThread();

				setContentView(R.layout.gl_view);

				mGLSurfaceView = (GLSurfaceView) findViewById(R.id.glsurfaceview);

				// A fully transparent background lets the GL scene show; messages 5 and 6 darken
				// it while their overlay is up.
				mGLSurfaceView.setBackgroundColor(Color.argb(0, 0, 0, 0));

				scoreTextView = (TextView) findViewById(R.id.textViewScore);
				scoreTextView.setText(mAffichage.scoreTotal + "");

				levelTextView = (TextView) findViewById(R.id.textViewLevel);
				levelTextView.setText(mAffichage.levelCourant + "");

				worldTextView = (TextView) findViewById(R.id.textViewWorld);
				worldTextView.setText(mAffichage.worldCourant + "");

				textViewTimeEnd = (TextView) findViewById(R.id.textViewTimeEnd);
				textViewTimeEnd.setVisibility(View.INVISIBLE);

				// Continue and Retry stay hidden and unclickable until message 5 or 6 shows the
				// end-of-level overlay.
				buttonContinue = (Button)findViewById(R.id.buttonContinue);
				buttonContinue.setVisibility(View.INVISIBLE);
				buttonContinue.setClickable(false);
				buttonContinue.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
						//SOUND
						mSoundManager.playSound(0);
	    	    	
						// While worlds are locked and no coins are left, Continue shows the coin
						// count and the watch-ad button instead of going on. Otherwise one coin is
						// spent if there is any (for example, 3 becomes 2), and with worlds
						// unlocked play can go on at 0 coins.
						if((preference.getBoolean("unlockWorld", false)) == false && preference.getInt("coin", 0) <= 0) {
							progressBarLoadingCoin.setVisibility(View.INVISIBLE);
							textViewCoin1.setVisibility(View.VISIBLE);
							textViewCoin2.setVisibility(View.VISIBLE);
							textViewCoin3.setVisibility(View.VISIBLE);
							textViewCoinValue.setVisibility(View.VISIBLE);
							imageViewCoin.setVisibility(View.VISIBLE);
							buttonShowAd.setVisibility(View.VISIBLE);
							buttonShowAd.setClickable(true);
						} else {
							progressBarLoadingCoin.setVisibility(View.INVISIBLE);
	    	    		
							textViewCoin1.setVisibility(View.INVISIBLE);
							textViewCoin2.setVisibility(View.INVISIBLE);
							textViewCoin3.setVisibility(View.INVISIBLE);
							textViewCoinValue.setVisibility(View.INVISIBLE);
							imageViewCoin.setVisibility(View.INVISIBLE);
	    	    		
							int valueCoin = preference.getInt("coin", 0);
	    	    		
							if(valueCoin > 0) {
								valueCoin = valueCoin - 1;
								textViewCoinValue.setText("x " + valueCoin);
								Editor edit = preference.edit();
								edit.putInt("coin", valueCoin);
								edit.commit();
							}
	    	    		  
							//Initializing
							if(mAffichage.scene.levelNext == true) {
								mAffichage.levelCourant = mAffichage.levelCourant + 1;
								mAffichage.scene.levelNext = false;
		    	            
								mAffichage.finPartie = false;
							}
	    		
							// The count timer sets the score to 0 once the countdown runs out, so
							// continuing then restarts at world 1, level 1 with a total of 0.
							if(mAffichage.score == 0) {
								mAffichage.scoreTotal = 0;
								mAffichage.levelCourant = 1;
								mAffichage.worldCourant = 1;
							}
	    	    		    			
							mAffichage.nextLevel();
						}
					}
				});
				
				buttonRetry = (Button)findViewById(R.id.buttonRetry);
				buttonRetry.setVisibility(View.INVISIBLE);
				buttonRetry.setClickable(false);
				buttonRetry.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
						//SOUND
						mSoundManager.playSound(0);
	    	    	
						// Retry replays the level with the running total put back to the last
						// saved score, and it costs no coin.
						if(mAffichage.scene.levelNext == true) {
							mAffichage.scene.levelNext = false;
		    	    		
							mAffichage.finPartie = false;
						}
	    	    		
						mAffichage.scoreTotal = preference.getInt("score", 0);
	    	    		
						mAffichage.nextLevel();
	    	    		
						progressBarLoadingCoin.setVisibility(View.INVISIBLE);
	
						textViewCoin1.setVisibility(View.INVISIBLE);
						textViewCoin2.setVisibility(View.INVISIBLE);
						textViewCoin3.setVisibility(View.INVISIBLE);
						textViewCoinValue.setVisibility(View.INVISIBLE);
						imageViewCoin.setVisibility(View.INVISIBLE);
					}
				});
				
				buttonShowAd = (Button)findViewById(R.id.buttonShowAd);
				buttonShowAd.setVisibility(View.INVISIBLE);
				buttonShowAd.setClickable(false);
				buttonShowAd.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
	    	    		// The ad is handled through message 27, which checks for internet before
	    	    		// loading.
	    	    		handler.sendEmptyMessage(27);
					}
				});
				
	    		// mAffichage is the GL renderer; it was built by the worker thread before message
	    		// 0 was sent.
	    		mGLSurfaceView.setRenderer(mAffichage);
            	
				mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
				mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_FASTEST);

				imageViewJoystick = (ImageView) findViewById(R.id.imageViewJoystick);
				imageViewJoystick.setOnTouchListener(new OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						// Each touch down starts a fresh 20 ms joystick timer. Moves only refresh
						// the stored event, and up or cancel stops the timer.
						if(event.getAction() == MotionEvent.ACTION_DOWN) { 
							joystickEvent = MotionEvent.obtain(event);
							timerJoystick = new Timer();
							timerJoystick.schedule(new jostickTouch(), 0, 20);
						}
						if(event.getAction() == MotionEvent.ACTION_MOVE) {
							joystickEvent = MotionEvent.obtain(event);
						}
						if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
							timerJoystick.cancel();
							timerJoystick.purge();
						}
						return true;
					}
				});
		   
				buttonControlPause = (Button) findViewById(R.id.buttonControlPause);
				buttonControlPause.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
	    				//SOUND
	    				mSoundManager.playSound(3);
	    				
	    	    		// The button images are looked up from disk on each press when a custom
	    	    		// interface is set, because the icon swaps between the continue and pause
	    	    		// images.
	    	    		int valInterface = preference.getInt("Interface", -1);
	    	    		File[] sorted = null;
	    	    	    
	    	    	    if(valInterface != -1) {
	    	    	    	interfaceTextDir = getDir("InterfaceText", Context.MODE_PRIVATE);
	    	    	    	File[] interfaceTextList = interfaceTextDir.listFiles();
	    	    	    	Arrays.sort(interfaceTextList, new FileSorting());
	    	    	    	sorted = interfaceTextList[valInterface].listFiles();
	    	    	    	Arrays.sort(sorted, new FileSorting());
	    	    	    }
				   
	    	    		if(mAffichage.modePauseActif == false) {
	    	    			if(valInterface != -1) {
	    	    				Drawable img = Drawable.createFromPath(sorted[interface_Bouton_Continue].getAbsolutePath());
	    	    				buttonControlPause.setBackgroundDrawable(img);
	    	    			} else {
	    	    				buttonControlPause.setBackgroundResource(R.drawable.teet_texture_33_bouton_continue);
	    	    			}

	    	    			// modePauseActif also freezes the countdown, the sensor input and the
	    	    			// joystick, and the music pauses with it.
	    	    			mAffichage.modePauseActif = true;
	    	    			textViewPause.setVisibility(TextView.VISIBLE);
	    	    			mSoundManager.pauseOnMusic();
	    	    		} else {
	    	    			if(valInterface != -1) {
	    	    				Drawable img = Drawable.createFromPath(sorted[interface_Bouton_Pause].getAbsolutePath());
	    	    				buttonControlPause.setBackgroundDrawable(img);
	    	    			} else {
	    	    				buttonControlPause.setBackgroundResource(R.drawable.teet_texture_10_bouton_pause);
	    	    			}	    	    			

	    	    			mAffichage.modePauseActif = false;
	    	    			textViewPause.setVisibility(TextView.INVISIBLE);
	    	    			mSoundManager.pauseOffMusic();
	    	    		}
					}
				});

				buttonControlExit = (Button) findViewById(R.id.buttonControlExit);
				buttonControlExit.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
						//SOUND
						mSoundManager.stopAllSound();
						mSoundManager.playSound(1);
	
						timerCount.cancel();
						timerCount.purge();
	
						mAffichage.freeVBO();
	    	    		
						mSoundManager.playMusic(0);
	    	    		
						if(mAffichage.scoreTotal > 0) {
							mAffichage.finPartie = true;
	    	    			
							viewSendScore();
						} else {
							viewMenuLoad();
						}
					}
				});

				buttonControlJump = (Button) findViewById(R.id.buttonControlJump);
				buttonControlJump.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
						//SOUND
						mSoundManager.playSound(4);

						// A jump is made by marking the Bille as colliding and giving it an upward
						// reflected speed of 8.
						mAffichage.objectSceneBille.isInCollision = true;
						mAffichage.objectSceneBille.vitesseReflechie.y = 8f;
					}
				});

				textViewPause = (TextView) findViewById(R.id.textViewPause);
				textViewPause.setVisibility(TextView.INVISIBLE);

				progressBarLoadingCoin = (ProgressBar)findViewById(R.id.progressBarLoadingCoin);
				progressBarLoadingCoin.setVisibility(View.INVISIBLE);

				imageViewCoin = (ImageView)findViewById(R.id.imageViewCoin);
				imageViewCoin.setVisibility(View.INVISIBLE);

				textViewCoinValue = (TextView) findViewById(R.id.textViewCoinValue);
				int valueCoin = preference.getInt("coin", 0);

				textViewCoinValue.setText("x " + valueCoin);
				textViewCoinValue.setVisibility(View.INVISIBLE);

				textViewCoin1 = (TextView) findViewById(R.id.textViewCoin1);
				textViewCoin1.setVisibility(View.INVISIBLE);

				textViewCoin2 = (TextView) findViewById(R.id.textViewCoin2);
				textViewCoin2.setVisibility(View.INVISIBLE);

				textViewCoin3 = (TextView) findViewById(R.id.textViewCoin3);
				textViewCoin3.setVisibility(View.INVISIBLE);

				progressBarLoadingCoin = (ProgressBar)findViewById(R.id.progressBarLoadingCoin);
				progressBarLoadingCoin.setVisibility(View.INVISIBLE);

				//Interface
				glViewInterface();

				// The game starts before the countdown, which ticks for the first time at once and
				// then every second.
				mAffichage.startGame();

	        	timerCount = new Timer();
	            timerCount.schedule(new count(), 0, 1000);
			} else if(msg.what == 1) {
				//Set Score TextView
				if(scoreTextView != null && levelTextView != null && worldTextView != null) {
					// Message 1 refreshes the score, level and world labels; the null check covers
					// calls made before the game layout exists.
					scoreTextView.setText(mAffichage.scoreTotal + "");
					levelTextView.setText(mAffichage.levelCourant + "");
					worldTextView.setText(mAffichage.worldCourant + "");
				}
			//Menu Ranking
			}  else if(msg.what == 2) {
				setContentView(R.layout.ranking);

				buttonRankingExit = (Button) findViewById(R.id.buttonRankingExit);
				buttonRankingExit.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
						mSoundManager.playSound(1);

						interfaceBoutonAppuie(buttonRankingExit);

						viewMenuLoad();
					}
				});

				rankingInterface();

				if(arrayListRanking.size() >= 201) {
					TableLayout tableLayout = (TableLayout)findViewById(R.id.tableLayoutRanking);
	    		    
					int valInterface = preference.getInt("Interface", -1);
					Drawable img = null;
	    	    	    
					if(valInterface != -1) {
						interfaceTextDir = getDir("InterfaceText", Context.MODE_PRIVATE);
	    	    			
						File[] interfaceTextList = interfaceTextDir.listFiles();
						Arrays.sort(interfaceTextList, new FileSorting());
	    	    	   
						File[] sorted = interfaceTextList[valInterface].listFiles();
						Arrays.sort(sorted, new FileSorting());
	    	    			
						img = Drawable.createFromPath(sorted[interface_Rank_Contour].getAbsolutePath());
					}
					
					((TextView)findViewById(R.id.textViewPodium1Name)).setText(arrayListRanking.get(0));
					((TextView)findViewById(R.id.textViewPodium1Score)).setText(arrayListRanking.get(1));

					((TextView)findViewById(R.id.textViewPodium2Name)).setText(arrayListRanking.get(2));
					((TextView)findViewById(R.id.textViewPodium2Score)).setText(arrayListRanking.get(3));

					((TextView)findViewById(R.id.textViewPodium3Name)).setText(arrayListRanking.get(4));
					((TextView)findViewById(R.id.textViewPodium3Score)).setText(arrayListRanking.get(5));

					// The loop reads pairs i = 6 to 198 in steps of 2, which makes 97 rows
					// numbered 4 to 100; the last pair read is at indices 198 and 199.
					int i = 6;
					// Rows after the three podium places are numbered from 4
					int digit = 4;
	    		    
					while(i <= 198) {
						TableRow tableRow = new TableRow(context);
						tableRow.setOrientation(TableRow.HORIZONTAL);
						TableRow.LayoutParams tableRowParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
						tableRow.setLayoutParams(tableRowParams);
	    	        	
						// All rows share one contour drawable, loaded once above, when a custom
						// interface is set.
						if(valInterface != -1) {
							tableRow.setBackgroundDrawable(img);				 
						} else {
							tableRow.setBackgroundResource(R.drawable.teet_texture_27_rank_contour);
						}

						TextView textView01 = new TextView(context);
						textView01.setGravity(Gravity.LEFT);
						TableRow.LayoutParams param = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT); 
						textView01.setLayoutParams(param); 
						textView01.setText("  " + digit + ". " + arrayListRanking.get(i));
						textView01.setTextSize(14);

						TextView textView02 = new TextView(context);
						textView02.setGravity(Gravity.RIGHT);
						// The weight of 5 gives the score column the spare width, so it sits on
						// the right.
						TableRow.LayoutParams param1 = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 5);
						textView02.setLayoutParams(param1); 
						textView02.setText(arrayListRanking.get(i + 1) + " ");
						textView02.setTextSize(14);

						tableRow.addView(textView01);
						tableRow.addView(textView02);

						tableLayout.addView(tableRow);

						i = i + 2;
						digit = digit + 1;
					}
				} else {
					// A shorter response counts as a failed download: message 24 shows the error
					// and returns to the menu.
					handler.sendEmptyMessage(24);
				}
			//Send score result
			} else if(msg.what == 3) {
				// Message 3 follows a successful score post. If the score came from the end-game
				// screen, saved progress is reset once.
				if(endGameInit == true) {
					Editor edit = preference.edit();
					edit.putInt("world", 1);
					edit.putInt("score", 0);
					edit.putInt("level", 1);
					edit.commit();
					endGameInit = false;
				}
				
				if(arrayListSendScore.size() >= 10) {
					socialNom = arrayListSendScore.get(6);
					textViewSocialNom.setText(socialNom);
	    		
					socialScore = arrayListSendScore.get(7);
					textViewSocialScore.setText("Score : " + socialScore);
	    		
					socialRank = arrayListSendScore.get(8);
					textViewSocialRank.setText(getString(R.string.socialRank) + " : " + socialRank);
	    		
					linearLayoutSendScore.setVisibility(LinearLayout.GONE);
					linearLayoutSocial.setVisibility(LinearLayout.VISIBLE);
				} else {
					handler.sendEmptyMessage(25);
				}
			} else if(msg.what == 4) {
				// Message 4 hides the end-of-level overlay and its buttons; it does nothing if the
				// game layout is not showing.
				if(mGLSurfaceView == null || textViewTimeEnd == null || buttonContinue == null || buttonRetry == null) {
					return;
				}
				
				mGLSurfaceView.setBackgroundColor(Color.argb(0, 0, 0, 0));
				textViewTimeEnd.setVisibility(View.INVISIBLE);
				buttonContinue.setVisibility(View.INVISIBLE);
				buttonContinue.setClickable(false);
				buttonRetry.setVisibility(View.INVISIBLE);
				buttonRetry.setClickable(false);
				buttonShowAd.setVisibility(View.INVISIBLE);
				buttonShowAd.setClickable(false);
			} else if(msg.what == 5) {
				if(mGLSurfaceView == null || textViewTimeEnd == null || buttonContinue == null || buttonRetry == null) {
					return;
				}
				
				// The alpha of 0xCC (204 of 255, about 80 percent) dims the scene behind the
				// time-up text and the Continue and Retry buttons.
				mGLSurfaceView.setBackgroundColor(Color.argb(0xCC, 0, 0, 0));
				textViewTimeEnd.setVisibility(View.VISIBLE);
	    		textViewTimeEnd.setText(R.string.timeEnd);
	    		buttonContinue.setVisibility(View.VISIBLE);
	    		buttonContinue.setClickable(true);
	    		buttonRetry.setVisibility(View.VISIBLE);
				buttonRetry.setClickable(true);
			} else if(msg.what == 6) {
				// Message 6 is the level-complete overlay. The coin count is shown only while the
				// worlds are still locked, since coins are only needed then.
				if(mGLSurfaceView != null && textViewTimeEnd != null && buttonContinue != null && buttonRetry != null) {
					mGLSurfaceView.setBackgroundColor(Color.argb(0xCC, 0, 0, 0));
		    		textViewTimeEnd.setVisibility(View.VISIBLE);
		    		textViewTimeEnd.setText(R.string.nextLevel);
		    		buttonContinue.setVisibility(View.VISIBLE);
		    		buttonContinue.setClickable(true);
		    		buttonRetry.setVisibility(View.VISIBLE);
					buttonRetry.setClickable(true);
		    		progressBarLoadingCoin.setVisibility(View.INVISIBLE);
				}
	    		
	    		if((preference.getBoolean("unlockWorld", false)) == false) {
	    			if(imageViewCoin != null && textViewCoinValue != null) {
		    			textViewCoinValue.setVisibility(View.VISIBLE);
		    			imageViewCoin.setVisibility(View.VISIBLE);
		    			textViewCoinValue.setText("x " + preference.getInt("coin", 0));
	    			}
	    		}
			} else if(msg.what == 7) {
				// Message 7 ends the game: the countdown stops, the end-game music plays and
				// endGameInit marks that saved progress must be reset.
				timerCount.cancel();
				timerCount.purge();

				setContentView(R.layout.endgame);

	    	    mSoundManager.playMusic(1);
	    	    
	    	    textViewEndGame = (TextView) findViewById(R.id.textViewEndGame);
		        textViewEndGame.setText(R.string.labelEndGame);
		        endGameInit = true;
		        
				buttonEndGameRetour = (Button) findViewById(R.id.buttonEndGameRetour);
				buttonEndGameRetour.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
						mSoundManager.playSound(1);

						mSoundManager.playMusic(0);
						
						// Back resets saved progress directly and returns to the menu.
						Editor edit = preference.edit();
						edit.putInt("world", 1);
						edit.putInt("score", 0);
						edit.putInt("level", 1);
						edit.commit();
	    	    		
						viewMenuLoad();
					}
				});
				
				buttonEndGameScore = (Button) findViewById(R.id.buttonEndGameScore);
				buttonEndGameScore.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
						mSoundManager.playSound(0);
						
						mSoundManager.playMusic(0);

						// The score path leaves endGameInit set, so the send-score screen resets
						// progress after the post succeeds or is cancelled.
						viewSendScore();
					}
				});

				endGameInterface();
			//Menu InApp
			} else if(msg.what == 8) {
				// Message 8 is sent by callPurchase once the SKU price is known; it shows the
				// purchase screen with that price.
				setContentView(R.layout.purchase);

				buttonPurchaseBuy = (Button) findViewById(R.id.buttonPurchaseBuy);
				buttonPurchaseBuy.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
						mSoundManager.playSound(1);
	    	    		 
						progressBarLoading = (ProgressBar)findViewById(R.id.progressBarLoading);
						progressBarLoading.setVisibility(View.VISIBLE);	
	    	    
						interfaceBoutonAppuie(buttonPurchaseBuy);
	    	    		
						// This relies on the billingClient built and connected by callPurchase;
						// the result arrives in that client's purchase listener.
						callPurchaseItem();	

					}
				});

				buttonPurchaseCancel = (Button) findViewById(R.id.buttonPurchaseCancel);
				buttonPurchaseCancel.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
						mSoundManager.playSound(1);

						interfaceBoutonAppuie(buttonPurchaseCancel);

						viewWorldLoad();
					}
				});
			
				textViewPrice = (TextView) findViewById(R.id.textViewPrice);
				// For example, a price of 1990000 micros was stored as 1.99 and is shown as
				// "1.99".
				textViewPrice.setText(Float.toString(inAppPrice));
				
				purchaseInterface();
			//Menu World View
			} else if(msg.what == 9) {
    			// Message 9 reopens the world screen.
    			viewWorldLoad();
			//Menu Puchase
			} else if(msg.what == 16) {
				// Message 16 comes after the purchase was consumed. Only this flag records the
				// unlock, and the world screen is redrawn with unlocked images.
				Editor edit = preference.edit();
				edit.putBoolean("unlockWorld", true);
				edit.commit();

				progressBarLoading.setVisibility(View.INVISIBLE);

				viewWorldLoad();

				//Popup Message
				builder
				.setMessage(context.getString(R.string.WorldUnlocked))
				.setCancelable(false)
				.setTitle(R.string.UnlockWorld)
				.setNegativeButton(null, null)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}				
				});
				AlertDialog alert = builder.create();
				alert.show();
				
			//Menu Options
			} else if(msg.what == 17) {
				// Message 17 comes from run once the skin files are in place. It opens the options
				// screen and builds one scrolling button row each for the interface, Bille and Sol
				// thumbnails.
				stopThread();
	    			    
				viewOptionsLoad();

	    		//Optin interface
	    		optionInterface();
	    		
	    		//Scroll Interface
	    	    linearLayoutScrollInterface = (LinearLayout)findViewById(R.id.linearLayoutScrollInterface);
	    		
	    	    // Thumbnail i and InterfaceText subdirectory i must sort to the same position in
	    	    // FileSorting order, because the stored index picks the subdirectory in every
	    	    // *Interface method.
	    	    interfaceDir = getDir("Interface", Context.MODE_PRIVATE);
	    	    File[] interfaceList = interfaceDir.listFiles();
	    	    Arrays.sort(interfaceList, new FileSorting());
	    	    
	    	    for(int i = 0; i < interfaceList.length; i++) {
	    	    	Button button = new Button(context);
	    	    	
	    	    	Drawable img = Drawable.createFromPath(interfaceList[i].getAbsolutePath());
	    	    	button.setBackgroundDrawable(img);
		   				
		   			// The index is kept in the tag as a string and parsed back in the click
		   			// handler.
		   			button.setTag("" + i);
		   				
	    	    	button.setOnClickListener(new OnClickListener() {
	                    public void onClick(View v) {
	                    	Editor edit = preference.edit();
	                    	edit.putInt("Interface", Integer.parseInt((String)(v.getTag())));
	                    	edit.commit();
	                    	
	                    	// optionInterface runs next, so the options screen takes the new skin
	                    	// at once.
	                    	mSoundManager.playSound(2);
			    		 
	                    	//Optin interface
	                    	optionInterface();		         	
			    		   	
	                    	builder
	        				.setMessage(R.string.Selection)
	        				.setCancelable(false)
	        				.setTitle(R.string.Custom)
	        				.setNegativeButton(null, null)
	        				.setPositiveButton("OK",
	        						new DialogInterface.OnClickListener() {
	        					public void onClick(DialogInterface dialog, int id) {
	        						dialog.cancel();
	        					}				
	        				});
	        				AlertDialog alert = builder.create();
	        				alert.show();	
	                    }
	                });
		   			
	    	    	linearLayoutScrollInterface.addView(button);
		   			
	    	    	// An invisible 40 by 40 button acts as a spacer between thumbnails.
	    	    	Button butSeparate = new Button(context);
	    	    	butSeparate.setWidth(40);
	    	    	butSeparate.setHeight(40);
	    	    	butSeparate.setVisibility(View.INVISIBLE);
	    	    	
	    	    	linearLayoutScrollInterface.addView(butSeparate);
	    	    }
	    	    
	    	    //Scroll Bille
	    	    linearLayoutScrollBille = (LinearLayout)findViewById(R.id.linearLayoutScrollBille);
	    	    
	    	    // Bille thumbnails, one button each; the click stores a path, not an index.
	    	    billeDir = getDir("Bille", Context.MODE_PRIVATE);
	    	    File[] billeList = billeDir.listFiles();
	    	    Arrays.sort(billeList, new FileSorting());
	    	    
	    	    for(int i = 0; i < billeList.length; i++) {
	    	    	Button button = new Button(context);
	    	    	
	    	    	Drawable img = Drawable.createFromPath(billeList[i].getAbsolutePath());
	    	    	button.setBackgroundDrawable(img);
		   				
		   			button.setTag("" + i);
		   				
	    	    	button.setOnClickListener(new OnClickListener() {
	                    public void onClick(View v) {
	                    	Editor edit = preference.edit();
	                    	
	                    	// The path saved is that of the BilleText file at the clicked
	                    	// thumbnail's sorted position, so both directories must sort in step.
	                    	billeTextDir = getDir("BilleText", Context.MODE_PRIVATE);
	                    	File[] billeTextList = billeTextDir.listFiles();
	                    	Arrays.sort(billeTextList, new FileSorting());	                    	
		                    	
	                    	edit.putString("Bille", billeTextList[Integer.parseInt((String)(v.getTag()))].getAbsolutePath());
	                    	edit.commit(); 
	                    	
	                    	mSoundManager.playSound(2);
			    		 
	                    	builder
	        				.setMessage(R.string.Selection)
	        				.setCancelable(false)
	        				.setTitle(R.string.Custom)
	        				.setNegativeButton(null, null)
	        				.setPositiveButton("OK",
	        						new DialogInterface.OnClickListener() {
	        					public void onClick(DialogInterface dialog, int id) {
	        						dialog.cancel();
	        					}				
	        				});
	        				AlertDialog alert = builder.create();
	        				alert.show();
	                    }
	                });
		   			
	    	    	linearLayoutScrollBille.addView(button);
		   			
	    	    	Button butSeparate = new Button(context);
	    	    	butSeparate.setWidth(40);
	    	    	butSeparate.setHeight(40);
	    	    	butSeparate.setVisibility(View.INVISIBLE);
	    	    	
	    	    	linearLayoutScrollBille.addView(butSeparate);
	    	    }
	    	    
	    	    //Scroll Sol
	    	    linearLayoutScrollSol = (LinearLayout)findViewById(R.id.linearLayoutScrollSol);
	    	    
	    	    // Sol thumbnails work like the Bille ones, saving the path of the matching SolText
	    	    // file.
	    	    solDir = getDir("Sol", Context.MODE_PRIVATE);
	    	    File[] solList = solDir.listFiles();
	    	    Arrays.sort(solList, new FileSorting());
	    	    
	    	    for(int i = 0; i < solList.length; i++) {
	    	    	Button button = new Button(context);
	    	    	
	    	    	Drawable img = Drawable.createFromPath(solList[i].getAbsolutePath());
	    	    	button.setBackgroundDrawable(img);
		   				
		   			button.setTag("" + i);
		   				
	    	    	button.setOnClickListener(new OnClickListener() {
	                    public void onClick(View v) {
	                    	Editor edit = preference.edit();
	                    	
	                    	solTextDir = getDir("SolText", Context.MODE_PRIVATE);
	                    	File[] solTextList = solTextDir.listFiles();
	                    	Arrays.sort(solTextList, new FileSorting());
	                    	
	                    	edit.putString("Sol", solTextList[Integer.parseInt((String)(v.getTag()))].getAbsolutePath());
	                    	edit.commit(); 
	                    	
	                    	mSoundManager.playSound(2);
			    		 
	                    	builder
	        				.setMessage(R.string.Selection)
	        				.setCancelable(false)
	        				.setTitle(R.string.Custom)
	        				.setNegativeButton(null, null)
	        				.setPositiveButton("OK",
	        						new DialogInterface.OnClickListener() {
	        					public void onClick(DialogInterface dialog, int id) {
	        						dialog.cancel();
	        					}				
	        				});
	        				AlertDialog alert = builder.create();
	        				alert.show();
	                    }
	                });  	
		   			
	    	    	linearLayoutScrollSol.addView(button);
		   			
	    	    	Button butSeparate = new Button(context);
	    	    	butSeparate.setWidth(40);
	    	    	butSeparate.setHeight(40);
	    	    	butSeparate.setVisibility(View.INVISIBLE);
	    	    	
	    	    	linearLayoutScrollSol.addView(butSeparate);
	    	    }
			} else if(msg.what == 18) {
				// Message 18 reports that there is no internet; OK returns to the menu.
				builder
				.setMessage(R.string.Internet)
				.setCancelable(false)
				.setTitle("Internet")
				.setNegativeButton(null, null)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						viewMenuLoad();
						dialog.cancel();
					}				
				});
				AlertDialog alert = builder.create();
				alert.show();
			} else if(msg.what == 19){
				// Message 19 is sent when the name field is empty or still holds the placeholder
				// text; OK shows the send-score screen again.
				stopThread();
				builder
				.setMessage(R.string.scoreNomVide)
				.setCancelable(false)
				.setTitle("Score")
				.setNegativeButton(null, null)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						viewSendScore();
						dialog.cancel();
					}				
				});
				AlertDialog alert = builder.create();
				alert.show();
			} else if(msg.what == 20){
				// Message 20 updates the progress bar from the two download counters.
				int progressTel = (int)((float)telechargementCourant / telechargementTotal * 100f);
				progressView.setProgress(progressTel);
			} else if(msg.what == 24){
				// Message 24 is the ranking download failure. The menu is loaded right after the
				// dialog is shown, not when OK is pressed.
				builder
				.setMessage(R.string.Telechargement)
				.setCancelable(false)
				.setTitle("Internet")
				.setNegativeButton(null, null)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}				
				});
				AlertDialog alert = builder.create();
				alert.show();
				
				viewMenuLoad();
			} else if(msg.what == 25){
				// Message 25 is the score post failure; the send-score screen is rebuilt so the
				// player can try again.
				builder
				.setMessage(R.string.Telechargement)
				.setCancelable(false)
				.setTitle("Internet")
				.setNegativeButton(null, null)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}				
				});
				AlertDialog alert = builder.create();
				alert.show();
				
				viewSendScore();
			} else if(msg.what == 26){
				// Message 26 redraws the coin count from the stored value.
				int valueCoin = preference.getInt("coin", 0);
				textViewCoinValue.setText("x " + valueCoin);
			} else if(msg.what == 27){
				// Message 27 starts an ad cycle only with internet access. It resets the retry
				// count and the one-coin guard before loading.
				connectionAccess = new ConnectionAccess(context, handler);
				if(connectionAccess.accessInternet()) {
					adCount = 0;
					addGemOnce = false;
	    			adCreateNew();
				}
			}
		}
	};

	/**
	 * Builds the menu and wires each button. Options starts a worker thread in update mode, which
	 * unpacks skins if needed and then sends message 17; More opens a web page when online.
	 */
	public void viewMenuLoad() {
		setContentView(R.layout.menu);

		buttonMenuNew = (Button) findViewById(R.id.buttonMenuNew);
		buttonMenuNew.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				viewNewLoad();
			}
		});

		buttonMenuResume = (Button) findViewById(R.id.buttonMenuResume);
		buttonMenuResume.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				viewResumeLoad();
			}
		});

		buttonMenuOptions = (Button) findViewById(R.id.buttonMenuOptions);
		buttonMenuOptions.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				//SOUND
				mSoundManager.playSound(0);

				// The spinner stays until message 17 replaces the layout.
				progressBarLoading = (ProgressBar)findViewById(R.id.progressBarLoading);
				progressBarLoading.setVisibility(View.VISIBLE);

            	modeMAJ = true;
				initThread();
	    	    // A daemon thread does not keep the process alive on its own.
	    	    thread.setDaemon(true);
	    	    thread.start();
			}
		});

		buttonMenuWorld = (Button) findViewById(R.id.buttonMenuWorld);
		buttonMenuWorld.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				viewWorldLoad();
			}
		});

		buttonMenuRanking = (Button) findViewById(R.id.buttonMenuRanking);
		buttonMenuRanking.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {				
				viewRankingLoad();
			}
		});

		buttonMenuHowToPlay = (Button) findViewById(R.id.buttonMenuHowToPlay);
		buttonMenuHowToPlay.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				viewHowToPlayLoad();
			}
		});

		buttonMenuMore = (Button) findViewById(R.id.buttonMenuMore);
		buttonMenuMore.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				mSoundManager.playSound(0);
				
				// With no internet, message 18 shows a dialog instead of opening the browser.
				connectionAccess = new ConnectionAccess(context, handler);
				if(connectionAccess.accessInternet()) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse("http://www.gamestudio.example"));
					startActivity(i); 
				} else {
					handler.sendEmptyMessage(18);
				}
			}
		});

		imageViewDegrade = (ImageView) findViewById(R.id.imageViewDegrade);
		imageViewMenuTitre = (ImageView) findViewById(R.id.imageViewMenuTitre);

		// Skinning runs last because it sets backgrounds on the views looked up above.
		menuInterface();
	}

	/**
	 * Set by the Options button, read and cleared by run.
	 */
	boolean modeMAJ;

	/**
	 * Resumes a saved game: the menu buttons are disabled so a second thread cannot be started
	 * during loading, then run rebuilds the Affichage from the saved progress and sends message 0.
	 */
	public void viewResumeLoad() {
		//SOUND
		mSoundManager.playSound(0);

		interfaceBoutonAppuie(buttonMenuResume); 

		buttonMenuNew.setClickable(false);
		buttonMenuResume.setClickable(false);
		buttonMenuOptions.setClickable(false);
		buttonMenuWorld.setClickable(false);
		buttonMenuRanking.setClickable(false);
		buttonMenuMore.setClickable(false);

		progressBarLoading = (ProgressBar)findViewById(R.id.progressBarLoading);
		progressBarLoading.setVisibility(View.VISIBLE);

		modeResume = true;

		initThread();
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Starts a new game: saved progress is reset to world 1, level 1, score 0 before run builds
	 * the Affichage, so the worker never reads an old save.
	 */
	public void viewNewLoad() {
		//SOUND
		mSoundManager.playSound(0);

		interfaceBoutonAppuie(buttonMenuNew);

		buttonMenuNew.setClickable(false);
		buttonMenuResume.setClickable(false);
		buttonMenuOptions.setClickable(false);
		buttonMenuWorld.setClickable(false);
		buttonMenuRanking.setClickable(false);
		buttonMenuMore.setClickable(false);

		progressBarLoading = (ProgressBar)findViewById(R.id.progressBarLoading);
		progressBarLoading.setVisibility(View.VISIBLE);

		Editor edit = preference.edit();
		edit.putInt("world", 1);
		edit.putInt("score", 0);
		edit.putInt("level", 1);
		edit.commit();

		modeNew = true;

		initThread();
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Builds the options screen. Its controls are filled from preferences before their listeners
	 * are set, so the initial values do not reach the sound manager.
	 */
	public void viewOptionsLoad() {
		// The pressed image goes on the menu button before the layout is replaced.
		interfaceBoutonAppuie(buttonMenuOptions);

		setContentView(R.layout.options);

		//Interface option
		checkBoxSound = (CheckBox)findViewById(R.id.checkBoxSound);
	    checkBoxMusic = (CheckBox)findViewById(R.id.checkBoxMusic);  
	    seekBarSound = (SeekBar)findViewById(R.id.seekBarSound);
	    seekBarMusic = (SeekBar)findViewById(R.id.seekBarMusic);
	    
	    buttonOptionsExit = (Button)findViewById(R.id.buttonOptionsExit);
	    buttonOptionsTestSound = (Button)findViewById(R.id.buttonOptionsTestSound);
	    
	    linearLayoutAudio = (LinearLayout)findViewById(R.id.linearLayoutAudio);
	    linearLayoutInterface = (LinearLayout)findViewById(R.id.linearLayoutInterface);
	    linearLayoutBille = (LinearLayout)findViewById(R.id.linearLayoutBille);
	    linearLayoutSol = (LinearLayout)findViewById(R.id.linearLayoutSol);
	    
	    tableRowLigne1 = (TableRow)findViewById(R.id.tableRowLigne1);
	    tableRowLigne2 = (TableRow)findViewById(R.id.tableRowLigne2);
	    
	    // Stored volumes are 0 to 1 and the seek bars run from 0 to 100; for example, 0.35 shows
	    // as 35.
	    seekBarSound.setMax(100);
	    seekBarSound.setProgress((int)(preference.getFloat("soundVolume", 1f) * 100f));
	    
	    seekBarMusic.setMax(100);
	    seekBarMusic.setProgress((int)(preference.getFloat("musicVolume", 1f) * 100f));
	    
	    checkBoxSound.setChecked(preference.getBoolean("soundSwitch", true));
	    checkBoxMusic.setChecked(preference.getBoolean("musicSwitch", true));
	    
	    buttonOptionsExit.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
	    		//SOUND
	    		mSoundManager.playSound(1);
	    		
	    		// Volumes are saved from the fields and the switches from the checkboxes; the test
	    		// loop is then stopped and the thread reference dropped before going back to the
	    		// menu.
	    		Editor edit = preference.edit();
				edit.putFloat("musicVolume", volumeMusic);
				edit.putFloat("soundVolume", volumeSound);
				edit.putBoolean("musicSwitch", checkBoxMusic.isChecked());
				edit.putBoolean("soundSwitch", checkBoxSound.isChecked());
				edit.commit();
				
				mSoundManager.stopLoopSound(0);
        		buttonOptionsTestSound.setText(context.getString(R.string.buttonTestSoundStart));
				
				stopThread();
    			    			
	    		interfaceBoutonAppuie(buttonOptionsExit);
	    		
				viewMenuLoad();
	    	}
		});
	    
	    // Toggles the looping test sound and the button text between start and stop.
	    buttonOptionsTestSound.setOnClickListener(new OnClickListener() {
	    	public void onClick(View arg0) {
	    		if(testSoundOn == false) {
	    			buttonOptionsTestSound.setText(context.getString(R.string.buttonTestSoundStop));
	        		testSoundOn = true;
	        		mSoundManager.playLoopSound(0); 
	        	} else {
	        		buttonOptionsTestSound.setText(context.getString(R.string.buttonTestSoundStart));
	        		testSoundOn = false;
	        		mSoundManager.stopLoopSound(0);
	        	}
	    	}
	    });
	    
	    // Turning sound back on restarts the test loop only if the test is running; any other
	    // change stops the loop.
	    checkBoxSound.setOnCheckedChangeListener(new OnCheckedChangeListener() {
  			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
  				mSoundManager.setSoundSwitch(arg1);
  				checkBoxSoundChecked = arg1;
  				if(testSoundOn == true && checkBoxSound.isChecked() == true) {
  					mSoundManager.playLoopSound(0);
				} else {
					mSoundManager.stopLoopSound(0);
				}
  			}
  		});
  			
  		checkBoxMusic.setOnCheckedChangeListener(new OnCheckedChangeListener() {
  			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
  				mSoundManager.setMusicSwitch(arg1);
  				checkBoxMusicChecked = arg1;
  			}
  		});
  		
  		seekBarSound.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
  			public void onStopTrackingTouch(SeekBar seekBar) {
  			}
  			public void onStartTrackingTouch(SeekBar seekBar) {
  			}
  			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
  				// For example, progress 72 sets a volume of 0.72 and applies it at once.
  				volumeSound = progress / 100f;

  				mSoundManager.setSoundVolume(volumeSound);
  			}
  		});
  		
  		seekBarMusic.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
  			public void onStopTrackingTouch(SeekBar seekBar) {
  			}
  			public void onStartTrackingTouch(SeekBar seekBar) {
  			}
  			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
  				volumeMusic = progress / 100f;

  				mSoundManager.setMusicVolume(volumeMusic);
  			}
  		});
  		
  		buttonOptionsAudio = (Button)findViewById(R.id.buttonOptionsAudio);
  		buttonOptionsAudio.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Each tab button shows only its own panel and stops a running test loop, unless
				// customMajEnCours blocks it.
				if(customMajEnCours == false) {
					linearLayoutAudio.setVisibility(View.VISIBLE);
					linearLayoutInterface.setVisibility(View.GONE);
					linearLayoutBille.setVisibility(View.GONE);
					linearLayoutSol.setVisibility(View.GONE);
					
					if(testSoundOn == true) {
						buttonOptionsTestSound.setText(context.getString(R.string.buttonTestSoundStart));
						testSoundOn = false;
						mSoundManager.stopLoopSound(0); 
					}
					
					mSoundManager.playSound(0);
				}
	    		}
		});
  		
  		buttonOptionsInterface = (Button)findViewById(R.id.buttonOptionsInterface);
  		buttonOptionsInterface.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				if(customMajEnCours == false) {
					linearLayoutAudio.setVisibility(View.GONE);
					linearLayoutInterface.setVisibility(View.VISIBLE);
					linearLayoutBille.setVisibility(View.GONE);
					linearLayoutSol.setVisibility(View.GONE);
					
					if(testSoundOn == true) {
						buttonOptionsTestSound.setText(context.getString(R.string.buttonTestSoundStart));
						testSoundOn = false;
						mSoundManager.stopLoopSound(0); 
					}
					
					mSoundManager.playSound(0);
				}
	    	}
		});
  		
  		buttonOptionsBille = (Button)findViewById(R.id.buttonOptionsBille);
  		buttonOptionsBille.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				if(customMajEnCours == false) {
					linearLayoutAudio.setVisibility(View.GONE);
					linearLayoutInterface.setVisibility(View.GONE);
					linearLayoutBille.setVisibility(View.VISIBLE);
					linearLayoutSol.setVisibility(View.GONE);
					
					if(testSoundOn == true) {
						buttonOptionsTestSound.setText(context.getString(R.string.buttonTestSoundStart));
						testSoundOn = false;
						mSoundManager.stopLoopSound(0); 
					}
					
					mSoundManager.playSound(0);
				}
	    	}
		});
  		
  		buttonOptionsSol = (Button)findViewById(R.id.buttonOptionsSol);
  		buttonOptionsSol.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				if(customMajEnCours == false) {
					linearLayoutAudio.setVisibility(View.GONE);
					linearLayoutInterface.setVisibility(View.GONE);
					linearLayoutBille.setVisibility(View.GONE);
					linearLayoutSol.setVisibility(View.VISIBLE);
					
					if(testSoundOn == true) {
						buttonOptionsTestSound.setText(context.getString(R.string.buttonTestSoundStart));
						testSoundOn = false;
						mSoundManager.stopLoopSound(0); 
					}
					
					mSoundManager.playSound(0);
				}
	    	}
		});
	}

	/**
	 * Shows the spinner, disables the menu and downloads the ranking in the background; success
	 * arrives as message 2 and failure as message 24.
	 */
	public void viewRankingLoad() {
		//SOUND
		mSoundManager.playSound(0);

		interfaceBoutonAppuie(buttonMenuRanking);

		buttonMenuNew.setClickable(false);
		buttonMenuResume.setClickable(false);
		buttonMenuOptions.setClickable(false);
		buttonMenuWorld.setClickable(false);
		buttonMenuRanking.setClickable(false);
		buttonMenuMore.setClickable(false);

		progressBarLoading = (ProgressBar)findViewById(R.id.progressBarLoading);
		progressBarLoading.setVisibility(View.VISIBLE);

		// The second and third params are only read by the score command.
		String[] params = {"rank", "", ""};

		new AsyncTaskConnection().execute(params);
	}

	/**
	 * Shows the world screen, with locked or unlocked images for worlds 3 to 10 depending on the
	 * stored unlock flag.
	 */
	public void viewWorldLoad() {
		//SOUND
		mSoundManager.playSound(0);

		// The pressed image goes on the menu's world button reference, which still points to the
		// last menu built.
		interfaceBoutonAppuie(buttonMenuWorld);

		setContentView(R.layout.world);

		imageViewWorld03 = (ImageView) findViewById(R.id.imageViewWorld03);
		imageViewWorld04 = (ImageView) findViewById(R.id.imageViewWorld04);
		imageViewWorld05 = (ImageView) findViewById(R.id.imageViewWorld05);
		imageViewWorld06 = (ImageView) findViewById(R.id.imageViewWorld06);
		imageViewWorld07 = (ImageView) findViewById(R.id.imageViewWorld07);
		imageViewWorld08 = (ImageView) findViewById(R.id.imageViewWorld08);
		imageViewWorld09 = (ImageView) findViewById(R.id.imageViewWorld09);
		imageViewWorld10 = (ImageView) findViewById(R.id.imageViewWorld10);

		if(preference.getBoolean("unlockWorld", false) == false) {
			imageViewWorld03.setBackgroundResource(R.drawable.teet_texture_19_world_03_locked);
			imageViewWorld04.setBackgroundResource(R.drawable.teet_texture_21_world_04_locked);
			imageViewWorld05.setBackgroundResource(R.drawable.teet_texture_31_world_05_locked);
			imageViewWorld06.setBackgroundResource(R.drawable.teet_texture_40_world_06_locked);
			imageViewWorld07.setBackgroundResource(R.drawable.teet_texture_42_world_07_locked);
			imageViewWorld08.setBackgroundResource(R.drawable.teet_texture_44_world_08_locked);
			imageViewWorld09.setBackgroundResource(R.drawable.teet_texture_46_world_09_locked);
			imageViewWorld10.setBackgroundResource(R.drawable.teet_texture_36_world_10_locked);
		} else if(preference.getBoolean("unlockWorld", false) == true) {
			imageViewWorld03.setBackgroundResource(R.drawable.teet_texture_18_world_03);
			imageViewWorld04.setBackgroundResource(R.drawable.teet_texture_20_world_04);
			imageViewWorld05.setBackgroundResource(R.drawable.teet_texture_30_world_05);
			imageViewWorld06.setBackgroundResource(R.drawable.teet_texture_39_world_06);
			imageViewWorld07.setBackgroundResource(R.drawable.teet_texture_41_world_07);
			imageViewWorld08.setBackgroundResource(R.drawable.teet_texture_43_world_08);
			imageViewWorld09.setBackgroundResource(R.drawable.teet_texture_45_world_09);
			imageViewWorld10.setBackgroundResource(R.drawable.teet_texture_35_world_10);
		}

		buttonWorldExit = (Button) findViewById(R.id.buttonWorldExit);
		buttonWorldExit.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				mSoundManager.playSound(1);

				interfaceBoutonAppuie(buttonWorldExit);

				viewMenuLoad();
			}
		});

		buttonWorldUnlock = (Button) findViewById(R.id.buttonWorldUnlock);
		buttonWorldUnlock.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				mSoundManager.playSound(0);

				interfaceBoutonAppuie(buttonWorldUnlock);

				// While locked, the unlock button starts the billing connection; the price lookup
				// then opens the purchase screen through message 8.
				if(preference.getBoolean("unlockWorld", false) == false) {	    	
					progressBarLoading = (ProgressBar)findViewById(R.id.progressBarLoading);
	    	    	progressBarLoading.setVisibility(View.VISIBLE);
	    	    
	    	    	callPurchase();	
				} else if(preference.getBoolean("unlockWorld", false) == true) {
					//Popup Message
					builder
					.setMessage(context.getString(R.string.WorldUnlocked))
					.setCancelable(false)
					.setTitle(R.string.UnlockWorld)
					.setNegativeButton(null, null)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// After the already-unlocked notice, OK restores the button's normal
							// image.
							buttonWorldUnlock.setBackgroundResource(R.drawable.teet_texture_07_menu_button);
							dialog.cancel();
						}							
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
			}
		});

		worldInterface();
	}

	/**
	 * Shows the how-to-play screen; its exit button returns to the menu.
	 */
	public void viewHowToPlayLoad() {
		//SOUND
		mSoundManager.playSound(0);

		setContentView(R.layout.howtoplay);

		buttonHowToPlayExit = (Button) findViewById(R.id.buttonHowToPlayExit);
		buttonHowToPlayExit.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) { 	
				interfaceBoutonAppuie(buttonHowToPlayExit);

				viewMenuLoad();
			}
		});

		howToPlayInterface();
	}

	/**
	 * Builds the send-score screen with an entry panel and a hidden result panel. Send posts the
	 * name and the saved score in the background, and message 3 then switches to the result panel.
	 */
	public void viewSendScore() {
		setContentView(R.layout.sendscore);

		linearLayoutSendScore = (LinearLayout)findViewById(R.id.linearLayoutSendScore);
		editTextSendScore = (EditText) findViewById(R.id.editTextScore);

		infoTextView = (TextView) findViewById(R.id.textViewInfo);
		infoTextView.setText(context.getString(R.string.labelInfo) + " " + preference.getInt("score", 0) + " Pts");

		// Names are limited to 13 characters.
		InputFilter[] filterArray = new InputFilter[1];
		filterArray[0] = new InputFilter.LengthFilter(13);
		editTextSendScore.setFilters(filterArray);
		
		// Fills in the name saved by the last successful post, if there is one.
		if(!preference.getString("UserName", "").equals("")) {
			editTextSendScore.setText(preference.getString("UserName", ""));
		}

		scoreButtonCancel = (Button) findViewById(R.id.buttonScoreCancel);
		scoreButtonSend = (Button) findViewById(R.id.buttonScoreSend);

		editTextSendScore.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(editTextSendScore.getWindowToken(), 0);

				editTextSendScore.setTextColor(Color.BLACK);

				return true;
			}
		});

		scoreButtonCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(editTextSendScore.getWindowToken(), 0);

				mSoundManager.playSound(1);

				interfaceBoutonAppuie(scoreButtonCancel);

				if(endGameInit == true) {
					Editor edit = preference.edit();
					edit.putInt("world", 1);
					edit.putInt("score", 0);
					edit.putInt("level", 1);
					edit.commit();
					endGameInit = false;
				}
				
				viewMenuLoad();
			}
		});

		scoreButtonSend.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(editTextSendScore.getWindowToken(), 0);

				//SOUND
				mSoundManager.playSound(0);

				interfaceBoutonAppuie(scoreButtonSend);

				progressBarLoading = (ProgressBar)findViewById(R.id.progressBarLoading);
				progressBarLoading.setVisibility(View.VISIBLE);

				// The name must be non-empty and differ from the placeholder string; otherwise
				// message 19 asks again.
				if(editTextSendScore.getText().toString().length() != 0 && editTextSendScore.getText().toString().compareTo(context.getString(R.string.textFieldNameScore)) != 0) {
					// The score sent is the saved "score" preference, not the in-game total.
					String[] params = {"score", editTextSendScore.getText().toString(), String.valueOf(preference.getInt("score", 0))};

					new AsyncTaskConnection().execute(params);
				} else {
					handler.sendEmptyMessage(19);
				}
			}
		});

		linearLayoutSocial = (LinearLayout)findViewById(R.id.linearLayoutSocial);

		progressBarSocial = (ProgressBar)findViewById(R.id.progressBarSocial);

		buttonSocialExit = (Button) findViewById(R.id.buttonSocialExit);

		textViewSocialNom = (TextView) findViewById(R.id.textViewSocialNom);
		textViewSocialRank = (TextView) findViewById(R.id.textViewSocialRank);
		textViewSocialScore = (TextView) findViewById(R.id.textViewSocialScore);

		buttonSocialExit.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				//SOUND
				mSoundManager.playSound(1);

				interfaceBoutonAppuie(buttonSocialExit);

				viewMenuLoad();
			}
		});

		// The entry panel shows first; message 3 swaps it for the result panel.
		linearLayoutSendScore.setVisibility(LinearLayout.VISIBLE);
		linearLayoutSocial.setVisibility(LinearLayout.GONE);

		sendScoreInterface();
	}

	/**
	 * Skins the options screen from the chosen InterfaceText subdirectory, or restores the
	 * built-in drawables when none is chosen; the detail panels use the larger image when both
	 * screen sides exceed 400.
	 */
	public void optionInterface() {
		//Interface
		int valInterface = preference.getInt("Interface", -1);
	    File[] sorted = null;
	    
	    // Like the other *Interface methods, this sorts the subdirectories, picks the stored
	    // index, sorts that subdirectory's files, and indexes them with the interface_* constants.
	    if(valInterface != -1) {	    	
	    	interfaceTextDir = getDir("InterfaceText", Context.MODE_PRIVATE);
	    	File[] interfaceTextList = interfaceTextDir.listFiles();
	    	Arrays.sort(interfaceTextList, new FileSorting());
	    	
	    	sorted = interfaceTextList[valInterface].listFiles();
	    	Arrays.sort(sorted, new FileSorting());
			
			Drawable img = Drawable.createFromPath(sorted[interface_Menu_Bouton].getAbsolutePath());
			buttonOptionsExit.setBackgroundDrawable(img);
			
			buttonOptionsAudio.setBackgroundDrawable(img);
			buttonOptionsInterface.setBackgroundDrawable(img);
			buttonOptionsBille.setBackgroundDrawable(img);
			buttonOptionsSol.setBackgroundDrawable(img);
			buttonOptionsTestSound.setBackgroundDrawable(img);
			
			if(width > 400 && height > 400) { 
				img = Drawable.createFromPath(sorted[interface_Options_Detail_Pad].getAbsolutePath());
			} else {
				img = Drawable.createFromPath(sorted[interface_Options_Detail].getAbsolutePath());
			}
			
			linearLayoutAudio.setBackgroundDrawable(img);
			linearLayoutInterface.setBackgroundDrawable(img);
			linearLayoutBille.setBackgroundDrawable(img);
			linearLayoutSol.setBackgroundDrawable(img);
			
			img = Drawable.createFromPath(sorted[interface_Options_Ligne].getAbsolutePath());
			tableRowLigne1.setBackgroundDrawable(img);
			tableRowLigne2.setBackgroundDrawable(img);
		} else {
	    	buttonOptionsExit.setBackgroundResource(R.drawable.teet_texture_07_menu_button);
	    	buttonOptionsAudio.setBackgroundResource(R.drawable.teet_texture_07_menu_button);
	    	buttonOptionsInterface.setBackgroundResource(R.drawable.teet_texture_07_menu_button);
	    	buttonOptionsBille.setBackgroundResource(R.drawable.teet_texture_07_menu_button);
	    	buttonOptionsSol.setBackgroundResource(R.drawable.teet_texture_07_menu_button);
	    	buttonOptionsTestSound.setBackgroundResource(R.drawable.teet_texture_07_menu_button);
	    	
	    	if(width > 400 && height > 400) { 
	    		linearLayoutAudio.setBackgroundResource(R.drawable.teet_texture_29_options_detail_pad);
	    		linearLayoutInterface.setBackgroundResource(R.drawable.teet_texture_29_options_detail_pad);
	    		linearLayoutBille.setBackgroundResource(R.drawable.teet_texture_29_options_detail_pad);
	    		linearLayoutSol.setBackgroundResource(R.drawable.teet_texture_29_options_detail_pad);
			} else {
				linearLayoutAudio.setBackgroundResource(R.drawable.teet_texture_29_options_detail);
				linearLayoutInterface.setBackgroundResource(R.drawable.teet_texture_29_options_detail);
				linearLayoutBille.setBackgroundResource(R.drawable.teet_texture_29_options_detail);
				linearLayoutSol.setBackgroundResource(R.drawable.teet_texture_29_options_detail);
			}
	    	
	    	tableRowLigne1.setBackgroundResource(R.drawable.teet_texture_32_options_ligne);
			tableRowLigne2.setBackgroundResource(R.drawable.teet_texture_32_options_ligne);
        }
	}
	
	/**
	 * Applies a custom skin to the menu buttons, the gradient and the title; with -1 the layout's
	 * own drawables stay.
	 */
	public void menuInterface() {
		//Interface ou Custom
		int valInterface = preference.getInt("Interface", -1);
	    File[] sorted = null;
	    Drawable img;
	    
	    if(valInterface != -1) {	    	
	    	interfaceTextDir = getDir("InterfaceText", Context.MODE_PRIVATE);
	    	File[] interfaceTextList = interfaceTextDir.listFiles();
	    	Arrays.sort(interfaceTextList, new FileSorting());
	    	
	    	sorted = interfaceTextList[valInterface].listFiles();
	    	Arrays.sort(sorted, new FileSorting());
			
			img = Drawable.createFromPath(sorted[interface_Menu_Bouton].getAbsolutePath());
			buttonMenuNew.setBackgroundDrawable(img);
			buttonMenuResume.setBackgroundDrawable(img);
			buttonMenuOptions.setBackgroundDrawable(img);
			buttonMenuWorld.setBackgroundDrawable(img);
			buttonMenuRanking.setBackgroundDrawable(img);
			buttonMenuHowToPlay.setBackgroundDrawable(img);
			buttonMenuMore.setBackgroundDrawable(img);
			
			img = Drawable.createFromPath(sorted[interface_Menu_Degrade].getAbsolutePath());
			imageViewDegrade.setBackgroundDrawable(img);
			
			img = Drawable.createFromPath(sorted[interface_Menu_Titre].getAbsolutePath());
	    	imageViewMenuTitre.setBackgroundDrawable(img);
		}
	}
	
	/**
	 * Applies the custom button image to the world screen's two buttons.
	 */
	public void worldInterface() {
		//Interface ou Custom
		int valInterface = preference.getInt("Interface", -1);
	    File[] sorted = null;
	    Drawable img;
	    
	    if(valInterface != -1) {	    	
	    	interfaceTextDir = getDir("InterfaceText", Context.MODE_PRIVATE);
	    	File[] interfaceTextList = interfaceTextDir.listFiles();
	    	Arrays.sort(interfaceTextList, new FileSorting());
	    	
	    	sorted = interfaceTextList[valInterface].listFiles();
	    	Arrays.sort(sorted, new FileSorting());
			
			img = Drawable.createFromPath(sorted[interface_Menu_Bouton].getAbsolutePath());
			buttonWorldExit.setBackgroundDrawable(img);
			buttonWorldUnlock.setBackgroundDrawable(img);
		}
	}
	
	/**
	 * Applies the custom button image to the buy and cancel buttons.
	 */
	public void purchaseInterface() {
		//Interface ou Custom
		int valInterface = preference.getInt("Interface", -1);
	    File[] sorted = null;
	    Drawable img;
	    
	    if(valInterface != -1) {	
	    	interfaceTextDir = getDir("InterfaceText", Context.MODE_PRIVATE);
	    	File[] interfaceTextList = interfaceTextDir.listFiles();
	    	Arrays.sort(interfaceTextList, new FileSorting());
	    	
	    	sorted = interfaceTextList[valInterface].listFiles();
	    	Arrays.sort(sorted, new FileSorting());
			
			img = Drawable.createFromPath(sorted[interface_Menu_Bouton].getAbsolutePath());
			buttonPurchaseBuy.setBackgroundDrawable(img);
			buttonPurchaseCancel.setBackgroundDrawable(img);
		}
	}
	
	/**
	 * Shows the pressed-button image on the given button, from the custom skin or the built-in
	 * drawable.
	 */
	public void interfaceBoutonAppuie(Button buttonAppuie) {
		//Interface ou Custom
		int valInterface = preference.getInt("Interface", -1);
	    File[] sorted = null;
	    Drawable img;
	    
	    if(valInterface != -1) {	
	    	interfaceTextDir = getDir("InterfaceText", Context.MODE_PRIVATE);
	    	File[] interfaceTextList = interfaceTextDir.listFiles();
	    	Arrays.sort(interfaceTextList, new FileSorting());
	    	
	    	sorted = interfaceTextList[valInterface].listFiles();
	    	Arrays.sort(sorted, new FileSorting());
			
	    	img = Drawable.createFromPath(sorted[interface_Menu_Bouton_Appuie].getAbsolutePath());
			buttonAppuie.setBackgroundDrawable(img);
		} else {
			buttonAppuie.setBackgroundResource(R.drawable.teet_texture_08_menu_button_appuie);
		}
	}
	
	/**
	 * Applies the custom button image to the ranking exit button.
	 */
	public void rankingInterface() {
		//Interface ou Custom
		int valInterface = preference.getInt("Interface", -1);
	    File[] sorted = null;
	    Drawable img;
	    
	    if(valInterface != -1) {	
	    	interfaceTextDir = getDir("InterfaceText", Context.MODE_PRIVATE);
	    	File[] interfaceTextList = interfaceTextDir.listFiles();
	    	Arrays.sort(interfaceTextList, new FileSorting());
	    	
	    	sorted = interfaceTextList[valInterface].listFiles();
	    	Arrays.sort(sorted, new FileSorting());
			
	    	img = Drawable.createFromPath(sorted[interface_Menu_Bouton].getAbsolutePath());
			buttonRankingExit.setBackgroundDrawable(img);
		}
	}
	
	/**
	 * Skins the game overlay: joystick, the three status labels, the overlay buttons, the control
	 * buttons and the pause text.
	 */
	public void glViewInterface() {
		//Interface ou Custom
		int valInterface = preference.getInt("Interface", -1);
	    File[] sorted = null;
	    Drawable img;
	    
	    if(valInterface != -1) {	
	    	interfaceTextDir = getDir("InterfaceText", Context.MODE_PRIVATE);
	    	File[] interfaceTextList = interfaceTextDir.listFiles();
	    	Arrays.sort(interfaceTextList, new FileSorting());
	    	
	    	sorted = interfaceTextList[valInterface].listFiles();
	    	Arrays.sort(sorted, new FileSorting());
			
			img = Drawable.createFromPath(sorted[interface_Joystick].getAbsolutePath());
			imageViewJoystick.setBackgroundDrawable(img);
			
			img = Drawable.createFromPath(sorted[interface_Status_Level].getAbsolutePath());
			levelTextView.setBackgroundDrawable(img);
			
			img = Drawable.createFromPath(sorted[interface_Status_Score].getAbsolutePath());
			scoreTextView.setBackgroundDrawable(img);
			
			img = Drawable.createFromPath(sorted[interface_Status_World].getAbsolutePath());
			worldTextView.setBackgroundDrawable(img);
			
			img = Drawable.createFromPath(sorted[interface_Menu_Bouton].getAbsolutePath());
			buttonContinue.setBackgroundDrawable(img);
			buttonRetry.setBackgroundDrawable(img);
			buttonShowAd.setBackgroundDrawable(img);
			
			img = Drawable.createFromPath(sorted[interface_Bouton_Pause].getAbsolutePath());
			buttonControlPause.setBackgroundDrawable(img);
			
			img = Drawable.createFromPath(sorted[interface_Bouton_Exit].getAbsolutePath());
			buttonControlExit.setBackgroundDrawable(img);
			
			img = Drawable.createFromPath(sorted[interface_Bouton_Jump].getAbsolutePath());
			buttonControlJump.setBackgroundDrawable(img);
			
			img = Drawable.createFromPath(sorted[interface_Pause_Texte].getAbsolutePath());
			textViewPause.setBackgroundDrawable(img);
		}
	}

	/**
	 * Applies the custom button image to the end-game buttons.
	 */
	public void endGameInterface() {
		//Interface ou Custom
		int valInterface = preference.getInt("Interface", -1);
	    File[] sorted = null;
	    Drawable img;
	    
	    if(valInterface != -1) {	
	    	interfaceTextDir = getDir("InterfaceText", Context.MODE_PRIVATE);
	    	File[] interfaceTextList = interfaceTextDir.listFiles();
	    	Arrays.sort(interfaceTextList, new FileSorting());
	    	
	    	sorted = interfaceTextList[valInterface].listFiles();
	    	Arrays.sort(sorted, new FileSorting());
			
			img = Drawable.createFromPath(sorted[interface_Menu_Bouton].getAbsolutePath());
			buttonEndGameRetour.setBackgroundDrawable(img);
			buttonEndGameScore.setBackgroundDrawable(img);
		}
	}
	
	/**
	 * Applies the custom button image to the send-score and result buttons.
	 */
	public void sendScoreInterface() {
		//Interface ou Custom
		int valInterface = preference.getInt("Interface", -1);
	    File[] sorted = null;
	    Drawable img;
	    
	    if(valInterface != -1) {	
	    	interfaceTextDir = getDir("InterfaceText", Context.MODE_PRIVATE);
	    	File[] interfaceTextList = interfaceTextDir.listFiles();
	    	Arrays.sort(interfaceTextList, new FileSorting());
	    	
	    	sorted = interfaceTextList[valInterface].listFiles();
	    	Arrays.sort(sorted, new FileSorting());
			
			img = Drawable.createFromPath(sorted[interface_Menu_Bouton].getAbsolutePath());
			scoreButtonCancel.setBackgroundDrawable(img);
			scoreButtonSend.setBackgroundDrawable(img);
			buttonSocialExit.setBackgroundDrawable(img);
		}
	}
	
	/**
	 * Applies the custom button image to the how-to-play exit button.
	 */
	public void howToPlayInterface() {
		//Interface ou Custom
		int valInterface = preference.getInt("Interface", -1);
	    File[] sorted = null;
	    Drawable img;
	    
	    if(valInterface != -1) {	
	    	interfaceTextDir = getDir("InterfaceText", Context.MODE_PRIVATE);
	    	File[] interfaceTextList = interfaceTextDir.listFiles();
	    	Arrays.sort(interfaceTextList, new FileSorting());
	    	
	    	sorted = interfaceTextList[valInterface].listFiles();
	    	Arrays.sort(sorted, new FileSorting());
			
			img = Drawable.createFromPath(sorted[interface_Menu_Bouton].getAbsolutePath());
			buttonHowToPlayExit.setBackgroundDrawable(img);
		}
	}
	    	
	/**
	 * Directories of the per-skin images, looked up again with getDir before each use.
	 */
	File interfaceTextDir;
	File billeTextDir;
	File solTextDir;

	//Thread newgame
	public synchronized void initThread() {
		// Only creates the thread; callers mark it as a daemon and start it.
		thread = new Thread(this);
	}

	/**
	 * A null thread field tells run to drop the result it has just built; the old thread is also
	 * interrupted.
	 */
	public synchronized void stopThread() {
		if(thread != null) {
			Thread moribund = thread;
			thread = null;
			moribund.interrupt();
		}
	}

	/**
	 * Replaced on each new or resumed game by the worker thread, then used by the Handler, the
	 * timers, the sensor listener and the ad code.
	 */
	Affichage mAffichage;

	/**
	 * Does one job per start, chosen in the order new, resume, update: build an Affichage and send
	 * message 0, or unpack skins and send message 17.
	 */
	@Override
	public void run() {
		if(modeNew == true) {
			mAffichage = new Affichage(this, width, height, preference, handler, mSoundManager);

	    	// If stopThread ran while the Affichage was being built, the game view is not opened.
	    	if(thread == null)
	    		return;

			handler.sendEmptyMessage(0);

			modeNew = false;
		} else if(modeResume == true) {
			mAffichage = new Affichage(this, width, height, preference, handler, mSoundManager);

			// A saved level of 1 counts as a fresh start; otherwise the saved total, level and
			// world are restored.
			if(preference.getInt("level", 1) == 1) {
				mAffichage.scoreTotal = 0;
				mAffichage.levelCourant = 1;
				mAffichage.worldCourant =  1;
			} else {
				mAffichage.scoreTotal = preference.getInt("score", 0);
				mAffichage.levelCourant = preference.getInt("level", 1);
				mAffichage.worldCourant =  preference.getInt("world", 1);
			}

    		if(thread == null)
    			return;

			handler.sendEmptyMessage(0);

			modeResume = false;
		} else if(modeMAJ == true) {
			// The flag is cleared first, so a later start of a thread does not repeat the update.
			modeMAJ = false;
			
			//Lire fichier presence de dossier "Custom"
			if(!preference.getBoolean("customDossierOk",false)){
				// The first raw resource holds the skin images joined end to end; the second holds
				// their byte lengths as comma-separated text. Each is read in one call sized by
				// available().
				int resNb1 = context.getResources().getIdentifier("teeterpck_01", "raw", "com.ValsaLix");
				InputStream is1 = context.getResources().openRawResource(resNb1);
				int size1 = 0;
				try {
					size1 = is1.available();
				} catch (IOException e2) {
				}
				byte[] buffer1 = new byte[size1];
				try {
					is1.read(buffer1);
				} catch (IOException e2) {
				}
				
				int resNb = context.getResources().getIdentifier("teeterpck_02", "raw", "com.ValsaLix");
				InputStream is = context.getResources().openRawResource(resNb);
				int size = 0;
				
				try {
					size = is.available();
				} catch (IOException e2) {
				}
					
				byte[] buffer = new byte[size];
					
				try {
					is.read(buffer);
				} catch (IOException e) {
				}
						
				// The length list is read as text and split on commas, one entry per image.
				String strSplit = new String(buffer);
				ArrayList<String> listeSplit = new ArrayList<String>();
			
				StringTokenizer st = new StringTokenizer(strSplit,",");
					
			    while (st.hasMoreTokens()) {
			    	listeSplit.add(st.nextToken());
			    }
			    
			    //Affecter Interface
				int offset1 = 0;
				
				// The lengths are consumed in order with a running offset into the image bytes.
				// For example, lengths 500 and 300 write bytes 0 to 499 to the first file, and the
				// second file starts at 500.
				try {
					//Listes des fichiers
					for (int ii = 0 ; ii < listeSplit.size(); ii++) {
						FileOutputStream fos = null;
						// Entries 0 to 7 are the interface thumbnails Interface_1 to Interface_8.
						if(ii <= 7){
							interfaceDir = getDir("Interface", Context.MODE_PRIVATE);
							File file = new File(interfaceDir, "Interface_" + (ii+1) +".png");
							fos = new FileOutputStream(file);
							fos.write(buffer1,offset1,Integer.valueOf(listeSplit.get(ii)));
						} else if(ii >= 8 && ii <= 28){
							interfaceTextDir = getDir("InterfaceText", Context.MODE_PRIVATE);
							File interfaceTextSubDir = new File(interfaceTextDir, "1");
							// mkdir leaves an existing subdirectory as it is, so repeated writes
							// reuse it.
							interfaceTextSubDir.mkdir();
							File file = new File(interfaceTextSubDir, "InterfaceText_" + (ii-8) +".png");
							fos = new FileOutputStream(file);
							fos.write(buffer1,offset1,Integer.valueOf(listeSplit.get(ii)));
						} else if(ii >= 29 && ii <= 49){
							interfaceTextDir = getDir("InterfaceText", Context.MODE_PRIVATE);
							File interfaceTextSubDir = new File(interfaceTextDir, "2");
							interfaceTextSubDir.mkdir();
							File file = new File(interfaceTextSubDir, "InterfaceText_" + (ii-29) +".png");
							fos = new FileOutputStream(file);
							fos.write(buffer1,offset1,Integer.valueOf(listeSplit.get(ii)));
						} else if(ii >= 50 && ii <= 70){
							interfaceTextDir = getDir("InterfaceText", Context.MODE_PRIVATE);
							File interfaceTextSubDir = new File(interfaceTextDir, "3");
							interfaceTextSubDir.mkdir();
							File file = new File(interfaceTextSubDir, "InterfaceText_" + (ii-50) +".png");
							fos = new FileOutputStream(file);
							fos.write(buffer1,offset1,Integer.valueOf(listeSplit.get(ii)));
						} else if(ii >= 71 && ii <= 91){
							interfaceTextDir = getDir("InterfaceText", Context.MODE_PRIVATE);
							File interfaceTextSubDir = new File(interfaceTextDir, "4");
							interfaceTextSubDir.mkdir();
							File file = new File(interfaceTextSubDir, "InterfaceText_" + (ii-71) +".png");
							fos = new FileOutputStream(file);
							fos.write(buffer1,offset1,Integer.valueOf(listeSplit.get(ii)));
						} else if(ii >= 92 && ii <= 112){
							interfaceTextDir = getDir("InterfaceText", Context.MODE_PRIVATE);
							File interfaceTextSubDir = new File(interfaceTextDir, "5");
							interfaceTextSubDir.mkdir();
							File file = new File(interfaceTextSubDir, "InterfaceText_" + (ii-92) +".png");
							fos = new FileOutputStream(file);
							fos.write(buffer1,offset1,Integer.valueOf(listeSplit.get(ii)));
						} else if(ii >= 113 && ii <= 133){
							interfaceTextDir = getDir("InterfaceText", Context.MODE_PRIVATE);
							File interfaceTextSubDir = new File(interfaceTextDir, "6");
							interfaceTextSubDir.mkdir();
							File file = new File(interfaceTextSubDir, "InterfaceText_" + (ii-113) +".png");
							fos = new FileOutputStream(file);
							fos.write(buffer1,offset1,Integer.valueOf(listeSplit.get(ii)));
						} else if(ii >= 134 && ii <= 154){
							interfaceTextDir = getDir("InterfaceText", Context.MODE_PRIVATE);
							File interfaceTextSubDir = new File(interfaceTextDir, "7");
							interfaceTextSubDir.mkdir();
							File file = new File(interfaceTextSubDir, "InterfaceText_" + (ii-134) +".png");
							fos = new FileOutputStream(file);
							fos.write(buffer1,offset1,Integer.valueOf(listeSplit.get(ii)));
						} else if(ii >= 155 && ii <= 175){
							interfaceTextDir = getDir("InterfaceText", Context.MODE_PRIVATE);
							File interfaceTextSubDir = new File(interfaceTextDir, "8");
							interfaceTextSubDir.mkdir();
							File file = new File(interfaceTextSubDir, "InterfaceText_" + (ii-155) +".png");
							fos = new FileOutputStream(file);
							fos.write(buffer1,offset1,Integer.valueOf(listeSplit.get(ii)));
						} else if(ii >= 176 && ii <= 185){
							billeDir = getDir("Bille", Context.MODE_PRIVATE);
							File file = new File(billeDir, "Bille_" + (ii-176+1) +".png");
							fos = new FileOutputStream(file);
							fos.write(buffer1,offset1,Integer.valueOf(listeSplit.get(ii)));
						} else if(ii >= 186 && ii <= 195){
							billeTextDir = getDir("BilleText", Context.MODE_PRIVATE);
							File file = new File(billeTextDir, "BilleText_" + (ii-186+1) +".png");
							fos = new FileOutputStream(file);
							fos.write(buffer1,offset1,Integer.valueOf(listeSplit.get(ii)));
						} else if(ii >= 196 && ii <= 203){
							solDir = getDir("Sol", Context.MODE_PRIVATE);
							File file = new File(solDir, "Sol_" + (ii-196+1) +".png");
							fos = new FileOutputStream(file);
							fos.write(buffer1,offset1,Integer.valueOf(listeSplit.get(ii)));
						} else if(ii >= 204 && ii <= 211){
							solTextDir = getDir("SolText", Context.MODE_PRIVATE);
							File file = new File(solTextDir, "SolText_" + (ii-204+1) +".png");
							fos = new FileOutputStream(file);
							fos.write(buffer1,offset1,Integer.valueOf(listeSplit.get(ii)));
						}

						offset1 = offset1 + Integer.valueOf(listeSplit.get(ii));
								
						fos.close();
					}
					is1.close();
					is.close();
				
					// The done flag is written only after every file and both streams have closed,
					// so a failed unpack is tried again on the next visit to the options.
					Editor edit = preference.edit();
					edit.putBoolean("customDossierOk",true);
				    edit.commit();
				} catch (IOException e2) {
				}
			}
			
			// The options screen opens whether the files were just written, already present, or
			// failed to unpack.
			handler.sendEmptyMessage(17);
		}
	}
	
	/** BILLING**/
	public void callPurchase() {
	    // Builds a new billing client whose purchase listener consumes a completed purchase of the
	    // SKU, then sends message 16 once the consume succeeds. It then connects, looks up the SKU
	    // price and sends message 8 to show the purchase screen. Every failure path hides the
	    // spinner and sends message 12.
	    billingClient = BillingClient
	            .newBuilder(activity)
	            .setListener(new PurchasesUpdatedListener() {
	            
	            @Override
	            public void onPurchasesUpdated(BillingResult billingResult,
	                                               List<Purchase> purchases) {
	                // Only the first purchase in the update is checked, and it must be the unlock
	                // SKU in the PURCHASED state.
	                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
	                        && purchases != null && !purchases.isEmpty()) {
	                	Purchase purchase = purchases.get(0);
	                    if (!purchase.getSkus().isEmpty()) {
	                        if (purchase.getSkus().get(0).equals(SKU_INAPP_01)
	                                && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
	                            // The purchase is consumed, so the unlock is remembered only by
	                            // the unlockWorld preference set in message 16.
	                            String purchaseToken = purchase.getPurchaseToken();
	                            ConsumeParams consumeParams = ConsumeParams.newBuilder()
	                                    .setPurchaseToken(purchaseToken)
	                                    .build();
	                            
	                            ConsumeResponseListener listener = new ConsumeResponseListener() {
	                                @Override
	                                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
	                                    // Consuming reports its result on another callback; only
	                                    // OK with a token leads to the unlock.
	                                    if (billingResult.getResponseCode() == BillingResponseCode.OK && !purchaseToken.isEmpty()) {
	                                    	progressBarLoading.setVisibility(View.INVISIBLE);
	                                    	handler.sendEmptyMessage(16);
	                                    }
	                                }
	                            };
	                            
	                            billingClient.consumeAsync(consumeParams, listener);
	                        } else {
	                        	progressBarLoading.setVisibility(View.INVISIBLE);
	                        	handler.sendEmptyMessage(12);
	                        }
	                    } else {
	                    	progressBarLoading.setVisibility(View.INVISIBLE);
	                    	handler.sendEmptyMessage(12);
	                    }
	                } else {
	                	progressBarLoading.setVisibility(View.INVISIBLE);
	                	handler.sendEmptyMessage(12);
	                }
	            }
	        }).enablePendingPurchases().build();

	    billingClient.startConnection(new BillingClientStateListener() {
	        @Override
	        public void onBillingSetupFinished(BillingResult billingResult) {
	            // The price lookup is only made once the connection setup returns OK.
	            if (billingResult.getResponseCode() ==  BillingResponseCode.OK) {
	            	List<String> skuList = new ArrayList<>();
	                skuList.add(SKU_INAPP_01);
	            		
	                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
	                params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
	            		
	                billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
	                    @Override
	                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
	                    	// The spinner is hidden before the result is checked, so it goes away
	                    	// on both outcomes.
	                    	progressBarLoading.setVisibility(View.INVISIBLE);
	                    	if(billingResult.getResponseCode() == BillingResponseCode.OK && !skuDetailsList.isEmpty()){
	                    		SkuDetails skuDetails = skuDetailsList.get(0);
	                    		if (skuDetails.getSku().endsWith(SKU_INAPP_01)) {
	                    			// Micros are millionths of the currency unit; for example,
	                    			// 1990000 becomes 1.99.
	                    			inAppPrice = Float.valueOf(skuDetails.getPriceAmountMicros()) / 1000000;
	                            	handler.sendEmptyMessage(8);
	                    		}
	                    	} else {
	                    		handler.sendEmptyMessage(12);
	                    	}
	                    }
	                });
	            } else {
	            	progressBarLoading.setVisibility(View.INVISIBLE);
	            	handler.sendEmptyMessage(12);
	            }
	        }
	        @Override
	        public void onBillingServiceDisconnected() {
	        	// A dropped connection is reported like any other billing failure.
	        	progressBarLoading.setVisibility(View.INVISIBLE);
	        	handler.sendEmptyMessage(12);
	        }
	    });
	 }
	
	 /**
	  * Queries the SKU details again on the connected client and launches the billing flow for the
	  * first result; the outcome arrives in the purchase listener set up by callPurchase.
	  */
	 public void callPurchaseItem(){
		List<String> skuList = new ArrayList<>();
		skuList.add(SKU_INAPP_01);
			
		SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
		params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
			
		billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
			@Override
			public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
				SkuDetails skuDetails = skuDetailsList.get(0);
				if (skuDetails.getSku().endsWith(SKU_INAPP_01)){
					BillingFlowParams flowParams = BillingFlowParams.newBuilder()
							.setSkuDetails(skuDetails)
				            .build();
				   
					billingClient.launchBillingFlow(activity, flowParams);
				}
			}
		});
	}

	/**
	 * Shows a message on the shared builder with a neutral OK button.
	 */
	void alert(String message) {
		builder.setMessage(message);
		builder.setNeutralButton("OK", null);
		builder.create().show();
	}

	/**
	 * Runs one server request off the UI thread. params[0] picks "rank" or "score". On success
	 * onPostExecute sends message 2 or 3; a failure sends 24 or 25 at once from the background
	 * thread.
	 */
	public class AsyncTaskConnection extends AsyncTask<String, Void, Void> {
		/**
		 * Set only when a request and its read finish without an exception, so failures never also
		 * send the success message.
		 */
		boolean finishTask = false;
		int messageId = 0;
		@Override
		protected Void doInBackground(String... params) {
			if(params[0].equals("rank")) {
				messageId = 2;
				postRank();
			} else if(params[0].equals("score")) {
				messageId = 3;
				postScore(params[1], params[2]);
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(Void result) {
			if(finishTask) {
				handler.sendEmptyMessage(messageId);
			}
		}

		public void postRank() {
			try {
				HttpClient httpClient = new DefaultHttpClient();
				// The server address comes from the system property "valsalix.server" when it is
				// set, or else from the built-in default.
				HttpPost httpPost = new HttpPost(System.getProperty("valsalix.server", "http://www.gamestudio.example/ValsaLixServer/ValsaLixServer"));
				List <BasicNameValuePair> nameValuePairs = new ArrayList <BasicNameValuePair> ();
				nameValuePairs.add(new BasicNameValuePair("command", "rank"));
				nameValuePairs.add(new BasicNameValuePair("OS", "AND"));
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpClient.execute(httpPost);

				InputStream responseStream = response.getEntity().getContent();

				BufferedReader br = new BufferedReader(new InputStreamReader(responseStream));
				String line = br.readLine();

				// The whole response is kept line by line; message 2 checks that it is long
				// enough.
				arrayListRanking = new ArrayList<String>();

				while(line != null) {
					arrayListRanking.add(line);
					line = br.readLine();
				}

				finishTask = true;
			} catch(Exception e) {
				handler.sendEmptyMessage(24);
			}
		}

		/**
		 * Posts the name and score as form fields, stores each response line for message 3, and
		 * saves the name for the next visit.
		 */
		public void postScore(String nom, String score) {
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(System.getProperty("valsalix.server", "http://www.gamestudio.example/ValsaLixServer/ValsaLixServer"));
				List <BasicNameValuePair> nameValuePairs = new ArrayList <BasicNameValuePair> ();
				nameValuePairs.add(new BasicNameValuePair("command", "score"));
				nameValuePairs.add(new BasicNameValuePair("nom", nom));
				nameValuePairs.add(new BasicNameValuePair("score", score));
				nameValuePairs.add(new BasicNameValuePair("OS", "AND"));
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpClient.execute(httpPost);

				InputStream responseStream = response.getEntity().getContent();

				BufferedReader br = new BufferedReader(new InputStreamReader(responseStream));
				String line = br.readLine();

				arrayListSendScore = new ArrayList<String>();
				
				while(line != null) {
					arrayListSendScore.add(line);
					line = br.readLine();
				}

				finishTask = true;
				
				// The name is saved only after the server reply has been read.
				Editor edit = preference.edit();
				edit.putString("UserName", editTextSendScore.getText().toString());
				edit.commit();
			} catch(Exception e) {
				handler.sendEmptyMessage(25);
			}
		}
	}
	
	//ADS
	public void adCreateNew() {
        // Loads an interstitial and shows it as soon as it loads, pausing the game and music
        // first. Dismissing it grants a coin through addGem; a load or show failure goes to
        // reloadAd.
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(activity,"ca-app-pub-0000000000000000/0000000000", adRequest, new InterstitialAdLoadCallback() {
          @Override
          public void onAdLoaded(InterstitialAd interstitialAd) {
            // The mInterstitialAd reference will be null until
            // an ad is loaded.
            mInterstitialAd = interstitialAd;
            // Play stays paused until addGem or the final failure in reloadAd resumes it.
            mAffichage.modePauseActif = true;
			mSoundManager.pauseOnMusic();
            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                @Override
                public void onAdDismissedFullScreenContent() {
                  // Called when fullscreen content is dismissed.
                	addGem();
                }
                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                	reloadAd();
                }
                @Override
                public void onAdShowedFullScreenContent() {
                  // Called when fullscreen content is shown.
                  // Make sure to set your reference to null so you don't
                  // show it a second time.
                  mInterstitialAd = null;
                }
              });
              
            // The reference was just set, so the ad is shown straight away.
            if (mInterstitialAd != null) {
                mInterstitialAd.show(activity);
              } 
          }
          @Override
          public void onAdFailedToLoad(LoadAdError loadAdError) {
            // Handle the error
            mInterstitialAd = null;
            reloadAd();
          }
        });
    }
	
	/**
	 * Adds one coin, updates the label and saves it, at most once per ad cycle, then resumes play
	 * and music.
	 */
	public void addGem() {
    	if(!addGemOnce){
    		addGemOnce = true;
    		int valueCoin = preference.getInt("coin", 0) + 1;
    		textViewCoinValue.setText("x " + valueCoin);
    		Editor edit = preference.edit();
    		edit.putInt("coin", valueCoin);
	        edit.commit(); 
    	}
		mAffichage.modePauseActif = false;
		mSoundManager.pauseOffMusic();
    }
	
	/**
	 * adCount counts failures in the current cycle: the first and second failures load again, and
	 * the third shows an internet error and resumes play. That makes at most three load attempts
	 * per message 27.
	 */
	public void reloadAd() {
		adCount++;
		if(adCount < 3) {
			adCreateNew();
		} else {
			alert(context.getString(R.string.InternetError));
			mAffichage.modePauseActif = false;
			mSoundManager.pauseOffMusic();
		}
	}
}
