package ru.rh1.king.license;

import ru.rh1.king.MainActivity;

/**
 * Built by MainActivity with the other licence parts. Nothing in the tree calls any other member,
 * so only the constructor is written.
 */
public class CryptoUtils {

    /**
     * Takes the activity but keeps no reference to it, so building this object has no effect.
     */
    public CryptoUtils(final MainActivity activity) {
    }
}
