package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;

import org.jetbrains.annotations.NotNull;

/**
 * Stub of the modifiers of a declaration.
 */
public interface JSAttributeListStub extends JSStubElement<JSAttributeList> {
  boolean hasModifier(@NotNull JSAttributeList.ModifierType modifier);
}
