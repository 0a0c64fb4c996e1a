package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;

import java.text.CharacterIterator;
import java.util.Collection;
import java.util.List;

/**
 * Union "A | B": a value of any one of the member types.
 */
public class JSCompositeTypeImpl extends JSCompositeTypeBaseImpl implements JSUnionType {
  static final String SEPARATOR = "|";

  @ApiStatus.Internal
  public JSCompositeTypeImpl(@NotNull JSTypeSource source, @NotNull Collection<? extends JSType> types) {
    super(source, types);
  }

  protected JSCompositeTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    return isDirectlyAssignableTypeImpl(this, elementType, processingContext);
  }

  public static boolean isDirectlyAssignableTypeImpl(@NotNull JSUnionOrIntersectionType thisType, @NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    // A union takes a union when it takes each of its members, and any other type when one of its members takes it.
    JSType unwrapped = elementType;
    if (unwrapped instanceof JSUnionType) {
      for (JSType member : ((JSUnionType)unwrapped).getTypes()) {
        if (!thisType.isDirectlyAssignableType(member, processingContext)) return false;
      }
      return true;
    }
    for (JSType type : thisType.getTypes()) {
      if (type.isDirectlyAssignableType(elementType, processingContext)) return true;
    }
    return false;
  }

  @Override
  protected @NotNull String getTypeSeparatorChar() {
    return SEPARATOR;
  }

  @Override
  protected @NotNull JSType createType(@NotNull List<JSType> types, @NotNull JSTypeSource source, boolean simple) {
    // Simple transformers keep the members as they are; others go through the factory, which flattens and simplifies.
    if (simple) return new JSCompositeTypeImpl(source, types);
    return JSCompositeTypeFactory.createUnionType(source, types);
  }

  @Override
  protected @NotNull JSRecordType asRecordTypeNoCache() {
    // The members a union surely has are those of every member: the contextual union merges them.
    return JSCompositeTypeFactory.createContextualUnionType(getNestedTypesAsRecordType(this), getSource()).asRecordType();
  }
}
