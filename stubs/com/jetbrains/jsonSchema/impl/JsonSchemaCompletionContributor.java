// Stand-in for the JSON Schema support's JsonSchemaCompletionContributor: the member names a schema allows where a member is named.
package com.jetbrains.jsonSchema.impl;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.psi.PsiElement;
import com.intellij.util.ThreeState;
import com.jetbrains.jsonSchema.extension.JsonLikePsiWalker;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Iterator;
import java.util.List;

public final class JsonSchemaCompletionContributor {
  private JsonSchemaCompletionContributor() {
  }

  /**
   * Where the position names a member, offers the names of the properties that the schema gives the object holding it
   * (local "$ref"s followed); with {@code stop}, no other contributor adds to the result.
   */
  public static void doCompletion(@NotNull CompletionParameters parameters, @NotNull CompletionResultSet result,
                                  @NotNull JsonSchemaObject rootSchema, boolean stop) {
    PsiElement position = parameters.getPosition();
    JsonLikePsiWalker walker = JsonLikePsiWalker.getWalker(position, rootSchema);
    if (walker == null || walker.isName(position) == ThreeState.NO) return;
    PsiElement checkable = walker.findElementToCheck(position);
    JsonPointerPosition pointer = checkable == null ? null : walker.findPosition(checkable, true);
    if (pointer == null) return;
    List<Object> steps = pointer.getSteps();
    JsonSchemaObject schema = resolveRef(rootSchema);
    // the last step is the member being named
    for (Object step : steps.subList(0, Math.max(0, steps.size() - 1))) {
      schema = schema == null ? null : resolveRef(step instanceof String ? schema.getChild("properties", (String)step) : schema.getChild("items"));
    }
    JsonSchemaObject properties = schema == null ? null : schema.getChild("properties");
    if (properties == null) return;
    for (Iterator<String> names = properties.getRawNode().fieldNames(); names.hasNext(); ) {
      result.addElement(LookupElementBuilder.create(names.next()));
    }
    if (stop) result.stopHere();
  }

  private static @Nullable JsonSchemaObject resolveRef(@Nullable JsonSchemaObject schema) {
    for (int i = 0; schema != null && i < 10 && schema.getRefTarget() != null; i++) {
      schema = schema.getRefTarget();
    }
    return schema;
  }
}
