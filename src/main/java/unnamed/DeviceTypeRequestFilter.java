/*
 * Lazily created shared request filter whose private constructor leaves getInstance as the only
 * source; filter adds the header through the request builder of each context it is given.
 */
package unnamed;

import com.selrovel.idl.client.RequestContext;
import com.selrovel.idl.client.RequestFilter;

/**
 * 请求过滤器, 为每个请求设置 dt=p
 */
public class DeviceTypeRequestFilter implements RequestFilter {

    private static DeviceTypeRequestFilter instance;

    public static DeviceTypeRequestFilter getInstance() {
        if (instance == null) {
            instance = new DeviceTypeRequestFilter();
        }
        return instance;
    }

    @Override
    public void filter(RequestContext context) {
        context.getRequestBuilder().addHeader("dt", "p");
    }

    private DeviceTypeRequestFilter() {
    }

}
