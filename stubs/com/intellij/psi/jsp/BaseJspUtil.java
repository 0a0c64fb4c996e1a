// Stand-in for the JSP plug-in's BaseJspUtil: reads the kind of a directive from its name ("page" or "directive.page").
package com.intellij.psi.jsp;

import com.intellij.psi.xml.XmlTag;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Locale;

public final class BaseJspUtil {
  private BaseJspUtil() {
  }

  public static @Nullable JspDirectiveKind getDirectiveKindByTag(@NotNull XmlTag tag) {
    return getDirectiveKindByName(tag.getName());
  }

  public static @Nullable JspDirectiveKind getDirectiveKindByName(@NotNull String name) {
    String kind = name.startsWith("directive.") ? name.substring("directive.".length()) : name;
    for (JspDirectiveKind directiveKind : JspDirectiveKind.values()) {
      if (directiveKind.name().toLowerCase(Locale.ROOT).equals(kind)) return directiveKind;
    }
    return null;
  }
}
