/*
 * Data holder for a full game snapshot: game id, difficulty, game type, the two gameplay flags,
 * the rules' runtime state and one card list per seat 1 to 4. The lists start empty and
 * runtimeVars starts null.
 */
package ru.rh1.king.game.multiplayer.packages;

import java.util.ArrayList;

import ru.rh1.king.game.Card;
import ru.rh1.king.game.GameRules2;

public class PackageData {
	public String gameID = "";
	public Integer difficulty = 0;
	public Integer gameType = 0;
	public boolean kingsAreBoys = false;
	public boolean shouldPlayKing = false;
	public GameRules2.GameState runtimeVars;
	public ArrayList<Card> cardsPlayer1 = new ArrayList<Card>();
	public ArrayList<Card> cardsPlayer2 = new ArrayList<Card>();
	public ArrayList<Card> cardsPlayer3 = new ArrayList<Card>();
	public ArrayList<Card> cardsPlayer4 = new ArrayList<Card>();

	public PackageData() {

	}
}
