// Stand-in for the YAML plug-in's YamlEnumType: a scalar that takes one of a list of literals.
package org.jetbrains.yaml.meta.model;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.codeInspection.ProblemsHolder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.yaml.psi.YAMLScalar;

import java.util.ArrayList;
import java.util.List;

public class YamlEnumType extends YamlScalarType {
  /**
   * Only plain literals are kept here; the plug-in's enum type also has hidden and deprecated
   * literals and literal descriptions.
   */
  private String[] myLiterals = new String[0];

  public YamlEnumType(@NotNull String typeName) {
    super(typeName);
  }

  public @NotNull YamlEnumType withLiterals(String @NotNull ... literals) {
    myLiterals = literals.clone();
    return this;
  }

  public @NotNull List<String> getLiterals() {
    return List.of(myLiterals);
  }

  @Override
  public void validateScalarValue(@NotNull YAMLScalar scalarValue, @NotNull ProblemsHolder holder) {
    if (!getLiterals().contains(scalarValue.getTextValue())) {
      holder.registerProblem(scalarValue, "Value should be one of: " + String.join(", ", myLiterals));
    }
  }

  @Override
  public @NotNull List<LookupElement> getValueLookups(@NotNull YAMLScalar insertedScalar, @Nullable CompletionContext completionContext) {
    List<LookupElement> result = new ArrayList<>();
    for (String literal : myLiterals) result.add(LookupElementBuilder.create(literal));
    return result;
  }
}
