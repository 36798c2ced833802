/*
 * Empty WindowImpl that ImmersiveHelper picks on API 23 and above.
 */
package com.telriren.liveness.cw.st.widget.window;

class MarshmallowWindowHelper implements WindowImpl {

}
