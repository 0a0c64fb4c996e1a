package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.ecmal4.JSReferenceList;

import org.jetbrains.annotations.NotNull;

/**
 * Stub of a class's extends or implements list: the text of each reference it names.
 */
public interface JSReferenceListStub<T extends JSReferenceList> extends JSStubElement<T> {
  String @NotNull [] getReferenceTexts();
}
