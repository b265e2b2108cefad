/*
 * Lists the media kinds the protocol can encode, each paired with a fixed integer code, and
 * converts in both directions: getValue gives a constant's code and getMediaType maps a code back
 * to its constant. Codes run from 0 to 27 with no gaps.
 */
package com.selrovel.protocol.media;

public enum MediaType {
	IMAGE_JPG(0),
	IMAGE_GIF(1),
	IMAGE_PNG(2),
	IMAGE_BMP(3),
	AUDIO_AMR(4),
	AUDIO_MP3(5),
	VIDEO_MP4(6),
	AUDIO_WAV(7),
	NORMAL_FILE(8),
	OFFICE_DOC(9),
	OFFICE_DOCX(10),
	OFFICE_XLS(11),
	OFFICE_XLSX(12),
	OFFICE_PPT(13),
	OFFICE_PPTX(14),
	NORMAL_ZIP(15),
	NORMAL_PDF(16),
	NORMAL_RAR(17),
	NORMAL_PSD(18),
	NORMAL_AI(19),
	NORMAL_TXT(20),
	VIDEO_AVI(21),
	VIDEO_RMVB(22),
	VIDEO_RM(23),
	VIDEO_MPG(24),
	VIDEO_WMV(25),
	VIDEO_MKV(26),
	VIDEO_VOB(27);

	/**
	 * The wire code comes from the constructor argument, not from ordinal(), so reordering the
	 * constants leaves it unchanged.
	 */
	private int value;
	
	MediaType(int value){
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}
	
	/**
	 * The explicit switch must be updated together with any new constant; for example, 16 yields
	 * NORMAL_PDF.
	 */
	public static MediaType getMediaType(int value) throws MediaIdEncodingException{
		MediaType type;
		
		switch (value) {
		case 0:
			type = IMAGE_JPG;break;
		case 1:
			type = IMAGE_GIF;break;
		case 2:
			type = IMAGE_PNG;break;
		case 3:
			type = IMAGE_BMP;break;
		case 4:
			type = AUDIO_AMR;break;
		case 5:
			type = AUDIO_MP3;break;
		case 6:
			type = VIDEO_MP4;break;
		case 7:
			type = AUDIO_WAV;break;
		case 8:
			type = NORMAL_FILE;break;
		case 9:
			type = OFFICE_DOC;break;
		case 10:
			type = OFFICE_DOCX;break;
		case 11:
			type = OFFICE_XLS;break;
		case 12:
			type = OFFICE_XLSX;break;
		case 13:
			type = OFFICE_PPT;break;
		case 14:
			type = OFFICE_PPTX;break;
		case 15:
			type = NORMAL_ZIP;break;
		case 16:
			type = NORMAL_PDF;break;
		case 17:
			type = NORMAL_RAR;break;
		case 18:
			type = NORMAL_PSD;break;
		case 19:
			type = NORMAL_AI;break;
		case 20:
			type = NORMAL_TXT;break;
		case 21:
			type = VIDEO_AVI;break;	
		case 22:
			type = VIDEO_RMVB;break;	
		case 23:
			type = VIDEO_RM;break;	
		case 24:
			type = VIDEO_MPG;break;	
		case 25:
			type = VIDEO_WMV;break;	
		case 26:
			type = VIDEO_MKV;break;	
		case 27:
			type = VIDEO_VOB;break;
		// Any code outside 0 to 27, including negative numbers, is rejected with a checked
		// exception, not a null result.
		default:
			throw new MediaIdEncodingException("Unsupported media type: " + value);
		}
		
		return type;
	}
}
