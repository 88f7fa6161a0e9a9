/*
 * Shows a live camera preview on a SurfaceView by reacting to surface lifecycle callbacks. The
 * preview starts when the surface is created, and it is stopped and restarted on every size or
 * format change. The caller supplies the Camera, and it may be null, in which case each callback
 * leaves it alone.
 */
package com.daldalin.launcher.launch;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class CameraPreview extends SurfaceView implements 
        SurfaceHolder.Callback {
    private SurfaceHolder holder;
    private Camera camera;
    String tag = "TAG";
 
    
    public CameraPreview(Context context, Camera camera) {
        super(context);
        this.camera = camera;
        holder = getHolder();
        holder.addCallback(this);

        // Push buffers let the camera draw into the surface on older platforms; newer platforms
        // set this type automatically and ignore the call.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }
 
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
    	// If the surface doesn't exist
        if (this.holder.getSurface() == null){
          return;
        }
        // Try to stop the preview before doing anything
        try {
        	// The preview is stopped first so the display can be rebound to the changed surface;
        	// any exception is swallowed so the restart below still runs.
        	if(camera != null)
            camera.stopPreview();
        } catch (Exception e){
          // This error is safe to ignore
        }
        // Try to start it again
        try {
        	if(camera != null) {
	            camera.setPreviewDisplay(this.holder);
	            camera.startPreview();
        	}
        } catch (Exception e){
            Log.d(tag, "Error starting camera preview: " + e.getMessage());
        }
    }
 
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Only IOException is caught here, so a RuntimeException from startPreview reaches whoever
        // invoked the callback.
        try {
        	if(camera != null) {
	            camera.setPreviewDisplay(holder);
	            camera.startPreview();
        	}
        } catch (IOException e) {
            Log.d(tag, "Error setting camera preview: " + e.getMessage());
        }
    }
 
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

}
