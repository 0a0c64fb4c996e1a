/*
 * Converts a HostKeyVerifier to and from a two-element kotlinx.serialization structure: a boolean
 * for hashing known hosts and a string for strict host key checking. Writing emits only the fields
 * that are non-null. Reading starts from a fresh HostKeyVerifier and overwrites only the fields
 * present, so absent ones keep that object's defaults. Both directions rely on the index constants
 * matching the element order in the descriptor.
 */
package com.intellij.ssh.ui.unified

import com.intellij.remote.SshConnectionConfigPatch.HostKeyVerifier
import com.intellij.remote.StrictHostKeyChecking
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal object HostKeyVerifierSerializer : KSerializer<HostKeyVerifier> {
  /**
   * Element indices must follow the declaration order inside the descriptor builder below.
   */
  private const val HASH_KNOWN_HOSTS_INDEX: Int = 0
  private const val STRICT_HOST_KEY_CHECKING_INDEX: Int = 1

  override val descriptor: SerialDescriptor = buildClassSerialDescriptor("HostKeyVerifier") {
    element<Boolean>("hashKnownHosts", isOptional = true)
    element<String>("stringHostKeyChecking", isOptional = true)
  }

  override fun deserialize(decoder: Decoder): HostKeyVerifier {
    val result = HostKeyVerifier()
    decoder.beginStructure(descriptor).apply {
      while (true) {
        when (val index = decodeElementIndex(descriptor)) {
          HASH_KNOWN_HOSTS_INDEX -> {
            result.hashKnownHosts = decodeBooleanElement(descriptor, index)
          }
          STRICT_HOST_KEY_CHECKING_INDEX -> {
            // Trimming and lowercasing accepts the enum names written by serialize (ACCEPT_NEW
            // becomes accept_new) and also hand-written variants such as " Yes ".
            val stringHostKeyChecking = decodeStringElement(descriptor, index).trim().lowercase()
            val strictHostKeyChecking = when (stringHostKeyChecking) {
              "yes" -> StrictHostKeyChecking.YES
              "no" -> StrictHostKeyChecking.NO
              "accept_new" -> StrictHostKeyChecking.ACCEPT_NEW
              "ask" -> StrictHostKeyChecking.ASK
              else -> {
                LOG.warn("Error - unknown strict host key option $stringHostKeyChecking")
                // Any unrecognised value falls back to ASK instead of failing the whole read.
                StrictHostKeyChecking.ASK
              }
            }
            result.strictHostKeyChecking = strictHostKeyChecking
          }
          CompositeDecoder.DECODE_DONE -> break
          else -> {
            // An unexpected index is only logged, and the loop goes on to request the next index.
            LOG.warn("Error while deserializing host key verifier - unknown index $index")
          }
        }
      }
      endStructure(descriptor)
    }
    return result
  }

  override fun serialize(encoder: Encoder, value: HostKeyVerifier) {
    encoder.beginStructure(descriptor).apply {
      // A null field is skipped, which the optional elements in the descriptor allow.
      value.hashKnownHosts?.let { hashKnownHosts -> encodeBooleanElement(descriptor, HASH_KNOWN_HOSTS_INDEX, hashKnownHosts) }
      value.strictHostKeyChecking?.let { strictHostKeyChecking -> encodeStringElement(descriptor, STRICT_HOST_KEY_CHECKING_INDEX, strictHostKeyChecking.name) }
      endStructure(descriptor)
    }
  }
}
