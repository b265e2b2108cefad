package unnamed;

import java.util.List;

/**
 * @todo 配置监听 {@link ConfigManager} 拉取配置
 */
public abstract class ConfigBusiness extends BaseModule implements ResponseListener {

    /**
     * Base for modules that register with ConfigManager to receive the named config values they
     * ask for and the raw sync responses.
     */
    public ConfigBusiness(AppRuntime aRuntime) {

        super(aRuntime);
    }

    /**
     * @todo 获取配置名字
     */
    public List<String> getConfigNames() {
        // Returning null or an empty list means applyConfigs never calls onConfigUpdate on this
        // business.
        return null;
    }

    /**
     * @todo 获取配置内容
     */
    public void onConfigUpdate(String configurationName, String aConfiguration) {

    }

    /**
     * @todo 监听返回
     */
    @Override
    public void onResponse(String aResponse) {

    }
}
