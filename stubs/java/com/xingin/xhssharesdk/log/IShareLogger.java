// Stand-in for the Xiaohongshu share SDK (com.xingin.xhssharesdk), not served: only the members this app calls.
package com.xingin.xhssharesdk.log;

public interface IShareLogger {
    void v(String tag, String message);

    void d(String tag, String message);

    void i(String tag, String message);

    void w(String tag, String message, Throwable throwable);

    void e(String tag, String message, Throwable throwable);
}
