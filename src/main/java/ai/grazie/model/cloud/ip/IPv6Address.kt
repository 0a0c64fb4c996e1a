/*
 * Converts full eight-group IPv6 text, plus "::1" and "localhost", into 16 bytes and back into
 * eight four-digit lowercase hex groups. Groups are left-padded, validated, then their digits are
 * paired into bytes. Equality and hashing use the array contents, not the array reference.
 */
package ai.grazie.model.cloud.ip

data class IPv6Address(override val bytes: ByteArray): IPAddress {
    companion object {
        private fun chunks(ip: String) = ip.split(":").map { it.padStart(4, '0') }

        fun check(ip: String): Boolean {
            val parts = chunks(ip)
            if (parts.size != 8) return false
            if (!parts.all { it.length <= 4 }) return false
            // A padded group like "0db8" must parse as hex within 0..0xFFFF.
            if (!parts.all { val p = it.toIntOrNull(16); p != null && p in 0..0xFFFF }) return false
            return true
        }

        /**
         * Digit pairs from the padded groups become bytes, so "0db8" yields 0x0D and 0xB8; going
         * through UByte lets values above 0x7F fit in a signed Byte.
         */
        fun parseOrNull(ip: String): IPv6Address? = when (ip) {
            "::1", "localhost" -> parse("0:0:0:0:0:0:0:1")
            else -> if (!check(ip)) null else IPv6Address(
                chunks(ip)
                    .flatMap { it.toList() }
                    .chunked(2)
                    .map { it.joinToString("").toUByte(16).toByte() }
                    .toByteArray()
            )
        }

        fun parse(ip: String): IPv6Address = "Invalid IPv6 address: $ip".let { error ->
            parseOrNull(ip) ?: error(error)
        }
    }

    override val display = bytes
        .toList()
        .chunked(2)
        .joinToString(":") { chunk ->
            chunk.joinToString("") {
                // UByte makes a byte like 0xB8 print as "b8" instead of as a negative number.
                it.toUByte().toString(16).padStart(2, '0')
            }
        }

    init {
        require(this.bytes.size == 16) {
            "Invalid IPv6 address: ${display}"
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as IPv6Address

        return bytes.contentEquals(other.bytes) && display == other.display
    }

    override fun hashCode(): Int {
        var result = bytes.contentHashCode()
        result = 31 * result + display.hashCode()
        return result
    }
}
