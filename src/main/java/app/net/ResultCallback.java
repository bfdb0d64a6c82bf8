/*
 * Receives a reply's message and decoded data, or a failure code and message.
 */
package app.net;

public interface ResultCallback<T> {
    
    public void success(String msg,T data);
    public void fail(Integer code,String msg);
    
}
