/* Stand-in for the camera library's metering point factory: a the default point size. */
package t;

public class q0 {
    public final float a = 0.15f;
}
