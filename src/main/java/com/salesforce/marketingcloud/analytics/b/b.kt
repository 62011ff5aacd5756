/*
 * Represents an app_close event under the track_event name, carrying only the timestamp given at
 * construction, which e returns unchanged.
 */
package com.salesforce.marketingcloud.analytics.b

import java.util.Date
import org.json.JSONObject

internal class b(timestamp: Date) : c {
    private val a: Date = timestamp

    override fun a(): Int = 0

    override fun b(): String = "track_event"

    override fun c(): String = "app_close"

    override fun d(): JSONObject {
        val json = JSONObject()
        json.a()
        return json
    }

    override fun e(): Date = a
}
