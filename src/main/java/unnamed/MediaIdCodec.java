/*
 * Converts media descriptions to and from string ids, and builds file paths and full URLs from
 * them. encode packs a MediaInfo with MediaIdPacker and then applies KeyedCodec with the fixed
 * key; decode runs the same two steps in reverse. Both wrap IOException in
 * MediaIdEncodingException. buildUrl decodes the id to learn its type, size and burn flag, then
 * joins a prefix with the path from buildPath. One shared instance holds the prefixes, and
 * configure replaces them.
 */
package unnamed;

import android.content.Context;

import com.alibaba.doraemon.Doraemon;
import com.selrovel.protocol.media.MediaIdEncodingException;

import java.io.File;
import java.io.IOException;

public class MediaIdCodec {
   
	private static final MediaIdCodec    instance = new MediaIdCodec();
	
    /**
     * Default prefix for media that are not burned. mediaUrlPrefix() prefers the files/media.txt
     * setting over this value.
     */
    private String mediaUrlPrefix = "http://media.example/media/";
    private String privateMediaUrlPrefix = "http://api.example/developer/private/";
    
    /**
     * encode and decode must use the same key, since both pass it to KeyedCodec.
     */
    private int encodeKey = 11;
    
    

    /**
     * Get MediaIdCodec singleton
     *
     * @return MediaIdCodec
     */
    public static MediaIdCodec getInstance() {
        return instance;
    }

    /**
     * Configure the media url prefix
     */
    public static MediaIdCodec configure(String mediaUrl, String privateMediaUrl){
    	instance.mediaUrlPrefix = mediaUrl;
    	instance.privateMediaUrlPrefix = privateMediaUrl;
    	return instance;
    }

    /**
     * Encode MediaInfo into mediaId
     *
     * @return encoded
     */
    public String encode(MediaInfo mediaId) throws MediaIdEncodingException {
        try {
        	MediaIdPacker packer = new MediaIdPacker();
            byte[] bytes = packer.pack(mediaId);
            return KeyedCodec.encode(bytes, encodeKey);
        } catch (IOException e) {
            throw new MediaIdEncodingException(e);
        }
    }

    /**
     * Decode mediaId into MediaInfo
     *
     * @return MediaInfo
     */
    public MediaInfo decode(String mediaId) throws MediaIdEncodingException {
        try {
            byte[] rawBytes = KeyedCodec.decode(mediaId, encodeKey);
            MediaIdUnpacker packer = new MediaIdUnpacker(rawBytes);
            return packer.unpack();
        } catch (IOException e) {
            throw new MediaIdEncodingException(e);
        }
    }

   /**
    * Build full url of a mediaId
    */
    public String buildUrl(String mediaId, String thumbSize, boolean hdFlag, boolean isWebp) throws MediaIdEncodingException {
        MediaInfo mediaIdObj = decode(mediaId);
        // Burned media always use the configured private prefix. Other media read the prefix
        // setting again on each call. The "_.webp" suffix goes after the whole path, extension
        // included.
        return mediaIdObj.isBurn() ? privateMediaUrlPrefix + buildPath(mediaIdObj, mediaId, thumbSize, hdFlag) + (isWebp ? "_.webp" : "") : mediaUrlPrefix() + buildPath(mediaIdObj, mediaId, thumbSize, hdFlag) + (isWebp ? "_.webp" : "");
    }

    /**
     * The setting files/media.txt, when there, holds the media url prefix (as files/hosts.txt holds the servers)
     */
    private String mediaUrlPrefix() {
        Context context = Doraemon.getContext();
        // The configured prefix is used when there is no application context, or when the setting
        // file is missing or fails to read (read returns null). A present file is trimmed, so an
        // empty file yields an empty prefix.
        byte[] setting = context == null ? null : new FileStore(new File(context.getFilesDir(), "media.txt")).read();
        return setting == null ? mediaUrlPrefix : new String(setting).trim();
    }

    /**
     * Build file path of a mediaId
     */
    public String buildPath(MediaInfo mediaIdObj, String mediaId, String thumbSize) throws MediaIdEncodingException {
    	return this.buildPath(mediaIdObj, mediaId, thumbSize, false);
    }
    
    /**
     * Build file path of a mediaId
     */
    public String buildPath(MediaInfo mediaIdObj, String mediaId, String thumbSize, boolean hdFlag) throws MediaIdEncodingException {
        // A null id is rebuilt from the object, so a caller holding only a MediaInfo still gets a
        // path.
        if (mediaId == null) {
        	mediaId = encode(mediaIdObj);
        }
        String type = mediaIdObj.getMediaType().name().toLowerCase();
        // The extension is the part of the lowercased type name after its last underscore, so
        // IMAGE_JPG gives "jpg". A name with no underscore is used whole.
        String ext = type.substring(type.lastIndexOf("_") + 1);
        if (type.startsWith("image")){
        	String thumb;
            if (thumbSize!=null && thumbSize.length()>0) {
                thumb = "." + thumbSize;
            } else {
                thumb = "";
            }
            String hd = hdFlag ? "_hd" : "";
            // Example: id "abc", a 640x480 jpg, thumb "120x120" and hd off give
            // "abc_640_480.120x120.jpg". Burned, the same input gives
            // "abc.tfsprivate_640_480.120x120.jpg". hd inserts "_hd" right after the id. Width
            // comes before height.
            return mediaIdObj.isBurn() ? mediaId + hd + ".tfsprivate_" + mediaIdObj.getWidth() + "_" + mediaIdObj.getHeight() + thumb + "." + ext: mediaId + hd + "_" + mediaIdObj.getWidth() + "_" + mediaIdObj.getHeight() + thumb + "." + ext;
        }else{
        	// Non-image types take no size, thumb or hd part: just the id, an optional
        	// ".tfsprivate" marker and the extension.
        	return mediaIdObj.isBurn() ? mediaId + ".tfsprivate." + ext: mediaId + "." + ext;
        }
    }
}
