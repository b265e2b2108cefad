package unnamed;

public final class ErrorMessage implements Decodable {
    @IdlField(tag = 1) public String errorText;
    @IdlField(tag = 2) public Integer errorCode;

    @Override
    public void decode(int tag, Object source) {
        switch (tag) {
            case 1:
                errorText = (String) source;
                break;
            case 2:
                errorCode = (Integer) source;
            default:
                break;
        }
    }
}
