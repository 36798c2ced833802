/*
 * Empty WindowImpl that ImmersiveHelper picks on API 21–22 when the properties key is absent.
 */
package com.telriren.liveness.cw.st.widget.window;

class LollipopWindowHelper implements WindowImpl {
}
