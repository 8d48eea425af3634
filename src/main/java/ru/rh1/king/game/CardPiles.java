/*
 * Holds the six card piles of a four-seat game (one per seat, the current trick and a discard
 * pile), addressed by an integer index from -1 to 4 through getPile and setPile. deal rebuilds a
 * 32-card deck of ranks 7 to 14 in suits 1 to 4, randomly assigns eight cards to each seat, then
 * permutes those assignments and files each card into the pile named by its state. The other
 * methods are read-only queries over the seat piles and the trick that the rules and AI use to
 * test suits, ranks and holdings. A few of them read pile sizes or cards through the activity's
 * game board instead of this object's fields.
 */
package ru.rh1.king.game;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Random;

import ru.rh1.king.MainActivity;

/**
 * A model of piles of cards.
 */
public class CardPiles {

    /**
     * Seats 1 to 4 map to these four lists. setPile can replace a reference, so a list obtained
     * earlier from getPile no longer reflects the pile after such a replacement.
     */
    private ArrayList<Card> seat1Cards = new ArrayList<>();
    private ArrayList<Card> seat2Cards = new ArrayList<>();
    private ArrayList<Card> seat3Cards = new ArrayList<>();
    private ArrayList<Card> seat4Cards = new ArrayList<>();
    /**
     * Index 0: the cards played to the current trick, in play order. highestLeadNum and the rules
     * treat element 0 as the led card.
     */
    private ArrayList<Card> trickCards = new ArrayList<>();
    /**
     * Index -1: the handler appends each played card here as well as to the trick, so this list
     * accumulates the round's played cards.
     */
    private ArrayList<Card> discardPile = new ArrayList<>();

    /**
     * Used only to reach the game board in otherHasHigherCard and countSuit.
     */
    private final MainActivity activity;

    public CardPiles(final MainActivity activity) {
        this.activity = activity;
    }

    @SuppressWarnings({"ConstantConditions", "SameParameterValue"})
    public void clearAll() {
        // Walks indices -1 through 4, exactly the six piles getPile maps. The null check covers a
        // pile that setPile replaced with null.
        for (int i = -1; i < 5; i++) {
            if (getPile(i) != null) {
                getPile(i).clear();
            }
        }
    }

    /**
     * An index outside -1..4 matches no case and returns null, so callers that iterate the result
     * directly must pass a valid index.
     */
    public ArrayList<Card> getPile(final int whatPile) {
        ArrayList<Card> pile = null;
        switch (whatPile) {
            case -1:
                pile = discardPile;
                break;
            case 0:
                pile = trickCards;
                break;
            case 1:
                pile = seat1Cards;
                break;
            case 2:
                pile = seat2Cards;
                break;
            case 3:
                pile = seat3Cards;
                break;
            case 4:
                pile = seat4Cards;
                break;
        }
        return pile;
    }

    /**
     * Shuffle a deck of cards and deal out four piles.
     */
    public void deal() {

        // Clearing first makes the deal replace, rather than add to, any cards left from a
        // previous round.
        clearAll();

        // init the random
        final Random random = new Random((new Date()).getTime());

        // build array of cards
        final Card[] deck = new Card[32];
        // Fills the deck suit by suit, suits 1..4 and ranks 7..14, so index = (suit - 1) * 8 +
        // (rank - 7). For example, suit 2 rank 12 lands at index 13.
        int index = 0;
        for (int i = 1; i < 5; i++) {
            for (int j = 7; j < 15; j++) {
                deck[index] = new Card();
                deck[index].num = j;
                deck[index].type = i;
                deck[index].state = 0; // not dealt yet
                index++;
            }
        }

        // deal cards
        for (int player = 1; player <= 4; player++) {
            for (int i = 0; i < 8; i++) {
                // Rejection sampling redraws until an undealt card (state 0) turns up. The last
                // draws for seat 4 may repeat several times because only a few of the 32 cards are
                // still free.
                int delt = random.nextInt(32);
                while (deck[delt].state != 0)
                    delt = random.nextInt(32);
                // state doubles as the destination pile index, and the final loop relies on this.
                // owner starts equal to state.
                deck[delt].state = player;
                deck[delt].owner = player;
            }
        }
        // random shuffle
        for (int i = deck.length - 1; i >= 0; i--) {
            // Only the seat assignments at positions i and j are exchanged, not the Card objects,
            // and owner is kept equal to state. Each seat still ends with eight cards because a
            // swap only trades two assignments.
            int j = random.nextInt(deck.length);

            // swap
            int setTo = deck[i].state;
            deck[i].state = deck[j].state;
            deck[i].owner = deck[j].owner;
            deck[j].state = setTo;
            deck[j].owner = setTo;
        }
        // Every card has a state of 1..4, so all of them land in seat piles and the trick and
        // discard piles stay empty. Each seat pile comes out in suit-then-rank order because of
        // the deck's build order.
        for (final Card card : deck) {
            getPile(card.state).add(card);
        }
    }

    /**
     * Stores the given list as the pile, without copying it, so later edits through either
     * reference affect the pile. An unknown index is ignored.
     */
    public void setPile(final int whichPile, final ArrayList<Card> pile) {
        switch (whichPile) {
            case -1:
                discardPile = pile;
                break;
            case 0:
                trickCards = pile;
                break;
            case 1:
                seat1Cards = pile;
                break;
            case 2:
                seat2Cards = pile;
                break;
            case 3:
                seat3Cards = pile;
                break;
            case 4:
                seat4Cards = pile;
                break;
        }
    }

    /**
     * Check if another seat has the queen alone (no other cards) of a given suit.
     */
    public boolean isQueenAlone(final int player, final int suit) {
        // Returns true at the first seat other than player whose cards of the suit are just the
        // queen (rank 12). Returns false only if no such seat exists. A seat with no card of that
        // suit does not count.
        boolean alone = true;
        for (int i = 1; i < 5; i++) {
            if (i != player) {
                boolean other = false;
                boolean queen = false;
                for (final Card card : getPile(i)) {
                    if (card.type == suit) {
                        if (card.num == 12)
                            queen = true;
                        if (card.num != 12)
                            other = true;
                    }
                }
                if (queen && !other)
                    return alone;
            }
        }
        alone = false;
        return alone;
    }

    /**
     * Linear scan of one pile for an exact rank-and-suit match.
     */
    public boolean hasCard(final int player, final int num, final int suit) {
        for (final Card card : getPile(player)) {
            if (card.type == suit && card.num == num)
                return true;
        }
        return false;
    }

    /**
     * Package-private. index must lie within the pile or get throws. The negated OR is true only
     * when both rank and suit match.
     */
    boolean isCardAt(final int player, final int index, final int num, final int suit) {
        // check if the card at a certain index in a player's hand is a certain num, suit
        return !(getPile(player).get(index).num != num || getPile(player).get(index).type != suit);
    }


    /**
     * Check if another seat holds only jacks (and kings, if enabled) of a given suit.
     */
    public boolean isBoyAlone(final int player, final int suit, final boolean kings) {
        // kings: whether kings count alongside jacks

        boolean alone = true;
        // Same shape as isQueenAlone, returning true at the first other seat whose cards of the
        // suit are all boys. The condition parses as (kings && rank 13) || rank 11, so a jack
        // always counts and a king counts only when kings is true. Any other rank of that suit
        // marks the seat as holding something else.
        for (int i = 1; i < 5; i++) {
            if (i != player) {
                boolean other = false;
                boolean boy = false;
                for (final Card card : getPile(i)) {
                    if (card.type == suit) {
                        if (kings && card.num == 13 || card.num == 11)
                            boy = true;
                        else
                            other = true;
                    }
                }
                if (boy && !other)
                    return alone;
            }
        }
        alone = false;
        return alone;
    }

    /**
     * Sorts seat 1's list in place with cardOrder and returns that same list, so the stored pile's
     * order changes too.
     */
    public ArrayList<Card> sortedSeat1() {
        Collections.sort(seat1Cards, cardOrder);
        return seat1Cards;
    }

    public boolean hasSuit(final int player, final int suit) {
        /**
         *  check if a pile of cards has any of a given suit.
         */
        for (final Card card : getPile(player)) {
            if (card.type == suit) {
                return true;
            }
        }
        return false;
    }

    public boolean otherHasCard(final int player, final int num, final int suit) {
        /**
         * Checks if any other player beside the one provided
         * has a card of a given suit and num.
         */
        for (int i = 1; i < 5; i++) {
            // Only seats 1..4 are searched; the trick and discard piles are never checked.
            if (i == player)
                continue;

            for (final Card card : getPile(i)) {
                if (card.type == suit && card.num == num) {
                    return true;
                }
            }
        }
        return false;
    }

    public int highestLeadNum() {
        // Returns the highest rank in the trick that follows the led suit. For example, the trick
        // [9 of suit 2, 13 of suit 1, 11 of suit 2] gives 11. An empty trick throws at get(0).
        final ArrayList<Card> pile = getPile(0);
        int num = pile.get(0).num;
        for (final Card card : pile) {
            num =
                    (card.num > num && card.type == pile.get(0).type) ?
                            card.num :
                            num;
        }
        return num;
    }

    /**
     * Matches the rank in any suit.
     */
    public boolean hasRank(final int player, final int num) {
        for (final Card card : getPile(player)) {
            if (card.num == num)
                return true;
        }
        return false;
    }

    public boolean otherHasHigherCard(final int player, final int num, final int suit) {
        /**
         * Check if any other player with at least as many cards
         * has a higher card of the same suit.
         */
        for (int i = 1; i < 5; i++) {
            if (i == player)
                continue;
            // Skips seats holding fewer cards than player. Sizes are read through the activity's
            // game board, while the cards are read from this object's piles.
            if (activity.getGameBoard().getPile(i).size() < activity.getGameBoard().getPile(player).size()) {
                continue;
            }
            for (final Card card : getPile(i)) {
                if (card.type == suit && card.num > num)
                    return true;
            }
        }
        return false;
    }

    /**
     * Orders cards by suit, then by rank. If type1 > type2 the result stays 1, and if type1 <
     * type2 it is -1. Equal suits compare ranks, so (suit 2, rank 9) against (suit 2, rank 12)
     * gives -1. Arguments are cast to Card, so any other object throws ClassCastException.
     */
    private class CardComparator implements Comparator<Object> {
        @Override
        public int compare(final Object o1, final Object o2) {
            final Card card1 = (Card) o1;
            final Card card2 = (Card) o2;
            int result = 1;
            if (card1.type <= card2.type) {
                if (card2.type > card1.type) {
                    result = -1;
                } else {
                    result = 0;
                    if (card1.num > card2.num) {
                        result = 1;
                    } else if (card1.num < card2.num) {
                        result = -1;
                    }
                }
            }
            return result;
        }
    }

    /**
     * The single instance used by sortedSeat1. Declaring it after the inner class is fine because
     * field initializers run at construction.
     */
    private final CardComparator cardOrder = new CardComparator();


    public boolean hasOtherSuit(final int player, final int suit) {
        /**
         * Check if a player has a suit other than the given.
         */
        for (final Card card : getPile(player)) {
            // True at the first card of any other suit. An empty pile gives false.
            if (card.type != suit)
                return true;
        }
        return false;
    }

    public boolean hasSuitAbove(final int pile, final int num, final int suit) {
        /**
         *  Check if a pile has any card of a given suit over a certain rank.
         */
        for (final Card card : getPile(pile)) {
            // The rank must be strictly greater; a card equal to num does not count.
            if (card.type == suit && card.num > num)
                return true;
        }
        return false;
    }

    public int countSuit(final int player, final int suit) {
        int count = 0;
        // Reads the pile through the activity's game board rather than this object's fields.
        for (final Card card : activity.getGameBoard().getPile(player)) {
            count = (card.type == suit) ? count + 1 : count;
        }
        return count;
    }

    public boolean otherHasLowerCard(final int player, final int num, final int suit) {
        /**
         * Check if any other player has a lower card of the same suit.
         */
        for (int i = 1; i < 5; i++) {
            if (i == player)
                continue;
            // The rank must be strictly lower, and only seats other than player are searched.
            for (final Card card : getPile(i)) {
                if (card.type == suit && card.num < num)
                    return true;
            }
        }
        return false;
    }

    public Integer lowestOfSuit(final int whichPile, final int suit) {
        // 15 is above the top rank of 14, so the first card of the suit always sets the minimum.
        // For ranks 10, 8 and 13 of the suit the result is 8. Returns null, not 0, when the pile
        // has no card of that suit.
        int low = 15;
        Integer result = null;
        for (int i = 0; i < getPile(whichPile).size(); i++) {
            if (getPile(whichPile).get(i).type == suit && getPile(whichPile).get(i).num < low) {
                low = getPile(whichPile).get(i).num;
                result = low;
            }
        }
        return result;
    }

    public Integer indexOf(final int pile, final int num, final int suit) {
        // Returns null rather than -1 when the card is absent, so unboxing the result into an int
        // without a check throws.
        for (int i = 0; i < getPile(pile).size(); i++) {
            if (getPile(pile).get(i).num == num && getPile(pile).get(i).type == suit)
                return i;
        }
        return null;
    }

    public Integer highestOfSuit(final int whichPile, final int suit) {
        // 0 is below the lowest rank of 7, so any card of the suit qualifies. Returns null when
        // the pile has none.
        int high = 0;
        Integer result = null;
        for (int i = 0; i < getPile(whichPile).size(); i++) {
            if (getPile(whichPile).get(i).type == suit && getPile(whichPile).get(i).num > high) {
                high = getPile(whichPile).get(i).num;
                result = high;
            }
        }
        return result;
    }

}
