/*
 * Stand-in for cocos2d-x's Cocos2dxActivity (the engine is not in this source). It creates the GL
 * view and makes it the content view; it loads no native library and starts no render thread.
 */
package org.cocos2dx.lib;

import android.os.Bundle;
import android.view.View;

import androidx.activity.ComponentActivity;

public abstract class Cocos2dxActivity extends ComponentActivity {
    private Cocos2dxGLSurfaceView mGLSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGLSurfaceView = onCreateView();
        // The GL view is the whole content here; cocos2d-x puts it in a FrameLayout together with
        // the edit box.
        setContentView(mGLSurfaceView);
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    public Cocos2dxGLSurfaceView getGLSurfaceView() {
        return mGLSurfaceView;
    }

    /** There is no GL render thread here, so the runnable runs on the UI thread. */
    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    /** Immersive full screen: hides the status and navigation bars. */
    protected void hideVirtualButton() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
