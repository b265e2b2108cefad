/*
 * Receives an operation's result, progress updates, or an error code and message.
 */
package unnamed;

public interface ResultListener<T> {
    void onSuccess(T data);

    void onProgress(Object info, int data);

    void onError(String code, String data);
}
