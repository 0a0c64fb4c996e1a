package ai.grazie.model.cloud.ip

/**
 * An IP address as raw bytes in network order and as text.
 */
interface IPAddress {
    val bytes: ByteArray
    val display: String
}
