/*
 * Callback that receives a raw response string, which may be empty.
 */
package unnamed;

/**
 * @todo 监听返回
 */
public abstract interface ResponseListener
{
    void onResponse(String aResponse);
}
