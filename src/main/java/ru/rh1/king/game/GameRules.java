/*
 * Encodes the trick-taking rules over the game board's piles and the shared game state: seat
 * order, which card a seat may play, who wins a full trick, how a trick is scored in each stage,
 * and when a round ends. Stages are numbered by currentGame. Stages 1 to 7 are paired with 8 to 14
 * and scored alike, for example 2 with 9, while 15 is the trump stage. Stages below 8 subtract
 * points from the trick winner's round score and the rest add them. Card, trump and stage choices
 * for computer seats are delegated to an AiPlayer built from the same activity.
 */
package ru.rh1.king.game;

import java.util.Date;
import java.util.Random;

import ru.rh1.king.MainActivity;
import ru.rh1.king.game.ai.AiPlayer;

/**
 * A class to implement game rules
 */
public class GameRules {
    private final MainActivity activity;
    private final AiPlayer aiPlayer;

    public GameRules(final MainActivity activity) {
        this.activity = activity;
        aiPlayer = new AiPlayer(activity);
    }

    /**
     * Seeded from the current time; returns a seat from 1 to 4.
     */
    int randomPlayer() {
        return (new Random(new Date().getTime())).nextInt(4) + 1;
    }

    /**
     * Clockwise with wraparound: 1, 2, 3, 4, then 1 again.
     */
    public int nextPlayer(final int seat) {
        return (seat == 4 ? 1 : seat + 1);
    }

    public boolean isLegalMove(final int seat, final int cardNum) {
        /**
         * Check if a card is legal to play.
         */
        Card lead = null;
        // An empty trick means seat is leading; otherwise the trick's first card is the lead.
        // cardNum is an index into the seat's pile.
        final boolean hasLead = (activity.getGameBoard().getPile(0).size() > 0);
        if (hasLead)
            lead = activity.getGameBoard().getPile(0).get(0);

        // Stages 2, 9, 5, 12, 7 and 14 are those that score suit 3 or the king of suit 3 in
        // scoreRound.
        if (lead == null) {
            // on the lead, can't lead hearts if you have others, etc.
            if (
                    activity.getGameVars().getState().currentGame == 2 ||
                            activity.getGameVars().getState().currentGame == 9 ||
                            activity.getGameVars().getState().currentGame == 5 ||
                            activity.getGameVars().getState().currentGame == 12 ||
                            activity.getGameVars().getState().currentGame == 7 ||
                            activity.getGameVars().getState().currentGame == 14
                    ) {
                // leading, & other suits in hand, no hearts
                if (activity.getGameBoard().getPile(seat).get(cardNum).type == 3 && activity.getGameBoard().hasOtherSuit(seat, 3)) {
                    return false;
                }
                // leading with only hearts in hand, must lead the king of hearts if held
                if (activity.getGameVars().getBoolPref("gameplay_should_play_king", true) &&
                        activity.getGameBoard().getPile(seat).get(cardNum).type == 3 && !activity.getGameBoard().hasOtherSuit(seat, 3) &&
                        activity.getGameBoard().hasCard(seat, 13, 3) && !activity.getGameBoard().isCardAt(seat, cardNum, 13, 3)) {
                    return false;
                }
            }
            // In the trump stage, a seat whose player (through playerForSeat) is not the round's
            // current player may not lead trump while holding another suit.
            if (activity.getGameVars().getState().currentGame == 15) {
                // leading trump while holding other suits is only allowed for the current player
                if (activity.getGameBoard().getPile(seat).get(cardNum).type == activity.getGameVars().getState().currentTrump &&
                        activity.getGameVars().getState().currentPlayer != activity.getMultiplayerClient().playerForSeat(seat) &&
                        activity.getGameBoard().hasOtherSuit(seat, activity.getGameVars().getState().currentTrump)) {
                    return false;
                }
            }
        } else {
            // not on the lead, can't play other suits if you have them
            if (activity.getGameBoard().getPile(seat).get(cardNum).type != lead.type && activity.getGameBoard().hasSuit(seat, lead.type)) {
                return false;
            }
            // not on the lead and void in the led suit, must discard the king of hearts if held
            // In stages 5, 12, 7 and 14, a seat void in the led suit must throw the king of hearts
            // (rank 13, suit 3) if it holds it.
            if (activity.getGameVars().getBoolPref("gameplay_should_play_king", true) &&
                    (activity.getGameVars().getState().currentGame == 5 || activity.getGameVars().getState().currentGame == 12 || activity.getGameVars().getState().currentGame == 7 || activity.getGameVars().getState().currentGame == 14) &&
                    activity.getGameBoard().getPile(seat).get(cardNum).type != lead.type && !activity.getGameBoard().hasSuit(seat, lead.type) &&
                    activity.getGameBoard().hasCard(seat, 13, 3) && !activity.getGameBoard().isCardAt(seat, cardNum, 13, 3)) {
                return false;
            }
            if (activity.getGameVars().getState().currentGame == 15) {
                // void in the led suit, must play trump if held, unless current player
                if (
                        activity.getGameVars().getState().currentPlayer != activity.getMultiplayerClient().playerForSeat(seat) &&
                                !activity.getGameBoard().hasSuit(seat, lead.type) &&
                                activity.getGameBoard().hasSuit(seat, activity.getGameVars().getState().currentTrump) &&
                                activity.getGameBoard().getPile(seat).get(cardNum).type != activity.getGameVars().getState().currentTrump
                        ) {
                    return false;
                }
            }
        }
        // Any card not rejected above is legal.
        return true;
    }

    public int trickWinner() {
        // Walks the trick in play order, keeping the best card so far. In stage 15 the highest
        // trump wins once any trump appears; otherwise the highest card of the led suit wins, and
        // off-suit non-trump cards never win. highestTrumpNum stays 0 until a trump is seen, so
        // any trump beats it. With trump suit 1 and the trick 10 of suit 2, 14 of suit 2, 7 of
        // suit 1, 13 of suit 1, the winner is the owner of the 13 of suit 1.
        final Card lead = activity.getGameBoard().getPile(0).get(0);
        Integer highestNum = lead.num;
        Integer winner = lead.owner;
        int highestTrumpNum = (activity.getGameVars().getState().currentGame == 15 && lead.type == activity.getGameVars().getState().currentTrump ? lead.num : 0);
        for (final Card card : activity.getGameBoard().getPile(0)) {
            if (activity.getGameVars().getState().currentGame == 15 && card.type == activity.getGameVars().getState().currentTrump) {
                if (card.num > highestTrumpNum) {
                    highestNum = card.num;
                    winner = card.owner;
                    highestTrumpNum = card.num;
                }
            } else {
                if (highestTrumpNum == 0 && card.type == lead.type && card.num > highestNum) {
                    highestNum = card.num;
                    winner = card.owner;
                }
            }
        }
        return winner;
    }

    @SuppressWarnings("ConstantConditions")
    public void scoreRound(final int winner) {
        /**
         * Give points to the winner after a trick completes.
         */
        int tricks = 1, points = 2;
        // Each stage pair sets points for this trick and, in tricks, the number of scoring items.
        // For example, in stage 2 a trick with two cards of suit 3 gives 4 points and 2 items.
        switch (activity.getGameVars().getState().currentGame) {
            case 1:
            case 8:
                tricks = 1;
                points = 2;
                break;
            case 2:
            case 9:
                points = 0;
                tricks = 0;
                for (final Card card : activity.getGameBoard().getPile(0)) {
                    if (card.type == 3) {
                        points += 2;
                        tricks++;
                    }
                }
                break;
            case 3:
            case 10:
                tricks = 0;
                points = 0;
                for (final Card card : activity.getGameBoard().getPile(0)) {
                    // With kings_are_boys on, each jack and each king is worth 2; with it off,
                    // only jacks count, at 4 each.
                    if (card.num == 11) {
                        if (activity.getGameVars().getBoolPref("gameplay_kings_are_boys", true)) {
                            points += 2;
                            tricks++;
                        } else {
                            points += 4;
                            tricks++;
                        }
                    }
                    if (activity.getGameVars().getBoolPref("gameplay_kings_are_boys", true) && card.num == 13) {
                        points += 2;
                        tricks++;
                    }
                }
                break;
            case 4:
            case 11:
                tricks = 0;
                points = 0;
                for (final Card card : activity.getGameBoard().getPile(0)) {
                    if (card.num == 12) {
                        points += 4;
                        tricks++;
                    }
                }
                break;
            case 5:
            case 12:
                tricks = 0;
                points = 0;
                for (final Card card : activity.getGameBoard().getPile(0)) {
                    if (card.num == 13 && card.type == 3) {
                        points += 16;
                        tricks++;
                    }
                }
                break;
            case 6:
            case 13:
                tricks = 0;
                points = 0;
                // Scores only when seat 1 has fewer than 2 cards left, which is the last two
                // tricks of an eight-card hand: 8 points counted as one item.
                if (activity.getGameBoard().getPile(1).size() < 2) {
                    tricks = 1;
                    points = 8;
                }
                break;
            case 7:
            case 14:
                tricks = 1;
                points = 2;
                // Combines every rule: a base of 2 for the trick, plus each card's suit 3, boy,
                // queen and king-of-suit-3 values, plus 8 in the last two tricks. A trick whose
                // only scoring card is the king of suit 3, with kings_are_boys on, gives 2 + 2 + 2
                // + 16 = 22.
                for (final Card card : activity.getGameBoard().getPile(0)) {
                    if (card.type == 3) {
                        points += 2;
                    }
                    if (card.num == 11) {
                        if (activity.getGameVars().getBoolPref("gameplay_kings_are_boys", true)) {
                            points += 2;
                        } else {
                            points += 4;
                        }
                    }
                    if (activity.getGameVars().getBoolPref("gameplay_kings_are_boys", true) && card.num == 13) {
                        points += 2;
                    }
                    if (card.num == 12) {
                        points += 4;
                    }
                    if (card.num == 13 && card.type == 3) {
                        points += 16;
                    }
                }
                if (activity.getGameBoard().getPile(1).size() < 2) {
                    points += 8;
                }
                break;
            case 15:
                tricks = 1;
                // The trump stage gives a flat 3 points per trick.
                points = 3;
                break;
            default:
                tricks = 0;
                points = 0;
                break;
        }

        // Stages below 8 subtract from the winner's round score, and 8 and above, including 15,
        // add to it. Either way, pointsScore and pointsCount count down, and isOver ends the round
        // when pointsScore reaches 0.
        if (activity.getGameVars().getState().currentGame < 8) {
            activity.getGameVars().getState().scoreRound[winner - 1] -= points;
        } else {
            activity.getGameVars().getState().scoreRound[winner - 1] += points;
        }
        activity.getGameVars().getState().pointsScore -= points;
        activity.getGameVars().getState().pointsCount -= tricks;

    }

    public Integer chooseCardForSeat(final int seat) {
        return aiPlayer.chooseCardForSeat(seat);
    }

    public void addScores() {
        for (int i = 0; i < 4; i++) {
            // scoreGame and scoreRound are indexed by seat - 1.
            activity.getGameVars().getState().scoreGame[i] += activity.getGameVars().getState().scoreRound[i];
        }
    }

    public int bestSuit(final int seat) {
        // Simulates stage 15 with each suit 1 to 4 as trump for this seat and keeps the first suit
        // with the strictly highest score. If no simulation scores above 0, suit 1 is returned.
        int maxScore = 0;
        int maxScoreIndex = 1;
        for (int i = 1; i < 5; i++) {
            final int testScore = aiPlayer.simulatePlay(15, i, seat);
            if (testScore > maxScore) {
                maxScore = testScore;
                maxScoreIndex = i;
            }
        }
        return maxScoreIndex;
    }

    public boolean isOver() {
        // The round ends when seat 1 has played all its cards, or earlier once scoreRound has
        // counted pointsScore down to exactly 0.
        return (activity.getGameBoard().getPile(1).size() == 0 || activity.getGameVars().getState().pointsScore == 0);
    }

    public int leadingPlayer() {
        // The highest game total leads, and ties keep the lower seat. If no total is above 0, seat
        // 1 is returned.
        int bestScore = 0;
        int leader = 1;
        for (int i = 0; i < 4; i++) {
            if (activity.getGameVars().getState().scoreGame[i] > bestScore) {
                bestScore = activity.getGameVars().getState().scoreGame[i];
                leader = i + 1;
            }
        }
        return leader;
    }

    public int chooseGame(final int seat) {
        return aiPlayer.chooseGame(seat);
    }

}
