// Stand-in for the OPPO game-center SDK class ApiCallback, written for this project.
package com.nearme.game.sdk.callback;

public interface ApiCallback {
    void onSuccess(String result);

    void onFailure(String resultMsg, int resultCode);
}
