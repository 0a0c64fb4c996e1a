package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSParameterTypeDecorator;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.types.typescript.TypeScriptGenericDeclarationTypeImpl;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.CharacterIterator;
import java.util.ArrayList;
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
    myGenericDeclarations = List.copyOf(genericDeclarations);
  }

  /**
   * Read back by the type serializer: the base fields, then the type parameter declarations.
   */
  public TypeScriptJSFunctionTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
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
    return new LinkedHashSet<>(ContainerUtil.map(myGenericDeclarations, TypeScriptGenericDeclarationTypeImpl::getGenericId));
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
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
    return new TypeScriptJSFunctionTypeImpl(source, myGenericDeclarations, parameters, thisType, returnType);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    List<TypeScriptGenericDeclarationTypeImpl> other = ((TypeScriptJSFunctionTypeImpl)type).myGenericDeclarations;
    return super.isEquivalentToWithSameClass(type, context, allowResolve) &&
           JSTypeCastUtil.areListsEquivalent(myGenericDeclarations, other, context, allowResolve);
  }
}
