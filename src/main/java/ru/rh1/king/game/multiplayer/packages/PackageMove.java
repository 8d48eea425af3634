/*
 * Move data: game id, seat, move (default -1) and an NPC flag.
 */
package ru.rh1.king.game.multiplayer.packages;

public class PackageMove {
	public String gameID = "";
	public int player = 0;
	public int move = -1;
	public boolean npc = false;

	public PackageMove() {

	}
}
