// Stand-in for the YAML plug-in's YamlMetaTypeProvider: finds the meta-model field and type of a key in a YAML document by walking
// from the document's root field down the keys (and sequence items) above it.
package org.jetbrains.yaml.meta.model;

import com.intellij.openapi.util.ModificationTracker;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.yaml.psi.YAMLDocument;
import org.jetbrains.yaml.psi.YAMLFile;
import org.jetbrains.yaml.psi.YAMLKeyValue;
import org.jetbrains.yaml.psi.YAMLMapping;
import org.jetbrains.yaml.psi.YAMLSequence;
import org.jetbrains.yaml.psi.YAMLSequenceItem;
import org.jetbrains.yaml.psi.YAMLValue;

public class YamlMetaTypeProvider {
  private final @NotNull ModelAccess myMetaModel;

  /**
   * This stub ignores the tracker, while the plug-in's provider caches its results and drops them
   * when the tracker reports a change.
   */
  public YamlMetaTypeProvider(@NotNull ModelAccess metaModel, @NotNull ModificationTracker modificationTracker) {
    myMetaModel = metaModel;
  }

  /** The field of the key and the type of its value (by the value's form); null where the model has no such key. */
  public @Nullable MetaTypeProxy getKeyValueMetaType(@NotNull YAMLKeyValue keyValue) {
    Field field = findField(keyValue);
    if (field == null) return null;
    return new MetaTypeProxy(field, field.getType(relationOf(keyValue.getValue())));
  }

  private @Nullable Field findField(@NotNull YAMLKeyValue keyValue) {
    YAMLMapping mapping = keyValue.getParentMapping();
    YamlMetaType owner = mapping == null ? null : findValueType(mapping);
    return owner == null ? null : findFeature(owner, keyValue.getKeyText());
  }

  private static @Nullable Field findFeature(@NotNull YamlMetaType owner, @NotNull String name) {
    if (owner instanceof YamlMetaClass) return ((YamlMetaClass)owner).findFeatureByName(name);
    if (owner instanceof YamlAnyOfType) {
      for (YamlMetaType subType : ((YamlAnyOfType)owner).getSubTypes()) {
        Field field = findFeature(subType, name);
        if (field != null) return field;
      }
    }
    return null;
  }

  private @Nullable YamlMetaType findValueType(@NotNull YAMLValue value) {
    PsiElement parent = value.getParent();
    if (parent instanceof YAMLKeyValue) {
      Field field = findField((YAMLKeyValue)parent);
      return field == null ? null : field.getType(relationOf(value));
    }
    if (parent instanceof YAMLSequenceItem) {
      PsiElement sequence = parent.getParent();
      PsiElement owner = sequence == null ? null : sequence.getParent();
      if (!(owner instanceof YAMLKeyValue)) return null;
      Field field = findField((YAMLKeyValue)owner);
      return field == null ? null : field.getType(Field.Relation.SEQUENCE_ITEM);
    }
    PsiFile file = value.getContainingFile();
    if (!(file instanceof YAMLFile)) return null;
    for (YAMLDocument document : ((YAMLFile)file).getDocuments()) {
      if (document.getTopLevelValue() == value) {
        Field root = myMetaModel.getRoot(document);
        return root == null ? null : root.getType(relationOf(value));
      }
    }
    return null;
  }

  private static @NotNull Field.Relation relationOf(@Nullable YAMLValue value) {
    if (value instanceof YAMLMapping) return Field.Relation.OBJECT_CONTENTS;
    if (value instanceof YAMLSequence) return Field.Relation.SEQUENCE_ITEM;
    return Field.Relation.SCALAR_VALUE;
  }

  /** A key's field and the type of its value. */
  public static final class MetaTypeProxy {
    private final @NotNull Field myField;
    private final @NotNull YamlMetaType myMetaType;

    public MetaTypeProxy(@NotNull Field field, @NotNull YamlMetaType metaType) {
      myField = field;
      myMetaType = metaType;
    }

    public @NotNull Field getField() {
      return myField;
    }

    public @NotNull YamlMetaType getMetaType() {
      return myMetaType;
    }
  }
}
