// Stand-in for the Ruby plug-in's RubySymbolReferenceSearch: the search for a name's mentions as a symbol (:name).
package org.jetbrains.plugins.ruby.ruby.lang.search;

import com.intellij.psi.PsiReference;

public final class RubySymbolReferenceSearch {
  private RubySymbolReferenceSearch() {
  }

  /** A mention of a declaration's name as a symbol literal. */
  public interface Reference extends PsiReference {
  }
}
