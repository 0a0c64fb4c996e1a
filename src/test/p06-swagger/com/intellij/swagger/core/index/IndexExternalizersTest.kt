/*
 * Checks that the two index externalizers write lists to a byte stream and read them back. One
 * generic helper saves a value into an in-memory buffer and then reads it from a new stream over
 * those same bytes, so each externalizer's save and read are tested as a pair.
 */
package com.intellij.swagger.core.index

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream

class IndexExternalizersTest {
  private fun <T> roundTrip(value: T, save: (DataOutputStream, T) -> Unit, read: (DataInputStream) -> T): T {
    // The output stream is closed by use before toByteArray is called, so everything written is
    // flushed into the buffer before the bytes are taken.
    val bytes = ByteArrayOutputStream().also { DataOutputStream(it).use { out -> save(out, value) } }.toByteArray()
    return DataInputStream(ByteArrayInputStream(bytes)).use(read)
  }

  @Test
  fun `indexed locations and references are read back as they were written`() {
    val locations = listOf(ContentWithLocation("/pets", 12), ContentWithLocation(null, 300_000), ContentWithLocation("GET", 0))
    val contentExternalizer = OpenapiSpecificationContentIndex.SpecificationDataExternalizer()
    // A null content comes back as an empty string, so the locations cannot be compared as whole
    // objects; only their text and offset pairs are compared. The offset 300_000 lies beyond the
    // 16-bit range.
    assertEquals(listOf("/pets" to 12, "" to 300_000, "GET" to 0),
                 roundTrip(locations, contentExternalizer::save, contentExternalizer::read).map { it.stringValue to it.offset })

    val references = listOf(SwReferenceData("file:///api/common.yaml", 42, false), SwReferenceData("file:///api/pet.yaml", 7, true))
    val referenceExternalizer = SwReferencesIndex.SwReferenceDataExternalizer()
    // References are compared whole, through the equals of SwReferenceData.
    assertEquals(references, roundTrip(references, referenceExternalizer::save, referenceExternalizer::read))
  }
}
