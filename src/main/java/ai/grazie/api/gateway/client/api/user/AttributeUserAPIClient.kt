/*
 * Implements the suspendable attribute client on top of the cloud client. store sends attributes
 * to AttributeAPI.Store, and get sends keys to AttributeAPI.Get. Each call builds its own default
 * RequestOptions and uses the inherited json, so no state carries over between calls.
 */
package ai.grazie.api.gateway.client.api.user

import ai.grazie.api.gateway.api.user.AttributeAPI
import ai.grazie.client.attribute.SuspendableAttributeAPIClient
import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.common.cloud.SuspendableCloudClient
import ai.grazie.client.common.extensions.sendAndGet
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.model.cloud.AuthType
import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.json.JSON

open class AttributeUserAPIClient(
    serverUrl: String,
    authType: AuthType,
    httpClient: SuspendableHTTPClient,
    json: JSON
) : SuspendableCloudClient(serverUrl, authType, httpClient, json), SuspendableAttributeAPIClient {

    /**
     * The returned key set is read from the server response, not taken from the input attrs.
     */
    override suspend fun store(attrs: Attributes): Set<Attributes.Key> {
        return sendAndGet<AttributeAPI.Store.Request, AttributeAPI.Store.Response>(
            AttributeAPI.Store,
            AttributeAPI.Store.Request(attrs),
            RequestOptions(),
            json
        ).keys
    }

    /**
     * The result is whatever attributes the response holds; nothing here checks them against the
     * requested keys.
     */
    override suspend fun get(keys: Set<Attributes.Key>): Attributes {
        return sendAndGet<AttributeAPI.Get.Request, AttributeAPI.Get.Response>(
            AttributeAPI.Get,
            AttributeAPI.Get.Request(keys),
            RequestOptions(),
            json
        ).attributes
    }
}
