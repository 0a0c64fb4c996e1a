/*
 * Represents a conditional type by four child types and decides it during substitution.
 * substituteImpl substitutes all four children first. Once the substituted check and extends types
 * are free of generic parameters, it picks a branch through isDirectlyAssignableType, distributing
 * over a union when the written check type was a bare generic parameter. Otherwise it keeps a
 * conditional over the substituted children. Serialization, text, visiting, hierarchy transforms,
 * equivalence and hashing all walk the children in one fixed order (check, extends, true branch,
 * false branch), and the reading constructor must keep that order to match serialize.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptNeverType;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.List;

/**
 * A TypeScript conditional type, {@code C extends E ? T : F}. Once neither C nor E holds generic parameters, it is T where C is
 * assignable to E and F otherwise; where C was written as a bare generic parameter and becomes a union, each member is
 * checked on its own (the conditional distributes) and the results are joined, and never gives never. With {@code infer}
 * types in E it stays as written (inferring them is the generic evaluator's work).
 */
public final class TypeScriptConditionalTypeJSTypeImpl extends JSTypeBaseImpl {
  /**
   * Kept as written; substituteImpl tests this unsubstituted value to tell a bare generic
   * parameter from any other check type.
   */
  private final @NotNull JSType myCheckType;
  private final @NotNull JSType myExtendsType;
  private final @NotNull JSType myTypeIfTrue;
  private final @NotNull JSType myTypeIfFalse;

  public TypeScriptConditionalTypeJSTypeImpl(@NotNull JSType checkType,
                                             @NotNull JSType extendsType,
                                             @NotNull JSType typeIfTrue,
                                             @NotNull JSType typeIfFalse,
                                             @NotNull JSTypeSource source) {
    super(source);
    myCheckType = checkType;
    myExtendsType = extendsType;
    myTypeIfTrue = typeIfTrue;
    myTypeIfFalse = typeIfFalse;
  }

  /**
   * Read back by the type serializer: the checked type, the extends type, the true branch, the false branch.
   */
  public TypeScriptConditionalTypeJSTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    myCheckType = JSTypeSerializer.TYPE_SERIALIZER.read(source, inputStream);
    myExtendsType = JSTypeSerializer.TYPE_SERIALIZER.read(source, inputStream);
    myTypeIfTrue = JSTypeSerializer.TYPE_SERIALIZER.read(source, inputStream);
    myTypeIfFalse = JSTypeSerializer.TYPE_SERIALIZER.read(source, inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    JSTypeSerializer.TYPE_SERIALIZER.write(myCheckType, outputStream);
    JSTypeSerializer.TYPE_SERIALIZER.write(myExtendsType, outputStream);
    JSTypeSerializer.TYPE_SERIALIZER.write(myTypeIfTrue, outputStream);
    JSTypeSerializer.TYPE_SERIALIZER.write(myTypeIfFalse, outputStream);
  }

  public @NotNull JSType getCheckType() {
    return myCheckType;
  }

  public @NotNull JSType getExtendsType() {
    return myExtendsType;
  }

  public @NotNull JSType getTypeIfTrue() {
    return myTypeIfTrue;
  }

  public @NotNull JSType getTypeIfFalse() {
    return myTypeIfFalse;
  }

  @Override
  protected @Nullable JSType substituteImpl(@NotNull JSTypeSubstitutionContext context) {
    // All four children are substituted before any decision, so the branch that is picked is
    // already substituted.
    JSType checkType = myCheckType.substitute(context);
    JSType extendsType = myExtendsType.substitute(context);
    JSType typeIfTrue = myTypeIfTrue.substitute(context);
    JSType typeIfFalse = myTypeIfFalse.substitute(context);
    // A null from any child makes the whole conditional null rather than a partly substituted one.
    if (checkType == null || extendsType == null || typeIfTrue == null || typeIfFalse == null) return null;
    // Only the check and extends types must be free of generic parameters, at any depth; the
    // branches may still hold some and are returned as they are.
    if (!JSTypeUtils.hasTypes(checkType, JSGenericParameterType.class) && !JSTypeUtils.hasTypes(extendsType, JSGenericParameterType.class)) {
      // The test is on the written check type: distribution and the never rule apply only when it
      // was a bare parameter such as T, so a check type written as a union or as never goes to the
      // single test below. Example: T bound to never gives never, not either branch.
      if (myCheckType instanceof JSGenericParameterType && checkType instanceof TypeScriptNeverType) return checkType;
      if (myCheckType instanceof JSGenericParameterType && checkType instanceof JSUnionType) {
        List<JSType> results = new ArrayList<>();
        // Example: for T extends string ? 1 : 2 with T bound to string | number, the two members
        // give 1 and 2, and the result is their union.
        for (JSType member : ((JSUnionType)checkType).getTypes()) {
          // Each member is tested against the extends type as the target, with no processing
          // context.
          results.add(extendsType.isDirectlyAssignableType(member, null) ? typeIfTrue : typeIfFalse);
        }
        return JSCompositeTypeFactory.createUnionType(getSource(), results);
      }
      // A single test for the whole check type: the true branch when the extends type accepts it,
      // the false branch otherwise.
      return extendsType.isDirectlyAssignableType(checkType, null) ? typeIfTrue : typeIfFalse;
    }
    // Reference comparison keeps the same instance when substitution changed nothing; unlike
    // copyTypeHierarchy, the source is not part of this test.
    return checkType == myCheckType && extendsType == myExtendsType && typeIfTrue == myTypeIfTrue && typeIfFalse == myTypeIfFalse
           ? this : new TypeScriptConditionalTypeJSTypeImpl(checkType, extendsType, typeIfTrue, typeIfFalse, getSource());
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    myCheckType.buildTypeText(format, builder);
    builder.append(" extends ");
    myExtendsType.buildTypeText(format, builder);
    builder.append(" ? ");
    myTypeIfTrue.buildTypeText(format, builder);
    builder.append(" : ");
    myTypeIfFalse.buildTypeText(format, builder);
  }

  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
    myCheckType.accept(visitor);
    myExtendsType.accept(visitor);
    myTypeIfTrue.accept(visitor);
    myTypeIfFalse.accept(visitor);
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform,
                                              @NotNull JSTypeSource newSource) {
    JSType checkType = myCheckType.transformTypeHierarchy(childTransform);
    JSType extendsType = myExtendsType.transformTypeHierarchy(childTransform);
    JSType typeIfTrue = myTypeIfTrue.transformTypeHierarchy(childTransform);
    JSType typeIfFalse = myTypeIfFalse.transformTypeHierarchy(childTransform);
    // Returns this only if the source is also the same object, since the transform may come with a
    // new source even when no child changes.
    return checkType == myCheckType && extendsType == myExtendsType && typeIfTrue == myTypeIfTrue && typeIfFalse == myTypeIfFalse &&
           newSource == getSource()
           ? this : new TypeScriptConditionalTypeJSTypeImpl(checkType, extendsType, typeIfTrue, typeIfFalse, newSource);
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new TypeScriptConditionalTypeJSTypeImpl(myCheckType, myExtendsType, myTypeIfTrue, myTypeIfFalse, source);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    TypeScriptConditionalTypeJSTypeImpl other = (TypeScriptConditionalTypeJSTypeImpl)type;
    // Equivalent only when the children are pairwise equivalent in the same positions, so a
    // conditional with swapped branches differs.
    return myCheckType.isEquivalentTo(other.myCheckType, context, allowResolve) &&
           myExtendsType.isEquivalentTo(other.myExtendsType, context, allowResolve) &&
           myTypeIfTrue.isEquivalentTo(other.myTypeIfTrue, context, allowResolve) &&
           myTypeIfFalse.isEquivalentTo(other.myTypeIfFalse, context, allowResolve);
  }

  @Override
  protected int hashCodeImpl() {
    // Folds the four child hashes by 31 in the order check, extends, true, false, the same order
    // the equivalence test uses.
    return ((myCheckType.hashCode() * 31 + myExtendsType.hashCode()) * 31 + myTypeIfTrue.hashCode()) * 31 + myTypeIfFalse.hashCode();
  }
}
