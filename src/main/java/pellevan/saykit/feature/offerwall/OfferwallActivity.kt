/*
 * Shows the offerwall page in a WebView and mirrors its view model's state. The view model comes
 * from the container through a saved-state factory seeded with the intent's extras. The page gets
 * its JavaScript bridge before its URL loads. A state collector switches the loading and error
 * views, and the first close event finishes the activity.
 */
package pellevan.saykit.feature.offerwall

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import pellevan.saykit.R
import pellevan.saykit.core.AppContext
import pellevan.saykit.core.CloseCallback
import pellevan.saykit.core.RemoteConfigProvider
import pellevan.saykit.core.LocaleProviderImpl
import pellevan.saykit.core.OfferwallErrorState
import pellevan.saykit.core.OfferwallLoadedState
import pellevan.saykit.core.OfferwallViewModel
import pellevan.saykit.core.OfferwallWebViewClient
import pellevan.saykit.core.ServiceLocator
import pellevan.saykit.core.StoreLinkResolverImpl
import pellevan.saykit.core.StoreOpener
import pellevan.saykit.core.StoreOpenerImpl
import pellevan.saykit.core.WebBridge
import pellevan.saykit.core.openStoreBlock

/**
 * The offerwall: the rewards page in a WebView for the placement (and `no_ads`) the intent carries.
 * The page talks back through [WebBridge] (as `Android`): it opens a store link or closes the screen.
 */
class OfferwallActivity : ComponentActivity() {
    lateinit var viewModel: OfferwallViewModel
    lateinit var webView: WebView

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sk_offerwall)
        // ViewModelProvider keeps the same OfferwallViewModel across configuration changes, so the
        // factory runs only when this activity has none yet.
        viewModel = ViewModelProvider(this, Factory(this, ServiceLocator.appContext)).get(OfferwallViewModel::class.java)
        // The !! calls throw if the layout lacks any of these three ids.
        webView = findViewById(R.id.web_view)!!
        val loading = findViewById<View>(R.id.loading)!!
        val error = findViewById<View>(R.id.error)!!
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = OfferwallWebViewClient(this)
        // Store links open in lifecycleScope, so a launch still running is cancelled with the
        // activity. A close from the page passes an empty string to the view model.
        webView.addJavascriptInterface(
            WebBridge(
                StoreOpener { link -> lifecycleScope.launch(block = openStoreBlock(link)) },
                CloseCallback { viewModel.close("") },
            ),
            "Android",
        )
        lifecycleScope.launch {
            // Loading shows for every state except loaded and error. Error shows only in the error
            // state, so a loaded page hides both.
            viewModel.state.collect { state ->
                loading.visibility = if (state is OfferwallLoadedState || state is OfferwallErrorState) View.GONE else View.VISIBLE
                error.visibility = if (state is OfferwallErrorState) View.VISIBLE else View.GONE
            }
        }
        lifecycleScope.launch {
            // Waits for one close event only; later ones are not received here.
            viewModel.closeEvents.receive()
            finish()
        }
        // The bridge and client are set first, because WebView exposes an interface only to pages
        // loaded after it was added.
        webView.loadUrl(viewModel.offerwallUrl)
    }

    override fun onDestroy() {
        webView.destroy()
        super.onDestroy()
    }

    /** Makes the view model from the container, with the intent's extras as its saved state. */
    private class Factory(activity: OfferwallActivity, private val app: AppContext) :
        AbstractSavedStateViewModelFactory(activity, activity.intent.extras) {
        /**
         * The cast is unchecked: an OfferwallViewModel is built whatever class is asked for.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T = OfferwallViewModel(
            app.advertisingIdProvider, app.appConfig(), app.appInfo, app.countryCode, app.deviceIdProvider, app.analytics,
            LocaleProviderImpl(), app.logger, app.offerwallManager(), app.appConfig(), StoreLinkResolverImpl(),
            StoreOpenerImpl(app), RemoteConfigProvider(), handle,
        ) as T
    }
}
