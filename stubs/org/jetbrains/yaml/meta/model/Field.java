// Stand-in for the YAML plug-in's meta-model Field: a key of a meta class (a name or a name pattern) and the type of its value,
// which may differ by the value's form (scalar, sequence item, mapping).
package org.jetbrains.yaml.meta.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Pattern;

public class Field {
  /** The form a value takes under the key. */
  public enum Relation { SCALAR_VALUE, SEQUENCE_ITEM, OBJECT_CONTENTS }

  private final @NotNull String myName;
  private final @NotNull Function<Field, YamlMetaType> myTypeProvider;
  private YamlMetaType myMainType;
  private final Map<Relation, YamlMetaType> myPerRelationTypes = new EnumMap<>(Relation.class);
  private boolean myRequired;
  private boolean myMany;
  private @Nullable Pattern myNamePattern;

  public Field(@NotNull String name, @NotNull YamlMetaType mainType) {
    this(name, field -> mainType);
  }

  /** The type is asked of the provider the first time it is needed. */
  public Field(@NotNull String name, @NotNull Function<Field, YamlMetaType> typeProvider) {
    myName = name;
    myTypeProvider = typeProvider;
  }

  public @NotNull String getName() {
    return myName;
  }

  public @NotNull YamlMetaType getDefaultType() {
    if (myMainType == null) myMainType = myTypeProvider.apply(this);
    return myMainType;
  }

  /** The type given for the relation, else the main type. */
  public @NotNull YamlMetaType getType(@NotNull Relation relation) {
    YamlMetaType type = myPerRelationTypes.get(relation);
    return type != null ? type : getDefaultType();
  }

  public @NotNull Field withRelationSpecificType(@NotNull Relation relation, @NotNull YamlMetaType type) {
    myPerRelationTypes.put(relation, type);
    return this;
  }

  public @NotNull Field setRequired() {
    myRequired = true;
    return this;
  }

  public boolean isRequired() {
    return myRequired;
  }

  /** The value is a sequence of the field's type. */
  public @NotNull Field withMultiplicityMany() {
    myMany = true;
    return this;
  }

  /** A copy that stands for every key matching the pattern. */
  public @NotNull Field withNamePattern(@NotNull Pattern pattern) {
    Field copy = new Field(myName, myTypeProvider);
    copy.myPerRelationTypes.putAll(myPerRelationTypes);
    copy.myRequired = myRequired;
    copy.myMany = myMany;
    copy.myNamePattern = pattern;
    return copy;
  }

  public boolean isByPattern() {
    return myNamePattern != null;
  }

  /** A pattern field takes the keys its pattern matches; another field takes its name. */
  public boolean acceptsFieldName(@NotNull String fieldName) {
    return myNamePattern != null ? myNamePattern.matcher(fieldName).matches() : myName.equals(fieldName);
  }
}
