package com.intellij.lang.javascript.inspection.dataflow;

import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.codeInsight.dataflow.DFAEngine;
import com.intellij.codeInsight.dataflow.DFALimitExceededException;
import com.intellij.codeInsight.dataflow.DfaInstance;
import com.intellij.codeInsight.dataflow.Semilattice;
import com.intellij.codeInsight.highlighting.ReadWriteAccessDetector.Access;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.frameworks.jsx.references.JSXResolveUtil;
import com.intellij.lang.javascript.index.JSSymbolUtil;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSBinaryExpression;
import com.intellij.lang.javascript.psi.JSConditionOwner;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSElvisOwner;
import com.intellij.lang.javascript.psi.JSExecutionScope;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSForInStatement;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSPrefixExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.JSXmlLiteralExpression;
import com.intellij.lang.javascript.psi.controlflow.JSControlFlowService;
import com.intellij.lang.javascript.psi.controlflow.instruction.JSConditionInstruction;
import com.intellij.lang.javascript.psi.controlflow.instruction.JSReadWriteInstruction;
import com.intellij.lang.javascript.psi.ecma6.impl.JSXXmlLiteralExpressionImpl;
import com.intellij.lang.javascript.psi.impl.JSFunctionBaseImpl;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.resolve.ImplicitJSVariableImpl;
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardUtil;
import com.intellij.lang.javascript.psi.util.JSDestructuringUtil;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.ArrayUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSControlFlowProcessor {
  public static final DefinedValuesInfo INITIAL = new DefinedValuesInfo();

  /**
   * Per-program-point analysis state: for each variable, the values written to it and read from
   * it, plus the variables that a preceding condition showed to be checked. Equality covers both
   * parts, so the engine can notice when a state changes.
   */
  private static final class DefinedValuesInfo {
    @Nullable Set<JSVariable> conditionalVariables;
    final @NotNull Map<JSVariable, JSVariableInfo> myVariableInfo;

    @Contract(pure = true)
    private DefinedValuesInfo(final @NotNull Map<JSVariable, JSVariableInfo> variableInfo) {
      myVariableInfo = variableInfo;
    }

    DefinedValuesInfo() {
      this(new HashMap<>());
    }

    /**
     * Deep copy: each JSVariableInfo and the conditional set are copied, so changes to the clone
     * do not leak into the original. The map is presized with one extra slot for a variable that
     * may be added next.
     */
    DefinedValuesInfo cloneState() {
      final Map<JSVariable, JSVariableInfo> variableInfo = new HashMap<>(myVariableInfo.size() + 1);
      myVariableInfo.forEach((var,varInfo)->variableInfo.put(var, varInfo.cloneState()));
      final var newDefinedValuesInfo = new DefinedValuesInfo(variableInfo);
      if (conditionalVariables != null) {
        newDefinedValuesInfo.conditionalVariables = new HashSet<>(conditionalVariables);
      }
      return newDefinedValuesInfo;
    }

    @Override
    public boolean equals(final Object o) {
      if (this == o) return true;
      if (!(o instanceof DefinedValuesInfo that)) return false;
      if (!myVariableInfo.equals(that.myVariableInfo)) {
        return false;
      }
      if (!Objects.equals(conditionalVariables, that.conditionalVariables)) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = myVariableInfo.hashCode();
      result = 31 * result + (conditionalVariables != null ? conditionalVariables.hashCode() : 0);
      return result;
    }
  }

  private final @NotNull Map<JSVariable, Set<JSExpression>> myResultVariablesWritten;
  private final Map<JSVariable, Set<JSExpression>> myResultVariablesOverwritten;
  private final Map<JSExpression, JSVariable> myVariablesReadWithoutInitialization;
  private final Set<? super JSVariable> myReadAtLeastOnce;
  private final Set<String> myVariablesReferencedInInners;
  private final Set<String> myVariablesWrittenInInners;

  public void processInstructions(final Instruction @NotNull [] instructions) {
    final Semilattice<DefinedValuesInfo> semilattice = new Semilattice<>() {
      @Override
      public DefinedValuesInfo join(final @NotNull List<DefinedValuesInfo> predInstructions) {
        if (predInstructions.isEmpty()) {
          return INITIAL;
        }
        if (predInstructions.size() == 1) {
          // A single predecessor's state is returned as is, without copying; fun() is responsible
          // for cloning before it mutates a state that is still shared.
          return predInstructions.get(0);
        }
        // Two or more predecessors are merged into a fresh object so that no incoming state is
        // modified by the join.
        DefinedValuesInfo info = new DefinedValuesInfo();
        mergeBranches(predInstructions, info);
        return info;
      }

      @Override
      public boolean eq(final @NotNull DefinedValuesInfo e1, final @NotNull DefinedValuesInfo e2) {
        return e1.equals(e2);
      }
    };

    final DfaInstance<DefinedValuesInfo> instance = new DfaInstance<>() {
      @Override
      public DefinedValuesInfo fun(DefinedValuesInfo info, Instruction instruction) {
        final var allPred = instruction.allPred();
        // copy the state when it may be shared with other instructions
        if (info == INITIAL) {
          // INITIAL is the shared state returned by initial() and by join() with no predecessors,
          // so it must never be mutated; each transfer starts from a private copy of it.
          info = info.cloneState();
        }
        else if (allPred.size() == 1) {
          final var singlePrev = allPred.iterator().next();
          if (singlePrev.allSucc().size() != 1) {
            info = info.cloneState();
          }
        }
        return processInstruction(instruction, JSControlFlowProcessor.this, info);
      }

      @Override
      public @NotNull DefinedValuesInfo initial() {
        return INITIAL;
      }
    };

    DFAEngine<DefinedValuesInfo> engine = new DFAEngine<>(instructions, instance, semilattice);
    try {
      final List<DefinedValuesInfo> infos = engine.performDFA();
      if (infos.isEmpty()) return;
      // Only the state after the last instruction is used, on the assumption that it is the exit
      // state of the scope and already contains every variable's accumulated reads and writes.
      final Map<JSVariable, JSVariableInfo> infoMap = infos.get(infos.size() - 1).myVariableInfo;

      for (var entry : infoMap.entrySet()) {
        Set<JSExpression> variablesWrittenResult = new HashSet<>();
        JSVariableInfo variableInfo = entry.getValue();
        final Set<JSExpression> writtenSet = variableInfo.getVariablesWritten();
        final Set<JSExpression> readSet = variableInfo.getVariablesRead();

        // A written value that appears in the read set was observed somewhere, so only values that
        // were never read are reported as written without use.
        for (JSExpression written : writtenSet) {
          if (!readSet.contains(written)) {
            variablesWrittenResult.add(written);
          }
        }
        myResultVariablesWritten.put(entry.getKey(), variablesWrittenResult);
        myResultVariablesOverwritten.put(entry.getKey(), variableInfo.getVariablesOverwritten());
      }
    } catch (DFALimitExceededException e) { /*nothing*/ }

  }

  public static void processControlFlow(final @NotNull JSExecutionScope element, final @NotNull JSControlFlowProcessor controlFlowProcessor)  {
    JSControlFlowService.JSControlFlow flow = JSControlFlowService.getService(element.getProject()).getControlFlow(element);
    Instruction[] instructions = flow.getInstructions();
    final var firstInstruction = ArrayUtil.getFirstElement(instructions);
    // An empty instruction list means there is no flow to analyse, so the result maps stay
    // untouched.
    if (firstInstruction == null) return;

    controlFlowProcessor.processInstructions(instructions);

  }

  public static @NotNull DefinedValuesInfo processInstruction(final @NotNull Instruction currentInstruction,
                                                             final @NotNull JSControlFlowProcessor controlFlowProcessor,
                                                             final @NotNull DefinedValuesInfo info) {
    final PsiElement element = currentInstruction.getElement();
    if (currentInstruction instanceof JSReadWriteInstruction) {
      final Access access = ((JSReadWriteInstruction)currentInstruction).getAccess();

      if (access == Access.Read && element instanceof JSExpression) {
        return controlFlowProcessor.valueRead((JSExpression)element, info);
      }
      else if (element instanceof JSForInStatement) {
        return processForInStatement(controlFlowProcessor, (JSForInStatement)element, access, info);
      }
      else if (element instanceof JSReferenceExpression) {
        return processJSReferenceExpression(controlFlowProcessor, (JSReferenceExpression)element, access, info);
      }
      else if (element instanceof JSAssignmentExpression) {
        return processJSAssignmentExpression(controlFlowProcessor, (JSAssignmentExpression)element, access, info);
      }
      else if (element instanceof JSDefinitionExpression) {
        return processJSDefinitionExpression(controlFlowProcessor, (JSDefinitionExpression)element, info);
      }
      else if (access == Access.Write && element instanceof JSVariable) {
        return processJSVariable(controlFlowProcessor, (JSVariable)element, info);
      }
    }
    else if (element instanceof JSFunction) {
      controlFlowProcessor.functionEncountered((JSFunction)element);
      return info;
    }
    else if (currentInstruction instanceof JSConditionInstruction) {
      boolean value = ((JSConditionInstruction)currentInstruction).getValue();
      // On the true edge the condition itself is recorded; on the false edge only a "!x" condition
      // is recorded, through its operand, because the false branch of "!x" is where x is truthy.
      final PsiElement elementForTrueValue = value ? element : element instanceof JSPrefixExpression &&
                                                                ((JSPrefixExpression)element).getOperationSign() == JSTokenTypes.EXCL
                                             ? ((JSPrefixExpression)element).getExpression() : null;

      if (elementForTrueValue != null) {
        return controlFlowProcessor.processConditionalTrueInstruction(elementForTrueValue, info);
      }
    }
    return info;
  }

  private static @NotNull DefinedValuesInfo processForInStatement(final @NotNull JSControlFlowProcessor processor,
                                                                 final @NotNull JSForInStatement element,
                                                                 final @NotNull Access access,
                                                                 final @NotNull DefinedValuesInfo info) {
    if (access != Access.Write) {
      return info;
    }
    JSExpression expression = element.getVariableExpression();
    if (expression instanceof JSReferenceExpression) {
      return processJSReferenceExpression(processor, (JSReferenceExpression)expression, access, info);
    }
    return info;
  }

  private static @NotNull DefinedValuesInfo processJSDefinitionExpression(final @NotNull JSControlFlowProcessor controlFlowProcessor,
                                                                          final @NotNull JSDefinitionExpression element,
                                                                          final @NotNull DefinedValuesInfo info) {
    JSExpression expression = element.getExpression();
    if (expression == null) return info;
    PsiElement parent = element.getParent();

    if (parent instanceof JSForInStatement) {
      JSExpression collectionExpression = ((JSForInStatement)parent).getCollectionExpression();
      if (collectionExpression != null) {
        return controlFlowProcessor.valueWritten(expression, collectionExpression, info);
      }
    }
    return info;
  }

  private static DefinedValuesInfo processJSReferenceExpression(final @NotNull JSControlFlowProcessor controlFlowProcessor,
                                                        final @NotNull JSReferenceExpression node,
                                                        final @NotNull Access access,
                                                        final @NotNull DefinedValuesInfo info) {
    PsiElement parent = node.getParent();
    if (parent instanceof JSForInStatement &&
        (((JSForInStatement)parent).getVariableExpression() == node)) {
      return controlFlowProcessor.valueWritten(node, ((JSForInStatement)parent).getCollectionExpression(), info);
    }
    if (access == Access.Write) {
      // For a destructuring target the written value is the destructuring source; otherwise the
      // reference itself stands as the written value.
      JSExpression initializer = JSDestructuringUtil.getDestructuringAssignmentSource(node);
      return controlFlowProcessor.valueWritten(node, initializer != null ? initializer :
                                               (JSExpression)node.getReference(), info);
    }

    // A compound update such as "x += 1" reads the old value first, so that value counts as used
    // before the new write can mark it overwritten.
    if (access == Access.ReadWrite) {
      final var newInfo = controlFlowProcessor.valueRead(node, info);
      return controlFlowProcessor.valueWritten(node, (JSExpression)node.getReference(), newInfo);
    }
    return info;
  }

  private static @NotNull DefinedValuesInfo processJSVariable(final @NotNull JSControlFlowProcessor processor,
                                                      final @NotNull JSVariable element,
                                                      final @NotNull DefinedValuesInfo info) {
    final PsiElement identifier = element.getNameIdentifier();
    JSExpression initializer = element.getInitializer();
    if (initializer != null) {
      if (identifier != null) {
        return processor.valueWritten(element, initializer, info);
      }
    }
    else {
      // A variable without its own initializer may get its value from an enclosing destructuring
      // pattern, or from the collection of an enclosing for-in/for-of declaration.
      initializer = JSDestructuringUtil.getNearestDestructuringInitializer(element);

      if (initializer != null) {
        return processor.valueWritten(element, initializer, info);
      }
      else {
        PsiElement varStatement = JSDestructuringUtil.getParentSkippingDestructuring(element);
        PsiElement parent = varStatement != null ? varStatement.getParent() : null;

        if (parent instanceof JSForInStatement && ((JSForInStatement)parent).getVarDeclaration() == varStatement) {
          JSExpression collectionExpression = ((JSForInStatement)parent).getCollectionExpression();
          if (collectionExpression != null) {
            return processor.valueWritten(element, collectionExpression, info);
          }
        }
      }
    }
    // Passing null resets the variable's record, so a declaration with no value clears earlier
    // writes instead of adding one.
    return processor.valueWritten(element, null, info);
  }

  private static @NotNull DefinedValuesInfo processJSAssignmentExpression(final @NotNull JSControlFlowProcessor controlFlowProcessor,
                                                        final @NotNull JSAssignmentExpression element,
                                                        final @NotNull Access access,
                                                        final @NotNull DefinedValuesInfo info) {
    JSDefinitionExpression definitionExpression = element.getDefinitionExpression();
    if (definitionExpression == null) return info;
    final var initializerExpression = JSTypeGuardUtil.getInitializerExpression(element);
    JSExpression expression = definitionExpression.getExpression();
    if (expression == null) return info;
    if (access == Access.Write) {
      return controlFlowProcessor.valueWritten(expression, initializerExpression, info);
    }
    if (access == Access.ReadWrite) {
      // The read comes before the write for the same reason as in processJSReferenceExpression:
      // the previous value of "x op= y" is used.
      final var newInfo = controlFlowProcessor.valueRead(expression, info);
      return controlFlowProcessor.valueWritten(expression, initializerExpression, newInfo);
    }
    return info;
  }

  public JSControlFlowProcessor(final @NotNull Map<JSVariable, Set<JSExpression>> variablesWritten,
                                final @NotNull Map<JSExpression, JSVariable> variablesReadWithoutInitialization,
                                final @NotNull Set<? super JSVariable> readAtLeastOnce,
                                final @NotNull Set<String> variablesReferencedInInners,
                                final @NotNull Set<String> variablesWrittenInInners,
                                final @NotNull Map<JSVariable, Set<JSExpression>> valuesOverwritten) {
    myResultVariablesWritten = variablesWritten;

    myVariablesReadWithoutInitialization = variablesReadWithoutInitialization;
    myReadAtLeastOnce = readAtLeastOnce;
    myVariablesReferencedInInners = variablesReferencedInInners;
    myVariablesWrittenInInners = variablesWrittenInInners;
    myResultVariablesOverwritten = valuesOverwritten;
  }

  public @NotNull DefinedValuesInfo valueRead(final @Nullable JSExpression expression, final @NotNull DefinedValuesInfo info) {
    // Only unqualified references are tracked; a member access such as "a.x" is not a local
    // variable read.
    if (expression instanceof JSReferenceExpression && ((JSReferenceExpression)expression).getQualifier() == null) {
      return valueRead(expression, ((JSReferenceExpression)expression).resolve(), info);
    }
    else if (expression instanceof JSXXmlLiteralExpressionImpl) {
      final PsiPolyVariantReference reference = JSXResolveUtil.getTopLevelReference((JSXmlLiteralExpression)expression);

      if (reference != null) {
        return valueRead(expression, reference.resolve(), info);
      }
    }
    return info;
  }

  public @NotNull DefinedValuesInfo processConditionalTrueInstruction(final @Nullable PsiElement expression,
                                                                      final @NotNull DefinedValuesInfo info) {
    PsiElement resultExpression = expression;

    // For "typeof x == ..." and "... === typeof x", the narrowed variable is x inside the typeof.
    // For other equality comparisons the whole binary expression is kept, and it is then dropped
    // by the reference check below.
    if (expression instanceof JSBinaryExpression) {
      JSExpression possibleTypeOf = ((JSBinaryExpression)expression).getLOperand();
      IElementType binaryOperation = ((JSBinaryExpression)expression).getOperationSign();

      if (!JSTokenTypes.EQUALITY_OPERATIONS.contains(binaryOperation)) {
        return info;
      }
      if (!(possibleTypeOf instanceof JSPrefixExpression)) {
        possibleTypeOf = ((JSBinaryExpression)expression).getROperand();

        if (!(possibleTypeOf instanceof JSPrefixExpression)) {
          return info;
        }
      }

      IElementType sign = ((JSPrefixExpression)possibleTypeOf).getOperationSign();
      if (sign == JSTokenTypes.TYPEOF_KEYWORD) {
        JSExpression typeOfExpression = JSUtils.unparenthesize(((JSPrefixExpression)possibleTypeOf).getExpression());
        if (typeOfExpression instanceof JSReferenceExpression) {
          resultExpression = typeOfExpression;
        }
      }
    }

    if (!(resultExpression instanceof JSReferenceExpression)) {
      return info;
    }

    final PsiElement resolved = ((JSReferenceExpression)resultExpression).resolve();
    if (!(resolved instanceof JSVariable)) return info;
    // The state is cloned before the variable is added to the set, because the incoming state may
    // be shared with the other branch of the condition.
    final DefinedValuesInfo newInfo = info.cloneState();

    if (newInfo.conditionalVariables == null) {
      newInfo.conditionalVariables = new HashSet<>(1);
    }
    newInfo.conditionalVariables.add((JSVariable)resolved);
    return newInfo;
  }

  public @NotNull DefinedValuesInfo valueRead(final @NotNull JSExpression reference,
                                              final @Nullable PsiElement resolve,
                                              final @NotNull DefinedValuesInfo info) {
    // Implicit variables are skipped. Parameters and ambient declarations count as initialized
    // even when no write has been seen.
    if (resolve instanceof JSVariable && !(resolve instanceof ImplicitJSVariableImpl)) {
      boolean readSomething = (resolve instanceof JSParameter || TypeScriptPsiUtil.isAmbientDeclaration((JSVariable)resolve));
      JSVariableInfo variableInfo = info.myVariableInfo.get((JSVariable)resolve);

      if (variableInfo != null) {
        Set<JSExpression> written = variableInfo.getVariablesWritten();
        // Every value that may currently be in the variable is marked as read, so none of those
        // writes is later reported as unused or overwritten.
        variableInfo.addReads(written);

        if (!written.isEmpty()) {
          readSomething = true;
        }
      }
      if (info.conditionalVariables != null && info.conditionalVariables.contains((JSVariable)resolve)) {
        readSomething = true;
      }

      // A read that merely tests the variable, such as "!x", "typeof x", "x && ..", "x ==
      // undefined" or "x ?? ..", is not reported as a read before initialization.
      if (!readSomething && isReadInConditional(reference)) {
        readSomething = true;
      }

      if (!readSomething && info.conditionalVariables != null && info.conditionalVariables.contains((JSVariable)resolve)) {
        readSomething = true;
      }

      if (!readSomething) {
        myVariablesReadWithoutInitialization.put(reference, (JSVariable)resolve);
      }
      // The variable is recorded as read even when the read is reported as uninitialized.
      myReadAtLeastOnce.add((JSVariable)resolve);
    }
    return info;
  }

  public void functionEncountered(JSFunction function) {
    ((JSFunctionBaseImpl)function).addReferencedExternalNames(myVariablesReferencedInInners);
    ((JSFunctionBaseImpl)function).addWrittenExternalNames(myVariablesWrittenInInners);
  }

  /**
   * Merges the states of several predecessors into branch. Reads and writes are unioned, so a
   * value counts as read if any path read it. The overwritten sets are intersected, so a value
   * stays overwritten only if every path that tracks the variable overwrote it. A variable known
   * on only one path is taken as a copy of that path's record.
   */
  public void mergeBranches(final @NotNull List<DefinedValuesInfo> merge, final @NotNull DefinedValuesInfo branch) {
    assert merge.size() > 1;
    Map<JSVariable, JSVariableInfo> result = branch.myVariableInfo;

    for (int i = merge.size() - 1; i >= 0; --i) {
      DefinedValuesInfo info = merge.get(i);

      for (var entry : info.myVariableInfo.entrySet()) {
        JSVariable variable = entry.getKey();
        JSVariableInfo value = entry.getValue();
        JSVariableInfo varInfo = result.get(variable);

        if (varInfo == null) {
          result.put(variable, value.cloneState());
          continue;
        }

        varInfo.addReads(value.getVariablesRead());
        varInfo.addWrites(value.getVariablesWritten());
        varInfo.intersectOverwrittenWith(value.getVariablesOverwritten());
      }
    }
  }

  public @NotNull DefinedValuesInfo valueWritten(final @NotNull JSElement element,
                                                 final @Nullable JSExpression rOperand,
                                                 final @NotNull DefinedValuesInfo info) {
    JSVariable var = null;

    if (element instanceof JSReferenceExpression && ((JSReferenceExpression)element).getQualifier() == null) {
      final PsiElement resolve = ((JSReferenceExpression)element).resolve();
      if (resolve instanceof JSVariable) {
        var = (JSVariable)resolve;
      }
    }
    else if (element instanceof JSVariable) {
      var = (JSVariable)element;
    }
    if (var == null) return info;
    if (rOperand == null) {
      info.myVariableInfo.put(var, new JSVariableInfo());
      return info;
    }
    final Map<JSVariable, JSVariableInfo> infoMap = info.myVariableInfo;
    JSVariableInfo variableInfo = infoMap.get(var);

    if (variableInfo == null) {
      infoMap.put(var, new JSVariableInfo());
      variableInfo = infoMap.get(var);
    }

    Set<JSExpression> valueWritten = variableInfo.getVariablesWritten();
    // Writing the same expression again, as on another loop iteration, changes nothing. Returning
    // early keeps the overwritten set stable, which helps the iteration reach a fixed point.
    if (valueWritten.contains(rOperand)) {
      return info;
    }

    Set<JSExpression> valueRead = variableInfo.getVariablesRead();

    // Each earlier value that was never read is now lost, so it is marked overwritten. For
    // example, in "x = 1; x = 2;" with no read between them, the value 1 is marked overwritten.
    for (JSExpression expression : valueWritten) {
      if (!valueRead.contains(expression)) {
        variableInfo.addOverwritten(expression);
      }
    }
    variableInfo.addWrite(rOperand);
    return info;
  }

  /**
   * Reports whether the reference only tests the variable (negation, typeof, logical operators,
   * comparison with undefined, the elvis form, or a statement condition), so reading it possibly
   * uninitialized is intended.
   */
  private static boolean isReadInConditional(final @NotNull JSExpression reference) {
    PsiElement parent = JSPsiImplUtils.getNonParenthesizeParent(reference);

    if (parent instanceof JSPrefixExpression) {
      IElementType sign = ((JSPrefixExpression)parent).getOperationSign();
      if (sign == JSTokenTypes.EXCL || sign == JSTokenTypes.TYPEOF_KEYWORD) return true;
    }

    if (isConditionOfBlock(reference, parent)) {
      return true;
    }
    if (parent instanceof JSBinaryExpression) {
      IElementType sign = ((JSBinaryExpression)parent).getOperationSign();
      if (sign == JSTokenTypes.ANDAND || sign == JSTokenTypes.OROR) return true;

      if (JSTokenTypes.EQUALITY_OPERATIONS.contains(sign)
          && (reference == ((JSBinaryExpression)parent).getROperand()
              && JSSymbolUtil.isUndefinedExpression(((JSBinaryExpression)parent).getLOperand())
              || reference == ((JSBinaryExpression)parent).getLOperand()
                 && JSSymbolUtil.isUndefinedExpression(((JSBinaryExpression)parent).getROperand()))) {
        return true;
      }
    }
    if (parent instanceof JSElvisOwner && ((JSElvisOwner)parent).isElvis()) {
      return true;
    }
    return false;
  }

  /**
   * Identity comparison: only the condition expression itself counts, not an expression nested
   * inside it.
   */
  @Contract("_, null -> false")
  private static boolean isConditionOfBlock(JSExpression key, PsiElement parent) {
    return parent instanceof JSConditionOwner && key == ((JSConditionOwner)parent).getCondition();
  }
}
