/*
 * Chooses cards and game types for computer-controlled seats in a four-seat trick game, reading
 * the board, state, preferences and rules held by the activity. chooseCardForSeat collects the
 * seat's legal cards and dispatches on the current game number (1 to 15) to a per-game strategy.
 * Each strategy splits on whether pile 0, the current trick, is empty (leading), whether the seat
 * can follow the lead suit or must discard, and on the difficulty preference. Strategies lean on
 * small finders that scan the candidates, often reading other seats' hands, and return the chosen
 * card's index in the seat's full hand through the board's indexOf. chooseGame scores the hand and
 * runs simulatePlay for each remaining game; simulatePlay plays a whole deal on the live board and
 * then restores it, and fixed hand-strength rules may override the simulated choice.
 */
package ru.rh1.king.game.ai;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import ru.rh1.king.MainActivity;
import ru.rh1.king.game.Card;
import ru.rh1.king.game.GameRules2;

public class AiPlayer {
	/**
	 * Source of the game board, the game variables (state and preferences) and the rules that
	 * every decision reads; simulatePlay also writes through it.
	 */
	private final MainActivity activity;
	/**
	 * Stateless comparators shared by the sorting helpers: ScoreComparator orders CardScore by
	 * rank ascending, CountComparator orders RankCount by count descending.
	 */
	private final ScoreComparator scoreComparator = new ScoreComparator();
	private final CountComparator countComparator = new CountComparator();

	public AiPlayer(MainActivity activity) {
		super();
		this.activity = activity;
	}

    /**
     * Returns the n-th of the three seats other than seat. Seats and n are both 1-based. Example:
     * seat 2 with n 1 removes index 1 (value 2) from [1,2,3,4] and returns 1.
     */
    private int seatAfter(int seat, int n) {
        ArrayList<Integer> seats = new ArrayList<Integer>();
        for (int i = 1; i < 5; i++) {
            seats.add(i);
        }
        seats.remove(seat-1);
        return seats.get(n-1);
    }

    /**
     * Strategy for game 1. Leading at difficulty 1 it tries pickSafeCard, else its highest card;
     * other difficulties lead the lowest card. Following suit it plays its highest card below the
     * lead card's rank (not the trick's current maximum), else its highest card of the suit. The
     * lead branch reads the first candidate, so at least one legal card must be passed.
     */
    private Integer chooseCardNoTricks(int playerNum, ArrayList<Card> cards) {
		Integer result = null;
		// An empty pile 0 means this seat leads the trick.
		if (activity.getGameBoard().getPile(0).size() == 0) {
			if (activity.getGameVars().getIntPref("difficulty", 1) == 1) {
				result = pickSafeCard(cards);
				if (result == null) {
					result = pickHighestCard(cards);
				}
			} else {
				result = pickLowestCard(cards);
			}

		} else {
			// The first card in pile 0 is the lead; its suit decides whether the seat must follow.
			Card leadCard = activity.getGameBoard().getPile(0).get(0);
			if (activity.getGameBoard().hasSuit(playerNum, leadCard.type)) {
				result = pickLowerOfSuit(cards, leadCard.type, leadCard.num);
				if (result == null) {
					Card highest = findHighestOfTypeAlt(cards, leadCard.type);
					result = activity.getGameBoard().indexOf(highest.owner, highest.num, highest.type);
				}
			} else {
				// discard the highest card of the longest suit unless a much higher card is held
				int suit = findMostCommonType(cards);
				Card discardCard = findHighestOfType(cards, suit);
				Card highestCard = findHighestCard(cards);
				// Example: the longest suit tops at 9 and the hand's highest card is 13; the gap 4
				// exceeds 2, so the 13 is thrown. With 11 against 12 the gap is 1 and the 11 goes.
				if (highestCard.num > discardCard.num) {
					if (highestCard.num - discardCard.num > 2) {
						result = activity.getGameBoard().indexOf(highestCard.owner, highestCard.num, highestCard.type);
					} else {
						result = activity.getGameBoard().indexOf(discardCard.owner, discardCard.num, discardCard.type);
					}
				} else {
					result = activity.getGameBoard().indexOf(discardCard.owner, discardCard.num, discardCard.type);
				}
			}
		}
		
		return result;

	}

	/**
	 * Strategy for games 3 (normal true) and 4 (normal false). normal selects the penalty ranks:
	 * 11, plus 13 when the gameplay_kings_are_boys preference is on, versus 12 alone. Leading at
	 * difficulty 1 it tries, in order: the card findSpecialCard or findQueenProtected returns, the
	 * highest card of the filtered list, pickSafeCard, the highest card that is not a penalty
	 * rank, then the highest card.
	 */
	private Integer chooseCardNoBoysGirls(int playerNum, ArrayList<Card> cards, boolean normal) {
		Integer result = null;
		if (activity.getGameBoard().getPile(0).size() == 0) {
			if (activity.getGameVars().getIntPref("difficulty", 1) == 1) {
				Card winCard = null;
				if (normal) {
					winCard = findSpecialCard(cards, activity.getGameVars().getBoolPref("gameplay_kings_are_boys", true));
				} else {
					winCard = findQueenProtected(cards);
				}
				if (winCard != null) {
					result = activity.getGameBoard().indexOf(winCard.owner, winCard.num, winCard.type);
				} else {
					ArrayList<Card> safeCards = null;
					if (normal) {
						safeCards = filterSafeCards(cards, activity.getGameVars().getBoolPref("gameplay_kings_are_boys", true));
					} else {
						safeCards = filterNoQueen(cards);
					}
					if (safeCards.size() > 0) {
						result = pickHighestCard(safeCards);
					} else {
						result = pickSafeCard(cards);
						if (result == null) {
							if (normal) {
								result = pickHighestNonFace(cards, activity.getGameVars().getBoolPref("gameplay_kings_are_boys", true));
							} else {
								result = pickHighestNon12(cards);
							}
						}
						if (result == null) {
							result = pickHighestCard(cards);
						}
					}
				}
			} else {
				result = pickLowestCard(cards);
			}

		} else {
			Card leadCard = activity.getGameBoard().getPile(0).get(0);
			if (activity.getGameBoard().hasSuit(playerNum, leadCard.type)) {
				// Last to play (three cards already down) at difficulty 1 with no penalty card in
				// the trick: the bot takes the trick with its highest card of the suit when that
				// card outranks every lead-suit card already played.
				if (activity.getGameBoard().getPile(0).size() == 3 && activity.getGameVars().getIntPref("difficulty", 1) == 1 && !hasPowerCard(normal)) {
					Card highest = findHighestOfTypeAlt(cards, leadCard.type);
					if (highest.num > maxOfLeadSuit()) {
						result = activity.getGameBoard().indexOf(highest.owner, highest.num, highest.type);
					}
				}
				if (result == null) {
					// Walks the trick in play order and, for the first lead-suit card it can duck,
					// plays its highest card below that card's rank. Example: the trick holds 10
					// then 6 of the lead suit and the hand holds 8 and 12 of it; against the 10 it
					// finds the 8 and stops.
					for (Card c : activity.getGameBoard().getPile(0)) {
						if (c.type == leadCard.type) {
							result = pickLowerOfSuit(cards, leadCard.type, c.num);
						}
						if (result != null) {
							break;
						}
					}
				}
				// No ducking card: throw the highest non-penalty card of the suit, else the lowest
				// card of the suit, which then is a penalty rank.
				if (result == null) {
					Card highest = null;
					if (normal) {
						highest = findHighestNonFaceOfType(cards, leadCard.type, activity.getGameVars().getBoolPref("gameplay_kings_are_boys", true));
					} else {
						highest = findHighestNon12OfType(cards, leadCard.type);
					}
					if (highest == null) {
						highest = findLowestOfTypeAlt(cards, leadCard.type);
					}
					result = activity.getGameBoard().indexOf(highest.owner, highest.num, highest.type);
				}
			} else {
				// dump a penalty card first, else the highest card of the longest suit
				Card winCard = null;
				if (normal) {
					winCard = findKingOrJack(cards, activity.getGameVars().getBoolPref("gameplay_kings_are_boys", true));
				} else {
					winCard = findQueen(cards);
				}
				if (winCard != null) {
					result = activity.getGameBoard().indexOf(winCard.owner, winCard.num, winCard.type);
				} else {
					int suit = findMostCommonType(cards);
					Card discardCard = findHighestOfType(cards, suit);
					Card highestCard = findHighestCard(cards);
					// Example: the longest suit tops at 8 and the highest card is 14; the gap 6
					// exceeds 4, so the 14 is thrown. A 10 against a 13 keeps the 10.
					if (highestCard.num > discardCard.num) {
						// This branch uses a gap threshold of 5 or more, where chooseCardNoTricks uses 3.
						if (highestCard.num - discardCard.num > 4) {
							result = activity.getGameBoard().indexOf(highestCard.owner, highestCard.num, highestCard.type);
						} else {
							result = activity.getGameBoard().indexOf(discardCard.owner,
									discardCard.num, discardCard.type);
						}
					} else {
						result = activity.getGameBoard().indexOf(discardCard.owner,
								discardCard.num, discardCard.type);
					}
				}
			}
		}
		
		return result;

	}

	/**
	 * Returns the full-hand index of the highest card whose rank is below the largest lowest card
	 * any other seat holds in that suit, so at least one opponent holding the suit has only higher
	 * cards there. Example: other seats' lowest cards in suit 2 are 5, 9 and none, giving 9; a 7
	 * qualifies and a 10 does not. Equal ranks keep list order under the stable sort and the last
	 * wins. Returns null when nothing qualifies; the owner is read from the first card, so cards
	 * must not be empty.
	 */
	private Integer pickSafeCard(ArrayList<Card> cards) {
		ArrayList<Integer> rankMax = maxOfOthersLowest(cards.get(0).owner);

		ArrayList<CardScore> highCards = new ArrayList<CardScore>();
		for (Card card : cards) {
			Integer safe = rankMax.get(card.type-1);
			if (safe != null && card.num < safe) {
				CardScore cs = new CardScore();
				cs.rank = card.num;
				cs.type = card.type;
				cs.value = activity.getGameBoard().indexOf(card.owner, card.num, card.type);
				highCards.add(cs);
			}
		}
		Collections.sort(highCards, scoreComparator);
		Integer result = null;
		if (highCards.size() > 0) {
			result = highCards.get(highCards.size() - 1).value;
		}
		return result;
	}

	/**
	 * Highest card of suit strictly below high, as a full-hand index, or null when there is none.
	 * Example: a suit holding 4, 9 and 12 with high 10 yields the 9.
	 */
	private Integer pickLowerOfSuit(ArrayList<Card> cards, int suit, int high) {
		Integer highIndex = null;
		int highest = 0;
		for (int i = 0; i<cards.size(); i++) {
			if (cards.get(i).type == suit && cards.get(i).num < high && cards.get(i).num > highest) {
				highest = cards.get(i).num;
				highIndex = i;
			}
		}
		if (highIndex != null) {
			highIndex = activity.getGameBoard().indexOf(
					cards.get(highIndex).owner,
					cards.get(highIndex).num,
					cards.get(highIndex).type);
		}
		return highIndex;
	}

	/**
	 * Highest card that is not an 11, and when normal is true not a 13 either. If every card is
	 * excluded, highIndex stays 0 and the first card is returned; the list must not be empty.
	 */
	private Integer pickHighestNonFace(ArrayList<Card> cards, boolean normal) {
		Integer highIndex = 0;
		int highest = 0;
		for (int i = 0; i<cards.size(); i++) {
			Card curCard = cards.get(i);
			boolean ok = true;
			if (curCard.num == 11) {
				ok = false;
			}
			if (normal) {
				if (ok && curCard.num != 13) {
					ok = true;
				} else {
					ok = false;
				}
			}
			if (curCard.num > highest && ok) {
				highIndex = i;
				highest = curCard.num;
			}
		}
		return activity.getGameBoard().indexOf(cards.get(0).owner, cards.get(highIndex).num,
				cards.get(highIndex).type);
	}

	/**
	 * Builds a 4 by 4 table indexed [seat-1][suit-1] holding each seat's lowest rank in each suit
	 * as lowestOfSuit returns it; maxOfOthersLowest skips null cells.
	 */
	private ArrayList<ArrayList<Integer>> buildLowestRankTable () {
		ArrayList<ArrayList<Integer>> result = new ArrayList<ArrayList<Integer>>();
		for (int i = 1; i < 5; i++) {
			ArrayList<Integer> r = new ArrayList<Integer>();
			for (int j = 0; j < 4; j++) {
				r.add(activity.getGameBoard().lowestOfSuit(i, j+1));
			}
			result.add(r);
		}
		return result;
	}

	/**
	 * Highest card of the given suit, or null when the list has none; passing findMostCommonType
	 * of a non-empty list always yields a card.
	 */
	private Card findHighestOfType(ArrayList<Card> cards, int suit) {
		Card result = null;
		int highest = 0;
		for (Card card : cards) {
			if (card.type == suit && card.num > highest) {
				result = card;
				highest = card.num;
			}
		}
		return result;
	}

	/**
	 * Lowest card of suit that is not an 11 (nor a 13 when normal), or null when none qualifies.
	 */
	private Card findLowestNonFaceOfType(ArrayList<Card> cards, int suit, boolean normal) {
		Card result = null;
		int lowest = 15;
		for (Card card : cards) {
			if (card.type == suit && card.num < lowest) {
				boolean ok = true;
				if (card.num == 11) {
					ok = false;
				}
				if (normal) {
					if (ok && card.num != 13) {
						ok = true;
					} else {
						ok = false;
					}
				}
				if (ok) {
					result = card;
					lowest = card.num;
				}
			}
		}
		return result;
	}

	/**
	 * Reports whether the current trick already holds a penalty card: in normal mode an 11, or a
	 * 13 when the kings preference is on; otherwise a 12.
	 */
	private boolean hasPowerCard(boolean normal) {
		boolean found = false;
		for (Card card : activity.getGameBoard().getPile(0)) {
			if ((normal && (card.num == 11 || (card.num == 13 && activity.getGameVars().getBoolPref("gameplay_kings_are_boys", true)))) ||
					(!normal && card.num == 12)) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Counts how many of the three other seats hold at least one card of suit, so the result runs
	 * from 0 to 3; seatAfter with n from 1 to 3 lists those seats.
	 */
	private int countOpponentsWithSuit(int playerNum, int suit) {
		int count = 0;
		for (int i = 1; i < 4; i++) {
			int found = activity.getGameBoard().countSuit(seatAfter(playerNum, i), suit);
			if (found > 0) {
				count++;
			}
		}
		return count;
	}

    /**
     * Strategy for game 2, built around suit 3. Leading at difficulty 1 it plays the highest card
     * in a suit where no opponent is void while holding suit 3, falling back to pickSafeCard and
     * then to its highest card. Following suit it ducks under the lead card like game 1.
     */
    private Integer chooseCardNoHearts(int playerNum, ArrayList<Card> cards) {
		Integer result = null;
		
		if (activity.getGameBoard().getPile(0).size() == 0) {
			if (activity.getGameVars().getIntPref("difficulty", 1) == 1) {
				ArrayList<Card> safeCards = filterSafeNoThreat(cards);
				if (safeCards.size() > 0) {
					result = pickHighestCard(safeCards);
				} else {
					result = pickSafeCard(cards);
					if (result == null) {
						result = pickHighestCard(cards);
					}
				}
			} else {
				result = pickLowestCard(cards);
			}

		} else {
			Card leadCard = activity.getGameBoard().getPile(0).get(0);
			if (activity.getGameBoard().hasSuit(playerNum, leadCard.type)) {
				// Last to play at difficulty 1 with no suit 3 card in the trick: take the trick
				// with the highest card of the suit if that card outranks the trick's lead-suit
				// cards.
				if (activity.getGameBoard().getPile(0).size() == 3 && activity.getGameVars().getIntPref("difficulty", 1) == 1 && !trickHasHeart()) {
					Card highest = findHighestOfTypeAlt(cards, leadCard.type);
					if (highest.num > maxOfLeadSuit()) {
						result = activity.getGameBoard().indexOf(highest.owner, highest.num, highest.type);
					}
				}
				if (result == null) {
					result = pickLowerOfSuit(cards, leadCard.type, leadCard.num);
					if (result == null) {
						Card highest = findHighestOfTypeAlt(cards, leadCard.type);
						result = activity.getGameBoard().indexOf(highest.owner, highest.num, highest.type);
					}
				}
			} else {
				// discard the highest heart, else the highest card of the longest suit
				Card discardCard = null;
				if (findHighestOfType(cards, 3) == null) {
					int suit = findMostCommonType(cards);
					discardCard = findHighestOfType(cards, suit);
				} else {
					discardCard = findHighestOfType(cards, 3);
				}
				Card highestCard = findHighestCard(cards);
				if (highestCard.num > discardCard.num) {
					if (highestCard.num - discardCard.num > 4) {
						result = activity.getGameBoard().indexOf(highestCard.owner, highestCard.num, highestCard.type);
					} else {
						result = activity.getGameBoard().indexOf(discardCard.owner, discardCard.num,
								discardCard.type);
					}
				} else {
					result = activity.getGameBoard().indexOf(discardCard.owner, discardCard.num,
							discardCard.type);
				}
			}
		}
		
		return result;

	}

	/**
	 * Strategy for games 10 (normal true) and 11 (normal false), with penalty ranks chosen by
	 * normal as in chooseCardNoBoysGirls. Leading at difficulty 1 it tries, in order:
	 * findWinningCard or findWinningOfSuit, findPowerCard or findQueenOpponent, the lowest card of
	 * the filtered list, findOverCard, the lowest stopper-free card, the lowest non-penalty card,
	 * then the lowest card.
	 */
	private Integer chooseCardTakeBoysGirls(int playerNum, ArrayList<Card> cards, boolean normal) {
		Integer result = null;
		if (activity.getGameBoard().getPile(0).size() == 0) {
			if (activity.getGameVars().getIntPref("difficulty", 1) == 1) {
				Card winCard = null;
				if (normal) {
					winCard = findWinningCard(cards, activity.getGameVars().getBoolPref("gameplay_kings_are_boys", true));
				} else {
					winCard = findWinningOfSuit(cards);
				}
				// A winning card is only led when otherHasHigherCard reports false for it.
				if (winCard != null && !(activity.getGameBoard().otherHasHigherCard(playerNum, winCard.num, winCard.type))) {
					result = activity.getGameBoard().indexOf(winCard.owner, winCard.num, winCard.type);
				} else {
					Card checkCard = null;
					if (normal) {
						checkCard = findPowerCard(cards, activity.getGameVars().getBoolPref("gameplay_kings_are_boys", true));
					} else {
						checkCard = findQueenOpponent(cards);
					}
					if (checkCard != null) {
						result = activity.getGameBoard().indexOf(checkCard.owner, checkCard.num, checkCard.type);
					} else {
						ArrayList<Card> safeCards = null;
						if (normal) {
							safeCards = filterSafeCards(cards, activity.getGameVars().getBoolPref("gameplay_kings_are_boys", true));
						} else {
							safeCards = filterNoQueen(cards);
						}
						if (safeCards.size() > 0) {
							result = pickLowestCard(safeCards);
						} else {
							result = findOverCard(cards);
							if (result == null) {
								Card lowest = null;
								if (normal) {
									lowest = findSafeCardAll(cards, activity.getGameVars().getBoolPref("gameplay_kings_are_boys", true));
								} else {
									lowest = findLowestSafe(cards);
								}
								if (lowest != null) {
									result = activity.getGameBoard().indexOf(lowest.owner, lowest.num, lowest.type);
								}
							}

							if (result == null) {
								if (normal) {
									result = findLowestNonFace(cards, activity.getGameVars().getBoolPref("gameplay_kings_are_boys", true));
								} else {
									result = pickLowestNon12(cards);
								}
							}
							if (result == null) {
								result = pickLowestCard(cards);
							}
						}
					}
				}
			} else {
				result = pickLowestCard(cards);
			}

		} else {
			Card leadCard = activity.getGameBoard().getPile(0).get(0);
			if (activity.getGameBoard().hasSuit(playerNum, leadCard.type)) {
				// Last to play at difficulty 1 with a penalty card already in the trick: win with
				// the highest card of the suit if it outranks the trick and otherHasHigherCard
				// reports false for it.
				if (activity.getGameBoard().getPile(0).size() == 3 && activity.getGameVars().getIntPref("difficulty", 1) == 1 && hasPowerCard(normal)) {
					Card highest = findHighestOfTypeAlt(cards, leadCard.type);
					if (highest.num > maxOfLeadSuit() && !activity.getGameBoard().otherHasHigherCard(playerNum, highest.num, highest.type)) {
						result = activity.getGameBoard().indexOf(highest.owner, highest.num, highest.type);
					}
				}
				// Last to play with no pick yet, the bot takes the trick with its 11 (12 when not
				// normal) if that card beats the trick.
				if (result == null && activity.getGameBoard().getPile(0).size() == 3 && (normal ? activity.getGameBoard().hasCard(playerNum, 11, leadCard.type)
						: activity.getGameBoard().hasCard(playerNum, 12, leadCard.type)) && (normal ? maxOfLeadSuit() < 11 : maxOfLeadSuit() < 12)) {
					result = activity.getGameBoard().indexOf(playerNum, normal ? 11 : 12, leadCard.type);
				}
				// The same for the 13 in normal mode.
				if (result == null && activity.getGameBoard().getPile(0).size() == 3 && (normal ? activity.getGameBoard().hasCard(playerNum, 13, leadCard.type)
						: activity.getGameBoard().hasCard(playerNum, 12, leadCard.type)) && (normal ? maxOfLeadSuit() < 13 : maxOfLeadSuit() < 12)) {
					result = activity.getGameBoard().indexOf(playerNum, normal ? 13 : 12, leadCard.type);
				}
				// Third to play, with fewer than five cards at difficulty 1: play the highest card
				// of the suit if it tops the trick and hasSuitAbove reports false for the next
				// seat, the only one still to play.
				if (result == null && activity.getGameBoard().getPile(0).size() == 2 &&
						activity.getGameBoard().getPile(playerNum).size() < 5 &&
						activity.getGameVars().getIntPref("difficulty", 1) == 1) {
					Card highest = findHighestOfTypeAlt(cards, leadCard.type);
					if (highest.num > maxOfLeadSuit() && !activity.getGameBoard().hasSuitAbove(activity.getRules().nextPlayer(playerNum), highest.num, highest.type)) {
						result = activity.getGameBoard().indexOf(highest.owner, highest.num, highest.type);
					}
				}
				// Last to play with fewer than five cards at difficulty 1: a highest card that
				// tops the trick is played whether or not it is a penalty rank.
				if (result == null && activity.getGameBoard().getPile(0).size() == 3 &&
						activity.getGameBoard().getPile(playerNum).size() < 5 &&
						activity.getGameVars().getIntPref("difficulty", 1) == 1) {
					Card highest = findHighestOfTypeAlt(cards, leadCard.type);
					if (highest.num > maxOfLeadSuit()) {
						result = activity.getGameBoard().indexOf(highest.owner, highest.num, highest.type);
					}
				}
				if (result == null) {
					// The default pick is the highest card of the suit, withdrawn when it is
					// itself a penalty rank so that the checks below can replace it; result is a
					// full-hand index, so it is read back through the seat's pile.
					Card discardCard = findHighestOfTypeAlt(cards, leadCard.type);
					if (discardCard != null) {
						result = activity.getGameBoard().indexOf(discardCard.owner, discardCard.num, discardCard.type);
					}
					if (result != null && 
							(normal ? (activity.getGameBoard().getPile(playerNum).get(result).num == 11 ||
								(activity.getGameVars().getBoolPref("gameplay_kings_are_boys", true) && activity.getGameBoard().getPile(playerNum).get(result).num == 13)) :
									activity.getGameBoard().getPile(playerNum).get(result).num == 12)) {
						result = null;
					}
					// With three cards down in normal mode, when the seat rules.nextPlayer names
					// passes hasOtherSuit for the lead suit and holds that suit's 11, the bot
					// plays its highest card of the suit if it ranks above 11, overriding any
					// earlier pick. Example: holding 9 and 14, the 14 is chosen. The two blocks
					// below do the same for 13 (with the kings preference) and for 12 in the other
					// mode.
					if (activity.getGameBoard().getPile(0).size() == 3 && activity.getGameBoard().hasOtherSuit(activity.getRules().nextPlayer(playerNum), leadCard.type)
							&& normal && activity.getGameBoard().hasCard(activity.getRules().nextPlayer(playerNum), 11, leadCard.type)) {
						int safest = activity.getGameBoard().highestOfSuit(playerNum, leadCard.type);
						if (safest > 11) {
							result = activity.getGameBoard().indexOf(playerNum, safest, leadCard.type);
						}
					}
					if (activity.getGameBoard().getPile(0).size() == 3 && activity.getGameBoard().hasOtherSuit(activity.getRules().nextPlayer(playerNum), leadCard.type)
							&& normal && activity.getGameVars().getBoolPref("gameplay_kings_are_boys", true) && activity.getGameBoard().hasCard(activity.getRules().nextPlayer(playerNum), 13, leadCard.type)) {
						int safest = activity.getGameBoard().highestOfSuit(playerNum, leadCard.type);
						if (safest > 13) {
							result = activity.getGameBoard().indexOf(playerNum, safest, leadCard.type);
						}
					}
					if (activity.getGameBoard().getPile(0).size() == 3 && activity.getGameBoard().hasOtherSuit(activity.getRules().nextPlayer(playerNum), leadCard.type)
							&& !normal && activity.getGameBoard().hasCard(activity.getRules().nextPlayer(playerNum), 12, leadCard.type)) {
						int safest = activity.getGameBoard().highestOfSuit(playerNum, leadCard.type);
						if (safest > 12) {
							result = activity.getGameBoard().indexOf(playerNum, safest, leadCard.type);
						}
					}

					// The bot falls back to its lowest non-dangerous card of the suit when there
					// is no pick yet, when the pick is guarded, or when it is below highestLeadNum.
					if (result == null || activity.getGameBoard().otherHasHigherCard(playerNum, activity.getGameBoard().getPile(playerNum).get(result).num,
							activity.getGameBoard().getPile(playerNum).get(result).type) ||
							activity.getGameBoard().highestLeadNum() > activity.getGameBoard().getPile(playerNum).get(result).num) {
						Card winCard = null;
						if (normal) {
							winCard = findLowestNonFaceOfTypeAlt(cards, leadCard.type, activity.getGameVars().getBoolPref("gameplay_kings_are_boys", true));
						} else {
							winCard = findLowestNon12OfTypeAlt(cards, leadCard.type);
						}
						if (winCard == null) {
							winCard = findLowestOfTypeAlt(cards, leadCard.type);
						}
						result = activity.getGameBoard().indexOf(winCard.owner, winCard.num, winCard.type);
					}
				}
			} else {
				// discard the lowest non-penalty card of the longest suit
				Card discardCard = null;
				// Lowest non-penalty card of the longest suit; null when that suit holds only
				// penalty ranks, which moves on to the stopper checks below.
				if (normal) {
					discardCard = findLowestNonFaceOfType(cards,
							findMostCommonType(cards), activity.getGameVars().getBoolPref("gameplay_kings_are_boys", true));
				} else {
					discardCard = findLowestNon12OfType(cards,
							findMostCommonType(cards));
				}
				if (discardCard != null) {
					result = activity.getGameBoard().indexOf(discardCard.owner, discardCard.num, discardCard.type);
				}
				if (result == null) {
					Card lowest = null;
					if (normal) {
						lowest = findSafeCardAll(cards, activity.getGameVars().getBoolPref("gameplay_kings_are_boys", true));
					} else {
						lowest = findLowestSafe(cards);
					}
					if (lowest != null) {
						result = activity.getGameBoard().indexOf(lowest.owner, lowest.num, lowest.type);
					}
				}
				if (result == null) {
					Card lowest = findLowestCard(cards);
					result = activity.getGameBoard().indexOf(lowest.owner, lowest.num, lowest.type);
				}
			}
		}
		return result;

	}
	
	/**
	 * Returns, as a full-hand index, the first card in list order for which no other seat's hand
	 * holds a higher card of the same suit, or null when every card can be beaten. Every
	 * opponent's pile is read directly. Example: holding the 10 then the 14 of suit 1 while an
	 * opponent holds the 12, the 10 is beaten and the 14 is returned.
	 */
	private Integer findUnbeatableCard(ArrayList<Card> cards) {
		Integer result = null;
		
		for (Card card : cards) {
			boolean beaten = false;
			for (int i = 1; i < 5; i++) {
				if (i != card.owner) {
					for (Card otherCard : activity.getGameBoard().getPile(i)) {
						if (otherCard.type == card.type && otherCard.num > card.num) {
							beaten = true;
						}
						
					}
				}
			}
			if (!beaten) {
				result = activity.getGameBoard().indexOf(card.owner, card.num, card.type);
				break;
			}
		}
		return result;
	}

	/**
	 * Lowest card of suit strictly above high, as a full-hand index, or null. Example: a suit
	 * holding 7, 11 and 13 with high 9 yields the 11.
	 */
	private Integer findHigherOfType(ArrayList<Card> cards, int suit, int high) {
		Integer highIndex = null;
		int highest = 15;
		for (int i = 0; i < cards.size(); i++) {
			if (cards.get(i).type == suit && cards.get(i).num > high && cards.get(i).num < highest) {
				highest = cards.get(i).num;
				highIndex = i;
			}
		}
		if (highIndex != null) {
			highIndex = activity.getGameBoard().indexOf(
					cards.get(highIndex).owner,
					cards.get(highIndex).num,
					cards.get(highIndex).type);
		}
		return highIndex;
	}

	/**
	 * Lowest card that is not an 11 (nor a 13 when normal); if every card is excluded, the first
	 * card is returned. The list must not be empty.
	 */
	private Integer findLowestNonFace(ArrayList<Card> cards, boolean normal) {
		Integer lowestIndex = 0;
		int lowest = 15;
		for (int i = 0; i< cards.size(); i++) {
			Card curCard = cards.get(i);
			boolean ok = true;
			if (curCard.num == 11) {
				ok = false;
			}
			if (normal) {
				if (ok && curCard.num != 13) {
					ok = true;
				} else {
					ok = false;
				}
			}
			if (curCard.num < lowest && ok) {
				lowestIndex = i;
				lowest = curCard.num;
			}
		}
		return activity.getGameBoard().indexOf(cards.get(0).owner, cards.get(lowestIndex).num,
				cards.get(lowestIndex).type);
	}
	
	/**
	 * Same layout as buildLowestRankTable, but each cell holds the seat's highest rank in the suit, with
	 * 0 where the seat has none.
	 */
	private ArrayList<ArrayList<Integer>> buildHighestRankTable () {
		ArrayList<ArrayList<Integer>> result = new ArrayList<ArrayList<Integer>>();
		for (int i = 1; i < 5; i++) {
			ArrayList<Integer> r = new ArrayList<Integer>();
			for (int j = 0; j < 4; j++) {
				Integer safeRank = activity.getGameBoard().highestOfSuit(i, j+1);
				r.add(safeRank == null ? 0 : safeRank);
			}
			result.add(r);
		}
		return result;
	}

	/**
	 * Lowest card of the given suit, or null when there is none; the search starts at 15, so only
	 * ranks below 15 can be found.
	 */
	private Card findLowestOfType(ArrayList<Card> cards, int suit) {
		Card result = null;
		int lowest = 15;
		for (Card card : cards) {
			if (card.type == suit && card.num < lowest) {
				result = card;
				lowest = card.num;
			}
		}
		return result;
	}

	/**
	 * Highest card of suit that is not an 11 (nor a 13 when normal), or null when none qualifies.
	 */
	private Card findHighestNonFaceOfType(ArrayList<Card> cards, int suit, boolean normal) {
		Card result = null;
		int highest = 0;
		for (Card card : cards) {
			if (card.type == suit && card.num > highest) {
				boolean ok = true;
				if (card.num == 11) {
					ok = false;
				}
				if (normal) {
					if (ok && card.num != 13) {
						ok = true;
					} else {
						ok = false;
					}
				}
				if (ok) {
					result = card;
					highest = card.num;
				}
			}
		}
		return result;
	}

	/**
	 * Strategy for game 5, built around the 13 of suit 3. A leader holding that card plays by the
	 * game 1 strategy instead; otherwise, at difficulty 1, it leads the highest card in a suit
	 * where no opponent is void while holding that card. Following suit matches game 2, and a void
	 * hand throws its highest card of any suit.
	 */
	private Integer chooseCardNoKing(int playerNum, ArrayList<Card> cards) {
		Integer result = null;

		if (activity.getGameBoard().getPile(0).size() == 0) {
			if (activity.getGameBoard().hasCard(playerNum, 13, 3)) {
				result = chooseCardNoTricks(playerNum, cards);
			} else 	if (activity.getGameVars().getIntPref("difficulty", 1) == 1) {
				ArrayList<Card> safeCards = filterNoKing(cards);
				if (safeCards.size() > 0) {
					result = pickHighestCard(safeCards);
				} else {
					result = pickSafeCard(cards);
					if (result == null) {
						result = pickHighestCard(cards);
					}
				}
			} else {
				result = pickLowestCard(cards);
			}

		} else {
			Card leadCard = activity.getGameBoard().getPile(0).get(0);
			if (activity.getGameBoard().hasSuit(playerNum, leadCard.type)) {
				// Same last-to-play win as game 2, blocked by any suit 3 card in the trick.
				if (activity.getGameBoard().getPile(0).size() == 3 && activity.getGameVars().getIntPref("difficulty", 1) == 1 && !trickHasHeart()) {
					Card highest = findHighestOfTypeAlt(cards, leadCard.type);
					if (highest.num > maxOfLeadSuit()) {
						result = activity.getGameBoard().indexOf(highest.owner, highest.num, highest.type);
					}
				}
				if (result == null) {
					result = pickLowerOfSuit(cards, leadCard.type, leadCard.num);
					if (result == null) {
						Card highest = findHighestOfTypeAlt(cards, leadCard.type);
						result = activity.getGameBoard().indexOf(highest.owner, highest.num, highest.type);
					}
				}
			} else {
				// discard the highest card in hand
				Card discardCard = findHighestCard(cards);
				result = activity.getGameBoard().indexOf(discardCard.owner, discardCard.num, discardCard.type);
			}
		}
		return result;

	}

	/**
	 * Like findUnbeatableCard, but a card also counts as beaten when another seat is void in its
	 * suit and holds trump.
	 */
	private Integer findUnbeatableCardWithTrump(ArrayList<Card> cards) {
		Integer result = null;
		
		for (Card card : cards) {
			boolean beaten = false;
			for (int i = 1; i < 5; i++) {
				if (i != card.owner) {
					for (Card otherCard : activity.getGameBoard().getPile(i)) {
						if (otherCard.type == card.type && otherCard.num > card.num) {
							beaten = true;
						}
						// This void-and-trump test sits inside the loop over seat i's cards, so it
						// runs only for seats that still hold cards.
						if (!activity.getGameBoard().hasSuit(i, card.type) &&
								activity.getGameBoard().hasSuit(i, activity.getGameVars().getState().currentTrump)) {
							beaten = true;
						}
					}
				}
			}
			if (!beaten) {
				result = activity.getGameBoard().indexOf(card.owner, card.num, card.type);
				break;
			}
		}
		return result;
	}

	// per suit, the highest of the other players' lowest cards
	private ArrayList<Integer> maxOfOthersLowest(int ownerPlayer) {
		// Four slots, suits 1 to 4 at indexes 0 to 3, start as null so that a suit no other seat
		// reports stays null.
		ArrayList<Integer> result = new ArrayList<Integer>();
		for (int k = 0; k < 4; k++) {
			result.add(null);
		}
		ArrayList<ArrayList<Integer>> rankTable = buildLowestRankTable();
		for (int suit = 0; suit < 4; suit++) {
			Integer maxRank = null;
			for (int i = 0; i < 4; i++) {
				// Row ownerPlayer-1 is the caller's own seat and is skipped.
				if (i != ownerPlayer - 1) {
					Integer current = rankTable.get(i).get(suit);
					if (current != null && (maxRank == null || current > maxRank)) {
						maxRank = current;
					}
				}
			}
			result.set(suit, maxRank);
		}
		return result;
	}

	/**
	 * A card passes only when it is not itself dangerous, its owner's otherHasCard does not report
	 * the 11 (or 13) of that suit, and no other seat is both void in the suit and holding the
	 * needed ranks. In normal mode that means holding both 11 and 13.
	 */
	private ArrayList<Card> filterSafeCards(ArrayList<Card> cards, boolean normal) {
		ArrayList<Card> result = new ArrayList<Card>();
		for (Card card : cards) {
			boolean safe = true;
			for (int i = 1; i < 5; i++) {
				if (i != card.owner) {
					boolean holdsDangerRanks = activity.getGameBoard().hasRank(i, 11);
					if (normal) {
						if (holdsDangerRanks && activity.getGameBoard().hasRank(i, 13)) {
							holdsDangerRanks = true;
						} else {
							holdsDangerRanks = false;
						}
					}
					// The rank checks on card itself sit inside the seat loop, so an 11 (or a 13
					// in normal mode) is rejected whatever the other seats hold.
					if ((!activity.getGameBoard().hasSuit(i, card.type) && holdsDangerRanks) ||
							card.num == 11 ||
							(card.num == 13 && normal) ||
							activity.getGameBoard().otherHasCard(card.owner, 11, card.type) ||
							(normal && activity.getGameBoard().otherHasCard(card.owner, 13, card.type))) {
						safe = false;
					}
				}
			}
			if (safe) {
				result.add(card);
			}
		}
		return result;
	}

	private Card findLowestNon12OfType(ArrayList<Card> cards, int suit) {
		Card result = null;
		int lowest = 15;
		for (Card card : cards) {
			if (card.type == suit && card.num < lowest && card.num != 12) {
				result = card;
				lowest = card.num;
			}
		}
		return result;
	}

	private Card findLowestNonFaceOfTypeAlt(ArrayList<Card> cards, int suit, boolean normal) {
		Card result = null;
		int lowest = 15;
		for (Card card : cards) {
			if (card.type == suit && card.num < lowest) {
				boolean ok = true;
				if (card.num == 11) {
					ok = false;
				}
				if (normal) {
					if (ok && card.num != 13) {
						ok = true;
					} else {
						ok = false;
					}
				}
				if (ok) {
					result = card;
					lowest = card.num;
				}
			}
		}
		return result;
	}

	/**
	 * Reports whether any card in the current trick is of suit 3.
	 */
	private boolean trickHasHeart() {
		boolean found = false;
		for (Card card : activity.getGameBoard().getPile(0)) {
			if (card.type == 3) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * True when any seat, including the caller, holds exactly this card as its only card in the
	 * suit.
	 */
	private boolean isHeldAlone(int rank, int suit) {
		for (int i = 1; i < 5; i++) {
			if (activity.getGameBoard().hasCard(i, rank, suit) && activity.getGameBoard().countSuit(i, suit) == 1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Highest rank among the trick's lead-suit cards, starting from the lead card; off-suit cards
	 * never count. The trick must not be empty. Example: a trick of 9 of suit 1, 13 of suit 2 and
	 * 11 of suit 1 gives 11.
	 */
	private Integer maxOfLeadSuit() {
		Integer result = activity.getGameBoard().getPile(0).get(0).num;
		for (Card card : activity.getGameBoard().getPile(0)) {
			if (card.type == activity.getGameBoard().getPile(0).get(0).type &&
					card.num > result) {
				result = card.num;
			} 
		}
		return result;
	}

    /**
     * Strategy for game 6, keyed to the seat's full hand size: with more than three cards it plays
     * high, with three or fewer it plays low. Leading at difficulty 1 it first tries findOverCard
     * and then the highest card of the longest suit; with three or fewer cards it tries
     * pickSafeCard and then the lowest card of the longest suit. A void hand throws the highest
     * card of its longest suit.
     */
    private Integer chooseCardNoLastTwo(int playerNum, ArrayList<Card> cards) {
		Integer result = null;
		
		if (activity.getGameBoard().getPile(0).size() == 0) {
			if (activity.getGameVars().getIntPref("difficulty", 1) == 1) {
				if (activity.getGameBoard().getPile(playerNum).size() > 3) {
					result = findOverCard(cards);
					if (result == null) {
						Card highest = findHighestOfType(cards, findLongestSuit(cards));
						result = activity.getGameBoard().indexOf(highest.owner, highest.num, highest.type);
					}
				} else {
					result = pickSafeCard(cards);
					if (result == null) {
						Card lowest = findLowestOfType(cards, findLongestSuit(cards));
						result = activity.getGameBoard().indexOf(lowest.owner, lowest.num, lowest.type);
					}
				}
			} else {
				if (activity.getGameBoard().getPile(playerNum).size() > 3) {
					result = pickHighestCard(cards);
				} else {
					result = pickLowestCard(cards);
				}
			}

		} else {
			Card leadCard = activity.getGameBoard().getPile(0).get(0);
			if (activity.getGameBoard().hasSuit(playerNum, leadCard.type)) {
				if (activity.getGameBoard().getPile(playerNum).size() > 3) {
					Card highest = findHighestOfTypeAlt(cards, leadCard.type);
					result = activity.getGameBoard().indexOf(highest.owner, highest.num, highest.type);
				} else {
					Card lowest = findLowestOfTypeAlt(cards, leadCard.type);
					result = activity.getGameBoard().indexOf(lowest.owner, lowest.num, lowest.type);
				}
			} else {
				Card discardCard = findHighestOfType(cards, findLongestSuit(cards));
				result = activity.getGameBoard().indexOf(discardCard.owner, discardCard.num, discardCard.type);
			}
		}
		return result;
	}

	/**
	 * A card qualifies only when no other seat can beat it, and the seat that holds 13 of suit 3
	 * is void in its suit.
	 */
	private Integer findSafeCardWithoutHigher(ArrayList<Card> cards) {
		Integer result = null;
		
		for (Card card : cards) {
			boolean beaten = false;
			boolean safe = false;
			for (int i = 1; i < 5; i++) {
				if (i != card.owner) {
					for (Card otherCard : activity.getGameBoard().getPile(i)) {
						if (otherCard.type == card.type && otherCard.num > card.num) {
							beaten = true;
						}
						
					}
					// safe needs only one seat that is void while holding the 13 of suit 3, while
					// beaten needs only one higher card anywhere.
					if (!activity.getGameBoard().hasSuit(i, card.type) &&
							activity.getGameBoard().hasCard(i, 13, 3)) {
						safe = true;
					}
				}
			}
			if (!beaten && safe) {
				result = activity.getGameBoard().indexOf(card.owner, card.num, card.type);
				break;
			}
		}
		return result;
	}

	/**
	 * Same search as findHighestOfType: the highest card of suit, or null.
	 */
	private Card findHighestOfTypeAlt(ArrayList<Card> cards, int suit) {
		Card result = null;
		int highest = 0;
		for (Card card : cards) {
			if (card.type == suit && card.num > highest) {
				result = card;
				highest = card.num;
			}
		}
		return result;
	}

	/**
	 * First 13 when normal is true, else the first 11, else null; any 13 is preferred over any 11.
	 */
	private Card findKingOrJack(ArrayList<Card> cards, boolean normal) {
		for (Card card : cards) {
			if (card.num == 13 && normal) {
				return card;
			}
		}
		for (Card card : cards) {
			if (card.num == 11) {
				return card;
			}
		}
		return null;
	}

	// per suit, the highest of the other players' highest cards
	private ArrayList<Integer> maxOfOthersHighest(int ownerPlayer) {
		ArrayList<Integer> result = new ArrayList<Integer>();
		for (int k = 0; k < 4; k++) {
			result.add(null);
		}
		// Void seats hold 0 in this table, so every suit gets a non-null maximum, and that maximum
		// is 0 when no other seat has the suit.
		ArrayList<ArrayList<Integer>> rankTable = buildHighestRankTable();
		for (int suit = 0; suit < 4; suit++) {
			Integer maxRank = null;
			for (int i = 0; i < 4; i++) {
				if (i != ownerPlayer - 1) {
					Integer current = rankTable.get(i).get(suit);
					if (current != null && (maxRank == null || current > maxRank)) {
						maxRank = current;
					}
				}
			}
			result.set(suit, maxRank);
		}
		return result;
	}
	
	/**
	 * Rates hand strength by weighting each card's rank minus 8 by how many cards of its suit the
	 * seat holds, so long suits of high cards score most. Example: 14, 10 and 3 of one suit give
	 * (6 + 2 - 5) * 3 = 9.
	 */
	private int scoreSeat(int seat) {
		int score = 0;
		for (Card card: activity.getGameBoard().getPile(seat)) {
			int power = card.num - 8;
			score += power * activity.getGameBoard().countSuit(seat, card.type);
		}
		return score;
	}

    /**
     * Strategy for game 7: leading and following match game 1, while a void hand discards like
     * game 2, with its highest suit 3 card first.
     */
    private Integer chooseCardNothing(int playerNum, ArrayList<Card> cards) {
		Integer result = null;
		
		if (activity.getGameBoard().getPile(0).size() == 0) {
			if (activity.getGameVars().getIntPref("difficulty", 1) == 1) {
				result = pickSafeCard(cards);
				if (result == null) {
					result = pickHighestCard(cards);
				}
			} else {
				result = pickLowestCard(cards);
			}

		} else {
			Card leadCard = activity.getGameBoard().getPile(0).get(0);
			if (activity.getGameBoard().hasSuit(playerNum, leadCard.type)) {
				result = pickLowerOfSuit(cards, leadCard.type, leadCard.num);
				if (result == null) {
					Card highest = findHighestOfTypeAlt(cards, leadCard.type);
					result = activity.getGameBoard().indexOf(highest.owner, highest.num, highest.type);
				}
			} else {
				// discard the highest heart, else the highest card of the longest suit
				Card discardCard = null;
				if (findHighestOfType(cards, 3) == null) {
					int suit = findMostCommonType(cards);
					discardCard = findHighestOfType(cards, suit);
				} else {
					discardCard = findHighestOfType(cards, 3);
				}
				Card highestCard = findHighestCard(cards);
				if (highestCard.num > discardCard.num) {
					if (highestCard.num - discardCard.num > 4) {
						result = activity.getGameBoard().indexOf(highestCard.owner, highestCard.num, highestCard.type);
					} else {
						result = activity.getGameBoard().indexOf(discardCard.owner, discardCard.num,
								discardCard.type);
					}
				} else {
					result = activity.getGameBoard().indexOf(discardCard.owner, discardCard.num,
							discardCard.type);
				}
			}
		}
		return result;
	}

	/**
	 * Returns, as a full-hand index, the lowest-ranked card that outranks the highest card any
	 * other seat holds in its suit, or null. A suit no other seat holds has maximum 0, so any card
	 * of it qualifies. Example: others' highest cards in suit 1 are 10, 12 and none, giving 12;
	 * the 13 and the 14 qualify, and the 13 is returned unless a lower candidate exists in another
	 * suit. cards must not be empty.
	 */
	private Integer findOverCard(ArrayList<Card> cards) {
		Integer result = null;
		ArrayList<Integer> rankMax = maxOfOthersHighest(cards.get(0).owner);

		ArrayList<CardScore> highCards = new ArrayList<CardScore>();
		for (Card card : cards) {
			if (result == null || card.type == result) {
				Integer safe = rankMax.get(card.type-1);
				if (safe != null && card.num > safe) {
					CardScore cs = new CardScore();
					cs.rank = card.num;
					cs.type = card.type;
					cs.value = activity.getGameBoard().indexOf(card.owner, card.num, card.type);
					highCards.add(cs);
				}
			}
		}
		Collections.sort(highCards, scoreComparator);
		if (highCards.size() > 0) {
			result = highCards.get(0).value;
		}
		return result;
	}

	private Card findLowestOfTypeAlt(ArrayList<Card> cards, int suit) {
		Card result = null;
		int lowest = 15;
		for (Card card : cards) {
			if (card.type == suit && card.num < lowest) {
				result = card;
				lowest = card.num;
			}
		}
		return result;
	}
	
	/**
	 * Sort record for the helpers here: rank is the sort key (a card rank, or a suit count in
	 * findMostCommonType), type is a suit and value is a full-hand index.
	 */
	class CardScore {
		CardScore(int seat, int type, int value, int rank) {
			this.seat = seat;
			this.type = type;
			this.value = value;
			this.rank = rank;
		}
		CardScore() {
			this.seat = 0;
			this.type = 0;
			this.value = 0;
			this.rank = 0;
		}

		int seat = 0;
		int type = 0;
		int value = 0;
		int rank = 0;
	}

	/**
	 * Returns the first 13 (normal only), else the first 11, that otherHasHigherCard reports as
	 * guarded and otherHasLowerCard reports as not exposed.
	 */
	private Card findSpecialCard(ArrayList<Card> cards, boolean normal) {
		for (Card card : cards) {
			if (card.num == 13 &&
				normal &&
				activity.getGameBoard().otherHasHigherCard(card.owner, card.num, card.type) &&
				!activity.getGameBoard().otherHasLowerCard(card.owner, card.num, card.type)
					) {
				return card;
			}
		}
		for (Card card : cards) {
			if (card.num == 11 &&
					activity.getGameBoard().otherHasHigherCard(card.owner, card.num, card.type) &&
					!activity.getGameBoard().otherHasLowerCard(card.owner, card.num, card.type)
						) {
					return card;
			}
		}
		return null;
	}

	/**
	 * Adds points for each suit in which the seat holds the 14, with r the number of opponents
	 * holding that suit. Eight points go to 13 against three opponents, or to 12 while some seat
	 * holds the 13 alone; against two, to 13 and 12, to 13 and 11 with the 12 held alone, or to 12
	 * and 11 with the 13 held alone; against one, to 13, 12 and 11. Otherwise 13 scores 6 against
	 * two or 4 against one, and anything else 1. Suits without the 14 add nothing, so the total
	 * runs from 0 to 32.
	 */
	private int scoreHand(int seat) {
		int score = 0;
		for (int i = 1; i < 5; i++) {
			int r = countOpponentsWithSuit(seat, i);
			if (activity.getGameBoard().hasCard(seat, 14, i)) {
				if ((activity.getGameBoard().hasCard(seat, 13, i) && r == 3) ||
						(activity.getGameBoard().hasCard(seat, 12, i) && isHeldAlone(13, i) && r == 3)) {
					score += 8;
				} else if ((activity.getGameBoard().hasCard(seat, 13, i) &&
							activity.getGameBoard().hasCard(seat, 12, i) && r == 2) ||
						(activity.getGameBoard().hasCard(seat, 13, i) &&
									activity.getGameBoard().hasCard(seat, 11, i) &&
									isHeldAlone(12, i) && r == 2) ||
									(activity.getGameBoard().hasCard(seat, 12, i) &&
											activity.getGameBoard().hasCard(seat, 11, i) && 
											isHeldAlone(13, i) && r == 2)) {
					score += 8;
				} else if ((activity.getGameBoard().hasCard(seat, 13, i) &&
							activity.getGameBoard().hasCard(seat, 12, i) &&
							activity.getGameBoard().hasCard(seat, 11, i) && r == 1)) {
					score += 8;
				} else if (activity.getGameBoard().hasCard(seat, 13, i) && r == 2) {
					score += 6;
				} else if (activity.getGameBoard().hasCard(seat, 13, i) && r == 1) {
					score += 4;
				} else {
					score += 1;
				}
			}
		}
		return score;
	}

	/**
	 * Plays a whole deal of game currentGameNum, with trumpType as trump and startPlay leading,
	 * with every seat choosing through chooseCardForSeat, and returns the round score of
	 * startPlay. The live board piles and game state serve as the sandbox and are restored
	 * afterwards, so nothing else may touch them during the call. An exception thrown mid-deal
	 * leaves the altered state in place.
	 */
	public Integer simulatePlay(int currentGameNum, int trumpType, int startPlay) {
		// The Gson round trip yields a separate copy of the state, so later writes through
		// getState() do not reach oldState.
		String stateJson = activity.getGameVars().getGson().toJson(this.activity.getGameVars().getState());
		GameRules2.GameState oldState = activity.getGameVars().getGson().fromJson(stateJson, GameRules2.GameState.class);
		@SuppressWarnings("unchecked")
		ArrayList<Card> hand1Bak = (ArrayList<Card>) activity.getGameBoard().getPile(1).clone();
		@SuppressWarnings("unchecked")
		ArrayList<Card> hand2Bak = (ArrayList<Card>) activity.getGameBoard().getPile(2).clone();
		@SuppressWarnings("unchecked")
		ArrayList<Card> hand3Bak = (ArrayList<Card>) activity.getGameBoard().getPile(3).clone();
		@SuppressWarnings("unchecked")
		ArrayList<Card> hand4Bak = (ArrayList<Card>) activity.getGameBoard().getPile(4).clone();
		@SuppressWarnings("unchecked")
		ArrayList<Card> hand0Bak = (ArrayList<Card>) activity.getGameBoard().getPile(0).clone();
		@SuppressWarnings("unchecked")
		ArrayList<Card> playBak = (ArrayList<Card>) activity.getGameBoard().getPile(-1).clone();
		
		activity.getGameVars().getState().currentGame = currentGameNum;
		activity.getGameVars().getState().currentTrump = trumpType;
		activity.getGameVars().getState().currentPlayer = startPlay;
		// Stage rules are applied after the game, trump and first player are set, and the round
		// score is reset so that the returned value counts only this simulated deal.
		activity.getGameVars().applyStageRules();
		activity.getGameVars().resetScoreRound();
		
		Integer simulationResult = null;
		int nextPlay = startPlay;
		// The loop ends only when isOver reports true after a completed trick; if the rules
		// never report the deal over, this never returns.
		while (true) {
			// A full trick of four cards is credited to its winner by scoreRound and cleared, and
			// the winner then leads.
			if (activity.getGameBoard().getPile(0).size() == 4) {
				nextPlay = activity.getRules().trickWinner();
				activity.getRules().scoreRound(nextPlay);
				activity.getGameBoard().getPile(0).clear();
				if (activity.getRules().isOver()) {
					simulationResult = activity.getGameVars().getState().scoreRound[startPlay - 1]; // starting player
					break;
				}
				activity.getGameVars().getState().currentPlayer = nextPlay;
			} else {
				// chooseCardForSeat returns a full-hand index, which is used directly for get and
				// remove; the card is recorded in pile -1 before it moves into the trick.
				int card = activity.getRules().chooseCardForSeat(nextPlay);
				activity.getGameBoard().getPile(-1).add(activity.getGameBoard().getPile(nextPlay).get(card));
				activity.getGameBoard().getPile(0).add(activity.getGameBoard().getPile(nextPlay).remove(card));
				nextPlay = activity.getRules().nextPlayer(nextPlay);
			}
		}
		
		// setPile receives the cloned lists themselves, so the board keeps using them from here
		// on.
		activity.getGameBoard().setPile(1, hand1Bak);
		activity.getGameBoard().setPile(2, hand2Bak);
		activity.getGameBoard().setPile(3, hand3Bak);
		activity.getGameBoard().setPile(4, hand4Bak);
		activity.getGameBoard().setPile(0, hand0Bak);
		activity.getGameBoard().setPile(-1, playBak);
		
		activity.getGameVars().setState(oldState);
		return simulationResult;
	}
	
	/**
	 * Picks a game number for seat from the remaining-games list of the current player, which must
	 * not be empty. It first takes the game whose simulated score is highest and above 0,
	 * defaulting to the list's first entry; fixed thresholds on scoreSeat and scoreHand may then
	 * return another game outright. Example: seatScore 90 and handScore 6 return 14 if it remains,
	 * else 8, then 13 and so on.
	 */
	public int chooseGame(int seat) {
		int seatScore = scoreSeat(seat);
		int handScore = scoreHand(seat);
		ArrayList<Integer> remaining = activity.getGameVars().getState().remainingGames.get(activity.getGameVars().getState().currentPlayer - 1);
		Integer currentScore = 0;
		Integer bestChoice = remaining.get(0);
		for (Integer game : remaining) {
			// Trump 0 is passed for every simulated game.
			int score = simulatePlay(game, 0, seat);
			// Only a strictly higher score replaces the pick, so ties keep the earlier game.
			if (score > currentScore) {
				currentScore = score;
				bestChoice = game;
			}
		}
		int result = bestChoice;
		if (seatScore >= 80 && handScore > 5) {
			if (remaining.indexOf(14) > -1) {
				return 14;
			}
			if (remaining.indexOf(8) > -1) {
				return 8;
			}
			if (remaining.indexOf(13) > -1) {
				return 13;
			}
			if (remaining.indexOf(11) > -1) {
				return 11;
			}
			if (remaining.indexOf(10) > -1) {
				return 10;
			}
			if (remaining.indexOf(12) > -1) {
				return 12;
			}
			if (remaining.indexOf(9) > -1) {
				return 9;
			}
		}
		// This branch only sets result, so a 12 chosen here is returned at the end, while the
		// rules in the else branch may return early.
		if (handScore > 6 && remaining.indexOf(12) > -1) {
			result = 12;
		} else {
			// Hands with seatScore of at most 15 prefer 7, then 1.
			if (seatScore <= 15) {
				if (remaining.indexOf(7) > -1) {
					return 7;
				}
				if (remaining.indexOf(1) > -1) {
					return 1;
				}
			}
			// Games 4, 3, 5 and 2 are shuffled, so any remaining one among them is equally likely;
			// only when none of them remains does the order 1, 7, 6 apply. The later blocks build
			// the same shuffled list.
			if (seatScore <= 50 && handScore < 3) {
				ArrayList<Integer> alt = new ArrayList<Integer>();
				if (remaining.indexOf(4) > -1) {
					alt.add(4);
				}
				if (remaining.indexOf(3) > -1) {
					alt.add(3);
				}
				if (remaining.indexOf(5) > -1) {
					alt.add(5);
				}
				if (remaining.indexOf(2) > -1) {
					alt.add(2);
				}
				if (alt.size() > 0) {
					Collections.shuffle(alt);
					return alt.get(0);
				}
				if (remaining.indexOf(1) > -1) {
					return 1;
				}
				if (remaining.indexOf(7) > -1) {
					return 7;
				}
				if (remaining.indexOf(6) > -1) {
					return 6;
				}
			}
			if (seatScore >= 50 && handScore > 2) {
				if (remaining.indexOf(13) > -1) {
					return 13;
				}
				if (remaining.indexOf(11) > -1) {
					return 11;
				}
				if (remaining.indexOf(10) > -1) {
					return 10;
				}
				if (remaining.indexOf(12) > -1) {
					return 12;
				}
				if (remaining.indexOf(9) > -1) {
					return 9;
				}
				if (remaining.indexOf(8) > -1) {
					return 8;
				}
				if (remaining.indexOf(14) > -1) {
					return 14;
				}
			}
			if (seatScore >= 50 && handScore < 3) {
				ArrayList<Integer> alt = new ArrayList<Integer>();
				if (remaining.indexOf(4) > -1) {
					alt.add(4);
				}
				if (remaining.indexOf(3) > -1) {
					alt.add(3);
				}
				if (remaining.indexOf(5) > -1) {
					alt.add(5);
				}
				if (remaining.indexOf(2) > -1) {
					alt.add(2);
				}
				if (alt.size() > 0) {
					Collections.shuffle(alt);
					return alt.get(0);
				}
				if (remaining.indexOf(1) > -1) {
					return 1;
				}
				if (remaining.indexOf(7) > -1) {
					return 7;
				}
				if (remaining.indexOf(6) > -1) {
					return 6;
				}
			}
			// Unlike the blocks above, this one assigns result instead of returning; when no
			// condition applies, the simulated choice stands.
			if (seatScore <= 50) { 
				ArrayList<Integer> alt = new ArrayList<Integer>();
				if (remaining.indexOf(4) > -1) {
					alt.add(4);
				}
				if (remaining.indexOf(3) > -1) {
					alt.add(3);
				}
				if (remaining.indexOf(5) > -1) {
					alt.add(5);
				}
				if (remaining.indexOf(2) > -1) {
					alt.add(2);
				}
				if (alt.size() > 0) {
					Collections.shuffle(alt);
					result = alt.get(0);
				} else if (remaining.indexOf(1) > -1) {
					result = 1;
				} else if (remaining.indexOf(7) > -1) {
					result = 7;
				} else if (remaining.indexOf(6) > -1) {
					result = 6;
				}

			}
		}

		
		return result;
	}

    /**
     * Strategy for game 8. Leading at difficulty 1 it plays findUnbeatableCard, else its lowest
     * card; other difficulties lead the highest card. Following at difficulty 1 it keeps an
     * unbeatable card only if it is not below the trick's best lead-suit rank, else plays its
     * lowest card of the suit; other difficulties play the lowest card above the lead card, else
     * the highest of the suit.
     */
    private Integer chooseCardTakeTricks(int playerNum, ArrayList<Card> cards) {
		Integer result = null;
		
		if (activity.getGameBoard().getPile(0).size() == 0) {
			if (activity.getGameVars().getIntPref("difficulty", 1) == 1) {
				result = findUnbeatableCard(cards);
				if (result == null) {
					result = pickLowestCard(cards);
				}
			} else {
				result = pickHighestCard(cards);
			}

		} else {
			Card leadCard = activity.getGameBoard().getPile(0).get(0);
			if (activity.getGameBoard().hasSuit(playerNum, leadCard.type)) {
				if (activity.getGameVars().getIntPref("difficulty", 1) == 1) {
					result = findUnbeatableCard(cards);
					// findUnbeatableCard only looks at cards still in hands, so its pick may rank
					// below cards already in the trick; such a pick is dropped.
					if (result != null && maxOfLeadSuit() > activity.getGameBoard().getPile(playerNum).get(result).num) {
						result = null;
					}
					if (result == null) {
						Card lowest = findLowestOfTypeAlt(cards, leadCard.type);
						result = activity.getGameBoard().indexOf(lowest.owner, lowest.num, lowest.type);
					}
				} else {
					result = findHigherOfType(cards, leadCard.type, leadCard.num);
					if (result == null) {
						Card highest = findHighestOfTypeAlt(cards, leadCard.type);
						result = activity.getGameBoard().indexOf(highest.owner, highest.num, highest.type);
					}
				}
			} else {
				// discard the lowest card of the longest suit unless a much lower card is held
				Card discardCard = findLowestOfType(cards, findMostCommonType(cards));
				Card lowestCard = findLowestCard(cards);
				// Example: the longest suit's lowest card is 9 and the hand's lowest is 4; the gap
				// 5 exceeds 2, so the 4 goes. A 6 against a 5 keeps the 6.
				if (discardCard.num > lowestCard.num) {
					if (discardCard.num - lowestCard.num > 2) {
						result = activity.getGameBoard().indexOf(lowestCard.owner, lowestCard.num, lowestCard.type);
					} else {
						result = activity.getGameBoard().indexOf(discardCard.owner, discardCard.num,
								discardCard.type);
					}
				} else {
					result = activity.getGameBoard().indexOf(discardCard.owner, discardCard.num,
							discardCard.type);
				}
			}
		}
		return result;

	}

	/**
	 * Lowest card as a full-hand index, the first one on ties, or null for an empty list.
	 */
	private Integer pickLowestCard(ArrayList<Card> cards) {
		int lowest = 15;
		Integer lowIndex = null;
		for (int i = 0; i<cards.size(); i++) {
			if (cards.get(i).num < lowest) {
				lowest = cards.get(i).num;
				lowIndex = i;
			}
		}
		if (lowIndex != null) {
			lowIndex = activity.getGameBoard().indexOf(
					cards.get(lowIndex).owner,
					cards.get(lowIndex).num,
					cards.get(lowIndex).type);
		}
		return lowIndex;
	}

	private Card findHighestNon12OfType(ArrayList<Card> cards, int suit) {
		Card result = null;
		int highest = 0;
		for (Card card : cards) {
			if (card.type == suit && card.num > highest && card.num != 12) {
				result = card;
				highest = card.num;
			}
		}
		return result;
	}

	/**
	 * Makes three passes: first the 11 (or, when normal, the 13) whose suit no other seat holds;
	 * then the first normal 13 for which otherHasHigherCard is false and otherHasLowerCard true;
	 * then an 11 passing the same two checks. Returns null when none qualifies.
	 */
	private Card findPowerCard(ArrayList<Card> cards, boolean normal) {
		Card result = null;
		for (Card card : cards) {
			if (card.num == 11 || (card.num == 13 && normal)) {
				boolean someoneOpen = false;
				for (int i = 1; i < 5; i++) {
					if (i != card.owner && activity.getGameBoard().hasSuit(i, card.type)) {
						someoneOpen = true;
					}
				}
				if (!someoneOpen) {
					result = card;
					break;
				}
			}
		}
		if (result != null) {
			return result;
		} else {
			for (Card card : cards) {
				if (card.num == 13 && normal && !(activity.getGameBoard().otherHasHigherCard(card.owner, card.num, card.type)) &&
						activity.getGameBoard().otherHasLowerCard(card.owner, card.num, card.type)) {
					result = card;
					break;
				}
			}
			if (result != null) {
				return result;
			} else {
				for (Card card : cards) {
					if (card.num == 11 && !(activity.getGameBoard().otherHasHigherCard(card.owner, card.num, card.type)) &&
							activity.getGameBoard().otherHasLowerCard(card.owner, card.num, card.type)) {
						result = card;
						break;
					}
				}
				return result;
			}
		}
	}

    /**
     * Strategy for game 9: it leads like game 8 and follows like game 8 at difficulty 1, though
     * following here ignores difficulty. A void hand discards its lowest card outside suit 3.
     */
    private Integer chooseCardTakeHearts(int playerNum, ArrayList<Card> cards) {
		Integer result = null;
		
		if (activity.getGameBoard().getPile(0).size() == 0) {
			if (activity.getGameVars().getIntPref("difficulty", 1) == 1) {
				result = findUnbeatableCard(cards);
				if (result == null) {
					result = pickLowestCard(cards);
				}
			} else {
				result = pickHighestCard(cards);
			}

		} else {
			Card leadCard = activity.getGameBoard().getPile(0).get(0);
			if (activity.getGameBoard().hasSuit(playerNum, leadCard.type)) {
				result = findUnbeatableCard(cards);
				if (result != null && maxOfLeadSuit() > activity.getGameBoard().getPile(playerNum).get(result).num) {
					result = null;
				}
				if (result == null) {
					Card lowest = findLowestOfTypeAlt(cards, leadCard.type);
					result = activity.getGameBoard().indexOf(lowest.owner, lowest.num, lowest.type);
				}
			} else {
				// discard the lowest non-heart, else the lowest card of the longest suit
				Card discardCard = null;
				// findLowestNonHeart is null only when every candidate is of suit 3, so the
				// longest-suit fallback then picks among suit 3 cards.
				if (findLowestNonHeart(cards) == null) {
					discardCard = findLowestOfType(cards, findMostCommonType(cards));
				} else {

					discardCard = findLowestNonHeart(cards);
				}
				if (discardCard != null) {
					result = activity.getGameBoard().indexOf(discardCard.owner, discardCard.num,
							discardCard.type);
				} else {
					result = pickLowestCard(cards);
				}
			}
		}
		return result;

	}

	/**
	 * Highest card, the first one on ties, as a full-hand index; highIndex starts at 0, so the
	 * list must not be empty.
	 */
	private Integer pickHighestCard(ArrayList<Card> cards) {
		Integer highIndex = 0;
		int highest = 0;
		for (int i = 0; i<cards.size(); i++) {
			Card curCard = cards.get(i);
			if (curCard.num > highest) {
				highIndex = i;
				highest = curCard.num;
			}
		}
		return activity.getGameBoard().indexOf(cards.get(0).owner, cards.get(highIndex).num,
				cards.get(highIndex).type);
	}

	private Card findLowestNon12OfTypeAlt(ArrayList<Card> cards, int suit) {
		Card result = null;
		int lowest = 15;
		for (Card card : cards) {
			if (card.type == suit && card.num < lowest && card.num != 12) {
				result = card;
				lowest = card.num;
			}
		}
		return result;
	}

	/**
	 * First card for which otherHasHigherCard reports false and isBoyAlone reports true for its
	 * suit, else null.
	 */
	private Card findWinningCard(ArrayList<Card> cards, boolean normal) {
		for (Card card : cards) {
			if (!activity.getGameBoard().otherHasHigherCard(card.owner, card.num, card.type)) {
				if (activity.getGameBoard().isBoyAlone(card.owner, card.type, normal)) {
					return card;
				}
			}
		}
		return null;
	}

    /**
     * Strategy for game 12: leading at difficulty 1 it first tries findSafeCardWithoutHigher, then
     * any unbeatable card, then the lowest card; other difficulties lead the highest. Following
     * and discarding match game 9.
     */
    private Integer chooseCardTakeKing(int playerNum, ArrayList<Card> cards) {
		Integer result = null;
		
		if (activity.getGameBoard().getPile(0).size() == 0) {
			if (activity.getGameVars().getIntPref("difficulty", 1) == 1) {
				result = findSafeCardWithoutHigher(cards);
				if (result == null) {
					result = findUnbeatableCard(cards);
				}
				if (result == null) {
					result = pickLowestCard(cards);
				}
			} else {
				result = pickHighestCard(cards);
			}

		} else {
			Card leadCard = activity.getGameBoard().getPile(0).get(0);
			if (activity.getGameBoard().hasSuit(playerNum, leadCard.type)) {
				result = findUnbeatableCard(cards);
				if (result != null && maxOfLeadSuit() > activity.getGameBoard().getPile(playerNum).get(result).num) {
					result = null;
				}
				if (result == null) {
					Card lowest = findLowestOfTypeAlt(cards, leadCard.type);
					result = activity.getGameBoard().indexOf(lowest.owner, lowest.num, lowest.type);
				}
			} else {
				// discard the lowest non-heart, else the lowest card of the longest suit
				Card discardCard = null;
				if (findLowestNonHeart(cards) == null) {
					discardCard = findLowestOfType(cards, findMostCommonType(cards));
				} else {

					discardCard = findLowestNonHeart(cards);
				}
				if (discardCard != null) {
					result = activity.getGameBoard().indexOf(discardCard.owner, discardCard.num,
							discardCard.type);
				} else {
					result = pickLowestCard(cards);
				}
			}
		}
		return result;

	}

	private Integer pickHighestNon12(ArrayList<Card> cards) {
		Integer highIndex = 0;
		int highest = 0;
		for (int i = 0; i<cards.size(); i++) {
			Card curCard = cards.get(i);
			if (curCard.num > highest && curCard.num != 12) {
				highIndex = i;
				highest = curCard.num;
			}
		}
		return activity.getGameBoard().indexOf(cards.get(0).owner, cards.get(highIndex).num,
				cards.get(highIndex).type);
	}

	/**
	 * Lowest card for which at least one other seat holds neither the 11 nor, when normal, the 13
	 * of its suit; a single such seat is enough. Null when every other seat holds a stopper in
	 * each candidate's suit.
	 */
	private Card findSafeCardAll(ArrayList<Card> playerCards, boolean normal) {
		Card result = null;

		int rank = 15;
		for (Card card : playerCards) {
			if (card.num < rank) {
				for (int i = 1; i<5; i++) {
					if (i != card.owner) {
						boolean stopper = false;
						if (activity.getGameBoard().hasCard(i, 11, card.type)) {
							stopper = true;
						}
						if (normal && activity.getGameBoard().hasCard(i, 13, card.type)) {
							stopper = true;
						}
						if (!stopper) {
							rank = card.num;
							result = card;
						}
					}
				}
			}
		}

		return result;
	}

    /**
     * Strategy for game 13, keyed to hand size. With fewer than four cards, a leader at difficulty
     * 1 plays an unbeatable card, else the highest card of its shortest suit; with four or more it
     * leads the lowest card of its shortest suit unless its overall lowest card is at least 4
     * lower. Following, a hand of more than four cards plays its lowest card of the suit and a
     * smaller hand its highest; a void hand throws the lowest card of its shortest suit.
     */
    private Integer chooseCardTakeLastTwo(int playerNum, ArrayList<Card> cards) {
		Integer result = null;
		if (activity.getGameBoard().getPile(0).size() == 0) {
			if (activity.getGameVars().getIntPref("difficulty", 1) == 1) {
				if (activity.getGameBoard().getPile(playerNum).size() < 4) {
					result = findUnbeatableCard(cards);
					if (result == null) {
						Card highest = findHighestOfType(cards,
								findShortestSuit(cards));
						result = activity.getGameBoard().indexOf(highest.owner, highest.num,
								highest.type);
					}
				} else {
					Card lowest = findLowestOfType(cards,
							findShortestSuit(cards));
					Card lowestValue = findLowestValue(cards);
					// Example: the shortest suit's lowest card is 10 and the overall lowest is 5;
					// the gap 5 exceeds 3, so the 5 is led. An 8 against a 6 leads the 8.
					if (lowestValue.num < lowest.num) {
						if (lowest.num - lowestValue.num > 3) {
							result = activity.getGameBoard().indexOf(lowestValue.owner, lowestValue.num,
									lowestValue.type);
						} else {
							result = activity.getGameBoard().indexOf(lowest.owner, lowest.num,
									lowest.type);
						}
					} else {
						result = activity.getGameBoard().indexOf(lowest.owner, lowest.num,
								lowest.type);
					}
				}
			} else {
				if (activity.getGameBoard().getPile(playerNum).size() < 4) {
					result = pickHighestCard(cards);
				} else {
					result = pickLowestCard(cards);
				}
			}
		} else {
			Card leadCard = activity.getGameBoard().getPile(0).get(0);
			if (activity.getGameBoard().hasSuit(playerNum, leadCard.type)) {
				if (activity.getGameBoard().getPile(playerNum).size() > 4) {
					Card lowest = findLowestOfTypeAlt(cards, leadCard.type);
					result = activity.getGameBoard().indexOf(lowest.owner, lowest.num, lowest.type);
				} else {
					Card highest = findHighestOfTypeAlt(cards, leadCard.type);
					result = activity.getGameBoard().indexOf(highest.owner, highest.num, highest.type);
				}
			} else {
				Card lowest = findLowestOfType(cards,
						findShortestSuit(cards));
				result = activity.getGameBoard().indexOf(lowest.owner, lowest.num,
						lowest.type);
			}
		}
		return result;
	}

	/**
	 * Lowest card that is not a 12, or the first card if every card is a 12; the list must not be
	 * empty.
	 */
	private Integer pickLowestNon12(ArrayList<Card> cards) {
		Integer lowIndex = 0;
		int lowest = 15;
		for (int i = 0; i<cards.size(); i++) {
			Card curCard = cards.get(i);
			if (curCard.num < lowest && curCard.num != 12) {
				lowIndex = i;
				lowest = curCard.num;
			}
		}
		return activity.getGameBoard().indexOf(cards.get(0).owner, cards.get(lowIndex).num,
				cards.get(lowIndex).type);
	}

    /**
     * Strategy for game 14, making the same choices as chooseCardTakeKing in every branch.
     */
    private Integer chooseCardEverything(int playerNum, ArrayList<Card> cards) {
		Integer result = null;
		
		if (activity.getGameBoard().getPile(0).size() == 0) {
			if (activity.getGameVars().getIntPref("difficulty", 1) == 1) {
				result = findSafeCardWithoutHigher(cards);
				if (result == null) {
					result = findUnbeatableCard(cards);
				}
				if (result == null) {
					result = pickLowestCard(cards);
				}
			} else {
				result = pickHighestCard(cards);
			}

		} else {
			Card leadCard = activity.getGameBoard().getPile(0).get(0);
			if (activity.getGameBoard().hasSuit(playerNum, leadCard.type)) {
				result = findUnbeatableCard(cards);
				if (result != null && maxOfLeadSuit() > activity.getGameBoard().getPile(playerNum).get(result).num) {
					result = null;
				}
				if (result == null) {
					Card lowest = findLowestOfTypeAlt(cards, leadCard.type);
					result = activity.getGameBoard().indexOf(lowest.owner, lowest.num, lowest.type);
				}
			} else {
				// discard the lowest non-heart, else the lowest card of the longest suit
				Card discardCard = null;
				if (findLowestNonHeart(cards) == null) {
					discardCard = findLowestOfType(cards, findMostCommonType(cards));
				} else {

					discardCard = findLowestNonHeart(cards);
				}
				if (discardCard != null) {
					result = activity.getGameBoard().indexOf(discardCard.owner, discardCard.num,
							discardCard.type);
				} else {
					result = pickLowestCard(cards);
				}
			}
		}
		return result;

	}

	/**
	 * Lowest card outside the current trump suit; if every card is trump, the first card is
	 * returned.
	 */
	private Integer pickLowestNonTrump(ArrayList<Card> cards) {
		Integer lowIndex = 0;
		int lowest = 100;
		for (int i = 0; i<cards.size(); i++) {
			Card curCard = cards.get(i);
			if (curCard.num < lowest && curCard.type != activity.getGameVars().getState().currentTrump) {
				lowIndex = i;
				lowest = curCard.num;
			}
		}
		return activity.getGameBoard().indexOf(cards.get(0).owner, cards.get(lowIndex).num,
				cards.get(lowIndex).type);
	}

    /**
     * Strategy for game 15, with the trump suit taken from state.currentTrump. Leading at
     * difficulty 1 it tries a card no seat can beat by rank or by trumping, then a card unbeatable
     * by rank alone when the seat holds both trump and another suit, then its lowest card.
     * Following suit uses the same two searches but drops a pick ranked below the trick's
     * lead-suit maximum, then plays its lowest card of the suit. A void hand plays the lowest card
     * for which some other seat is out of trump, else its lowest non-trump card.
     */
    private Integer chooseCardTrump(int playerNum, ArrayList<Card> cards) {
		Integer result = null;
		
		if (activity.getGameBoard().getPile(0).size() == 0) {
			if (activity.getGameVars().getIntPref("difficulty", 1) == 1) {
				result = findUnbeatableCardWithTrump(cards);
				if (result == null &&
						activity.getGameBoard().hasSuit(playerNum, activity.getGameVars().getState().currentTrump) &&
						activity.getGameBoard().hasOtherSuit(playerNum, activity.getGameVars().getState().currentTrump)) {
					result = findUnbeatableCard(cards);
				}
				if (result == null) {
					result = pickLowestCard(cards);
				}
			} else {
				result = pickHighestCard(cards);
			}

		} else {
			Card leadCard = activity.getGameBoard().getPile(0).get(0);
			if (activity.getGameBoard().hasSuit(playerNum, leadCard.type)) {
				result = findUnbeatableCardWithTrump(cards);
				if (result == null) {
					result = findUnbeatableCard(cards);
				}
				if (result != null && maxOfLeadSuit() > activity.getGameBoard().getPile(playerNum).get(result).num) {
					result = null;
				}
				if (result == null) {
					Card lowest = findLowestOfTypeAlt(cards, leadCard.type);
					result = activity.getGameBoard().indexOf(lowest.owner, lowest.num, lowest.type);
				}
			} else {
				result = findLowestUnbeaten(cards);
				if (result == null) {
					result = pickLowestNonTrump(cards);
				}
				if (result == null) {
					result = pickLowestCard(cards);
				}
			}
		}
		return result;

	}

	/**
	 * Lowest card, the first one on ties, or null for an empty list; the same search as
	 * findLowestCard.
	 */
	private Card findLowestValue(ArrayList<Card> cards) {
		Card result = null;
		int lowest = 15;
		for (Card card : cards) {
			if (card.num < lowest) {
				result = card;
				lowest = card.num;
			}
		}
		return result;
	}

	/**
	 * Lowest card not of suit 3, or null when every card is of suit 3 or the list is empty.
	 */
	private Card findLowestNonHeart(ArrayList<Card> cards) {
		Card result = null;
		int lowest = 15;
		for (Card card : cards) {
			if (card.type != 3 && card.num < lowest) {
				result = card;
				lowest = card.num;
			}
		}
		return result;
	}

	/**
	 * Orders CardScore records by rank ascending; equal ranks compare as 0, so Collections.sort
	 * keeps their list order.
	 */
	private class ScoreComparator implements Comparator {

		public ScoreComparator() {
			super();
		}

		public int compareScores(CardScore o1, CardScore o2) {
			if (o1.rank > o2.rank) {
				return 1;
			} else if (o2.rank > o1.rank) {
				return -1;
			} else {
				return 0;
			}
		}

		@Override
		public int compare(Object lhs, Object rhs) {
			return compareScores((CardScore) lhs, (CardScore) rhs);
		}

	}

	/**
	 * Returns the suit holding the most cards, with the counts kept in CardScore.rank. The stable
	 * ascending sort leaves tied suits in order 1 to 4 and the last one is taken, so ties go to
	 * the highest-numbered suit. Example: counts 3, 1, 3, 0 for suits 1 to 4 sort to suits 4, 2,
	 * 1, 3, and suit 3 is returned. An empty list returns suit 4.
	 */
	private Integer findMostCommonType(ArrayList<Card> cards) {
		ArrayList<CardScore> highCards = new ArrayList<CardScore>();
		highCards.add(new CardScore(0, 1, 0, 0));
		highCards.add(new CardScore(0, 2, 0, 0));
		highCards.add(new CardScore(0, 3, 0, 0));
		highCards.add(new CardScore(0, 4, 0, 0));
		for (Card card : cards) {
			highCards.get(card.type-1).rank++;
		}
		Collections.sort(highCards, scoreComparator);
		return highCards.get(highCards.size() - 1).type;
	}

	/**
	 * Keeps only cards whose suit no other seat is void in while holding a suit 3 card.
	 */
	private ArrayList<Card> filterSafeNoThreat(ArrayList<Card> cards) {
		ArrayList<Card> result = new ArrayList<Card>();
		for (Card card : cards) {
			boolean safe = true;
			for (int i = 1; i < 5; i++) {
				if (i != card.owner) {
					if (!activity.getGameBoard().hasSuit(i, card.type) && activity.getGameBoard().hasSuit(i, 3)) {
						safe = false;
					}
				}
			}
			if (safe) {
				result.add(card);
			}
		}
		return result;
	}

	/**
	 * Keeps only cards whose suit no other seat is void in while holding the 13 of suit 3.
	 */
	private ArrayList<Card> filterNoKing(ArrayList<Card> cards) {
		ArrayList<Card> result = new ArrayList<Card>();
		for (Card card : cards) {
			boolean safe = true;
			for (int i = 1; i < 5; i++) {
				if (i != card.owner) {
					if (!activity.getGameBoard().hasSuit(i, card.type) && activity.getGameBoard().hasCard(i, 13, 3)) {
						safe = false;
					}
				}
			}
			if (safe) {
				result.add(card);
			}
		}
		return result;
	}

	/**
	 * Drops 12s, cards of a suit whose 12 otherHasCard reports for another seat, and cards of a
	 * suit that some other seat is void in while holding any 12.
	 */
	private ArrayList<Card> filterNoQueen(ArrayList<Card> cards) {
		ArrayList<Card> result = new ArrayList<Card>();
		for (Card card : cards) {
			boolean safe = true;
			for (int i = 1; i < 5; i++) {
				if (i != card.owner) {
					if ((!activity.getGameBoard().hasSuit(i, card.type) && activity.getGameBoard().hasRank(i, 12)) ||
							card.num == 12 ||
							activity.getGameBoard().otherHasCard(card.owner, 12, card.type)) {
						safe = false;
					}
				}
			}
			if (safe) {
				result.add(card);
			}
		}
		return result;
	}

	/**
	 * First 12 in the list, of any suit, or null.
	 */
	private Card findQueen(ArrayList<Card> cards) {
		for (Card card : cards) {
			if (card.num == 12) {
				return card;
			}
		}
		return null;
	}

	/**
	 * First card for which otherHasHigherCard reports false and isQueenAlone reports true for its
	 * suit, else null.
	 */
	private Card findWinningOfSuit(ArrayList<Card> cards) {
		for (Card card : cards) {
			if (!activity.getGameBoard().otherHasHigherCard(card.owner, card.num, card.type)) {
				if (activity.getGameBoard().isQueenAlone(card.owner, card.type)) {
					return card;
				}
			}
		}
		return null;
	}

	/**
	 * First 12 for which otherHasHigherCard is true and otherHasLowerCard is false, else null.
	 */
	private Card findQueenProtected(ArrayList<Card> cards) {
		for (Card card : cards) {
			if (card.num == 12 &&
					activity.getGameBoard().otherHasHigherCard(card.owner, card.num, card.type) &&
					!activity.getGameBoard().otherHasLowerCard(card.owner, card.num, card.type)) {
				return card;
			}
		}
		return null;
	}

	/**
	 * First 12 whose suit some other seat is void in; else the first 12 with otherHasHigherCard
	 * false and otherHasLowerCard true; else null.
	 */
	private Card findQueenOpponent(ArrayList<Card> cards) {
		for (Card card : cards) {
			if (card.num == 12) {
				for (int i = 1; i < 5; i++) {
					if (i != card.owner && !activity.getGameBoard().hasSuit(i, card.type)) {
						return card;
					}
				}
			}
		}
		for (Card card : cards) {
			if (card.num == 12 && 
					!activity.getGameBoard().otherHasHigherCard(card.owner, card.num, card.type) &&
					activity.getGameBoard().otherHasLowerCard(card.owner, card.num, card.type)) {
				return card;
			}
		}
		return null;
	}

	/**
	 * Suit holding the most cards. The stable descending sort keeps tied suits in order 1 to 4 and
	 * the first one is taken, so ties go to the lowest-numbered suit. Example: counts 3, 1, 3, 0
	 * give suit 1. An empty list returns suit 1.
	 */
	private Integer findLongestSuit(ArrayList<Card> cards) {
		ArrayList<RankCount> suitCounts = new ArrayList<RankCount>();
		for (int i = 0; i<4; i++) {
			RankCount suitCount = new RankCount();
			suitCount.suit = i + 1;
			suitCounts.add(suitCount);
		}
		for (Card card : cards) {
			RankCount suitCount = suitCounts.get(card.type - 1);
			suitCount.count++;
			suitCounts.set(card.type - 1, suitCount);
		}
		Collections.sort(suitCounts, countComparator);
		return suitCounts.get(0).suit;
	}

	/**
	 * Suit holding the fewest cards among the suits present, or null for an empty list. After the
	 * descending sort it scans from the end and skips empty suits. Example: counts 3, 1, 3, 0 sort
	 * to suits 1, 3, 2, 4; suit 4 has no cards, so suit 2 is returned. Among tied shortest suits,
	 * the highest-numbered one wins.
	 */
	private Integer findShortestSuit(ArrayList<Card> cards) {
		ArrayList<RankCount> suitCounts = new ArrayList<RankCount>();
		for (int i = 0; i<4; i++) {
			RankCount suitCount = new RankCount();
			suitCount.suit = i + 1;
			suitCounts.add(suitCount);
		}
		for (Card card : cards) {
			RankCount suitCount = suitCounts.get(card.type - 1);
			suitCount.count++;
			suitCounts.set(card.type - 1, suitCount);
		}
		Collections.sort(suitCounts, countComparator);
		Integer result = null;
		for (int i = suitCounts.size(); i>0; i--) {
			if (suitCounts.get(i-1).count > 0) {
				result = suitCounts.get(i-1).suit;
				break;
			}
		}
		return result;
	}

	/**
	 * Card count for one suit, used by the longest-suit and shortest-suit searches.
	 */
	class RankCount {
		int suit = 0;
		int count = 0;
	}

	/**
	 * Orders RankCount records by count descending; equal counts compare as 0 and keep their
	 * order.
	 */
	private class CountComparator implements Comparator {

		public CountComparator() {
			super();
		}

		public int compareCounts(RankCount o1, RankCount o2) {
			if (o1.count > o2.count) {
				return -1;
			} else if (o2.count > o1.count) {
				return 1;
			} else {
				return 0;
			}
		}

		@Override
		public int compare(Object lhs, Object rhs) {
			return compareCounts((RankCount) lhs, (RankCount) rhs);
		}

	}

	/**
	 * Highest card, the first one on ties, or null for an empty list.
	 */
	private Card findHighestCard(ArrayList<Card> cards) {
		Card result = null;
		int rank = 0;
		for (Card card : cards) {
			if (card.num > rank) {
				rank = card.num;
				result = card;
			}
		}
		return result;
	}

	/**
	 * Lowest card, the first one on ties, or null for an empty list.
	 */
	private Card findLowestCard(ArrayList<Card> cards) {
		Card result = null;
		int rank = 15;
		for (Card card : cards) {
			if (card.num < rank) {
				rank = card.num;
				result = card;
			}
		}
		return result;
	}

	/**
	 * Lowest card for which at least one other seat does not hold the 12 of its suit, or null.
	 */
	private Card findLowestSafe(ArrayList<Card> cards) {
		Card result = null;
		int rank = 15;
		for (Card card : cards) {
			if (card.num < rank) {
				for (int i = 1; i<5; i++) {
					if (i != card.owner) {
						if (!activity.getGameBoard().hasCard(i, 12, card.type)) {
							rank = card.num;
							result = card;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Lowest card, as a full-hand index, for which at least one other seat holds no trump; null
	 * when every other seat holds trump.
	 */
	private Integer findLowestUnbeaten(ArrayList<Card> cards) {
		Integer result = null;
		int lowest = 15;
		for (Card card : cards) {
			if (card.num < lowest) {
				for (int i = 1; i<5; i++) {
					if (i != card.owner && !activity.getGameBoard().hasSuit(i, activity.getGameVars().getState().currentTrump)) {
						result = activity.getGameBoard().indexOf(card.owner, card.num, card.type);
						lowest = card.num;
					}
				}
			}
		}
		return result;
	}

    /**
     * Only cards the rules allow are offered to the per-game strategies. The strategies return an
     * index into the full hand through indexOf, not an index into availCards. Returns null
     * for a game number outside 1 to 15.
     */
    public Integer chooseCardForSeat(int playerNum) {
        Integer card = null;
        ArrayList<Card> availCards = new ArrayList<Card>();
        // Hand order is kept in availCards, so first-match searches prefer cards earlier in the
        // hand.
        for (int i = 0; i < activity.getGameBoard().getPile(playerNum).size(); i++) {
            if (activity.getRules().isLegalMove(playerNum, i)) {
                availCards.add(activity.getGameBoard().getPile(playerNum).get(i));
            }
        }
        switch (activity.getGameVars().getState().currentGame) {
            case 1: {
                card = chooseCardNoTricks(playerNum, availCards);
                break;
            }
            case 2: {
                card = chooseCardNoHearts(playerNum, availCards);
                break;
            }
            case 3: {
                card = chooseCardNoBoysGirls(playerNum, availCards, true);
                break;
            }
            case 4: {
                card = chooseCardNoBoysGirls(playerNum, availCards, false);
                break;
            }
            case 5: {
                card = chooseCardNoKing(playerNum, availCards);
                break;
            }
            case 6: {
                card = chooseCardNoLastTwo(playerNum, availCards);
                break;
            }
            case 7: {
                card = chooseCardNothing(playerNum, availCards);
                break;
            }
            case 8: {
                card = chooseCardTakeTricks(playerNum, availCards);
                break;
            }
            case 9: {
                card = chooseCardTakeHearts(playerNum, availCards);
                break;
            }
            case 10: {
                card = chooseCardTakeBoysGirls(playerNum, availCards, true);
                break;
            }
            case 11: {
                card = chooseCardTakeBoysGirls(playerNum, availCards, false);
                break;
            }
            case 12: {
                card = chooseCardTakeKing(playerNum, availCards);
                break;
            }
            case 13: {
                card = chooseCardTakeLastTwo(playerNum, availCards);
                break;
            }
            case 14: {
                card = chooseCardEverything(playerNum, availCards);
                break;
            }
            case 15: {
                card = chooseCardTrump(playerNum, availCards);
                break;
            }
            default:
                break;
        }

        return card;
    }

}
