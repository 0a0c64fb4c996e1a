package com.intellij.lang.ecmascript6.psi.impl;

import org.jetbrains.annotations.NotNull;

/**
 * Import path builder for JavaScript places and elements (no TypeScript on either side).
 */
final class JSDefaultImportPathBuilder extends JSImportPathBuilder {
  JSDefaultImportPathBuilder(@NotNull JSImportPathConfiguration configuration) {
    super(configuration);
  }
}
