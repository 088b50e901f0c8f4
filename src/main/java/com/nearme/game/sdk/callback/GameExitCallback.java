/*
 * onExit calls this only when the exit screen reports success.
 */
package com.nearme.game.sdk.callback;

public interface GameExitCallback {
    void exitGame();
}
