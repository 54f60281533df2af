/*
 * Displays a page bundled with the app in a WebView. onCreateView inflates the layout and takes
 * the host MainActivity, then initViews finds the WebView and loads index.html.
 */
package `in`.welmevia.brotherapp.Fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import `in`.welmevia.brotherapp.MainActivity
import `in`.welmevia.brotherapp.R

class WebviewFragment : Fragment() {

    lateinit var webview: WebView
    val url: String=""
    lateinit var main: MainActivity
    lateinit var v: View
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

         v = inflater.inflate(R.layout.fragment_webview, container, false)
        main= activity as MainActivity
        initViews();

        return v
    }

    private fun initViews() {
        webview= v.findViewById<WebView>(R.id.webView);
        webview.loadUrl("file:///android_asset/index.html")

    }


}
