package unnamed;

/** A feedback of the user and its device (IDLHaloBizService.addUserFeedback). */
public final class UserFeedbackModel implements Decodable {
    @FieldIndex(index = 1)
    public String deviceInfo;
    @FieldIndex(index = 2)
    public String content;

    @Override
    public void decode(int index, Object value) {
        switch (index) {
            case 1:
                this.deviceInfo = (String) value;
                break;
            case 2:
                this.content = (String) value;
                break;
            default:
                break;
        }
    }
}
