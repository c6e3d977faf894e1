/* Stand-in for DSBridge (a JavaScript bridge library, not served): a working replacement, see DWebView. */
package wendu.dsbridge;

/**
 * Receives the page's answer to DWebView.callHandler.
 */
public interface OnReturnValue<T> {
    void onValue(T retValue);
}
