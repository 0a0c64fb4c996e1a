package ai.grazie.utils.mpp

/**
 * Base64 decoding that takes both the standard and the URL-safe alphabet, with or without padding,
 * as JWT segments come without it.
 */
object Base64 {
    fun decode(text: String): ByteArray {
        val normalized = text.trim().replace('-', '+').replace('_', '/').trimEnd('=')
        val padded = normalized + "=".repeat((4 - normalized.length % 4) % 4)
        return java.util.Base64.getDecoder().decode(padded)
    }
}

fun Base64.decodeToUTF(text: String): String = decode(text).decodeToString()
