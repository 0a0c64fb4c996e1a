/*
 * Reads quota information from the server through the shared cloud client base, and each method
 * suspends until its endpoint replies.
 */
package ai.grazie.api.gateway.client.api

import ai.grazie.api.gateway.api.QuotaAPI
import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.common.cloud.SuspendableCloudClient
import ai.grazie.client.common.extensions.sendAndGet
import ai.grazie.model.cloud.AuthType
import ai.grazie.quota.Quota
import ai.grazie.quota.QuotaRefill
import ai.grazie.quota.QuotaTariff
import ai.grazie.utils.json.JSON

class QuotaAPIClient(
    serverUrl: String,
    authType: AuthType,
    httpClient: SuspendableHTTPClient,
    json: JSON
) : SuspendableCloudClient(serverUrl, authType, httpClient, json) {
    /**
     * Passes only the endpoint with no request object and returns the response's current field.
     */
    suspend fun get(): Quota = sendAndGet<QuotaAPI.Get.Response>(QuotaAPI.Get).current

    /**
     * Refill and tariff use the metadata endpoints, and each returns only its response's current
     * field.
     */
    suspend fun refill(): QuotaRefill = sendAndGet<QuotaAPI.Metadata.Refill.Response>(QuotaAPI.Metadata.Refill).current

    suspend fun tariff(): QuotaTariff = sendAndGet<QuotaAPI.Metadata.Tariff.Response>(QuotaAPI.Metadata.Tariff).current
}
