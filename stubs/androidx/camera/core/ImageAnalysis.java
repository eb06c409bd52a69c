/* Stand-in for the camera library's image analysis: frames reach the analyzer one at a time, on its executor. */
package androidx.camera.core;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ImageAnalysis extends UseCase {
    public Executor executor;
    public Analyzer analyzer;
    /** a frame is with the analyzer and not closed yet: newer frames are dropped */
    public final AtomicBoolean busy = new AtomicBoolean();

    public void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    public void deliver(final ImageProxy image) {
        if (analyzer != null && busy.compareAndSet(false, true)) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    analyzer.analyze(image);
                }
            });
        }
    }

    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    public static final class Builder {
        public ImageAnalysis build() {
            return new ImageAnalysis();
        }
    }
}
