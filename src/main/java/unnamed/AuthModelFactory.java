/*
 * Builds the request models for token login, login, token refresh and SMS request by copying
 * fields from the caller's parameter objects and adding a device id obtained from the given
 * Context. It also offers a lenient integer parser that never throws.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.wukong.auth.AuthParam;
import com.alibaba.wukong.auth.LoginParam;
import com.alibaba.wukong.auth.SmsParam;
import com.alibaba.wukong.idl.auth.models.LoginModel;
import com.alibaba.wukong.idl.auth.models.RefreshTokenModel;
import com.alibaba.wukong.idl.auth.models.SmsRequestModel;
import com.alibaba.wukong.idl.auth.models.TokenLoginModel;

public class AuthModelFactory {

    public static TokenLoginModel toTokenLoginModel(LoginParam loginParam, Context context) {
        TokenLoginModel model = new TokenLoginModel();
        model.domain = loginParam.domain;
        model.appKey = loginParam.appKey;
        model.secretToken = loginParam.secretToken;

        // Each model built here gets its deviceId from DeviceIdUtil using the passed Context, not
        // from the parameter object.
        model.deviceId = DeviceIdUtil.getDeviceId(context);
        return model;
    }

    public static LoginModel toLoginModel(AuthParam authParam, Context context, boolean withRegister) {
        LoginModel model = new LoginModel();
        model.org = authParam.org;
        model.domain = authParam.domain;
        model.openId = authParam.openId;
        model.openSecret = authParam.openSecret;
        model.appKey = authParam.appKey;
        model.appSecret = authParam.appSecret;

        model.deviceId = DeviceIdUtil.getDeviceId(context);

        // withRegister is taken from the method argument, not from AuthParam.
        model.withRegister = withRegister;

        return model;
    }

    public static RefreshTokenModel toRefreshTokenModel(String refreshToken, String appKey, Context context) {
        RefreshTokenModel model = new RefreshTokenModel();
        model.refreshToken = refreshToken;
        model.appKey = appKey;

        model.deviceId = DeviceIdUtil.getDeviceId(context);
        return model;
    }

    public static SmsRequestModel toSmsRequestModel(SmsParam smsParam, Context context) {
        SmsRequestModel model = new SmsRequestModel();
        model.org = smsParam.org;
        model.domain = smsParam.domain;
        model.appKey = smsParam.appKey;
        model.appSecret = smsParam.appSecret;

        model.code = smsParam.code;
        model.mobile = smsParam.mobile;

        model.deviceId = DeviceIdUtil.getDeviceId(context);
        return model;
    }

    /**
     * Returns 0 for null, empty or non-numeric text and for values outside int range, because
     * parseInt throws NumberFormatException then; e.g. "42" gives 42, " 42" gives 0, "4x" gives 0
     * and "3000000000" gives 0.
     */
    public static int parseIntOrZero(String intString) {
        if (TextUtils.isEmpty(intString)) {
            return 0;
        }

        int result = 0;
        try {
            result = Integer.parseInt(intString);
        } catch (NumberFormatException e) {
            result = 0;
        }

        return result;
    }

}
