// Stand-in for the host's method-call result: the host program hands the library its own
// implementation, and this interface only lets the library compile and run without that host.
package channel;

public interface MethodResult {
    void success(Object result);

    void error(String code, String message);
}
