/*
 * Adapts a ResultListener to MainThreadCallback: success and failure are forwarded to the wrapped
 * listener when it is not null, and the Throwable is dropped. reportError and deliver go through
 * onFailure and onSuccess, so subclass overrides of those also apply to them.
 */
package unnamed;

public abstract class ListenerAdapter<T> extends MainThreadCallback<T> {

    ResultListener<T> listener;

    public ListenerAdapter(ResultListener<T> l) {
        listener = l;
    }

    @Override
    public void onFailure(String errorCode, String errorMessage, Throwable e) {
        if (listener != null) {
            listener.onError(errorCode, errorMessage);
        }
    }

    @Override
    public void onSuccess(T t) {
        if (listener != null) {
            listener.onSuccess(t);
        }
    }

    public void reportError(String code, String message) {
        onFailure(code, message, null);
    }

    public void deliver(T data) {
        onSuccess(data);
    }

    public void reportProgress(int percent, T item) {
        if (listener != null) {
            // Percent and item reach the listener in swapped order, as onProgress(item, percent).
            listener.onProgress(item, percent);
        }
    }
}
