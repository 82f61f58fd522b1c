/*
 * WebChromeClient for SupportPageActivity that handles web file-input requests by handing them to
 * the activity's static showFileChooser.
 */
package pellevan.saykit.core;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import pellevan.saykit.feature.support_page.SupportPageActivity;

public final class SupportChromeClient extends WebChromeClient {

    public final SupportPageActivity activity;

    public SupportChromeClient(SupportPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onShowFileChooser(
            WebView webView,
            ValueCallback<Uri[]> filePathCallback,
            FileChooserParams fileChooserParams) {
        // The returned boolean follows WebView's contract: true means the chooser was taken over
        // and filePathCallback must be invoked later.
        return SupportPageActivity.showFileChooser(activity, filePathCallback, fileChooserParams);
    }
}
