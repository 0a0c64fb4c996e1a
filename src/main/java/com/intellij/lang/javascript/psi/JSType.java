package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.types.JSRecursiveTypeVisitor;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.psi.PsiElement;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.function.Supplier;
import java.util.stream.Stream;

/**
 * A JavaScript, TypeScript or ActionScript type: its source, its text, assignability and equivalence, substitution of generic
 * parameters, and its serialized form for stubs.
 */
public interface JSType extends UserDataHolder {
  enum TypeTextFormat {
    /** text that is valid code in the source language */
    CODE,
    /** text shown to the user */
    PRESENTABLE,
    /** short text without nested details */
    SIMPLE
  }

  @NotNull JSTypeSource getSource();

  default @Nullable PsiElement getSourceElement() {
    return getSource().getSourceElement();
  }

  /**
   * Whether the type was declared explicitly rather than inferred.
   */
  default boolean isSourceStrict() {
    return getSource().isStrict();
  }

  default boolean isTypeScript() {
    return getSource().isTypeScript();
  }

  default boolean isJavaScript() {
    return getSource().isJavaScript();
  }

  default boolean isEcma() {
    return getSource().isEcma();
  }

  default @NotNull String getTypeText() {
    return getTypeText(TypeTextFormat.CODE);
  }

  /**
   * Text of the type after its generic parameters and evaluable parts are substituted.
   */
  default @NotNull String getResolvedTypeText() {
    return substitute().getTypeText(TypeTextFormat.CODE);
  }

  @NotNull String getTypeText(@NotNull TypeTextFormat format);

  void buildTypeText(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder typeTextBuilder);

  boolean isDirectlyAssignableType(@Nullable JSType type, @Nullable ProcessingContext processingContext);

  boolean isEquivalentTo(@Nullable JSType type, @Nullable ProcessingContext processingContext);

  boolean isEquivalentTo(@Nullable JSType type, @Nullable ProcessingContext processingContext, boolean allowResolve);

  void accept(@NotNull JSRecursiveTypeVisitor visitor);

  void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor);

  /**
   * The class this type was built from, when its source element is one.
   */
  @Deprecated
  default @Nullable JSClass resolveClass() {
    return getSourceElement() instanceof JSClass jsClass ? jsClass : null;
  }

  @NotNull JSType transformTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> transformation);

  @NotNull JSType transformTypeHierarchy(@NotNull JSRecursiveTypeTransformer transformation);

  @NotNull JSType copyWithStrict(boolean strict);

  @NotNull JSType withNewSource(@NotNull JSTypeSource source);

  @NotNull JSRecordType asRecordType();

  @NotNull JSType substitute();

  @Nullable JSType substitute(@NotNull JSTypeSubstitutionContext context);

  @NotNull JSResolvedTypeId getResolvedTypeId();

  /** cache slots of a substituted type under the resolved id: plain, forced and for an assignability check */
  LocalTypeKey SUBSTITUTE = createLocalTypeKey("js.type.substitute");
  LocalTypeKey SUBSTITUTE_FORCIBLY = createLocalTypeKey("js.type.substitute.forcibly");
  LocalTypeKey SUBSTITUTE_FOR_ASSIGNABILITY = createLocalTypeKey("js.type.substitute.for.assignability");

  static @NotNull LocalTypeKey createLocalTypeKey(@NotNull String name) {
    return new LocalTypeKey(name);
  }

  /**
   * The type that {@code factory} computes, cached under this type's resolved id and {@code cacheKey} while the PSI is unchanged.
   */
  @NotNull JSType getResolveCachedType(@NotNull Supplier<? extends JSType> factory, @NotNull LocalTypeKey cacheKey);

  /** key of a type cached for another type under its resolved id */
  final class LocalTypeKey extends Key<JSType> {
    private LocalTypeKey(@NotNull String name) {
      super(name);
    }
  }

  @NotNull Stream<JSType> getFunctionTypes(@NotNull ProcessingContext processingContext, boolean newCallSignatures);

  /**
   * Appends this type's own fields to a stub string; JSTypeSerializer writes the type id before them. A type without fields of
   * its own writes nothing.
   */
  default void serialize(@NotNull StringBuilder outputStream) {
  }
}
