/* Stand-in for the camera library: a focus and metering action on one point, made by its Builder. */
package androidx.camera.core;

public final class FocusMeteringAction {
    public final MeteringPoint point;

    public FocusMeteringAction(Builder builder) {
        this.point = builder.point;
    }

    public static final class Builder {
        public final MeteringPoint point;

        public Builder(MeteringPoint point) {
            this.point = point;
        }
    }
}
