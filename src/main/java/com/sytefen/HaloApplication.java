/*
 * Sets up process-wide services when the app starts and keeps the running application reachable
 * through a static instance. onCreate initializes Doraemon with a WebP image decoder, launches the
 * IM engine and auto-logs-in with stored auth info, builds settings and preferences, then wraps
 * the audio artifact with a sample converter. The server time offset is read once at startup,
 * while the audio manager is fetched lazily.
 */
package com.sytefen;

import android.app.Application;
import android.media.AudioManager;

import com.alibaba.bee.DBManager;
import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.audio.AudioMagician;
import com.alibaba.doraemon.audio.SampleConverter;
import com.alibaba.doraemon.image.ImageMagician;
import com.alibaba.wukong.AuthConstants;
import com.alibaba.wukong.auth.AuthInfo;
import com.alibaba.wukong.auth.AuthService;
import com.alibaba.wukong.im.IMEngine;
import com.amap.api.location.AMapLocation;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.sytefen.util.SingleAudioMagician;

import unnamed.AppComponent;
import unnamed.WebpImageDecoder;
import unnamed.Constants3;
import unnamed.FontManager;
import unnamed.AppPreferences;

public class HaloApplication extends Application {

    /**
     * Stays null until onCreate runs.
     */
    private static HaloApplication instance;
    private ImageMagician imageMagician;

    private SingleAudioMagician singleAudioMagician;
    private AppComponent settings;
    private AudioManager audioManager;
    private long serverTimeOffset;
    private AMapLocation lastLocation;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any other setup so code run by the later steps can already reach the
        // application through getInstance.
        instance = this;

        // Must run before the getArtifact calls below, which read artifacts that Doraemon.init
        // provides.
        initDoraemon();
        initImEngine();
        settings = AppComponent.create(this);
        AppPreferences.getInstance(this);
        imageMagician = (ImageMagician) Doraemon.getArtifact("IMAGE");
        AudioMagician audioMagician = (AudioMagician) Doraemon.getArtifact("AUDIO");
        audioMagician.setSampleConverter(new SampleConverter() {
            @Override
            public Integer convertTo(Integer sample) {
                // Divides in integers first, then takes the natural log: a sample of 240 gives
                // 240/120 = 2, 20 × ln 2 ≈ 13.86, truncated to 13; any sample under 120 gives
                // log(0), which casts to Integer.MIN_VALUE.
                int db = (int) (20 * Math.log(sample / 120));
                return db;
            }
        });

        singleAudioMagician = SingleAudioMagician.getInstance(audioMagician);
        FontManager.init(this);
        UmengUpdateAgent.update(this);
        MobclickAgent.updateOnlineConfig(this);

        // Read only here, so later changes to the stored offset take effect on the next start.
        serverTimeOffset = AppPreferences.getInstance(this).getDiffTime();
    }

    private void initDoraemon() {
        Doraemon.init(this);
        ((ImageMagician)Doraemon.getArtifact("IMAGE")).setDecoder(this, new WebpImageDecoder());
    }

    public ImageMagician getImageMagician() {
        return imageMagician;
    }

    public boolean isDebug() {
        return false;
    }

    public static HaloApplication getInstance() {
        return instance;
    }

    public void initImEngine() {
        IMEngine.launch(this);
        IMEngine.setEnvironment(AuthConstants.Environment.ONLINE);
        IMEngine.setUserAvailable(true);
        IMEngine.getIMService(DBManager.class).setCryptEnabled(true);

        AuthInfo authInfo = AuthService.getInstance().latestAuthInfo();
        // Auto-login happens only when an earlier session left auth info behind.
        if (authInfo != null) {
            AuthService.getInstance().autoLogin(authInfo.getOpenId());
        }
    }

    public void initAvatarPath() {
        // Only takes effect when a caller invokes this method, since onCreate does not.
        Constants3.sCachedValue = getFilesDir().getAbsolutePath() + "/avatar.png";
    }

    public AppComponent getSettings() {
        return settings;
    }

    public SingleAudioMagician getAudioMagician() {
        return singleAudioMagician;
    }

    public void setLastLocation(AMapLocation mapLocation) {
        this.lastLocation = mapLocation;
    }

    public AMapLocation getLastLocation() {
        return lastLocation;
    }

    public AudioManager getAudioManager() {
        // Looked up on first use and cached for later calls.
        if(audioManager == null) {
            audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        }

        return audioManager;
    }

    public long getServerTimeOffset() {
        return serverTimeOffset;
    }
}
