// Stand-in for the YAML plug-in's YamlJsonPsiWalker: finds where an element of a YAML document stands (the keys and sequence
// indexes from the top value down), as the JSON walker does for JSON.
package org.jetbrains.yaml.schema;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.jsonSchema.extension.JsonLikePsiWalker;
import com.jetbrains.jsonSchema.impl.JsonPointerPosition;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.yaml.psi.YAMLKeyValue;
import org.jetbrains.yaml.psi.YAMLSequence;
import org.jetbrains.yaml.psi.YAMLSequenceItem;
import org.jetbrains.yaml.psi.YAMLValue;

public class YamlJsonPsiWalker extends JsonLikePsiWalker {
  public static final YamlJsonPsiWalker INSTANCE = new YamlJsonPsiWalker();

  /** The nearest key-value pair or value at or above the element. */
  @Override
  public @Nullable PsiElement findElementToCheck(@NotNull PsiElement element) {
    for (PsiElement current = element; current != null && !(current instanceof PsiFile); current = current.getParent()) {
      if (current instanceof YAMLKeyValue || current instanceof YAMLValue) return current;
    }
    return null;
  }

  /**
   * The position of the element: a pair (or its key) stands at its key, a value at the pair or sequence item holding it; the file
   * (or its top value) stands at the empty position.
   */
  @Override
  public @Nullable JsonPointerPosition findPosition(@NotNull PsiElement element, boolean forceLastTransition) {
    JsonPointerPosition position = new JsonPointerPosition();
    for (PsiElement current = element; current != null && !(current instanceof PsiFile); current = current.getParent()) {
      PsiElement parent = current.getParent();
      if (current instanceof YAMLKeyValue) {
        position.addPrecedingStep(((YAMLKeyValue)current).getKeyText());
      }
      else if (current instanceof YAMLSequenceItem && parent instanceof YAMLSequence) {
        position.addPrecedingStep(((YAMLSequence)parent).getItems().indexOf(current));
      }
    }
    return position;
  }
}
