// Stand-in for the host platform's ITokenTypeRemapper: changes a token's type as the builder reads it.
package com.intellij.lang;

import com.intellij.psi.tree.IElementType;

public interface ITokenTypeRemapper {
  IElementType filter(IElementType source, int start, int end, CharSequence text);
}
