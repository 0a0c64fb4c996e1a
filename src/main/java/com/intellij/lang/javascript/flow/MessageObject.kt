/*
 * Immutable message part made of a description, a blame flag and an optional source location.
 */
package com.intellij.lang.javascript.flow

class MessageObject (val isBlame: Boolean, val descr: String, val location: Location?)
