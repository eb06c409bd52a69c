/* Stand-in for the camera library's metering point factory: the default point size. */
package androidx.camera.core;

public class MeteringPointFactory {
    public final float defaultPointSize = 0.15f;
}
