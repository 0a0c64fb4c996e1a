// Stand-in for the JSON plug-in's JsonQualifiedNameProvider: the path of an element from the file's top value, as
// "a.b[0].c" (Qualified) or "/a/b/0/c" (JsonPointer).
package com.intellij.json.navigation;

import com.intellij.json.psi.JsonArray;
import com.intellij.json.psi.JsonProperty;
import com.intellij.json.psi.JsonValue;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class JsonQualifiedNameProvider {
  private JsonQualifiedNameProvider() {
  }

  public static @Nullable String generateQualifiedName(@Nullable PsiElement element, @NotNull JsonQualifiedNameKind kind) {
    if (element == null) return null;
    List<String> parts = new ArrayList<>();
    PsiElement current = element;
    while (current != null && !(current instanceof PsiFile)) {
      PsiElement parent = current.getParent();
      if (current instanceof JsonProperty) {
        // Property names go into pointer parts unescaped here, while the JSON plug-in writes "~"
        // as "~0" and "/" as "~1" in JsonPointer names, as JSON Pointer requires.
        parts.add(kind == JsonQualifiedNameKind.JsonPointer ? "/" + ((JsonProperty)current).getName() : "." + ((JsonProperty)current).getName());
      }
      else if (current instanceof JsonValue && parent instanceof JsonArray) {
        int index = ((JsonArray)parent).getValueList().indexOf(current);
        parts.add(kind == JsonQualifiedNameKind.JsonPointer ? "/" + index : "[" + index + "]");
      }
      current = parent;
    }
    Collections.reverse(parts);
    String name = String.join("", parts);
    return kind == JsonQualifiedNameKind.Qualified && name.startsWith(".") ? name.substring(1) : name;
  }
}
