package com.intellij.lang.javascript.documentation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Prints what a doc comment says of one entry as documentation HTML: the definition, the description, then the named
 * sections (rows of a table: the section's name, then its entries).
 */
public abstract class JSDocSimpleInfoPrinter<T extends JSDocBuilderSimpleInfo> {
  protected final @NotNull T myBuilder;

  protected JSDocSimpleInfoPrinter(@NotNull T builder) {
    myBuilder = builder;
  }

  public abstract void appendDoc(@NotNull StringBuilder builder, @NotNull JSDocumentationProvider provider);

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
