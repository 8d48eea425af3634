/*
 * Checks the game's rules directly, without playing by taps. Each test starts the activity, resets
 * the game state and lays out hands and a trick by setting piles. It then asks the rules for legal
 * moves, trick winners, round scores, computer picks or the next stage. Seats are numbered 1 to 4,
 * pile 0 is the trick, and an empty trick means the seat is leading. The last test saves a game in
 * mid-round, restarts the activity and compares a snapshot of the state and piles.
 */
package ru.rh1.king.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.android.billing.BillingHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.rh1.king.MainActivity;
import ru.rh1.king.Play;

/** The rules the single-player game rests on: legal moves, tricks, scores, stage order, saving. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * The type number of the heart suit; the king of hearts is num 13 of this type.
     */
    private static final int HEARTS = 3;
    private Play play;
    private MainActivity a;

    @Before
    public void begin() {
        // Marked owned before Play.start, so the activity starts with the item owned; reset clears
        // it again.
        BillingHelper.setOwnedForTest("full_version", true);
        play = Play.start();
        a = play.activity;
        // Reset so each test begins from fresh state, not from whatever the started activity
        // loaded.
        a.getGameVars().resetState();
    }

    @After
    public void reset() {
        BillingHelper.setOwnedForTest("full_version", false);
    }

    private GameRules2.GameState state() {
        return a.getGameVars().getState();
    }

    private static Card c(int num, int type, int owner) {
        Card card = new Card();
        card.num = num;
        card.type = type;
        // Both owner and state are set to the seat.
        card.owner = card.state = owner;
        return card;
    }

    /**
     * numType holds pairs of num then type. For example, hand(1, 7, 1, 9, 2) gives seat 1 the 7 of
     * suit 1 and the 9 of suit 2.
     */
    private void hand(int seat, int... numType) {
        ArrayList<Card> pile = new ArrayList<>();
        for (int i = 0; i < numType.length; i += 2)
            pile.add(c(numType[i], numType[i + 1], seat));
        a.getGameBoard().setPile(seat, pile);
    }

    private void trick(Card... cards) {
        // Copied into an ArrayList so the board gets a list that can grow; calling trick() with no
        // cards leaves the next seat to lead.
        a.getGameBoard().setPile(0, new ArrayList<>(Arrays.asList(cards)));
    }

    /**
     * Checks only the first expected.length cards of the hand, in hand order.
     */
    private void assertLegal(int seat, Boolean... expected) {
        Boolean[] legal = new Boolean[expected.length];
        for (int i = 0; i < legal.length; i++)
            legal[i] = a.getRules().isLegalMove(seat, i);
        assertArrayEquals("stage " + state().currentGame, expected, legal);
    }

    @Test
    public void legalMovesFollowTheLedSuitAndTheKingOfHeartsRules() {
        state().currentGame = 1;
        trick(c(10, 1, 2));
        // Seat 2 has led suit 1, and the hand holds a card of suit 1, so only that card may be
        // played.
        hand(1, 7, 1, 9, 2, 13, HEARTS);
        assertLegal(1, true, false, false);
        hand(1, 9, 2, 12, HEARTS, 13, HEARTS);
        // The hand is now void in suit 1, so at these stages any card may go.
        for (int stage : new int[] { 1, 2, 6, 8, 9, 13 }) {
            state().currentGame = stage;
            assertLegal(1, true, true, true);
        }
        for (int stage : new int[] { 5, 7, 12, 14 }) {
            state().currentGame = stage;
            assertLegal(1, false, false, true);     // void in the led suit: the king of hearts goes
        }
        // With the preference off, the king-of-hearts rule no longer applies at stage 14, the last
        // stage set.
        a.getGameVars().setBoolPref("gameplay_should_play_king", false);
        assertLegal(1, true, true, true);
        a.getGameVars().setBoolPref("gameplay_should_play_king", true);

        trick();
        for (int stage : new int[] { 2, 5, 7, 9, 12, 14 }) {
            state().currentGame = stage;
            assertLegal(1, true, false, false);      // no hearts lead while other suits are held
        }
        // Still at stage 14: with only hearts in hand, the king must lead.
        hand(1, 8, HEARTS, 13, HEARTS);
        assertLegal(1, false, true);                 // only hearts: the king leads
        hand(1, 8, HEARTS, 9, HEARTS);
        assertLegal(1, true, true);
        // At stages 1, 3 and 8, hearts may lead even when another suit is held.
        for (int stage : new int[] { 1, 3, 8 }) {
            state().currentGame = stage;
            hand(1, 9, 2, 13, HEARTS);
            assertLegal(1, true, true);
        }
    }

    @Test
    public void trumpRoundRulesUseTheSeatOfTheChoosingPlayer() {
        // Stage 15 with trump 4, and seat 1 as the seat that chose.
        state().currentGame = 15;
        state().currentTrump = 4;
        state().currentPlayer = 1;
        trick();
        hand(1, 9, 2, 14, 4);
        assertLegal(1, true, true);                  // the chooser may lead trump
        hand(2, 9, 2, 14, 4);
        assertLegal(2, true, false);                 // the others not while they hold another suit
        hand(2, 8, 4, 14, 4);
        assertLegal(2, true, true);

        trick(c(10, 1, 3));
        hand(2, 9, 2, 14, 4);
        assertLegal(2, false, true);                 // void in the led suit: must trump
        hand(2, 7, 1, 14, 4);
        assertLegal(2, true, false);                 // holding the led suit: must follow
        // With seat 2 now the chooser, a void seat 2 may play either card and no longer has to
        // trump.
        state().currentPlayer = 2;
        hand(2, 9, 2, 14, 4);
        assertLegal(2, true, true);
    }

    @Test
    public void trickGoesToTheHighestLedCardOrTheHighestTrump() {
        state().currentTrump = 2;
        state().currentGame = 1;
        // Seat 3 led suit 1. At stage 1, seat 1's 12 of suit 1 beats the 10 and the 8, and the ace
        // of suit 2 is off suit.
        trick(c(10, 1, 3), c(14, 2, 4), c(12, 1, 1), c(8, 1, 2));
        assertEquals(1, a.getRules().trickWinner());  // no trumps outside stage 15
        state().currentGame = 15;
        // At stage 15 the same trick goes to seat 4's ace of suit 2, the only trump.
        assertEquals(4, a.getRules().trickWinner());
        trick(c(10, 1, 3), c(7, 2, 4), c(9, 2, 2), c(14, 1, 1));
        assertEquals(2, a.getRules().trickWinner());   // a led ace after a trump loses
        trick(c(8, 2, 3), c(14, 1, 4), c(7, 2, 1), c(13, 1, 2));
        // Seat 3 led trump with the 8, which beats seat 1's 7 of trump; the ace and the king of
        // suit 1 are off suit.
        assertEquals(3, a.getRules().trickWinner());
    }

    /** Scores the trick for seat 2: {seat 2's round score, points taken, counted items taken}. */
    private List<Integer> score(int stage, int handSize) {
        state().currentGame = stage;
        a.getGameVars().resetScoreRound();
        // Points and items start at 100 and 10, so the drop after scoring shows what this trick
        // took.
        state().pointsScore = 100;
        state().pointsCount = 10;
        // Seat 1's hand is set to handSize empty slots; only its size varies, to mark the late
        // tricks.
        a.getGameBoard().setPile(1, new ArrayList<>(Arrays.asList(new Card[handSize])));
        a.getRules().scoreRound(2);
        // scoreRound[1] holds seat 2's score, so the array is indexed by seat minus one.
        return Arrays.asList(state().scoreRound[1], 100 - state().pointsScore, 10 - state().pointsCount);
    }

    @Test
    public void eachStageScoresItsOwnCardsWithTheRightSign() {
        trick(c(13, HEARTS, 1), c(11, 1, 2), c(12, 2, 3), c(9, HEARTS, 4));
        int[][] expected = { // stage, points, items: taking them costs in 1..7 and pays in 8..14
                { 1, 2, 1 }, { 2, 4, 2 }, { 3, 4, 2 }, { 4, 4, 1 }, { 5, 16, 1 }, { 6, 0, 0 }, { 7, 30, 1 } };
        for (int[] e : expected) {
            // Example: stage 5 gives -16 and stage 12 gives 16. Both take 16 from pointsScore and
            // 1 from pointsCount.
            assertEquals(Arrays.asList(-e[1], e[1], e[2]), score(e[0], 5));
            assertEquals(Arrays.asList(e[1], e[1], e[2]), score(e[0] + 7, 5));
        }
        assertEquals(Arrays.asList(-8, 8, 1), score(6, 1));  // the last two tricks
        assertEquals(Arrays.asList(8, 8, 1), score(13, 0));
        // Stage 7 with one card left: 30 for the trick plus 8 for the late trick gives -38.
        assertEquals(Arrays.asList(-38, 38, 1), score(7, 1));
        assertEquals(Arrays.asList(3, 3, 1), score(15, 5));

        trick(c(11, 1, 1), c(11, 2, 2), c(13, 2, 3), c(7, 4, 4));
        assertEquals(Arrays.asList(-6, 6, 3), score(3, 5));  // kings count as boys
        a.getGameVars().setBoolPref("gameplay_kings_are_boys", false);
        // With kings not counted, the same trick costs 8 over two items instead of 6 over three.
        assertEquals(Arrays.asList(-8, 8, 2), score(3, 5));
        // applyStageRules sets the stage's item count again, and with the preference still off it
        // gives 4 for stage 3.
        a.getGameVars().applyStageRules();
        assertEquals(4, state().pointsCount);
    }

    /** The computer's pick for the seat at the stage, as an index into the seat's hand. */
    private int pick(int stage, int seat) {
        state().currentGame = stage;
        return a.getRules().chooseCardForSeat(seat);
    }

    @Test
    public void computerSeatsPickByTheirStageStrategy() {
        a.getGameVars().setIntPref("difficulty", 1);
        a.getGameVars().setBoolPref("gameplay_kings_are_boys", true);
        // Seats 3 and 4 keep these hands through the first two picks.
        hand(3, 7, 1, 8, 2);
        hand(4, 9, 1, 10, 2);
        // second to play, take jacks: the king is a boy too, so a low card goes
        trick(c(9, 1, 1));
        hand(2, 11, 1, 12, 1, 13, 1, 8, 1);
        // Index 3 is the 8 of suit 1 in seat 2's hand.
        assertEquals(3, pick(10, 2));
        // second to play, take queens: the queen is kept back
        hand(2, 12, 1, 8, 1, 10, 2);
        // Index 1 is the 8 of suit 1; the queen at index 0 is held back.
        assertEquals(1, pick(11, 2));
        // leading, take the king of hearts: the ace of the suit its holder lacks
        trick();
        hand(1, 14, 2, 14, 1);
        hand(2, 13, HEARTS, 9, 2);
        // Index 1 is the ace of suit 1, the suit that seat 2, holding the king of hearts, lacks.
        assertEquals(1, pick(12, 1));
        // leading, trumps: not the ace that a seat void in its suit can trump
        state().currentTrump = 4;
        state().currentPlayer = 1;
        hand(1, 14, 1, 7, 2);
        hand(2, 9, 2, 7, 4);
        // Index 1 is the 7 of suit 2. Seat 2 holds no suit 1 but does hold trump, so the ace is
        // avoided.
        assertEquals(1, pick(15, 1));
        // the trump, after a round that cost the seat 30: the suit of its whole hand
        trick();
        // Each seat gets the eight cards 7 to 14 of one suit: seat 1 suit 1, seat 2 suit 4, seat 3
        // hearts, seat 4 suit 2.
        for (int seat = 1; seat <= 4; seat++) {
            ArrayList<Card> suit = new ArrayList<>();
            for (int num = 7; num <= 14; num++)
                suit.add(c(num, new int[] { 1, 4, HEARTS, 2 }[seat - 1], seat));
            a.getGameBoard().setPile(seat, suit);
        }
        state().scoreRound = new int[] { 0, -30, 0, 0 };
        // Seat 2 holds only suit 4, so that is its best suit.
        assertEquals(4, a.getRules().bestSuit(2));
    }

    private void nextRound(int gameType, int stage, int player) {
        a.getGameVars().setIntPref("game_type", gameType);
        state().currentGame = stage;
        state().currentPlayer = player;
        // Hidden first, so gameOver reports only what this step shows.
        a.getScenes().getGameOverDialog().setVisible(false);
        a.getHandler().postDelayed("next_round", 0, 0, 0);
        play.idle(50);
        // Pending messages of code 0 are removed after the 50 ms idle, before the checks.
        a.getHandler().removeMessages(0);
        // Each step advances the starting seat, with 4 followed by 1 through player % 4 + 1.
        assertEquals(player % 4 + 1, state().currentPlayer);
    }

    private boolean gameOver() {
        return a.getScenes().getGameOverDialog().isVisible();
    }

    @Test
    public void stagesFollowTheGameType() {
        nextRound(0, 6, 4);
        assertEquals(7, state().currentGame);
        // The new stage is dealt: seat 1's hand and the trick hold 8 cards between them.
        assertEquals(8, a.getGameBoard().getPile(1).size() + a.getGameBoard().getPile(0).size());
        nextRound(0, 14, 1);
        assertTrue(gameOver());

        nextRound(1, 5, 3);                          // seat 4 chooses from its own list
        assertFalse(gameOver());
        assertEquals(13, state().remainingGames.get(3).size());
        assertFalse(state().remainingGames.get(3).contains(state().currentGame));
        // Index 1 is seat 2's list; emptying it ends the game when seat 2 would choose next.
        state().remainingGames.get(1).clear();
        nextRound(1, 5, 1);                          // seat 2 has no games left
        assertTrue(gameOver());

        nextRound(2, 6, 2);
        assertEquals(7, state().currentGame);
        // In type 2, stage 7 is followed by the first trump round: trumpGames counts it, and a
        // trump is already set.
        nextRound(2, 7, 2);
        assertEquals(15, state().currentGame);
        assertEquals(1, state().trumpGames);
        assertTrue(state().currentTrump >= 1 && state().currentTrump <= 4);
        // With four trump rounds counted, stage 15 moves on to 14, and stage 14 then ends the
        // game.
        state().trumpGames = 4;
        nextRound(2, 15, 3);
        assertEquals(14, state().currentGame);
        assertFalse(gameOver());
        nextRound(2, 14, 3);
        assertTrue(gameOver());
    }

    private String snapshot() {
        StringBuilder b = new StringBuilder(a.getCardStore().getGson().toJson(state()));
        for (int p = -1; p <= 4; p++)
            for (Card c : a.getGameBoard().getPile(p))
                b.append(p).append(':').append(c.num).append('/').append(c.type).append('/').append(c.owner).append(' ');
        return b.toString();
    }

    @Test
    public void savedPilesAndStateComeBackAfterARestart() {
        // Deals, then moves one card from each hand to pile -1 and another of seat 3's into the
        // trick, giving a board in mid-round.
        a.getGameBoard().deal();
        for (int p = 1; p <= 4; p++)
            a.getGameBoard().getPile(-1).add(a.getGameBoard().getPile(p).remove(0));
        a.getGameBoard().getPile(0).add(a.getGameBoard().getPile(3).remove(0));
        state().currentGame = 15;
        state().currentTrump = 2;
        state().currentPlayer = 1;
        state().trumpGames = 3;
        state().pointsScore = 21;
        state().scoreRound = new int[] { 3, 0, -6, 0 };
        state().scoreGame = new int[] { 10, -20, 30, -40 };
        // Index 2 is seat 3's list.
        state().remainingGames.get(2).remove(Integer.valueOf(9));
        state().userActionAllowed = true;
        // A do_move message posted with a 60000 delay is still pending when the activity restarts.
        a.getHandler().postDelayed("do_move", 1, 0, 60000);
        String saved = snapshot();

        play = play.restart();
        a = play.activity;
        assertSame(a.getScenes().getTableScene(), a.getEngine().getScene());
        assertEquals(saved, snapshot());
        for (Card card : a.getGameBoard().getPile(1))
            assertTrue(card.pic.hasParent());          // the hand is laid out again

        // With lastEvent cleared and saved, the restart opens on the main menu instead of the
        // table.
        state().lastEvent = null;
        a.getCardStore().saveVars();
        play = play.restart();
        a = play.activity;
        assertSame(a.getScenes().getMainMenuScene(), a.getEngine().getScene());
        assertNull(state().lastEvent);
    }
}
