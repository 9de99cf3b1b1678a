// Stand-in for the cocos2d-x engine's activity, which is not rebuilt here:
// it only shows the view that onCreateView() returns.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public abstract class Cocos2dxActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(onCreateView());
    }

    /**
     * Abstract here, while cocos2d-x gives it a default body.
     */
    public abstract Cocos2dxGLSurfaceView onCreateView();
}
