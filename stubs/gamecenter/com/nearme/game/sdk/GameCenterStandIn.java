// Stand-in controls for the OPPO game-center SDK stand-in, written for this project.
// Not part of the SDK.
package com.nearme.game.sdk;

public final class GameCenterStandIn {
    public enum PayAnswer { UNPAID, PAID, CARRIER }

    private GameCenterStandIn() {
    }

    /** The player's verified age; null means not verified (the default). */
    public static void setVerifiedAge(Integer age) {
        GameCenterSDK.verifiedAge = age;
    }

    /**
     * Only a test's own call may set this. Otherwise billing stays UNPAID: there is no real
     * billing behind the stand-in.
     */
    public static void setPayAnswer(PayAnswer answer) {
        GameCenterSDK.payAnswer = answer == null ? PayAnswer.UNPAID : answer;
    }

    /** Unverified, UNPAID, signed out, GameCenterSDK not inited. */
    public static void reset() {
        GameCenterSDK.verifiedAge = null;
        GameCenterSDK.payAnswer = PayAnswer.UNPAID;
        GameCenterSDK.signedInToken = null;
        GameCenterSDK.appSecret = null;
        GameCenterSDK.appContext = null;
    }
}
