/*
 * Converts chat message content to and from a JSON string. The content kinds are text, image,
 * audio, file, link, custom and multi-part. fromString parses the text and hands the object to
 * parseFromJSON, which picks a subclass's fromJSON from the "tp" field or from the caller's
 * fallback type. Each subclass writes a flat JSON object in toJSON, and toString turns that object
 * into text. Several readers also accept an older nested layout, where the fields sit in a
 * sub-object and the url is stored under "mediaUrl". Multi-part content stores its parts as a JSON
 * array, and each part goes back through the same dispatcher.
 */
package com.alibaba.wukong.im.message;

import android.text.TextUtils;

import com.alibaba.wukong.im.MessageContent;
import com.selrovel.protocol.media.MediaIdEncodingException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DataUtils;
import unnamed.MediaInfo;
import unnamed.MediaUris;

/**
 * MessageContent implementation class
 */
public class MessageContentImpl implements MessageContent {

    private static final long serialVersionUID = -2563361937878511110L;

    /**
     * Keys shared by every toJSON and fromJSON pair; "tp" holds the integer from
     * MessageContentType.typeValue() and decides which subclass parses the object.
     */
    private static final String KEY_TYPE = "tp";
    private static final String KEY_URL = "url";
    private static final String KEY_SIZE = "size";
    private static final String KEY_TXT = "txt";

    //image
    private static final String KEY_IMG = "image";
    /**
     * Read only inside the nested "image" object; the flat form stores the image size under
     * "size".
     */
    private static final String KEY_IMG_SIZE = "picSize";
    private static final String KEY_IMG_TYPE = "picType";

    //audio
    private static final String KEY_AUD = "audio";
    private static final String KEY_AUD_DURATION = "duration";
    /**
     * The volume list is stored as a single string of integers joined by SEP, not as a JSON array.
     */
    private static final String KEY_AUD_VOLUMNS = "volumns";
    private static final String SEP = ",";

    //linked
    private static final String KEY_LNK_PICURL = "picUrl";
    private static final String KEY_LNK_TITLE = "title";

    //file
    private static final String KEY_FILE = "file";
    /**
     * Key of the url inside the nested image, audio and file objects; the flat form uses "url".
     */
    private static final String KEY_MEDIAURL = "mediaUrl";
    private static final String KEY_FILE_NAME = "fileName";
    private static final String KEY_FILE_TYPE = "fileType";
    /**
     * Read only from the nested "file" object; the flat form keeps the file size under "size".
     */
    private static final String KEY_FILE_SIZE = "fileSize";

    //text
    private static final String KEY_TEXT = "text";
    /**
     * Read only from the nested "text" object, as a fallback when "txt" is empty.
     */
    private static final String KEY_TEXT_CONTENT = "textContent";

    //multi
    private static final String KEY_MULTI = "multi";

    //custom
    private static final String KEY_RAW_EXT = "ext";
    private static final String KEY_RAW_CUSTOMTYPE = "customType";


    /**
     * Set once by the constructor; every subclass's toJSON writes its typeValue under "tp" so that
     * parseFromJSON can dispatch on it when the JSON is read back.
     */
    protected MessageContentType mType;

    @Override
    public MessageContentType type() {
        return mType;
    }

    public MessageContentImpl(MessageContentType type) {
        mType = type;
    }

    /**
     * 解析语音音量
     */
    public static List<Integer> getVolumnList(String volumnString) {
        List<Integer> volumn = null;
        if (!TextUtils.isEmpty(volumnString)) {
            volumn = new ArrayList<Integer>();
            String[] data = volumnString.split(SEP);
            for (String s : data) {
                int d = DataUtils.parseIntOrDefault(s);
                volumn.add(d);
            }
        }

        return volumn;
    }

    /**
     * 语音音量转字符串
     */
    public static String toVolumnString(List<Integer> volumnList) {
        String volumn = "";
        if (volumnList != null && !volumnList.isEmpty()) {
            StringBuilder vumnString = new StringBuilder();
            vumnString.append(volumnList.get(0));
            for (int i = 1, size = volumnList.size(); i < size; ++i) {
                vumnString.append(SEP).append(DataUtils.intOrZero(volumnList.get(i)));
            }
            volumn = vumnString.toString();
        }
        return volumn;
    }

    @Override
    public String toString() {
        JSONObject object = toJSON();
        return object == null ? null : object.toString();
    }

    /**
     * Base content has no body; subclasses override this to produce their wire form.
     */
    protected JSONObject toJSON() {
        return null;
    }

    /**
     * 根据协议解析内容
     */
    public static MessageContentImpl fromString(int type, String value) {
        MessageContentImpl mc = null;
        if (TextUtils.isEmpty(value)) {
            mc = new MessageContentImpl(MessageContentType.UNKNOWN);
        } else {
            JSONObject json = null;
            try {
                json = new JSONObject(value);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            mc = parseFromJSON(type, json);
        }

        return mc;
    }

    /**
     * The "tp" field wins over rawType. Only when "tp" is missing or not a number does optInt
     * return -1, and then the caller's type is used instead. Type values outside the handled cases
     * produce UNKNOWN content. The MULTIPLE branch returns null when the object has no "multi"
     * array.
     */
    private static MessageContentImpl parseFromJSON(int rawType, JSONObject json) {
        MessageContentImpl mc = null;
        if (json == null) {
            mc = new MessageContentImpl(MessageContentType.UNKNOWN);
        } else {
            int type = json.optInt(KEY_TYPE, -1);
            if (type == -1) {
                type = rawType;
            }

            MessageContentType messageContentType = MessageContentType.fromValue(type);
            switch (messageContentType) {
                case TEXT:
                    mc = TextContentImpl.fromJSON(json);
                    break;
                case IMAGE:
                    mc = ImageContentImpl.fromJSON(json);
                    break;
                case AUDIO:
                    mc = AudioContentImpl.fromJSON(json);
                    break;
                case FILE:
                    mc = FileContentImpl.fromJSON(json);
                    break;
                case LINKED:
                    mc = LinkedContentImpl.fromJSON(json);
                    break;
                case CUSTOM:
                    mc = CustomMessageContentImpl.fromJSON(json);
                    break;
                case MULTIPLE:
                    mc = MultiMessageContentImpl.fromJSON(json);
                    break;
                default:
                    mc = new MessageContentImpl(MessageContentType.UNKNOWN);
                    break;
            }
        }

        return mc;
    }

    public static class TextContentImpl extends MessageContentImpl implements TextContent {

        private static final long serialVersionUID = 7515158508034369673L;
        private String mText;

        public TextContentImpl(String text) {
            super(MessageContentType.TEXT);
            this.mText = text;
        }

        @Override
        public String text() {
            return this.mText;
        }

        @Override
        protected JSONObject toJSON() {
            JSONObject json = new JSONObject();
            try {
                json.put(KEY_TYPE, mType.typeValue());
                json.put(KEY_TXT, mText);
            } catch (JSONException e) {
                e.printStackTrace();
                json = null;
            }
            return json;
        }

        /**
         * 优先从txt中获取
         */
        private static TextContentImpl fromJSON(JSONObject json) {
            TextContentImpl tc = null;
            if (json != null) {
                String content = json.optString(KEY_TXT, null);
                if (TextUtils.isEmpty(content)) {
                    JSONObject textJson = json.optJSONObject(KEY_TEXT);
                    if (textJson != null) {
                        content = textJson.optString(KEY_TEXT_CONTENT);
                    }
                }

                tc = new TextContentImpl(content);
            }

            return tc;
        }
    }

    /**
     * Shared url and size storage for content that points at a remote resource; subclasses pick
     * which of the two they serialize.
     */
    public static abstract class MediaContentImpl extends MessageContentImpl implements MediaContent {

        private static final long serialVersionUID = 3653512680835450807L;

        protected String mUrl;
        protected long mSize;

        public MediaContentImpl(MessageContentType type, String medialUrl, long size) {
            super(type);

            this.mUrl = medialUrl;
            this.mSize = size;
        }

        @Override
        public String url() {
            return this.mUrl;
        }

        @Override
        public long size() {
            return this.mSize;
        }
    }

    public static class ImageContentImpl extends MediaContentImpl implements ImageContent {

        private static final long serialVersionUID = 1472474242071332437L;

        private int mPicType;

        @Override
        public int picType() {
            return mPicType;
        }

        public ImageContentImpl(String imageUrl, long size, int picType) {
            super(MessageContentType.IMAGE, imageUrl, size);

            this.mPicType = picType;
        }

        @Override
        protected JSONObject toJSON() {
            JSONObject json = new JSONObject();
            try {
                json.put(KEY_TYPE, mType.typeValue());
                json.put(KEY_URL, mUrl);
                json.put(KEY_SIZE, mSize);
                json.put(KEY_IMG_TYPE, mPicType);
            } catch (JSONException e) {
                e.printStackTrace();
                json = null;
            }
            return json;
        }

        /**
         * If the flat "url" is empty and a nested "image" object exists, the url, size ("picSize")
         * and picType all come from that object. The nested url may itself be null, yet an object
         * is still built. Otherwise the flat "size" and "picType" are read. toJSON writes the flat
         * form, so a round trip always takes the second path.
         */
        private static ImageContentImpl fromJSON(JSONObject json) {
            ImageContentImpl mc = null;
            if (json != null) {
                String url = json.optString(KEY_URL, null);
                if (TextUtils.isEmpty(url)) {
                    JSONObject imageJson = json.optJSONObject(KEY_IMG);
                    if (imageJson != null) {
                        url = imageJson.optString(KEY_MEDIAURL, null);
                        long size = imageJson.optLong(KEY_IMG_SIZE);
                        int picType = imageJson.optInt(KEY_IMG_TYPE);
                        mc = new ImageContentImpl(url, size, picType);
                    }
                }

                // Reached either when a flat url was present or when no nested object exists; in
                // the second case the url may be null or empty.
                if (mc == null) {
                    long size = json.optLong(KEY_SIZE);
                    int picType = json.optInt(KEY_IMG_TYPE);
                    mc = new ImageContentImpl(url, size, picType);
                }
            }

            return mc;
        }

        @Override
        public int getWidth() {
            int width = 0;
            try {
                MediaInfo mediaInfo = MediaUris.parseMediaId(MediaUris.guessMediaUri(mUrl));
                if (mediaInfo != null) {
                    width = mediaInfo.getWidth();
                }
            } catch (MediaIdEncodingException e) {
                e.printStackTrace();
            }

            return width;
        }

        @Override
        public int getHeight() {
            int height = 0;
            try {
                MediaInfo mediaInfo = MediaUris.parseMediaId(MediaUris.guessMediaUri(mUrl));
                if (mediaInfo != null) {
                    height = mediaInfo.getHeight();
                }
            } catch (MediaIdEncodingException e) {
                e.printStackTrace();
            }

            return height;
        }
    }


    public static class AudioContentImpl extends MediaContentImpl implements AudioContent {

        private static final long serialVersionUID = 3912214483175614952L;

        public long mDuration;

        public List<Integer> mVolumns;

        @Override
        public long duration() {
            return mDuration;
        }

        @Override
        public List<Integer> volumns() {
            return mVolumns;
        }

        /**
         * Audio content always has a size of 0, and toJSON does not write a size.
         */
        public AudioContentImpl(String audioUrl, long duration, List<Integer> volumn) {
            super(MessageContentType.AUDIO, audioUrl, 0);

            this.mDuration = duration;
            this.mVolumns = volumn;
        }

        @Override
        protected JSONObject toJSON() {
            JSONObject json = new JSONObject();
            try {
                json.put(KEY_TYPE, mType.typeValue());
                json.put(KEY_URL, mUrl);
                json.put(KEY_AUD_DURATION, mDuration);
                // Written as a string through toVolumnString, so a null or empty list is stored as
                // "".
                json.put(KEY_AUD_VOLUMNS, toVolumnString(mVolumns));
            } catch (JSONException e) {
                e.printStackTrace();
                json = null;
            }

            return json;
        }

        /**
         * Same precedence as the image reader: the nested "audio" object is used only when the
         * flat url is empty. Both paths turn the volume string back into a list through
         * getVolumnList, so a missing or empty string gives null volumes.
         */
        private static AudioContentImpl fromJSON(JSONObject json) {
            AudioContentImpl mc = null;
            if (json != null) {
                String url = json.optString(KEY_URL, null);
                if (TextUtils.isEmpty(url)) {
                    JSONObject audioJson = json.optJSONObject(KEY_AUD);
                    if (audioJson != null) {
                        url = audioJson.optString(KEY_MEDIAURL, null);
                        long duration = audioJson.optLong(KEY_AUD_DURATION);
                        String volumnString = audioJson.optString(KEY_AUD_VOLUMNS, null);
                        List<Integer> volumns = getVolumnList(volumnString);
                        mc = new AudioContentImpl(url, duration, volumns);
                    }
                }

                if (mc == null) {
                    long duration = json.optLong(KEY_AUD_DURATION);
                    String volumnString = json.optString(KEY_AUD_VOLUMNS, null);
                    List<Integer> volumns = getVolumnList(volumnString);
                    mc = new AudioContentImpl(url, duration, volumns);
                }
            }

            return mc;
        }
    }

    public static class FileContentImpl extends MediaContentImpl implements FileContent {

        private static final long serialVersionUID = 7806888384046015314L;

        @Override
        public String fileName() {
            return mFileName;
        }

        @Override
        public String fileType() {
            return mFileType;
        }

        public String mFileName;

        public String mFileType;

        public FileContentImpl(String fileUrl, long fileSize, String fileName, String fileType) {
            super(MessageContentType.FILE, fileUrl, fileSize);

            this.mFileName = fileName;
            this.mFileType = fileType;
        }

        @Override
        protected JSONObject toJSON() {
            JSONObject json = new JSONObject();
            try {
                json.put(KEY_TYPE, mType.typeValue());
                json.put(KEY_URL, mUrl);
                json.put(KEY_SIZE, mSize);
                json.put(KEY_FILE_NAME, mFileName);
                json.put(KEY_FILE_TYPE, mFileType);
            } catch (JSONException e) {
                e.printStackTrace();
                json = null;
            }
            return json;
        }

        /**
         * Falls back to the nested file object when no url is present.
         */
        private static FileContentImpl fromJSON(JSONObject json) {
            FileContentImpl mc = null;
            if (json != null) {
                String url = json.optString(KEY_URL, null);
                if (TextUtils.isEmpty(url)) {
                    JSONObject fileJson = json.optJSONObject(KEY_FILE);
                    if (fileJson != null) {
                        url = fileJson.optString(KEY_MEDIAURL, null);
                        String name = fileJson.optString(KEY_FILE_NAME, null);
                        String type = fileJson.optString(KEY_FILE_TYPE, null);
                        long size = fileJson.optLong(KEY_FILE_SIZE);

                        return new FileContentImpl(url, size, name, type);
                    }
                }

                // Flat layout, also used when the url is empty and there is no nested object; a
                // missing size reads as 0 and a missing name or type as null.
                long size = json.optLong(KEY_SIZE);
                String name = json.optString(KEY_FILE_NAME, null);
                String type = json.optString(KEY_FILE_TYPE, null);
                mc = new FileContentImpl(url, size, name, type);
            }

            return mc;
        }
    }

    public static class LinkedContentImpl extends MediaContentImpl implements LinkedContent {

        private static final long serialVersionUID = 4805777408688797060L;

        private String mTitle;
        private String mText;
        private String mPicUrl;

        public LinkedContentImpl(String url, String title, String text, String picUrl) {
            // Links carry no size; the url field holds the link target, and the preview image is
            // stored separately in picUrl.
            super(MessageContentType.LINKED, url, 0);

            this.mTitle = title;
            this.mText = text;
            this.mPicUrl = picUrl;
        }

        @Override
        public String title() {
            return mTitle;
        }

        @Override
        public String text() {
            return mText;
        }

        @Override
        public String picUrl() {
            return mPicUrl;
        }

        @Override
        protected JSONObject toJSON() {
            JSONObject json = new JSONObject();
            try {
                json.put(KEY_TYPE, mType.typeValue());
                json.put(KEY_URL, mUrl);
                json.put(KEY_TXT, mText);
                json.put(KEY_LNK_TITLE, mTitle);
                json.put(KEY_LNK_PICURL, mPicUrl);
            } catch (JSONException e) {
                e.printStackTrace();
                json = null;
            }
            return json;
        }

        /**
         * Reads only the flat layout with the same keys toJSON writes; any missing field becomes
         * null, so a round trip keeps all four fields.
         */
        private static LinkedContentImpl fromJSON(JSONObject json) {
            LinkedContentImpl mc = null;
            if (json != null) {
                String url = json.optString(KEY_URL, null);
                String title = json.optString(KEY_LNK_TITLE, null);
                String text = json.optString(KEY_TXT, null);
                String picUrl = json.optString(KEY_LNK_PICURL, null);
                mc = new LinkedContentImpl(url, title, text, picUrl);
            }

            return mc;
        }
    }

    public static class CustomMessageContentImpl extends MediaContentImpl implements CustomMessageContent {
        private static final long serialVersionUID = 1163152746027023042L;
        private int mCustomType;
        private Map<String, String> mExtension;


        public CustomMessageContentImpl(int customType, String fileUrl, long fileSize, Map<String, String> extension) {
            super(MessageContentType.CUSTOM, fileUrl, fileSize);
            this.mCustomType = customType;
            this.mExtension = extension;
        }

        @Override
        public int customType() {
            return mCustomType;
        }

        @Override
        public Map<String, String> extension() {
            return mExtension;
        }

        @Override
        protected JSONObject toJSON() {
            JSONObject json = new JSONObject();
            try {
                json.put(KEY_TYPE, mType.typeValue());
                json.put(KEY_URL, mUrl);
                json.put(KEY_SIZE, mSize);
                json.put(KEY_RAW_CUSTOMTYPE, mCustomType);
                // The extension map is stored through DataUtils.mapToJson; fromJSON reads the same
                // key as a string and rebuilds the map with DataUtils.jsonToMap.
                json.put(KEY_RAW_EXT, DataUtils.mapToJson(mExtension));
            } catch (JSONException e) {
                e.printStackTrace();
                json = null;
            }
            return json;
        }

        private static CustomMessageContentImpl fromJSON(JSONObject json) {
            CustomMessageContentImpl mc = null;
            if (json != null) {
                String url = json.optString(KEY_URL, null);
                long size = json.optLong(KEY_SIZE);
                // A missing "customType" reads as 0; a missing "ext" reads as "" through optString
                // and is passed to DataUtils.jsonToMap as such.
                int customType = json.optInt(KEY_RAW_CUSTOMTYPE, 0);
                String rawExt = json.optString(KEY_RAW_EXT);
                Map<String,String> extension = DataUtils.jsonToMap(rawExt);
                mc = new CustomMessageContentImpl(customType, url, size, extension);
            }

            return mc;
        }
    }

    public static class MultiMessageContentImpl extends MessageContentImpl implements MultiMessageContent {
        private static final long serialVersionUID = -611711908053427807L;
        private List<MessageContent> mContents;

        /**
         * Copies the given elements into its own list, so later changes to mcList do not affect
         * this content; a null list gives an empty one.
         */
        public MultiMessageContentImpl(List<MessageContent> mcList) {
            super(MessageContentType.MULTIPLE);
            mContents = new ArrayList<MessageContent>();
            if (mcList != null) {
                mContents.addAll(mcList);
            }
        }

        public MultiMessageContentImpl() {
            this(null);
        }

        @Override
        public void add(MessageContent content) {
            mContents.add(content);
        }

        @Override
        public void remove(MessageContent content) {
            mContents.remove(content);
        }

        @Override
        public List<MessageContent> contents() {
            return mContents;
        }

        @Override
        public int size() {
            return mContents.size();
        }

        /**
         * Each part is serialized through its own toJSON and placed in order in the "multi" array.
         * Every element must be a MessageContentImpl, or the cast throws ClassCastException, which
         * the JSONException handler does not catch.
         */
        @Override
        protected JSONObject toJSON() {
            if (mContents == null) {
                return null;
            }

            JSONObject object = new JSONObject();
            try {
                JSONArray array = new JSONArray();
                for (MessageContent msg : mContents) {
                    MessageContentImpl mc = (MessageContentImpl) msg;
                    JSONObject json = mc.toJSON();
                    array.put(json);
                }

                object.put(KEY_TYPE, mType.typeValue());
                object.put(KEY_MULTI, array);
            } catch (JSONException e) {
                e.printStackTrace();
                object = null;
            }

            return object;
        }

        /**
         * Returns null when there is no "multi" array, and an empty multi content when the array
         * is empty. Array entries that are not JSON objects give a null contentJson and so become
         * UNKNOWN parts, so the part count always matches the array length.
         */
        private static MultiMessageContentImpl fromJSON(JSONObject json) {

            MultiMessageContentImpl mc = null;
            if (json != null) {
                JSONArray array = json.optJSONArray(KEY_MULTI);
                if (array != null) {
                    int size = array.length();

                    List<MessageContent> mcList = new ArrayList<MessageContent>();
                    for (int i = 0; i < size; ++i) {
                        JSONObject contentJson = array.optJSONObject(i);
                        // Parts without their own "tp" are treated as CUSTOM content. A part whose
                        // "tp" is MULTIPLE is parsed recursively, as a nested multi content.
                        MessageContent content = MessageContentImpl.parseFromJSON(MessageContentType.CUSTOM.typeValue(), contentJson);
                        mcList.add(content);
                    }

                    mc = new MultiMessageContentImpl(mcList);
                }
            }

            return mc;
        }
    }
}
