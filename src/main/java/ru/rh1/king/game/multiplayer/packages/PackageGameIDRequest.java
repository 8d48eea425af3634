/*
 * Request data carrying a player name and a protocol version, defaulting to 1.
 */
package ru.rh1.king.game.multiplayer.packages;

public class PackageGameIDRequest {
	public String playerName = "";
	public Integer protocolVersion = 1;

	public PackageGameIDRequest() {

	}
}
