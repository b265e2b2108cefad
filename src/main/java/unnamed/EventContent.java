package unnamed;

/** The content of a topic: its type, photo and voice. */
public final class EventContent implements Decodable {
    @FieldIndex(index = 1)
    public Integer type;
    @FieldIndex(index = 2)
    public PhotoContent photoContent;
    @FieldIndex(index = 3)
    public AudioContent audioContent;

    @Override
    public void decode(int index, Object value) {
        switch (index) {
            case 1:
                this.type = (Integer) value;
                break;
            case 2:
                this.photoContent = (PhotoContent) value;
                break;
            case 3:
                this.audioContent = (AudioContent) value;
                break;
            default:
                break;
        }
    }
}
