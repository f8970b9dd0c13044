// Stand-in for the cocos2d-x engine's activity (org.cocos2dx.lib.Cocos2dxActivity). The engine and
// its GL view can't run here: a plain view stands for the GL view, one thread of its own stands for
// the GL thread, and "native init" is marked done once that thread has started.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxActivity extends Activity {
    private static final ExecutorService GL_THREAD = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "GLThread");
        thread.setDaemon(true);
        return thread;
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.init(this);
        FrameLayout glView = new FrameLayout(this);
        glView.setBackgroundColor(0xFF101828);
        setContentView(glView);
        runOnGLThread(() -> Cocos2dxHelper.NATIVE_INIT_COMPLETED.set(true));
    }

    public void runOnGLThread(final Runnable runnable) {
        GL_THREAD.execute(runnable);
    }
}
