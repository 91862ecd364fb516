/*
 * Runnable wrapper around controller.closeCamera(), for posting the close to a handler or thread.
 */
package app.camera;

public class ReleaseTask implements Runnable {

    public final CameraController controller;

    @Override
    public void run() {
        controller.closeCamera();
    }

    public ReleaseTask(CameraController cameraController) {
        this.controller = cameraController;
    }
}
