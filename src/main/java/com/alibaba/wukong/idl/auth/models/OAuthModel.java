/*
 * Holds the result handed to the login, loginBySms, loginWithToken and refreshToken handlers of
 * OAuthIService, filled field by field through decode.
 */
package com.alibaba.wukong.idl.auth.models;

import unnamed.Decodable;
import unnamed.FieldIndex;

public final class OAuthModel implements Decodable {

    @FieldIndex(index = 1)
    public String accessToken;

    @FieldIndex(index = 2)
    public String refreshToken;

    @FieldIndex(index = 3)
    public Long expertIn;

    @FieldIndex(index = 4)
    public String cmd;

    @FieldIndex(index = 5)
    public Long openId;

    @Override
    public void decode(int index, Object value) {
        // Indexes 1 to 5 match the annotated fields and any other index is ignored. expertIn and
        // openId need boxed Long values, so an Integer fails the cast.
        switch (index) {
            case 1:
                accessToken = (String) value;
                break;
            case 2:
                refreshToken = (String) value;
                break;
            case 3:
                expertIn = (Long) value;
                break;
            case 4:
                cmd = (String) value;
                break;
            case 5:
                openId = (Long) value;
                break;
        }
    }
}
