/* Stand-in for the camera library's frame: its luminance (Y) plane. */
package androidx.camera.core;

import java.nio.ByteBuffer;

public final class ImageProxy {
    public final byte[] luminance;
    public final int width;
    public final int height;
    public final ImageAnalysis analysis;

    public ImageProxy(byte[] luminance, int width, int height, ImageAnalysis analysis) {
        this.luminance = luminance;
        this.width = width;
        this.height = height;
        this.analysis = analysis;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Only the luminance plane is returned, whereas CameraX's YUV_420_888 frames have three
     * planes.
     */
    public PlaneProxy[] getPlanes() {
        return new PlaneProxy[] {new PlaneProxy()};
    }

    public void close() {
        analysis.busy.set(false);
    }

    public final class PlaneProxy {
        public ByteBuffer getBuffer() {
            return ByteBuffer.wrap(luminance).asReadOnlyBuffer();
        }

        public int getRowStride() {
            return width;
        }
    }
}
