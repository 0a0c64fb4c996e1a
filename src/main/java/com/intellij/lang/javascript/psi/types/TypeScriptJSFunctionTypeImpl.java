/*
 * Extends the base function type with a fixed list of type parameter declarations and adds them to
 * the base's serialization, text, visiting and equivalence. Copies that the base makes go through
 * createCopy, which passes the same declarations on, so rebuilding the parameters or the return
 * type keeps the type parameters. The static helpers turn parameter items into decorators,
 * spreading a rest parameter of tuple type into one parameter per element, and build display names
 * for them.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSParameterItem;
import com.intellij.lang.javascript.psi.JSParameterTypeDecorator;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.types.typescript.TypeScriptGenericDeclarationTypeImpl;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A TypeScript function type with type parameters of its own: {@code <T extends C>(a: T) => R}.
 */
public class TypeScriptJSFunctionTypeImpl extends JSFunctionTypeImpl implements JSTypeWithGenericParameters {
  private final @NotNull List<TypeScriptGenericDeclarationTypeImpl> myGenericDeclarations;

  public TypeScriptJSFunctionTypeImpl(@NotNull JSTypeSource source,
                                      @NotNull List<TypeScriptGenericDeclarationTypeImpl> genericDeclarations,
                                      @NotNull List<? extends JSParameterTypeDecorator> parameters,
                                      @Nullable JSType thisType,
                                      @Nullable JSType returnType) {
    super(source, parameters, returnType, thisType);
    // Stored as an unmodifiable copy, so the getter can hand it out and later changes to the
    // caller's list do not reach this type.
    myGenericDeclarations = List.copyOf(genericDeclarations);
  }

  /**
   * Read back by the type serializer: the base fields, then the type parameter declarations.
   */
  public TypeScriptJSFunctionTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
    // Read after the base fields, matching serialize; entries that are not declarations are
    // dropped.
    List<TypeScriptGenericDeclarationTypeImpl> declarations = new ArrayList<>();
    for (JSType type : JSTypeSerializer.TYPES_SERIALIZER.read(source, inputStream)) {
      if (type instanceof TypeScriptGenericDeclarationTypeImpl) declarations.add((TypeScriptGenericDeclarationTypeImpl)type);
    }
    myGenericDeclarations = List.copyOf(declarations);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    super.serialize(outputStream);
    JSTypeSerializer.TYPES_SERIALIZER.write(new ArrayList<>(myGenericDeclarations), outputStream);
  }

  public @NotNull List<TypeScriptGenericDeclarationTypeImpl> getGenericDeclarations() {
    return myGenericDeclarations;
  }

  @Override
  public @NotNull Set<JSTypeGenericId> getGenericIds() {
    // The LinkedHashSet keeps the declaration order and keeps one entry for a repeated id.
    return new LinkedHashSet<>(ContainerUtil.map(myGenericDeclarations, TypeScriptGenericDeclarationTypeImpl::getGenericId));
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    // Writes a list such as <T, U> before the base text; with no declarations only the base text
    // is written.
    if (!myGenericDeclarations.isEmpty()) {
      builder.append("<");
      for (int i = 0; i < myGenericDeclarations.size(); i++) {
        if (i > 0) builder.append(", ");
        myGenericDeclarations.get(i).buildTypeText(format, builder);
      }
      builder.append(">");
    }
    super.buildTypeTextImpl(format, builder);
  }

  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
    super.acceptChildren(visitor);
    for (TypeScriptGenericDeclarationTypeImpl declaration : myGenericDeclarations) {
      declaration.accept(visitor);
    }
  }

  @Override
  protected @NotNull JSFunctionTypeImpl createCopy(@NotNull JSTypeSource source,
                                                   @NotNull List<JSParameterTypeDecorator> parameters,
                                                   @Nullable JSType returnType,
                                                   @Nullable JSType thisType) {
    // The constructor takes the this type before the return type, while createCopy receives them
    // the other way round, so the arguments are swapped on purpose.
    return new TypeScriptJSFunctionTypeImpl(source, myGenericDeclarations, parameters, thisType, returnType);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    List<TypeScriptGenericDeclarationTypeImpl> other = ((TypeScriptJSFunctionTypeImpl)type).myGenericDeclarations;
    // The declaration lists are compared element by element in order, in addition to the base
    // comparison.
    return super.isEquivalentToWithSameClass(type, context, allowResolve) &&
           JSTypeCastUtil.areListsEquivalent(myGenericDeclarations, other, context, allowResolve);
  }

  /**
   * The parameters as decorators, with a rest parameter of tuple type spread into one parameter a tuple element (a rest
   * element of the tuple stays a rest); at most maxCount of them where maxCount is not -1.
   */
  public static @NotNull List<JSParameterTypeDecorator> expandRestTupleTypes(JSParameterItem @NotNull [] parameters, int maxCount) {
    return expandRestTupleTypes(Arrays.asList(parameters), maxCount);
  }

  public static @NotNull List<JSParameterTypeDecorator> expandRestTupleTypes(@NotNull List<? extends JSParameterItem> parameters,
                                                                             int maxCount) {
    List<JSParameterTypeDecorator> result = new ArrayList<>();
    for (JSParameterItem parameter : parameters) {
      JSType type = parameter.getSimpleType();
      // A rest type is looked through to its iterable type before the tuple test.
      if (type instanceof JSRestTypeImpl) type = ((JSRestTypeImpl)type).getIterableType();
      // Example: ...args: [string, number?] with minimum length 1 gives args_0 of type string and
      // args_1 of type number marked optional; the element at the tuple's rest index is marked
      // rest.
      if (parameter.isRest() && type instanceof JSTupleTypeImpl tuple) {
        List<JSType> types = tuple.getTypes();
        for (int i = 0; i < types.size(); i++) {
          result.add(new JSParameterTypeDecoratorImpl(getNameFromParentOrDefault(parameter, i), types.get(i),
                                                      i >= tuple.getMinLength(), i == tuple.getRestIndex(), true));
        }
      }
      else {
        // Items that already are decorators are reused unchanged; the others are wrapped with
        // their name and their optional and rest flags.
        result.add(parameter instanceof JSParameterTypeDecorator decorator
                   ? decorator
                   : new JSParameterTypeDecoratorImpl(parameter.getName(), type, parameter.isOptional(), parameter.isRest(), true));
      }
    }
    // A maxCount of -1 means no limit. Otherwise the list is cut after spreading, so a spread
    // tuple counts element by element, and the cut list is a view of the full one. maxCount must
    // be -1 or zero or more, because other negative values make subList throw.
    return maxCount == -1 || result.size() <= maxCount ? result : result.subList(0, maxCount);
  }

  /**
   * The name of the tuple element at the index of a rest parameter: the parameter's name with the index, {@code args_0}.
   */
  public static @NotNull String getNameFromParentOrDefault(@NotNull JSParameterItem parameter, int index) {
    // A parameter without a name gives args, so index 2 becomes args_2.
    return StringUtil.notNullize(parameter.getName(), "args") + "_" + index;
  }

  /**
   * The parameter's name as a hint shows it, with {@code ...} before a rest parameter.
   */
  public static @NotNull String getParameterItemPresentableName(@NotNull JSParameterItem parameter) {
    String name = StringUtil.notNullize(parameter.getName());
    // A missing name becomes empty, so a nameless rest parameter shows as ... alone.
    return parameter.isRest() ? "..." + name : name;
  }
}
