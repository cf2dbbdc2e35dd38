/*
 * Validates strings as web addresses and builds a link preview by downloading a page with Jsoup
 * and reading its Open Graph meta tags. fetchUrlInfo adds a scheme when the input has none, then
 * gathers values into a map keyed title, description, image, site_name and url. Twitter tags fill
 * only keys that Open Graph left unset. It then fills remaining gaps, rewrites protocol-relative
 * links and builds a UrlInfo. On an IOException the result is the UrlInfo built from the raw input
 * alone.
 */
package com.seltafen.fitness.modules.chat.legacy.utils

import android.os.Build
import android.util.Patterns
import android.webkit.URLUtil
import com.seltafen.fitness.modules.chat.legacy.local.UrlInfo
import java.io.IOException
import java.util.Hashtable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jsoup.Jsoup

object WebUtils {
    /**
     * Ten seconds, passed to Jsoup as its connect and read timeout.
     */
    private const val TIMEOUT_MILLIS = 10000

    /**
     * Passes if either check accepts, so a bare "example.com" can pass through the WEB_URL pattern
     * even though it has no scheme.
     */
    fun checkIsUrl(url: String): Boolean {
        return URLUtil.isValidUrl(url) || Patterns.WEB_URL.matcher(url).matches()
    }

    suspend fun fetchUrlInfo(url: String): UrlInfo {
        return withContext(Dispatchers.Default) {
            // Fallback result, built from the untouched input and kept when the request throws.
            var urlInfo = UrlInfo(url)

            //add a scheme when the url has none
            val correctedUrl = if (!URLUtil.isNetworkUrl(url)) {
                //prefer https from sdk 28 on
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) "https://$url" else "http://$url"
            } else {
                url
            }

            //headers to keep <meta> fields in format: type, content <meta type="" content="" />
            val headerMap = Hashtable<String, String?>()
            try {
                //run url request
                val doc = Jsoup
                    .connect(correctedUrl)
                    .followRedirects(true)
                    .timeout(TIMEOUT_MILLIS)
                    .get()

                //select all <meta> fields with property starting with og: for open graph
                val ogElements = doc.select("meta[property^=og:]")
                // A repeated og property overwrites the earlier value, so the last og:image on the
                // page wins.
                for (e in ogElements) {
                    val propertyType = e.attr("property") ?: continue
                    when (propertyType) {
                        "og:title" -> headerMap["title"] = e.attr("content")
                        "og:description" -> headerMap["description"] = e.attr("content")
                        "og:image" -> headerMap["image"] = e.attr("content")
                        "og:site_name" -> headerMap["site_name"] = e.attr("content")
                        "og:url" -> headerMap["url"] = e.attr("content")
                    }
                }

                // if image,description or title unavailable , try for twitter
                val twitterElements = doc.select("meta[property^=twitter:]")
                // containsKey is true even when the og value was empty, so an empty og tag still
                // blocks the Twitter fallback for that key.
                for (e in twitterElements) {
                    val twitterProperty = e.attr("property")
                    when (twitterProperty) {
                        "twitter:title" -> if (!headerMap.containsKey("title")) {
                            headerMap["title"] = e.attr("content")
                        }
                        "twitter:description" -> if (!headerMap.containsKey("description")) {
                            headerMap["description"] = e.attr("content")
                        }
                        "twitter:image" -> if (!headerMap.containsKey("image")) {
                            headerMap["image"] = e.attr("content")
                        }
                        "twitter:site" -> if (!headerMap.containsKey("site_name")) {
                            headerMap["site_name"] = e.attr("content")
                        }
                        "twitter:url" -> if (!headerMap.containsKey("url")) {
                            headerMap["url"] = e.attr("content")
                        }
                    }
                }

                //  show title in case siteName header missing
                if (!headerMap.containsKey("site_name") && headerMap["title"] != null) {
                    // For example, a page titled "Run" with no site name gets site_name "Run".
                    headerMap["site_name"] = headerMap["title"]
                }

                // image or url can be protocol-relative, so prefix http:
                if (!headerMap.containsKey("url")) {
                    // When no og:url or twitter:url was found, the scheme-corrected address fills
                    // the key.
                    headerMap["url"] = correctedUrl
                }
                if (headerMap["image"] != null && headerMap["image"]!!.startsWith("//")) {
                    headerMap["image"] = "http:" + headerMap["image"]
                }
                if (headerMap["url"] != null && headerMap["url"]!!.startsWith("//")) {
                    headerMap["url"] = "http:" + headerMap["url"]
                }

                // create the Url Info Object
                urlInfo = UrlInfo(
                    correctedUrl,
                    siteName = headerMap["site_name"],
                    title = headerMap["title"],
                    description = headerMap["description"],
                    imageUrl = headerMap["image"]
                )
            } catch (e: IOException) {
                // Connection failures, timeouts and HTTP error statuses all arrive here as
                // IOException, so the fallback urlInfo is returned.
                e.printStackTrace()
                // could not get urlInfo due to IOException
            }
            return@withContext urlInfo
        }
    }
}
