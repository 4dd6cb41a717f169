/*
 * Stand-in for the native audio player binding (model.playernative.gotcha), a device that is not
 * rebuilt here. See Gotcha.
 */
package model.playernative.gotcha;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The one player system; it knows every player created, by id.
 */
public class GSystem {

    final Map<Integer, GPlayer> players = new ConcurrentHashMap<>();

    GSystem() {
    }

    public GPlayer retrievePlayerByID(int id) throws GException {
        GPlayer player = players.get(id);
        if (player == null) {
            throw new GException("No player with id " + id);
        }
        return player;
    }
}
