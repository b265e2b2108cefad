package unnamed;

import android.os.Bundle;

import com.selrovel.protocol.Config;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Carries a message between processes: its LWP bytes in chunks of at most {@link Config#BUNDLE_MAX}, one
 * bundle each ("bundle-id", "bundle-seq", "payload"; the first also "bundle-total").
 */
public class BundleCodec {

    public static List<Bundle> encode(Message message) {
        byte[] bytes = new MessageCodec(150, 1000, 1).encode(message).array();
        int total = Math.max(1, (bytes.length + Config.BUNDLE_MAX - 1) / Config.BUNDLE_MAX);
        String id = MessageId.generate().id;
        List<Bundle> bundles = new ArrayList<Bundle>();
        for (int seq = 0; seq < total; seq++) {
            Bundle bundle = new Bundle();
            bundle.putString("bundle-id", id);
            bundle.putInt("bundle-seq", seq);
            if (seq == 0) {
                bundle.putInt("bundle-total", total);
            }
            int from = seq * Config.BUNDLE_MAX;
            bundle.putByteArray("payload", Arrays.copyOfRange(bytes, from, Math.min(bytes.length, from + Config.BUNDLE_MAX)));
            bundles.add(bundle);
        }
        return bundles;
    }

    public static Message decode(Bundle bundle) {
        try {
            List<Message> messages = new MessageCodec(150, 1000, 1).decode(ByteBuffer.wrap(bundle.getByteArray("payload")));
            return messages.isEmpty() ? null : messages.get(0);
        } catch (IOException e) {
            return null;
        }
    }

    public static class BundleChunk {
        public Bundle bundle;
        public int total;
        public final List<byte[]> chunks = new ArrayList<byte[]>();

        public void addChunk(int seq, byte[] payload) {
            while (chunks.size() <= seq) {
                chunks.add(null);
            }
            chunks.set(seq, payload);
        }

        public boolean isPending() {
            if (total == 0 || chunks.size() < total) {
                return true;
            }
            for (byte[] chunk : chunks) {
                if (chunk == null) {
                    return true;
                }
            }
            return false;
        }
    }
}
