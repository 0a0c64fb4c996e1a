package com.intellij.httpClient.http.request.ide

import com.intellij.util.containers.MultiMap
import com.intellij.util.io.DataExternalizer
import java.io.DataInput
import java.io.DataOutput

/**
 * Stores the declared file variables of a file (name to declaration offsets): the count of names,
 * then each name with the count of its offsets and the offsets.
 */
internal object FileVariablesExternalizer : DataExternalizer<MultiMap<String, Int>> {
  override fun save(out: DataOutput, value: MultiMap<String, Int>) {
    out.writeInt(value.keySet().size)
    for (name in value.keySet()) {
      out.writeUTF(name)
      val offsets = value.get(name)
      out.writeInt(offsets.size)
      offsets.forEach(out::writeInt)
    }
  }

  override fun read(input: DataInput): MultiMap<String, Int> {
    val result = MultiMap.createLinked<String, Int>()
    repeat(input.readInt()) {
      val name = input.readUTF()
      repeat(input.readInt()) { result.putValue(name, input.readInt()) }
    }
    return result
  }
}
