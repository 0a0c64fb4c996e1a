package com.intellij.lang.javascript.documentation;

import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Prints what a doc comment says of one entry as documentation HTML: the definition, the description, then the named
 * sections (rows of a table: the section's name, then its entries).
 */
public abstract class JSDocSimpleInfoPrinter<T extends JSDocBuilderSimpleInfo> {
  protected final @NotNull T myBuilder;
  protected final @NotNull PsiElement myElement;
  protected final @Nullable PsiElement contextElement;
  private final boolean myAppendType;

  protected JSDocSimpleInfoPrinter(@NotNull T builder, @NotNull PsiElement element, @Nullable PsiElement contextElement, boolean appendType) {
    myBuilder = builder;
    myElement = element;
    this.contextElement = contextElement;
    myAppendType = appendType;
  }

  /** The description and sections; the definition is printed apart, by {@link #appendDefinitionDoc}. */
  public void appendDoc(@NotNull StringBuilder builder, @NotNull JSDocumentationProvider provider) {
    if (myBuilder.hasDescription()) {
      builder.append("<div class='content'>").append(myBuilder.getFinalDescription()).append("</div>");
    }
    StringBuilder sections = new StringBuilder();
    appendInnerSections(sections, provider, true);
    if (!sections.isEmpty()) {
      builder.append("<table class='sections'>").append(sections).append("</table>");
    }
  }

  protected void appendDefinitionDoc(@NotNull StringBuilder builder, @NotNull JSDocumentationProvider provider) {
    String definition = provider.getQuickNavigateBuilder()
      .getQuickNavigateInfoForNavigationElement(myElement, ObjectUtils.coalesce(contextElement, myElement), true);
    if (definition != null) {
      builder.append("<div class='definition'><pre>").append(definition).append("</pre></div>");
    }
  }

  protected void appendInnerSections(@NotNull StringBuilder result, @NotNull JSDocumentationProvider provider, boolean hasDefinition) {
    appendBodyDoc(result, hasDefinition);
  }

  protected void appendBodyDoc(@NotNull StringBuilder result, boolean hasDefinition) {
    if (myAppendType && myBuilder.hasType()) {
      startNamedSection(JavaScriptBundle.message("js.documentation.type"), result);
      result.append("<td valign='top'>").append(myBuilder.getTypeString(myElement)).append("</td>");
    }
  }

  /** The section row naming the file the element is declared in; nothing for an element without a file. */
  protected void appendLocation(@NotNull StringBuilder result) {
    PsiFile file = myElement.getContainingFile();
    if (file == null) return;
    startNamedSection(JavaScriptBundle.message("js.documentation.location"), result);
    result.append("<td valign='top'>").append(StringUtil.escapeXmlEntities(file.getName())).append("</td>");
  }

  /** Opens a section row with its name; the caller adds the cell of its entries. */
  public static void startNamedSection(@NotNull String sectionName, @NotNull StringBuilder builder) {
    builder.append("<tr><td valign='top' class='section'><p>").append(sectionName).append("</td>");
  }

  /** {@code <code>name</code> &ndash; description}; the description alone where there is no name. */
  public static void appendSingleNamedDescriptionSection(@Nullable CharSequence name,
                                                         @NotNull String description,
                                                         @NotNull StringBuilder builder) {
    if (name == null || name.length() == 0) {
      builder.append(description);
      return;
    }
    builder.append("<code>").append(name).append("</code>");
    if (!description.isEmpty()) {
      builder.append(" &ndash; ").append(description);
    }
  }

  protected void addDescription(@NotNull String description, @NotNull StringBuilder result) {
    result.append(description);
  }
}
