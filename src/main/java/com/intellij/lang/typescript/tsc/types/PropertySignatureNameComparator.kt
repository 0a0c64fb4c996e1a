/*
 * Orders property signatures by member name through compareValues, which puts a null name before
 * any other.
 */
package com.intellij.lang.typescript.tsc.types

import com.intellij.lang.javascript.psi.JSRecordType

internal class PropertySignatureNameComparator : Comparator<JSRecordType.PropertySignature> {
  override fun compare(a: JSRecordType.PropertySignature, b: JSRecordType.PropertySignature): Int {
    return compareValues(a.memberName, b.memberName)
  }
}
