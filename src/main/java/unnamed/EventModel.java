package unnamed;

import java.util.List;
import java.util.Map;

/** A topic sent to the selected people (IDLHaloBizService.createEvent). */
public final class EventModel implements Decodable {
    @FieldIndex(index = 1)
    public Map<String, String> extraArgs;
    @FieldIndex(index = 2)
    public Map<String, String> locationArgs;
    @FieldIndex(index = 3)
    public String mediaId;
    @FieldIndex(index = 4)
    public List<String> selectedPeople;
    @FieldIndex(index = 5)
    public EventContent content;

    @Override
    public void decode(int index, Object value) {
        switch (index) {
            case 1:
                this.extraArgs = (Map<String, String>) value;
                break;
            case 2:
                this.locationArgs = (Map<String, String>) value;
                break;
            case 3:
                this.mediaId = (String) value;
                break;
            case 4:
                this.selectedPeople = (List<String>) value;
                break;
            case 5:
                this.content = (EventContent) value;
                break;
            default:
                break;
        }
    }
}
