/*
 * Holds the signed-in user's identity and auth status and exposes them through the AuthInfo
 * getters; status starts as OFFLINE.
 */
package unnamed;

import com.alibaba.wukong.auth.AuthInfo;

public class UserInfo implements AuthInfo {
    public long openId;
    public String domain;
    public String nickname;
    public String cmd;
    public String mobile;
    public AuthStatus status = AuthStatus.OFFLINE;

    @Override
    public long getOpenId() {
        return openId;
    }

    @Override
    public String getDomain() {
        return domain;
    }

    @Override
    public String getNickname() {
        return nickname;
    }

    @Override
    public String getCmd() {
        return cmd;
    }

    @Override
    public AuthStatus getStatus() {
        return status;
    }

    @Override
    public String getMobile() {
        return mobile;
    }

    /**
     * Returns every field to its initial value, so a reset object matches a newly built one and
     * can be reused after logout.
     */
    public void reset(){
        openId = 0;
        domain = null;
        nickname = null;
        cmd = null;
        mobile = null;
        status = AuthStatus.OFFLINE;
    }
}
