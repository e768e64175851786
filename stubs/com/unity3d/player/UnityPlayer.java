// Stand-in for Unity's UnityPlayer (the engine is not rebuilt here): only the member the SDK reads.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    /** The activity that hosts the game; set by UnityPlayerActivity. */
    public static Activity currentActivity;
}
