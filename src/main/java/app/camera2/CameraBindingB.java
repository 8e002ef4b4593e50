/*
 * Declares a final class adding nothing to CameraBindingBApi's inherited members.
 */
package app.camera2;

public final class CameraBindingB extends CameraBindingBApi {}
