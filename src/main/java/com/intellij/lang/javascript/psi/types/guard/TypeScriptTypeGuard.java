/*
 * Computes which type-narrowing steps apply to one JavaScript or TypeScript element at its
 * position by walking the control-flow graph backward from that element's instruction.
 * getNarrowedTypeOperations picks the flow of the nearest control-flow scope. getTypeAtFlowNode
 * then walks the predecessors: conditions, switch case blocks, writes, non-optional member reads,
 * array mutations and assertion calls each wrap the operation from before them in a narrowing
 * operation, while joins merge the operations of all reachable predecessors. When the walk reaches
 * the entry of a scope that is not final, it resumes in the enclosing scope's flow. Per-instance
 * state ties these calls together: results are memoized per instruction, a stack of loop junctions
 * breaks cycles, and a depth counter bounds recursion, while isMatchingReference decides
 * throughout whether an expression denotes the same symbol as the target.
 */
package com.intellij.lang.javascript.psi.types.guard;

import com.intellij.codeInsight.controlflow.ControlFlowUtil;
import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.codeInsight.highlighting.ReadWriteAccessDetector;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.index.JSSymbolUtil;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSBinaryExpression;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSCaseClause;
import com.intellij.lang.javascript.psi.JSConstStatusOwner;
import com.intellij.lang.javascript.psi.JSControlFlowScope;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSElvisOwner;
import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.lang.javascript.psi.JSExecutionScope;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSFieldVariable;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSForInStatement;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSFunctionProperty;
import com.intellij.lang.javascript.psi.JSIndexedPropertyAccessExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSModuleStatusOwner;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSParenthesizedExpression;
import com.intellij.lang.javascript.psi.JSPrefixExpression;
import com.intellij.lang.javascript.psi.JSQualifiedExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSSwitchStatement;
import com.intellij.lang.javascript.psi.JSThisExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.controlflow.JSControlFlowService;
import com.intellij.lang.javascript.psi.controlflow.instruction.JSCallInstruction;
import com.intellij.lang.javascript.psi.controlflow.instruction.JSCaseBlockInstruction;
import com.intellij.lang.javascript.psi.controlflow.instruction.JSConditionInstruction;
import com.intellij.lang.javascript.psi.controlflow.instruction.JSEntryPointInstruction;
import com.intellij.lang.javascript.psi.controlflow.instruction.JSInstructionWithReachability;
import com.intellij.lang.javascript.psi.controlflow.instruction.JSLoopJunctionInstruction;
import com.intellij.lang.javascript.psi.controlflow.instruction.JSModificationInstruction;
import com.intellij.lang.javascript.psi.controlflow.instruction.JSReadWriteInstruction;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptNotNullExpression;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSSuperExpression;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.resolve.JSContextResolver;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.types.guard.operations.JSCompositeOperation;
import com.intellij.lang.javascript.psi.types.guard.operations.JSDeclaredTypeOperation;
import com.intellij.lang.javascript.psi.types.guard.operations.JSDecoratorsOperation;
import com.intellij.lang.javascript.psi.types.guard.operations.JSEmptyOperation;
import com.intellij.lang.javascript.psi.types.guard.operations.JSMergeOperation;
import com.intellij.lang.javascript.psi.types.guard.operations.JSNarrowTypeByArrayMutationOperation;
import com.intellij.lang.javascript.psi.types.guard.operations.JSNarrowTypeByEqualityOperation;
import com.intellij.lang.javascript.psi.types.guard.operations.JSNarrowTypeByInstanceOfOperation;
import com.intellij.lang.javascript.psi.types.guard.operations.JSNarrowTypeByNeverReturnOperation;
import com.intellij.lang.javascript.psi.types.guard.operations.JSNarrowTypeByPrivateBrandCheckOperation;
import com.intellij.lang.javascript.psi.types.guard.operations.JSNarrowTypeBySwitchDiscriminantOperation;
import com.intellij.lang.javascript.psi.types.guard.operations.JSNarrowTypeBySwitchOperation;
import com.intellij.lang.javascript.psi.types.guard.operations.JSNarrowTypeByTruthinessOperation;
import com.intellij.lang.javascript.psi.types.guard.operations.JSNarrowTypeByTypePredicateOperation;
import com.intellij.lang.javascript.psi.types.guard.operations.JSNarrowTypeByTypeofOperation;
import com.intellij.lang.javascript.psi.types.guard.operations.JSNarrowTypeByTypeofSwitchOperation;
import com.intellij.lang.javascript.psi.types.guard.operations.JSTypeOperation;
import com.intellij.lang.javascript.psi.types.guard.operations.JSUnionOperation;
import com.intellij.lang.javascript.psi.types.guard.operations.JavaScriptNarrowTypeByInKeywordOperation;
import com.intellij.lang.javascript.psi.types.guard.operations.TypeScriptNarrowTypeByAssignmentOperation;
import com.intellij.lang.javascript.psi.types.guard.operations.TypeScriptNarrowTypeByConstructorOperation;
import com.intellij.lang.javascript.psi.types.guard.operations.TypeScriptNarrowTypeByDiscriminantEqualityOperation;
import com.intellij.lang.javascript.psi.types.guard.operations.TypeScriptNarrowTypeByDiscriminantTruthinessOperation;
import com.intellij.lang.javascript.psi.util.JSDestructuringUtil;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.lang.javascript.psi.util.JSTreeUtil;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Each instance is bound to one element at construction. It keeps per-instruction results and loop
 * state for its whole life, so repeated queries on one instance reuse earlier work. Subclasses
 * override the protected create and narrow methods to supply their own operation objects.
 */
public class TypeScriptTypeGuard {
  private static final Logger LOGGER = Logger.getInstance(TypeScriptTypeGuard.class);

  //Limits the recursion depth of previous flow type calculation
  private static final int CF_DEPTH_LIMIT = 100;
  /**
   * When true, every call instruction crossed in the backward walk wraps the operation before it
   * in a JSDecoratorsOperation with an empty set. Only reference targets can set it.
   */
  private final boolean myResetDecoratorsOnAnyCall;
  /**
   * Counts the getPrevFlowType frames currently active; it is incremented on entry and decremented
   * in finally, and compared against CF_DEPTH_LIMIT.
   */
  private final AtomicInteger myDepth = new AtomicInteger();
  /**
   * Holds the loop junctions whose predecessors are being evaluated right now. A junction met
   * again while it is on this stack returns its cached partial value instead of recursing.
   */
  private final ArrayDeque<Instruction> myLoopStack = new ArrayDeque<>();
  /**
   * Set by findControlFlowScope. It is null when the element sits directly in a class body (fields
   * excepted) or has no scope, and then every query yields DECLARED_TYPE.
   */
  @Nullable private final JSControlFlowScope myStartControlFlowScope;
  @Nullable private final PsiElement myResolvedElement;
  /**
   * For a reference, these are all local resolve results of its leftmost expression; for any other
   * element, just the element. isMatchingReferenceForVariable checks membership here.
   */
  @NotNull private final List<PsiElement> myAllResolvedElements;
  @NotNull protected final PsiElement myElement;
  /**
   * Leftmost expression of a reference chain: the reference a for a.b.c. It equals myElement for
   * unqualified references and for non-references, and isMatchingReference uses it to reuse the
   * cached resolve results.
   */
  @NotNull private final PsiElement myReferencingElement;
  private final boolean myIsTypeScript;
  /**
   * True only for a TypeScript target that is its own leftmost expression and whose resolve result
   * has an auto-type state. When it is set, a plain DECLARED_TYPE no longer short-circuits loops
   * and the && and || handling, and array mutations are tracked.
   */
  private final boolean myPossibleAutoType;
  /**
   * Memo of the operation computed for each instruction. It is never cleared, so it lives as long
   * as the instance, and it also holds partial loop results while a loop is being evaluated.
   */
  private final Map<Instruction, JSTypeOperation> myCalculatedTypes = new HashMap<>();

  public TypeScriptTypeGuard(@NotNull PsiElement element) {
    // Unsupported elements fail fast with IllegalArgumentException, so every later method may
    // assume myElement is one the type-guard machinery accepts.
    if (!JSTypeGuardUtil.isAcceptableForTypeGuard(element)) {
      throw new IllegalArgumentException("Element is not acceptable for CFG type guard");
    }
    myElement = element;
    myIsTypeScript = DialectDetector.isTypeScript(element);
    myStartControlFlowScope = findControlFlowScope(myElement);
    // The leftmost expression is computed before resolution because resolution works on it. For
    // a.b.c the symbols of a are resolved, not those of c.
    myReferencingElement = element instanceof JSReferenceExpression ? getTopLeftExpression((JSReferenceExpression)element) : element;
    myAllResolvedElements = element instanceof JSReferenceExpression 
                            ? resolveReferenceExpressionLocallyMerged(myReferencingElement) 
                            : List.of(element);
    // Null when local resolution found nothing. With several merged results the last one is the
    // element compared in isMatchingReference, while isMatchingReferenceForVariable accepts any of
    // them.
    myResolvedElement = ContainerUtil.getLastItem(myAllResolvedElements);
    // The first qualifier name is passed so that an unqualified local can be searched for writes
    // in nested scopes under its own name. Non-reference targets never reset on calls.
    myResetDecoratorsOnAnyCall =
      myElement instanceof JSReferenceExpression && shouldResetDecoratorsOnAssignments(myResolvedElement, myStartControlFlowScope,
                                                                                       (JSReferenceExpression)element,
                                                                                       getFirstQualifierName((JSReferenceExpression)element));
    // Requiring the element to be its own leftmost expression means a qualified reference like a.b
    // is never treated as a possible auto type, even when a resolves to such a variable.
    myPossibleAutoType = myReferencingElement == myElement && myIsTypeScript && possibleAutoType(myResolvedElement);
  }

  /**
   * Reads the pair of auto-type states and accepts the element if either flag is true. A null
   * element, or a null pair, gives false.
   */
  private static boolean possibleAutoType(@Nullable PsiElement element) {
    if (element == null) {
      return false;
    }
    Pair<Boolean, Boolean> states = JSTypeGuardUtil.getAutoTypeStates(element);
    return states != null && (states.first || states.second);
  }
  
  /**
   * Resolves the reference's name from its own position. For a this-qualified reference such as
   * this.x, the lookup starts from what JSContextResolver resolves this to. An unresolvable this,
   * a missing or empty name, or a non-reference gives an empty list.
   */
  private static List<PsiElement> resolveReferenceExpressionLocallyMerged(@Nullable PsiElement expression) {
    if (!(expression instanceof JSReferenceExpression)) return Collections.emptyList();
    String name = ((JSReferenceExpression)expression).getReferenceName();
    if (StringUtil.isEmpty(name)) return Collections.emptyList();
    
    JSExpression qualifier = ((JSReferenceExpression)expression).getQualifier();
    if (qualifier instanceof JSThisExpression) {
      expression = JSContextResolver.resolveThisReference(qualifier);
    }

    if (expression == null) return Collections.emptyList();

    return JSStubBasedPsiTreeUtil.resolveLocallyWithMergedResults(name, expression, false);
  }

  @Nullable
  private static PsiElement resolveReferenceExpressionLocally(@Nullable PsiElement expression) {
    // Single-result form used for references other than myReferencingElement. It returns the last
    // merged result, or null when there is none.
    return ContainerUtil.getLastItem(resolveReferenceExpressionLocallyMerged(expression));
  }

  @NotNull
  private static JSExpression getTopLeftExpression(@NotNull JSReferenceExpression expression) {
    PsiElement qualifier = expression.getQualifier();
    JSQualifiedExpression result = expression;
    while (qualifier instanceof JSQualifiedExpression) {
      result = (JSQualifiedExpression)qualifier;
      qualifier = result.getQualifier();
    }
    return result;
  }

  /**
   * Decides whether calls may change the target. Anything other than a resolved variable, an
   * unresolved reference included, answers true, and a const that is not a field answers false. An
   * unqualified reference to a local variable answers true only when JSTreeUtil finds a
   * declaration or assignment of topName in a nested scope of the start scope; qualified
   * references and non-local variables answer true.
   */
  private static boolean shouldResetDecoratorsOnAssignments(@Nullable PsiElement resolveResult,
                                                            @Nullable PsiElement startControlFlowScope,
                                                            @NotNull JSReferenceExpression reference, @NotNull String topName) {
    if (!(resolveResult instanceof JSVariable)) return true;
    if (((JSVariable)resolveResult).isConst() && !(resolveResult instanceof JSField)) return false;
    if (reference.getQualifier() == null && isLocalSymbol((JSVariable)resolveResult)) {
      ASTNode node = startControlFlowScope == null ? null : startControlFlowScope.getNode();
      // Without a composite AST node for the scope, including when the scope is null, nested
      // scopes cannot be searched, so the answer falls back to true.
      if (!(node instanceof CompositeElement)) return true;
      return JSTreeUtil.hasDeclarationOrAssignmentInNestedScopes((CompositeElement)node, topName);
    }
    return true;
  }

  /**
   * A variable declared anywhere below file level counts as local. At file level it is local only
   * in a JS file whose module status is ES6 or CommonJS, where top-level declarations are
   * module-scoped. Other files give false.
   */
  private static boolean isLocalSymbol(@NotNull JSVariable resolveResult) {
    PsiElement declarationScope = resolveResult.getDeclarationScope();
    if (declarationScope instanceof PsiFile) {
      if (declarationScope instanceof JSFile) {
        JSModuleStatusOwner.ModuleStatus status = ((JSFile)declarationScope).getModuleStatus();
        return status == JSModuleStatusOwner.ModuleStatus.ES6 || status == JSModuleStatusOwner.ModuleStatus.COMMONJS;
      }
      return false;
    }
    return true;
  }
  
  /**
   * True for positions that change an array in place: the base of an indexed access that is itself
   * being assigned, such as a in a[0] = v, or the qualifier of a push, unshift or length member,
   * such as a in a.push(v). A longer chain like a.length.x gives false because that member access
   * is qualified further.
   */
  public static boolean isEvolvingArrayOperationTarget(@NotNull PsiElement element) {
    PsiElement parent = element.getParent();
    if (parent instanceof JSIndexedPropertyAccessExpression && parent instanceof JSDefinitionExpression) return true;
    if (element instanceof JSReferenceExpression && parent instanceof JSReferenceExpression) {
      if (parent.getParent() instanceof JSReferenceExpression) return false;
      String name = ((JSReferenceExpression)parent).getName();
      return isPushOrUnshiftName(name) || "length".equals(name);
    }
    return false;
  }

  public static boolean isPushOrUnshiftName(@Nullable String name) {
    // Exact, case-sensitive names only; null gives false.
    return "push".equals(name) || "unshift".equals(name);
  }

  public static boolean checkUseAutoTypeFromConfig(@NotNull PsiElement element, @NotNull PsiElement resolveResult,
                                                   @Nullable TypeScriptConfig config) {
    // Requires a config with noImplicitAny enabled, and the reference and its resolve result in
    // the same file. A null config gives false.
    return config != null && config.noImplicitAny() && element.getContainingFile().equals(resolveResult.getContainingFile());
  }

  @NotNull
  public final JSTypeOperation getNarrowedTypeOperations() {
    // Public entry point; it must run under read access, which is asserted here.
    ApplicationManager.getApplication().assertReadAccessAllowed();
    final JSControlFlowService.JSControlFlow flow = getStartControlFlow();
    // No flow means the scope is missing or is a class. That case, like an element with no
    // instruction, yields DECLARED_TYPE without any walking.
    if (flow == null) return JSDeclaredTypeOperation.DECLARED_TYPE;

    final Instruction instruction = getControlFlowInstruction(flow, myElement);
    if (instruction == null) {
      return JSDeclaredTypeOperation.DECLARED_TYPE;
    }

    return getTypeAtFlowNode(flow, instruction);
  }

  @Nullable
  public Instruction getControlFlowInstruction(@NotNull JSControlFlowService.JSControlFlow flow, @NotNull PsiElement context) {
    int n;
    final Instruction[] instructions = flow.getInstructions();
    if (context instanceof JSField) {
      n = instructions.length - 1; //Fields use the last instruction of the flow
    }
    else {
      n = ControlFlowUtil.findInstructionNumberByElement(instructions, context);
    }
    if (n == -1) {
      Document document = PsiDocumentManager.getInstance(context.getProject()).getDocument(context.getContainingFile());
      int line = document == null ? -1 : document.getLineNumber(context.getNode().getStartOffset());
      LOGGER.debug("Control flow must contain all semantic elements for correct type inference, line " + line + ", class " + context.getClass());
      return null;
    }

    return instructions[n];
  }

  @Nullable
  private JSControlFlowService.JSControlFlow getStartControlFlow() {
    return getControlFlow(myStartControlFlowScope);
  }

  @Nullable
  private JSControlFlowService.JSControlFlow getControlFlow(@Nullable JSControlFlowScope executionScope) {
    // Classes are never flow scopes here, so a class scope, like a null one, yields no flow, and
    // callers fall back to DECLARED_TYPE.
    if (executionScope == null || executionScope instanceof JSClass) return null;
    return JSControlFlowService.getService(myElement.getProject()).getControlFlow(executionScope);
  }

  @Nullable
  public static JSControlFlowScope findControlFlowScope(@NotNull PsiElement context) {
    PsiElement cfScope = PsiTreeUtil.findFirstContext(context, true, element -> {
      if (element instanceof JSClass) return true;
      if (element instanceof JSEmbeddedContent) {
        return ES6PsiUtil.isEmbeddedBlock(element);
      }
      return (element instanceof JSControlFlowScope);
    });
    if (context instanceof JSField && cfScope instanceof JSClass) {
      //For fields the class constructor is used as the scope
      return ((JSClass)cfScope).getConstructor();
    }
    if (!(cfScope instanceof JSClass) && cfScope instanceof JSControlFlowScope) {
      return (JSControlFlowScope)cfScope;
    }
    return null;
  }

  @NotNull
  private JSTypeOperation getTypeAtFlowNode(@NotNull JSControlFlowService.JSControlFlow flow, @NotNull final Instruction currentInstruction) {
    ProgressManager.checkCanceled();
    if (currentInstruction instanceof JSLoopJunctionInstruction) return getTypeAtLoop(flow, (JSLoopJunctionInstruction)currentInstruction);
    JSTypeOperation cachedType = myCalculatedTypes.get(currentInstruction);
    if (cachedType != null) return cachedType;

    JSTypeOperation resultType = getTypeAtFlowNodeImpl(flow, currentInstruction);
    myCalculatedTypes.put(currentInstruction, resultType);
    return resultType;
  }

  @NotNull
  private JSTypeOperation getTypeAtFlowNodeImpl(@NotNull JSControlFlowService.JSControlFlow flow,
                                                @NotNull Instruction currentInstruction) {
    Set<Instruction> visitedInstructions = new HashSet<>();
    while (currentInstruction != null) {
      if (!visitedInstructions.add(currentInstruction)) {
        return JSDeclaredTypeOperation.DECLARED_TYPE;
      }
      // Reaching the entry of the scope means nothing inside it narrowed the target. The walk
      // continues into the enclosing flow only for scopes that isFinalScope rejects, and only for
      // an unqualified reference or a non-reference element other than this. Qualified references
      // and this stop here with DECLARED_TYPE.
      if (currentInstruction instanceof JSEntryPointInstruction) {
        PsiElement scope = ((JSEntryPointInstruction)currentInstruction).getScope();
        if (!isFinalScope(scope)) {
          boolean isReferenceExpression = myElement instanceof JSReferenceExpression;
          if ((isReferenceExpression && ((JSReferenceExpression) myElement).getQualifier() == null) ||
              (!isReferenceExpression && !(myElement instanceof JSThisExpression))) {
            JSTypeOperation operation = getTypeAtParentScope(scope);
            // A function invoked immediately takes the outer result as it is. For any other
            // non-final scope the outer result is wrapped in a decorators operation with an empty
            // set.
            return JSPsiImplUtils.isIIFE(scope)
                   ? operation
                   : JSDecoratorsOperation.create(operation, Collections.emptySet());
          }
        }
        return JSDeclaredTypeOperation.DECLARED_TYPE;
      }
      // The dialect hook sees every instruction first. A non-null answer ends the walk, so a
      // subclass can take over any of the generic handling below.
      JSTypeOperation dialectOp = getDialectSpecificTypeOperation(flow, currentInstruction);
      if (dialectOp != null) return dialectOp;

      // The read/write and mutation handlers return null when the instruction does not touch the
      // target, which lets the walk move on to the predecessor.
      if (currentInstruction instanceof JSReadWriteInstruction) {
        JSTypeOperation readWriteOp = getTypeAtFlowReadWrite(flow, (JSReadWriteInstruction)currentInstruction);
        if (readWriteOp != null) return readWriteOp;
      }

      if (currentInstruction instanceof JSModificationInstruction) {
        JSTypeOperation modificationOp = getTypeAtFlowArrayMutation(flow, (JSModificationInstruction)currentInstruction);
        if (modificationOp != null) return modificationOp;
      }

      // Case blocks, conditions and loop junctions always end this walk, because each needs the
      // merged type of its own predecessors, which their handlers compute themselves.
      if (currentInstruction instanceof JSCaseBlockInstruction) {
        return getTypeAtCaseBlock(flow, (JSCaseBlockInstruction)currentInstruction);
      }

      if (currentInstruction instanceof JSConditionInstruction) {
        return getTypeAtFlowCondition(flow, (JSConditionInstruction)currentInstruction);
      }
      if (currentInstruction instanceof JSLoopJunctionInstruction) {
        return getTypeAtLoop(flow, (JSLoopJunctionInstruction)currentInstruction);
      }
      // A call that is the whole expression statement and has an accurate callee is treated as an
      // assertion: code after it runs only if it returned. When calls may reset the target, the
      // assertion result, or for other calls the previous flow type, is wrapped in a decorators
      // operation with an empty set. Any other call is passed over.
      if (currentInstruction instanceof JSCallInstruction) {
        PsiElement element = currentInstruction.getElement();
        if (element instanceof JSCallExpression && isSuitableCallForAssertion((JSCallExpression)element)) {
          JSTypeOperation op = getTypeAtCallAssertion(flow, (JSCallInstruction)currentInstruction, (JSCallExpression)element);
          return myResetDecoratorsOnAnyCall ? JSDecoratorsOperation.create(op, Collections.emptySet()) : op;
        }
        if (myResetDecoratorsOnAnyCall) {
          return JSDecoratorsOperation.create(getPrevFlowType(flow, currentInstruction), Collections.emptySet());
        }
      }
      // No predecessor gives DECLARED_TYPE. Exactly one continues the loop without recursion.
      // Several are merged by getPrevFlowType, which evaluates each branch separately.
      Collection<Instruction> preds = currentInstruction.allPred();
      switch (preds.size()) {
        case 0:
          return JSDeclaredTypeOperation.DECLARED_TYPE;
        case 1:
          currentInstruction = ContainerUtil.getFirstItem(preds);
          break;
        default:
          return getPrevFlowType(flow, currentInstruction);
      }
    }

    return JSDeclaredTypeOperation.DECLARED_TYPE;
  }

  private boolean isFinalScope(@NotNull PsiElement scope) {
    // A final scope is one whose entry ends the backward walk: a JS file that is not a CFG-aware
    // injection, a scope flagged as topmost, an embedded module, or a function for which
    // isFinalFunctionScope holds.
    return isFinalFileScope(scope) ||
           (scope instanceof JSExecutionScope && ((JSExecutionScope)scope).isTopmostControlFlowScope()) ||
           ES6PsiUtil.isEmbeddedModule(scope) ||
           (scope instanceof JSFunction && isFinalFunctionScope((JSFunction)scope));

  }

  private static boolean isFinalFileScope(@NotNull PsiElement scope) {
    // An injected file that takes part in the host's control flow is not final, so the walk can
    // continue into the host through getTypeAtParentScope.
    return scope instanceof JSFile && !JSInjectionControlFlowUtil.isCfgAwareInjectedFile(scope);
  }

  /**
   * A function that is neither a function expression nor a function property is final, and an
   * immediately invoked function is not. For the remaining functions the walk continues outward
   * only when the target is a const symbol, or a parameter that its declaring function never
   * assigns. For example, an arrow callback reading an outer const continues into the outer flow,
   * while one reading an outer let stops.
   */
  private boolean isFinalFunctionScope(@NotNull JSFunction scope) {
    if (!(scope instanceof JSFunctionExpression) && !isObjectLiteralOrClassExpressionMethod(scope)) {
      return true;
    }
    if (JSPsiImplUtils.isIIFE(scope)) {
      return false;
    }
    if (myResolvedElement instanceof JSConstStatusOwner && ((JSConstStatusOwner)myResolvedElement).isConst()) {
      return false;
    }

    // For a parameter, JSTreeUtil looks the name up inside the declaring function's AST. With no
    // such node or no name the scope stays final.
    if (myResolvedElement instanceof JSParameter) {
      String name = ((JSParameter)myResolvedElement).getName();
      JSFunction function = ((JSParameter)myResolvedElement).getDeclaringFunction();
      ASTNode node = function != null ? function.getNode() : null;
      if (node instanceof CompositeElement && name != null) {
        JSTreeUtil.JSScopeDeclarationsAndAssignments assignmentsInScope =
          JSTreeUtil.getDeclarationsAndAssignmentsInScope(name, (CompositeElement)node);
        if (!assignmentsInScope.hasAssignments()) {
          return false;
        }
      }
    }

    return true;
  }

  @Contract(pure = true)
  private static boolean isObjectLiteralOrClassExpressionMethod(@NotNull JSFunction scope) {
    // Only JSFunctionProperty instances qualify; the method is pure, as its contract declares.
    return scope instanceof JSFunctionProperty;
  }

  @Nullable
  protected JSTypeOperation getDialectSpecificTypeOperation(@NotNull JSControlFlowService.JSControlFlow flow,
                                                            @NotNull Instruction instruction) {
    // Hook for dialect subclasses. Returning null, as here, lets the generic handling in
    // getTypeAtFlowNodeImpl proceed.
    return null;
  }

  @NotNull
  private JSTypeOperation getTypeAtLoop(@NotNull JSControlFlowService.JSControlFlow flow, @NotNull JSLoopJunctionInstruction instruction) {
    JSTypeOperation currentValue = myCalculatedTypes.get(instruction);
    final boolean needOperationFromJumps = !myLoopStack.contains(instruction) && currentValue == null;
    if (!needOperationFromJumps) {
      return currentValue == null ? JSEmptyOperation.NO_OPERATION : currentValue;
    }
    myLoopStack.push(instruction);
    JSTypeOperation resultType = getRegularPredTypes(flow, instruction.getRegularPred());
    // A plain DECLARED_TYPE from the regular predecessors, when no auto type is possible, is
    // cached and returned without consulting the jump predecessors.
    boolean needJumps = !isDeclareOperationNoAutoType(resultType);
    if (needJumps) {
      myCalculatedTypes.put(instruction, resultType);
      Collection<Instruction> jumps = instruction.getJumpPred();
      if (!jumps.isEmpty()) {
        resultType = JSUnionOperation.create(resultType, getPrevFlowTypeForInstructions(flow, jumps), true);
      }
    }

    myLoopStack.pop();
    myCalculatedTypes.put(instruction, resultType);
    return resultType;
  }

  @NotNull
  private JSTypeOperation getRegularPredTypes(@NotNull JSControlFlowService.JSControlFlow flow, @NotNull Collection<Instruction> regularPreds) {
    // With no regular predecessor the result is DECLARED_TYPE rather than an empty merge.
    return regularPreds.size() > 0 ? getPrevFlowTypeForInstructions(flow, regularPreds) : JSDeclaredTypeOperation.DECLARED_TYPE;
  }

  @Nullable
  private JSTypeOperation getTypeAtFlowReadWrite(@NotNull JSControlFlowService.JSControlFlow flow,
                                                 @NotNull JSReadWriteInstruction currentInstruction) {
    final ReadWriteAccessDetector.Access access = currentInstruction.getAccess();
    if (access == ReadWriteAccessDetector.Access.Read) {
      return getTypeAtFlowRead(flow, currentInstruction);
    }
    return getTypeAtFlowAssignment(flow, currentInstruction, access);
  }

  @Nullable
  private JSTypeOperation getTypeAtFlowRead(@NotNull JSControlFlowService.JSControlFlow flow,
                                            @NotNull JSReadWriteInstruction currentInstruction) {
    PsiElement element = currentInstruction.getElement();
    if (element != myElement && element instanceof JSReferenceExpression) {
      PsiElement parent = element.getParent();
      if (parent instanceof TypeScriptNotNullExpression) {
        parent = ((TypeScriptNotNullExpression)parent).getExpression();
      }
      if (parent instanceof JSReferenceExpression && ((JSReferenceExpression)parent).getQualifier() == element) {
        if (isMatchingReference(myElement, element) && !((JSReferenceExpression)parent).isElvis()) {
          JSTypeOperation prev = getPrevFlowType(flow, currentInstruction);
          return JSDecoratorsOperation.create(prev, JSTypeGuardChecker.NOTNULL_NOTUNDEFINED);
        }
      }
    }
    return null;
  }

  /**
   * @param prev precondition operation
   * @param sign a sign of equality or non-equality
   * @param expression producing value to check
   * @param assumeTrue a result of check to apply to sub-operation
   * @return new equality operation
   */
  @NotNull
  protected JSTypeOperation narrowTypeByEquality(@NotNull JSTypeOperation prev,
                                                 @NotNull IElementType sign,
                                                 @NotNull JSExpression expression,
                                                 boolean assumeTrue) {
    // When the compared expression contains the target, as in x === f(x), no narrowing is made.
    // The flag given to the operation is isNegativeSign(sign) XOR assumeTrue: a negative sign on
    // the true branch gives false, the same as a positive sign on the false branch, and a positive
    // sign on the true branch gives true.
    return PsiTreeUtil.isAncestor(expression, myElement, false)
           ? prev
           : new JSNarrowTypeByEqualityOperation(prev, sign, expression, JSTypeGuardChecker.isNegativeSign(sign) != assumeTrue);
  }

  @NotNull
  private JSTypeOperation narrowTypeByAnd(@NotNull JSTypeOperation prevOperation,
                                          @NotNull JSBinaryExpression expr,
                                          boolean assumeTrue) {
    if (assumeTrue) {
      return narrowTypeOperation(narrowTypeOperation(prevOperation, expr.getLOperand(), true),
                                 expr.getROperand(),
                                 true);
    }
    else {
      JSTypeOperation q1 = narrowTypeOperation(prevOperation, expr.getLOperand(), false);
      if (isDeclareOperationNoAutoType(q1)) {
        return q1;
      }
      JSTypeOperation q2 = narrowTypeOperation(narrowTypeOperation(prevOperation, expr.getLOperand(), true),
                                               expr.getROperand(),
                                               false);

      return JSUnionOperation.create(q1, q2, false);
    }
  }

  @NotNull
  private JSTypeOperation narrowTypeByOr(@NotNull JSTypeOperation prevOperation,
                                         @NotNull JSBinaryExpression expr,
                                         boolean assumeTrue) {
    if (assumeTrue) {
      JSTypeOperation q1 = narrowTypeOperation(prevOperation, expr.getLOperand(), true);
      if (isDeclareOperationNoAutoType(q1)) {
        return q1;
      }
      JSTypeOperation q2 = narrowTypeOperation(narrowTypeOperation(prevOperation, expr.getLOperand(), false),
                                               expr.getROperand(),
                                               true);
      return JSUnionOperation.create(q1, q2, false);
    }
    else {
      return narrowTypeOperation(narrowTypeOperation(prevOperation, expr.getLOperand(), false),
                                 expr.getROperand(),
                                 false);
    }
  }

  private boolean isDeclareOperationNoAutoType(JSTypeOperation q1) {
    // True only for the shared DECLARED_TYPE instance when no auto type is possible. With a
    // possible auto type, callers treat that instance like any other operation.
    return q1 == JSDeclaredTypeOperation.DECLARED_TYPE && !myPossibleAutoType;
  }

  @NotNull
  private JSTypeOperation narrowTypeByInstanceof(@NotNull JSTypeOperation prevOperation,
                                                 @NotNull JSBinaryExpression expr,
                                                 boolean assumeTrue) {
    final JSExpression left = JSTypeGuardUtil.getReferenceCandidate(expr.getLOperand());
    if (left == null) return prevOperation;
    final JSExpression rOperand = expr.getROperand();
    if (rOperand == null) return prevOperation;
    //Find instanceof target
    if (!isMatchingReference(myElement, left)) {
      return createElvisNarrowingIfNeeded(containsMatchingReference(myElement, left)
                                          ? JSDeclaredTypeOperation.DECLARED_TYPE
                                          : prevOperation, JSTokenTypes.INSTANCEOF_KEYWORD, rOperand, assumeTrue, left);
    }
    else {
      return new JSNarrowTypeByInstanceOfOperation(prevOperation, rOperand, assumeTrue);
    }
  }

  @NotNull
  protected final JSTypeOperation getTypeAtSwitchClause(@NotNull JSTypeOperation prevOperation,
                                                        @NotNull JSSwitchStatement statement,
                                                        int start,
                                                        int end) {
    final JSCaseClause[] clauses = statement.getCaseClauses();
    if (clauses.length == 0 || clauses.length < end) return prevOperation;

    final JSExpression expression = statement.getSwitchExpression();
    if (isMatchingReference(myElement, expression)) {
      return new JSNarrowTypeBySwitchDiscriminantOperation(prevOperation, statement, start, end);
    }
    else if (expression instanceof JSReferenceExpression && isMatchingReferenceDiscriminantCandidate(expression)) {
      return new JSNarrowTypeBySwitchOperation(prevOperation, statement, (JSReferenceExpression)expression, start, end);
    }
    else if (expression instanceof JSPrefixExpression) {
      final JSPrefixExpression prefix = (JSPrefixExpression)expression;
      final JSExpression typeOfExpression = prefix.getExpression();
      if (prefix.getOperationSign() == JSTokenTypes.TYPEOF_KEYWORD && isMatchingReference(myElement, typeOfExpression)) {
        return JSNarrowTypeByTypeofSwitchOperation.create(prevOperation, statement, start, end);
      }
    }

    return prevOperation;
  }
  
  @NotNull
  protected JSTypeOperation narrowByCallExpression(@NotNull JSTypeOperation prev, @NotNull JSCallExpression expr, boolean assumeTrue, boolean isAssertion) {
    return createNarrowByCallExpressionOperation(prev, expr, assumeTrue, isAssertion);
  }

  @NotNull
  protected final JSTypeOperation narrowTypeOperation(@NotNull JSTypeOperation prevOperation,
                                                      @Nullable final JSExpression expression,
                                                      boolean assumeTrue) {
    ProgressManager.checkCanceled();
    if (prevOperation == JSEmptyOperation.NO_OPERATION) return prevOperation;
    if (expression instanceof JSSuperExpression ||
        expression instanceof JSThisExpression ||
        expression instanceof JSReferenceExpression) {
      return narrowTypeByTruthiness(prevOperation, expression, assumeTrue);
    }
    if (expression instanceof JSCallExpression) {
      return narrowByCallExpression(prevOperation, (JSCallExpression)expression, assumeTrue, false);
    }
    else if (expression instanceof JSParenthesizedExpression) {
      return narrowTypeOperation(prevOperation, ((JSParenthesizedExpression)expression).getInnerExpression(), assumeTrue);
    }
    else if (expression instanceof JSBinaryExpression) {
      return narrowTypeByBinaryExpression(prevOperation, (JSBinaryExpression)expression, assumeTrue);
    }
    else if (expression instanceof JSPrefixExpression &&
             ((JSPrefixExpression)expression).getOperationSign() == JSTokenTypes.EXCL) {
      return narrowTypeOperation(prevOperation, ((JSPrefixExpression)expression).getExpression(), !assumeTrue);
    }
    return prevOperation;
  }

  /**
   * @param prev previous operation
   * @param assumeTrue assertion about correct value
   * @return new truthiness operation
   */
  protected JSTypeOperation createNarrowTypeByTruthinessOperation(@NotNull JSTypeOperation prev, boolean assumeTrue) {
    return new JSNarrowTypeByTruthinessOperation(prev, assumeTrue);
  }

  /**
   *
   * @param prev previous operation
   * @param expression discriminant expression
   * @param assumeTrue assertion about correct value
   * @return ts-specific operation; otherwise return <code>prev</code>
   */
  @NotNull
  protected JSTypeOperation createNarrowTypeByDiscriminantTruthinessOperation(@NotNull JSTypeOperation prev,
                                                                              @NotNull JSReferenceExpression expression,
                                                                              boolean assumeTrue) {
    final String name = expression.getReferenceName();
    // A reference without a name cannot name a property, so no operation is made. The last
    // argument records the result of isElvisOrInOptChain for the reference.
    if (name == null) return prev;
    return new TypeScriptNarrowTypeByDiscriminantTruthinessOperation(prev, name, assumeTrue, JSPsiImplUtils.isElvisOrInOptChain(expression));
  }

  @NotNull
  protected JSTypeOperation createNarrowByCallExpressionOperation(@NotNull JSTypeOperation prevOp, @NotNull JSCallExpression expr, boolean assumeTrue, boolean isAssertion) {
    return createNarrowForPredicate(prevOp, expr, assumeTrue, isAssertion);
  }

  @NotNull
  private JSTypeOperation createNarrowForPredicate(@NotNull JSTypeOperation prev,
                                                   @NotNull JSCallExpression expr,
                                                   boolean assumeTrue,
                                                   boolean isAssertion) {
    final IntOpenHashSet matched = new IntOpenHashSet();
    final IntOpenHashSet matchedNonRefs = new IntOpenHashSet();
    if (checkMethodCallPredicateCandidate(expr)) {
      matched.add(-1);
    }
    JSExpression[] arguments = expr.getArguments();
    for (int i = 0; i < arguments.length; i++) {
      JSExpression argument = arguments[i];
      if (argument instanceof JSReferenceExpression && isMatchingReference(myElement, argument)) {
        matched.add(i);
      }
      else if (isAssertion && SyntaxTraverser.psiTraverser(argument)
        .filter(JSReferenceExpression.class).filter(e -> isMatchingReference(myElement, e)).isNotEmpty()) {
        matchedNonRefs.add(i);
      }
    }
    // A call that does not involve the target tells nothing about it, except that an assertion on
    // its true branch adds a never-return operation over prev.
    if (matched.isEmpty() && matchedNonRefs.isEmpty()) {
      if (isAssertion && assumeTrue) {
        return createReturnOperation(prev, expr);
      }
      return prev;
    }
    final Map<Integer, JSTypeOperation> operations = new HashMap<>();
    // Arguments that contain the target are narrowed as conditions under assumeTrue, and only
    // results that differ from prev are kept.
    for (Integer ref : matchedNonRefs) {
      JSTypeOperation rel = narrowTypeOperation(prev, expr.getArguments()[ref], assumeTrue);
      if (rel != prev) {
        operations.put(ref, rel);
      }
    }
    // When no contained argument narrowed anything and there is no direct match, an assertion
    // falls back just as in the no-match case.
    if (isAssertion && operations.isEmpty() && matched.isEmpty()) {
      if (!assumeTrue) return prev;
      return createReturnOperation(prev, expr);
    }

    // The call expression's type from JSTypeGuardUtil is passed along with the collected indices
    // and per-argument operations.
    JSType expressionType = JSTypeGuardUtil.getOperationType(expr);
    return new JSNarrowTypeByTypePredicateOperation(prev, expressionType, matched, matchedNonRefs, assumeTrue, operations, isAssertion);
  }

  @NotNull
  protected JSTypeOperation createReturnOperation(@NotNull JSTypeOperation prev, @NotNull JSCallExpression expr) {
    return new JSNarrowTypeByNeverReturnOperation(prev, expr);
  }

  private boolean checkMethodCallPredicateCandidate(@NotNull JSCallExpression expr) {
    // True when the callee is a member of the target, as in x.isString(). A callee that is not a
    // reference gives false.
    PsiElement method = expr.getMethodExpression();
    if (method instanceof JSReferenceExpression) {
      JSExpression qualifier = ((JSReferenceExpression)method).getQualifier();
      return isMatchingReference(myElement, qualifier);
    }
    return false;
  }


  @NotNull
  private JSTypeOperation narrowTypeByTruthiness(@NotNull JSTypeOperation prevOp,
                                                 @Nullable JSExpression expression,
                                                 boolean assumeTrue) {
    if (expression == null) return prevOp;
    if (isMatchingReference(myElement, expression)) {
      return createNarrowTypeByTruthinessOperation(prevOp, assumeTrue);
    }
    else if (expression instanceof JSReferenceExpression && isMatchingReferenceDiscriminantByTruthinessCandidate(expression)) {
      return createNarrowTypeByDiscriminantTruthinessOperation(prevOp, (JSReferenceExpression)expression, assumeTrue);
    }

    return prevOp;
  }

  protected boolean isMatchingReferenceDiscriminantByTruthinessCandidate(@Nullable PsiElement expression) {
    return isMatchingReferenceDiscriminantCandidate(expression);
  }

  /**
   * Checks whether the expression is a named elvis owner whose qualifier chain matches the narrowed element,
   * either directly or through an optional chain
   */
  protected boolean isMatchingReferenceDiscriminantCandidate(@Nullable PsiElement expression) {
    // Only named elvis owners qualify, and a direct qualifier match such as x.kind succeeds at
    // once. Otherwise deeper qualifiers are walked, stopping one step after the first optional
    // link, and success needs both a match and an optional link. x?.a.b passes because x is
    // reached right after the optional x?.a, while x.a.b fails for lack of one.
    if (!(expression instanceof JSElvisOwner)) return false;
    if (expression instanceof JSReferenceExpression && ((JSReferenceExpression)expression).getReferenceName() == null) {
      return false;
    }
    JSExpression qualifier = getElvisQualifierForNarrowing(expression);
    if (qualifier == null) return false;
    if (isMatchingReference(myElement, qualifier)) return true;
    boolean hasMatching = false;
    boolean hasElvis = false;

    while (qualifier != null) {
      if (isMatchingReference(myElement, qualifier)) hasMatching = true;
      if (hasElvis) {
        break;
      }
      if (qualifier instanceof JSElvisOwner && ((JSElvisOwner)qualifier).isElvis()) {
        hasElvis = true;
      }
      qualifier = getElvisQualifierForNarrowing(qualifier);
    }
    return hasMatching && hasElvis;
  }

  @Nullable
  private static JSExpression getElvisQualifierForNarrowing(@NotNull PsiElement expression) {
    JSExpression qualifier = null;
    if (expression instanceof JSQualifiedExpression) {
      qualifier = ((JSQualifiedExpression)expression).getQualifier();
    }
    else if (expression instanceof JSCallExpression) {
      qualifier = ((JSCallExpression)expression).getMethodExpression();
      if (qualifier instanceof JSQualifiedExpression) {
        qualifier = ((JSQualifiedExpression)qualifier).getQualifier();
      }
    }
    return qualifier;
  }

  @Contract("_,null -> false")
  protected final boolean containsMatchingReference(@Nullable PsiElement source, @Nullable PsiElement target) {
    while (isPropertyAccessExpression(source)) {
      source = ((JSReferenceExpression)source).getQualifier();
      if (isMatchingReference(source, target)) return true;
    }
    return false;
  }

  /**
   * Decides whether two expressions denote the same storage, with assignments and definitions on
   * the target side unwrapped to the expression written.
   */
  protected final boolean isMatchingReference(@Nullable PsiElement source, @Nullable PsiElement target) {
    if (target == null || source == null) return false;
    if (target == source) return true;
    if (target instanceof JSAssignmentExpression) {
      target = ((JSAssignmentExpression)target).getDefinitionExpression();
    }
    if (target instanceof JSDefinitionExpression) {
      target = ((JSDefinitionExpression)target).getExpression();
    }
    // Two references need equal non-null names. If both are unqualified they must resolve locally
    // to the same element, using the cached result for myReferencingElement, and two unresolved
    // ones match only within the same file, where a CFG-aware injected source file is replaced by
    // its top-level host file. If both are qualified their qualifiers are compared recursively; a
    // qualified reference never matches an unqualified one.
    if (source instanceof JSReferenceExpression && target instanceof JSReferenceExpression) {
      String targetName = ((JSReferenceExpression)target).getReferenceName();
      String sourceName = ((JSReferenceExpression)source).getReferenceName();
      if (!StringUtil.equals(targetName, sourceName) || targetName == null || sourceName == null) return false;
      final JSExpression targetQualifier = ((JSReferenceExpression)target).getQualifier();
      final JSExpression sourceQualifier = ((JSReferenceExpression)source).getQualifier();
      //Fixme handle string indexing, arrays indexing and so on.
      if (targetQualifier == null) {
        if (sourceQualifier != null) return false;
        
        PsiElement sourceElement = myReferencingElement == source ? myResolvedElement : resolveReferenceExpressionLocally(source);
        PsiElement targetElement = myReferencingElement == target ? myResolvedElement : resolveReferenceExpressionLocally(target);
        if (sourceElement != targetElement) return false;
        if (sourceElement == null) {
          PsiFile sourceFile = source.getContainingFile();
          sourceFile = JSInjectionControlFlowUtil.isCfgAwareInjectedFile(sourceFile)
                       ? InjectedLanguageManager.getInstance(sourceFile.getProject()).getTopLevelFile(sourceFile)
                       : sourceFile;
          return Objects.equals(sourceFile, target.getContainingFile());
        }
        return true;
      }
      return isMatchingReference(targetQualifier, sourceQualifier);
    }
    else if (source instanceof JSVariable && target instanceof JSReferenceExpression) {
      return isMatchingReferenceForVariable((JSFieldVariable)source, (JSReferenceExpression)target);
    }
    else if (source instanceof JSReferenceExpression && target instanceof JSVariable) {
      return isMatchingReferenceForVariable((JSFieldVariable)target, (JSReferenceExpression)source);
    }
    else if (source instanceof JSThisExpression && target instanceof JSThisExpression) {
      // todo: resolve this in a standard way
      return true;
    }
    else if (source instanceof JSSuperExpression && target instanceof JSSuperExpression) {
      // todo: resolve this in a standard way
      return true;
    }
    else if (source instanceof TypeScriptNotNullExpression && target instanceof TypeScriptNotNullExpression) {
      return isMatchingReference(((TypeScriptNotNullExpression)source).getExpression(), ((TypeScriptNotNullExpression)target).getExpression());
    }
    else {
      return false;
    }
  }

  /**
   * The reference must be unqualified or this-qualified and carry the variable's name. The
   * target's leftmost expression is checked against all of its merged resolve results, so any of
   * several merged declarations qualifies; any other reference must resolve locally to exactly
   * this variable.
   */
  private boolean isMatchingReferenceForVariable(@NotNull JSFieldVariable variable, @NotNull JSReferenceExpression expression) {
    JSExpression qualifier = expression.getQualifier();
    if (qualifier != null && !(qualifier instanceof JSThisExpression)) {
      return false;
    }
    String name = expression.getReferenceName();
    String varName = variable.getName();
    if (!StringUtil.equals(name, varName)) {
      return false;
    }
    if (expression == myReferencingElement) {
      return myAllResolvedElements.contains(variable);
    }
    else {
      return variable.equals(resolveReferenceExpressionLocally(expression));
    }
  }

  private static boolean isPropertyAccessExpression(@Nullable PsiElement element) {
    // Only qualified references count, so a bare x is not a property access.
    return element instanceof JSReferenceExpression && ((JSReferenceExpression)element).getQualifier() != null;
  }

  @NotNull
  protected final JSTypeOperation narrowTypeByBinaryExpression(@NotNull JSTypeOperation prevOperation,
                                                               @NotNull JSBinaryExpression expression,
                                                               boolean assumeTrue) {

    final IElementType sign = expression.getOperationSign();
    if (sign == null) return prevOperation;
    if (sign == JSTokenTypes.ANDAND) {
      return narrowTypeByAnd(prevOperation, expression, assumeTrue);
    }
    if (sign == JSTokenTypes.OROR) {
      return narrowTypeByOr(prevOperation, expression, assumeTrue);
    }
    if (sign == JSTokenTypes.EQ) {
      // Assignment: narrow by truthiness of the assigned target
      return narrowTypeByTruthiness(prevOperation, expression.getLOperand(), assumeTrue);
    }
    else if (sign == JSTokenTypes.INSTANCEOF_KEYWORD) {
      return narrowTypeByInstanceof(prevOperation, expression, assumeTrue);
    }
    else if (sign == JSTokenTypes.COMMA) {
      return narrowTypeOperation(prevOperation, expression.getROperand(), assumeTrue);
    }
    else if (sign == JSTokenTypes.IN_KEYWORD) {
      // 'kind' in x with a non-blank string literal yields an in-keyword operation, and #priv in x
      // yields a private brand check. A blank literal, any other left operand, or a right side
      // that is not the target leaves prevOperation.
      final JSExpression lOperand = expression.getLOperand();
      final JSExpression candidate = JSTypeGuardUtil.getReferenceCandidate(expression.getROperand());
      if (lOperand instanceof JSLiteralExpression && ((JSLiteralExpression)lOperand).isStringLiteral() && isMatchingReference(myElement, candidate)) {
        final String value = ((JSLiteralExpression)lOperand).getStringValue();
        if (StringUtil.isEmptyOrSpaces(value)) return prevOperation;
        return createNarrowTypeByInKeywordOperation(prevOperation, lOperand, value, assumeTrue);
      } else if (lOperand instanceof JSReferenceExpression && JSUtils.isPrivateBrandCheckReference((JSReferenceExpression)lOperand) && isMatchingReference(myElement, candidate)) {
        return new JSNarrowTypeByPrivateBrandCheckOperation(prevOperation, (JSReferenceExpression)lOperand, assumeTrue);
      }
    }
    else if (sign == JSTokenTypes.EQEQ || sign == JSTokenTypes.NE ||
             sign == JSTokenTypes.NEQEQ || sign == JSTokenTypes.EQEQEQ) {
      // Both sides pass through getReferenceCandidate, and a missing one leaves prevOperation.
      // typeof comparisons are tried first, with typeof on either side, so typeof x === 'string'
      // and 'string' === typeof x behave alike.
      final JSExpression left = JSTypeGuardUtil.getReferenceCandidate(expression.getLOperand());
      final JSExpression right = JSTypeGuardUtil.getReferenceCandidate(expression.getROperand());
      if (left == null || right == null) return prevOperation;
      //Find typeof target
      final JSPrefixExpression leftTypeOf = JSTypeGuardChecker.getTypeOfPrefixExpression(left);
      if (leftTypeOf != null && JSTypeGuardChecker.isStringLiteralExpression(right)) {
        return narrowTypeByTypeof(prevOperation, leftTypeOf, sign, (JSLiteralExpression)right, assumeTrue);
      }

      final JSPrefixExpression rightTypeOf = JSTypeGuardChecker.getTypeOfPrefixExpression(right);
      if (rightTypeOf != null && JSTypeGuardChecker.isStringLiteralExpression(left)) {
        return narrowTypeByTypeof(prevOperation, rightTypeOf, sign, (JSLiteralExpression)left, assumeTrue);
      }
      // The remaining shapes are tried in order and the first hit wins: the target on the left,
      // then on the right, then a discriminant member on the left or right such as x.kind === 'a',
      // then a ['constructor'] index on either side.
      return
        isMatchingReference(myElement, left)
        ? narrowTypeByEquality(prevOperation, sign, right, assumeTrue)
        : isMatchingReference(myElement, right)
          ? narrowTypeByEquality(prevOperation, sign, left, assumeTrue)

          //Try to narrow reference like a.type === '1'
          : isMatchingReferenceDiscriminantCandidate(left)
            ? narrowTypeByDiscriminantEquality(prevOperation,assumeTrue,sign,right,left)
            : isMatchingReferenceDiscriminantCandidate(right)
              ? narrowTypeByDiscriminantEquality(prevOperation,assumeTrue,sign,left,right)
              : shouldNarrowIndexerByConstructor(left)
                ? narrowTypeByConstructor(prevOperation, assumeTrue, sign, right, left)
                : shouldNarrowIndexerByConstructor(right)
                  ? narrowTypeByConstructor(prevOperation, assumeTrue, sign, left, right)
                  :
                  prevOperation;
    }
    return prevOperation;
  }

  @NotNull
  protected JSTypeOperation createNarrowTypeByInKeywordOperation(@NotNull JSTypeOperation prev,
                                                                 @NotNull PsiElement propertySource,
                                                                 @NotNull String property,
                                                                 boolean assumeTrue) {
    // Overridable factory. The property is the literal's string value and propertySource is the
    // literal node itself.
    return new JavaScriptNarrowTypeByInKeywordOperation(prev, propertySource, property, assumeTrue);
  }

  @NotNull
  protected JSTypeOperation narrowTypeByDiscriminantEquality(@NotNull JSTypeOperation prev, boolean assumeTrue,
                                                             IElementType sign, JSExpression toCheck,
                                                             JSExpression expression) {
    // Constructor checks such as x.constructor === C win first. Otherwise the property name comes
    // from the member reference, or is the same fixed name constant that
    // createElvisNarrowingIfNeeded passes when the expression is an elvis owner but not a
    // reference. No name, or nothing to compare against, leaves prev; the flag is
    // isNegativeSign(sign) XOR assumeTrue, as in narrowTypeByEquality.
    JSTypeOperation result = narrowTypeByConstructor(prev, assumeTrue, sign, toCheck, expression);
    if (result != prev) return result;
    if (toCheck == null) return prev;

    String propertyName = expression instanceof JSReferenceExpression ? ((JSReferenceExpression)expression).getReferenceName() : expression instanceof JSElvisOwner ? "_$_$ELVIS$_$_" : null;
    if (StringUtil.isEmpty(propertyName)) return prev;

    return createNarrowTypeByDiscriminatorEqualityOperation(prev, sign, toCheck, propertyName, JSTypeGuardChecker.isNegativeSign(sign) != assumeTrue, JSPsiImplUtils.isElvisOrInOptChain((JSElvisOwner)expression));
  }

  protected @NotNull TypeScriptNarrowTypeByDiscriminantEqualityOperation createNarrowTypeByDiscriminatorEqualityOperation(@NotNull JSTypeOperation prev,
                                                                                                                          IElementType sign,
                                                                                                                          JSExpression toCheck,
                                                                                                                          String propertyName,
                                                                                                                          boolean assumeTrue,
                                                                                                                          boolean expression) {
    // Overridable factory shared by discriminant equality narrowing and optional-chain narrowing.
    return new TypeScriptNarrowTypeByDiscriminantEqualityOperation(prev, sign, toCheck, propertyName, assumeTrue, expression);
  }

  @NotNull
  protected JSTypeOperation narrowTypeByConstructor(@NotNull JSTypeOperation prev, boolean assumeTrue,
                                                    IElementType sign, JSExpression toCheck, JSExpression expression) {
    // Only a positive comparison on its true branch narrows: either the ['constructor'] index form
    // or a member named constructor, as in x.constructor === C, gives a constructor operation on
    // toCheck. x.constructor !== C on the true branch, === on the false branch, or any other
    // member name leaves prev.
    if (toCheck == null) return prev;

    boolean isNegativeSign = JSTypeGuardChecker.isNegativeSign(sign);
    if (!isNegativeSign && assumeTrue && shouldNarrowIndexerByConstructor(expression)) {
      return new TypeScriptNarrowTypeByConstructorOperation(prev, toCheck, true);
    }
    if (!(expression instanceof JSReferenceExpression)) return prev;
    String propertyName = ((JSReferenceExpression)expression).getReferenceName();
    if (StringUtil.isEmpty(propertyName)) return prev;
    if ("constructor".equals(propertyName) && !isNegativeSign && assumeTrue) {
      return new TypeScriptNarrowTypeByConstructorOperation(prev, toCheck, true);
    }
    return prev;
  }

  private static boolean shouldNarrowIndexerByConstructor(JSExpression expression) {
    // Matches only x['constructor'] with a quoted literal index; computed or unquoted indexes give
    // false.
    if (expression instanceof JSIndexedPropertyAccessExpression) {
      JSExpression indexExpression = ((JSIndexedPropertyAccessExpression)expression).getIndexExpression();
      if (indexExpression instanceof JSLiteralExpression && ((JSLiteralExpression)indexExpression).isQuotedLiteral()) {
        if ("constructor".equals(((JSLiteralExpression)indexExpression).getStringValue())) {
          return true;
        }
      }
    }
    return false;
  }

  @NotNull
  protected JSTypeOperation narrowTypeByTypeof(@NotNull JSTypeOperation prevOperation,
                                               @NotNull JSPrefixExpression typeOfExpr,
                                               @NotNull IElementType sign,
                                               @NotNull JSLiteralExpression literal,
                                               boolean assumeTrue) {
    // typeof x === 'string' narrows by the literal's value, with the same XOR flag as the equality
    // checks, and an empty literal leaves prevOperation. When the typeof operand is not the
    // target, only optional-chain narrowing on it is considered.
    final JSExpression target = JSTypeGuardUtil.getReferenceCandidate(typeOfExpr.getExpression());
    if (!isMatchingReference(myElement, target)) {
      return createElvisNarrowingIfNeeded(prevOperation, sign, literal, assumeTrue, target);
    }
    final String value = literal.getStringValue();
    if (StringUtil.isEmpty(value)) return prevOperation;

    return new JSNarrowTypeByTypeofOperation(prevOperation, value, JSTypeGuardChecker.isNegativeSign(sign) != assumeTrue);
  }

  @NotNull
  private JSTypeOperation createElvisNarrowingIfNeeded(@NotNull JSTypeOperation prevOperation, @NotNull IElementType sign,
                                                       @NotNull JSExpression source, boolean assumeTrue,
                                                       @Nullable JSExpression target) {
    // Adds narrowing only on a true branch whose compared expression is optional or part of an
    // optional chain and whose immediate qualifier is the target, as in typeof x?.a === 'string'.
    // It then creates a discriminant equality operation under the fixed name, with both flags set
    // to true. Every other case returns prevOperation.
    JSTypeOperation result = prevOperation;
    if (!assumeTrue || !(target instanceof JSElvisOwner) || !JSPsiImplUtils.isElvisOrInOptChain((JSElvisOwner)target)) return result;

    JSExpression qualifier = getElvisQualifierForNarrowing(target);
    if (qualifier != null && isMatchingReference(myElement, qualifier)) {
      result = createNarrowTypeByDiscriminatorEqualityOperation(prevOperation,sign,source, "_$_$ELVIS$_$_", true, true);
    }

    return result;
  }

  @Nullable
  private JSTypeOperation getTypeAtFlowAssignment(@NotNull JSControlFlowService.JSControlFlow flow,
                                                  @NotNull final JSReadWriteInstruction currentInstruction,
                                                  @NotNull ReadWriteAccessDetector.Access access) {
    // Handles writes whose target matches myElement: the base comes from getPrevInAssignment and
    // an assignment operation is layered on it. A write to a qualifier of the target, as a = {}
    // while narrowing a.b, resets to DECLARED_TYPE. Writes to unrelated symbols return null, so
    // the walk passes over them.
    final PsiElement element = currentInstruction.getElement();
    final JSElement referenceExpressionCandidate = getAssignTarget(element);
    if (referenceExpressionCandidate == null) return null;
    if (isMatchingReference(myElement, referenceExpressionCandidate)) {
      boolean isDeclarationPlace = element instanceof JSFieldVariable;
      JSExpression initializer = JSTypeGuardUtil.getInitializerExpression(element);
      // A loop variable declared by the for-in statement's own var declaration, without an
      // initializer, gets DECLARED_TYPE directly.
      if (initializer == null && isDeclarationPlace) {
        PsiElement parent = JSResolveUtil.findParent(element);
        if (parent instanceof JSForInStatement) {
          JSVarStatement statement = ((JSForInStatement)parent).getVarDeclaration();
          if (statement == element.getParent()) {
            return JSDeclaredTypeOperation.DECLARED_TYPE;
          }
        }
      }
      // Re-declaration is allowed for non-field variables without block scope; this feeds the base
      // choice in getPrevInAssignment.
      boolean allowsReDeclaration = !(element instanceof JSField) && element instanceof JSVariable && !((JSVariable)element).hasBlockScope();

      final JSTypeOperation prevOp = getPrevInAssignment(flow, currentInstruction, initializer, isDeclarationPlace, allowsReDeclaration);
      if (prevOp == JSEmptyOperation.NO_OPERATION) return prevOp;

      // A destructured variable whose initializer is its own destructuring initializer keeps
      // prevOp, with no assignment operation on top.
      if (element instanceof JSVariable &&
          JSDestructuringUtil.isDestructuring(element.getParent()) &&
          ((JSVariable)element).getInitializer() == initializer) {
        return prevOp;
      }
      return createNarrowTypeByAssigmentOperation(prevOp,
                                                  element,
                                                  access,
                                                  isDeclarationPlace,
                                                  expressionHasCircularThisPropertyReferences(initializer, referenceExpressionCandidate),
                                                  isInConstructor(element));
    }
    else if (containsMatchingReference(myElement, element)) {
      return JSDeclaredTypeOperation.DECLARED_TYPE;
    }
    return null;
  }

  private boolean expressionHasCircularThisPropertyReferences(@Nullable JSExpression expression, @NotNull PsiElement target) {
    // True when the target is a this-qualified member and the assigned expression mentions that
    // same member, as in this.count = this.count + 1. A null expression gives false.
    return expression != null &&
           target instanceof JSQualifiedExpression && ((JSQualifiedExpression)target).getQualifier() instanceof JSThisExpression &&
           !SyntaxTraverser.psiTraverser(expression).filter(e -> isMatchingReference(e, target)).traverse().isEmpty();
  }

  private static boolean isInConstructor(@NotNull PsiElement element) {
    // Only the nearest execution scope is checked, so code in a closure inside a constructor does
    // not count as being in the constructor.
    JSExecutionScope scope = PsiTreeUtil.getParentOfType(element, JSExecutionScope.class);
    return scope instanceof JSFunction && ((JSFunction)scope).isConstructor();
  }

  @NotNull
  private JSTypeOperation getPrevInAssignment(@NotNull JSControlFlowService.JSControlFlow flow,
                                              @NotNull JSReadWriteInstruction currentInstruction,
                                              @Nullable PsiElement initializer,
                                              boolean isDeclarationPlace, boolean allowsReDeclaration) {
    // A read-write access such as x += 1 always builds on the previous flow type. A plain write
    // starts from DECLARED_TYPE when it has an initializer, or when it declares a symbol that
    // cannot be re-declared. Only an initializer-less write that is not a declaration place, or
    // that allows re-declaration, continues from the previous flow type.
    if (currentInstruction.getAccess() == ReadWriteAccessDetector.Access.ReadWrite) return getPrevFlowType(flow, currentInstruction);

    if ((isDeclarationPlace && !allowsReDeclaration) || initializer != null) {
      return JSDeclaredTypeOperation.DECLARED_TYPE;
    }
    return getPrevFlowType(flow, currentInstruction);
  }

  @NotNull
  protected JSTypeOperation createNarrowTypeByAssigmentOperation(@NotNull JSTypeOperation prev,
                                                                 @NotNull PsiElement element,
                                                                 @NotNull ReadWriteAccessDetector.Access access,
                                                                 boolean isDeclarationPlace,
                                                                 boolean hasCircularThisPropertyAssignments,
                                                                 boolean isInConstructor) {
    // Overridable factory for the operation recording a write; its flags come from
    // getTypeAtFlowAssignment.
    return new TypeScriptNarrowTypeByAssignmentOperation(prev, element, access, isDeclarationPlace, hasCircularThisPropertyAssignments, isInConstructor);
  }

  @NotNull
  protected JSTypeOperation getTypeAtParentScope(@NotNull PsiElement scope) {
    PsiElement parent;
    if (scope instanceof JSFile && JSInjectionControlFlowUtil.isCfgAwareInjectedFile(scope)) {
      parent = InjectedLanguageManager.getInstance(scope.getProject()).getInjectionHost(scope);
    }
    else {
      parent = scope.getParent();
    }

    List<PsiElement> candidateParents = new ArrayList<>();
    JSExecutionScope cfScope = null;
    while (parent != null) {
      if (parent instanceof JSClass) {
        return JSDeclaredTypeOperation.DECLARED_TYPE;
      }
      else if (parent instanceof JSExecutionScope) {
        cfScope = (JSExecutionScope)parent;
        break;
      }
      candidateParents.add(parent);
      parent = parent.getParent();
    }

    if (cfScope == null) {
      return JSDeclaredTypeOperation.DECLARED_TYPE;
    }

    final JSControlFlowService.JSControlFlow flowScope = getControlFlow(cfScope);
    if (flowScope == null) {
      return JSDeclaredTypeOperation.DECLARED_TYPE;
    }

    Instruction[] instructions = flowScope.getInstructions();
    for (PsiElement candidateScope : candidateParents) {
      int numberByElement = ControlFlowUtil.findInstructionNumberByElement(instructions, candidateScope);
      if (numberByElement != -1) {
        return getTypeAtFlowNode(flowScope, instructions[numberByElement]);
      }
    }

    return JSDeclaredTypeOperation.DECLARED_TYPE;
  }

  @Nullable
  private JSTypeOperation getTypeAtFlowArrayMutation(@NotNull JSControlFlowService.JSControlFlow flow, @NotNull JSModificationInstruction instruction) {
    if (!myIsTypeScript || !myPossibleAutoType) return null;

    final JSExpression expression = instruction.getExpression();
    final JSExpression toProcess = getExpressionForArrayMutation(expression);
    if (!isMatchingReference(myElement, JSTypeGuardUtil.getReferenceCandidate(toProcess))) return null;

    JSTypeOperation prevOp = getPrevFlowType(flow, instruction);

    PsiElement element = instruction.getElement();
    if (element == null) {
      return prevOp;
    }
    if (element instanceof JSCallExpression) {
      return new JSNarrowTypeByArrayMutationOperation(prevOp, (JSCallExpression)element, null, null);
    }
    if (element instanceof JSAssignmentExpression) {
      JSDefinitionExpression definitionExpression = ((JSAssignmentExpression)element).getDefinitionExpression();
      if (definitionExpression != null) {
        JSExpression elExpression = definitionExpression.getExpression();
        JSExpression initializer = definitionExpression.getInitializer();
        if (elExpression instanceof JSIndexedPropertyAccessExpression && initializer != null) {
          JSExpression indexExpression = ((JSIndexedPropertyAccessExpression)elExpression).getIndexExpression();
          if (indexExpression != null) {
            return new JSNarrowTypeByArrayMutationOperation(prevOp, null, indexExpression, initializer);
          }
        }
      }
    }
    return prevOp;
  }

  @Nullable
  private static JSExpression getExpressionForArrayMutation(@NotNull JSExpression expression) {
    if (expression instanceof JSReferenceExpression) {
      PsiElement parent = expression.getParent();
      if (parent instanceof JSIndexedPropertyAccessExpression) {
        return expression;
      } else {
        return ((JSReferenceExpression)expression).getQualifier();
      }
    } else {
      return null;
    }
  }
  
  @NotNull
  private JSTypeOperation getTypeAtCaseBlock(@NotNull JSControlFlowService.JSControlFlow flow, @NotNull JSCaseBlockInstruction instruction) {
    final JSTypeOperation prevOp = getPrevFlowType(flow, instruction);
    final JSCaseBlockInstruction startBlock = instruction.getStartBlock();
    final JSSwitchStatement statement = instruction.getSwitchStatement();
    if (statement == null) return prevOp;
    return getTypeAtSwitchClause(prevOp, statement, startBlock.getIndex(), instruction.getIndex());
  }


  @NotNull
  private JSTypeOperation getTypeAtFlowCondition(@NotNull JSControlFlowService.JSControlFlow flow,
                                                 @NotNull JSConditionInstruction instruction) {
    final JSTypeOperation prevOp = getPrevFlowType(flow, instruction);
    final boolean assumeTrue = instruction.getValue();
    PsiElement element = instruction.getElement();
    if (element instanceof JSExpression) {
      return narrowTypeOperation(prevOp, (JSExpression)element, assumeTrue);
    }
    return prevOp;
  }

  @NotNull
  private JSTypeOperation getTypeAtCallAssertion(@NotNull JSControlFlowService.JSControlFlow flow,
                                                 @NotNull JSCallInstruction instruction,
                                                 @NotNull JSCallExpression expression) {
    // Code after a completed assertion call sees the assertion as having held, so narrowing uses
    // assumeTrue true and isAssertion true.
    return narrowByCallExpression(getPrevFlowType(flow, instruction), expression, true, true);
  }

  private static boolean isSuitableCallForAssertion(@NotNull JSCallExpression element) {
    // Only calls whose value is discarded, as the whole expression of a statement like assert(x);,
    // qualify; a call in const r = assert(x) does not, nor does a call through a callee that is
    // not a reference. The callee must also pass JSSymbolUtil.isAccurateReferenceExpression.
    PsiElement parent = element.getParent();
    if (parent instanceof JSExpressionStatement &&
        ((JSExpressionStatement)parent).getExpression() == element) {
      JSReferenceExpression referenceExpression =
        ObjectUtils.tryCast(element.getMethodExpression(), JSReferenceExpression.class);
      return referenceExpression != null && JSSymbolUtil.isAccurateReferenceExpression(referenceExpression);
    }
    return false;
  }

  @NotNull
  protected JSTypeOperation getPrevFlowType(@NotNull JSControlFlowService.JSControlFlow flow, @NotNull Instruction instruction) {
    int depth = myDepth.incrementAndGet();
    try {
      if (depth > CF_DEPTH_LIMIT) return JSDeclaredTypeOperation.DECLARED_TYPE;
      Collection<Instruction> prevInstructions = instruction.allPred();
      int size = prevInstructions.size();
      if (size == 1) {
        return getTypeAtFlowNode(flow, ContainerUtil.getFirstItem(prevInstructions));
      }
      return getPrevFlowTypeForInstructions(flow, prevInstructions);
    }
    finally {
      myDepth.decrementAndGet();
    }
  }

  @NotNull
  private JSTypeOperation getPrevFlowTypeForInstructions(@NotNull JSControlFlowService.JSControlFlow flow,
                                                         @NotNull Collection<Instruction> instructions) {
    LinkedHashSet<JSTypeOperation> result = new LinkedHashSet<>();
    boolean hasNoOperation = false;
    for (Instruction prevInstructions : instructions) {
      final boolean isUnreachable = isUnreachableInstruction(flow, prevInstructions);
      if (isUnreachable) {
        continue;
      }
      JSTypeOperation currentOperation = getTypeAtFlowNode(flow, prevInstructions);
      JSCompositeOperation.addFlat(result, currentOperation, JSMergeOperation.class);
      hasNoOperation |= currentOperation == JSEmptyOperation.NO_OPERATION;
    }

    JSTypeOperation defaultOp = hasNoOperation ? JSEmptyOperation.NO_OPERATION : JSDeclaredTypeOperation.DECLARED_TYPE;
    return JSMergeOperation.create(result, defaultOp);
  }

  private static boolean isUnreachableInstruction(@NotNull JSControlFlowService.JSControlFlow flow, @NotNull Instruction prevInstructions) {
    // An instruction counts as unreachable if the flow says so, or if it carries its own
    // reachability flag set to false.
    return flow.isCFUnreachable(prevInstructions) ||
           prevInstructions instanceof JSInstructionWithReachability && !((JSInstructionWithReachability)prevInstructions).isReachable();
  }

  @Contract("null -> null")
  private static JSElement getAssignTarget(@Nullable PsiElement element) {
    if (element instanceof JSAssignmentExpression) {
      element = ((JSAssignmentExpression)element).getDefinitionExpression();
    }
    if (element instanceof JSDefinitionExpression) {
      return ((JSDefinitionExpression)element).getExpression();
    }
    else if (element instanceof JSParameter) {
      return null;
    }
    else if (element instanceof JSVariable) {
      return (JSVariable)element;
    }
    else if (element instanceof JSForInStatement) {
      return JSUtils.unparenthesize(((JSForInStatement)element).getVariableExpression());
    }
    else if (element instanceof JSReferenceExpression) {
      if (JSDestructuringUtil.parentIsDestructuringAssignmentLHS(((JSReferenceExpression)element)))
        return (JSElement)element;
    }
    return null;
  }

  //Returns the name of the leftmost reference in a qualifier chain, or an empty string if the chain does not start with a plain reference
  @NotNull
  static String getFirstQualifierName(@NotNull JSReferenceExpression expression) {
    PsiElement qualifier = expression.getQualifier();
    while (qualifier instanceof JSReferenceExpression) {
      expression = (JSReferenceExpression)qualifier;
      qualifier = expression.getQualifier();
    }
    // For a.b.c the loop stops at a, whose missing qualifier makes "a" the result. For this.x.y it
    // stops at x, whose qualifier is this, so "" is returned. A nameless start also gives ""
    // through notNullize.
    return qualifier == null ? StringUtil.notNullize(expression.getReferenceName()) : "";
  }
}
