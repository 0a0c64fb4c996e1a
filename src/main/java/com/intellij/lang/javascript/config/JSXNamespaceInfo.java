package com.intellij.lang.javascript.config;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The JSX namespace of a file: the name JSX tags are created through (`@jsx` pragma, tsconfig's jsxFactory or the
 * framework's namespace) and the fragment factory (`@jsxFrag` pragma or tsconfig's jsxFragmentFactory); null when unset.
 */
public final class JSXNamespaceInfo {
  @Nullable public final String jsxFactory;
  @Nullable public final String fragmentFactory;

  public JSXNamespaceInfo(@Nullable String jsxFactory, @Nullable String fragmentFactory) {
    this.jsxFactory = jsxFactory;
    this.fragmentFactory = fragmentFactory;
  }

  /**
   * The same info with an unset JSX factory replaced by the given one.
   */
  @NotNull
  public JSXNamespaceInfo orDefault(@NotNull String defaultJsxFactory) {
    return jsxFactory != null ? this : new JSXNamespaceInfo(defaultJsxFactory, fragmentFactory);
  }

  /**
   * The fragment factory, `Fragment` when unset.
   */
  @NotNull
  public String getFragmentFactoryOrDefault() {
    return fragmentFactory != null ? fragmentFactory : "Fragment";
  }
}
