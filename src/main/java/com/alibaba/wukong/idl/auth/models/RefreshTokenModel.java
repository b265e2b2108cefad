/*
 * Carries the input of OAuthIService.refreshToken: a refresh token plus appKey and deviceId, each
 * set by index through decode.
 */
package com.alibaba.wukong.idl.auth.models;

import unnamed.Decodable;
import unnamed.FieldIndex;

public final class RefreshTokenModel implements Decodable {

    @FieldIndex(index = 1)
    public String refreshToken;

    @FieldIndex(index = 2)
    public String appKey;

    @FieldIndex(index = 3)
    public String deviceId;

    @Override
    public void decode(int index, Object value) {
        // Only indexes 1 to 3 set a field and other indexes are dropped silently. Every value must
        // be a String or null.
        switch (index) {
            case 1:
                refreshToken = (String) value;
                break;
            case 2:
                appKey = (String) value;
                break;
            case 3:
                deviceId = (String) value;
                break;
        }
    }
}
