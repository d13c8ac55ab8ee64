// Camera frames for the detector's camera stand-in (Camera2WrapperImpl replays the file named by the system
// property lv5.camera.frames): NV21 frames of 640x480, with a face (a lit, shaded oval on a darker background)
// or blank (one uniform grey).
package liveness;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class LivenessFrames {
    public static final int WIDTH = 640;
    public static final int HEIGHT = 480;

    private LivenessFrames() {
    }

    /** Writes count frames to path, with a face or blank. */
    public static void write(String path, boolean face, int count) throws IOException {
        byte[] frame = face ? faceFrame() : blankFrame();
        try (OutputStream out = new FileOutputStream(path)) {
            for (int i = 0; i < count; i++) {
                out.write(frame);
            }
        }
    }

    public static byte[] blankFrame() {
        byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 128);
        return frame;
    }

    public static byte[] faceFrame() {
        byte[] frame = blankFrame();
        double cx = WIDTH / 2.0;
        double cy = HEIGHT / 2.0;
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                double dx = (x - cx) / 110.0;
                double dy = (y - cy) / 150.0;
                double r = dx * dx + dy * dy;
                int luma;
                if (r <= 1.0) {
                    // shaded oval with darker eyes and mouth
                    luma = (int) (200 - 60 * r);
                    boolean eye = Math.abs(Math.abs(x - cx) - 40) < 14 && Math.abs(y - (cy - 40)) < 8;
                    boolean mouth = Math.abs(x - cx) < 35 && Math.abs(y - (cy + 70)) < 6;
                    if (eye || mouth) {
                        luma = 50;
                    }
                } else {
                    luma = 60;
                }
                frame[y * WIDTH + x] = (byte) luma;
            }
        }
        return frame;
    }
}
