/*
 * Shows a shop page full screen in a WebView, loaded from the intent's data URI, with the starting
 * URL in the toolbar. Every navigation is intercepted. A payment-result URL marks the purchase
 * finished and reports each bought product to analytics, and a done URL notifies the main instance
 * and closes the activity. Once a purchase has finished, leaving with back also sends that
 * completion command.
 */
package com.brilabex.aura.web

import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.brilabex.aura.R
import com.brilabex.aura.BrilabexApplication
import com.brilabex.aura.BrilabexMain
import com.brilabex.aura.analytics.AnalyticsLogger
import com.brilabex.aura.helpers.FacebookHelper
import com.brilabex.aura.helpers.FirebaseAnalyticsHelper

import java.util.HashMap
import java.util.regex.Pattern

import org.json.JSONArray
import org.json.JSONException

class ShopWebActivity : AppCompatActivity() {

	companion object {
		private const val ID_PURCHASE_DONE = 31606
		private const val EVENT_PRODUCT_PURCHASED = "product_purchased"

		/**
		 * Matches a URL whose path ends in a two-letter lowercase segment, then payment-result and
		 * a numeric id, with an optional query, such as …/en/payment-result/42?params=….
		 */
		private const val REGEX_THANKYOUPAGE_URL =
			"(.+)/[a-z]{2}/payment-result/([0-9]+)(\\?.*)?"
		val sThankYouPageUrlPattern: Pattern = Pattern.compile(REGEX_THANKYOUPAGE_URL)
	}

	private lateinit var webView: WebView
	private lateinit var toolbarUrl: TextView
	lateinit var progressBar: ProgressBar
	/**
	 * Set when the payment-result page is reached, so back navigation then reports completion too.
	 */
	var mIsFinished = false

	private fun loadUrl(url: String) {
		webView.loadUrl(url)
		toolbarUrl.text = url
		progressBar.visibility = View.VISIBLE
	}

	/**
	 * The params query value is a JSON array of product objects. Each must have id, title, price,
	 * currency and email, or getString throws and the remaining products are skipped.
	 */
	fun handleEshopPurchaseDone(url: String) {
		try {
			val purchaseParams = Uri.parse(url).getQueryParameter("params")

			if (TextUtils.isEmpty(purchaseParams)) {
				return
			}

			val productsArray = JSONArray(purchaseParams)

			for (i in 0 until productsArray.length()) {
				val jsonObject = productsArray.getJSONObject(i)
				val price = jsonObject.getString("price")
				val currency = jsonObject.getString("currency")

				val params = HashMap<String, String?>()
				params["productId"] = jsonObject.getString("id")
				params["title"] = jsonObject.getString("title")
				params["price"] = price
				params["currency"] = currency
				params["email"] = jsonObject.getString("email")
				params["method"] = "webview"
				if (BrilabexMain.exists()) {
					BrilabexMain.getFeature().systemFeature.logEvent(
							EVENT_PRODUCT_PURCHASED, params as Map<String, String>, AnalyticsLogger.EventType.Event
					)
				}

				// A price that does not parse, such as an empty string, is logged as 0.0.
				val priceNumber = price.toDoubleOrNull() ?: 0.0
				FacebookHelper.logPurchase(priceNumber, currency, params as Map<String, String>)
				FirebaseAnalyticsHelper.logPurchase(priceNumber, currency)
			}
		} catch (e: JSONException) {
			BrilabexApplication.logException(e)
		} catch (e: UnsupportedOperationException) {
			BrilabexApplication.logException(e)
		}
	}

	/**
	 * Posts ID_PURCHASE_DONE with two zero arguments to the main instance if it exists, then
	 * closes the activity.
	 */
	fun purchaseDone() {
		if (BrilabexMain.exists()) {
			BrilabexMain.getInstance().PostCommand(
					ID_PURCHASE_DONE, 0.toShort(), 0.toShort()
			)
		}
		finish()
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		window.setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN
		)

		val data = intent?.data
		// Without a URI there is nothing to load, so the activity closes before inflating the
		// layout.
		if (data == null) {
			finish()
			return
		}
		setContentView(R.layout.activity_shop)

		val toolbar: Toolbar = findViewById(R.id.toolbar)
		setSupportActionBar(toolbar)
		supportActionBar?.setDisplayHomeAsUpEnabled(true)
		supportActionBar?.setDisplayShowHomeEnabled(true)
		toolbar.setNavigationOnClickListener { onBackPressed() }

		toolbarUrl = findViewById(R.id.toolbar_url)
		progressBar = findViewById(R.id.progress)

		webView = findViewById(R.id.webview)
		val webSettings = webView.settings
		webSettings.javaScriptEnabled = true
		webView.webViewClient = object : WebViewClient() {
			override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
				if (url == null) {
					return false
				}

				// The payment-result URL still goes through the normal loading below; this only
				// records the purchase first.
				if (sThankYouPageUrlPattern.matcher(url).matches()) {
					mIsFinished = true
					handleEshopPurchaseDone(url)
				}

				val appUrlPrefix = "com.brilabex.aura://done"
				// Both the fixed scheme and one built from the package name count as the done
				// signal, and neither is loaded.
				if (url.startsWith(appUrlPrefix) || url.startsWith("${webView.context.packageName}://done")) {
					purchaseDone()
				} else {
					// Loads through the WebView directly, so the toolbar URL and progress bar keep
					// the state set for the first page; returning true stops the WebView loading
					// the URL itself as well.
					webView.loadUrl(url)
				}
				return true
			}

			override fun onPageFinished(view: WebView?, url: String?) {
				progressBar.visibility = View.GONE
				super.onPageFinished(view, url)
			}
		}

		loadUrl(data.toString())
	}

	override fun onBackPressed() {
		// Completion is posted before the default back handling, and purchaseDone has already
		// called finish.
		if (mIsFinished) {
			purchaseDone()
		}
		super.onBackPressed()
	}
}
