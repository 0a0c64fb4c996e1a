/*
 * Reports false-positive correction feedback to the server, passing the URL, auth type, HTTP
 * client and JSON settings straight to the shared cloud client base.
 */
package ai.grazie.api.gateway.client.api

import ai.grazie.api.gateway.api.FeedbackAPI
import ai.grazie.auth.model.feedback.CorrectionFalsePositive
import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.common.cloud.SuspendableCloudClient
import ai.grazie.client.common.extensions.sendAndGet
import ai.grazie.model.cloud.AuthType
import ai.grazie.utils.json.JSON

class FeedbackAPIClient(
    serverUrl: String,
    authType: AuthType,
    httpClient: SuspendableHTTPClient,
    json: JSON
) : SuspendableCloudClient(serverUrl, authType, httpClient, json) {

    /**
     * Wraps the report in the endpoint's request type and reduces the typed response to the
     * Boolean from its isOk() check, so callers never see the response body.
     */
    suspend fun send(positive: CorrectionFalsePositive): Boolean {
        return sendAndGet<FeedbackAPI.Correction.FalsePositive.Request, FeedbackAPI.Correction.FalsePositive.Response>(
            FeedbackAPI.Correction.FalsePositive,
            FeedbackAPI.Correction.FalsePositive.Request(positive)
        ).isOk()
    }
}
