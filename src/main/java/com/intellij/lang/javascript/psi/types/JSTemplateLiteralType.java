package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import org.jetbrains.annotations.NotNull;

import java.util.List;

/**
 * A TypeScript template literal type, {@code `a${T}b${U}`}: fixed texts with types between them.
 */
public interface JSTemplateLiteralType extends JSType {
  /**
   * The types placed between the texts, in order.
   */
  @NotNull List<JSType> getTypes();

  /**
   * The fixed texts, one more than the types: before the first type, between each two, after the last.
   */
  @NotNull List<String> getTexts();
}
