/*
 * Exposes two methods to JavaScript running in a WebView. onClose and onOpenStore each pass the
 * call straight to the callback given at construction, and onOpenStore forwards the page's URL
 * unchanged.
 */
package pellevan.saykit.core;

import android.webkit.JavascriptInterface;

public final class WebBridge {
    public final StoreOpener storeOpener;
    public final CloseCallback closeCallback;

    public WebBridge(StoreOpener storeOpener, CloseCallback closeCallback) {
        this.storeOpener = storeOpener;
        this.closeCallback = closeCallback;
    }

    @JavascriptInterface
    public final void onClose() {
        closeCallback.invoke();
    }

    @JavascriptInterface
    public final void onOpenStore(String url) {
        storeOpener.invoke(url);
    }
}
