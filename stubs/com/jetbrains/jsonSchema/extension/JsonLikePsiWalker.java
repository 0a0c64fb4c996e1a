// Stand-in for the JSON Schema support's JsonLikePsiWalker: finds where an element of a JSON document stands (the member
// names and array indexes from the top value down); JSON files have this walker, YAML files the YAML plug-in's.
package com.jetbrains.jsonSchema.extension;

import com.intellij.json.psi.JsonArray;
import com.intellij.json.psi.JsonFile;
import com.intellij.json.psi.JsonProperty;
import com.intellij.json.psi.JsonValue;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.ThreeState;
import com.jetbrains.jsonSchema.impl.JsonPointerPosition;
import com.jetbrains.jsonSchema.impl.JsonSchemaObject;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JsonLikePsiWalker {
  private static final JsonLikePsiWalker JSON_WALKER = new JsonLikePsiWalker();

  public static @Nullable JsonLikePsiWalker getWalker(@NotNull PsiElement element, @Nullable JsonSchemaObject schemaObject) {
    if (element.getContainingFile() instanceof org.jetbrains.yaml.psi.YAMLFile) return org.jetbrains.yaml.schema.YamlJsonPsiWalker.INSTANCE;
    for (JsonLikePsiWalkerFactory factory : JsonLikePsiWalkerFactory.EXTENSION_POINT_NAME.getExtensionList()) {
      if (factory.handles(element)) return factory.create(schemaObject);
    }
    return element.getContainingFile() instanceof JsonFile ? JSON_WALKER : null;
  }

  /** Whether the element stands in a member's name (YES), in a value (NO), or can't be told (UNSURE). */
  public @NotNull ThreeState isName(@NotNull PsiElement element) {
    for (PsiElement current = element; current != null && !(current instanceof PsiFile); current = current.getParent()) {
      PsiElement parent = current.getParent();
      if (parent instanceof JsonProperty) return ThreeState.fromBoolean(current == ((JsonProperty)parent).getNameElement());
    }
    return ThreeState.UNSURE;
  }

  /** The nearest member or value at or above the element. */
  public @Nullable PsiElement findElementToCheck(@NotNull PsiElement element) {
    for (PsiElement current = element; current != null && !(current instanceof PsiFile); current = current.getParent()) {
      if (current instanceof JsonProperty || current instanceof JsonValue) return current;
    }
    return null;
  }

  /**
   * The position of the element: a member stands at its name, a value at the member or array item holding it; the file
   * (or its top value) stands at the empty position.
   */
  public @Nullable JsonPointerPosition findPosition(@NotNull PsiElement element, boolean forceLastTransition) {
    JsonPointerPosition position = new JsonPointerPosition();
    PsiElement current = element;
    while (current != null && !(current instanceof PsiFile)) {
      PsiElement parent = current.getParent();
      if (current instanceof JsonProperty) {
        position.addPrecedingStep(((JsonProperty)current).getName());
      }
      else if (parent instanceof JsonArray && current instanceof JsonValue) {
        position.addPrecedingStep(((JsonArray)parent).getValueList().indexOf(current));
      }
      else if (parent instanceof JsonProperty && current == ((JsonProperty)parent).getNameElement()) {
        // the name of a member stands where its member does
      }
      current = parent;
    }
    return position;
  }
}
