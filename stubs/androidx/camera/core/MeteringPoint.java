/* Stand-in for the camera library: a metering point (normalised x, y and its size). */
package androidx.camera.core;

public final class MeteringPoint {
    public final float x;
    public final float y;
    public final float size;

    public MeteringPoint(float x, float y, float size) {
        this.x = x;
        this.y = y;
        this.size = size;
    }
}
