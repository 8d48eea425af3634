/*
 * Runs the card game as an AndEngine activity. onCreate builds every helper with a reference to
 * this activity, stores default preferences once and derives signatureHash from the package's
 * first signing certificate. The engine then calls onCreateEngineOptions, onCreateResources,
 * onCreateScene and onPopulateScene in that order: a splash with the logo is shown first, and 1.7
 * seconds later the full resources and UI are loaded, any saved game is restored through
 * CardStateStore, and the menu, table or trial scene is chosen. onDestroy releases scenes, pending
 * messages, listeners and engine handlers.
 */
package ru.rh1.king;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import java.util.zip.CRC32;

import org.andengine.engine.Engine;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.ui.activity.BaseGameActivity;

import ru.rh1.king.license.CryptoUtils;
import ru.rh1.king.license.PurchaseManager;
import ru.rh1.king.license.TrialChecker;
import ru.rh1.king.game.CardPiles;
import ru.rh1.king.game.GameHandler;
import ru.rh1.king.game.GameRules;
import ru.rh1.king.game.GameRules2;
import ru.rh1.king.game.MultiplayerClient;
import ru.rh1.king.media.ScreenResolutionPolicy;
import ru.rh1.king.media.GameMediaManager;
import ru.rh1.king.media.BackKeyHandler;
import ru.rh1.king.media.SoundPlayer;
import ru.rh1.king.media.CardTouchHandler;
import ru.rh1.king.media.VibratorHelper;

public class MainActivity extends BaseGameActivity {

    private ScreenResolutionPolicy resolutionPolicy;

	/**
	 * Stays null until onCreateScene runs.
	 */
	private Engine.EngineLock engineLock;
	public Engine.EngineLock getEngineLock() { return engineLock; }
    @SuppressWarnings({"FieldCanBeLocal", "unused", "RedundantSuppression"})
    private GameMediaManager scenes;
	public GameMediaManager getScenes() { return scenes; }
    @SuppressWarnings({"FieldCanBeLocal", "unused", "RedundantSuppression"})
    private CardPiles gameBoard;
	public CardPiles getGameBoard() { return gameBoard; }
	public ScreenResolutionPolicy getResolutionPolicy() { return resolutionPolicy; }

	private GameRules2 gameVars;
	public GameRules2 getGameVars() { return gameVars; }
    @SuppressWarnings({"FieldCanBeLocal", "unused", "RedundantSuppression"})
    private CardTouchHandler cardTouchHandler;
	public CardTouchHandler getCardTouchHandler() { return cardTouchHandler; }
	private GameRules rules;
	public GameRules getRules() { return rules; }
	private GameHandler handler;
	public GameHandler getHandler() { return handler; }
	private CardStateStore cardStore;
	public CardStateStore getCardStore() { return cardStore; }
	private BackKeyHandler input;
	public BackKeyHandler getInput() { return input; }
	/**
	 * Display metrics, sound player and vibrator helper stay null until onPopulateScene runs.
	 */
	private DisplayMetrics displayMetrics;
	public DisplayMetrics getDisplayMetrics() { return displayMetrics; }
	private MultiplayerClient multiplayerClient;
	public MultiplayerClient getMultiplayerClient() { return multiplayerClient; }
	private SoundPlayer soundPlayer;
	public SoundPlayer getSoundPlayer() { return soundPlayer; }
	private VibratorHelper vibratorHelper;
	public VibratorHelper getVibratorHelper() { return vibratorHelper; }
	private TrialChecker autoPlayer;
	public TrialChecker getAutoPlayer() { return autoPlayer; }
	private CryptoUtils stateCatalog;
	public CryptoUtils getStateCatalog() { return stateCatalog; }
	private PurchaseManager authManager;
	public PurchaseManager getAuthManager() { return authManager; }
	private Long signatureHash;
	public Long getSignatureHash() { return signatureHash; }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent Intent) {

		try {
			// For request code 66678, an OK result passes the "authAccount" extra to
			// startPurchase; any other result clears the rules panel's processing flag.
			if (requestCode == 66678) {
				if (resultCode == Activity.RESULT_OK) {
					String account = Intent.getStringExtra("authAccount");
					authManager.startPurchase(account);
                } else
					getScenes().getRulesPanel().setProcessing(false);

			}
			// The billing helper sees every result first, and super receives it only when billing
			// does not handle it; if anything throws, the result goes to super instead.
			if (!getAuthManager().getBilling().handleActivityResult(requestCode, resultCode, Intent))
				super.onActivityResult(requestCode, resultCode, Intent);

		} catch (Exception ex) {
			super.onActivityResult(requestCode, resultCode, Intent);
		}
	}

	@Override
	@SuppressLint("PackageManagerGetSignatures")
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		// Each helper receives this activity and reaches the others through its getters, so the
		// getters return null until this block has run.
		scenes = new GameMediaManager(this);
		gameBoard = new CardPiles(this);
		handler = new GameHandler(this);
		gameVars = new GameRules2(this);
		cardTouchHandler = new CardTouchHandler(this);
		rules = new GameRules(this);
		input = new BackKeyHandler(this);
		cardStore = new CardStateStore(this);
		multiplayerClient = new MultiplayerClient(this);
		autoPlayer = new TrialChecker(this);
		stateCatalog = new CryptoUtils(this);
		authManager = new PurchaseManager(this);
		
		input.setState(0);
		
		// The "defaultsSet" flag makes loadPreferences run only on the first launch that finds the
		// flag unset.
		if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("defaultsSet", false)) {
			gameVars.loadPreferences();
			PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("defaultsSet", true).apply();
        }	
			
		PackageInfo packageInfo = null;
		
		try {
			
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);

        } catch (Exception je) {
            // If the package info cannot be read, the process is killed.
            Process.killProcess(Process.myPid());
        }
		
		assert packageInfo != null;
		if (packageInfo.signatures.length < 1)
			Process.killProcess(Process.myPid());
		
		CRC32 crc = new CRC32();
		// The CRC32 covers the first certificate's character form plus a fixed suffix, and only
		// the first six decimal digits are kept; for example a CRC of 3141592653 gives 314159.
		String value = packageInfo.signatures[0].toCharsString() + "KingCardGame";
		crc.update(value.getBytes());
		signatureHash = Long.valueOf(String.valueOf(crc.getValue()).substring(0, 6));
		
		// The hash is compared only when the running class's simple name is not "MainActivity"; a
		// mismatch then kills the process.
		if (!this.getClass().getSimpleName().equals("MainActivity") && getSignatureHash().longValue() != Long.valueOf(String.valueOf(79051)).longValue() * 3)
			Process.killProcess(Process.myPid());
	}
	
	
	@Override
	public EngineOptions onCreateEngineOptions() {
		
		// The scene is laid out in fixed 1920x1080 camera units, and ScreenResolutionPolicy maps
		// them to the real screen.
		final Camera camera = new Camera(0, 0, 1920, 1080);
							
		resolutionPolicy = new ScreenResolutionPolicy(this);

		EngineOptions engineOptions = new EngineOptions(
				true,
				ScreenOrientation.LANDSCAPE_SENSOR, 
				resolutionPolicy,
				camera);
		
		// Sound is enabled here so the engine supplies the sound manager that SoundPlayer uses and
		// onDestroy releases.
		engineOptions.getAudioOptions().setNeedsSound(true);
		return engineOptions;

	}
	
	@Override
	public void onCreateResources(OnCreateResourcesCallback pOnCreateResourcesCallback) throws Exception {

		// Only the logo loads at this stage, so the splash appears quickly; everything else loads
		// in the timer set in onPopulateScene.
		scenes.loadLogo();
		pOnCreateResourcesCallback.onCreateResourcesFinished();
		
	}
	
	@Override
	public void onCreateScene(OnCreateSceneCallback pOnCreateSceneCallback) throws Exception {

		// The lock is kept so other code can change scenes safely while the update thread runs.
		engineLock = mEngine.getEngineLock();
				
		Rectangle backdrop = new Rectangle(0, 0, 1920, 1080, getVertexBufferObjectManager());
		// Each component is 35/255, an even dark grey behind the logo.
		backdrop.setColor(0.137254902f, 0.137254902f, 0.137254902f);

		// The backdrop is attached before the logo, so the logo draws on top of it.
		scenes.getSplashScene().attachChild(backdrop);
		scenes.getSplashScene().attachChild(scenes.getLogoSprite());
				
		pOnCreateSceneCallback.onCreateSceneFinished(scenes.getSplashScene());
		
	}
	
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    @Override
	public boolean onKeyDown(int pKeyCode, KeyEvent pEvent) {
    	
		// The back key goes to BackKeyHandler first, and the default handling runs only when that
		// returns false.
		return input.handleBackKey(pKeyCode) || super.onKeyDown(pKeyCode, pEvent);
	}
	
	@Override
	public void onPopulateScene(Scene pScene, OnPopulateSceneCallback pOnPopulateSceneCallback) throws Exception {		
		
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);		
		getEngine().enableVibrator(this);
		soundPlayer = new SoundPlayer(this, getEngine());
		vibratorHelper = new VibratorHelper(this);
		
		// The timer unregisters itself, so this callback runs exactly once, 1.7 seconds after the
		// splash is shown.
		mEngine.registerUpdateHandler(new TimerHandler(1.7f, new ITimerCallback() {
			@Override
			public void onTimePassed(final TimerHandler pTimerHandler) {
								
				mEngine.unregisterUpdateHandler(pTimerHandler);

				// Resources must load before buildUi creates the scenes, and loadAll runs after
				// both so lastEvent can decide the next scene.
				scenes.loadResources();

				scenes.buildUi();        					
				getCardStore().loadAll();
				
				// A restored state with no lastEvent means there is no game to resume.
				if (getGameVars().getState().lastEvent == null) {

					mEngine.setScene(scenes.getMainMenuScene());
					getInput().setState(2); // There's no game in progress
				
				} else {
					
					mEngine.setScene(scenes.getTableScene());
					getInput().setState(1);
					getScenes().redealAll(true);
					getScenes().refreshStatus();
					
					// The trump is shown only when the current game number is 15.
					if (getGameVars().getState().currentGame == 15)
						getScenes().showTrump(getGameVars().getState().currentTrump);
										
					getScenes().refreshScores();

					getScenes().getTableScene().setOnSceneTouchListener(getCardTouchHandler());				
					// With a delay of 0, the saved last event is posted again with its two saved
					// players, so play resumes where it stopped.
					handler.postDelayed(
							getGameVars().getState().lastEvent,
							getGameVars().getState().lastEventPlayer1,
							getGameVars().getState().lastEventPlayer2, 0);
				}				
				// This check runs after the menu or table scene is chosen and replaces it with the
				// trial scene when the full version is absent; stored trial data is used if
				// present, otherwise the status is requested.
				if (!getAuthManager().hasFullVersion()) {
					getInput().setState(16);
					mEngine.setScene(scenes.getTrialScene());
					scenes.getBottomPanel().show();
					if (!autoPlayer.restoreTrialState())
						autoPlayer.requestTrialStatus();
				}					
			}
		}));
		
		pOnPopulateSceneCallback.onPopulateSceneFinished();
		
	}
	
	@Override
	public void onDestroy() {

		// Scenes is null when onCreate did not get that far; the table's children are detached
		// under the engine lock so the update thread does not draw them mid-change.
		if (scenes != null) {
			
			scenes.clearAnimations();
			
			//noinspection deprecation
			mEngine.getEngineLock().lock();
			
			scenes.getTableScene().detachChildren();
			
			//noinspection deprecation
			mEngine.getEngineLock().unlock();
		}			
		
		// This removes only queued messages whose what code is 0.
		if (handler != null)
			handler.removeMessages(0);			
		
		if (multiplayerClient != null)
			multiplayerClient.removeListeners();

		// The engine is cleared and stopped before super.onDestroy(), so no draw or update handler
		// runs once the activity is gone.
		mEngine.getSoundManager().releaseAll();
		mEngine.clearDrawHandlers();
		mEngine.clearUpdateHandlers();
		mEngine.stop();

		super.onDestroy();
		
	}
}
