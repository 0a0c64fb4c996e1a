package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSCallItem;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.JSFunctionType;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSParameterItem;
import com.intellij.lang.javascript.psi.JSParameterTypeDecorator;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptClass;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptObjectType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeMember;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameter;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.types.recordImpl.CallSignatureImpl;
import com.intellij.lang.javascript.psi.types.recordImpl.FunctionSignatureImpl;
import com.intellij.lang.javascript.psi.types.typescript.TypeScriptGenericDeclarationTypeImpl;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.lang.typescript.resolve.TypeScriptGenericTypesEvaluator;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.psi.PsiElement;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds types from TypeScript declarations: the record type of a class or interface (its instances' side or its static
 * side), and the function type of a function, a method or a signature.
 */
public final class TypeScriptTypeParser {
  private TypeScriptTypeParser() {
  }

  /**
   * The record type of the class with everything it declares and inherits.
   */
  public static @NotNull JSRecordType buildTypeFromClass(@NotNull JSClass jsClass, boolean staticSide) {
    return buildTypeFromClass(jsClass, staticSide, true, true, true);
  }

  /**
   * @param staticSide      the type of the class object itself (static members, construct signatures) instead of its instances'
   * @param withBaseClasses whether members of the classes (for an interface, the interfaces) it extends are taken in where it
   *                        declares no member of the name
   * @param withAbstract    whether abstract members count
   * @param withPrivate     whether private members count
   */
  public static @NotNull JSRecordType buildTypeFromClass(@NotNull JSClass jsClass,
                                                         boolean staticSide,
                                                         boolean withBaseClasses,
                                                         boolean withAbstract,
                                                         boolean withPrivate) {
    return buildTypeFromClass(jsClass, staticSide, withBaseClasses, withAbstract, withPrivate, new HashSet<>());
  }

  private static @NotNull JSRecordType buildTypeFromClass(@NotNull JSClass jsClass,
                                                          boolean staticSide,
                                                          boolean withBaseClasses,
                                                          boolean withAbstract,
                                                          boolean withPrivate,
                                                          @NotNull Set<JSClass> visited) {
    visited.add(jsClass);
    JSTypeSource source = JSTypeSourceFactory.createTypeSource(jsClass, true);
    List<JSRecordType.TypeMember> members = new ArrayList<>();
    if (jsClass instanceof TypeScriptInterface) {
      TypeScriptObjectType body = ((TypeScriptInterface)jsClass).getBody();
      if (!staticSide && body != null) {
        for (TypeScriptTypeMember typeMember : body.getTypeMembers()) {
          JSRecordType.TypeMember member = TypeScriptTypeMemberParser.buildTypeMember(typeMember);
          if (member != null) members.add(member);
        }
      }
    }
    else {
      // a method's overload declarations make one member with a call signature each; the implementation is not seen
      Map<String, List<JSFunction>> overloads = new LinkedHashMap<>();
      Set<String> names = new HashSet<>();
      for (JSElement element : jsClass.getMembers()) {
        if (!withAbstract && TypeScriptPsiUtil.isAbstractElement(element)) continue;
        if (!withPrivate && TypeScriptTypeMemberParser.isPrivate(element)) continue;
        if (element instanceof TypeScriptTypeMember) {
          JSRecordType.TypeMember member = staticSide ? null : TypeScriptTypeMemberParser.buildTypeMember((TypeScriptTypeMember)element);
          if (member != null) members.add(member);
          continue;
        }
        // constructors make the construct signatures of the static side
        if (element instanceof JSFunction && ((JSFunction)element).isConstructor()) continue;
        if (element instanceof TypeScriptFunction && ((TypeScriptFunction)element).isOverloadImplementation()) continue;
        if (element instanceof TypeScriptFunction && ((TypeScriptFunction)element).isOverloadDeclaration()) {
          String name = ((TypeScriptFunction)element).getName();
          if (name != null && TypeScriptTypeMemberParser.isStatic(element) == staticSide) {
            overloads.computeIfAbsent(name, n -> new ArrayList<>()).add((JSFunction)element);
          }
          continue;
        }
        JSRecordType.TypeMember member;
        if (element instanceof JSVariable) {
          member = TypeScriptTypeMemberParser.buildTypeMemberFromField(jsClass, (JSVariable)element, staticSide, source);
        }
        else if (element instanceof JSNamedElement) {
          member = TypeScriptTypeMemberParser.buildTypeMemberFromElement(jsClass, (JSNamedElement)element, staticSide, source, null);
        }
        else {
          continue;
        }
        // a getter and a setter of one name make one property: the first declared is kept
        if (member instanceof JSRecordType.PropertySignature && names.add(((JSRecordType.PropertySignature)member).getMemberName())) {
          members.add(member);
        }
      }
      for (Map.Entry<String, List<JSFunction>> entry : overloads.entrySet()) {
        List<JSRecordType.TypeMember> signatures = new ArrayList<>();
        for (JSFunction function : entry.getValue()) {
          signatures.add(new CallSignatureImpl(false, buildFunctionType(function)));
        }
        JSType type = signatures.size() == 1
                      ? ((JSRecordType.CallSignature)signatures.get(0)).getFunctionType()
                      : new JSRecordTypeImpl(source, signatures);
        if (names.add(entry.getKey())) {
          members.add(new FunctionSignatureImpl(entry.getKey(), type, false, false, entry.getKey().startsWith("#"), 0,
                                                new JSRecordMemberSourceFactory.SingleMemberSource(entry.getValue().get(0))));
        }
      }
      if (staticSide) members.addAll(buildConstructSignatures(jsClass, source));
    }

    if (withBaseClasses) {
      Set<String> ownNames = new HashSet<>();
      boolean hasIndexSignature = false;
      for (JSRecordType.TypeMember member : members) {
        if (member instanceof JSRecordType.PropertySignature) ownNames.add(((JSRecordType.PropertySignature)member).getMemberName());
        if (member instanceof JSRecordType.IndexSignature) hasIndexSignature = true;
      }
      for (JSClass superClass : jsClass.getSuperClasses()) {
        if (visited.contains(superClass)) continue;
        JSTypeSubstitutor substitutor = TypeScriptGenericTypesEvaluator.getTypeSubstitutorForExtendClass(jsClass, superClass);
        JSRecordType inherited = buildTypeFromClass(superClass, staticSide, true, withAbstract, withPrivate, visited);
        for (JSRecordType.TypeMember member : inherited.getTypeMembers()) {
          boolean taken;
          if (member instanceof JSRecordType.PropertySignature) {
            taken = ownNames.add(((JSRecordType.PropertySignature)member).getMemberName());
          }
          else if (member instanceof JSRecordType.IndexSignature) {
            taken = !hasIndexSignature;
          }
          else {
            // construct signatures belong to the class that declares them; an interface inherits call signatures
            taken = jsClass instanceof TypeScriptInterface;
          }
          if (!taken) continue;
          members.add(substitutor == JSTypeSubstitutor.EMPTY
                      ? member
                      : member.copyTypeHierarchy(type -> JSTypeUtils.applyGenericArguments(type, substitutor)));
        }
      }
    }
    return new JSSimpleRecordTypeImpl(source, members);
  }

  /**
   * The construct signatures of the class object: its overload declarations of the constructor, else its constructor, else
   * those it takes over from a base class, else one without parameters; each returns an instance of the class.
   */
  private static @NotNull List<JSRecordType.TypeMember> buildConstructSignatures(@NotNull JSClass jsClass, @NotNull JSTypeSource source) {
    List<JSFunction> constructors = new ArrayList<>();
    List<JSFunction> implementations = new ArrayList<>();
    for (JSElement element : jsClass.getMembers()) {
      if (element instanceof JSFunction && ((JSFunction)element).isConstructor()) {
        boolean overload = element instanceof TypeScriptFunction && ((TypeScriptFunction)element).isOverloadDeclaration();
        (overload ? constructors : implementations).add((JSFunction)element);
      }
    }
    if (constructors.isEmpty()) constructors = implementations;
    if (constructors.isEmpty() && jsClass instanceof TypeScriptClass) {
      constructors = new ArrayList<>(((TypeScriptClass)jsClass).getIndirectSuperConstructors());
    }

    String name = jsClass.getQualifiedName();
    JSType instanceType = name != null
                          ? JSNamedTypeFactory.createType(name, source, JSContext.INSTANCE)
                          : buildTypeFromClass(jsClass, false);
    List<JSRecordType.TypeMember> signatures = new ArrayList<>();
    if (constructors.isEmpty()) {
      signatures.add(new CallSignatureImpl(true, new JSFunctionTypeImpl(source, List.of(), instanceType)));
    }
    for (JSFunction constructor : constructors) {
      JSFunctionType functionType = buildFunctionType(constructor);
      signatures.add(new CallSignatureImpl(true, new JSFunctionTypeImpl(functionType.getSource(), functionType.getParameters(),
                                                                        instanceType, functionType.getThisType())));
    }
    return signatures;
  }

  /**
   * The function type of the function or method as declared: its parameters (a TypeScript {@code this} parameter becomes the
   * type of {@code this}), its return type and, for a TypeScript function, its type parameters.
   */
  public static @NotNull JSFunctionType buildFunctionType(@NotNull JSFunctionItem function) {
    JSTypeSource source = JSTypeSourceFactory.createTypeSource(function, true);
    List<JSParameterTypeDecorator> parameters = new ArrayList<>();
    JSType thisType = null;
    for (JSParameterItem parameter : function.getParameters()) {
      JSType type = parameter.getSimpleType();
      if ("this".equals(parameter.getName()) && parameters.isEmpty() && thisType == null) {
        thisType = type;
        continue;
      }
      parameters.add(new JSParameterTypeDecoratorImpl(parameter.getName(), type, parameter.isOptional(), parameter.isRest(), type != null));
    }
    JSType returnType = function.getReturnType();

    TypeScriptTypeParameter[] typeParameters = TypeScriptPsiUtil.getTypeParametersForOwner(function);
    if (typeParameters.length == 0) return new JSFunctionTypeImpl(source, parameters, returnType, thisType);
    List<TypeScriptGenericDeclarationTypeImpl> declarations = new ArrayList<>();
    for (TypeScriptTypeParameter typeParameter : typeParameters) {
      TypeScriptType constraint = typeParameter.getTypeConstraint();
      TypeScriptType defaultType = typeParameter.getDefault();
      declarations.add(new TypeScriptGenericDeclarationTypeImpl(typeParameter.getGenericId(),
                                                                constraint != null ? lazyType(constraint) : null,
                                                                defaultType != null ? lazyType(defaultType) : null,
                                                                source, typeParameter.isConst()));
    }
    // the function's own type parameters, named in its parameter, this and return types, stand there as its generic parameters
    Map<String, JSType> genericParameters = new LinkedHashMap<>();
    for (TypeScriptGenericDeclarationTypeImpl declaration : declarations) {
      genericParameters.put(declaration.getGenericId().getName(), declaration.toGenericParameter());
    }
    return (JSFunctionType)new TypeScriptJSFunctionTypeImpl(source, declarations, parameters, thisType, returnType).transformTypeHierarchy(
      type -> type instanceof JSTypeImpl && genericParameters.containsKey(((JSTypeImpl)type).getQualifiedName())
              ? genericParameters.get(((JSTypeImpl)type).getQualifiedName()) : type);
  }

  private static @NotNull NotNullLazyValue<JSType> lazyType(@NotNull JSTypeDeclaration declaration) {
    return NotNullLazyValue.atomicLazy(() -> {
      JSType type = parseTypeDeclaration(declaration);
      return type != null ? type : JSUnknownType.TS_INSTANCE;
    });
  }

  /**
   * The function type the element is called with: a function's own type (for an overloaded function, the first overload the
   * call's argument count fits), or the call (for {@code new}, construct) signature of a variable's or property's type, or a
   * class's construct signature for {@code new}; null where the element is not callable so.
   */
  public static @Nullable JSFunctionType asFunctionType(@Nullable PsiElement element, @Nullable JSCallItem call) {
    if (element instanceof TypeScriptFunction && call != null) {
      List<TypeScriptFunction> overloads = TypeScriptPsiUtil.getAllOverloadSignatures((TypeScriptFunction)element);
      List<JSFunctionType> types = new ArrayList<>();
      for (TypeScriptFunction overload : overloads) {
        // the implementation of overloads is not callable from outside
        if (overloads.size() == 1 || !overload.isOverloadImplementation()) types.add(buildFunctionType(overload));
      }
      JSFunctionType chosen = chooseByArgumentCount(types, call.getArgumentSize());
      if (chosen != null) return chosen;
    }
    if (element instanceof JSFunctionItem) return buildFunctionType((JSFunctionItem)element);

    boolean construct = call != null && call.isNewExpression();
    JSRecordType recordType;
    if (element instanceof JSClass) {
      if (!construct) return null;
      recordType = buildTypeFromClass((JSClass)element, true);
    }
    else {
      JSType type = element instanceof TypeScriptTypeMember
                    ? TypeScriptTypeMemberParser.getDeclaredType((TypeScriptTypeMember)element)
                    : JSResolveUtil.getElementJSType(element);
      if (type == null) return null;
      if (type instanceof JSFunctionType && !construct) return (JSFunctionType)type;
      recordType = type.asRecordType();
    }
    List<JSFunctionType> types = new ArrayList<>();
    for (JSRecordType.CallSignature signature : recordType.getCallSignatures()) {
      if (signature.hasNew() == construct) types.add(signature.getFunctionType());
    }
    if (types.isEmpty()) return null;
    JSFunctionType chosen = call != null ? chooseByArgumentCount(types, call.getArgumentSize()) : null;
    return chosen != null ? chosen : types.get(0);
  }

  private static @Nullable JSFunctionType chooseByArgumentCount(@NotNull List<JSFunctionType> types, int argumentCount) {
    for (JSFunctionType type : types) {
      int required = 0;
      boolean rest = false;
      for (JSParameterTypeDecorator parameter : type.getParameters()) {
        if (parameter.isRest()) rest = true;
        else if (!parameter.isOptional()) required++;
      }
      if (argumentCount >= required && (rest || argumentCount <= type.getParameters().size())) return type;
    }
    return null;
  }

  /**
   * The type written in the declaration, read from its text; null where the text is no type.
   */
  static @Nullable JSType parseTypeDeclaration(@NotNull JSTypeDeclaration declaration) {
    return JSTypeParser.createType(declaration.getProject(), declaration.getText(),
                                   JSTypeSourceFactory.createTypeSource(declaration, true));
  }
}
