package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSTypeParser;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;

import org.jetbrains.annotations.Nullable;

/**
 * PSI of a type declaration node.
 */
public interface JSTypeDeclaration extends JSElement {
  JSTypeDeclaration[] EMPTY_ARRAY = new JSTypeDeclaration[0];

  /** The type the declaration spells out, read from its text; null where the text is no type. */
  default @Nullable JSType getJSType() {
    return JSTypeParser.createType(getProject(), getText(), JSTypeSourceFactory.createTypeSource(this, true));
  }
}
