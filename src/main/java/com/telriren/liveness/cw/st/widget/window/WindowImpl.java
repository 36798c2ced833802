/*
 * Empty interface typing the per-SDK helper that ImmersiveHelper selects.
 */
package com.telriren.liveness.cw.st.widget.window;

interface WindowImpl {

}
