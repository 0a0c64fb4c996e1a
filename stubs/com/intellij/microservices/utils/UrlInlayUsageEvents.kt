// Stand-in for the microservices plug-in's URL inlay usage events.
package com.intellij.microservices.utils

/** An action of a URL path's inlay hint was performed; logged with the action's id. */
val URL_INLAY_ACTION_TRIGGERED_EVENT: MicroservicesUsageEvent = MicroservicesUsageEvent("url.inlay.action.triggered")

/** The id of the inlay action generating HTTP requests. */
const val URL_INLAY_GENERATE_REQUEST_ACTION_ID: String = "generate.http.request"
