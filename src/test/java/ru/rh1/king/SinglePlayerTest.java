/*
 * Plays the single-player game through the running activity, starting from the main menu with the
 * full version marked owned and the game type and difficulty written to preferences. Helpers turn
 * hand positions into screen touches and let the engine idle while the computer seats move. They
 * read the rules, the board piles and the shared game state to check each stage. Rounds run
 * through playRound and then nextRound, and every finished stage is added to the stages list. Two
 * tests restart the activity and compare a snapshot of the state and piles taken before the
 * restart with one taken after.
 */
package ru.rh1.king;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.android.billing.BillingHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.IntStream;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.shape.RectangularShape;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.rh1.king.game.Card;
import ru.rh1.king.game.GameRules2;

/** Jobs 5 to 8: the single-player game played by taps from the menu. */
@RunWith(RobolectricTestRunner.class)
public class SinglePlayerTest {

    /**
     * A restart replaces the activity, so play and a must be reassigned together after each one,
     * as the restart test does.
     */
    private Play play;
    private MainActivity a;
    /** Stages in the order their round-over tables were shown. */
    private final List<Integer> stages = new ArrayList<>();
    /**
     * Set once the first illegal tap has been refused. Later turns in the same test skip that
     * probe, and the first test asserts it happened at least once over fourteen stages.
     */
    private boolean refusedIllegal;

    @After
    public void reset() {
        // The owned record in BillingHelper is static, so it is cleared after each test to keep it
        // from reaching the next one.
        BillingHelper.setOwnedForTest("full_version", false);
    }

    private void begin(int gameType, int difficulty) {
        BillingHelper.setOwnedForTest("full_version", true);
        // commit writes before returning, unlike apply, so the activity started on the next line
        // reads these values.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("defaultsSet", true).putInt("game_type", gameType).putInt("difficulty", difficulty).commit();
        play = Play.start();
        a = play.activity;
        assertSame(a.getScenes().getMainMenuScene(), a.getEngine().getScene());
        play.tap(a.getString(R.string.start_single));
    }

    private GameRules2.GameState state() {
        return a.getGameVars().getState();
    }

    /**
     * Walks from the entity up through its parents, and any hidden ancestor makes it count as
     * hidden. A null entity counts as visible, because the loop never runs.
     */
    private static boolean visible(IEntity e) {
        for (; e != null; e = e.getParent())
            if (!((Entity) e).isVisible())
                return false;
        return true;
    }

    /** Taps card i of the player's hand where CardTouchHandler looks for it. */
    private void tapCard(int i) {
        List<Card> hand = a.getGameBoard().getPile(1);
        // Card spacing is taken from the first two cards. With only one card left there is no
        // neighbour, so a fixed width of 196 is used.
        float width = hand.size() > 1 ? hand.get(1).pic.getX() - hand.get(0).pic.getX() : 196f;
        float x = hand.get(i).pic.getX() + 1;
        // Example: cards at x 0, 60 and 120 give a width of 60. For card 2, x starts at 121; card
        // 0 offers 61 and card 1 offers 121, so x stays at 121.
        for (int j = 0; j < i; j++)          // earlier cards take the touch up to x + width
            x = Math.max(x, hand.get(j).pic.getX() + width + 1);
        play.touch(x, a.getScenes().getTableTop() + 150);
    }

    /** Plays the player's turn: first tries an illegal card (refused), then the first legal one. */
    private void playOwnCard() {
        List<Card> hand = a.getGameBoard().getPile(1);
        int size = hand.size(), trick = a.getGameBoard().getPile(0).size();
        // The probe runs only until one illegal card has been refused in this test instance.
        for (int i = 0; i < size && !refusedIllegal; i++)
            if (!a.getRules().isLegalMove(1, i)) {
                tapCard(i);
                // A refused tap must leave the hand, the trick and the player's turn unchanged.
                assertEquals(size, a.getGameBoard().getPile(1).size());
                assertEquals(trick, a.getGameBoard().getPile(0).size());
                assertTrue(state().userActionAllowed);
                refusedIllegal = true;
            }
        for (int i = 0; i < size; i++)
            if (a.getRules().isLegalMove(1, i)) {
                // Kept before the tap, because the tap takes the card out of the hand list.
                Card card = hand.get(i);
                tapCard(i);
                // The played card must leave the hand and appear in pile -1, the pile that
                // assertFollowedSuit reads as the cards played.
                assertFalse(a.getGameBoard().getPile(1).contains(card));
                assertTrue(a.getGameBoard().getPile(-1).contains(card));
                return;
            }
        throw new AssertionError("no legal card");
    }

    /** Plays by taps until the round-over table shows; checks its stage's points were all scored. */
    private void playRound() {
        // Each step either plays the player's card or idles 200 ms for the computer seats. The 400
        // steps bound the round before it fails with the texts on screen.
        for (int step = 0; step < 400; step++) {
            if (visible(a.getScenes().getRoundOverDialog())) {
                stages.add(state().currentGame);
                // The four seats' round scores must add up to the stage total that stageTotal
                // gives.
                assertEquals("stage " + state().currentGame, stageTotal(state().currentGame),
                        IntStream.of(state().scoreRound).sum());
                assertTrue(play.shows(a.getString(R.string.round_is_over)));
                assertTrue(play.shows(a.getGameVars().getCurrentGameName()));
                assertTrue(play.shows(a.getGameVars().getPlayerName(3, a)));
                assertTrue(play.shows(String.valueOf(state().scoreRound[0])));
                assertFollowedSuit();
                return;
            }
            if (state().userActionAllowed)
                playOwnCard();
            else
                play.idle(200);
        }
        throw new AssertionError("round did not end: " + play.texts());
    }

    /** Every seat, the computer ones included, followed the led suit whenever it held it. */
    private void assertFollowedSuit() {
        List<Card> out = a.getGameBoard().getPile(-1);
        // Played cards are read in groups of four, the first of each group being the led card. The
        // k + 3 bound skips an incomplete trailing group.
        for (int k = 0; k + 3 < out.size(); k += 4)
            for (int j = k + 1; j < k + 4; j++) {
                Card c = out.get(j);
                int led = out.get(k).type;
                if (c.type == led)
                    continue;
                // A seat that did not follow suit must not play the led suit later in the pile,
                // and must not hold it now.
                for (int m = j + 1; m < out.size(); m++)
                    assertFalse("seat " + c.owner + " kept the led suit", out.get(m).owner == c.owner && out.get(m).type == led);
                assertFalse(a.getGameBoard().hasSuit(c.owner, led));
            }
    }

    /**
     * Example: stage 3 gives -16, stage 7 gives -96, stage 14 gives 96 and stage 15 gives 24. Over
     * stages 1 to 14, the six -16s and the -96 cancel the six 16s and the 96, so the sum is 0.
     */
    private static int stageTotal(int stage) {
        if (stage == 15) return 24;
        int total = stage % 7 == 0 ? 96 : 16;
        return stage < 8 ? -total : total;
    }

    /** OK on the round-over table; the next stage is dealt. */
    private void nextRound() {
        play.tap(a.getString(R.string.ok));
        // A short idle so the next stage is dealt before the caller checks it.
        play.idle(100);
    }

    private void assertDealt() {
        int cards = 0;
        // Piles 0 to 4 are the trick and the four hands. Before any card is played they must hold
        // all 32 cards between them.
        for (int p = 0; p <= 4; p++)
            cards += a.getGameBoard().getPile(p).size();
        assertEquals(32, cards);
    }

    private void gameOverBackToMenu() {
        // The 200 ms idle comes before the game-over table is checked.
        play.idle(200);
        assertTrue(visible(a.getScenes().getGameOverDialog()));
        assertTrue(play.shows(a.getString(R.string.game_over)));
        assertTrue(play.shows(a.getString(R.string.winner) + ": "
                + a.getGameVars().getPlayerName(a.getRules().leadingPlayer(), a)));
        play.tap(a.getString(R.string.ok));
        assertSame(a.getScenes().getMainMenuScene(), a.getEngine().getScene());
        assertNull(state().lastEvent);
        // Once back at the menu, the last event is cleared and the input state reads 2.
        assertEquals(2, a.getInput().getState());
    }

    /**
     * Searches depth-first in child order and returns the first match, which can be the entity
     * itself, or null. Every entity in the tree is cast to Entity.
     */
    private static IEntity find(IEntity e, Predicate<IEntity> which) {
        if (which.test(e))
            return e;
        for (int i = 0; i < ((Entity) e).getChildCount(); i++) {
            IEntity found = find(((Entity) e).getChildByIndex(i), which);
            if (found != null)
                return found;
        }
        return null;
    }

    private void touchMiddle(IEntity e) {
        // sceneXY gives the entity's position in scene coordinates; adding half the width and
        // height aims at its centre.
        float[] xy = Play.sceneXY(e);
        RectangularShape shape = (RectangularShape) e;
        play.touch(xy[0] + shape.getWidth() / 2, xy[1] + shape.getHeight() / 2);
    }

    /**
     * Upward drags across the game list from its first row down to its bottom, the last one quick
     * (the list times it by the wall clock), so that it flings on from the bottom.
     */
    private void flingList(IEntity firstRow) throws InterruptedException {
        float[] xy = Play.sceneXY(firstRow);
        // Each drag presses 560 below the first row, then makes 13 moves upward in steps of 40,
        // from 520 down to 40, and lifts.
        for (int drag = 0; drag < 3; drag++) {
            a.getEngine().onTouchEvent(TouchEvent.obtain(xy[0] + 100, xy[1] + 560, TouchEvent.ACTION_DOWN, 0, null));
            for (float y = xy[1] + 520; y >= xy[1] + 40; y -= 40)
                a.getEngine().onTouchEvent(TouchEvent.obtain(xy[0] + 100, y, TouchEvent.ACTION_MOVE, 0, null));
            // This is a real sleep, since the list times drags by the wall clock and not by the
            // engine's idle.
            Thread.sleep(20);
            a.getEngine().onTouchEvent(TouchEvent.obtain(xy[0] + 100, xy[1] + 40, TouchEvent.ACTION_UP, 0, null));
            // The first two drags are followed by a 3000 ms idle; the last gets only 100 ms.
            play.idle(drag < 2 ? 3000 : 100);
        }
    }

    @Test
    public void newGameIsDealtPlayedByTapScoredAndEndsAtTheGameOverTable() {
        begin(0, 0);
        assertSame(a.getScenes().getTableScene(), a.getEngine().getScene());
        for (int round = 1; round <= 14; round++) {
            assertEquals(round, state().currentGame);
            assertDealt();
            playRound();
            nextRound();
        }
        assertTrue(refusedIllegal);
        assertEquals(List.of(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14), stages);
        assertEquals(0, IntStream.of(state().scoreGame).sum());
        gameOverBackToMenu();
    }

    @Test
    public void newGameAsksFirstWhileOneIsInProgress() {
        begin(0, 1);
        // Waits for the player's turn so the hand can be compared later.
        while (!state().userActionAllowed)
            play.idle(100);
        Card first = a.getGameBoard().getPile(1).get(0);
        play.back();
        assertSame(a.getScenes().getMainMenuScene(), a.getEngine().getScene());
        String question = a.getString(R.string.restart_game_text);
        play.tap(a.getString(R.string.start_single));
        assertTrue(play.shows(question));
        play.tap(a.getString(R.string.no));
        assertFalse(play.shows(question));
        assertSame(a.getScenes().getMainMenuScene(), a.getEngine().getScene());
        // Answering No must leave the same first card in hand, so the running game was not dealt
        // again.
        assertSame(first, a.getGameBoard().getPile(1).get(0));
        play.tap(a.getString(R.string.start_single));
        play.tap(a.getString(R.string.yes));
        assertSame(a.getScenes().getTableScene(), a.getEngine().getScene());
        // Answering Yes starts afresh: the old first card is gone from the hand and stage 1 is
        // dealt.
        assertFalse(a.getGameBoard().getPile(1).contains(first));
        assertEquals(1, state().currentGame);
        assertDealt();
    }

    @Test
    public void gameTypeOneLetsTheStartingSeatChooseTheGame() throws InterruptedException {
        begin(1, 1);
        boolean player = false, computer = false;
        // Runs at most five rounds, stopping once both the player and a computer seat have chosen.
        for (int round = 0; round < 5 && !(player && computer); round++) {
            int seat = state().currentPlayer;
            // remainingGames is indexed by seat minus one.
            List<Integer> left = state().remainingGames.get(seat - 1);
            if (seat == 1) {
                assertTrue(visible(a.getScenes().getGameListDialog()));
                // The row holding the first remaining game's name is used as the first row for the
                // drags.
                flingList(find(a.getScenes().getGameListDialog(), e -> e instanceof Text
                        && ((Text) e).getText().toString().equals(a.getGameVars().getGameName(left.get(0)))).getParent());
                int game = left.get(left.size() - 1);      // the bottom row, where the fling stopped
                String label = a.getGameVars().getGameName(game);
                IEntity name = find(a.getScenes().getGameListDialog(),
                        e -> e instanceof Text && ((Text) e).getText().toString().equals(label));
                assertNotNull(name);
                // The touch goes to the row, which is the text's parent, and not to the text
                // itself.
                touchMiddle(name.getParent());
                play.idle(100);
                assertFalse(visible(a.getScenes().getGameListDialog()));
                assertEquals(game, state().currentGame);
                player = true;
            } else {
                assertFalse(visible(a.getScenes().getGameListDialog()));
                computer = true;
            }
            // After the seat's choice its list holds 13 games and no longer contains the stage
            // being played.
            assertEquals(13, left.size());
            assertFalse(left.contains(state().currentGame));
            playRound();
            nextRound();
            // The starting seat moves round: after seat 4 comes 4 % 4 + 1 = 1.
            assertEquals(seat % 4 + 1, state().currentPlayer);
        }
        assertTrue(player && computer);
    }

    @Test
    public void gameTypeTwoAddsFourTrumpRoundsChosenInTheDialogOrByTheComputer() {
        begin(2, 1);
        int dialogs = 0;
        for (int round = 1; round <= 12; round++) {
            if (visible(a.getScenes().getTrumpDialog())) {
                assertEquals(1, state().currentPlayer);
                assertTrue(play.shows(a.getString(R.string.choose_trump)));
                // The rectangle 96 wide with tag 3 is taken as the button of suit 3. After the
                // touch, the current trump must be 3.
                touchMiddle(find(a.getScenes().getTrumpDialog(),   // the 96x96 button of suit 3
                        e -> e instanceof Rectangle && ((Rectangle) e).getWidth() == 96 && ((Rectangle) e).getTag() == 3));
                assertFalse(visible(a.getScenes().getTrumpDialog()));
                assertEquals(3, state().currentTrump);
                dialogs++;
            } else if (state().currentGame == 15) {
                assertTrue(state().currentPlayer != 1);
                assertTrue(state().currentTrump >= 1 && state().currentTrump <= 4);
            }
            assertDealt();
            playRound();
            nextRound();
        }
        // Only one of the four trump rounds falls to seat 1, so the dialog shows once.
        assertEquals(1, dialogs);
        assertEquals(List.of(1, 2, 3, 4, 5, 6, 7, 15, 15, 15, 15, 14), stages);
        gameOverBackToMenu();
    }

    @Test
    public void helpButtonShowsTheRulesOfTheCurrentStage() {
        // One round is played first, so the help shown is the one for stage 2.
        begin(0, 1);
        playRound();
        nextRound();
        while (!state().userActionAllowed)
            play.idle(100);
        touchMiddle(a.getScenes().getHelpButton());
        assertTrue(play.shows(a.getString(R.string.stage2_title)));
        assertTrue(play.shows(a.getString(R.string.stage2_rules)));
        // The input state reads 20 while the help is open and 1 once OK closes it.
        assertEquals(20, a.getInput().getState());
        play.tap(a.getString(R.string.ok));
        assertFalse(play.shows(a.getString(R.string.stage2_rules)));
        assertEquals(1, a.getInput().getState());
        playOwnCard();
    }

    /**
     * Serialises the state with the app's Gson and adds every pile from -1 to 4 as pile:num/type.
     * Equal strings therefore mean equal state and equal card order.
     */
    private String snapshot() {
        StringBuilder b = new StringBuilder(a.getCardStore().getGson().toJson(state()));
        for (int p = -1; p <= 4; p++)
            for (Card c : a.getGameBoard().getPile(p))
                b.append(p).append(':').append(c.num).append('/').append(c.type).append(' ');
        return b.toString();
    }

    @Test
    public void leavingAndStartingAgainResumesWhereTheGameStopped() {
        begin(0, 1);
        // Waits for the player's turn both before and after one card is played, so the snapshot is
        // taken with the player to move.
        while (!state().userActionAllowed)
            play.idle(100);
        playOwnCard();
        while (!state().userActionAllowed)
            play.idle(100);
        String before = snapshot();
        play = play.restart();
        a = play.activity;
        assertSame(a.getScenes().getTableScene(), a.getEngine().getScene());
        assertEquals(1, a.getInput().getState());
        // The restarted game must match the saved one exactly, and it must still be the player's
        // turn.
        assertEquals(before, snapshot());
        assertTrue(state().userActionAllowed);
        playOwnCard();
        playRound();
        // Copied, so the check after the restart compares against the scores as they stood at the
        // end of the round.
        int[] game = state().scoreGame.clone();
        play = play.restart();
        a = play.activity;
        // A restart at the end of a round brings back the round-over table with the same game
        // scores; OK then deals stage 2.
        assertTrue(visible(a.getScenes().getRoundOverDialog()));
        assertArrayEquals(game, state().scoreGame);
        nextRound();
        assertEquals(2, state().currentGame);
    }
}
