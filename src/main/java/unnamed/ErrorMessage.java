/*
 * Holds an error text and code decoded field by field: tag 1 sets the text, tag 2 the code, and
 * other tags are ignored.
 */
package unnamed;

public final class ErrorMessage implements Decodable {
    @FieldIndex(index = 1) public String errorText;
    @FieldIndex(index = 2) public Integer errorCode;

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
