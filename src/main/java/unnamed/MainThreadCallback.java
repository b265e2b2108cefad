/*
 * Moves request-handler callbacks onto the main thread: success and error notices from the base
 * handler are posted through a Handler on the main looper, where subclasses receive onResult or
 * onFailure. Each instance adds the device-type filter as a before filter when it is built.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.selrovel.idl.client.BaseRequestHandler;

public abstract class MainThreadCallback<T> extends BaseRequestHandler<T>
{
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    public MainThreadCallback(){
    	super();
    	this.addBeforeFiler(DeviceTypeRequestFilter.getInstance());
    }
    
    @Override
    public void caught(final RpcError r, final Throwable t) {
        super.caught(r, t);

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (r != null) {
                	// Appending "" turns the code into a string, so a null code compares unequal.
                	// Code 600 replaces the server reason with a fixed user-facing message.
                	if("600".equals(r.code+"")){					
                		onFailure(r.code, "网络连接不可用，请稍后重试", t);
                		return;
                	}
                    onFailure(r.code, r.reason, t);
                } 
               else {
                    // With no RpcError, subclasses get a null code and message and must rely on
                    // the Throwable.
                    onFailure(null, null, t);
                }
            }
        });
    }

    @Override
    public void onSuccess(final T t) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onResult(t);
            };
        });
    }
    
    public abstract void onFailure(String code, String msg, Throwable t);

    public abstract void onResult(T t);
}
