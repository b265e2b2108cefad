package unnamed;

import android.media.audiofx.Visualizer;

/**
 * 读取正在播放的声音的波形或频谱 (android.media.audiofx.Visualizer).
 */
public class AudioVisualizer {

    private final Visualizer visualizer;
    private final byte[] bytes;

    public AudioVisualizer(int audioSession, int captureSize) {
        visualizer = new Visualizer(audioSession);
        visualizer.setCaptureSize(captureSize);
        bytes = new byte[captureSize];
    }

    public void start() {
        visualizer.setEnabled(true);
    }

    public void stop() {
        visualizer.setEnabled(false);
    }

    public void release() {
        visualizer.release();
    }

    /**
     * @param type  0 频谱, 其他为波形 (以 0 为中线)
     * @param scale 每个值乘以的倍数
     */
    public int[] readData(int type, int scale) {
        if (type == 0) {
            visualizer.getFft(bytes);
        } else {
            visualizer.getWaveForm(bytes);
        }
        int[] data = new int[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            data[i] = (type == 0 ? bytes[i] : (bytes[i] & 0xff) - 128) * scale;
        }
        return data;
    }
}
