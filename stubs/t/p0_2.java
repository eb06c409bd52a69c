/* Stand-in for the camera library: a metering point (normalised x, y and its size). */
package t;

public final class p0_2 {
    public final float x;
    public final float y;
    public final float size;

    public p0_2(float x, float y, float size) {
        this.x = x;
        this.y = y;
        this.size = size;
    }
}
