package com.intellij.lang.javascript.documentation;

import com.intellij.lang.javascript.psi.JSParameterItem;
import com.intellij.lang.javascript.psi.JSTypeDeclarationOwner;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Prints one parameter of a function definition from the code's parameter and what its doc comment says of it
 * (the doc comment's name, type, optionality and rest flag win).
 */
public class JSDocParameterInfoPrinter {
  private final @Nullable JSParameterItem myParameter;
  private final @Nullable JSDocParameterInfoBuilder myInfo;

  public JSDocParameterInfoPrinter(@Nullable JSParameterItem parameter, @Nullable JSDocParameterInfoBuilder info) {
    myParameter = parameter;
    myInfo = info;
  }

  /** {@code ...name?: type}, escaped for HTML. */
  public @NotNull String getParameterHtml(@NotNull PsiElement context) {
    String name = myInfo != null && myInfo.docName != null ? myInfo.docName : myParameter != null ? myParameter.getName() : null;
    boolean rest = myInfo != null ? myInfo.rest : myParameter != null && myParameter.isRest();
    boolean optional = myInfo != null ? myInfo.optional : myParameter != null && myParameter.isOptional();
    JSType type = myInfo != null && myInfo.type != null ? myInfo.type : myParameter != null ? myParameter.getSimpleType() : null;
    StringBuilder result = new StringBuilder();
    if (rest) result.append("...");
    result.append(StringUtil.escapeXmlEntities(StringUtil.notNullize(name)));
    if (optional && !rest) result.append('?');
    if (type != null) {
      result.append(": ").append(JSHtmlHighlightingUtil.getTypeWithLinksHtmlHighlighting(type, context, false));
    }
    return result.toString();
  }

  /** True where the code writes the parameter's type (the definition then shows it). */
  public boolean hasTypeElement() {
    return myParameter instanceof JSTypeDeclarationOwner owner && owner.getTypeElement() != null;
  }

  /**
   * The doc comment's description of the parameter followed by those of its documented options ({@code opts.url}), each
   * on a line of its own as {@code <code>url</code> &ndash; description}.
   */
  public @NotNull String getDescriptionMergedWithConfigOptions() {
    if (myInfo == null) return "";
    StringBuilder result = new StringBuilder(myInfo.getFinalDescription());
    if (myInfo.optionsMap != null) {
      for (var option : myInfo.optionsMap.entrySet()) {
        if (!result.isEmpty()) result.append("<br>");
        JSDocSimpleInfoPrinter.appendSingleNamedDescriptionSection(option.getKey(), option.getValue().getFinalDescription(), result);
      }
    }
    return result.toString();
  }
}
