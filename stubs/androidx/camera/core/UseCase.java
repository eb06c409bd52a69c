package androidx.camera.core;

/** Stand-in for the camera library: what can be bound to the camera. */
public abstract class UseCase {
}
