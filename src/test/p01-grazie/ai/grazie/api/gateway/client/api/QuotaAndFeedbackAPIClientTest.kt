/*
 * Checks the quota and feedback clients against GatewayServer. The quota test serves canned quota,
 * refill and tariff JSON and compares the parsed objects with expected values. The feedback tests
 * send false-positive reports. They check the ok flag that send returns and the JSON the server
 * received.
 */
package ai.grazie.api.gateway.client.api

import ai.grazie.GatewayServer
import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import ai.grazie.auth.model.feedback.CorrectionFalsePositive
import ai.grazie.auth.model.feedback.FalsePositiveContext
import ai.grazie.auth.model.feedback.FeedbackAdditionalData
import ai.grazie.gec.model.Correction
import ai.grazie.gec.model.CorrectionServiceType
import ai.grazie.license.LicenseID
import ai.grazie.model.cloud.AuthType
import ai.grazie.nlp.langs.Language
import ai.grazie.quota.Quota
import ai.grazie.quota.QuotaRefill
import ai.grazie.quota.QuotaTariff
import ai.grazie.text.TextRange
import ai.grazie.utils.json.JSON
import ai.grazie.utils.mpp.money.Credit
import ai.grazie.utils.mpp.number.FixedPrecisionFloat
import ai.grazie.utils.mpp.time.Duration
import ai.grazie.utils.mpp.time.Timestamp
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class QuotaAndFeedbackAPIClientTest {
    @Test
    fun `quota, refill and tariff are read from the gateway`(): Unit = runBlocking {
        GatewayServer().use { server ->
            server.json("/quota/get", """{"current":{"license":"LIC","current":"12.5","maximum":"100","until":1700000000000}}""")
            // A duration of 604800000 ms is 7 × 24 × 3600 × 1000, which is seven days. That is why
            // the expected tariff uses Duration.days(7).
            server.json("/quota/metadata/refill", """{"current":{"next":{"amount":"100","duration":604800000},"at":1700000000000}}""")
            server.json("/quota/metadata/tariff", """{"current":{"amount":"100","duration":604800000}}""")
            // This quota client comes from SuspendableAPIGatewayClient.quota() rather than a
            // direct constructor.
            val quota = SuspendableAPIGatewayClient(server.url, server.httpClient(), AuthType.User).quota()
            val tariff = QuotaTariff(Credit(FixedPrecisionFloat(100)), Duration.days(7))

            assertEquals(Quota(LicenseID("LIC"), Credit(FixedPrecisionFloat("12.5")), Credit(FixedPrecisionFloat(100)), Timestamp(1700000000000)), quota.get())
            assertEquals(QuotaRefill(tariff, Timestamp(1700000000000)), quota.refill())
            assertEquals(tariff, quota.tariff())
        }
    }

    @Test
    fun `a false positive report gives the ok flag and names the checker`(): Unit = runBlocking {
        GatewayServer().use { server ->
            server.json("/feedback/correction/false-positive", """{"ok":true}""")
            val client = FeedbackAPIClient(server.url, AuthType.User, server.httpClient(), JSON.Default)
            val correction = Correction(TextRange(0, 4), listOf("Their"), CorrectionServiceType.RULE)
            val report = CorrectionFalsePositive(Language.ENGLISH, FalsePositiveContext("There is", correction), FeedbackAdditionalData("it was right"))

            assertTrue(client.send(report))
            // The report's service is expected to equal the correction's service type, RULE.
            assertEquals(CorrectionServiceType.RULE, report.service)
            // The report is nested under a feedback key, with the text at context.text and the
            // description at data.description.
            val sent = JSON.Default.parseJsonElement(server.requests.single().body).jsonObject["feedback"]!!.jsonObject
            assertEquals("There is", sent["context"]!!.jsonObject["text"]!!.jsonPrimitive.content)
            assertEquals("it was right", sent["data"]!!.jsonObject["description"]!!.jsonPrimitive.content)
        }
        // A second server answers ok false, so send must return false. This case also uses no
        // suggestions and an empty description.
        GatewayServer().use { server ->
            server.json("/feedback/correction/false-positive", """{"ok":false}""")
            val client = FeedbackAPIClient(server.url, AuthType.User, server.httpClient(), JSON.Default)
            val correction = Correction(TextRange(0, 1), emptyList(), CorrectionServiceType.SPELL)

            assertFalse(client.send(CorrectionFalsePositive(Language.GERMAN, FalsePositiveContext("x", correction), FeedbackAdditionalData(""))))
        }
    }
}
