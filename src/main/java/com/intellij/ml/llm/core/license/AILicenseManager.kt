/*
 * Application service that reads, verifies and publishes the AI license ids. getAILicense takes a
 * product's confirmation stamp, strips the key prefix and splits it into JSON, signature and
 * certificate. It then checks that the certificate chains to the embedded roots and that the
 * signature covers the JSON, and reads the license id and paid-up date for the product. The
 * service computes this once at construction, then its scope repeats it after five minutes and
 * hourly, each time under a mutex. The result is published through licenseState, whose ids the
 * debug state of the UI test action can override.
 */
package com.intellij.ml.llm.core.license

import com.intellij.ml.llm.core.chat.ui.AIAssistantUITestAction
import com.intellij.ml.llm.core.grazieAPI.GrazieJbaAuthService
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.getOrLogException
import com.intellij.openapi.util.registry.Registry
import com.intellij.ui.LicensingFacade
import java.nio.charset.StandardCharsets
import java.security.Signature
import java.security.cert.CertPathBuilder
import java.security.cert.CertPathValidator
import java.security.cert.CertStore
import java.security.cert.Certificate
import java.security.cert.CertificateFactory
import java.security.cert.CollectionCertStoreParameters
import java.security.cert.PKIXBuilderParameters
import java.security.cert.TrustAnchor
import java.security.cert.X509CertSelector
import java.security.cert.X509Certificate
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import kotlin.sequences.asSequence

@Service(Service.Level.APP)
class AILicenseManager(val scope: CoroutineScope) {
  /**
   * Touching instance on project open forces the service to be constructed, which computes the
   * first license state and starts the recheck loop.
   */
  class StartupActivity : ProjectActivity {
    override suspend fun execute(project: Project) {
      // simple initialization
      instance
    }
  }

  /**
   * Serializes updates from the hourly loop and from recheckLicense, so writes never interleave;
   * whichever update takes the lock last leaves its result in the state.
   */
  private val updateLock = Mutex()

  /**
   * Computed synchronously while the service is built. Kotlin runs initializers in textual order,
   * so the init block below starts the loop only after this initial value exists.
   */
  private val mutableLicenseState = MutableStateFlow(loadAvailableAILicense())
  val licenseState: StateFlow<AILicense> = mutableLicenseState.asStateFlow()

  fun findLicenseByType(isPro: Boolean): String? {
    if (isPro) {
      LOG.debug("Using JB AI Pro license ID")
      return proId
    } else {
      LOG.debug("Using JB AI Lite license ID")
      return liteId
    }
  }

  init {
    // The loop ends only when the scope is cancelled, at one of its delays.
    // scheduleRecheckLicenseAndAuthState launches its own coroutine and returns at once, so the
    // hour is counted from each launch and not from the end of the previous check.
    scope.launch {
      delay(5.minutes) // do not recheck immediately

      while (true) {
        scheduleRecheckLicenseAndAuthState()
        delay(1.hours)
      }
    }
  }

  suspend fun updateLicenseState() {
    updateLock.withLock {
      LOG.debug("Updating license information")
      // getAILicense never throws, so the lock is always released with a value. StateFlow skips
      // emitting when the new AILicense equals the old one, because it is a data class compared by
      // value.
      mutableLicenseState.value = getAILicense()
    }
  }

  /**
   * Fire-and-forget: returns before the state changes, and callers must collect licenseState to
   * see the result.
   */
  fun recheckLicense() {
    scope.launch {
      updateLicenseState()
    }
  }

  fun scheduleRecheckLicenseAndAuthState() {
    scope.launch {
      updateLicenseState()
      // Runs only after the license update in the same coroutine finishes, so the auth recheck
      // sees the new state.
      GrazieJbaAuthService.instance.recheckAuthState()
    }
  }

  /**
   * The launched coroutine is handed the freshly computed license directly, since licenseState
   * does not exist yet while this runs.
   */
  private fun loadAvailableAILicense(): AILicense {
    val aiLicense = getAILicense()
    scope.launch { GrazieJbaAuthService.instance.updateGrazieLoginWithNewLicense(aiLicense) }
    return aiLicense
  }

  val liteId: String?
    get() {
      // debugState null means the real id is used. liteIdExists true forces a non-null value,
      // using the real id or a placeholder. liteIdExists false forces null.
      val liteIdExists = AIAssistantUITestAction.debugState?.liteIdExists
      return if (liteIdExists == true) {
        licenseState.value.liteId ?: "" // just for the purpose of the test
      } else if (liteIdExists == false) {
        null
      } else {
        licenseState.value.liteId
      }
    }

  val proId: String?
    get() {
      // Same override rules as liteId, driven by proIdExists.
      val proIdExists = AIAssistantUITestAction.debugState?.proIdExists
      return if (proIdExists == true) {
        licenseState.value.proId ?: "" // just for the purpose of the test
      } else if (proIdExists == false) {
        null
      } else {
        licenseState.value.proId
      }
    }

  companion object {
    @get:JvmName("instance")
    val instance: AILicenseManager get() = service<AILicenseManager>()

    fun getInstance(): AILicenseManager = instance

    /**
     * A non-null debug trialAvailable wins. Otherwise a trial is offered exactly when liteId is
     * non-null, so liteId overrides also apply here.
     */
    fun isTrialAvailable(): Boolean =
      AIAssistantUITestAction.debugState?.trialAvailable ?: (instance.liteId != null)
  }
}

/**
 * JBAI_LITE is matched only as a product code inside the license JSON, while its stamp is fetched
 * for the platform product. JBAI_PRO serves as both the stamp key and the JSON product code.
 */
private const val JBAI_LITE = "AIL"
const val JBAI_PRO = "AIP"
private const val KEY_PREFIX = "key:"

private val LOG = Logger.getInstance("#com.intellij.ml.llm.core.license")

// Root certificates the license certificate must chain up to
private fun rootCertificates(): List<String> {
  // trimIndent strips the shared leading whitespace, so each PEM line starts at column zero before
  // CertificateFactory parses it.
  return listOf(
    """
            -----BEGIN CERTIFICATE-----
            MIIFOzCCAyOgAwIBAgIJANJssYOyg3nhMA0GCSqGSIb3DQEBCwUAMBgxFjAUBgNV
            BAMMDUpldFByb2ZpbGUgQ0EwHhcNMTUxMDAyMTEwMDU2WhcNNDUxMDI0MTEwMDU2
            WjAYMRYwFAYDVQQDDA1KZXRQcm9maWxlIENBMIICIjANBgkqhkiG9w0BAQEFAAOC
            Ag8AMIICCgKCAgEA0tQuEA8784NabB1+T2XBhpB+2P1qjewHiSajAV8dfIeWJOYG
            y+ShXiuedj8rL8VCdU+yH7Ux/6IvTcT3nwM/E/3rjJIgLnbZNerFm15Eez+XpWBl
            m5fDBJhEGhPc89Y31GpTzW0vCLmhJ44XwvYPntWxYISUrqeR3zoUQrCEp1C6mXNX
            EpqIGIVbJ6JVa/YI+pwbfuP51o0ZtF2rzvgfPzKtkpYQ7m7KgA8g8ktRXyNrz8bo
            iwg7RRPeqs4uL/RK8d2KLpgLqcAB9WDpcEQzPWegbDrFO1F3z4UVNH6hrMfOLGVA
            xoiQhNFhZj6RumBXlPS0rmCOCkUkWrDr3l6Z3spUVgoeea+QdX682j6t7JnakaOw
            jzwY777SrZoi9mFFpLVhfb4haq4IWyKSHR3/0BlWXgcgI6w6LXm+V+ZgLVDON52F
            LcxnfftaBJz2yclEwBohq38rYEpb+28+JBvHJYqcZRaldHYLjjmb8XXvf2MyFeXr
            SopYkdzCvzmiEJAewrEbPUaTllogUQmnv7Rv9sZ9jfdJ/cEn8e7GSGjHIbnjV2ZM
            Q9vTpWjvsT/cqatbxzdBo/iEg5i9yohOC9aBfpIHPXFw+fEj7VLvktxZY6qThYXR
            Rus1WErPgxDzVpNp+4gXovAYOxsZak5oTV74ynv1aQ93HSndGkKUE/qA/JECAwEA
            AaOBhzCBhDAdBgNVHQ4EFgQUo562SGdCEjZBvW3gubSgUouX8bMwSAYDVR0jBEEw
            P4AUo562SGdCEjZBvW3gubSgUouX8bOhHKQaMBgxFjAUBgNVBAMMDUpldFByb2Zp
            bGUgQ0GCCQDSbLGDsoN54TAMBgNVHRMEBTADAQH/MAsGA1UdDwQEAwIBBjANBgkq
            hkiG9w0BAQsFAAOCAgEAjrPAZ4xC7sNiSSqh69s3KJD3Ti4etaxcrSnD7r9rJYpK
            BMviCKZRKFbLv+iaF5JK5QWuWdlgA37ol7mLeoF7aIA9b60Ag2OpgRICRG79QY7o
            uLviF/yRMqm6yno7NYkGLd61e5Huu+BfT459MWG9RVkG/DY0sGfkyTHJS5xrjBV6
            hjLG0lf3orwqOlqSNRmhvn9sMzwAP3ILLM5VJC5jNF1zAk0jrqKz64vuA8PLJZlL
            S9TZJIYwdesCGfnN2AETvzf3qxLcGTF038zKOHUMnjZuFW1ba/12fDK5GJ4i5y+n
            fDWVZVUDYOPUixEZ1cwzmf9Tx3hR8tRjMWQmHixcNC8XEkVfztID5XeHtDeQ+uPk
            X+jTDXbRb+77BP6n41briXhm57AwUI3TqqJFvoiFyx5JvVWG3ZqlVaeU/U9e0gxn
            8qyR+ZA3BGbtUSDDs8LDnE67URzK+L+q0F2BC758lSPNB2qsJeQ63bYyzf0du3wB
            /gb2+xJijAvscU3KgNpkxfGklvJD/oDUIqZQAnNcHe7QEf8iG2WqaMJIyXZlW3me
            0rn+cgvxHPt6N4EBh5GgNZR4l0eaFEV+fxVsydOQYo1RIyFMXtafFBqQl6DDxujl
            FeU3FZ+Bcp12t7dlM4E0/sS1XdL47CfGVj4Bp+/VbF862HmkAbd7shs7sDQkHbU=
            -----END CERTIFICATE-----""".trimIndent(),
    """
            -----BEGIN CERTIFICATE-----
            MIIFTDCCAzSgAwIBAgIJAMCrW9HV+hjZMA0GCSqGSIb3DQEBCwUAMB0xGzAZBgNV
            BAMMEkxpY2Vuc2UgU2VydmVycyBDQTAgFw0xNjEwMTIxNDMwNTRaGA8yMTE2MTIy
            NzE0MzA1NFowHTEbMBkGA1UEAwwSTGljZW5zZSBTZXJ2ZXJzIENBMIICIjANBgkq
            hkiG9w0BAQEFAAOCAg8AMIICCgKCAgEAoT7LvHj3JKK2pgc5f02z+xEiJDcvlBi6
            fIwrg/504UaMx3xWXAE5CEPelFty+QPRJnTNnSxqKQQmg2s/5tMJpL9lzGwXaV7a
            rrcsEDbzV4el5mIXUnk77Bm/QVv48s63iQqUjVmvjQt9SWG2J7+h6X3ICRvF1sQB
            yeat/cO7tkpz1aXXbvbAws7/3dXLTgAZTAmBXWNEZHVUTcwSg2IziYxL8HRFOH0+
            GMBhHqa0ySmF1UTnTV4atIXrvjpABsoUvGxw+qOO2qnwe6ENEFWFz1a7pryVOHXg
            P+4JyPkI1hdAhAqT2kOKbTHvlXDMUaxAPlriOVw+vaIjIVlNHpBGhqTj1aqfJpLj
            qfDFcuqQSI4O1W5tVPRNFrjr74nDwLDZnOF+oSy4E1/WhL85FfP3IeQAIHdswNMJ
            y+RdkPZCfXzSUhBKRtiM+yjpIn5RBY+8z+9yeGocoxPf7l0or3YF4GUpud202zgy
            Y3sJqEsZksB750M0hx+vMMC9GD5nkzm9BykJS25hZOSsRNhX9InPWYYIi6mFm8QA
            2Dnv8wxAwt2tDNgqa0v/N8OxHglPcK/VO9kXrUBtwCIfZigO//N3hqzfRNbTv/ZO
            k9lArqGtcu1hSa78U4fuu7lIHi+u5rgXbB6HMVT3g5GQ1L9xxT1xad76k2EGEi3F
            9B+tSrvru70CAwEAAaOBjDCBiTAdBgNVHQ4EFgQUpsRiEz+uvh6TsQqurtwXMd4J
            8VEwTQYDVR0jBEYwRIAUpsRiEz+uvh6TsQqurtwXMd4J8VGhIaQfMB0xGzAZBgNV
            BAMMEkxpY2Vuc2UgU2VydmVycyBDQYIJAMCrW9HV+hjZMAwGA1UdEwQFMAMBAf8w
            CwYDVR0PBAQDAgEGMA0GCSqGSIb3DQEBCwUAA4ICAQCJ9+GQWvBS3zsgPB+1PCVc
            oG6FY87N6nb3ZgNTHrUMNYdo7FDeol2DSB4wh/6rsP9Z4FqVlpGkckB+QHCvqU+d
            rYPe6QWHIb1kE8ftTnwapj/ZaBtF80NWUfYBER/9c6To5moW63O7q6cmKgaGk6zv
            St2IhwNdTX0Q5cib9ytE4XROeVwPUn6RdU/+AVqSOspSMc1WQxkPVGRF7HPCoGhd
            vqebbYhpahiMWfClEuv1I37gJaRtsoNpx3f/jleoC/vDvXjAznfO497YTf/GgSM2
            LCnVtpPQQ2vQbOfTjaBYO2MpibQlYpbkbjkd5ZcO5U5PGrQpPFrWcylz7eUC3c05
            UVeygGIthsA/0hMCioYz4UjWTgi9NQLbhVkfmVQ5lCVxTotyBzoubh3FBz+wq2Qt
            iElsBrCMR7UwmIu79UYzmLGt3/gBdHxaImrT9SQ8uqzP5eit54LlGbvGekVdAL5l
            DFwPcSB1IKauXZvi1DwFGPeemcSAndy+Uoqw5XGRqE6jBxS7XVI7/4BSMDDRBz1u
            a+JMGZXS8yyYT+7HdsybfsZLvkVmc9zVSDI7/MjVPdk6h0sLn+vuPC1bIi5edoNy
            PdiG2uPH5eDO6INcisyPpLS4yFKliaO4Jjap7yzLU9pbItoWgCAYa2NpxuxHJ0tB
            7tlDFnvaRnQukqSG+VqNWg==
            -----END CERTIFICATE-----""".trimIndent()
  )
}

internal fun getAILicense(): AILicense {
  // An exception anywhere, even during the pro lookup before lite is tried, is logged and yields
  // EMPTY. Failures that helpers report as null only blank that one id.
  runCatching {
    val proId = productCodeToLicenseId(JBAI_PRO)
    val liteId = getLiteAILicense()
    LOG.info("AI Pro license is ${if (proId == null) "not " else ""}available, " +
             "AI Lite licenses is ${if (liteId == null) "not " else ""}available")
    AILicense(liteId = liteId, proId = proId)
  }.getOrLogException(LOG)?.let {
    return it
  }
  return AILicense.EMPTY
}

private fun getLiteAILicense() : String? {
  // With the registry flag off, no lite license is looked up and the facade is not touched.
  if (Registry.`is`("llm.license.ai.assistant.enable.trial.license")) {
    return LicensingFacade.getInstance()?.platformProductCode?.let { productCodeToLicenseId(it, JBAI_LITE) }
  }
  return null
}

/**
 * Every failed step returns null: no stamp, a non-key stamp, a malformed key, a bad signature,
 * unreadable JSON, no matching product, or an expired paid-up date.
 */
private fun productCodeToLicenseId(productCode: String, allowanceCode: String? = null): String? {
  val stamp = getLicenseStamp(productCode) ?: return null
  // Only key-based stamps are handled
  val prefix = KEY_PREFIX
  if (!stamp.startsWith(prefix)) {
    return null
  }
  // Example: "key:A-B-C-D" becomes "A-B-C-D" for parseLicenseKey.
  val licenseFull = stamp.substring(prefix.length)
  val licenseKey = parseLicenseKey(licenseFull) ?: return null

  if (!verify(licenseKey)) {
    LOG.info("Failed to verify license key")
    return null
  }

  // Parse the Json inside the key and check if the license is for this product and active
  val licenseJson = parseLicenseJson(licenseKey.licenseJson) ?: return null
  // For pro, allowanceCode is null, so the JSON must list a product with code AIP. For lite, it
  // must list AIL, even though the stamp came from the platform product.
  val licenseData = asLicenseData(licenseJson, allowanceCode ?: productCode) ?: return null
  if (!checkPaidUpTo(licenseData)) {
    return null
  }

  return licenseData.licenseId
}

// Returns the confirmation stamp for the given product
private fun getLicenseStamp(productCode: String): String? {
  val licensing = LicensingFacade.getInstance() ?: return null
  return licensing.getConfirmationStamp(productCode).also { stamp ->
    if (stamp == null)
      LOG.debug("Licensing info for product $productCode is not available. Available products ${licensing.confirmationStamps.keys}")
  }
}

private fun parseLicenseKey(key: String): LicenseKey? {
  // It should be 4 Base64 encoded items separated by '-';
  // the last three are LicenseJson -> Signature -> Certificate
  val licenseParts = key.split("-")
  if (licenseParts.size != 4) {
    return null
  }

  val licenseJsonBase64 = licenseParts[1]
  val signatureBase64 = licenseParts[2]
  val certificateBase64 = licenseParts[3]

  val licenseJson = Base64.getMimeDecoder().decode(licenseJsonBase64.toByteArray())
  val signature = Base64.getMimeDecoder().decode(signatureBase64.toByteArray())
  val certificate = Base64.getMimeDecoder().decode(certificateBase64.toByteArray())
  return LicenseKey(licenseJson, signature, certificate)
}

private fun verify(key: LicenseKey): Boolean {
  val sig = Signature.getInstance("SHA1withRSA")
  // Any chain-building or validation failure turns into false. Exceptions from initVerify or
  // verify are not caught here.
  val certificate = runCatching { createCertificate(key.certificate) }.getOrNull() ?: return false
  LOG.debug("Verified license certificate")
  sig.initVerify(certificate)
  // The signature covers the raw JSON bytes exactly as decoded, before any parsing.
  sig.update(key.licenseJson)
  return sig.verify(key.signature)
}

// Uses the PKIX certificate path validator to check the certificate against the root certificates
private fun createCertificate(certBytes: ByteArray): X509Certificate {
  val x509factory =  CertificateFactory.getInstance("X.509")
  val cert = x509factory.generateCertificate(certBytes.inputStream()) as X509Certificate
  // The store holds only the leaf, so a path exists only if a root directly issued the leaf; no
  // intermediate certificates can be found.
  val chain = hashSetOf<Certificate>()
  chain += cert

  val selector = X509CertSelector()
  selector.certificate = cert

  // Initialize the target anchor set for PKIX builder
  val trustAnchors = rootCertificates().map {
    val certificate = x509factory.generateCertificate(it.toByteArray().inputStream()) as X509Certificate
    TrustAnchor(certificate, null)
  }

  // Build PKIX parameters
  val pkixParams = PKIXBuilderParameters(trustAnchors.toMutableSet(), selector)
  // No CRL or OCSP lookup is made, so validation works offline.
  pkixParams.isRevocationEnabled = false
  // set any date that our root certificates are valid at
  pkixParams.date = cert.notBefore
  // initialize certificate store
  pkixParams.addCertStore(CertStore.getInstance("Collection", CollectionCertStoreParameters(chain)))
  val certPath = CertPathBuilder.getInstance("PKIX").build(pkixParams).certPath ?: throw Exception("Certificate used to sign the license is not signed by JetBrains root certificate")
  // The built path is validated against the same anchors and date.
  CertPathValidator.getInstance("PKIX").validate(certPath, pkixParams)
  return cert
}

private fun parseLicenseJson(licenseJson: ByteArray): JsonNode? {
  return runCatching {
    // Any read or syntax error yields null instead of throwing.
    val jsonNode = ObjectMapper().readTree(String(licenseJson, StandardCharsets.UTF_8))
    jsonNode
  }.getOrNull()
}

private fun asLicenseData(node: JsonNode, productCode: String): LicenseData? {
  runCatching {
    // return null inside the inline runCatching leaves asLicenseData directly, so a missing
    // licenseId or product entry is not logged.
    val licenseId = node["licenseId"]?.asText() ?: return null
    val gracePeriodDays = node["gracePeriodDays"]?.asInt() ?: 0
    // path returns a missing node when products is absent, so elements is empty and no exception
    // occurs. The first entry with a matching code wins.
    val paidUpToStr = node.path("products").elements().asSequence().firstOrNull { it["code"]?.asText() == productCode }?.let { productNode ->
      productNode["paidUpTo"]?.asText()
    } ?: return null
    // Parsed in the default time zone as local midnight; an unparsable date throws, is logged
    // below, and gives null.
    val paidUpTo = SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(paidUpToStr)
    LicenseData(
      productCode = productCode,
      licenseId = licenseId,
      paidUpTo = paidUpTo,
      gracePeriodDays = gracePeriodDays
    )
  }.getOrLogException(LOG)?.let {
    return it
  }

  return null
}

/**
 * Example: paidUpTo at local midnight of day D with gracePeriodDays 3 gives midnight of day D+3.
 * The license passes until the current instant is after that moment, and Calendar.add handles
 * month rollover.
 */
private fun checkPaidUpTo(licenseData: LicenseData): Boolean {
  val calendar = GregorianCalendar()
  calendar.time = licenseData.paidUpTo
  calendar.add(Calendar.DAY_OF_MONTH, licenseData.gracePeriodDays)
  val paidUpTo = calendar.time
  val now = Date()
  return !paidUpTo.before(now)
}
