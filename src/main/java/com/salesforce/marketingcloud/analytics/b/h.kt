/*
 * Represents a track_view event for a page URL with optional title, item and search terms. Each
 * string passes through the a extension with its field name when the object is built, url with
 * true and the optional fields with false, while null optional fields stay null. d writes
 * api_endpoint, the timestamp as converted by m.a, and the url. f through i return the stored
 * values.
 */
package com.salesforce.marketingcloud.analytics.b

import android.text.TextUtils
import com.salesforce.marketingcloud.f.m
import java.util.Date
import org.json.JSONObject

internal class h(url: String, title: String?, item: String?, searchTerms: String?, timestamp: Date) : c {
    private val e: Date = timestamp
    private val a: String = url.a("url", true)
    private val b: String? = title?.a("title", false)
    private val c: String? = item?.a("item", false)
    private val d: String? = searchTerms?.a("search", false)

    override fun a(): Int = 8888

    override fun b(): String = "track_view"

    override fun c(): String = ""

    override fun d(): JSONObject {
        val eventJson = JSONObject()
        eventJson.put("api_endpoint", b())
        eventJson.put("timestamp", m.a(e()))
        eventJson.put("url", a)
        // TextUtils.isEmpty is true for both null and "", so absent or empty fields are left out
        // of the JSON.
        if (!TextUtils.isEmpty(b)) eventJson.put("title", b)
        if (!TextUtils.isEmpty(c)) eventJson.put("item", c)
        if (!TextUtils.isEmpty(d)) eventJson.put("search", d)
        return eventJson
    }

    override fun e(): Date = e

    fun f(): String = a

    fun g(): String? = b

    fun h(): String? = c

    fun i(): String? = d
}
