package com.alibaba.wukong.idl.im.models;

import java.util.List;
import java.util.Map;

import unnamed.Decodable;
import unnamed.FieldIndex;

public final class ContentModel implements Decodable {

    @FieldIndex(index=1)
    public Integer contentType;
    @FieldIndex(index=2)
    public TextContentModel textContent;
    @FieldIndex(index=3)
    public PhotoContentModel photoContent;
    @FieldIndex(index=4)
    public AudioContentModel audioContent;
    @FieldIndex(index=5)
    public FileContentModel fileContent;
    @FieldIndex(index=6)
    public List<AttachmentModel> attachments;
    @FieldIndex(index=7)
    public Map<String,String> atOpenIds;

    @Override
    public void decode(int index, Object value) {
        switch(index) {
        case 1:
            contentType = (Integer)value;
            break;
        case 2:
            textContent = (TextContentModel)value;
            break;
        case 3:
            photoContent = (PhotoContentModel)value;
            break;
        case 4:
            audioContent = (AudioContentModel)value;
            break;
        case 5:
            fileContent = (FileContentModel)value;
            break;
        case 6:
            attachments = (List<AttachmentModel>)value;
            break;
        case 7:
            atOpenIds = (Map<String,String>)value;
            break;
        default:
            break;
        }
    }
}
