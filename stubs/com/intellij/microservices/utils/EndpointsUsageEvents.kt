// Stand-in for the microservices plug-in's Endpoints view usage events.
package com.intellij.microservices.utils

/** The OpenAPI side panel of the Endpoints view showed a specification. */
val ENDPOINTS_HTTP_CLIENT_ACTIVATED_EVENT: MicroservicesUsageEvent = MicroservicesUsageEvent("endpoints.http.client.activated")

/** The OpenAPI side panel of the Endpoints view showed a specification. */
val ENDPOINTS_OPENAPI_ACTIVATED_EVENT: MicroservicesUsageEvent = MicroservicesUsageEvent("endpoints.openapi.activated")
