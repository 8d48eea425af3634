/*
 * Data holder for removing cards: game id, the rules' runtime state and a seat number.
 */
package ru.rh1.king.game.multiplayer.packages;

import ru.rh1.king.game.GameRules2;

public class PackageRemoveCards {
	public String gameID = "";
	public GameRules2.GameState runtimeVars;
	public int player = 0;

	public PackageRemoveCards() {

	}
}
