/*
 * Data holder for a game choice: game id, seat and game number.
 */
package ru.rh1.king.game.multiplayer.packages;

public class PackageSelectGame {
	public String gameID = "";
	public int player = 0;
	public int game = 0;

	public PackageSelectGame() {

	}
}
