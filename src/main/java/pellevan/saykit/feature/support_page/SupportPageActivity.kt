/*
 * Shows a support page in a WebView. onCreate sets up the views, a view model whose state holds a
 * URL built from the intent's request id, the web and chrome clients, and a SupportPageLoader run
 * in the lifecycle scope. Those helpers are given the activity itself, so its public binding, view
 * model, link opener and callbacks are open to them. File picking keeps at most one pending
 * WebView callback, which the activity-result launcher answers and then clears.
 */
package pellevan.saykit.feature.support_page

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient.FileChooserParams
import android.webkit.WebView
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import pellevan.saykit.R
import pellevan.saykit.core.ServiceLocator
import pellevan.saykit.core.SupportChromeClient
import pellevan.saykit.core.SupportPageLoader
import pellevan.saykit.core.SupportPageUrlCreator
import pellevan.saykit.core.SupportPageUrlFactory
import pellevan.saykit.core.SupportPageWebClient

/** The support page: the studio's support site in a WebView, with loading, error and close states. */
class SupportPageActivity : ComponentActivity() {
    /**
     * Set in onCreate. Reading either one earlier throws UninitializedPropertyAccessException.
     */
    lateinit var binding: SupportPageBinding
    lateinit var viewModel: SupportPageViewModel
    val chromeTabs = ChromeTabs(this)

    private var fileCallback: ValueCallback<Array<Uri>>? = null
    /**
     * A property initializer, so the launcher is registered while the activity is being
     * constructed, before it starts, which the activity-result API requires.
     */
    private val fileChooser = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        fileCallback?.onReceiveValue(FileChooserParams.parseResult(result.resultCode, result.data))
        // Cleared so that the next chooser starts without a stale callback and each callback is
        // answered once.
        fileCallback = null
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sk_support_page)
        // Has to follow setContentView, because the binding looks up its views as soon as it is
        // constructed.
        binding = SupportPageBinding(this)
        // A missing extra becomes an empty request id.
        val requestId = intent.getStringExtra(ARG_REQUEST_ID).orEmpty()
        // The provider keeps the view model across configuration changes. The factory therefore
        // runs only on the first creation, and the URL built then is kept.
        viewModel = ViewModelProvider(this, SupportPageViewModel.Factory(requestId, SupportPageUrlFactory(ServiceLocator.appContext)))
            .get(SupportPageViewModel::class.java)
        binding.webView.settings.javaScriptEnabled = true
        binding.webView.settings.domStorageEnabled = true
        binding.webView.webViewClient = SupportPageWebClient(this)
        binding.webView.webChromeClient = SupportChromeClient(this)
        binding.buttonClose.setOnClickListener { finish() }
        // The loader's coroutine is cancelled when the activity is destroyed.
        lifecycleScope.launch { SupportPageLoader(this@SupportPageActivity).load() }
    }

    /** The error panel takes the page's place while it shows. */
    fun refreshUi() {
        // For example, an error panel at VISIBLE hides the page, while INVISIBLE or GONE shows it
        // again.
        binding.webView.visibility = if (binding.error.visibility == View.VISIBLE) View.GONE else View.VISIBLE
    }

    /** The page's renderer died: the WebView cannot be used again, so the page closes. */
    fun handleRenderProcessGone() {
        finish()
    }

    companion object {
        const val ARG_REQUEST_ID = "ARG_REQUEST_ID"
        const val ARG_EXTRA = "ARG_EXTRA"

        /** Lets the page pick files for an upload; false when no app can pick them. */
        @JvmStatic
        fun showFileChooser(activity: SupportPageActivity, callback: ValueCallback<Array<Uri>>, params: FileChooserParams): Boolean {
            // A still pending callback is answered with null, which tells the WebView that the
            // earlier pick was cancelled.
            activity.fileCallback?.onReceiveValue(null)
            activity.fileCallback = callback
            // If launching throws, for example when no activity handles the chooser intent, the
            // callback is dropped so it is never answered later.
            return try {
                activity.fileChooser.launch(params.createIntent())
                true
            } catch (e: Exception) {
                activity.fileCallback = null
                false
            }
        }
    }
}

/** The views of the support page. */
class SupportPageBinding(activity: Activity) {
    /**
     * Each lookup throws at construction if the layout lacks that id.
     */
    val webView: WebView = activity.findViewById(R.id.web_view)!!
    val loading: ProgressBar = activity.findViewById(R.id.loading)!!
    val error: TextView = activity.findViewById(R.id.error)!!
    val buttonClose: Button = activity.findViewById(R.id.button_close)!!
    val progressBar: ProgressBar get() = loading
    val errorView: TextView get() = error
}

/** The support page's URL, built from the request id the game gave as the page's token. */
class SupportPageViewModel(requestId: String, router: SupportPageUrlCreator) : ViewModel() {
    /**
     * Holds one value, computed when the view model is created; nothing in this class emits
     * another.
     */
    val state: StateFlow<String?> = MutableStateFlow(router.createUrl(requestId))

    class Factory(private val requestId: String, private val router: SupportPageUrlCreator) : ViewModelProvider.Factory {
        // Builds a SupportPageViewModel whatever class is requested.
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = SupportPageViewModel(requestId, router) as T
    }
}

/** Opens a link outside the app, in the browser. */
class ChromeTabs(private val activity: Activity) {
    fun open(url: String) {
        // Throws ActivityNotFoundException if no app handles the URL; it is not caught here.
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
