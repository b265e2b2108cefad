package unnamed;

public final class ProfileMessage implements Decodable {
    @IdlField(tag = 1) public Integer type;
    @IdlField(tag = 2) public String name;
    @IdlField(tag = 3) public String avatar;
    @IdlField(tag = 4) public String field4;
    @IdlField(tag = 5) public String field5;
    @IdlField(tag = 6) public String field6;
    @IdlField(tag = 7) public String field7;
    @IdlField(tag = 8) public String field8;
    @IdlField(tag = 9) public Integer field9;
    @IdlField(tag = 10) public String field10;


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
