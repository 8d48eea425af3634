/*
 * Data holder for joining: a player name and a game id, both empty by default.
 */
package ru.rh1.king.game.multiplayer.packages;

public class PackageJoin {
	public String playerName = "";
	public String gameID = "";

	public PackageJoin() {

	}
}
