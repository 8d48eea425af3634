/*
 * Application subclass that adds no behaviour to Android's default Application.
 */
package ru.rh1.king;

import android.app.Application;

public class KingApp extends Application {
}
