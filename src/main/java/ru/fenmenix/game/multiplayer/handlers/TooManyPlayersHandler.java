package ru.fenmenix.game.multiplayer.handlers;

import ru.rh1.king.MainActivity;
import ru.rh1.king.R;

/**
 * Shows the "too many players" message on the main menu after hiding the wait indicator. Ignores
 * every argument it is given.
 */
public class TooManyPlayersHandler implements io.socket.emitter.Emitter.Listener {
    private final MainActivity activity;

    public TooManyPlayersHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Object... args) {
        // The server keeps the socket open; it is dropped so that the next Join connects afresh.
        activity.getMultiplayerClient().getSocket().disconnect();
        // The wait indicator is hidden first so it does not stay up behind the message.
        activity.getMultiplayerClient().reset();
        activity.getScenes().getMainMenu().getMessageDialog().show(
                activity.getString(R.string.tooManyPlayers));
    }
}
