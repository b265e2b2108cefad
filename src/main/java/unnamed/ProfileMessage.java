/*
 * Holds a profile record decoded one tag at a time: tags 1 to 10 fill the field with the same
 * index, and any other tag is ignored.
 */
package unnamed;

public final class ProfileMessage implements Decodable {
    @FieldIndex(index = 1) public Integer type;
    @FieldIndex(index = 2) public String name;
    @FieldIndex(index = 3) public String avatar;
    @FieldIndex(index = 4) public String field4;
    @FieldIndex(index = 5) public String field5;
    @FieldIndex(index = 6) public String field6;
    @FieldIndex(index = 7) public String field7;
    @FieldIndex(index = 8) public String field8;
    @FieldIndex(index = 9) public Integer field9;
    @FieldIndex(index = 10) public String field10;


    /**
     * Each cast must match the field type, so tags 1 and 9 need an Integer and the others a
     * String; a wrong type throws ClassCastException, while null simply clears the field. The
     * FieldIndex on each field matches the tag its case handles, so adding a field needs both a
     * new annotation index and a new case here.
     */
    @Override
    public void decode(int tag, Object source) {
        switch (tag) {
            case 1:
                type = (Integer) source;
                break;
            case 2:
                name = (String) source;
                break;
            case 3:
                avatar = (String) source;
                break;
            case 4:
                field4 = (String) source;
                break;
            case 5:
                field5 = (String) source;
                break;
            case 6:
                field6 = (String) source;
                break;
            case 7:
                field7 = (String) source;
                break;
            case 8:
                field8 = (String) source;
                break;
            case 9:
                field9 = (Integer) source;
                break;
            case 10:
                field10 = (String) source;
            default:
                break;
        }
    }
}
