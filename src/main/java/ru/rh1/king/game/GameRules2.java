/*
 * Holds the rule settings and the live state of one card game for an activity. Settings are read
 * either from the device's default shared preferences or, in a session, from the multiplayer
 * client's runtime-var map, but every setter writes only to shared preferences. The nested
 * GameState snapshot is changed in place by resetState, applyStageRules and the score resets, can
 * be swapped whole through setState, and is what MultiplayerClient sends as runtime vars.
 * loadPreferences first resets the state, then rewrites preference values from the defaults
 * declared in the app's preferences XML. Number-to-text lookups turn game, stage and player
 * numbers into localized strings.
 */
package ru.rh1.king.game;

import android.content.res.XmlResourceParser;
import android.preference.PreferenceManager;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Random;

import com.google.gson.annotations.SerializedName;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import ru.rh1.king.MainActivity;
import ru.rh1.king.R;

/**
 * Game rules and settings access. While useRuntimeVars is set, most getters return the values held
 * by the multiplayer client for the session instead of the device's preferences.
 */
public class GameRules2 {
    /**
     * Built with Gson's default configuration and handed out by getGson; GameState field names on
     * the wire come from its SerializedName annotations.
     */
    private final Gson gson;
    public final boolean cheatsAllowed = false;
    /**
     * Source of shared preferences, string resources, XML resources and the multiplayer client;
     * setActivity can swap it, and later reads use the new one.
     */
    private MainActivity activity;
    /**
     * Checked by every runtime-aware getter on each call, so switching it takes effect at once;
     * MultiplayerClient.reset sets it back to false and playerForSeat also reads it.
     */
    public boolean useRuntimeVars = false;
    /**
     * Replaced whole by setState; getState hands out this same object, so callers change it
     * directly.
     */
    private GameState state;

    /**
     * Gson reads and writes fields whatever their access, so the package-private pointsScore is
     * serialized as points_score like the public fields.
     */
    public class GameState {
        @SerializedName("last_event")
        public String lastEvent = null;
        @SerializedName("last_event_p1")
        public int lastEventPlayer1 = 0;
        @SerializedName("last_event_p2")
        public int lastEventPlayer2 = 0;
        @SerializedName("user_action_allowed")
        public boolean userActionAllowed = false;
        @SerializedName("current_game")
        public int currentGame = 0;
        @SerializedName("current_trump")
        public int currentTrump = 0;
        @SerializedName("current_player")
        public int currentPlayer = 0;
        @SerializedName("trump_games")
        public int trumpGames = 0;
        @SerializedName("points_score")
        int pointsScore = 0;
        @SerializedName("points_count")
        public int pointsCount = 0;
        /**
         * Empty until resetState fills it with four lists, each holding 1 to 14.
         */
        @SerializedName("remaining_games")
        public ArrayList<ArrayList<Integer>> remainingGames = new ArrayList<>();
        /**
         * One entry per player; the reset methods assign fresh arrays rather than zeroing these in
         * place.
         */
        @SerializedName("score_round")
        public int[] scoreRound = new int[]{0, 0, 0, 0};
        @SerializedName("score_game")
        public int[] scoreGame = new int[]{0, 0, 0, 0};
    }

    /**
     * The state starts with zeros, null lastEvent and an empty remainingGames list; resetState or
     * loadPreferences must run to get the full starting layout.
     */
    public GameRules2(MainActivity activity) {
        this.activity = activity;
        state = new GameState();
        gson = new GsonBuilder().create();
    }

    /**
     * Both ends are inclusive: min 1, max 4 gives nextInt(4), so 0 to 3, plus 1, so 1 to 4. A new
     * Random is made on each call, and max below min gives a non-positive bound that makes nextInt
     * throw IllegalArgumentException.
     */
    public int randomInRange(int min, int max) {
        return new Random().nextInt(max - min + 1) + min;
    }

    /**
     * In runtime mode a key missing from the map gives def and a present value is cast to Integer;
     * otherwise the stored preference int or def is returned.
     */
    public int getIntPref(String key, Integer def) {
        if (useRuntimeVars) {
            return activity.getMultiplayerClient().getRuntimeVars().get(key) != null ? (Integer) activity.getMultiplayerClient().getRuntimeVars().get(key) : def;
        }
        return PreferenceManager.getDefaultSharedPreferences(activity).getInt(key, def);
    }

    /**
     * Same as the two-argument overload with a default of false.
     */
    public Boolean getBoolPref(String key) {
        if (useRuntimeVars) {
            return activity.getMultiplayerClient().getRuntimeVars().get(key) != null ? (Boolean) activity.getMultiplayerClient().getRuntimeVars().get(key) : false;
        }
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(key, false);
    }

    public Boolean getBoolPref(String key, boolean def) {
        if (useRuntimeVars) {
            return activity.getMultiplayerClient().getRuntimeVars().get(key) != null ? (Boolean) activity.getMultiplayerClient().getRuntimeVars().get(key) : def;
        }
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(key, def);
    }

    /**
     * Numbers 1 to 15 map to game names; any other value, including the 0 that resetState leaves
     * in currentGame, returns an empty string.
     */
    public String getGameName(int number) {
        String ret = "";
        switch (number) {
            case 1:
                ret = activity.getString(R.string.game_no_tricks);
                break;
            case 2:
                ret = activity.getString(R.string.game_no_hearts);
                break;
            case 3:
                ret = activity.getString(R.string.game_no_boys);
                break;
            case 4:
                ret = activity.getString(R.string.game_no_girls);
                break;
            case 5:
                ret = activity.getString(R.string.game_no_king);
                break;
            case 6:
                ret = activity.getString(R.string.game_no_last_two);
                break;
            case 7:
                ret = activity.getString(R.string.game_nothing);
                break;
            case 8:
                ret = activity.getString(R.string.game_take_tricks);
                break;
            case 9:
                ret = activity.getString(R.string.game_take_hearts);
                break;
            case 10:
                ret = activity.getString(R.string.game_take_boys);
                break;
            case 11:
                ret = activity.getString(R.string.game_take_girls);
                break;
            case 12:
                ret = activity.getString(R.string.game_take_king);
                break;
            case 13:
                ret = activity.getString(R.string.game_take_last_two);
                break;
            case 14:
                ret = activity.getString(R.string.game_everything);
                break;
            case 15:
                ret = activity.getString(R.string.game_trump);
                break;
        }
        return ret;
    }

    /**
     * Uses the activity passed in, not the field. The preference key is player_name_ plus the
     * number, with the localized default name for that seat; numbers outside 1 to 4 start empty.
     */
    public String getPlayerName(int number, MainActivity activity) {
        String ret = "";
        switch (number) {
            case 1:
                ret = PreferenceManager.getDefaultSharedPreferences(activity).getString("player_name_" + number, activity.getString(R.string.player1_name));
                break;
            case 2:
                ret = PreferenceManager.getDefaultSharedPreferences(activity).getString("player_name_" + number, activity.getString(R.string.player2_name));
                break;
            case 3:
                ret = PreferenceManager.getDefaultSharedPreferences(activity).getString("player_name_" + number, activity.getString(R.string.player3_name));
                break;
            case 4:
                ret = PreferenceManager.getDefaultSharedPreferences(activity).getString("player_name_" + number, activity.getString(R.string.player4_name));
                break;
        }
        // In a session the client's name list wins when it is long enough: number 3 with two names
        // known keeps the preference value, and with three names it takes index 2.
        if (useRuntimeVars && number <= activity.getMultiplayerClient().getPlayerNames().size()) {
            ret = activity.getMultiplayerClient().getPlayerNames().get(number - 1);
        }
        return ret;
    }

    public GameState getState() {
        return state;
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background; this
     * writes to preferences even while runtime vars are in use.
     */
    public void setIntPref(String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt(key, value).apply();
    }

    public void setActivity(MainActivity activity) {
        this.activity = activity;
    }

    public void setState(GameState state) {
        this.state = state;
    }

    /**
     * Defaults to 0 in both modes; outside a session it goes through getIntPref with that default.
     */
    public int getIntVar(String key) {
        if (useRuntimeVars) {
            return activity.getMultiplayerClient().getRuntimeVars().get(key) != null ? (Integer) activity.getMultiplayerClient().getRuntimeVars().get(key) : 0;
        } else {
            return getIntPref(key, 0);
        }
    }

    /**
     * Always reads device preferences and ignores runtime vars, so sendGameData sends the host's
     * own settings.
     */
    int readInt(String key, Integer def) {
        return PreferenceManager.getDefaultSharedPreferences(activity).getInt(key, def);
    }

    /**
     * Like readInt, a direct preference read that bypasses runtime vars.
     */
    Boolean readBool(String key, boolean def) {
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(key, def);
    }

    /**
     * Stages 1 to 15 map to titles; any other value gives an empty string.
     */
    public String getStageTitle(int stage) {
        String title = "";
        switch (stage) {
            case 1:
                title = activity.getString(R.string.stage1_title);
                break;
            case 2:
                title = activity.getString(R.string.stage2_title);
                break;
            case 3:
                title = activity.getString(R.string.stage3_title);
                break;
            case 4:
                title = activity.getString(R.string.stage4_title);
                break;
            case 5:
                title = activity.getString(R.string.stage5_title);
                break;
            case 6:
                title = activity.getString(R.string.stage6_title);
                break;
            case 7:
                title = activity.getString(R.string.stage7_title);
                break;
            case 8:
                title = activity.getString(R.string.stage8_title);
                break;
            case 9:
                title = activity.getString(R.string.stage9_title);
                break;
            case 10:
                title = activity.getString(R.string.stage10_title);
                break;
            case 11:
                title = activity.getString(R.string.stage11_title);
                break;
            case 12:
                title = activity.getString(R.string.stage12_title);
                break;
            case 13:
                title = activity.getString(R.string.stage13_title);
                break;
            case 14:
                title = activity.getString(R.string.stage14_title);
                break;
            case 15:
                title = activity.getString(R.string.stage15_title);
                break;
        }
        return title;
    }

    /**
     * Sets pointsScore and pointsCount from state.currentGame, so currentGame must be set first. A
     * value of 0 or above 15 matches no case and leaves both fields unchanged. For example, game 3
     * with gameplay_kings_are_boys true gives count 8 and score 16, and with it false gives count
     * 4 and score 16. The flag is read through the activity's game vars with a default of true, so
     * in a session it follows the runtime vars.
     */
    public void applyStageRules() {
        switch (state.currentGame) {
            case 1: // Не брать взяток
            case 2: // Не брать червей
            case 8: // Взять все взятки
            case 9: // Взять все черви
                state.pointsScore = 16;
                state.pointsCount = 8;
                break;
            case 3: // Не брать валетов
            case 10: // Взять валетов
                if (activity.getGameVars().getBoolPref("gameplay_kings_are_boys", true)) {
                    state.pointsCount = 8;
                } else {
                    state.pointsCount = 4;
                }
                state.pointsScore = 16;
                break;
            case 4: // Не брать дам
            case 11: // Взять дам
                state.pointsCount = 4;
                state.pointsScore = 16;
                break;
            case 5: // Не брать короля
            case 12: // Взять короля
                state.pointsCount = 1;
                state.pointsScore = 16;
                break;
            case 6: // Не брать две последние
            case 13: // Взять две последние
                state.pointsCount = 2;
                state.pointsScore = 16;
                break;
            case 7: // Ниочем
            case 14: // Всебрать
                state.pointsScore = 96;
                state.pointsCount = 8;
                break;
            case 15: // Взять взятки с козырем
                state.pointsCount = 8;
                state.pointsScore = 24;
                break;
        }
    }

    /**
     * Stages 1 to 15 map to rule texts; any other value gives an empty string.
     */
    public String getStageRules(int stage) {
        String rules = "";
        switch (stage) {
            case 1:
                rules = activity.getString(R.string.stage1_rules);
                break;
            case 2:
                rules = activity.getString(R.string.stage2_rules);
                break;
            case 3:
                rules = activity.getString(R.string.stage3_rules);
                break;
            case 4:
                rules = activity.getString(R.string.stage4_rules);
                break;
            case 5:
                rules = activity.getString(R.string.stage5_rules);
                break;
            case 6:
                rules = activity.getString(R.string.stage6_rules);
                break;
            case 7:
                rules = activity.getString(R.string.stage7_rules);
                break;
            case 8:
                rules = activity.getString(R.string.stage8_rules);
                break;
            case 9:
                rules = activity.getString(R.string.stage9_rules);
                break;
            case 10:
                rules = activity.getString(R.string.stage10_rules);
                break;
            case 11:
                rules = activity.getString(R.string.stage11_rules);
                break;
            case 12:
                rules = activity.getString(R.string.stage12_rules);
                break;
            case 13:
                rules = activity.getString(R.string.stage13_rules);
                break;
            case 14:
                rules = activity.getString(R.string.stage14_rules);
                break;
            case 15:
                rules = activity.getString(R.string.stage15_rules);
                break;
        }
        return rules;
    }

    /**
     * Fresh arrays are assigned, so any reference taken earlier to the old arrays keeps the old
     * scores.
     */
    void resetScores() {
        getState().scoreRound = new int[]{0, 0, 0, 0};
        getState().scoreGame = new int[]{0, 0, 0, 0};
    }

    public void setBoolPref(String key, boolean bool) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(key, bool).apply();
    }

    /**
     * Only the round scores are cleared; the game totals in scoreGame stay.
     */
    public void resetScoreRound() {
        getState().scoreRound = new int[]{0, 0, 0, 0};
    }

    /**
     * Returns the state to the start of a game, with no game chosen and nothing scored; lastEvent
     * is not touched.
     */
    public void resetState() {
        state.userActionAllowed = false;
        state.currentGame = 0;
        state.currentTrump = 0;
        state.currentPlayer = 0;
        state.trumpGames = 0;
        state.pointsScore = 0;
        state.pointsCount = 0;
        // Repopulate remaining games
        state.remainingGames = new ArrayList<>();
        // i from 1 to 4 builds four lists, and j stops before 15, so each list holds 1 through 14
        // and not 15.
        for (int i = 1; i < 5; i++) {
            ArrayList<Integer> remainingGame = new ArrayList<>();
            for (int j = 1; j < 15; j++) {
                remainingGame.add(j);
            }
            state.remainingGames.add(remainingGame);
        }
        // Clean scores
        resetScores();
    }

    /**
     * Once the walk starts, any exception, such as a missing attribute or a non-numeric
     * defaultIntValue, ends it and is logged; preferences written before that point keep their new
     * values, and the parser is still closed afterwards.
     */
    public void loadPreferences() {
        resetState();
        XmlResourceParser xpp = activity.getResources().getXml(R.xml.preferences);
        try {
            // Moves past the start of the document before the first event type is read.
            xpp.next();
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // A defaultValue equal to exactly true stores true; any other text stores false.
                if (eventType == XmlPullParser.START_TAG && xpp.getName().equals("CheckBoxPreference")) {
                    setBoolPref(xpp.getAttributeValue("http://schemas.android.com/apk/res/ru.rh1.king", "key"),
                            xpp.getAttributeValue("http://schemas.android.com/apk/res/ru.rh1.king", "defaultValue").equals("true"));
                }
                // IntegerPreference, BrainPreference and TypesPreference are handled the same way,
                // with defaultIntValue parsed as an int.
                if (eventType == XmlPullParser.START_TAG && xpp.getName().equals("IntegerPreference")) {
                    setIntPref(xpp.getAttributeValue("http://schemas.android.com/apk/res/ru.rh1.king", "key"),
                            Integer.valueOf(xpp.getAttributeValue("http://schemas.android.com/apk/res/ru.rh1.king", "defaultIntValue")));
                }
                if (eventType == XmlPullParser.START_TAG && xpp.getName().equals("BrainPreference")) {
                    setIntPref(xpp.getAttributeValue("http://schemas.android.com/apk/res/ru.rh1.king", "key"),
                            Integer.valueOf(xpp.getAttributeValue("http://schemas.android.com/apk/res/ru.rh1.king", "defaultIntValue")));
                }
                if (eventType == XmlPullParser.START_TAG && xpp.getName().equals("TypesPreference")) {
                    setIntPref(xpp.getAttributeValue("http://schemas.android.com/apk/res/ru.rh1.king", "key"),
                            Integer.valueOf(xpp.getAttributeValue("http://schemas.android.com/apk/res/ru.rh1.king", "defaultIntValue")));
                }
                // Advancing at the end of the loop means each tag is checked once against all four
                // element names.
                eventType = xpp.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        xpp.close();
    }

    /**
     * Gives an empty string while currentGame is outside 1 to 15.
     */
    public String getCurrentGameName() {
        return getGameName(getState().currentGame);
    }

    public Gson getGson() {
        return gson;
    }
}
