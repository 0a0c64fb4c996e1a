/*
 * Models an intersection of types written with the & separator. The static helpers accept any
 * JSIntersectionType, and a JSContextualUnionType changes their behaviour in specific places. For
 * assignability, one accepting member is enough for a contextual union. For a plain intersection,
 * members that reject the value pass only under a weak-type rule or the shared common check. The
 * record view gathers the members of all constituents and merges same-named properties into one
 * signature. That signature's type is an intersection, or a contextual union in the contextual
 * case, and its optional and readonly flags are derived from the merged signatures.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveType;
import com.intellij.lang.javascript.psi.types.recordImpl.PropertySignatureImpl;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;

import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSIntersectionTypeImpl extends JSCompositeTypeBaseImpl implements JSIntersectionType {
  static final String SEPARATOR = "&";

  @ApiStatus.Internal
  public JSIntersectionTypeImpl(@NotNull JSTypeSource source,
                       @NotNull Collection<? extends JSType> types) {
    super(source, types);
  }

  protected JSIntersectionTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    return isDirectlyAssignableTypeImpl(this, elementType, processingContext);
  }

  /**
   * Taking the type as a parameter lets any JSIntersectionType, including a JSContextualUnionType,
   * share this rule.
   */
  public static boolean isDirectlyAssignableTypeImpl(@NotNull JSIntersectionType thisType, @NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    boolean hadAssignable = false;
    final List<JSType> types = thisType.getTypes();

    Set<JSType> nonAssignable = new HashSet<>();
    boolean allNonAssignableWeak = true;

    // Each member is tested against the value. For a contextual union, the first member that
    // accepts ends the check with true. Otherwise every rejecting member is collected, and the
    // loop records whether all of them are weak or have no properties.
    for (JSType type : types) {
      if (!type.isDirectlyAssignableType(elementType, processingContext)) {
        nonAssignable.add(type);
        allNonAssignableWeak &= isWeakOrWithoutProperties(type);
        continue;
      }

      if (thisType instanceof JSContextualUnionType) return true;
      hadAssignable = true;
    }

    // Every member accepted the value; an empty member list also reaches this line and counts as
    // assignable.
    if (nonAssignable.isEmpty()) return true;

    // (A & B & C) is assignable to D if any of A, B, or C is assignable to D.
    if (allNonAssignableWeak) {
      if (hadAssignable) {
        // but all non-assignable are weak, so all properties from those non-assignable objects should not break assignability
        Set<String> names = nonAssignable.stream()
          .flatMap(t -> t.asRecordType().getPropertyNames().stream())
          .collect(Collectors.toSet());

        // Only names the value also has can conflict. For example, a rejecting {a?: string}
        // checked against the value {b: 1} leaves no shared name, so the check passes.
        JSRecordType elementRecordType = elementType.asRecordType();
        names.retainAll(elementRecordType.getPropertyNames());

        if (names.isEmpty()) {
          // all properties from non-assignable objects are not present in the target
          return true;
        }

        // Each shared name is checked against the merged property of the whole intersection, so
        // the combined type for that name must accept the value's property type.
        JSRecordType ownRecordType = thisType.asRecordType();
        for (String name : names) {
          JSRecordType.PropertySignature ownSignature = ownRecordType.findPropertySignature(name);
          JSRecordType.PropertySignature otherSignature = elementRecordType.findPropertySignature(name);
          // Each name came from a member's record and was kept only if the value's record has it,
          // so both lookups are expected to succeed.
          assert ownSignature != null && otherSignature != null;

          JSType ownSignatureType = ownSignature.getJSType();

          // here other signatureType may be null in case of contextual union type
          if (ownSignatureType != null && !ownSignatureType.isDirectlyAssignableType(otherSignature.getJSType(), processingContext)) {
            return false;
          }
        }

        return true;
      }
      // When no member accepted the value, the merged record of the whole intersection decides.
      return thisType.asRecordType().isDirectlyAssignableType(elementType, processingContext);
    }

    // At least one rejecting member is neither weak nor empty, so the shared common rule decides.
    return JSTypeCastUtil.isDirectlyAssignableTypeCommon(thisType, elementType, processingContext).isAssignable();
  }

  private static boolean isWeakOrWithoutProperties(@Nullable JSType t) {
    // Substitutes first and treats null and primitives as not weak; any other type is judged by
    // whether its record is weak or has no properties.
    t = t == null ? null : t.substitute();
    if (t instanceof JSPrimitiveType) t = null;
    if (t != null) t = t.asRecordType();
    return t != null && (((JSRecordType)t).isWeak() || !((JSRecordType)t).hasProperties());
  }

  @Override
  protected @NotNull String getTypeSeparatorChar() {
    return SEPARATOR;
  }

  @Override
  protected @NotNull JSType createType(@NotNull List<JSType> transformedTypes, @NotNull JSTypeSource newSource, boolean isSimpleTransformer) {
    // A simple transformer keeps the list as it is; otherwise the factory rebuilds the
    // intersection from the transformed parts.
    if (isSimpleTransformer) return new JSIntersectionTypeImpl(newSource, transformedTypes);
    return JSCompositeTypeFactory.createIntersectionType(transformedTypes, newSource);
  }

  @Override
  public @Nullable JSType substituteImpl(@NotNull JSTypeSubstitutionContext context) {
    // Tries the shared composite shortcut first and expands through TypeScriptTypeRelations only
    // when that shortcut returns null.
    final JSType result = JSCompositeTypeBaseImpl.getSimpleCompositeTypeResult(this);
    if (result != null) return result;

    return TypeScriptTypeRelations.expandUnionOrIntersectionType(this, context);
  }

  @Override
  public @NotNull JSRecordType asRecordTypeNoCache() {
    return asRecordTypeNoCache(this);
  }

  public static @NotNull JSRecordType asRecordTypeNoCache(@NotNull JSIntersectionType thisType) {
    final Collection<JSRecordType> resolvedTypes = JSCompositeTypeBaseImpl.getNestedTypesAsRecordType(thisType);
    // When no member yields a record, the result is an empty record.
    if (resolvedTypes.isEmpty()) {
      return new JSRecordTypeImpl(thisType.getSource(), ContainerUtil.emptyList());
    }

    List<JSRecordType.TypeMember> resultMembers = new ArrayList<>();
    // The linked multimap groups same-named properties and keeps names in the order they were
    // first seen. Members that are not properties are copied across unmerged, one for each
    // constituent that has them.
    MultiMap<String, JSRecordType.PropertySignature> map = MultiMap.createLinked();
    for (JSRecordType resolvedType : resolvedTypes) {
      for (JSRecordType.TypeMember member : resolvedType.getTypeMembers()) {
        // Cancellation is checked on every member because large records can make these loops long.
        ProgressManager.checkCanceled();
        if (member instanceof JSRecordType.PropertySignature) {
          final String name = ((JSRecordType.PropertySignature)member).getMemberName();
          map.putValue(name, (JSRecordType.PropertySignature)member);
          continue;
        }
        resultMembers.add(member);
      }
    }
    if (map.size() > 0) {
      for (Map.Entry<String, Collection<JSRecordType.PropertySignature>> entry : map.entrySet()) {
        ProgressManager.checkCanceled();
        JSRecordType.PropertySignature newProperty = getSignature(thisType, entry.getKey(), entry.getValue(), resolvedTypes);
        resultMembers.add(newProperty);
      }
    }
    return new JSRecordTypeImpl(thisType.getSource(), resultMembers);
  }

  /*
  JSContextualUnionType - property is optional if it is not present in all union types
   */
  private static JSRecordType.@NotNull PropertySignature getSignature(@NotNull JSIntersectionType thisType,
                                                                      @NotNull String key,
                                                                      @NotNull Collection<JSRecordType.PropertySignature> values,
                                                                      @NotNull Collection<JSRecordType> resolvedTypes) {
    boolean isContextualUnion = thisType instanceof JSContextualUnionType;
    // A plain intersection reuses a lone signature unchanged. A contextual union still merges it,
    // so that optionality can reflect constituents that lack the property.
    if (values.size() == 1 && !isContextualUnion) return ContainerUtil.getFirstItem(values);
    // The optional flag starts at the mode's default, true for an intersection and false for a
    // contextual union, and takes the value of any signature that differs from that default. For
    // example, in an intersection of a: string and a?: number, the required signature makes the
    // result required. The readonly flag becomes true in an intersection if any signature is
    // const, and in a contextual union it stays true only if every signature is const.
    boolean startOptional = !isContextualUnion;
    boolean isOptional = startOptional;
    boolean isReadonly = isContextualUnion;
    ArrayList<JSType> types = new ArrayList<>();
    final List<PsiElement> propertySources = new ArrayList<>(values.size());
    for (JSRecordType.PropertySignature signature : values) {
      if (startOptional != signature.isOptional()){
        isOptional = signature.isOptional();
      }
      if (isContextualUnion && !signature.isConst()) {
        isReadonly = false;
      }
      if (!isContextualUnion && signature.isConst()) {
        isReadonly = true;
      }
      //noinspection ConstantValue
      final JSType signatureType = signature.getJSType();
      // A signature without a type still contributes its source elements.
      if (signatureType != null) {
        types.add(signatureType);
      }
      final JSRecordType.MemberSource source = signature.getMemberSource();
      propertySources.addAll(source.getAllSourceElements());
    }
    // For example, a: string and a: number in a plain intersection give a property of type string
    // & number.
    JSType resultType = thisType instanceof JSContextualUnionType ?
                        JSCompositeTypeFactory.createContextualUnionType(types,thisType.getSource()) :
                        JSCompositeTypeFactory.createIntersectionType(types, thisType.getSource());

    // For a contextual union, a property missing from some constituent is optional. For example,
    // with three records where only two have a, there are 2 values against 3 resolved types, so a
    // becomes optional.
    boolean finalOptional = isOptional || (isContextualUnion && values.size() != resolvedTypes.size());
    // The sources of all merged signatures are combined into one member source of the Intersection
    // kind.
    JSRecordType.MemberSource source = JSRecordMemberSourceFactory.createSource(propertySources, JSRecordType.MemberSourceKind.Intersection, true);
    return new PropertySignatureImpl(key, resultType, finalOptional, isReadonly, source);
  }

  /**
   * @return true, if this method uses cache for its data
   */
  @Override
  protected boolean useCacheForRecordType() {
    return true;
  }
}
