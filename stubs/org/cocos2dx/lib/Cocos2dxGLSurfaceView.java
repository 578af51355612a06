/*
 * Stand-in for cocos2d-x's Cocos2dxGLSurfaceView (the engine is not in this source). No renderer
 * is set, so no GL thread starts.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    private boolean mSoftKeyboardShown;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        // Focusable, also in touch mode, so that it can take focus back from an edit box.
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setSoftKeyboardShown(boolean softKeyboardShown) {
        mSoftKeyboardShown = softKeyboardShown;
    }
}
