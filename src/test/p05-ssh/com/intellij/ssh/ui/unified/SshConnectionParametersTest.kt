/*
 * Checks that the SSH connection form carries a SshConnectionConfigPatch through unchanged, and
 * how two JSON serializers write and read their objects. The first test loads a filled patch into
 * SshConnectionConfigPatchForm with reset and reads it back with createPatch. It then resets the
 * form with null to see the patch an empty form gives. The other two tests encode and decode
 * HostKeyVerifier and ProxyAuthData. They check which keys are written, which stay absent, and how
 * padded or unknown values are read. Each test builds its own objects, so nothing is shared
 * between them.
 */
package com.intellij.ssh.ui.unified

import com.intellij.remote.SshConnectionConfigPatch
import com.intellij.remote.SshConnectionConfigPatch.HostKeyVerifier
import com.intellij.remote.SshConnectionConfigPatch.ProxyParams.ProxyAuthData
import com.intellij.remote.SshConnectionConfigPatch.ProxyParams.ProxyAuthData.ProxyAuthType
import com.intellij.remote.StrictHostKeyChecking
import kotlinx.serialization.json.Json
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class SshConnectionParametersTest {
  @Test
  fun `the form shows a patch and makes the same patch back`() {
    // The patch sets one value in each group the form shows: a keep-alive interval, host key
    // checking with hashing, and a SOCKS proxy that uses user-and-password authorization.
    val patch = SshConnectionConfigPatch().apply {
      serverAliveInterval = 45
      hostKeyVerifier = HostKeyVerifier().apply { strictHostKeyChecking = StrictHostKeyChecking.YES; hashKnownHosts = true }
      proxyParams = SshConnectionConfigPatch.ProxyParams(SshConnectionConfigPatch.ProxyParams.Type.SOCKS, "socks.local", 1080,
                                                         ProxyAuthData().apply { authType = ProxyAuthType.USER_AND_PASSWORD; username = "u"; password = "p" })
    }
    val form = SshConnectionConfigPatchForm {}
    // reset must come before createPatch, since createPatch builds its result from what the form's
    // fields hold at that moment.
    form.reset(patch)
    val result = form.createPatch()

    assertEquals(45, result.serverAliveInterval)
    assertEquals(StrictHostKeyChecking.YES, result.hostKeyVerifier!!.strictHostKeyChecking)
    assertEquals(true, result.hostKeyVerifier!!.hashKnownHosts)
    val proxy = result.proxyParams!!
    // The six proxy values are put in one list, so a single failure shows every mismatched field
    // side by side.
    assertEquals(listOf(SshConnectionConfigPatch.ProxyParams.Type.SOCKS, "socks.local", 1080, ProxyAuthType.USER_AND_PASSWORD, "u", "p"),
                 listOf(proxy.proxyType, proxy.proxyHost, proxy.proxyPort, proxy.authData!!.authType, proxy.authData!!.username, proxy.authData!!.password))

    // After a null reset, createPatch still returns a hostKeyVerifier whose checking mode is null,
    // while the proxy is dropped as a whole.
    form.reset(null)
    val empty = form.createPatch()
    assertNull(empty.serverAliveInterval)
    assertNull(empty.hostKeyVerifier!!.strictHostKeyChecking)
    assertNull(empty.proxyParams)
    // With the proxy cleared, validating the port field gives null, that is, no error for an empty
    // port.
    assertEquals(null, form.validateProxyPort(form.proxyPortNameTextField))
  }

  @Test
  fun `host key verifier JSON keeps unset fields unset and reads options leniently`() {
    val verifier = HostKeyVerifier().apply { strictHostKeyChecking = StrictHostKeyChecking.ACCEPT_NEW }
    val json = Json.encodeToString(HostKeyVerifierSerializer, verifier)
    // The key written is "stringHostKeyChecking", and hashKnownHosts, left null, is left out of
    // the JSON rather than written as null.
    assertEquals("""{"stringHostKeyChecking":"ACCEPT_NEW"}""", json)
    val back = Json.decodeFromString(HostKeyVerifierSerializer, json)
    assertEquals(StrictHostKeyChecking.ACCEPT_NEW, back.strictHostKeyChecking)
    // A key absent from the input decodes to null, not to false.
    assertNull(back.hashKnownHosts)

    // The value " yes " is padded and lower case, yet it still reads as YES. The key order in the
    // input does not matter.
    val lenient = Json.decodeFromString(HostKeyVerifierSerializer, """{"hashKnownHosts":true,"stringHostKeyChecking":" yes "}""")
    assertEquals(StrictHostKeyChecking.YES, lenient.strictHostKeyChecking)
    assertEquals(true, lenient.hashKnownHosts)
    // An unrecognised value such as "maybe" falls back to ASK instead of failing to decode.
    assertEquals(StrictHostKeyChecking.ASK, Json.decodeFromString(HostKeyVerifierSerializer, """{"stringHostKeyChecking":"maybe"}""").strictHostKeyChecking)
  }

  @Test
  fun `proxy auth JSON round-trips and unknown types fall back to no authorization`() {
    val data = ProxyAuthData().apply { authType = ProxyAuthType.USER_AND_PASSWORD }
    val json = Json.encodeToString(ProxyAuthDataSerializer, data)
    // Only the auth type is written; the username and password, never set, do not appear.
    assertEquals("""{"proxyAuthType":"USER_AND_PASSWORD"}""", json)
    assertEquals(ProxyAuthType.USER_AND_PASSWORD, Json.decodeFromString(ProxyAuthDataSerializer, json).authType)
    // Both an unknown type such as "kerberos" and a missing key decode as NO_AUTHORIZATION.
    assertEquals(ProxyAuthType.NO_AUTHORIZATION, Json.decodeFromString(ProxyAuthDataSerializer, """{"proxyAuthType":"kerberos"}""").authType)
    assertEquals(ProxyAuthType.NO_AUTHORIZATION, Json.decodeFromString(ProxyAuthDataSerializer, "{}").authType)
  }
}
