/*
 * Represents a track_conversion event for a PiOrder at a given time, with c returning an empty
 * string.
 */
package com.salesforce.marketingcloud.analytics.b

import com.salesforce.marketingcloud.analytics.PiOrder
import java.util.Date
import org.json.JSONObject

internal class g(piOrder: PiOrder, timestamp: Date) : c {
    private val a: PiOrder = piOrder
    private val b: Date = timestamp

    override fun a(): Int = 88888

    override fun b(): String = "track_conversion"

    override fun c(): String = ""

    override fun d(): JSONObject {
        val eventJson = JSONObject()
        eventJson.a()
        // The order's shipping, order number and discount are copied as the accessors return them.
        eventJson.put("shipping", a.shipping())
        eventJson.put("order_number", a.orderNumber())
        eventJson.put("discount", a.discount())
        // Unlike the cart event, there is no empty check here, so an order with no items still
        // nests its cart JSON.
        eventJson.put("cart", a.cart()._toJson())
        return eventJson
    }

    override fun e(): Date = b
}
