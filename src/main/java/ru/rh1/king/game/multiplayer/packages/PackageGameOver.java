/*
 * Data holder for game end: a game id plus the rules' runtime state.
 */
package ru.rh1.king.game.multiplayer.packages;

import ru.rh1.king.game.GameRules2;

public class PackageGameOver {
	public String gameID = "";
	public GameRules2.GameState runtimeVars;

	public PackageGameOver() {

	}
}
