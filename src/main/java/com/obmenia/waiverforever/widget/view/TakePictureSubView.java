/*
 * Hosts a camera preview on a SurfaceView, with two flat grey bars that fill any space the scaled
 * preview leaves uncovered. setCamera opens the named camera, falling back to the other facing
 * one. It then picks preview and picture sizes, sets the display orientation, enables continuous
 * focus where listed and starts the preview on the surface. The surface callbacks drive the
 * lifecycle: surfaceCreated opens a camera if none is held, surfaceChanged stops and restarts the
 * preview with fresh parameters, and surfaceDestroyed releases it. onLayout sizes the surface from
 * previewSize and the display rotation, which it reads by casting the context to Activity, so the
 * view needs an Activity context.
 */
package com.obmenia.waiverforever.widget.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import app.log.LogUtil;

import java.util.List;

public class TakePictureSubView extends ViewGroup implements SurfaceHolder.Callback, View.OnTouchListener {
    private SurfaceView surfaceView;
    private View topBar;
    private View bottomBar;
    private List<Camera.Size> supportedPreviewSizes;
    private List<Camera.Size> supportedPictureSizes;
    /**
     * When true, onLayout scales the preview to cover the whole view and lets the surface extend
     * past the edges, collapsing both bars. When false, it letterboxes the preview and the bars
     * fill the gaps.
     */
    public boolean cropToFill = false;
    /**
     * Set by startPreview and cleared by stopPreview, so it only reflects preview calls made
     * through those two methods.
     */
    public boolean previewing = false;
    public Camera camera;
    public Camera.Size previewSize;
    public Camera.Size pictureSize;
    /**
     * Holds either the requested name or, after a fallback in setCamera, the other side, and
     * surfaceCreated reopens by this value. Only "front" selects the front camera; any other
     * value, including null, means back.
     */
    public String cameraName;
    private SurfaceHolder surfaceHolder;
    private Context context;

    public TakePictureSubView(Context context, AttributeSet attrs){
        super(context,attrs);
        this.context = context;
        surfaceView = new SurfaceView(this.context);
        surfaceView.setOnTouchListener(this);
        addView(surfaceView);
        topBar = new View(this.context);
        topBar.setBackgroundColor(Color.rgb(0xf3, 0xf3, 0xf3));
        addView(topBar);
        bottomBar = new View(this.context);
        bottomBar.setBackgroundColor(Color.rgb(0xf3, 0xf3, 0xf3));
        addView(bottomBar);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
    }

    /**
     * Always false, so surfaceChanged always takes its second rotation table.
     */
    public static boolean isRotationSwapped()
    {
        return false;
    }

    /**
     * Returns the id of the first back-facing camera in device order, or -1 when there is none.
     */
    private int findBackCamera() {
        int cameraId = -1;
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                LogUtil.debug("pictureCellView", "Back Camera found");
                cameraId = i;
                break;
            }
        }
        return cameraId;
    }

    private int findFrontCamera() {
        int cameraId = -1;
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                LogUtil.debug("pictureCellView", "Front Camera found");
                cameraId = i;
                break;
            }
        }
        return cameraId;
    }

    /**
     * Picks the size whose width/height ratio is closest to w/h, among sizes whose width reaches w
     * or whose height reaches h; one side is enough. On ties the earlier size wins because the
     * comparison is strict. For a 480x480 target (ratio 1.0), 640x480 (1.33) loses to 720x720
     * (1.0). Returns null for a null list or when no size reaches either side.
     */
    private Camera.Size getOptimalSize(List<Camera.Size> sizes, int w, int h) {
        double targetRatio = (double) w / h;
        if (sizes == null) return null;

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) < minDiff) {
                if (size.width >= w || size.height >= h) {
                    optimalSize = size;
                    minDiff = Math.abs(ratio - targetRatio);
                }
            }
        }

        return optimalSize;
    }

    public Camera openCamera(String name) {
        Camera cam = null;
        // Any name other than "front" requests the back camera.
        int cameraId = "front".equals(name) ? this.findFrontCamera() : this.findBackCamera();
        try {
            // Any exception from opening is logged and yields null, which setCamera takes as its
            // cue to try the other facing.
            cam = Camera.open(cameraId);
        } catch (Exception e) {
            LogUtil.debug("takePictureView", "getCameraInstance: cannot open " + name + " camera");
        }
        return cam;
    }

    public void startPreview() {
        // Both preview methods do nothing without an open camera, leaving previewing unchanged.
        if (this.camera != null) {
            this.camera.startPreview();
            this.previewing = true;
        }
    }

    public void stopPreview() {
        if (this.camera != null) {
            this.camera.stopPreview();
            this.previewing = false;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() > 0) {
            final int width = r - l;
            final int height = b - t;

            // Until a preview size is known, the surface fills the view and each bar is a 1-pixel
            // strip along the top or bottom edge.
            if (previewSize == null) {
                surfaceView.layout(0, 0, width, height);

                topBar.layout(0, 0, width, 1);
                bottomBar.layout(0, height-1, width, height);
                return;
            }

            int rotation = ((Activity)context).getWindowManager().getDefaultDisplay().getRotation();
            int previewWidth = 0;
            int previewHeight = 0;
            if (previewSize != null) {
                // In ROTATION_0 and ROTATION_180, width and height are swapped, so a 640x480
                // preview is laid out as 480 wide by 640 high. In the other rotations it is used
                // as is.
                if (rotation != Surface.ROTATION_0 && rotation != Surface.ROTATION_180) {
                    previewWidth = previewSize.width;
                    previewHeight = previewSize.height;
                } else {
                    previewWidth = previewSize.height;
                    previewHeight = previewSize.width;
                }
            }

            if (cropToFill) {
                // Cross-multiplying compares aspect ratios without division: the condition holds
                // when width/height is smaller than previewWidth/previewHeight. To fill such a
                // view, the preview is scaled to the full height and centered horizontally,
                // spilling equally past both sides.
                if (width * previewHeight < height * previewWidth) {
                    final int scaledChildWidth = previewWidth * height / previewHeight;
                    surfaceView.layout((width - scaledChildWidth) / 2, 0, (width + scaledChildWidth) / 2, height);
                    topBar.layout(0, 0, 0, 0);
                    bottomBar.layout(0, 0, 0, 0);
                } else {
                    final int scaledChildHeight = previewHeight * width / previewWidth;
                    surfaceView.layout(0, (height - scaledChildHeight) / 2, width, (height + scaledChildHeight) / 2);
                    topBar.layout(0, 0, 0, 0);
                    bottomBar.layout(0, 0, 0, 0);
                }
            } else {
                // The same relatively narrower view is letterboxed here: the preview is scaled to
                // the full width and centered vertically, and the bars fill the strips above and
                // below. For a 1080x1920 view and a 480x640 preview, 1080*640 = 691200 < 1920*480
                // = 921600. That gives scaledChildHeight = 640*1080/480 = 1440, so the surface
                // spans 240 to 1680 and each bar is 240 pixels tall.
                if (width * previewHeight < height * previewWidth) {
                    final int scaledChildHeight = previewHeight * width / previewWidth;
                    surfaceView.layout(0, (height - scaledChildHeight) / 2, width, (height + scaledChildHeight) / 2);
                    topBar.layout(0, 0, width, (height - scaledChildHeight) / 2);
                    bottomBar.layout(0, (height + scaledChildHeight) / 2, width, height);
                } else {
                    // Otherwise the view is relatively wider, so the preview takes the full height
                    // and the bars fill the columns to its left and right.
                    final int scaledChildWidth = previewWidth * height / previewHeight;
                    surfaceView.layout((width - scaledChildWidth) / 2, 0, (width + scaledChildWidth) / 2, height);
                    topBar.layout(0, 0, (width - scaledChildWidth) / 2, height);
                    bottomBar.layout((width + scaledChildWidth) / 2, 0, width, height);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view takes whatever size its parent allows, never the preview's; only the surface
        // inside is fitted to the preview, in onLayout.
        final int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        final int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);

        if (supportedPreviewSizes != null) {
            // Both sizes target a square 480x480, so the chosen sizes do not depend on the
            // measured view size.
            previewSize = getOptimalSize(supportedPreviewSizes, 480, 480);
        }

        if (supportedPictureSizes != null){
            pictureSize = getOptimalSize(supportedPictureSizes, 480, 480);
        }
    }

    public void setCamera(String name) {
        Display display;
        int orientation;
        this.camera = this.openCamera(name);
        cameraName = name;

        // If the requested facing cannot be opened, the other one is tried and cameraName records
        // which one is open. If both fail, camera stays null and the rest of setup is skipped.
        if (this.camera == null) {
            if ("front".equals(name)) {
                this.camera = this.openCamera("back");
                cameraName = "back";
            } else {
                this.camera = this.openCamera("front");
                cameraName = "front";
            }
        }

        if (this.camera != null) {
            supportedPreviewSizes = this.camera.getParameters()
                    .getSupportedPreviewSizes();
            supportedPictureSizes = this.camera.getParameters()
                    .getSupportedPictureSizes();

            // requestLayout only schedules a pass, which runs after previewSize is set below, so
            // onLayout then uses the new size.
            requestLayout();
            if (supportedPreviewSizes != null) {
                previewSize = getOptimalSize(supportedPreviewSizes, 480, 480);
            }

            if (supportedPictureSizes != null){
                pictureSize = getOptimalSize(supportedPictureSizes, 480, 480);
            }

            display = ((Activity)context).getWindowManager().getDefaultDisplay();
            orientation = 0;

            // Maps display rotation to preview rotation in degrees: 0 gives 90, 90 gives 0, 180
            // gives 270 and 270 gives 180. surfaceChanged uses the same table.
            if (display.getRotation() == Surface.ROTATION_0) {
                orientation = 90;
            }

            if (display.getRotation() == Surface.ROTATION_90) {
                orientation = 0;
            }

            if (display.getRotation() == Surface.ROTATION_180) {
                orientation = 270;
            }

            if (display.getRotation() == Surface.ROTATION_270) {
                orientation = 180;
            }

            // Any exception while applying parameters, attaching the surface or starting the
            // preview is logged, and the camera stays open.
            try {
                Camera.Parameters parameters = this.camera.getParameters();
                parameters.setPreviewSize(previewSize.width, previewSize.height);
                parameters.setPictureSize(pictureSize.width, pictureSize.height);
                // Continuous picture focus is only requested when the camera lists it, since
                // setParameters rejects unsupported values.
                if (parameters.getSupportedFocusModes().contains(
                        Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    parameters
                            .setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }
                this.camera.setDisplayOrientation(orientation);
                this.camera.setParameters(parameters);
                this.camera.setPreviewDisplay(surfaceHolder);
                this.startPreview();
            } catch (Exception e) {
                LogUtil.debug("takePictureView", "Error starting camera preview: " + e.getMessage());
            }
        }
    }

    /**
     * Runs on each surface format or size change and restarts the preview so that fresh parameters
     * and orientation apply. With no open camera it returns at once.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (this.camera == null) {
            return;
        }

        requestLayout();
        Display display;
        int orientation;

        try {
            // Errors from stopping are swallowed so the reconfiguration below still runs.
            this.stopPreview();
        } catch (Exception e) {
        }

        display = ((Activity)context).getWindowManager().getDefaultDisplay();
        orientation = 0;
        if (isRotationSwapped())
        {
            if (display.getRotation() == Surface.ROTATION_0) {
                orientation = 270;
            }

            if (display.getRotation() == Surface.ROTATION_90) {
                orientation = 180;
            }

            if (display.getRotation() == Surface.ROTATION_180) {
                orientation = 90;
            }

            if (display.getRotation() == Surface.ROTATION_270) {
                orientation = 0;
            }
        }
        else
        {
            if (display.getRotation() == Surface.ROTATION_0) {
                orientation = 90;
            }

            if (display.getRotation() == Surface.ROTATION_90) {
                orientation = 0;
            }

            if (display.getRotation() == Surface.ROTATION_180) {
                orientation = 270;
            }

            if (display.getRotation() == Surface.ROTATION_270) {
                orientation = 180;
            }
        }

        try {
            Camera.Parameters parameters = this.camera.getParameters();
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            parameters.setPictureSize(pictureSize.width, pictureSize.height);
            if (parameters.getSupportedFocusModes().contains(
                    Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            this.camera.setDisplayOrientation(orientation);
            this.camera.setParameters(parameters);
            this.camera.setPreviewDisplay(surfaceHolder);
            this.startPreview();
        } catch (Exception e) {
            LogUtil.debug("takePictureView", "Error starting camera preview: "
                    + e.getMessage());
        }
    }

    /**
     * Opens a camera only when none is held, so one already opened through setCamera is kept
     * rather than reopened.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        if (this.camera == null)
            this.setCamera(cameraName);
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            this.stopPreview();
        } catch (Exception e) {
        }

        // Releasing and clearing the camera when the surface goes away lets the next
        // surfaceCreated open one again by cameraName.
        if (this.camera != null) {
            this.camera.release();
            this.camera = null;
        }
    }

    /**
     * Returning false leaves touches on the surface unconsumed.
     */
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
