package com.lorlerel.manager.sections.findwines.captureimage;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lorlerel.manager.tools.ImageTools;

import java.io.IOException;

/**
 * Live preview of an opened android.hardware.Camera. The owner opens and releases the camera; this
 * view only starts the preview on its surface, turned upright for the display. A null camera (the
 * open failed) leaves the surface empty.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private Camera camera;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        this.camera = camera;

        // Told when the surface is created, changed and destroyed. The owner removes this
        // callback before releasing the camera.
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera == null) {
            return;
        }

        try {
            camera.setPreviewDisplay(holder);
            camera.setDisplayOrientation(ImageTools.getCameraRotation());
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e(getClass().getSimpleName(), "Starting the camera preview failed!", e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera == null || holder.getSurface() == null) {
            return;
        }

        // The preview must be stopped before its surface or orientation changes.
        try {
            camera.stopPreview();
        } catch (RuntimeException ignored) {
            // The preview was not running.
        }

        try {
            camera.setPreviewDisplay(holder);
            camera.setDisplayOrientation(ImageTools.getCameraRotation());
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e(getClass().getSimpleName(), "Restarting the camera preview failed!", e);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The owner stops the preview and releases the camera in its onPause.
    }
}
