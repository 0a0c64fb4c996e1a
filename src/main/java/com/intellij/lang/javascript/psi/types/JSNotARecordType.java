package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSRecordType;

/**
 * The record view of a type that has no members to show (see {@link JSTypeCastUtil#NO_RECORD_TYPE}): an empty record that
 * callers tell apart from a record that is empty because its type declares nothing.
 */
public interface JSNotARecordType extends JSRecordType {
}
