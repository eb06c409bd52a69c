/* Stand-in for the camera library: a focus and metering action on one point, made by its builder a_2. */
package t;

public final class a0_2 {
    public final p0_2 point;

    public a0_2(a_2 builder) {
        this.point = builder.point;
    }

    public static final class a_2 {
        public final p0_2 point;

        public a_2(p0_2 point) {
            this.point = point;
        }
    }
}
