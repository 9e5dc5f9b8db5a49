/*
 * The game's main screen, opened by SplashActivity's login callback. The game runs in the Unity
 * engine's activity.
 */
package com.galvano.reventure.free.mi;

import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {
}
