package com.intellij.lang.javascript.documentation;

import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Prints the documentation of a symbol: its definition (as quick navigation shows it), the description from its doc
 * comment, then its sections (its type, where asked for).
 */
public class JSDocSymbolInfoPrinter<T extends JSDocBuilderSimpleInfo> extends JSDocSimpleInfoPrinter<T> {
  public JSDocSymbolInfoPrinter(@NotNull T builder, @NotNull PsiElement element, @Nullable PsiElement contextElement, boolean appendType) {
    super(builder, element, contextElement, appendType);
  }

  /** The modifiers and access the doc comment gives (e.g. {@code static}, {@code final}), space-separated. */
  protected static void addJSDocVisibilityAndAccess(@NotNull JSDocBuilderSimpleInfo builder, @NotNull StringBuilder options) {
    for (String option : new String[]{builder.modifiers, builder.finalAccess}) {
      if (StringUtil.isEmpty(option)) continue;
      if (!options.isEmpty()) options.append(' ');
      options.append(option);
    }
  }

  /** {@code <p>Default value: <code>value</code>} (or the current value), escaped for HTML unless the value is HTML already. */
  protected static @NotNull String buildCurrentOrDefaultValue(@NotNull String value,
                                                              boolean current,
                                                              boolean newParagraph,
                                                              @Nullable String valueHtml,
                                                              boolean plainText) {
    String label = JavaScriptBundle.message(current ? "js.documentation.current.value" : "js.documentation.default.value");
    String html = valueHtml != null ? valueHtml : StringUtil.escapeXmlEntities(value);
    return (newParagraph ? "<p>" : " ") + label + " " + (plainText ? html : "<code>" + html + "</code>");
  }
}
