// Stand-in for the YAML plug-in's YamlScalarType: a type of scalar values, which checks a value and offers values to complete.
package org.jetbrains.yaml.meta.model;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInspection.ProblemsHolder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.yaml.psi.YAMLScalar;

import java.util.ArrayList;
import java.util.List;

public abstract class YamlScalarType extends YamlMetaType {
  protected YamlScalarType(@NotNull String typeName) {
    super(typeName);
  }

  /** Reports the value's problems to the holder; none by default. */
  public void validateScalarValue(@NotNull YAMLScalar scalarValue, @NotNull ProblemsHolder holder) {
  }

  /** The values offered where a scalar of this type is typed; none by default. */
  public @NotNull List<LookupElement> getValueLookups(@NotNull YAMLScalar insertedScalar, @Nullable CompletionContext completionContext) {
    return new ArrayList<>();
  }
}
