/*
 * Collects the interface members a class still has to implement and hands them to a subclass
 * through processMembers. The processor walks the class hierarchy, and execute acts only on
 * classes. For each class it runs one shared inner processor over the class's implemented
 * interfaces. That inner processor keeps functions and fields and feeds them into the sink that
 * createResultSink supplies. Once that sink reports results, they go to processMembers and the
 * walk stops. If it reports none, the walk goes on only for TypeScript classes.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.impl.ActionScriptClassBase;
import com.intellij.lang.javascript.psi.util.JSClassUtils;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class JSCollectMembersToImplementProcessor extends ResolveProcessor {
  private final boolean myProcessAll;
  /**
   * The processor and its sink are created on first use and then reused for every class this
   * instance visits, so all interfaces feed one sink.
   */
  private final NotNullLazyValue<SinkResolveProcessor<?>> myInterfacesProcessor = NotNullLazyValue.lazy(() -> createProcessor(createResultSink()));

  public JSCollectMembersToImplementProcessor(final PsiElement place, final boolean processAll) {
    super(null, place);
    myProcessAll = processAll;
    // The walk visits the hierarchy but not the members of each class, so execute receives classes
    // and gathers interface members itself.
    setToSkipClassDeclarationsOnce(true);
    setToProcessHierarchy(true);
    setToProcessMembers(false);
    setTypeContext(true);
  }

  @Override
  public boolean execute(@NotNull final PsiElement element, @NotNull final ResolveState state) {
    if (element instanceof JSClass jsClass) {
      // Returning false ends the whole walk, so a class that a subclass rejects also hides its
      // supertypes.
      if (!shouldProcessClass(jsClass)) return false;

      final SinkResolveProcessor<?> processor = myInterfacesProcessor.getValue();
      final Collection<JSClass> implicitlyImplemented =
        element instanceof ActionScriptClassBase ? ((ActionScriptClassBase)element).getImplicitlyDeclaredInterfaces() : Collections.emptyList();

      for (final JSClass jsInterface : jsClass.getImplementedInterfaces()) {
        if (!JSClassUtils.isAllowImplementation(jsInterface, place)) continue;
        // Interfaces that the class declares only implicitly are left out, as are those that
        // isAllowImplementation rejects for this place.
        if (!implicitlyImplemented.contains(jsInterface)) {
          final boolean toProcessNext =
            jsInterface.processDeclarations(processor, ResolveState.initial(), jsInterface, jsInterface);

          // Without processAll, the first interface whose processing returns false stops the rest;
          // with it, every allowed interface is scanned.
          if (!toProcessNext && !myProcessAll) break;
        }
      }

      final List<PsiElement> results = processor.getResults();

      // A null result list means the sink has nothing to offer, and the walk continues only for
      // TypeScript classes; any other dialect stops here.
      if (results != null) {
        processMembers(results);
        return false;
      }

      return DialectDetector.isTypeScript(jsClass);
    }
    // Elements that are not classes are passed over and do not end the walk.
    return true;
  }

  protected boolean shouldProcessClass(@NotNull JSClass jsClass) {
    return true;
  }

  @NotNull
  private SinkResolveProcessor<ResultSink> createProcessor(@NotNull ResultSink sink) {
    return new SinkResolveProcessor<ResultSink>(sink) {
      {
        setToProcessHierarchy(true);
        setToProcessActionScriptImplicits(false);
      }

      @Override
      public boolean execute(@NotNull PsiElement element, @NotNull ResolveState state) {
        // Only functions and fields are collected. Functions declared in the class named Object
        // and constructors are skipped, and returning true keeps the scan going without keeping
        // the element.
        if (element instanceof JSFunction) {
          final JSClass memberContainingClass = JSUtils.getMemberContainingClass(element);
          if (memberContainingClass != null && "Object".equals(memberContainingClass.getQualifiedName())) {
            return true;
          }
          if (((JSFunction)element).isConstructor()) return true;
        }
        else if (!(element instanceof JSField)) {
          return true;
        }

        // When the lookup starts inside a constructor, fields are not collected at all.
        if (place instanceof JSFunction && ((JSFunction)place).isConstructor() && element instanceof JSField) {
          // class Base {
          //   field : Some;
          // }
          //
          // class Derived extends Base {
          //   constructor() {
          //     this.field : Other;
          //   }
          // }
          // strange case
          return true;
        }
        return super.execute(element, state);
      }
    };
  }

  protected abstract void processMembers(final @NotNull List<? extends PsiElement> members);

  protected abstract @NotNull ResultSink createResultSink();
}
