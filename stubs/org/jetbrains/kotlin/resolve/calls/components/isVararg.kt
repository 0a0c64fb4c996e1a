// Stand-in for the Kotlin compiler's isVararg: whether a parameter takes a variable number of arguments.
package org.jetbrains.kotlin.resolve.calls.components

import org.jetbrains.kotlin.descriptors.ValueParameterDescriptor

val ValueParameterDescriptor.isVararg: Boolean
  get() = varargElementType != null
