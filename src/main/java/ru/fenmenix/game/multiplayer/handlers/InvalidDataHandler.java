/*
 * Reacts to the server rejecting sent data: it disconnects the socket, resets the client state and
 * shows an invalid-data message on the main menu. The payload is ignored and no confirm is sent.
 */
package ru.fenmenix.game.multiplayer.handlers;

import ru.rh1.king.MainActivity;
import ru.rh1.king.R;

public class InvalidDataHandler implements io.socket.emitter.Emitter.Listener {

    private final MainActivity activity;

    public InvalidDataHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Object... args) {
        activity.getMultiplayerClient().getSocket().disconnect();
        activity.getMultiplayerClient().reset();
        activity.getScenes().getMainMenu().getMessageDialog().show(activity.getString(R.string.invalidData));
    }

}
