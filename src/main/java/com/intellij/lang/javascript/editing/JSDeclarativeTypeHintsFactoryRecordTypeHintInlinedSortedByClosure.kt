/*
 * Orders record-type members by comparing one string key per member, so that index signatures,
 * properties, call signatures and all other members form groups.
 */
package com.intellij.lang.javascript.editing

import com.intellij.lang.javascript.psi.JSRecordType

// Sort key: index signatures use "$", call signatures "~", properties their name, other members "~~".
class JSDeclarativeTypeHintsFactoryRecordTypeHintInlinedSortedByClosure<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        // Both casts require every compared element to be a JSRecordType.TypeMember; any other T
        // throws ClassCastException.
        val first = a as JSRecordType.TypeMember
        val second = b as JSRecordType.TypeMember
        // Example: keys "~", "x", "$" order as index, x, call, since '$' < 'x' < '~' by character
        // code. Members with equal keys compare as 0.
        return compareValues(
            when (first) {
                is JSRecordType.IndexSignature -> "\$"
                is JSRecordType.CallSignature -> "~"
                is JSRecordType.PropertySignature -> first.memberName
                else -> "~~"
            },
            when (second) {
                is JSRecordType.IndexSignature -> "\$"
                is JSRecordType.CallSignature -> "~"
                is JSRecordType.PropertySignature -> second.memberName
                else -> "~~"
            }
        )
    }
}
