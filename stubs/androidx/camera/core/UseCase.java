/* Stand-in for the camera library: what can be bound to the camera. */
package androidx.camera.core;

public abstract class UseCase {
}
