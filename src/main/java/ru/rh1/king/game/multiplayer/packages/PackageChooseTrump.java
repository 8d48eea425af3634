/*
 * Data holder pairing a game id with a chosen trump and seat.
 */
package ru.rh1.king.game.multiplayer.packages;

public class PackageChooseTrump {
	public String gameID = "";
	public int trump = 0;
	public int player = 0;

	public PackageChooseTrump() {

	}
}
