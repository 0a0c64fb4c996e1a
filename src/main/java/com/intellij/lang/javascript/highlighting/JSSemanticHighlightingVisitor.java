/*
 * Assigns semantic highlighting colors to JavaScript and TypeScript code by classifying
 * declarations and resolved references into highlight descriptors and attaching silent annotations
 * to the shared AnnotationHolder. visitElement handles the name identifiers of declarations, while
 * the visitor overrides handle references, import and export specifiers, signatures and type
 * parameters. References go through highlight(JSPsiReferenceElement), which resolves to all
 * candidates and keeps the descriptor that most of them agree on. buildHighlightForResolveResult
 * and buildHighlightForElement classify one target, first through framework-specific handlers and
 * then by PSI kind, collecting flags in a JSSemanticHighlightingBuilder that maps them to one
 * descriptor. lineMarker then finds the identifier token inside the element and colors only that
 * range.
 */
package com.intellij.lang.javascript.highlighting;

import com.intellij.codeInsight.daemon.impl.HighlightInfo;
import com.intellij.codeInsight.daemon.impl.HighlightInfoType;
import com.intellij.lang.ASTNode;
import com.intellij.lang.annotation.AnnotationBuilder;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.lang.ecmascript6.psi.ES6ComputedName;
import com.intellij.lang.ecmascript6.psi.ES6ExportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding;
import com.intellij.lang.ecmascript6.psi.ES6Property;
import com.intellij.lang.ecmascript6.psi.Es6MetaProperty;
import com.intellij.lang.ecmascript6.resolve.ES6ImportHandler;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSKeywordSets;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.documentation.JSDocumentationUtils;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.frameworks.JSFrameworkSpecificHandler;
import com.intellij.lang.javascript.frameworks.commonjs.CommonJSUtil;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSDestructuringProperty;
import com.intellij.lang.javascript.psi.JSDestructuringShorthandedProperty;
import com.intellij.lang.javascript.psi.JSElementBase;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSFieldVariable;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.JSFunctionProperty;
import com.intellij.lang.javascript.psi.JSFunctionType;
import com.intellij.lang.javascript.psi.JSInitializerOwner;
import com.intellij.lang.javascript.psi.JSModuleStatusOwner;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSPsiReferenceElement;
import com.intellij.lang.javascript.psi.JSQualifiedExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeOwner;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.ES6Decorator;
import com.intellij.lang.javascript.psi.ecma6.JSFunctionSignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptCallSignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnumField;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunctionSignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptGenericOrMappedTypeParameter;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptImportStatement;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptIndexSignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInferType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptMappedTypeParameter;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptObjectType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptPropertySignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeAlias;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameter;
import com.intellij.lang.javascript.psi.ecma6.impl.JSLocalImplicitElementImpl;
import com.intellij.lang.javascript.psi.ecmal4.JSAttribute;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.impl.JSUseScopeProvider;
import com.intellij.lang.javascript.psi.resolve.ImplicitJSVariableImpl;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSNamedType;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.lang.typescript.psi.TypeScriptEntityName;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.IntRef;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSSemanticHighlightingVisitor extends JSElementVisitor {
  /**
   * Reference names that isPredefinedLocalVariable treats as local, but only when they resolve
   * into the Node.js typings; elsewhere they are classified like any other variable.
   */
  private static final Set<String> PREDEFINED_LOCAL_VARS = ContainerUtil.newHashSet("exports", "require", "module", "__filename", "__dirname");
  private final @NotNull JSHighlighter highlighter;

  private final @NotNull AnnotationHolder holder;
  /**
   * Read once when the class loads; in unit test mode every annotation carries the descriptor's
   * debug name as its message, so the chosen category shows up in the annotation text.
   */
  private static final boolean debug = ApplicationManager.getApplication().isUnitTestMode();

  public JSSemanticHighlightingVisitor(@NotNull JSHighlighter highlighter, @NotNull AnnotationHolder holder) {
    this.highlighter = highlighter;
    this.holder = holder;
  }

  @Override
  public void visitElement(@NotNull PsiElement element) {
    // Only identifier-name tokens are acted on; the token is mapped back to the declaration that
    // owns it, so each declaration is highlighted once, through its name.
    final IElementType elementType = element.getNode().getElementType();

    if (JSKeywordSets.IDENTIFIER_NAMES.contains(elementType)) {
      final JSNamedElement namedElement = JSPsiImplUtils.findElementFromNameIdentifier(element);

      if (namedElement instanceof JSVariable) {
        highlightVariable((JSVariable)namedElement);
      }
      else if (namedElement instanceof JSProperty) {
        highlightProperty((JSProperty)namedElement);
      }
      else if (namedElement instanceof JSDestructuringProperty) {
        highlightDestructuringProperty((JSDestructuringProperty)namedElement);
      }


      // This chain is independent of the variable/property/destructuring chain above, so an
      // element matching a type in both chains is passed to both handlers.
      if (namedElement instanceof JSFunction) {
        final IElementType namedElementType = namedElement.getNode().getElementType();
        // Only function declarations are colored here; a named function expression is handled by
        // visitJSFunctionExpression through its own name identifier.
        if (JSElementTypes.FUNCTION_DECLARATIONS.contains(namedElementType)) {
          highlight(namedElement, namedElement);
        }
      } else if (namedElement instanceof TypeScriptModule) {
        highlightModule((TypeScriptModule)namedElement);
      }  else if (namedElement instanceof JSClass) {
        highlightClass((JSClass)namedElement);
      }
    }
  }

  /**
   * Looks one level up from the given element: true when that enclosing context is a class, or a
   * file that itself sits inside another context. A null argument gives false.
   */
  private static boolean isClassContext(PsiElement context) {
    if (context == null) return false;

    context = context.getContext();

    if (context instanceof JSClass) return true;

    // a file that has a context of its own counts as a class context as well
    if (context instanceof JSFile && context.getContext() != null) return true;
    return false;
  }

  /**
   * An object type literal whose enclosing context is a class context; used to treat functions
   * declared in it as members.
   */
  private static boolean isTypeScriptInterfaceReference(PsiElement node) {
    return node instanceof TypeScriptObjectType && isClassContext(node);
  }

  public void highlight(JSPsiReferenceElement node) {
    // Filters out decorator references and primitive type names in type positions before any
    // resolving work is done.
    if (!isAcceptableReferenceForHighlighting(node)) return;

    // Passing false asks for complete results only; an unresolved reference yields an empty array
    // and gets no color.
    final ResolveResult[] results = node.multiResolve(false);

    if (results.length == 0) return;

    // With too many candidates the targets are not inspected; the color is guessed from syntax
    // alone, as a call or not and qualified or not.
    if (JSResolveResult.isTooManyCandidatesResult(results) && node instanceof JSReferenceExpression) {
      JSHighlightDescriptor info = guessHighlightingForReference((JSReferenceExpression)node);
      lineMarker(node, info.getAttributesKey(highlighter), info.getDebugName(), holder);
      return;
    }

    // An unqualified `undefined` is colored with the keyword attributes rather than as a variable.
    if (isGlobalUndefined(node)) {
      holder.newSilentAnnotation(HighlightInfoType.SYMBOL_TYPE_SEVERITY)
        .textAttributes(highlighter.getMappedKey(JSHighlighter.JS_KEYWORD)).create();
      return;
    }

    // In the ActionScript dialect a reference to exactly one class is colored directly; if the
    // node carries a generic signature only the reference name is colored, not the type arguments.
    // If no descriptor or name is found, the general counting below still runs.
    if (isActionScriptClass(results)) {
      JSHighlightDescriptor info = buildHighlightForResolveResult(Objects.requireNonNull(results[0].getElement()), node);
      if (info != null) {
        final ASTNode genericSignature = node.getNode().findChildByType(JSElementTypes.GENERIC_SIGNATURE);
        PsiElement element = genericSignature == null ? node : node.getReferenceNameElement();
        if (element != null) {
          createBuilderForHighlight(holder, info.getDebugName()).range(element).textAttributes(info.getAttributesKey(highlighter)).create();
          return;
        }
      }
    }

    // Counts how many resolve targets map to each descriptor, so the most common classification
    // wins.
    Object2IntMap<JSHighlightDescriptor> countByTypes = new Object2IntOpenHashMap<>();
    
    boolean tsdOccurred = false;
    for (ResolveResult r : results) {
      final PsiElement resolve = r.getElement();
      
      if (resolve != null) {
        final PsiFile file = resolve.getContainingFile();
        final boolean isFromTsd = file != null && TypeScriptUtil.isDefinitionFile(file);

        // The first target from a declaration file discards the counts gathered so far, and from
        // then on non-declaration targets are skipped. Example: targets [a.js variable, b.d.ts
        // function, c.js variable] leave only the function counted, once.
        if (isFromTsd && !tsdOccurred) {
          tsdOccurred = true;
          countByTypes = new Object2IntOpenHashMap<>();
        }

        if (tsdOccurred && !isFromTsd) {
          continue;
        }

        final JSHighlightDescriptor descriptor = buildHighlightForResolveResult(resolve, node);

        if (descriptor != null) {
          countByTypes.put(descriptor, countByTypes.getInt(descriptor) + 1);
        }
      }
    }

    // Picks the highest count; ties go to the descriptor whose debug name sorts first, so the
    // result does not depend on map iteration order. Example: counts 3 and 2 pick the 3; counts 2
    // and 2 pick the smaller debug name.
    final IntRef maxCount = new IntRef(0);

    JSHighlightDescriptor descriptor = null;
    for (Iterator<Object2IntMap.Entry<JSHighlightDescriptor>> iterator = countByTypes.object2IntEntrySet().iterator();
         iterator.hasNext(); ) {

      Object2IntMap.Entry<JSHighlightDescriptor> entry = iterator.next();
      final JSHighlightDescriptor key = entry.getKey();
      int count = entry.getIntValue();
      if (count > maxCount.get()) {
        maxCount.set(count);
        descriptor = key;
      }
      else if (count == maxCount.get() && descriptor != null && (descriptor.getDebugName().compareTo(key.getDebugName()) > 0)) {
        descriptor = key;
      }
    }

    // A descriptor stays null only when no target produced one, and then nothing is annotated.
    if (descriptor != null) lineMarker(node, descriptor.getAttributesKey(highlighter), descriptor.getDebugName(), holder);
  }

  /**
   * References that name a decorator, directly or as the callee of a decorator call, are left
   * uncolored. Any other reference is accepted unless it is unqualified, contains a primitive-type
   * token and sits in a type context; non-expression references are always accepted.
   */
  private static boolean isAcceptableReferenceForHighlighting(JSPsiReferenceElement node) {
    if (node instanceof JSReferenceExpression) {
      JSReferenceExpression referenceExpression = (JSReferenceExpression)node;
      final PsiElement parent = node.getParent();

      if (parent instanceof ES6Decorator ||
          (parent instanceof JSCallExpression && parent.getParent() instanceof ES6Decorator)) {
        return false;
      }

      return referenceExpression.getQualifier() != null ||
             node.getNode().findChildByType(JSDocumentationUtils.ourPrimitiveTypeFilter) == null ||
             !JSResolveUtil.isExprInTypeContext(referenceExpression);
    }

    return true;
  }

  /**
   * True only for the bare name `undefined`; a qualified `x.undefined` is an ordinary member
   * reference.
   */
  private static boolean isGlobalUndefined(@NotNull JSPsiReferenceElement node) {
    return "undefined".equals(node.getReferenceName()) &&
           node instanceof JSQualifiedExpression &&
           ((JSQualifiedExpression)node).getQualifier() == null;
  }

  /**
   * True for a single result that is a class while the highlighter runs in the ECMA_4 dialect.
   */
  private boolean isActionScriptClass(ResolveResult @NotNull [] results) {
    final DialectOptionHolder dialect = highlighter.getDialectOptionsHolder();

    return results.length == 1 &&
      dialect == DialectOptionHolder.ECMA_4 &&
      results[0].getElement() instanceof JSClass;
  }

  @NotNull
  private static JSHighlightDescriptor guessHighlightingForReference(@NotNull JSReferenceExpression referenceExpression) {
    final PsiElement parent = referenceExpression.getParent();
    final boolean isMethod = parent instanceof JSCallExpression && ((JSCallExpression)parent).getMethodExpression() == referenceExpression;
    final boolean isGlobal = referenceExpression.getQualifier() == null;

    if (isMethod) {
      JavaScriptHighlightDescriptor descriptor =
        isGlobal ? JavaScriptHighlightDescriptor.GLOBAL_FUNCTION : JavaScriptHighlightDescriptor.INSTANCE_MEMBER_FUNCTION;
      return descriptor;
    } else {
      JavaScriptHighlightDescriptor descriptor =
        isGlobal ? JavaScriptHighlightDescriptor.GLOBAL_VARIABLE : JavaScriptHighlightDescriptor.INSTANCE_MEMBER_VARIABLE;
      return descriptor;
    }
  }

  /**
   * Colors a place whose target is already known, skipping the multi-resolve and counting done for
   * references.
   */
  public void highlight(@NotNull PsiElement place, @NotNull PsiElement resolve) {
    JSHighlightDescriptor info = buildHighlightForResolveResult(resolve, place);
    if (info != null) lineMarker(place, info.getAttributesKey(highlighter), info.getDebugName(), holder);
  }

  @Nullable
  public static JSHighlightDescriptor buildHighlightForResolveResult(@NotNull PsiElement resolve, @NotNull PsiElement place) {
    PsiElement targetElement = calculateMeaningfulElementForHighlighting(resolve);

    JSHighlightDescriptor targetElementInfo = buildHighlightForElement(targetElement, place);
    return targetElementInfo != null ? targetElementInfo : buildHighlightForElement(resolve, place);
  }

  private static JSHighlightDescriptor buildHighlightForElement(@NotNull PsiElement resolve, @NotNull PsiElement place) {
    // Framework handlers registered for the target's language get the first chance; the first
    // non-null descriptor, in handler list order, is returned unchanged.
    final List<JSFrameworkSpecificHandler> handlers = JSFrameworkSpecificHandler.EP_NAME.allForLanguageOrAny(resolve.getLanguage());

    for (JSFrameworkSpecificHandler handler : handlers) {
      final JSHighlightDescriptor descriptor = handler.buildHighlightForElement(resolve, place);
      if (descriptor != null) return descriptor;
    }

    // Flags collected below are combined by toDescriptor at the end; branches that return early
    // bypass the builder.
    JSSemanticHighlightingBuilder builder = new JSSemanticHighlightingBuilder();

    if (resolve instanceof JSImplicitElement) {
      JSImplicitElement implicitElement = (JSImplicitElement) resolve;

      // without an explicit kind, a local implicit element is highlighted like the element providing it
      if (resolve instanceof JSLocalImplicitElementImpl) {
        final JSImplicitElement.Type kind = ((JSLocalImplicitElementImpl)resolve).getExplicitKind();

        if (kind == null) {
          // The parent is the provider of the implicit element; recursion stops at implicit
          // parents so one implicit element is not classified through another.
          final PsiElement provider = implicitElement.getParent();

          if (provider != null && !(provider instanceof JSImplicitElement)) {
            return buildHighlightForElement(provider, place);
          }
        }
      }

      // Class, Interface and Namespace return at once; the other kinds only set flags and continue
      // to the shared checks below. Kinds not listed leave the flags untouched.
      final JSImplicitElement.Type type = implicitElement.getType();

      switch (type) {
        case Class:
          return buildHighlightForClass(resolve, false);
        case Interface:
          return buildHighlightForClass(resolve, true);
        case Function:
          builder.isFunction = true;
          // A function that has a namespace is treated as a member function rather than a free
          // one.
          builder.isProperty = ((JSImplicitElement)resolve).getNamespace() != null;
          builder.isStatic = ((JSImplicitElement)resolve).getJSContext() == JSContext.STATIC;
          break;
        case Method:
          builder.isFunction = true;
          builder.isProperty = true;
          builder.isStatic = ((JSImplicitElement)resolve).getJSContext() == JSContext.STATIC;
          break;
        case Namespace:
          return JavaScriptHighlightDescriptor.GLOBAL_VARIABLE;
        case Variable:
          // A variable with a namespace, or whose namespace is only implied, is a member; one with
          // an explicitly declared but absent namespace is a global variable.
          if (implicitElement.getNamespace() != null || !implicitElement.isNamespaceExplicitlyDeclared()) {
            builder.isProperty = true;
            builder.isStatic = ((JSImplicitElement)resolve).getJSContext() == JSContext.STATIC;
          }
          else {
            return JavaScriptHighlightDescriptor.GLOBAL_VARIABLE;
          }
          break;
        case Property:
        case Tag:
          builder.isProperty = true;
          builder.isStatic = ((JSImplicitElement)resolve).getJSContext() == JSContext.STATIC;
          break;
      }
    }
    else if (resolve instanceof JSClass) {
      // Type aliases and enums are JSClass subtypes, so they are tested before the general class
      // case.
      if (resolve instanceof TypeScriptTypeAlias) return JavaScriptHighlightDescriptor.TYPE_ALIAS;
      else if (resolve instanceof TypeScriptEnum) return TypeScriptHighlightDescriptor.ENUM;
      return buildHighlightForClass(resolve, ((JSClass)resolve).isInterface());
    } 
    else if (resolve instanceof TypeScriptModule) {
      return TypeScriptHighlightDescriptor.MODULE_NAME;
    } 
    else if (resolve instanceof JSParameter && !TypeScriptPsiUtil.isFieldParameter((JSParameter)resolve) || isArgumentsVariable(resolve)) {
      // A TypeScript `this` parameter gets no semantic color at all.
      if (resolve instanceof JSParameter && TypeScriptPsiUtil.isThisParameter((JSParameter)resolve)) {
        return null;
      }
      return JavaScriptHighlightDescriptor.PARAMETER;
    }
    else if (resolve instanceof TypeScriptEnumField) {
      return TypeScriptHighlightDescriptor.ENUM_MEMBER;
    }
    else if (resolve instanceof JSFieldVariable) {
      buildHighlightForVariable(place, resolve, builder);
    }
    else if (resolve instanceof TypeScriptGenericOrMappedTypeParameter) {
      return TypeScriptHighlightDescriptor.TYPE_PARAMETER;
    }
    else if (resolve instanceof JSAttributeListOwner) {
      // A static modifier marks a member as static; an absent attribute list leaves it non-static.
      final JSAttributeList attributeList = ((JSAttributeListOwner)resolve).getAttributeList();
      if (attributeList != null) {
        builder.isStatic = attributeList.hasModifier(JSAttributeList.ModifierType.STATIC);
      }

      DialectOptionHolder dialect = DialectDetector.dialectOfElement(resolve);
      // Constructors count as functions only in JavaScript dialects; in other dialects they are
      // not flagged as functions here.
      builder.isFunction = resolve instanceof JSFunction && (!((JSFunction)resolve).isConstructor() || (dialect != null && dialect.isJavaScript()));
      if (builder.isFunction) {
        builder.isProperty = isClassContext(resolve) || isTypeScriptInterfaceReference(resolve.getContext());
      }

      // Constructor functions take the class color; the `constructor` name at its own declaration
      // is colored as a keyword instead. When the constructor sits inside a class, that class
      // decides whether it counts as exported.
      if (JSResolveUtil.isConstructorFunction(resolve)) {
        if ((place == resolve) && "constructor".equals(((JSAttributeListOwner)resolve).getName())) {
          return JavaScriptHighlightDescriptor.KEYWORD;
        }

        PsiElement context = resolve.getContext();
        return buildHighlightForClass(context instanceof JSClass ? context : resolve, false);
      }
    }

    // A place that is itself a property forces member coloring whatever the target turned out to
    // be.
    if (place instanceof JSProperty) {
      builder.isProperty = true;
    }

    // Fallback member test for targets not yet flagged: properties, definition expressions,
    // fields, or anything with a qualified namespace.
    if (!builder.isProperty && resolve instanceof JSElementBase) {
      builder.isProperty = (resolve instanceof JSProperty) ||
                           (resolve instanceof JSDefinitionExpression) ||
                           (resolve instanceof JSField) ||
                           ((JSElementBase)resolve).getJSNamespace().hasQualifiedName();
    }

    if (resolve instanceof JSInitializerOwner) {
      buildHighlightForInitializerOwner((JSInitializerOwner)resolve, place, builder);
    }

    // Set last but checked first by toDescriptor, so an exported target gets an exported color
    // even if it was also found local, global or a member.
    builder.isExported = isExported(resolve);

    // A target whose declared type is a function type is colored as a function even without a
    // function initializer.
    if (!builder.isFunction && resolve instanceof JSTypeOwner) {
      JSType type = ((JSTypeOwner)resolve).getJSType();

      if (type instanceof JSFunctionType) builder.isFunction = true;
    }

    return builder.toDescriptor(resolve);
  }

  /**
   * Classifies a field-like variable in this order: function-only item, function initializer,
   * member, local, global; the first match wins, so a local variable holding a function is colored
   * as a function, not as local.
   */
  private static void buildHighlightForVariable(@NotNull PsiElement place,
                                                @NotNull PsiElement resolve,
                                                @NotNull JSSemanticHighlightingBuilder builder) {
    final JSFunctionItem item = JSPsiImplUtils.calculatePossibleFunction(resolve, place, true);
    // Only items that can be nothing but functions qualify; a call signature that has `new` does
    // not.
    if (item != null && isFunctionOnly(item)) {
      builder.isFunction = true;
      // A function stored in a field or property, or declared inside a property, is a member
      // function, static when its owner has the static modifier.
      if (item instanceof JSField || item instanceof JSProperty || item.getContext() instanceof JSProperty) {
        builder.isProperty = true;

        if (item instanceof JSAttributeListOwner &&
            JSPsiImplUtils.hasModifier(((JSAttributeListOwner)item), JSAttributeList.ModifierType.STATIC)) {
          builder.isStatic = true;
        }
      }
    }
    else if (JSPsiImplUtils.getRightmostInitializer((JSFieldVariable)resolve) instanceof JSFunctionItem) {
      builder.isFunction = true;
    }
    else if (isClassContext(resolve.getContext()) ||
             ((JSFieldVariable)resolve).getNamespace() != null ||
             (resolve instanceof JSParameter && TypeScriptPsiUtil.isFieldParameter((JSParameter)resolve))) {
      builder.isProperty = true;
      builder.isStatic = ((JSFieldVariable)resolve).getJSContext() == JSContext.STATIC;
    }
    else if (isLocalVariable((JSFieldVariable)resolve, place)) {
      builder.isLocal = true;
    }
    else {
      builder.isGlobal = true;
    }
  }

  /**
   * An exported class has its own color, while interfaces keep the interface color whether
   * exported or not.
   */
  @NotNull
  private static JSHighlightDescriptor buildHighlightForClass(@NotNull PsiElement resolve, final boolean isInterface) {
    if (!isInterface && isExported(resolve)) return JavaScriptHighlightDescriptor.EXPORTED_CLASS;

    return isInterface ? JavaScriptHighlightDescriptor.INTERFACE : JavaScriptHighlightDescriptor.CLASS;
  }

  /**
   * Function and arrow expressions always qualify. A call signature without `new` qualifies only
   * when its object type holds nothing else but such signatures. Example: `{ (): void; x: number
   * }` fails because of `x`. Every other item returns false.
   */
  private static boolean isFunctionOnly(final JSFunctionItem item) {
    if (item instanceof JSExpression) {
      return true;
    }

    final TypeScriptCallSignature call = ObjectUtils.tryCast(item, TypeScriptCallSignature.class);
    if (call != null && !call.hasNew()) {
      final PsiElement targetElement = item.getContext();

      return !(targetElement instanceof TypeScriptObjectType) ||
             ContainerUtil.and(
               ((TypeScriptObjectType)targetElement).getTypeMembers(),
               e -> e instanceof TypeScriptCallSignature && !((TypeScriptCallSignature)e).hasNew()
             );
    }

    return false;
  }

  /**
   * The implicit `arguments` variable is recognized by its named type IArguments and is colored
   * like a parameter.
   */
  public static boolean isArgumentsVariable(@NotNull PsiElement element) {
    if (element instanceof ImplicitJSVariableImpl) {
      final JSType type = ((ImplicitJSVariableImpl)element).getJSType();
      if (JSNamedType.isNamedTypeWithName(type, "IArguments")) return true;
    }
    return false;
  }

  /**
   * Local when the variable has a use scope element other than an ActionScript file, when it is a
   * predefined Node.js name resolved into the Node.js typings, or when it is declared in an
   * embedded module.
   */
  public static boolean isLocalVariable(@NotNull JSFieldVariable element, @NotNull PsiElement place) {
    final PsiElement node = JSUseScopeProvider.getUseScopeElement(element);

    return (node != null && (!(node instanceof JSFile) || !DialectDetector.isActionScript(node))) ||
           isPredefinedLocalVariable(element, place) ||
           isFromEmbeddedModule(element);
  }

  private static boolean isFromEmbeddedModule(@NotNull PsiElement element) {
    final PsiElement node = JSUseScopeProvider.getLexicalScopeOrFile(element);
    return ES6PsiUtil.isEmbeddedModule(node);
  }

  /**
   * Needs the place to be a reference whose name is in PREDEFINED_LOCAL_VARS; only then is the
   * target's file path checked.
   */
  private static boolean isPredefinedLocalVariable(@NotNull PsiElement resolvedElement, @NotNull PsiElement place) {
    JSReferenceExpression ref = ObjectUtils.tryCast(place, JSReferenceExpression.class);
    if (ref != null && PREDEFINED_LOCAL_VARS.contains(ref.getReferenceName())) {
      VirtualFile file = resolvedElement.getContainingFile().getViewProvider().getVirtualFile();
      String path = file.getPath();
      // only the declarations from the Node.js typings count as local
      return path.endsWith("/@types/node/index.d.ts") ||
             path.endsWith("/@types/node/globals.d.ts");
    }
    return false;
  }


  /**
   * Colors only the name part of an element; a null key leaves the element unmarked.
   */
  public static void lineMarker(@NotNull PsiElement element,
                                final TextAttributesKey attrKey,
                                @NotNull String debugName,
                                final AnnotationHolder holder) {
    if (attrKey == null) {
      return;
    }

    // A leaf element has no children and starts from itself.
    PsiElement markedNode = element.getLastChild();
    if (markedNode == null) {
      markedNode = element;
    }

    // Walks back from the last child to the nearest identifier, private identifier or computed
    // name; if none is found it stops at the first child.
    while (markedNode.getNode().getElementType() != JSTokenTypes.IDENTIFIER &&
           markedNode.getNode().getElementType() != JSTokenTypes.PRIVATE_IDENTIFIER &&
           !(markedNode instanceof ES6ComputedName) && 
           markedNode.getPrevSibling() != null) {
      markedNode = markedNode.getPrevSibling();
    }

    // Attributes are colored whole, and a named element's own name identifier overrides the search
    // above; an ES6 property without one gets no mark.
    if (element instanceof JSAttribute) {
      markedNode = element;
    } else if (element instanceof JSNamedElement) {
        final PsiElement nameElement = ((JSNamedElement)element).getNameIdentifier();

        if (nameElement != null) {
          markedNode = nameElement;
        } else if (element instanceof ES6Property) {
          markedNode = null;
        }
    }

    if (markedNode == null) {
      return; // name element is not present in tree
    }

    final AnnotationBuilder builder = createBuilderForHighlight(holder, debugName);
    builder.range(markedNode).textAttributes(attrKey).create();
  }

  @NotNull
  private static AnnotationBuilder createBuilderForHighlight(@NotNull AnnotationHolder holder, @NotNull String debugName) {
    final AnnotationBuilder builder =
      debug ? holder.newAnnotation(HighlightSeverity.INFORMATION, debugName) : holder.newSilentAnnotation(HighlightSeverity.INFORMATION);
    return builder;
  }

  /**
   * Returns a HighlightInfo instead of adding an annotation, and colors the given node exactly,
   * with no identifier search.
   */
  public static HighlightInfo justLineMarker(PsiElement markedNode, final TextAttributesKey attrKey, @Nullable String debugName) {

    HighlightInfo.Builder builder = HighlightInfo.newHighlightInfo(HighlightInfoType.INFORMATION).range(markedNode).textAttributes(attrKey);
    if (debug && debugName != null) {
      builder.descriptionAndTooltip(debugName);
    }

    return builder.create();
  }

  /**
   * Shorthand properties are skipped here, and function properties are colored through
   * visitJSFunctionProperty instead.
   */
  private void highlightProperty(JSProperty node) {
    if (node instanceof ES6Property && ((ES6Property)node).isShorthanded()) return;
    if (node instanceof JSFunction) return;

    final JSHighlightDescriptor d = buildHighlightForResolveResult(node, node);

    // The full descriptor is collapsed to one of four member kinds. Example: EXPORTED_FUNCTION is
    // a function but not static, so it becomes INSTANCE_MEMBER_FUNCTION; a null descriptor becomes
    // INSTANCE_MEMBER_VARIABLE.
    final boolean isFunction = d != null && isFunctionDescriptor(d);
    final boolean isStatic = d == JavaScriptHighlightDescriptor.STATIC_MEMBER_FUNCTION || d == JavaScriptHighlightDescriptor.STATIC_MEMBER_VARIABLE;

    final JSHighlightDescriptor descriptor = isStatic
                                             ? (isFunction
                                                ? JavaScriptHighlightDescriptor.STATIC_MEMBER_FUNCTION
                                                : JavaScriptHighlightDescriptor.STATIC_MEMBER_VARIABLE)
                                             : (isFunction
                                                ? JavaScriptHighlightDescriptor.INSTANCE_MEMBER_FUNCTION
                                                : JavaScriptHighlightDescriptor.INSTANCE_MEMBER_VARIABLE);

    lineMarker(node, descriptor.getAttributesKey(highlighter), descriptor.getDebugName(), holder);
  }

  /**
   * Only the built-in function kinds count; descriptors of any other class, such as those from
   * framework handlers, give false.
   */
  private static boolean isFunctionDescriptor(@NotNull JSHighlightDescriptor d) {
    if (d instanceof JavaScriptHighlightDescriptor) {
      switch ((JavaScriptHighlightDescriptor)d) {
        case GLOBAL_FUNCTION:
        case EXPORTED_FUNCTION:
        case LOCAL_FUNCTION:
        case INSTANCE_MEMBER_FUNCTION:
        case STATIC_MEMBER_FUNCTION:
          return true;
      }
    }

    return false;
  }

  /**
   * Shorthand and rest entries get no mark here; every other destructuring property key is colored
   * as an instance member variable.
   */
  private void highlightDestructuringProperty(JSDestructuringProperty node) {
    if (node instanceof JSDestructuringShorthandedProperty) return;
    if (!node.isRest()) {
      JavaScriptHighlightDescriptor descriptor = JavaScriptHighlightDescriptor.INSTANCE_MEMBER_VARIABLE;

      lineMarker(node, descriptor.getAttributesKey(highlighter), descriptor.getDebugName(), holder);
      return;
    }
  }

  /**
   * A class initializer marks the owner as a class and a resolvable function marks it as a
   * function; anything else sets no flag.
   */
  private static void buildHighlightForInitializerOwner(@NotNull JSInitializerOwner node,
                                                        @Nullable PsiElement place,
                                                        @NotNull JSSemanticHighlightingBuilder builder) {
    JSExpression initializer = node.getInitializerOrStub();

    if (initializer instanceof JSClass) {
      builder.isClass = true;
    }
    else if (JSPsiImplUtils.calculatePossibleFunction(node, place, true) != null) {
      builder.isFunction = true;
    }
  }

  /**
   * Parameters are always colored; other variables are skipped when they have no name identifier
   * or when the name is a reference expression, as with variables introduced by an assignment.
   */
  private void highlightVariable(JSVariable node) {
    if (!(node instanceof JSParameter)) {
      final PsiElement nameIdentifier = node.getNameIdentifier();

      if (nameIdentifier == null || nameIdentifier instanceof JSReferenceExpression) return; // expression vars
    }

    final JSHighlightDescriptor descriptor = buildHighlightForResolveResult(node, node);
    if (descriptor != null) lineMarker(node, descriptor.getAttributesKey(highlighter), descriptor.getDebugName(), holder);
  }

  @Override
  public void visitTypeScriptPropertySignature(@NotNull TypeScriptPropertySignature signature) {
    // Property signatures always take the instance member variable color, with no resolving.
    lineMarker(signature, highlighter.getMappedKey(JSHighlighter.JS_INSTANCE_MEMBER_VARIABLE), "TypeScript property signature", holder);
  }

  @Override
  public void visitTypeScriptFunctionSignature(@NotNull TypeScriptFunctionSignature signature) {
    // TypeScript function signatures always take the instance member function color.
    lineMarker(signature, highlighter.getMappedKey(JSHighlighter.JS_INSTANCE_MEMBER_FUNCTION), "TypeScript function signature", holder);
  }

  @Override
  public void visitFunctionSignature(@NotNull JSFunctionSignature signature) {
    lineMarker(signature, highlighter.getMappedKey(JSHighlighter.JS_INSTANCE_MEMBER_FUNCTION), "function signature", holder);
  }

  public void highlightTypeParameter(TypeScriptGenericOrMappedTypeParameter parameter) {
    final JSHighlightDescriptor descriptor = TypeScriptHighlightDescriptor.TYPE_PARAMETER;
    lineMarker(parameter, descriptor.getAttributesKey(highlighter), descriptor.getDebugName(), holder);
  }

  @Override
  public void visitTypeScriptIndexSignature(@NotNull TypeScriptIndexSignature signature) {
    // Only the parameter name inside the brackets is colored; a signature without one gets no
    // mark.
    PsiElement element = signature.getParameterNameElement();
    if (element != null) {
      lineMarker(element, highlighter.getMappedKey(JSHighlighter.JS_INSTANCE_MEMBER_VARIABLE), "TypeScript index signature", holder);
    }
  }

  /**
   * TypeScript modules use the TypeScript module key and other dialects the JavaScript one, both
   * under the same debug name.
   */
  private void highlightModule(@NotNull TypeScriptModule module) {
    if (DialectDetector.isTypeScript(module)) {
      lineMarker(module, highlighter.getMappedKey(TypeScriptHighlighter.TS_MODULE_NAME), "moduleName", holder);
    }
    else {
      lineMarker(module, highlighter.getMappedKey(JSHighlighter.JS_MODULE_NAME), "moduleName", holder);
    }
  }

  @Override
  public void visitES6MetaProperty(@NotNull Es6MetaProperty property) {
    // Colors the name part of a meta property such as `new.target` as a member variable.
    final PsiElement nameIdentifier = property.getNameIdentifier();
    if (nameIdentifier != null) {
     lineMarker(nameIdentifier, highlighter.getMappedKey(JSHighlighter.JS_INSTANCE_MEMBER_VARIABLE), "meta property", holder);
    }
  }

  private void highlightClass(@NotNull JSClass jsClass) {
    // Classes whose implementation class has this simple name are left without a semantic color.
    if ("CoffeeScriptClassImpl".equals(jsClass.getClass().getSimpleName())) return;

    // The class itself is classified directly, without mapping to a meaningful element first.
    final JSHighlightDescriptor descriptor = buildHighlightForElement(jsClass, jsClass);

    if (descriptor != null) {
      lineMarker(jsClass, descriptor.getAttributesKey(highlighter), descriptor.getDebugName(), holder);
    }
  }

  /**
   * Files outside both project content and library sources, or without a virtual file, keep the
   * element as is; otherwise it is mapped to its target element for highlighting.
   */
  @NotNull
  private static PsiElement calculateMeaningfulElementForHighlighting(@NotNull PsiElement element) {
    PsiFile psiFile = element.getContainingFile();
    if (psiFile == null) return element;

    VirtualFile file = psiFile.getVirtualFile();
    final ProjectFileIndex index = ProjectRootManager.getInstance(psiFile.getProject()).getFileIndex();
    PsiElement meaningfulElement =
      file == null || !index.isInContent(file) && !index.isInLibrarySource(file) ?
      element : JSStubBasedPsiTreeUtil.calculateTargetElementForHighlighting(element);

    return meaningfulElement;
  }

  /**
   * Exported via ES6 export, default or assignment; via a CommonJS exports namespace or
   * module.exports target; or, for an unqualified source-strict element in a CommonJS file, when
   * it is that file's single exported element.
   */
  private static boolean isExported(@NotNull PsiElement resolve) {
    if (ES6ImportHandler.isExportedWithNameOrDefaultOrAssignment(resolve)) return true;

    if (resolve instanceof JSElementBase) {
      JSElementBase element = (JSElementBase)resolve;
      if (CommonJSUtil.isExportNamespace(element.getNamespace()) || CommonJSUtil.isModuleExportsAssigmentTarget(element)) return true;
      
      if (element.getJSNamespace().getQualifiedName() == null && element.getJSNamespace().isSourceStrict()) {
        final PsiFile file = resolve.getContainingFile();

        if (file instanceof JSFile &&
            (((JSFile)file).getModuleStatus() == JSModuleStatusOwner.ModuleStatus.COMMONJS ||
             ((JSFile)file).getModuleStatus() == JSModuleStatusOwner.ModuleStatus.MAYBE_COMMONJS)) {
          Collection<? extends PsiElement> exportedElements = JSResolveUtil.getExportedElements((JSFile)file);
          // Only a file with exactly one exported element qualifies; with two or more, this check
          // returns false.
          if (exportedElements.size() == 1) {
            PsiElement exportedElement = ContainerUtil.getFirstItem(exportedElements);
            // The exported element is mapped the same way as resolve targets before comparing, so
            // the comparison is made between equivalent elements.
            return calculateMeaningfulElementForHighlighting(exportedElement) == resolve;
          }
        }
      }
    }

    return false;
  }

  @Override
  public void visitJSReferenceExpression(@NotNull JSReferenceExpression node) {
    // References, import and export specifiers and entity names all use the multi-resolve path in
    // highlight.
    highlight(node);
  }

  @Override
  public void visitImportSpecifier(@NotNull ES6ImportSpecifier node) {
    highlight(node);
  }

  @Override
  public void visitES6ExportSpecifier(@NotNull ES6ExportSpecifier node) {
    highlight(node);
  }

  @Override
  public void visitJSFunctionExpression(@NotNull JSFunctionExpression node) {
    // Anonymous function expressions have no own name and are not colored.
    final PsiElement ownNameIdentifier = node.getOwnNameIdentifier();
    if (ownNameIdentifier != null) {
      highlight(ownNameIdentifier, node);
    }
  }

  @Override
  public void visitJSFunctionProperty(@NotNull JSFunctionProperty functionProperty) {
    highlight(functionProperty, functionProperty);
  }

  @Override
  public void visitES6ImportedBinding(@NotNull ES6ImportedBinding importedBinding) {
    // Only the first referenced element is used; a binding that references nothing is left
    // uncolored.
    Collection<PsiElement> referencedElements = importedBinding.findReferencedElements();
    PsiElement resolveResult = ContainerUtil.getFirstItem(referencedElements);
    if (resolveResult != null) {
      resolveResult = JSStubBasedPsiTreeUtil.calculateMeaningfulElement(resolveResult);
      highlight(importedBinding, resolveResult);
    }
  }

  @Override
  public void visitTypeScriptImportStatement(@NotNull TypeScriptImportStatement importStatement) {
    PsiElement identifier = importStatement.getNameIdentifier();

    if (identifier != null) {
      // The import statement itself is mapped to its meaningful element and used as the target for
      // its own name.
      final PsiElement meaningfulElement = JSStubBasedPsiTreeUtil.calculateMeaningfulElement(importStatement);
      highlight(identifier, meaningfulElement);
    }
  }

  @Override
  public void visitTypeScriptEntityName(@NotNull TypeScriptEntityName entityName) {
    highlight(entityName);
  }

  @Override
  public void visitTypeScriptTypeParameter(@NotNull TypeScriptTypeParameter typeParameter) {
    // Type parameters, infer types and mapped type parameters all take the fixed type parameter
    // color.
    highlightTypeParameter(typeParameter);
  }

  @Override
  public void visitTypeScriptInferType(@NotNull TypeScriptInferType inferType) {
    highlightTypeParameter(inferType);
  }

  @Override
  public void visitTypeScriptMappedTypeParameter(@NotNull TypeScriptMappedTypeParameter typeParameter) {
    highlightTypeParameter(typeParameter);
  }

  /**
   * Flags collected while classifying one target; they are turned into a descriptor only once, in
   * toDescriptor.
   */
  private static class JSSemanticHighlightingBuilder {
    boolean isStatic = false;
    boolean isFunction = false;
    boolean isExported = false;
    boolean isLocal = false;
    boolean isGlobal = false;
    boolean isClass = false;
    boolean isProperty = false;

    @Nullable
    public JSHighlightDescriptor toDescriptor(@NotNull PsiElement resolve) {
      if (isExported) {
        return isFunction ? JavaScriptHighlightDescriptor.EXPORTED_FUNCTION : isClass ? JavaScriptHighlightDescriptor.EXPORTED_CLASS : JavaScriptHighlightDescriptor.EXPORTED_VARIABLE;
      }
      else if (isLocal) {
        return isFunction ? JavaScriptHighlightDescriptor.LOCAL_FUNCTION : JavaScriptHighlightDescriptor.LOCAL_VARIABLE;
      }
      else if (isGlobal) {
        return isFunction ? JavaScriptHighlightDescriptor.GLOBAL_FUNCTION : JavaScriptHighlightDescriptor.GLOBAL_VARIABLE;
      } 
      else if (isProperty) {
        if (isFunction) {
          return isStatic ? JavaScriptHighlightDescriptor.STATIC_MEMBER_FUNCTION : JavaScriptHighlightDescriptor.INSTANCE_MEMBER_FUNCTION;
        }
        else {
          return isStatic ? JavaScriptHighlightDescriptor.STATIC_MEMBER_VARIABLE : JavaScriptHighlightDescriptor.INSTANCE_MEMBER_VARIABLE;
        }
      }
      else if (isFunction) {
        // A function that is not local, global or a member is checked again: exported gives the
        // exported color, a local use scope or an embedded module gives the local color, and
        // anything else is a global function.
        return isExported(resolve)
               ? JavaScriptHighlightDescriptor.EXPORTED_FUNCTION
               : (resolve.getUseScope() instanceof LocalSearchScope || isFromEmbeddedModule(resolve)
                  ? JavaScriptHighlightDescriptor.LOCAL_FUNCTION
                  : JavaScriptHighlightDescriptor.GLOBAL_FUNCTION);
      }
      else {
        return null;
      }
    }
  }
}
