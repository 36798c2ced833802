/*
 * Empty subclass: the result screen under its own class, picked when landscape is configured.
 */
package com.telriren.liveness.cw.libproject;

public class LiveResultActivityLandscape extends LiveResultActivity {
}
