// Stand-in for the OPPO game-center SDK class GameExitCallback, written for this project.
package com.nearme.game.sdk.callback;

public interface GameExitCallback {
    void exitGame();
}
