/*
 * Carries the input of OAuthIService.loginWithToken; decode fills its four String fields by field
 * index.
 */
package com.alibaba.wukong.idl.auth.models;

import unnamed.Decodable;
import unnamed.FieldIndex;

public final class TokenLoginModel implements Decodable {

    @FieldIndex(index = 1)
    public String domain;

    @FieldIndex(index = 2)
    public String appKey;

    @FieldIndex(index = 3)
    public String deviceId;

    @FieldIndex(index = 4)
    public String secretToken;

    @Override
    public void decode(int index, Object value) {
        // Case numbers follow the @FieldIndex order, which puts domain at 1 rather than the
        // org-first layout of LoginModel. Unknown indexes are ignored.
        switch (index) {
            case 1:
                domain = (String) value;
                break;
            case 2:
                appKey = (String) value;
                break;
            case 3:
                deviceId = (String) value;
                break;
            case 4:
                secretToken = (String) value;
                break;
        }
    }
}
