/*
 * Feeds extra types, inferred from the call sites of a parameter, into a type processor for an
 * expression whose evaluated type came from a static-context parameter. The time limit for that
 * inference comes from a single options object chosen once at class load: a fixed limit in normal
 * runs and a mutable one in unit-test mode. A zero limit turns the whole step off, and tests raise
 * the limit through setEvaluationTimeout, which restores the old value when the given disposable
 * is disposed.
 */
package com.intellij.lang.javascript.psi.evaluation;

import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeEvaluationResult;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.JSEvaluationCache;
import com.intellij.lang.javascript.psi.resolve.JSTypeProcessor;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationResultElement;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSTypeImpl;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.Disposer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.TestOnly;

public final class JSUsageBasedEvaluator {
  
  /**
   * Source of the time budget, in milliseconds, handed to call-site inference; zero means the
   * inference is skipped.
   */
  private interface JSProcessUsageBasedTypeOptions {
    int getEvaluationTimeout();
  }
  
  /**
   * Picked once when the class loads, so switching test mode later has no effect; in unit-test
   * mode the mock starts at 0, which leaves usage-based inference off until a test calls
   * setEvaluationTimeout.
   */
  private static final JSProcessUsageBasedTypeOptions OPTIONS = ApplicationManager.getApplication().isUnitTestMode()
                                                                ? new MockJSProcessUsageBasedTypeOptions()
                                                                : new JSProcessUsageBasedTypeOptionsImpl();
  
  static final int TIMEOUT_MS = 200;

  public static void processUsageBasedTypes(@NotNull JSExpression expression, @NotNull JSTypeProcessor processor) {
    final int timeout = OPTIONS.getEvaluationTimeout();
    // Returns before any evaluation work, so with the test default nothing reaches the processor.
    if (timeout == 0) return;
    final JSTypeEvaluationResult type = JSEvaluationCache.getElementType(expression,
                                                                         new JSEvaluateContext(expression.getContainingFile(), false));
    if (type == null) return;

    for (JSEvaluationResultElement result : type.getResults()) {
      JSType additionalType = result.getAdditionalType();
      // Only results whose additional type is a JSTypeImpl whose source is a JSParameter and whose
      // context is STATIC are expanded; all other results are ignored here.
      if ((additionalType instanceof JSTypeImpl) &&
          additionalType.getSourceElement() instanceof JSParameter &&
          ((JSTypeImpl)additionalType).getJSContext() == JSContext.STATIC) {

        // Call-site inference for that parameter runs within the timeout; a null result is
        // skipped, so the processor only receives types that were actually found.
        final JSType type1 = JSParameterTypeInferrer.inferTypeFromCalls((JSParameter)additionalType.getSourceElement(), timeout);
        if (type1 != null) {
          // The result's own evaluate context is passed along, not the fresh context created for
          // the cache lookup above.
          processor.processAdditionalType(type1, result.getEvaluateContext());
        }
      }
    }
  }

  @TestOnly
  public static void setEvaluationTimeout(final int timeoutMs, @NotNull Disposable disposable) {
    // The cast only works in unit-test mode; in other runs OPTIONS holds the fixed-limit
    // implementation and the cast throws ClassCastException.
    final MockJSProcessUsageBasedTypeOptions option = (MockJSProcessUsageBasedTypeOptions)OPTIONS;
    final int previousTimeout = option.timeoutMs;
    option.timeoutMs = timeoutMs;
    // The previous value is captured before the write and put back when the disposable is
    // disposed, so a test's override lasts only for that disposable's lifetime.
    Disposer.register(disposable, new Disposable() {
      @Override
      public void dispose() {
        option.timeoutMs = previousTimeout;
      }
    });
  }

  private static final class JSProcessUsageBasedTypeOptionsImpl implements JSProcessUsageBasedTypeOptions {
    @Override
    public int getEvaluationTimeout() {
      return JSUsageBasedEvaluator.TIMEOUT_MS;
    }
  }

  private static final class MockJSProcessUsageBasedTypeOptions implements JSProcessUsageBasedTypeOptions {
    /**
     * Volatile so that a value set on the test thread is seen by whichever thread runs the
     * evaluation.
     */
    private volatile int timeoutMs = 0;
    @Override
    public int getEvaluationTimeout() {
      return timeoutMs;
    }
  }
}
