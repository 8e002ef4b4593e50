/*
 * Declares a final class adding nothing to CameraBindingFApi's inherited members.
 */
package app.camera2;

public final class CameraBindingF extends CameraBindingFApi {}
