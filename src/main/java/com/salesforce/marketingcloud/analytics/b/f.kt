/*
 * Represents a track_cart event for a PiCart at a given time, with c returning an empty string.
 */
package com.salesforce.marketingcloud.analytics.b

import com.salesforce.marketingcloud.analytics.PiCart
import java.util.Date
import org.json.JSONObject

internal class f(piCart: PiCart, timestamp: Date) : c {
    private val a: PiCart = piCart
    private val b: Date = timestamp

    override fun a(): Int = 888

    override fun b(): String = "track_cart"

    override fun c(): String = ""

    override fun d(): JSONObject {
        val eventJson = JSONObject()
        eventJson.a()
        // A cart with items is sent as its JSON under "cart"; an empty cart sends clear_cart set
        // to true instead.
        if (a.cartItems().isNotEmpty()) eventJson.put("cart", a._toJson()) else eventJson.put("clear_cart", true)
        return eventJson
    }

    override fun e(): Date = b
}
