package unnamed;

import com.selrovel.protocol.media.MediaIdEncodingException;
import com.selrovel.protocol.media.MediaType;

/**
 * Convert between MediaId uris and http uris
 */
public class MediaUris {

	/**
	 * The mediaId uri format start with @
	 */
	public static boolean isMediaId(String mediaId){
		// Null, "@" alone, and strings not starting with "@" after trimming are not mediaId uris.
		return mediaId!=null && mediaId.trim().startsWith("@") && mediaId.length()>1;
	}
	
	/**
	 * Resolve mediaId uri and replace them into http urls.
	 */
	public static String resolveUrl(String mediaId, boolean urlOrMediaId) throws MediaIdEncodingException{
		// Non-mediaId input, and any call with urlOrMediaId false, returns mediaId unchanged. Any
		// failure is rethrown keeping only its message.
		if (urlOrMediaId && isMediaId(mediaId)){
			//mediaId uri format start with @
			try {
				mediaId = MediaIdCodec.getInstance().buildUrl(mediaId.substring(1), null, false, false);
			} catch (Throwable e) {
				throw new MediaIdEncodingException(e.getMessage());
			}
		}
		return mediaId;
	}
	
	/**
	 * Apply image service params to mediaId uri, only for image types
	 * 
	 * images params: s=120&webp 
	 */
	public static String applyImageParams(String mediaId, String params) throws MediaIdEncodingException{
		// Returns a path without the url prefix. E.g. "@abc" for a jpg of 80x60 with params
		// "s=120&webp" gives "abc_80_60.120.jpg_.webp".
		if (isMediaId(mediaId)){
			//mediaId uri format start with @
			String mediaIdSpec = mediaId.substring(1);
			MediaIdCodec codec = MediaIdCodec.getInstance();
			MediaInfo mediaIdObj = codec.decode(mediaIdSpec);
			boolean webp = false;
			String thumbs = null;
			// Params are ignored for non-image types. A later "s=" pair overrides an earlier one,
			// and a bare "s=" is skipped.
			if (params!=null && mediaIdObj.getMediaType().toString().startsWith("IMAGE")){
				String[] pairs = params.split("&");
				for (String pair: pairs){
					if (pair.length()>2 && pair.startsWith("s=")){
						thumbs = pair.substring(pair.indexOf("s=")+2);
					}else if ("webp".equalsIgnoreCase(pair)){
						webp = true;
					}
				}
			}
			String url = codec.buildPath(mediaIdObj, mediaIdSpec, thumbs);
			if (webp){
				mediaId = url + "_.webp";
			}else{
				mediaId = url;
			}
		}
		return mediaId;
	}
	
	/**
	 * Check if the mediaId is designated type
	 * 
	 * @return isType
	 */
	public static boolean isMediaType(String mediaId, MediaType expectType) throws MediaIdEncodingException{
		// Returns false without decoding when no type is expected or the input is not a mediaId
		// uri. Decode failures are rethrown.
		if (expectType == null ||!isMediaId(mediaId))
			return false;
		boolean isType;
		try {
			MediaIdCodec codec = MediaIdCodec.getInstance();
			MediaType actType = codec.decode(mediaId.substring(1)).getMediaType();
			isType = actType.equals(expectType);
		} catch (Throwable ex) {
			throw new MediaIdEncodingException(ex);
		}
		return isType;
	}

	/**
	 * Check if the mediaId is designated type
	 * 
	 * @return isType
	 */
	public static boolean isMediaType(MediaInfo mediaId, MediaType expectType) throws MediaIdEncodingException{
		if (expectType == null || mediaId == null ||
				mediaId.getMediaType() == null)
			return false;
		return mediaId.getMediaType().equals(expectType);
	}	
	
	/**
	 * Convert the mediaId uri, such as @xxxxxx, into full url
	 * 
	 * If the uri is not a mediaId uri it will be unchanged
	 */
	public static String toUrl(String uri) throws MediaIdEncodingException{
		return toThumbUrl(uri, null, false);
	}
	
	
	/**
	 * Convert the mediaId uri, such as @xxxxxx, into full url of the given thumb size
	 * 
	 * If the uri is not a mediaId uri it will be unchanged
	 */
	public static String toThumbUrl(String uri, String thumbSize, boolean isWebp)
			throws MediaIdEncodingException {

		if (isMediaId(uri)) {
			
			try {
				uri = MediaIdCodec.getInstance().buildUrl(uri.substring(1),
						thumbSize, false, isWebp);
			} catch (Throwable e) {
				throw new MediaIdEncodingException(e);
			}
		}

		return uri;
	}
	
		
	/**
	 * Convert the mediaId object into mediaId uri, such as: @xxxxxx
	 */
	public static String toMediaUri(MediaInfo mediaId) throws MediaIdEncodingException{
		if (mediaId!=null){
			// A fresh codec gives the same result here, since encoding uses neither url prefix.
			MediaIdCodec codec = new MediaIdCodec();
			return "@" + codec.encode(mediaId);
		}else{
			throw new MediaIdEncodingException("mediaId object empty");
		}
    }
    
    /**
     * Convert the mediaId object into file path, such as: xxxxxx_wwww_hhhh.jpg
     * 
     * if the externalId is not a mediaId uri, the id is encoded from the object
     */
    public static String toUri(MediaInfo mediaId, String externalId) throws MediaIdEncodingException{
        // externalId supplies the id only when it is a mediaId uri. Otherwise the id is re-encoded
        // from the object.
        if (isMediaId(externalId)){
            return MediaIdCodec.getInstance().buildPath(mediaId, externalId.substring(1), null);
        }else{
            return MediaIdCodec.getInstance().buildPath(mediaId, null, null);
        }
    }

    /**
     * Normalize the uri into file path, such as: xxxxxx_wwww_hhhh.jpg
     * 
     * If the uri is not a mediaId uri it will be unchanged
     */
    public static String normalizeUri(String mediaId) throws MediaIdEncodingException{
        if (isMediaId(mediaId)){
            //mediaId uri format start with @
            String mediaIdSpec = mediaId.substring(1);
            MediaInfo mediaIdObj = MediaIdCodec.getInstance().decode(mediaIdSpec);
            mediaId = MediaIdCodec.getInstance().buildPath(mediaIdObj, mediaIdSpec, null);
        }
        return mediaId;
    }
    
    /**
     * Parse the mediaId uri into mediaId object
     * 
     * @return MediaInfo
     */
    public static MediaInfo parseMediaId(String mediaId) throws MediaIdEncodingException{
    	MediaInfo mediaIdObj;
    	// Non-mediaId input yields null instead of an exception.
    	if (!isMediaId(mediaId)){
    		mediaIdObj = null;
    	}else{
			try {
				MediaIdCodec codec = MediaIdCodec.getInstance();
				mediaIdObj = codec.decode(mediaId.substring(1));
			} catch (Throwable e) {
				throw new MediaIdEncodingException(e);
    		}
    	}
    	return mediaIdObj;
    }
    
    /**
     * Convert the mediaId into static uri, a gif becomes a jpg
     */
    public static String toStaticUri(String mediaId) throws MediaIdEncodingException{
    	if (isMediaId(mediaId)){
        	//mediaId uri format start with @
        	String mediaIdSpec = mediaId.substring(1);
			MediaIdCodec codec = MediaIdCodec.getInstance();
        	MediaInfo mediaIdObj = codec.decode(mediaIdSpec);
        	//not a gif
        	if (!isMediaType(mediaIdObj, MediaType.IMAGE_GIF)){
        		// Non-gif ids are re-encoded from the decoded object rather than reusing the given
        		// text.
        		mediaId = toUri(mediaIdObj, null);
        	}else{
            	//gif: use the jpg with the same sequence and size
                MediaInfo thumbObj = new MediaInfo(MediaType.IMAGE_JPG);
                // Burn is carried over too, so a burned gif gives a ".tfsprivate" jpg path.
                thumbObj.setBurn(mediaIdObj.isBurn());
                thumbObj.setHeight(mediaIdObj.getHeight());
                thumbObj.setSequence(mediaIdObj.getSequence());
                thumbObj.setWidth(mediaIdObj.getWidth());
                
                mediaId = toUri(thumbObj, null);
        	}
        }
        return mediaId;
    }
    
    /**
     * Convert the mediaId into static or thumb url, a gif becomes a jpg
     */
    public static String toStaticUrl(String mediaId, String thumbsizes, boolean isWebp) throws MediaIdEncodingException{
    	if (isMediaId(mediaId)){
        	//mediaId uri format start with @
        	String mediaIdSpec = mediaId.substring(1);
			MediaIdCodec codec = MediaIdCodec.getInstance();
        	MediaInfo mediaIdObj = codec.decode(mediaIdSpec);
        	//not a gif
        	if (!isMediaType(mediaIdObj, MediaType.IMAGE_GIF)){
        		// Non-gif ids keep their original text instead of being re-encoded.
        		mediaId = toThumbUrl(mediaId, thumbsizes, isWebp);
        	}else{
                //gif: use the jpg with the same sequence and size
                MediaInfo thumbObj = new MediaInfo(MediaType.IMAGE_JPG);
                // Burn is carried over, so a burned gif still resolves under the private prefix.
                thumbObj.setBurn(mediaIdObj.isBurn());
                thumbObj.setHeight(mediaIdObj.getHeight());
                thumbObj.setSequence(mediaIdObj.getSequence());
                thumbObj.setWidth(mediaIdObj.getWidth());
                
            	String thumb = MediaIdCodec.getInstance().encode(thumbObj);
                mediaId = toThumbUrl("@" + thumb, thumbsizes, isWebp);
        	}
        }
        return mediaId;
    }
    
    /**
     * Guess the real mediaId uri, if the uri not start with @
     */
    public static String guessMediaUri(String uri){
    	// Reverses a built url. E.g. ".../abc_120_80.jpg": "jpg" names IMAGE_JPG, so the two
    	// trailing "_" parts are stripped, giving "@abc".
    	if (!isMediaId(uri)){
    		int idx = uri.lastIndexOf(".");
    		// Only runs when the last dot lies past index 7 and is not the final character.
    		if (idx>7 && idx < uri.length()-1){
    			String postfix = uri.substring(idx+1);
    			String type = "image_" + postfix;
    			type = type.toUpperCase();
    			MediaType mType = null;
    			try{
    				mType = MediaType.valueOf(type);
    			}catch(Throwable e){
    			}
    			
    			// The dot must follow the last slash, so it belongs to the file name.
    			int slashIdx = uri.lastIndexOf("/");
    			if (slashIdx < idx){
    				String mediaUri;
    				if (mType!=null){
    					String name = uri.substring(slashIdx+1, idx);
    					//strip the trailing _{width}_{height}
    					for(int i=0;i<2;i++) {
	    					int idx2 = name.lastIndexOf("_");
	    					// Fewer than two underscores, or one at the start of the name, leaves
	    					// the uri unchanged.
	    					if (idx2<=0){
	    						return uri;
	    					}else{
	    						name = name.substring(0, idx2);
	    					}
    					}
    					mediaUri = "@" + name;
    				}else{
    					// Unknown extensions leave mType null, and the whole file stem becomes the
    					// id.
    					mediaUri = "@" + uri.substring(slashIdx+1, idx);
    				}
    				
    				//keep the guess only if it builds back to the same url
    				try{
    					// An undecodable guess raises MediaIdEncodingException here, and the uri
    					// is returned unchanged.
    					String realUri = MediaUris.toUrl(mediaUri);
    					if (uri.equals(realUri)){
    						uri = mediaUri;
    					}
    				}catch(MediaIdEncodingException e){
    				}
    			}
    		}
    	}
    	return uri;
    }
    
    /**
     * Configure the urls
     */
    public static void configure(String format1, String format2){
    	// format1 becomes the public media prefix and format2 the private one, on the shared codec
    	// only.
    	MediaIdCodec.configure(format1, format2);
    }
}
