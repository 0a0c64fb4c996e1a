// Stand-in for the YAML plug-in's YAMLMapping: a mapping value, its key-value pairs in document order.
package org.jetbrains.yaml.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.List;

public class YAMLMapping extends YAMLValue {
  private final @NotNull List<YAMLKeyValue> myKeyValues;

  public YAMLMapping(@NotNull String text, @NotNull List<YAMLKeyValue> keyValues) {
    super(text);
    myKeyValues = keyValues;
  }

  /**
   * Returns the constructor's list itself, not a fresh list of child pairs as the plug-in does.
   */
  public @NotNull Collection<YAMLKeyValue> getKeyValues() {
    return myKeyValues;
  }

  @Override
  public com.intellij.psi.PsiElement @NotNull [] getChildren() {
    return myKeyValues.toArray(EMPTY_ARRAY);
  }

  public @Nullable YAMLKeyValue getKeyValueByKey(@NotNull String keyText) {
    for (YAMLKeyValue keyValue : myKeyValues) {
      if (keyText.equals(keyValue.getKeyText())) return keyValue;
    }
    return null;
  }
}
