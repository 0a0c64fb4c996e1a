/*
 * Converts ProxyAuthData to and from a one-element kotlinx.serialization structure that holds the
 * authorization type as a string. Writing always emits the enum name. Reading starts from a fresh
 * ProxyAuthData and replaces its type only when that element is present, matching the name without
 * regard to case.
 */
package com.intellij.ssh.ui.unified

import com.intellij.remote.SshConnectionConfigPatch.ProxyParams.ProxyAuthData
import com.intellij.remote.SshConnectionConfigPatch.ProxyParams.ProxyAuthData.ProxyAuthType
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal object ProxyAuthDataSerializer : KSerializer<ProxyAuthData> {
  private const val AUTH_TYPE_INDEX: Int = 0

  override val descriptor: SerialDescriptor = buildClassSerialDescriptor("ProxyAuthData") {
    element<ProxyAuthType>("proxyAuthType", isOptional = true)
  }

  override fun serialize(encoder: Encoder, value: ProxyAuthData) {
    encoder.beginStructure(descriptor).apply {
      // authType is written as its enum name, such as USER_AND_PASSWORD, which deserialize matches
      // as user_and_password after lowercasing.
      encodeStringElement(descriptor, AUTH_TYPE_INDEX, value.authType.name)
      endStructure(descriptor)
    }
  }

  override fun deserialize(decoder: Decoder): ProxyAuthData {
    val result = ProxyAuthData()
    decoder.beginStructure(descriptor).apply {
      while (true) {
        when (val index = decodeElementIndex(descriptor)) {
          AUTH_TYPE_INDEX -> {
            val stringAuthType = decodeStringElement(descriptor, index).trim().lowercase()
            val authType = when (stringAuthType) {
              "no_authorization" -> ProxyAuthType.NO_AUTHORIZATION
              "user_and_password" -> ProxyAuthType.USER_AND_PASSWORD
              else -> {
                LOG.warn("Unknown proxy authorization type $stringAuthType")
                // Unknown strings fall back to NO_AUTHORIZATION instead of aborting
                // deserialization.
                ProxyAuthType.NO_AUTHORIZATION
              }
            }
            result.authType = authType
          }
          // DECODE_DONE ends the loop, and endStructure must follow so the decoder finishes the
          // structure.
          CompositeDecoder.DECODE_DONE -> break
          else -> {
            LOG.warn("Error while deserializing proxy parameters - unknown index $index")
          }
        }
      }
      endStructure(descriptor)
    }
    return result
  }
}
