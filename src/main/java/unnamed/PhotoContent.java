package unnamed;

/** The photo of a topic. */
public final class PhotoContent implements Decodable {
    @FieldIndex(index = 1)
    public String mediaId;
    @FieldIndex(index = 2)
    public Long fileSize;
    @FieldIndex(index = 3)
    public Integer mediaType;

    @Override
    public void decode(int index, Object value) {
        switch (index) {
            case 1:
                this.mediaId = (String) value;
                break;
            case 2:
                this.fileSize = (Long) value;
                break;
            case 3:
                this.mediaType = (Integer) value;
                break;
            default:
                break;
        }
    }
}
