package com.intellij.lang.javascript.psi.types

import com.intellij.util.SmartList

import java.text.CharacterIterator

class JSTypeSerializerCreateListSerializerClosure<T> internal constructor(
  private val elementSerializer: JSTypeSerializer.JSTypeStreamSerializer<T>,
): JSTypeSerializer.JSTypeStreamSerializer<List<T>> {
  override fun read(typeSource: JSTypeSource, inputStream: CharacterIterator): List<T> {
    // '\u001e' alone marks an empty list
    if (inputStream.current() == '\u001e') {
      inputStream.next()
      return emptyList()
    }
    val result = SmartList<T>()
    var separator = 0.toChar()
    val size = JSTypeSerializer.readInt(inputStream)
    do {
      val element = elementSerializer.read(typeSource, inputStream)
      result.add(element)
      separator = inputStream.current()
      // elements are separated by '\u001f', the list ends with '\u001e'
      if (separator != '\u001f' && separator != '\u001e') {
        throw JSTypeSerializer.JSTypeDeserializationException("expected separator")
      }
      // Skipping the separator leaves the stream at the next element or just past the list.
      inputStream.next()
    } while (result.size < size)
    return result
  }

  override fun write(value: List<T>, outputStream: StringBuilder) {
    if (value.isEmpty()) {
      outputStream.append('\u001e')
      return
    }
    JSTypeSerializer.writeInt(value.size, outputStream)
    var isFirst = true
    for (t in value) {
      if (!isFirst) {
        outputStream.append('\u001f')
      }
      elementSerializer.write(t, outputStream)
      isFirst = false
    }
    outputStream.append('\u001e')
  }
}
