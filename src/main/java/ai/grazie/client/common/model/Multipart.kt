/*
 * Holds a multipart body as an ordered array of key/value parts with their own headers; file parts
 * add a file name.
 */
package ai.grazie.client.common.model

class Multipart(var parts: Array<PartItem> = emptyArray()) {

    interface PartItem {
        val key: String
        val value: String
        val headers: HeaderCollection
    }

    data class FormPart(
        override val key: String,
        override val value: String,
        override val headers: HeaderCollection = HeaderCollection.empty(),
    ) : PartItem

    data class FilePart(
        val fileName: String,
        override val key: String,
        override val value: String,
        override val headers: HeaderCollection = HeaderCollection.empty(),
    ) : PartItem

    fun append(part: PartItem) {
        // Builds a new array one element longer and copies every part into it, so parts stay in
        // append order.
        this.parts += part
    }
}
