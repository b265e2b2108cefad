/*
 * Request filter that adds the header "dt: p" to each outgoing request it is given. It is a lazily
 * created singleton that CallbackRequestHandler registers on every handler.
 */
package unnamed;

import com.selrovel.idl.client.RequestContext;
import com.selrovel.idl.client.RequestFilter;

/**
 * 统一请求头
 */
public class DefaultRequestFilter implements RequestFilter {
	
  private static DefaultRequestFilter instance;  

	/**
	 * Creates the instance on first use and returns that one instance afterwards.
	 */
	public static DefaultRequestFilter getInstance() {
		if(instance == null) {
			instance = new DefaultRequestFilter();
		}
		return instance;
	}
	
	private DefaultRequestFilter() {
		//forbiden
	}

	@Override
	public void filter(RequestContext context) {
		context.getRequestBuilder().addHeader("dt", "p");
	}

}
