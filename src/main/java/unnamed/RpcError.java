package unnamed;

/** The error of an RPC: the body of a 500 reply, or the status and text of any other failure. */
public final class RpcError implements Decodable {

    @FieldIndex(index = 1)
    public String code;

    @FieldIndex(index = 2)
    public String reason;

    public RpcError() {
    }

    public RpcError(String code, String reason) {
        this.code = code;
        this.reason = reason;
    }

    @Override
    public void decode(int index, Object value) {
        switch (index) {
            case 1:
                code = (String) value;
                break;
            case 2:
                reason = (String) value;
                break;
            default:
                break;
        }
    }
}
