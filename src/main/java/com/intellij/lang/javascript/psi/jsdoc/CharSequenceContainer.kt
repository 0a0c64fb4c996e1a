package com.intellij.lang.javascript.psi.jsdoc

/**
 * A test whether a tag name belongs to a group of names; built by toCaseInsensitiveCharSequenceContainer.
 */
fun interface CharSequenceContainer {
  operator fun contains(seq: CharSequence): Boolean
}
