/*
 * Decides, during name resolution, whether a declaration offered by a resolve processor may be
 * used from the reference place. It covers constructor access through `new`, a list of pluggable
 * checkers, private and protected visibility, and static versus instance context. The walking
 * processor calls startingParent for each scope before offering that scope's elements to accepts.
 * startingParent updates the shared flags (class scopes, private and protected acceptance, statics
 * mode) that accepts later reads. Most rejections are also reported to the SinkResolveProcessor as
 * possible candidates with a problem kind. processWithStatic switches statics mode around an
 * action and then restores it.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.codeInsight.completion.CompletionUtilCoreImpl;
import com.intellij.codeInsight.intention.preview.IntentionPreviewUtils;
import com.intellij.lang.javascript.psi.JSFieldVariable;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSIndexedPropertyAccessExpression;
import com.intellij.lang.javascript.psi.JSNewExpression;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecma6.impl.JSLocalImplicitElementImpl;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSNamespaceDeclaration;
import com.intellij.lang.javascript.psi.ecmal4.JSPackageStatement;
import com.intellij.lang.javascript.psi.ecmal4.JSSuperExpression;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.resolve.accessibility.ES6ExportOnlyAccessibilityChecker;
import com.intellij.lang.javascript.psi.resolve.accessibility.JSAccessibilityChecker;
import com.intellij.lang.javascript.psi.resolve.accessibility.TypeScriptClassTypeParametersChecker;
import com.intellij.lang.javascript.psi.resolve.accessibility.TypeScriptConfigAccessibilityChecker;
import com.intellij.lang.javascript.psi.resolve.accessibility.TypeScriptImportTypeChecker;
import com.intellij.lang.javascript.psi.resolve.accessibility.TypeScriptModuleAccessibilityChecker;
import com.intellij.lang.javascript.psi.resolve.processors.JSResolveProcessor;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.util.JSClassUtils;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlTag;

import it.unimi.dsi.fastutil.Hash;
import it.unimi.dsi.fastutil.objects.ObjectOpenCustomHashSet;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AccessibilityProcessingHandler {
  /**
   * Starts true and is only ever narrowed by startingParent; once it turns false it stays false
   * for the rest of the walk.
   */
  protected boolean acceptPrivateMembers = true;
  protected boolean acceptProtectedMembers = true;
  /**
   * Records that the protected decision is fixed, so startingParent computes it at most once; it
   * is cleared again whenever a new class scope set is built.
   */
  private boolean acceptProtectedMembersSet;

  /**
   * When true, accepts rejects instance members. A static attribute-list owner sets it, a file,
   * package or XML tag parent clears it, and callers may also set it directly.
   */
  protected boolean processStatics;
  protected boolean allowUnqualifiedStaticsFromInstance;

  /**
   * Holds the class of the reference place plus every class enclosing it, compared by equivalence;
   * it stays null until a scope is configured with a non-null class.
   */
  protected @Nullable Set<JSClass> myClassScopes;
  protected boolean myClassDeclarationStarted;

  /**
   * Holds the place itself, or its original element when the place is a completion copy, so that
   * scope comparisons use the real tree.
   */
  protected final @Nullable PsiElement place;

  protected boolean myProcessingInheritedClasses;
  private boolean myClassScopeExplicitlySet;
  private boolean myCheckProtectedQualifier = true;

  /**
   * Consulted in this order; the first available checker that reports a problem decides the
   * result.
   */
  protected static final Collection<JSAccessibilityChecker> CHECKERS = List.of(
    TypeScriptImportTypeChecker.INSTANCE,
    TypeScriptConfigAccessibilityChecker.INSTANCE,
    TypeScriptModuleAccessibilityChecker.INSTANCE,
    ES6ExportOnlyAccessibilityChecker.INSTANCE,
    TypeScriptClassTypeParametersChecker.INSTANCE
  );

  public AccessibilityProcessingHandler(final @Nullable PsiElement _place) {
    this.place = _place != null ? getRealElement(_place) : null;
  }

  /**
   * Steps run in order: the constructor check for `new`, then the checkers, then static Tag
   * elements. After that, only fields, functions, namespaces and local implicit elements go on to
   * visibility checks, and all other elements are accepted.
   */
  public boolean accepts(final @NotNull PsiElement element, final @NotNull SinkResolveProcessor<?> resolveProcessor) {
    if (!checkConstructorWithNew(element, resolveProcessor)) return false;
    final JSResolveResult.ProblemKind errorFromCheckers = processCheckers(element, resolveProcessor);

    if (errorFromCheckers != null) {
      resolveProcessor.addPossibleCandidateResult(element, errorFromCheckers);
      return false;
    }
    // Inside a class in statics mode, implicit elements of Tag type are rejected without being
    // reported as candidates.
    if (processStatics && myClassDeclarationStarted && element instanceof JSImplicitElement && ((JSImplicitElement)element).getType() == JSImplicitElement.Type.Tag) return false;

    if (!(element instanceof JSFieldVariable || element instanceof JSFunction || element instanceof JSNamespaceDeclaration || element instanceof JSLocalImplicitElementImpl)) {
      return true;
    }

    return acceptsForMembersVisibility((JSPsiElementBase)element, resolveProcessor);
  }

  public boolean acceptsConstructorWithNew(@NotNull PsiElement constructor, @NotNull String className) {
    // Builds a one-off sink processor named after the class, so the constructor rule can run
    // outside a resolve walk.
    return checkConstructorWithNew(constructor, new SinkResolveProcessor<>(className, place, new ResolveResultSink(place, className)));
  }

  /**
   * Bounds the superclass recursion, so a deep or cyclic hierarchy ends with null after ten
   * levels.
   */
  private static final int MAX_DEPTH = 10;

  /**
   * Searches depth-first: the class's own constructor first, then each superclass in order, and
   * the first one found wins. For C extends B extends A where only A declares a constructor, A's
   * constructor is returned at depth 2.
   */
  private static @Nullable JSFunction findOwnOrParentConstructor(@NotNull JSClass jsClass, int depth) {
    JSFunction constructor = JSResolveUtil.getClassConstructor(jsClass);

    if (constructor == null && depth < MAX_DEPTH) {
      final JSClass[] classes = jsClass.getSuperClasses();
      for (JSClass cl : classes) {
        constructor = findOwnOrParentConstructor(cl, depth + 1);
        if (constructor != null) {
          return constructor;
        }
      }
      return null;
    }
    return constructor;
  }

  /**
   * Applies only when the place sits directly in a `new` expression and the candidate is a class;
   * the class is then accepted exactly when its own or inherited constructor is. Classes with no
   * constructor anywhere in reach are accepted.
   */
  protected boolean checkConstructorWithNew(@NotNull PsiElement element, @NotNull SinkResolveProcessor<?> resolveProcessor) {
    if (place != null && place.getContext() instanceof JSNewExpression && element instanceof JSClass) {
      final JSFunction constructor = findOwnOrParentConstructor((JSClass)element, 0);

      if (constructor == null) return true;
      // A separate handler keeps this handler's flags untouched; startingParent on it computes
      // private and protected acceptance for the constructed class.
      final AccessibilityProcessingHandler handler = new AccessibilityProcessingHandler(place);
      // Turns off the rule in computeAcceptProtected that limits protected access through a
      // non-super qualifier to statics mode.
      handler.myCheckProtectedQualifier = false;
      handler.startingParent(element);
      return handler.accepts(constructor, resolveProcessor);
    }

    return true;
  }

  protected boolean acceptsForMembersVisibility(@NotNull JSPsiElementBase element, final @NotNull SinkResolveProcessor<?> resolveProcessor) {
    // Declarations that are not class members skip every visibility and static check.
    if (!JSClassUtils.isClassMember(element)) return true;

    JSAttributeList.AccessType accessType = element.getAccessType();
    PsiElement parentOfElement = JSResolveUtil.findParent(element);

    if (needCheckAccessFromPlace(element, parentOfElement)) {
      if (!acceptPrivateMembers && accessType == JSAttributeList.AccessType.PRIVATE) {
        resolveProcessor.addPossibleCandidateResult(element,
                element instanceof JSFunction && ((JSFunction)element).isConstructor()
                ? JSResolveResult.ProblemKind.PRIVATE_CONSTRUCTOR_IS_NOT_ACCESSIBLE
                : JSResolveResult.ProblemKind.PRIVATE_MEMBER_IS_NOT_ACCESSIBLE);
        return false;
      }
      else if (!acceptProtectedMembers &&
               accessType == JSAttributeList.AccessType.PROTECTED &&
               (myClassScopes != null || isParentClassContext(element))
      ) {
        resolveProcessor.addPossibleCandidateResult(element,
                element instanceof JSFunction && ((JSFunction)element).isConstructor()
                ? JSResolveResult.ProblemKind.PROTECTED_CONSTRUCTOR_IS_NOT_ACCESSIBLE
                : JSResolveResult.ProblemKind.PROTECTED_MEMBER_IS_NOT_ACCESSIBLE);
        return false;
      }
    }

    // A private `#` member reached through an index expression is rejected without a candidate
    // report.
    if (place instanceof JSIndexedPropertyAccessExpression && JSUtils.isPrivateSharpItem(element)) {
      return false;
    }
    if (processStatics) {
      // Instance members are reported as inaccessible in statics mode, unless the place is a
      // reference that JSUtils identifies as a private brand check.
      if (element.getJSContext() == JSContext.INSTANCE &&
          !(place instanceof JSReferenceExpression && JSUtils.isPrivateBrandCheckReference((JSReferenceExpression)place))) {
        resolveProcessor.addPossibleCandidateResult(element, JSResolveResult.ProblemKind.INSTANCE_MEMBER_INACCESSIBLE);
        return false;
      }
    }
    else if (myClassDeclarationStarted &&
      !allowUnqualifiedStaticsFromInstance &&
             element.getJSContext() == JSContext.STATIC) {
      resolveProcessor.addPossibleCandidateResult(element, JSResolveResult.ProblemKind.STATIC_MEMBER_INACCESSIBLE);
      return false;
    }
    return true;
  }

  /**
   * For a member inside a TypeScript module, a check is needed only when the place's parent lies
   * outside that module. Otherwise, a check is needed when the place's class differs from the
   * member's class; for example, a private member used in a method of its own class is not
   * checked.
   */
  private boolean needCheckAccessFromPlace(@NotNull JSPsiElementBase element, PsiElement parentOfElement) {
    if (place != null && parentOfElement instanceof TypeScriptModule) {
      PsiElement parent = JSResolveUtil.findParent(place);
      return parent != null && !PsiTreeUtil.isAncestor(parentOfElement, parent, false);
    }
    return JSResolveUtil.getClassOfContext(place) != JSUtils.getMemberContainingClass(element);
  }

  protected Collection<JSAccessibilityChecker> getCheckers() {
    return CHECKERS;
  }

  /**
   * Returns the first non-null problem from an available checker, or null when none objects.
   */
  protected JSResolveResult.@Nullable ProblemKind processCheckers(@NotNull PsiElement element, @NotNull SinkResolveProcessor<?> resolveProcessor) {
    for (JSAccessibilityChecker checker : getCheckers()) {
      if (checker.isAvailable(this, resolveProcessor)) {
        final JSResolveResult.@Nullable ProblemKind check = checker.check(place, element);
        if (check != null) return check;
      }
    }
    return null;
  }

  protected static boolean isParentClassContext(@NotNull PsiElement element) {
    PsiElement parent = JSResolveUtil.findParent(element);
    return parent instanceof JSClass || (parent instanceof TypeScriptFunction && ((TypeScriptFunction)parent).isConstructor());
  }

  public void setTypeName(String qualifiedName) {
  }

  /**
   * Marks the scope as explicit, so startingParent will not replace it with the place's class.
   */
  public void configureClassScope(JSClass jsClass) {
    myClassScopeExplicitlySet = true;
    configureCurrentClassScope(jsClass);
  }

  private static @Nullable JSClass getParentClass(final @NotNull PsiElement element) {
    return PsiTreeUtil.getParentOfType(element, JSClass.class);
  }

  /**
   * With a class, this builds a new scope set and reopens the protected decision. With null,
   * protected members are rejected outright and that decision is fixed.
   */
  private void configureCurrentClassScope(@Nullable JSClass jsClass) {
    if (jsClass != null) {
      jsClass = getRealElement(jsClass);
      // The set hashes by qualified name, falling back to the object's own hash, and tests
      // equality with isEquivalentTo.
      myClassScopes = new ObjectOpenCustomHashSet<>(new Hash.Strategy<>() {
        @Override
        public int hashCode(JSClass object) {
          if (object == null) return 0;
          String name = object.getQualifiedName();
          return name != null ? name.hashCode() : object.hashCode();
        }

        @Override
        public boolean equals(JSClass left, JSClass right) {
          if (left == right) return true;
          if (left == null || right == null) return false;
          return left.isEquivalentTo(right);
        }
      });
      myClassScopes.add(jsClass);
      // Adds each enclosing class; for an inner class inside Outer, members of Outer then count as
      // being in scope.
      for (JSClass parentClass = getParentClass(jsClass); parentClass != null; parentClass = getParentClass(parentClass)) {
        myClassScopes.add(parentClass);
      }
      acceptProtectedMembersSet = false;
    }
    else {
      acceptProtectedMembers = false;
      acceptProtectedMembersSet = true;
    }
  }

  /**
   * Preview elements are kept as they are; otherwise a completion copy maps to its original,
   * falling back to the element itself.
   */
  private static @NotNull <T extends PsiElement> T getRealElement(@NotNull T psiElement) {
    if (IntentionPreviewUtils.isPreviewElement(psiElement)) return psiElement;
    T realElement = CompletionUtilCoreImpl.getOriginalElement(psiElement);
    PsiElement element = (realElement != null) ? realElement : psiElement;
    @SuppressWarnings("ConstantConditions") T result = (T)element;
    return result;
  }

  public void startingParent(PsiElement parent) {
    // Stays true only while the current parent is a class; a non-class parent clears it.
    myClassDeclarationStarted = parent instanceof JSClass;

    if (parent instanceof JSClass) {

      final JSClass jsClass = getRealElement((JSClass)parent);
      // Rebuilds the scopes from the place's class for each class parent, unless inherited classes
      // are being processed or the scope was set explicitly.
      if (!myProcessingInheritedClasses && !myClassScopeExplicitlySet) {
        configureCurrentClassScope(JSResolveUtil.getClassOfContext(place));
      }
      if (acceptPrivateMembers) {
        // Private members stay visible only when the class being walked is one of the scopes.
        acceptPrivateMembers = myClassScopes != null && myClassScopes.contains(jsClass);
      }
      if (!acceptProtectedMembersSet) {
        acceptProtectedMembersSet = true;
        if (myClassScopes != null) acceptProtectedMembers = computeAcceptProtected(jsClass);
      }
    }
    else if (parent instanceof JSAttributeListOwner) {
      if (JSPsiImplUtils.hasModifier((JSAttributeListOwner)parent, JSAttributeList.ModifierType.STATIC)) processStatics = true;
    }
    else if (parent instanceof JSFile || parent instanceof JSPackageStatement || parent instanceof XmlTag) {
      processStatics = false;
    }
  }

  /**
   * A class that is itself a scope is accepted at once. Otherwise each scope's class hierarchy is
   * walked, and execute stops on a class equivalent to jsClass, which makes processDeclarations
   * return false. For a place in B extends A with a member of A, the scope B reaches A, b is
   * false, and protected access is accepted.
   */
  private boolean computeAcceptProtected(@NotNull JSClass jsClass) {
    boolean acceptProtected = myClassScopes != null && myClassScopes.contains(jsClass);
    if (place == null || myClassScopes == null) return acceptProtected;
    for (Object o : myClassScopes) {
      JSClass classScope = (JSClass)o;
      if (acceptProtected) break;
      // Protected members are accepted when jsClass is found in the hierarchy of a class scope
      boolean b = classScope.processDeclarations(new ResolveProcessor(null) {
        {
          // Visits only the types in the hierarchy, not their members.
          setTypeContext(true);
          setToProcessMembers(false);
          setToProcessHierarchy(true);
          setLocalResolve(true);
        }

        @Override
        public boolean execute(@NotNull PsiElement element, @NotNull ResolveState state) {
          if (!(element instanceof JSClass)) return true;
          return !jsClass.isEquivalentTo(element);
        }
      }, ResolveState.initial(), classScope, classScope);
      acceptProtected = !b;

      // For a reference qualified by something other than super, protected access found through
      // the hierarchy holds only in statics mode.
      if (place instanceof JSReferenceExpression && myCheckProtectedQualifier &&
          !(((JSReferenceExpression)place).getQualifier() instanceof JSSuperExpression)
      ) {
        acceptProtected = acceptProtected && processStatics;
      }
    }
    return acceptProtected;
  }

  public void setProcessStatics(boolean processStatics) {
    this.processStatics = processStatics;
  }

  public void setAllowUnqualifiedStaticsFromInstance(boolean allowUnqualifiedStaticsFromInstance) {
    this.allowUnqualifiedStaticsFromInstance = allowUnqualifiedStaticsFromInstance;
  }

  public boolean isProcessStatics() {
    return processStatics;
  }

  /**
   * Processors other than ResolveProcessor run the action unchanged. Otherwise the old statics
   * flag is restored in finally, even when the action throws.
   */
  public static <T extends JSResolveProcessor> boolean processWithStatic(final @NotNull T processor, final boolean newStatic, final @NotNull Supplier<Boolean> action) {
    if (!(processor instanceof ResolveProcessor)) return action.get();

    final AccessibilityProcessingHandler handler = ((ResolveProcessor)processor).getAccessibilityProcessingHandler();
    final boolean oldValue = handler.processStatics;
    handler.setProcessStatics(newStatic);
    try {
      return action.get();
    } finally {
      handler.setProcessStatics(oldValue);
    }
  }
}
