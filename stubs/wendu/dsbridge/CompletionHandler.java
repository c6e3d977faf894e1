/* Stand-in for DSBridge (a JavaScript bridge library, not served): a working replacement, see DWebView. */
package wendu.dsbridge;

/**
 * Answers an asynchronous call of the page: progress any number of times, then the result.
 */
public interface CompletionHandler<T> {
    void complete(T retValue);

    void setProgressData(T value);
}
