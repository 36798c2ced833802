/*
 * Empty subclass; all start-screen behavior comes from LiveStartActivity.
 */
package com.telriren.liveness.cw.libproject;

public class LiveStartActivityLandscape extends LiveStartActivity {
}
