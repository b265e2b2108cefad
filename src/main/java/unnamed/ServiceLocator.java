package unnamed;

import android.content.Context;

import com.alibaba.wukong.im.context.IMModule;

import dagger.ObjectGraph;

/**
 * Holds the Dagger graph of the IM SDK: built once at launch, it injects the statics and serves the services.
 */
public class ServiceLocator {

    private static ObjectGraph sGraph;
    private static Context sContext;

    public static synchronized void init(Context context) {
        sContext = context;
        sGraph = ObjectGraph.create(new IMModule(context));
        sGraph.injectStatics();
    }

    public static <T> T getService(Class<T> serviceClass) {
        return sGraph.get(serviceClass);
    }

    public static Context getContext() {
        return sContext;
    }
}
