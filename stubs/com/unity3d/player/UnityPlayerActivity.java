/*
 * Stand-in for the Unity engine's activity: a plain Activity. The engine is not part of this
 * project, so nothing of it runs here.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
