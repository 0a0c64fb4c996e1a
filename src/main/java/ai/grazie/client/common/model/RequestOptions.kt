/*
 * Carries a request's headers and query parameters, each defaulting to its collection's empty().
 */
package ai.grazie.client.common.model

import ai.grazie.DataHolder

class RequestOptions(
    val headers: HeaderCollection = HeaderCollection.empty(),
    val queryParameters: QueryParameterCollection = QueryParameterCollection.empty(),
): DataHolder()
