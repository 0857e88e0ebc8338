/*
 * Stand-in for libv2ray's CoreCallbackHandler: the core calls startup when its loop starts and
 * shutdown when the loop ends.
 */
package libv2ray;

public interface CoreCallbackHandler {
    long startup();

    long shutdown();

    long onEmitStatus(long code, String message);
}
