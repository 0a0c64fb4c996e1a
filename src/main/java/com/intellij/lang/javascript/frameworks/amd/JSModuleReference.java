/*
 * Deprecated module reference that builds a JSFileModuleReference preconfigured with default
 * resolution settings. The constructor calls createContext twice, once for the reference itself
 * and once for the JSDefaultFileReferenceAltResolver. Both calls use the reference set's element
 * and its whole path string, with JSFileReferencesUtil.IMPLICIT_EXTENSIONS. As a result, the
 * reference and its alternative resolver each get their own context instance, built with identical
 * arguments.
 */
package com.intellij.lang.javascript.frameworks.amd;

import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil;
import com.intellij.lang.javascript.frameworks.modules.JSFileModuleReference;
import com.intellij.lang.javascript.frameworks.modules.resolver.JSDefaultFileReferenceAltResolver;
import com.intellij.lang.javascript.frameworks.modules.resolver.JSDefaultFileReferenceContext;
import com.intellij.lang.javascript.frameworks.modules.resolver.JSFileReferenceContext;
import com.intellij.lang.javascript.validation.HighlightSeverityHolder;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Deprecated(forRemoval = true)
public class JSModuleReference extends JSFileModuleReference implements HighlightSeverityHolder {

  @Deprecated(forRemoval = true)
  public JSModuleReference(final String str,
                           final int index,
                           final @NotNull TextRange textRange,
                           final @NotNull FileReferenceSet fileReferenceSet,
                           final @Nullable String nameInPackageJson,
                           final boolean caseSenstiveCheckOverriden) {
    // Each createContext call produces a separate context. The alternative resolver also receives
    // the element and the full path string, not just this segment's text.
    super(str,
          index,
          textRange,
          fileReferenceSet,
          createContext(fileReferenceSet, JSFileReferencesUtil.IMPLICIT_EXTENSIONS),
          new JSDefaultFileReferenceAltResolver(fileReferenceSet.getElement(), createContext(fileReferenceSet, JSFileReferencesUtil.IMPLICIT_EXTENSIONS),
                                                fileReferenceSet.getPathString()));
  }

  /**
   * The context comes from the set's whole path and element, so it is the same for every segment
   * of one FileReferenceSet.
   */
  private static @NotNull JSFileReferenceContext createContext(FileReferenceSet fileReferenceSet, final @Nullable String @NotNull [] implicitExtensions) {
    JSDefaultFileReferenceContext defaultFileReferenceContext =
      JSDefaultFileReferenceContext.defaultWithExtensions(fileReferenceSet.getPathString(), fileReferenceSet.getElement(), null,
                                                          implicitExtensions, true);
    return defaultFileReferenceContext;
  }
}
