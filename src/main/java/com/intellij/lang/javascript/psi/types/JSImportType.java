/*
 * Represents an imported name as its raw text plus the source element it came from, and resolves
 * it only when needed. Serialization writes the text after the base fields, and the reader
 * constructor reads them back in that order. Substitution resolves the text through the import
 * handler of the source element's dialect. Each resolved declaration becomes a type, and those
 * types are joined in an intersection; when nothing resolves, the result is any. Equality and
 * hashing both use the text and the source element's containing file.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.ecma6.JSNamedTypeDeclaration;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeAlias;
import com.intellij.lang.javascript.psi.resolve.JSImportHandler;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.resolve.JSTypeResolveResult;
import com.intellij.lang.javascript.psi.types.evaluable.JSApplyNewType;
import com.intellij.lang.javascript.psi.types.evaluable.JSTypeWithDeclarations;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSImportType extends JSNamedType implements JSEvaluableType, JSTypeWithDeclarations {
  private final String myTypeText;

  public JSImportType(String typeText, @NotNull JSTypeSource source, @NotNull JSTypeContext jsTypeContext) {
    super(source, jsTypeContext);
    myTypeText = typeText;
  }

  /**
   * Reads the base fields first and the text last, which mirrors serialize; the two orders must
   * stay in step or the stored data will be misread.
   */
  JSImportType(@NotNull JSTypeSource source, @NotNull CharacterIterator reader) {
    super(source, reader);
    myTypeText = JSTypeSerializer.readString(reader);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    super.serialize(outputStream);
    JSTypeSerializer.writeString(myTypeText, outputStream);
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform,
                                              @NotNull JSTypeSource newSource) {
    // The type holds only text and no nested types, so the child transform has nothing to rewrite.
    return this;
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSImportType(myTypeText, source, getTypeContext());
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    // Identical text is not enough, because the name is resolved from its source element and so
    // may refer to different things in different files. Two types that both lack a source element
    // compare their null files as equal.
    return super.isEquivalentToWithSameClass(type, context, allowResolve) &&
           myTypeText.equals(((JSImportType)type).myTypeText) &&
           Objects.equals(getContainingFile(), ((JSImportType)type).getContainingFile());
  }

  private @Nullable PsiFile getContainingFile() {
    return getSourceElement() != null ? getSourceElement().getContainingFile() : null;
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    // In a static type context the text is shown as a type query, for example Foo prints as typeof
    // Foo.
    boolean isStatic = getTypeContext() == JSTypeContext.STATIC;
    builder.append((isStatic ? "typeof " : "") + myTypeText);
  }

  @Override
  protected @Nullable JSType substituteImpl(@NotNull JSTypeSubstitutionContext context) {
    final Collection<? extends PsiElement> elements = resolveElements();
    // A name that does not resolve, or one with no source element, becomes any rather than staying
    // unresolved.
    if (elements.isEmpty()) {
      return JSAnyType.get(getSource());
    }
    return convertImportType(elements);
  }

  private @NotNull Collection<? extends PsiElement> resolveElements() {
    PsiElement element = getSourceElement();
    if (element == null) return Collections.emptyList();
    JSImportHandler handler = JSDialectSpecificHandlersFactory.forElement(element).getImportHandler();
    // The text is looked up as a main element name from the source element, and the JS context is
    // passed along with it.
    JSTypeResolveResult result = handler.resolveMainElementName(myTypeText, element, getJSContext());
    return result.getElements();
  }

  private @NotNull JSType convertImportType(Collection<? extends PsiElement> declarations) {
    final List<JSType> types = new SmartList<>();
    final boolean isStatic = getJSContext() == JSContext.STATIC;
    Set<String> qNameTypes = new HashSet<>();
    for (PsiElement declaration : declarations) {
      // Named type declarations give their static or instance type directly. A JSNamedType whose
      // text has already been added is skipped, so two declarations that both yield Foo contribute
      // a single Foo.
      if (declaration instanceof JSNamedTypeDeclaration) {
        final JSType type = isStatic
                      ? ((JSNamedTypeDeclaration)declaration).getStaticJSType()
                      : ((JSNamedTypeDeclaration)declaration).getJSType();

        // in case of duplicate types use only one variant
        if (type instanceof JSNamedType && !qNameTypes.add(type.getTypeText())) continue;
        types.add(type);
        continue;
      }

      JSType type = JSResolveUtil.getElementJSType(declaration);
      final JSType resultType;
      // In instance context a resolved type is wrapped as the result of applying new to it. A
      // namespace that is already in instance context is the exception and is used as is.
      if (getJSContext() == JSContext.INSTANCE &&
          type != null &&
          ((!(type instanceof JSNamespace) || ((JSNamespace) type).getJSContext() != JSContext.INSTANCE))) {
        resultType = new JSApplyNewType(type, type.getSource());
      } else if (getJSContext() == JSContext.STATIC && type != null && isTypeScript()) {
        type = type.substitute();
        resultType = removeTypeAliasesAndInterfacesFromRecord(type);
      } else {
        resultType = type;
      }
      // Declarations whose type could not be computed are left out.
      ContainerUtil.addIfNotNull(types, resultType);
    }

    return JSCompositeTypeFactory.createIntersectionType(types, getSource());
  }

  // Drops record members whose sources are all type aliases or interfaces.
  @SuppressWarnings("unchecked")
  private static JSType removeTypeAliasesAndInterfacesFromRecord(JSType type) {
    // Types that are not records are returned unchanged.
    if (type instanceof JSRecordType) {
      List<JSRecordType.TypeMember> filteredMembers = ((JSRecordType)type).getTypeMembers()
        .stream()
        .filter(m -> !isTypeAliasOrInterface(m))
        .toList();
      return new JSRecordTypeImpl(type.getSource(), filteredMembers);
    }
    return type;
  }

  private static boolean isTypeAliasOrInterface(JSRecordType.TypeMember m) {
    final List<PsiElement> src = m.getMemberSource().getAllSourceElements();
    // A member with no source elements is kept. A member is dropped only when every one of its
    // sources is an alias or an interface, so a member merged from an interface and some other
    // declaration stays.
    return !src.isEmpty() && ContainerUtil.and(src, given -> given instanceof TypeScriptTypeAlias || given instanceof TypeScriptInterface);
  }

  @Override
  protected int hashCodeImpl() {
    // Hashes the text and containing file that equality compares, together with the type context.
    return Objects.hash(myTypeText, getTypeContext(), getContainingFile());
  }

  public @NotNull String getSimpleText() {
    return myTypeText;
  }

  @Override
  public @NotNull Collection<PsiElement> getDeclarations() {
    // Resolves again on every call and returns a new list.
    return new ArrayList<>(resolveElements());
  }
}
