/*
 * Moves SurfaceTexture frame notifications onto the handler's thread, where run() latches the
 * newest frame into the texture.
 */
package app.core;

import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.os.Handler;

public final class TextureUpdater implements SurfaceTexture.OnFrameAvailableListener, Runnable {
    public EGLContext eglContext;
    public EGLDisplay eglDisplay;
    public EGLSurface eglSurface;
    public final Handler handler;
    public SurfaceTexture surfaceTexture;
    public final int[] textureIds = new int[1];
    public static final int[] eglConfigAttribs = {12352, 4, 12324, 8, 12323, 8, 12322, 8, 12321, 8, 12325, 0, 12327, 12344, 12339, 4, 12344};

    public TextureUpdater(Handler handler) {
        this.handler = handler;
    }

    @Override
    public final void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // The callback can arrive on any thread; posting this makes updateTexImage run on the
        // handler's thread, which has to own the GL context.
        this.handler.post(this);
    }

    @Override
    public final void run() {
        SurfaceTexture tex = this.surfaceTexture;
        // Frames are dropped until surfaceTexture is assigned, and a RuntimeException from
        // updateTexImage is swallowed.
        if (tex != null) {
            try {
                tex.updateTexImage();
            } catch (RuntimeException ignored) {
                // Update failures are ignored
            }
        }
    }
}
