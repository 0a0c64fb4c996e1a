package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptTupleMember;
import org.jetbrains.annotations.Nullable;

/**
 * Stub of one member of a tuple type; it keeps the member's label.
 */
public interface TypeScriptTupleMemberStub extends JSStubElement<TypeScriptTupleMember> {
  @Nullable String getName();
}
