package unnamed;

/** The voice of a topic. */
public final class AudioContent implements Decodable {
    @FieldIndex(index = 1)
    public String mediaId;
    @FieldIndex(index = 2)
    public Long duration;
    @FieldIndex(index = 3)
    public String extension;
    @FieldIndex(index = 4)
    public String extraInfo;

    @Override
    public void decode(int index, Object value) {
        switch (index) {
            case 1:
                this.mediaId = (String) value;
                break;
            case 2:
                this.duration = (Long) value;
                break;
            case 3:
                this.extension = (String) value;
                break;
            case 4:
                this.extraInfo = (String) value;
                break;
            default:
                break;
        }
    }
}
