/*
 * Gateway entry that builds a new endpoint client on every call, each sharing this client's server
 * URL, auth type, transport and JSON settings; no client is cached between calls.
 */
package ai.grazie.api.gateway.client

import ai.grazie.api.gateway.client.api.AuthAPIClient
import ai.grazie.api.gateway.client.api.QuotaAPIClient
import ai.grazie.api.gateway.client.api.llm.LlmAPIClient
import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.common.cloud.SuspendableCloudClient
import ai.grazie.model.cloud.AuthType
import ai.grazie.model.task.exec.TasksExecutor
import ai.grazie.utils.json.JSON

/**
 * The entry to the AI gateway at [serverUrl]: each call hands out the client of one group of endpoints.
 */
public class SuspendableAPIGatewayClient(
    serverUrl: String,
    httpClient: SuspendableHTTPClient,
    type: AuthType,
    json: JSON = JSON.Default,
) : SuspendableCloudClient(serverUrl, type, httpClient, json) {
    /**
     * authType was set from the non-null type parameter, so the !! here and in llm and quota
     * cannot throw.
     */
    public fun auth(): AuthAPIClient = AuthAPIClient(serverUrl, authType!!, httpClient, json)

    public fun llm(): LlmAPIClient = LlmAPIClient(serverUrl, authType!!, httpClient, json)

    /**
     * Unlike the other three, the task executor is built from this client object itself rather
     * than from its separate fields.
     */
    public fun tasks(): TasksExecutor = SuspendableAPIGatewayClientTasksClosure2(this)

    public fun quota(): QuotaAPIClient = QuotaAPIClient(serverUrl, authType!!, httpClient, json)
}
