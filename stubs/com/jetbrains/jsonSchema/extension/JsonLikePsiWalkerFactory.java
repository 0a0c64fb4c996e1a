// Stand-in for the JSON Schema support's JsonLikePsiWalkerFactory: a language's walker over JSON-like values (extension point).
package com.jetbrains.jsonSchema.extension;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import com.jetbrains.jsonSchema.impl.JsonSchemaObject;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JsonLikePsiWalkerFactory {
  ExtensionPointName<JsonLikePsiWalkerFactory> EXTENSION_POINT_NAME = new ExtensionPointName<>("com.intellij.json.jsonLikePsiWalkerFactory");

  boolean handles(@NotNull PsiElement element);

  @NotNull JsonLikePsiWalker create(@Nullable JsonSchemaObject schemaObject);
}
