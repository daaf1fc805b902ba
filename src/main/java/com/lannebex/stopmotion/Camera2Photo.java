/*
 * Drives the capture screen through camera2. openCamera picks a camera, sizes the preview surface,
 * makes a JPEG ImageReader and opens the device. onOpened then calls createSession, which
 * configures a session over the preview surface and the reader and starts a repeating preview
 * request. takePicture sends one still capture to the reader, whose listener copies the JPEG bytes
 * and hands them to saveFrame. The fields imageReader, cameraDevice and session are shared by
 * these callbacks, and releaseCamera closes them in reverse order of creation and nulls them, so
 * callbacks that arrive later see a released camera.
 */
package com.lannebex.stopmotion;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * PhotoCaptureActivity's screen through android.hardware.camera2, chosen by ImageProcessing when a
 * back camera is FULL. The preview goes to the same SurfaceView, each picture comes as a JPEG from
 * an ImageReader, and saving is PhotoCaptureActivity.saveFrame.
 */
public class Camera2Photo extends PhotoCaptureActivity {
    /**
     * Set only in onOpened and nulled on disconnect, error or release; onConfigured checks it to
     * drop a session that arrives after the camera went away.
     */
    CameraDevice cameraDevice;
    CameraCaptureSession session;
    ImageReader imageReader;
    /**
     * Built when the activity is constructed, so it is bound to that thread's looper. Every camera
     * callback and the image listener run there, so the fields are read and written on one thread.
     */
    Handler handler = new Handler();

    /**
     * Opens the first back camera (else the first camera) once the preview surface exists. The
     * ImageReader is made first, so it also marks a camera that is opening or open.
     */
    @Override
    public void openCamera() {
        // surfaceReady is set by the superclass's surfaceCreated, which reaches here through
        // startPreview. A non-null reader means an open has already started, so repeated calls
        // from onResume, surfaceCreated or the permission result open the camera only once.
        if (imageReader != null || !surfaceReady) {
            return;
        }
        CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            String[] ids = manager.getCameraIdList();
            if (ids.length == 0) {
                return;
            }
            // Falls back to the first id when no camera reports LENS_FACING_BACK; LENS_FACING may
            // be null, hence the null check below.
            String cameraId = ids[0];
            for (String id : ids) {
                Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                    cameraId = id;
                    break;
                }
            }
            StreamConfigurationMap map = manager.getCameraCharacteristics(cameraId)
                    .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            // Takes the first size each list reports, with no comparison between sizes.
            Size jpegSize = map.getOutputSizes(ImageFormat.JPEG)[0];
            Size previewSize = map.getOutputSizes(SurfaceHolder.class)[0];
            // Fixes the surface buffer to a size the camera supports for SurfaceHolder output,
            // because this surface becomes a session output.
            surfaceView.getHolder().setFixedSize(previewSize.getWidth(), previewSize.getHeight());

            // Holds at most two images; the listener closes each one as soon as it is copied, so
            // the reader keeps free slots.
            imageReader = ImageReader.newInstance(jpegSize.getWidth(), jpegSize.getHeight(), ImageFormat.JPEG, 2);
            imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(ImageReader reader) {
                    // Drops any older pending images and returns null when none is ready.
                    Image image = reader.acquireLatestImage();
                    if (image == null) {
                        return;
                    }
                    ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                    byte[] jpeg = new byte[buffer.remaining()];
                    buffer.get(jpeg);
                    // Closed before saveFrame does its file and database work, because the bytes
                    // are already copied into jpeg.
                    image.close();
                    saveFrame(jpeg);
                }
            }, handler);

            manager.openCamera(cameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice device) {
                    if (imageReader == null) {
                        // Released while opening.
                        device.close();
                        return;
                    }
                    // Stored first because createSession reads cameraDevice.
                    cameraDevice = device;
                    createSession();
                }

                @Override
                public void onDisconnected(CameraDevice device) {
                    device.close();
                    // Nulled so that a later onConfigured closes its session instead of using this
                    // device.
                    cameraDevice = null;
                }

                @Override
                public void onError(CameraDevice device, int error) {
                    device.close();
                    cameraDevice = null;
                }
            }, handler);
        } catch (CameraAccessException | SecurityException e) {
            e.printStackTrace();
            // Nulls imageReader, which lets a later openCamera try again.
            releaseCamera();
        }
    }

    /**
     * Needs cameraDevice and imageReader to be non-null, as onOpened ensures. Both surfaces must
     * be listed here, because a request can only target surfaces the session was configured with.
     */
    void createSession() {
        final Surface previewSurface = surfaceView.getHolder().getSurface();
        try {
            cameraDevice.createCaptureSession(Arrays.asList(previewSurface, imageReader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession captureSession) {
                            // The camera was released between createCaptureSession and this
                            // callback.
                            if (cameraDevice == null) {
                                captureSession.close();
                                return;
                            }
                            session = captureSession;
                            try {
                                CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                                // Targets only the preview, so the repeating request never fills
                                // the reader; JPEGs come only from takePicture.
                                builder.addTarget(previewSurface);
                                session.setRepeatingRequest(builder.build(), null, handler);
                            } catch (CameraAccessException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession captureSession) {
                        }
                    }, handler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * The preview starts with the session, which needs the surface, so this only opens the camera.
     */
    @Override
    public void startPreview() {
        openCamera();
    }

    @Override
    public void takePicture() {
        // session is null until onConfigured runs, and again after release.
        if (session == null) {
            return;
        }
        try {
            CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            // Targets only the reader. The repeating preview request keeps running, so unlike the
            // superclass there is no preview restart after the picture.
            builder.addTarget(imageReader.getSurface());
            session.capture(builder.build(), null, handler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void releaseCamera() {
        // Closes the session first, then the device, then the reader.
        if (session != null) {
            session.close();
            session = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (imageReader != null) {
            imageReader.close();
            // A null reader is what lets openCamera run again and what onOpened checks to detect a
            // release.
            imageReader = null;
        }
    }
}
