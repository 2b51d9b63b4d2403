// Stand-in for the WebRTC demo's context registry, which can't be had here. The real one hands
// the application context to the native voice engine; the stand-in engine (MediaEngine) needs
// none, so registering does nothing and never fails.
package org.webrtc.webrtcdemo;

import android.content.Context;

public class NativeWebRtcContextRegistry {

	public void register(Context context) {
	}
}
