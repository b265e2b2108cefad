package unnamed;

import java.io.DataOutputStream;

/** The big-endian output that MsgPackWriter writes to. */
public class OutputBuffer extends DataOutputStream {

    public OutputBuffer(DataOutputStream out) {
        super(out);
    }
}
