// Stand-in for Unity's engine: the activity that hosts the Unity player, here a plain Activity.
package com.unity3d.player;

import android.app.Activity;

/**
 * Empty, unlike Unity's class, which creates and shows its player.
 */
public class UnityPlayerActivity extends Activity {
}
