/*
 * Models a type built from an ordered, unmodifiable list of member types, with subclasses
 * supplying the separator and the factory `createType`. Text output runs `buildTypeTextImpl` →
 * `getPresentableTypes` (drops equivalent members) → `buildNestedTypePresentation` for each
 * member, joined by the separator. `copyTypeHierarchy`, `transformTypes` and `copyWithNewSource`
 * build new instances through `createType`; the first two return `this` when every member comes
 * back as the same instance. Static helpers flatten nested unions/intersections and compute the
 * call signatures of a union or intersection.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.ecmascript6.types.JSTypeHashCodeUtil;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.resolve.JSSimpleTransformer;
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptNeverType;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.util.Function;
import com.intellij.util.NullableFunction;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;

import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class JSCompositeTypeBaseImpl extends JSTypeBaseImpl {
  // Composite types with at least this many members are presented as is, without merging equivalent members.
  private static final int PRESENTABLE_TYPES_LIMIT = 100;
  /**
   * Member types in declaration order; the constructors wrap or read the list and nothing in this
   * class modifies it afterwards.
   */
  @NotNull private final List<JSType> myTypes;

  @Contract("null -> true")
  public static boolean isEmptyType(@Nullable JSType type) {
    // A null type and the never type both count as empty.
    return type == null || type instanceof TypeScriptNeverType;
  }

  @NotNull
  public static List<JSType> flattenTypes(@NotNull Collection<? extends JSType> types,
                                          @NotNull Class<? extends JSUnionOrIntersectionType> toFlatClass) {
    // Duplicates are removed before and after flattening, and nulls are dropped; e.g. `[A, (B|A)]`
    // flattened by the union class gives `A, B, A` and then `[A, B]`.
    return flattenTypesStream(StreamEx.of(types).distinct(), toFlatClass).nonNull().distinct().toImmutableList();
  }

  @NotNull
  public static StreamEx<JSType> flattenTypesStream(@NotNull StreamEx<? extends JSType> stream, @NotNull Class<? extends JSUnionOrIntersectionType> toFlatClass) {
    // Runs once per nesting level, so deeply nested composites can be cancelled partway through.
    ProgressManager.checkCanceled();
    // A member is expanded when it is an instance of `toFlatClass` or a `JSContextualUnionType`,
    // whatever `toFlatClass` is; its members are flattened recursively.
    return stream
      .flatMap(el -> !toFlatClass.isInstance(el) && !(el instanceof JSContextualUnionType)
                     ? StreamEx.of(el)
                     : flattenTypesStream(StreamEx.of(((JSUnionOrIntersectionType)el).getTypes()), toFlatClass));
  }

  @Nullable
  protected static JSType getTypeOfType(@Nullable JSType type, boolean allowResolve, @Nullable JSTypeSubstitutionContext context) {
    if (!allowResolve) {
      return type;
    }
    // Only evaluable types are substituted, and only when resolving is allowed; the context-aware
    // overload is used when a context is given.
    return type instanceof JSEvaluableType ? context != null ? type.substitute(context) : type.substitute() : type;
  }

  @NotNull
  static JSType asNotNull(@Nullable JSType el, @NotNull JSTypeSource source) {
    // Replaces a missing member with the undefined type built from the given source.
    return el != null ? el : JSNamedTypeFactory.createUndefinedType(source);
  }

  public JSCompositeTypeBaseImpl(@NotNull JSTypeSource source, Collection<? extends JSType> _types) {
    super(source);
    // `_types` must really be a `List` or this cast throws; it is wrapped as a view, not copied.
    myTypes = Collections.unmodifiableList((List<? extends JSType>)_types);
  }

  protected JSCompositeTypeBaseImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    // Reads the members in the same order that `serialize` writes them, after the base fields.
    myTypes = JSTypeSerializer.TYPES_SERIALIZER.read(source, inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    super.serialize(outputStream);
    JSTypeSerializer.TYPES_SERIALIZER.write(myTypes, outputStream);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull JSType.TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    String delimiter = getTypeSeparator(format);
    List<JSType> toProcess = getPresentableTypes(format);

    // With `PRESENTABLE`, indexes 0 to 10 are printed; at index 11 the delimiter and `...` are
    // written and the loop stops. So 15 members show eleven types followed by ` | ...`.
    for (int i = 0; i < toProcess.size(); i++) {
      JSType currentType = toProcess.get(i);
      if (i != 0) builder.append(delimiter);
      // presentable text lists only the first members
      if (i > 10 && format == JSType.TypeTextFormat.PRESENTABLE) {
        builder.append("...");
        break;
      }
      buildNestedTypePresentation(currentType, i, format, builder);
    }
  }

  @Override
  @NotNull
  protected String getTypeSeparator(@NotNull JSType.TypeTextFormat format) {
    String separatorChar = getTypeSeparatorChar();
    // Pads the separator with spaces for presentable text and for TypeScript code; e.g. `|`
    // becomes ` | `. Other cases use the bare character.
    String s = format == JSType.TypeTextFormat.PRESENTABLE || (isTypeScript() && format == JSType.TypeTextFormat.CODE) ?
               " " + separatorChar + " " : separatorChar;
    return s;
  }

  @NotNull
  public List<JSType> getPresentableTypes(@NotNull JSType.TypeTextFormat format) {
    List<JSType> types = myTypes;
    // Formats other than `CODE` and `PRESENTABLE` get every member, with no merging.
    if (format != JSType.TypeTextFormat.CODE && format != JSType.TypeTextFormat.PRESENTABLE) {
      return types;
    }

    // Large lists skip the pairwise check below, whose cost grows with the square of the member
    // count.
    if (types.size() >= PRESENTABLE_TYPES_LIMIT) {
      return types;
    }

    List<JSType> newTypes = new ArrayList<>();
    // One context is shared by every comparison in this pass.
    ProcessingContext ctx = new ProcessingContext();

    for (JSType t : types) {
      if (skipTypeFromPresentable(t)) continue;
      // Keeps the first member of each group of equivalent members and preserves their order.
      if (!ContainerUtil.exists(newTypes, type -> areTypesPresentablyEquivalent(type, t, format, ctx))) {
        newTypes.add(t);
      }
    }
    return newTypes;
  }

  protected boolean skipTypeFromPresentable(JSType t) {
    return false;
  }

  protected boolean areTypesPresentablyEquivalent(JSType t, JSType type, JSType.TypeTextFormat format, ProcessingContext ctx) {
    // Never merges when `preserveInnerTypes` is true. Otherwise two members merge if they are
    // equivalent without resolving, if both are any types, or, in `CODE` format only, if both are
    // widenable literal types whose primitive types are equivalent.
    return !preserveInnerTypes() && (t.isEquivalentTo(type, ctx, false) || (JSTypeUtils.isAnyType(t) && JSTypeUtils.isAnyType(type))
                                     || (format == JSType.TypeTextFormat.CODE && t instanceof JSPrimitiveLiteralType && type instanceof JSPrimitiveLiteralType
                                         && ((JSPrimitiveLiteralType)t).allowWidening()
                                         && ((JSPrimitiveLiteralType)type).allowWidening()
                                         && ((JSPrimitiveLiteralType)t).asPrimitiveType().isEquivalentTo(((JSPrimitiveLiteralType)type).asPrimitiveType(), ctx)));
  }

  public boolean shouldWrapNestedType(@NotNull JSType currentType) {
    // `&&` binds first: a nested union or intersection is parenthesized only when its class
    // differs from this one (an intersection inside a union is wrapped, a union inside a union is
    // not). A function type is always wrapped.
    return currentType instanceof JSUnionOrIntersectionType && getClass() != currentType.getClass()
              || currentType instanceof JSFunctionTypeImpl;
  }

  protected void buildNestedTypePresentation(@NotNull JSType t,
                                             int index,
                                             @NotNull JSType.TypeTextFormat format,
                                             @NotNull JSTypeTextBuilder builder) {
    boolean wrap = shouldWrapNestedType(t);
    if (wrap) builder.append("(");

    t.buildTypeText(format, builder);

    if (wrap) builder.append(")");
  }

  @Override
  public boolean isEquivalentToWithSameClass(@NotNull JSType type, ProcessingContext processingContext, boolean allowResolve) {
    // Callers pass a type of the same class, so the cast holds; members are compared as lists.
    return JSTypeCastUtil.areListsEquivalent(getTypes(), ((JSCompositeTypeBaseImpl)type).getTypes(), processingContext, allowResolve);
  }

  @NotNull
  public final List<JSType> getTypes() {
    return myTypes;
  }

  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
    // Visits each member in list order; only direct children are passed to the visitor here.
    for (JSType type : myTypes) {
      type.accept(visitor);
    }
  }

  @NotNull
  protected abstract String getTypeSeparatorChar();

  @Override
  @NotNull
  protected final JSType copyTypeHierarchy(@NotNull final Function<? super JSType, ? extends JSType> childTransform,
                                           @NotNull final JSTypeSource newSource) {
    List<JSType> oldTypes = getTypes();
    // Each member goes through the hierarchy transform rather than `childTransform` alone.
    Function<JSType, JSType> transformFunc = oldType -> JSTypeUtils.transformTypeHierarchySafe(oldType, childTransform);
    List<JSType> newTypes = ContainerUtil.map(oldTypes, transformFunc);

    // The check is by instance identity, so an unchanged transform keeps this object rather than
    // allocating a copy.
    if (ContainerUtil.equalsIdentity(newTypes, oldTypes)) {
      return this;
    }

    // The `simple` flag is true only when the transform is a `JSSimpleTransformer`.
    return createType(newTypes, newSource, childTransform instanceof JSSimpleTransformer);
  }

  @NotNull
  protected abstract JSType createType(@NotNull List<JSType> types, @NotNull JSTypeSource source, boolean simple);

  @Override
  @NotNull
  protected JSType copyWithNewSource(@NotNull JSTypeSource source) {
    // Same members under a new source; this path always passes `simple` as true.
    return createType(getTypes(), source, true);
  }

  @Nullable
  public static JSType getSimpleCompositeTypeResult(@NotNull final JSUnionOrIntersectionType thisType) {
    List<JSType> types = thisType.getTypes();
    // One member collapses to itself. No members gives an any type at the source element. Two or
    // more give null, meaning no simpler result.
    if (types.size() == 1) return ContainerUtil.getFirstItem(types);
    return types.isEmpty() ? JSAnyType.get(thisType.getSource().getSourceElement()) : null;
  }

  @Override
  protected int hashCodeImpl() {
    return JSTypeHashCodeUtil.getHashCode(getTypes());
  }

  @NotNull
  public static Collection<JSRecordType> getNestedTypesAsRecordType(@NotNull JSUnionOrIntersectionType thisType) {
    // Converts each member to its record type, in order.
    return ContainerUtil.map(thisType.getTypes(), JSType::asRecordType);
  }

  @Override
  @NotNull
  protected Stream<JSType> getFunctionTypesImpl(@NotNull ProcessingContext processingContext, boolean newCallSignatures) {
    // Composite types that are not unions or intersections expose no function types.
    if (!(this instanceof JSUnionOrIntersectionType)) return Stream.empty();
    return getFunctionTypesImpl((JSUnionOrIntersectionType)this, processingContext, newCallSignatures);
  }

  @NotNull
  public static Stream<JSType> getFunctionTypesImpl(@NotNull JSUnionOrIntersectionType compositeType,
                                                     @NotNull ProcessingContext processingContext,
                                                     boolean newCallSignatures) {
    // With strict null checks, constituents are chosen differently, and each constituent gets its
    // own copy of the context.
    boolean strict = JSTypeCastUtil.strictNullChecks(processingContext);
    List<JSType> compositeParts = JSTypeUtils.collectValidConstituents(compositeType, strict).collect(Collectors.toList());
    List<List<JSType>> types = StreamEx.of(compositeParts).map(jsType -> jsType
      .getFunctionTypes(copyProcessingContextForFunctionTypes(processingContext, strict),
                        newCallSignatures).collect(Collectors.toList())).nonNull().collect(
      Collectors.toList());
    List<JSType> flatten = ContainerUtil.flatten(types);
    // Signatures are returned unmerged unless the composite is a strict TypeScript union or
    // intersection from a strict source; an intersection also needs `newCallSignatures`.
    if (!JSTypeCastUtil.isStrictTypeScriptUnionType(compositeType)
        || (compositeType instanceof JSIntersectionType && !newCallSignatures)
        || !compositeType.isSourceStrict()) {
      return flatten.stream();
    }

    // Zero or one signature needs no merging.
    if (flatten.size() <= 1) {
      return flatten.stream();
    }

    if (compositeType instanceof JSIntersectionType) {
      return JSTypeUtils.mergeWithMixins(flatten);
    }

    if (compositeType instanceof JSUnionType) {
      // The per-member signature lists are merged; a null result falls through to the record-type
      // path.
      Stream<JSType> mergedSignatureType = JSTypeUtils.getMergedUnionSignatureType(types);

      if (mergedSignatureType != null) return mergedSignatureType;
    }

    // As a last resort, signatures come from the record form of the whole composite, using the
    // original context.
    JSRecordType substitute = compositeType.asRecordType();
    return substitute.getFunctionTypes(processingContext, newCallSignatures);
  }

  @NotNull
  public final JSType transformTypes(@NotNull NullableFunction<? super JSType, JSType> converter) {
    List<JSType> originalTypes = getTypes();
    // Members the converter maps to null are dropped.
    List<JSType> result = ContainerUtil.mapNotNull(originalTypes, converter);

    if (ContainerUtil.equalsIdentity(result, originalTypes)) {
      return this;
    }

    // Unless inner types are preserved, dropping every member gives the never type, and a single
    // survivor is returned unwrapped. For example, removing `B` from `A|B` yields `A` itself.
    if (!preserveInnerTypes()) {
      if (result.isEmpty()) {
        return JSNamedTypeFactory.createNeverType(getSource());
      }

      if (result.size() == 1) {
        return result.get(0);
      }
    }

    return createType(result, getSource(), false);
  }

  /**
   * Subclasses return true to keep members unmerged in presentation and to stop `transformTypes`
   * from collapsing empty or single-member results.
   */
  protected boolean preserveInnerTypes() {
    return false;
  }
}
