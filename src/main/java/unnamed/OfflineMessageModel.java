/*
 * Value object for one offline message: audio path and duration, optional image path, recipient
 * list and creation time. The id is not a constructor argument; the store sets it with setId after
 * reading the row, and it stays 0 until then. The recipient list is kept as the same list object
 * the caller passed, so later changes to that list show in the model.
 */
package unnamed;

import java.util.ArrayList;

public class OfflineMessageModel {

    private String audioPath;
    private String imagePath;
    private long audioDuration;
    /**
     * Recipient ids as strings, rebuilt by the store from the saved list text.
     */
    private ArrayList<String> sendPeople;
    private long createTime;
    private long id;

    public OfflineMessageModel(String audioFilePath, String imageFilePath, long duration, ArrayList<String> selectPeople, long createTime) {
        this.audioPath = audioFilePath;
        this.imagePath = imageFilePath;
        this.audioDuration = duration;
        this.sendPeople = selectPeople;
        this.createTime = createTime;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public long getAudioDuration() {
        return audioDuration;
    }

    public void setAudioDuration(long audioDuration) {
        this.audioDuration = audioDuration;
    }

    public ArrayList<String> getSendPeople() {
        return sendPeople;
    }

    public void setSendPeople(ArrayList<String> sendPeople) {
        this.sendPeople = sendPeople;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

}
