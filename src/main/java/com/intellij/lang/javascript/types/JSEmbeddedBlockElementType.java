/*
 * Mixin for element types of embedded script blocks that maps each plain embedded-content type to
 * its module counterpart and tests whether a type already is one. Both defaults cast this to
 * IElementType, so any implementer must be an element type, and the assertions check this when
 * assertions are enabled.
 */
package com.intellij.lang.javascript.types;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;

import static com.intellij.lang.javascript.JSStubElementTypes.*;

public interface JSEmbeddedBlockElementType {
  default boolean isModule() {
    assert this instanceof IElementType;
    return ExplicitHolder.isModuleExplicit((IElementType)this);
  }

  @NotNull
  default IElementType toModule() {
    assert this instanceof IElementType;
    return ExplicitHolder.toModuleContentTypeExplicit((IElementType)this);
  }

  final class ExplicitHolder {
    private static IElementType toModuleContentTypeExplicit(@NotNull IElementType type) {
      // Five plain types map one-to-one onto module types. Any other type, including one that is
      // already a module type, comes back unchanged, so applying toModule twice gives the same
      // result as applying it once.
      if (EMBEDDED_CONTENT.equals(type)) return MOD_EMBEDDED_CONTENT;
      if (TS_EMBEDDED_CONTENT.equals(type)) return MOD_TS_EMBEDDED_CONTENT;
      if (TSX_EMBEDDED_CONTENT.equals(type)) return MOD_TSX_EMBEDDED_CONTENT;
      if (ES6_EMBEDDED_CONTENT.equals(type)) return MOD_ES6_EMBEDDED_CONTENT;
      if (FLOW_EMBEDDED_CONTENT.equals(type)) return MOD_FLOW_EMBEDDED_CONTENT;

      return type;
    }

    /**
     * Holds exactly the five targets of the mapping above, so isModule is true for whatever
     * toModule returns for a listed type.
     */
    private static final TokenSet MODULE_EMBEDDED_CONTENTS_EXPLICIT =
      TokenSet.create(MOD_EMBEDDED_CONTENT, MOD_ES6_EMBEDDED_CONTENT, MOD_TS_EMBEDDED_CONTENT,
                      MOD_TSX_EMBEDDED_CONTENT, MOD_FLOW_EMBEDDED_CONTENT);

    private static boolean isModuleExplicit(@NotNull IElementType type) {
      return MODULE_EMBEDDED_CONTENTS_EXPLICIT.contains(type);
    }
  }
}
