package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeAlias;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.RecursionManager;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.CharacterIterator;
import java.util.Collection;
import java.util.List;

/**
 * A type written as a (qualified) name, such as {@code Foo} or {@code a.b.Foo}; what it stands for is found by resolving the
 * name from the type's source element.
 */
public class JSTypeImpl extends JSNamedType implements JSResolvableType {
  private final @NotNull String myTypeText;

  public JSTypeImpl(@NotNull String typeText, @NotNull JSTypeSource source, @NotNull JSTypeContext typeContext) {
    super(source, typeContext);
    myTypeText = typeText;
  }

  public JSTypeImpl(@NotNull String typeText, @NotNull JSTypeSource source) {
    this(typeText, source, JSTypeContext.INSTANCE);
  }

  /**
   * Read back by the type serializer: the base fields, then the name, as {@link #serialize} writes them.
   */
  public JSTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
    myTypeText = JSTypeSerializer.readString(inputStream);
  }

  /**
   * A named type that stands for the given declarations; the first one is its source.
   */
  public static @NotNull JSTypeImpl fromDeclarations(@NotNull String name, @NotNull Collection<? extends PsiElement> declarations) {
    PsiElement first = declarations.isEmpty() ? null : declarations.iterator().next();
    return new JSTypeImpl(name, first != null ? JSTypeSourceFactory.createTypeSource(first, true) : JSTypeSource.EMPTY);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    super.serialize(outputStream);
    JSTypeSerializer.writeString(myTypeText, outputStream);
  }

  public @NotNull String getQualifiedName() {
    return myTypeText;
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder typeTextBuilder) {
    if (getTypeContext() == JSTypeContext.STATIC && isTypeScript()) {
      typeTextBuilder.append("typeof ");
    }
    typeTextBuilder.append(myTypeText);
  }

  @Override
  public @NotNull JSResolvedTypeInfo resolveType() {
    PsiElement element = getSourceElement();
    List<PsiElement> declarations = element == null || !element.isValid()
                                    ? List.of()
                                    : JSDialectSpecificHandlersFactory.forElement(element).getImportHandler()
                                      .resolveMainElementName(myTypeText, element, getJSContext()).getElements();
    return new JSResolvedTypeInfo() {
      @Override
      public @NotNull List<? extends PsiElement> getDeclarations() {
        return declarations;
      }

      @Override
      public @Nullable JSType getAliasedType() {
        return null;
      }
    };
  }

  /**
   * The JSDoc {@code @typedef} of this name in the comment the type comes from, as the typedef's type text; null where the
   * comment has none.
   */
  public @Nullable String getJSTypedef() {
    PsiElement element = getSourceElement();
    if (!(element instanceof JSDocComment)) return null;
    for (Pair<String, String> typedef : ((JSDocComment)element).getTypedefs()) {
      if (myTypeText.equals(typedef.getFirst())) return typedef.getSecond();
    }
    return null;
  }

  /**
   * A name that stands for a class or interface is viewed as the record of what the class declares and inherits, on the
   * side its context names; a name that stands for a type alias, as the record of the aliased type.
   */
  @Override
  protected @NotNull JSRecordType asRecordTypeNoCache() {
    JSClass jsClass = isEcma() ? null : ContainerUtil.findInstance(resolveType().getDeclarations(), JSClass.class);
    JSType aliased = jsClass instanceof TypeScriptTypeAlias alias ? alias.getParsedTypeDeclaration() : null;
    JSRecordType record = aliased != null ? RecursionManager.doPreventingRecursion(jsClass, false, aliased::asRecordType) : null;
    if (record != null) return record;
    return jsClass != null ? TypeScriptTypeParser.buildTypeFromClass(jsClass, getJSContext() == JSContext.STATIC) : super.asRecordTypeNoCache();
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSTypeImpl(myTypeText, source, getTypeContext());
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    return super.isEquivalentToWithSameClass(type, context, allowResolve) && myTypeText.equals(((JSTypeImpl)type).myTypeText);
  }

  @Override
  protected int hashCodeImpl() {
    return 31 * super.hashCodeImpl() + myTypeText.hashCode();
  }
}
