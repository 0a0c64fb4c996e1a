package ai.grazie.utils.mpp

/**
 * A UUID kept in its canonical lowercase text form.
 */
data class UUID(val text: String) {
    override fun toString(): String = text

    companion object {
        /**
         * Throws IllegalArgumentException when [text] is not a UUID.
         */
        fun ofText(text: String): UUID = UUID(java.util.UUID.fromString(text).toString())

        fun random(): UUID = UUID(java.util.UUID.randomUUID().toString())
    }
}
