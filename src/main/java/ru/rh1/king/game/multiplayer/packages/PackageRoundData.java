/*
 * Data holder for a round: game id, one card list per seat 1 to 4, a chooseTrump flag and the
 * rules' runtime state. The lists start empty and runtimeVars starts null.
 */
package ru.rh1.king.game.multiplayer.packages;

import java.util.ArrayList;

import ru.rh1.king.game.Card;
import ru.rh1.king.game.GameRules2;

public class PackageRoundData {
	public String gameID = "";
	public ArrayList<Card> cardsPlayer1 = new ArrayList<Card>();
	public ArrayList<Card> cardsPlayer2 = new ArrayList<Card>();
	public ArrayList<Card> cardsPlayer3 = new ArrayList<Card>();
	public ArrayList<Card> cardsPlayer4 = new ArrayList<Card>();
	public boolean chooseTrump = false;
	public GameRules2.GameState runtimeVars;

	public PackageRoundData() {

	}
}
