/*
 * Reacts to the server reporting an outdated protocol version by disconnecting the socket,
 * resetting the multiplayer client and showing the old-protocol message. Unlike the data handlers,
 * it sends no confirm and reads no arguments.
 */
package ru.fenmenix.game.multiplayer.handlers;

import ru.rh1.king.MainActivity;
import ru.rh1.king.R;

public class OldProtocolHandler implements io.socket.emitter.Emitter.Listener {

    private final MainActivity activity;

    public OldProtocolHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Object... args) {
        activity.getMultiplayerClient().getSocket().disconnect();
        activity.getMultiplayerClient().reset();
        activity.getScenes().getMainMenu().getMessageDialog()
                .show(activity.getString(R.string.oldProtocolVersion));
    }

}
