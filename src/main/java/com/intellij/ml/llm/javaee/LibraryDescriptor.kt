package com.intellij.ml.llm.javaee

/**
 * A library the chat context names by [shortText] when one with Maven coordinates [coords] is used.
 */
internal data class LibraryDescriptor(val shortText: String, val coords: String)
