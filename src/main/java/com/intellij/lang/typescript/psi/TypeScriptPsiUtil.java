package com.intellij.lang.typescript.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.psi.JSCallItem;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptExportAssignment;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptIndexSignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeAlias;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeArgumentList;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameter;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterList;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceList;
import com.intellij.openapi.util.TextRange;
import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.StubBasedPsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers over the TypeScript PSI.
 */
public final class TypeScriptPsiUtil {
  /**
   * A triple-slash directive ({@code /// <reference path="a.ts" />}): group 1 is its kind (path, types, lib), group 3 the
   * text between the quotes.
   */
  public static final Pattern TYPESCRIPT_REFERENCE_PATH =
    Pattern.compile("///\\s*<reference\\s+(path|types|lib)\\s*=\\s*(['\"])(.*?)\\2\\s*/?>.*");

  private TypeScriptPsiUtil() {
  }

  /** The path a matched directive names; null where it is blank. */
  public static @Nullable String getPathText(@NotNull Matcher matcher) {
    String path = matcher.group(3);
    return path == null || path.isBlank() ? null : path;
  }

  /** Whether the parameter is TypeScript's declared type of {@code this} ({@code function f(this: Window)}), not a real parameter. */
  public static boolean isThisParameter(@NotNull JSParameter parameter) {
    return "this".equals(parameter.getName()) || parameter.getNode().findChildByType(JSTokenTypes.THIS_KEYWORD) != null;
  }

  /**
   * Whether the parameter also declares a field of its class: a constructor parameter with an access modifier or
   * readonly ({@code constructor(private x: number)}).
   */
  public static boolean isFieldParameter(@NotNull JSParameter parameter) {
    JSFunction function = parameter.getDeclaringFunction();
    if (function == null || function.getKind() != JSFunction.FunctionKind.CONSTRUCTOR) return false;
    JSAttributeList attributeList = PsiTreeUtil.getChildOfType(parameter, JSAttributeList.class);
    if (attributeList == null) return false;
    for (ASTNode child = attributeList.getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (JSTokenTypes.ACCESS_MODIFIERS.contains(child.getElementType()) || child.getElementType() == JSTokenTypes.READONLY_KEYWORD) {
        return true;
      }
    }
    return false;
  }

  /**
   * The declarations of the function's overload group in source order: the overload signatures and the implementation,
   * that is the functions of the same name in the same scope; just the function where it is not overloaded.
   */
  public static @NotNull List<TypeScriptFunction> getAllOverloadSignatures(@NotNull TypeScriptFunction function) {
    PsiElement parent = function.getParent();
    String name = function.getName();
    if (parent == null || name == null) return List.of(function);
    List<TypeScriptFunction> result = new ArrayList<>();
    for (PsiElement child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof TypeScriptFunction && Objects.equals(name, ((TypeScriptFunction)child).getName())) {
        result.add((TypeScriptFunction)child);
      }
    }
    return result;
  }

  /** The implementation of an overload signature: the function of its group that is the implementation; null where none is. */
  public static @Nullable TypeScriptFunction getOverloadImplementation(@NotNull TypeScriptFunction function) {
    for (TypeScriptFunction candidate : getAllOverloadSignatures(function)) {
      if (candidate.isOverloadImplementation()) return candidate;
    }
    return null;
  }

  /** The declarations of the function's overload group with its implementation, in source order; just the function where it is not overloaded. */
  public static @NotNull List<TypeScriptFunction> getAllOverloadsWithImplementation(@NotNull TypeScriptFunction function) {
    return getAllOverloadSignatures(function);
  }

  /** The last declaration of the function's overload group (the implementation, where there is one); the function itself where it is not overloaded. */
  public static @NotNull TypeScriptFunction getLastOverload(@NotNull TypeScriptFunction function) {
    List<TypeScriptFunction> overloads = getAllOverloadSignatures(function);
    return overloads.isEmpty() ? function : overloads.get(overloads.size() - 1);
  }

  /** Whether the element is declared abstract ({@code abstract class A}, {@code abstract m(): void}). */
  public static boolean isAbstractElement(@Nullable PsiElement element) {
    JSAttributeList attributeList = element instanceof JSAttributeListOwner
                                    ? ((JSAttributeListOwner)element).getAttributeList()
                                    : PsiTreeUtil.getChildOfType(element, JSAttributeList.class);
    return attributeList != null && attributeList.hasModifier(JSAttributeList.ModifierType.ABSTRACT);
  }

  /** Whether the element is declared ambient: its attribute list holds {@code declare} ({@code declare function f(): void}). */
  public static boolean hasAmbientAttribute(@NotNull JSAttributeListOwner element) {
    JSAttributeList attributeList = element.getAttributeList();
    return attributeList != null && attributeList.hasModifier(JSAttributeList.ModifierType.DECLARE);
  }

  /**
   * Whether the element is declared ambient: it or an element around it holds {@code declare}, or it stands in a declaration
   * file ({@code .d.ts}).
   */
  public static boolean isAmbientDeclaration(@Nullable PsiElement element) {
    for (PsiElement current = element; current != null && !(current instanceof PsiFile); current = current.getParent()) {
      if (current instanceof JSAttributeListOwner && hasAmbientAttribute((JSAttributeListOwner)current)) return true;
    }
    return element != null && TypeScriptUtil.isDefinitionFile(element.getContainingFile());
  }

  /** The parameter that declares the type of {@code this} ({@code function f(this: Window, x)}): a first one named this. */
  public static @Nullable JSParameter getThisParameter(@NotNull TypeScriptFunction function) {
    JSParameter[] parameters = function.getParameterVariables();
    return parameters.length > 0 && "this".equals(parameters[0].getName()) ? parameters[0] : null;
  }

  /** Whether the module is an ambient module declared by a quoted name ({@code declare module "m" { ... }}). */
  /** Whether the scope adds to a module declared elsewhere ({@code declare module "m"} inside a module, {@code declare global}). */
  public static boolean isAugmentationModule(@Nullable PsiElement scope) {
    return scope instanceof TypeScriptModule && ((TypeScriptModule)scope).isAugmentation();
  }

  /** Whether the element is an augmentation module or is declared inside one. */
  public static boolean isFromAugmentationModule(@Nullable PsiElement element) {
    for (PsiElement scope = element; scope != null && !(scope instanceof PsiFile); scope = scope.getParent()) {
      if (isAugmentationModule(scope)) return true;
    }
    return false;
  }

  /** Whether the element holds the declarations of a module: a file or a namespace/module declaration. */
  public static boolean isTopLevelContainer(@Nullable PsiElement element) {
    return element instanceof JSFile || element instanceof TypeScriptModule;
  }

  /** Whether the element declares a type by name: a class, an interface, an enum or a type alias. */
  public static boolean isNamedTypeDefinition(@Nullable PsiElement element) {
    return element instanceof JSClass || element instanceof TypeScriptEnum || element instanceof TypeScriptTypeAlias;
  }

  /** Whether the element declares by name a container of types: a namespace or module. */
  public static boolean isNamedTypeContainerDefinition(@Nullable PsiElement element) {
    return element instanceof TypeScriptModule;
  }

  /**
   * Whether only values may stand at the place: a reference outside any written type and any implements list. A reference
   * written as what a module exports ({@code export default x}, {@code export = x}), where a type may stand as well, counts only
   * with exportsIncluded.
   */
  public static boolean isPlaceRuntimeOnly(@Nullable PsiElement place, boolean exportsIncluded) {
    if (!(place instanceof JSReferenceExpression)) return false;
    if (PsiTreeUtil.getParentOfType(place, JSTypeDeclaration.class) != null) return false;
    JSReferenceList list = PsiTreeUtil.getParentOfType(place, JSReferenceList.class);
    if (list != null && list.getNode().getElementType() == JSStubElementTypes.IMPLEMENTS_LIST) return false;
    PsiElement parent = place.getParent();
    return exportsIncluded || !(parent instanceof TypeScriptExportAssignment || parent instanceof ES6ExportDefaultAssignment);
  }

  /** The {@code export = x} of a module, null where it has none. */
  public static @Nullable TypeScriptExportAssignment findExportAssignment(@NotNull PsiElement container) {
    for (TypeScriptExportAssignment assignment : PsiTreeUtil.findChildrenOfType(container, TypeScriptExportAssignment.class)) {
      if (PsiTreeUtil.getParentOfType(assignment, TypeScriptModule.class, PsiFile.class) == container) return assignment;
    }
    return null;
  }

  public static boolean isAmbientModule(@NotNull TypeScriptModule module) {
    return module.getExternalModuleText() != null;
  }

  /** The type parameters of a generic declaration; empty for an element that declares none. */
  public static TypeScriptTypeParameter @NotNull [] getTypeParametersForOwner(@Nullable PsiElement owner) {
    if (!(owner instanceof TypeScriptTypeParameterListOwner)) return TypeScriptTypeParameter.EMPTY_ARRAY;
    TypeScriptTypeParameterList list = ((TypeScriptTypeParameterListOwner)owner).getTypeParameterList();
    return list != null ? list.getTypeParameters() : TypeScriptTypeParameter.EMPTY_ARRAY;
  }

  /** The type arguments written on the element ({@code A, B} of {@code Base<A, B>} or {@code f<A, B>()}); empty where none. */
  public static JSTypeDeclaration @NotNull [] getNestedTypeArguments(@Nullable PsiElement element) {
    if (element instanceof JSCallItem) return ((JSCallItem)element).getTypeArguments();
    TypeScriptTypeArgumentList arguments = PsiTreeUtil.getChildOfType(element, TypeScriptTypeArgumentList.class);
    if (arguments == null) return new JSTypeDeclaration[0];
    return PsiTreeUtil.getChildrenOfTypeAsList(arguments, JSTypeDeclaration.class).toArray(new JSTypeDeclaration[0]);
  }

  /** The type arguments written on a call ({@code A} of {@code f<A>(x)}). */
  public static JSTypeDeclaration @NotNull [] getNestedTypeArguments(@NotNull JSCallItem callItem) {
    return callItem.getTypeArguments();
  }

  /** The type nodes directly under the element: from its stub where it has one, else from its syntax tree. */
  public static TypeScriptType @NotNull [] getStubOrPsiTypeElements(@NotNull PsiElement element) {
    StubElement<?> stub = element instanceof StubBasedPsiElement ? ((StubBasedPsiElement<?>)element).getStub() : null;
    if (stub == null) return PsiTreeUtil.getChildrenOfTypeAsList(element, TypeScriptType.class).toArray(new TypeScriptType[0]);
    List<TypeScriptType> types = new ArrayList<>();
    for (StubElement<?> child : stub.getChildrenStubs()) {
      if (child.getPsi() instanceof TypeScriptType) types.add((TypeScriptType)child.getPsi());
    }
    return types.toArray(new TypeScriptType[0]);
  }

  /** The first type node directly under the element, from its stub where it has one; null where it has none. */
  public static @Nullable TypeScriptType getStubOrPsiTypeElement(@NotNull PsiElement element) {
    TypeScriptType[] types = getStubOrPsiTypeElements(element);
    return types.length > 0 ? types[0] : null;
  }

  /** The type written in the declaration ({@code number} of {@code let x: number}); null where none is written. */
  public static @Nullable JSType getTypeFromDeclaration(@NotNull PsiElement declaration) {
    TypeScriptType typeElement = getStubOrPsiTypeElement(declaration);
    return typeElement != null ? typeElement.getJSType() : null;
  }

  /** The name an identifier spells; null where there is no identifier. */
  public static @Nullable String getNameFromIdentifier(@Nullable PsiElement identifier) {
    return identifier != null ? identifier.getText() : null;
  }

  /** Whether the element is declared directly in a file or a namespace/module declaration, its statement aside. */
  public static boolean isTopLevelContainerMember(@NotNull PsiElement element) {
    PsiElement parent = element.getParent();
    if (parent instanceof JSVarStatement) parent = parent.getParent();
    if (parent instanceof JSBlockStatement) parent = parent.getParent();
    return isTopLevelContainer(parent);
  }

  /** Whether the place is the key name of an index signature ({@code key} of {@code [key: string]: T}): a name being declared. */
  public static boolean isTsIndexerType(@NotNull PsiElement place) {
    TypeScriptIndexSignature signature = PsiTreeUtil.getParentOfType(place, TypeScriptIndexSignature.class);
    PsiElement nameElement = signature != null ? signature.getParameterNameElement() : null;
    return nameElement != null && PsiTreeUtil.isAncestor(nameElement, place, false);
  }

  /** The smallest element of the file that covers the whole range; null where the range is outside the file's text. */
  public static @Nullable PsiElement getPsiElementByRange(@NotNull PsiFile file, @NotNull TextRange range) {
    PsiElement element = file.findElementAt(range.getStartOffset());
    while (element != null && !element.getTextRange().contains(range)) {
      element = element instanceof PsiFile ? null : element.getParent();
    }
    return element;
  }
}
