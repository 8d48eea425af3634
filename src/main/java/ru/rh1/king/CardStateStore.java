/*
 * Saves and restores a game in progress as JSON in the app's default SharedPreferences, using one
 * fixed key for each card pile (players 1 to 4, table 0, out -1) and one key, "vars_data", for the
 * rules state. saveAll writes everything and saveVars writes only the rules state. loadAll reads
 * the same keys back into the activity's CardPiles and GameRules2. All three methods share one
 * Gson instance, whose filters drop Exclude-marked fields and Sprite or Entity typed values.
 */
package ru.rh1.king;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import ru.rh1.king.game.Card;
import ru.rh1.king.game.GameRules2;

public class CardStateStore {

	/**
	 * Marker that SkipFilter.shouldSkipField looks up on each field.
	 */
	@interface Exclude {}
	
	/**
	 * Matching in shouldSkipClass uses ==, so only the exact skipType class is skipped and its
	 * subclasses are not.
	 */
	private class SkipFilter implements ExclusionStrategy {

		private final Class<?> skipType;

		SkipFilter(Class<?> skipType) {
			this.skipType = skipType; }

		@Override
		public boolean shouldSkipField(FieldAttributes pEntryAttr) {
			return pEntryAttr.getAnnotation(Exclude.class) != null;
		}

		@Override
		public boolean shouldSkipClass(Class<?> pClass) {
			return pClass == skipType;
		}
	}

	private final MainActivity activity;
	private final Gson gson;

	CardStateStore(MainActivity activity) {
		this.activity = activity;
		gson = new GsonBuilder().setExclusionStrategies(
				new SkipFilter(org.andengine.entity.sprite.Sprite.class),
				new SkipFilter(org.andengine.entity.Entity.class)).create();
	}

	public void saveAll() {

		// Nothing is written until the handler and the game rules exist, so a save that runs
		// before the activity has built them does nothing.
		if (activity.getHandler() != null && activity.getGameVars() != null) {

			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
			
			editor.putString("cards_data_player1", gson.toJson(activity.getGameBoard().getPile(1)));
			editor.putString("cards_data_player2", gson.toJson(activity.getGameBoard().getPile(2)));
			editor.putString("cards_data_player3", gson.toJson(activity.getGameBoard().getPile(3)));
			editor.putString("cards_data_player4", gson.toJson(activity.getGameBoard().getPile(4)));	

			// The table pile is written only when it exists.
			if (activity.getGameBoard().getPile(0) != null)			
				editor.putString("cards_data_table", gson.toJson(activity.getGameBoard().getPile(0)));

			editor.putString("cards_data_out", gson.toJson(activity.getGameBoard().getPile(-1)));			
			editor.putString("vars_data", gson.toJson(activity.getGameVars().getState()));
			// All the puts go out in this one batch, and apply() writes it to disk in the
			// background.
			editor.apply();

		}
	}
	
	public void saveVars() {
		
		if (activity.getHandler() != null && activity.getGameVars() != null) {
		
			String gameState = gson.toJson(activity.getGameVars().getState());
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
			editor.putString("vars_data", gameState);
			editor.apply();
		}	
	}
	
	void loadAll() {
		
		// A missing key gives the empty string, which Gson parses to null, so each pile is
		// replaced only when saved data exists; on a first launch every pile stays as CardPiles
		// built it.
		ArrayList<Card> cardList =			
				gson.fromJson(PreferenceManager.getDefaultSharedPreferences(activity).
						getString("cards_data_player1", ""), new TypeToken<ArrayList<Card>>() {}.getType());
        		
		if (cardList != null)
			activity.getGameBoard().setPile(1,cardList);
		
		cardList = gson.fromJson(PreferenceManager.getDefaultSharedPreferences(activity).
				getString("cards_data_player2", ""), new TypeToken<ArrayList<Card>>() {}.getType());
			
		if (cardList != null)					
			activity.getGameBoard().setPile(2, cardList);
				
		cardList = gson.fromJson(PreferenceManager.getDefaultSharedPreferences(activity).
				getString("cards_data_player3", ""), new TypeToken<ArrayList<Card>>() {}.getType());
			
		if (cardList != null)
			activity.getGameBoard().setPile(3, cardList);
				
		cardList = gson.fromJson(PreferenceManager.getDefaultSharedPreferences(activity).
				getString("cards_data_player4", ""), new TypeToken<ArrayList<Card>>() {}.getType());
			
		if (cardList != null)			
			activity.getGameBoard().setPile(4, cardList);	
					
		cardList = gson.fromJson(PreferenceManager.getDefaultSharedPreferences(activity).
				getString("cards_data_table", ""), new TypeToken<ArrayList<Card>>() {}.getType());
		
		if (cardList != null)					
			activity.getGameBoard().setPile(0, cardList);
		
		cardList = gson.fromJson(PreferenceManager.getDefaultSharedPreferences(activity).
				getString("cards_data_out", ""), new TypeToken<ArrayList<Card>>() {}.getType());
			
		if (cardList != null)
			activity.getGameBoard().setPile(-1, cardList);
		
		GameRules2.GameState gameState = gson.fromJson(
				PreferenceManager.getDefaultSharedPreferences(activity).getString("vars_data", ""), GameRules2.GameState.class);
				
		// After the state is replaced, the activity is attached to the rules object again.
		if (gameState != null) {		
			activity.getGameVars().setState(gameState);
			activity.getGameVars().setActivity(activity);
		}	
	}
	
	/**
	 * Lets other code serialize with the same exclusion filters.
	 */
	public Gson getGson() {
		return gson;
	}
}
