package ru.rh1.king.game;

import org.andengine.entity.Entity;
import org.andengine.entity.sprite.Sprite;

/**
 * An entity model for one card.
 */
public class Card {

    /**
     * num is the rank (7 to 14), type the suit (1 to 4), state the dealt-to pile (0 means
     * undealt), owner the seat.
     */
    public int num = 0, type = 0, state = 0, owner = 0;
    public Entity pic = null;
    public Sprite _shadow = null;

}
