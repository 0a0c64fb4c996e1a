/*
 * Runs the inline refactoring for JavaScript-family code, replacing uses of a function or variable
 * with its body or value. inlineElement first maps the caret element to the declaration to inline.
 * prepareInlineElement then builds a Settings object, which holds a lazily searched usage
 * collection that later steps reuse. Unless suppressed, an options dialog chooses between inlining
 * one reference and inlining all of them. An Inliner made by createInliner checks every reference
 * for conflicts before any edit. Inside one write command it then inlines each usage from the
 * deepest and rightmost first, optimizes imports in touched files, and deletes the definition when
 * all usages were inlined, publishing refactoring start and done events around the edits.
 */
package com.intellij.lang.javascript.refactoring.inline;

import com.intellij.codeInsight.TargetElementUtil;
import com.intellij.codeInsight.highlighting.ReadWriteAccessDetector;
import com.intellij.lang.Language;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclarationPart;
import com.intellij.lang.ecmascript6.psi.ES6Property;
import com.intellij.lang.ecmascript6.psi.impl.ES6CreateImportUtil;
import com.intellij.lang.ecmascript6.refactoring.ES6ReferenceExpressionsInfo;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.lang.javascript.findUsages.JSReadWriteAccessDetector;
import com.intellij.lang.javascript.presentable.Capitalization;
import com.intellij.lang.javascript.presentable.JSNamedElementPresenter;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSDestructuringShorthandedProperty;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSSourceElement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.JSXmlLiteralExpression;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.impl.JSTextReference;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.lang.javascript.refactoring.FormatFixer;
import com.intellij.lang.javascript.refactoring.JSRefactoringSettings;
import com.intellij.lang.javascript.refactoring.JSVisibilityUtil;
import com.intellij.lang.javascript.refactoring.util.JSRefactoringConflictsUtil;
import com.intellij.lang.javascript.refactoring.util.JSRefactoringUtil;
import com.intellij.lang.refactoring.InlineActionHandler;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.BaseRefactoringProcessor;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.inline.GenericInlineHandler;
import com.intellij.refactoring.inline.InlineOptionsDialog;
import com.intellij.refactoring.listeners.RefactoringEventData;
import com.intellij.refactoring.listeners.RefactoringEventListener;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Entry point for the inline action; unsupported element kinds pass canInlineElement but are
 * dropped later, when getSettingsForElement or createInliner return null and inlineElement quietly
 * returns.
 */
public class JSInlineHandler extends InlineActionHandler {
  /**
   * When true, prepareInlineElement returns its settings without the options dialog. The starting
   * choice in Settings then applies: only the caret reference when invoked on a reference,
   * otherwise all usages.
   */
  private final boolean mySuppressDialog;

  public JSInlineHandler(boolean suppressDialog) {
    mySuppressDialog = suppressDialog;
  }

  /**
   * The default handler shows the options dialog outside unit-test mode.
   */
  public JSInlineHandler() {
    this(false);
  }

  @Override
  public boolean isEnabledForLanguage(final Language l) {
    // isKindOf also accepts any language whose base-language chain reaches the JavaScript
    // language, so dialects are handled by the same handler.
    return l.isKindOf(JavascriptLanguage.INSTANCE);
  }

  @Override
  public boolean canInlineElement(final PsiElement element) {
    return element instanceof JSElement;
  }

  @NotNull
  @NonNls
  private static String getRefactoringId(@NotNull Inliner inliner) {
    // The id keys both the undo registration and the refactoring events, so listeners can tell
    // function inlining, TypeScript type inlining and the generic case apart.
    if (inliner instanceof JSFunctionInliner) {
      return "refactoring.javascript.inline.method";
    }
    else if (inliner instanceof TypescriptTypeInliner) {
      return "refactoring.typescript.inline.type";
    }
    else {
      return "refactoring.javascript.inline";
    }
  }

  @Override
  public void inlineElement(final Project project, final Editor editor, final PsiElement originalElement) {
    // With no editor there is no caret reference. adjustElementToInline then skips its
    // destructuring case, and the run counts as invoked on the declaration itself.
    PsiReference invocationReference = editor != null ? TargetElementUtil.findReference(editor) : null;
    final PsiElement elementToInline = adjustElementToInline(originalElement, invocationReference);

    // Null covers every early stop: a rejected constructor call, an unsupported element, no
    // usages, a JSX usage, or a cancelled dialog.
    final Settings settings = prepareInlineElement(elementToInline, editor, invocationReference);
    if (settings == null) {
      return;
    }

    final Inliner inliner = createInliner(settings, elementToInline);
    if (inliner == null) {
      return;
    }

    // In this-only mode just the caret reference is processed. Otherwise getUsages forces the lazy
    // search, or reuses its result if prepareInlineElement already counted occurrences.
    final Collection<? extends PsiReference> refs = settings.isOnlyOneReferenceToInline()
                                              ? Collections.singleton(invocationReference)
                                              : settings.getUsages();

    // All references are checked before anything changes. processConflicts returns false when the
    // user declines to go on, so a refused conflict leaves the code untouched.
    final MultiMap<PsiElement, String> conflicts = new MultiMap<>();
    for (PsiReference reference : refs) {
      inliner.checkConflicts(reference, conflicts);
    }
    if (!BaseRefactoringProcessor.processConflicts(project, conflicts)) return;

    List<PsiElement> toCheckForReadonly = ContainerUtil.mapNotNull(refs, PsiReference::getElement);
    // Stops before writing if any file holding a usage is read-only and cannot be made writable.
    if (!CommonRefactoringUtil.checkReadOnlyStatusRecursively(project, toCheckForReadonly, true)) return;

    final String name = elementToInline instanceof PsiNamedElement ? ((PsiNamedElement)elementToInline).getName() : "element";
    // The smart pointer keeps track of the declaration while usages are rewritten, so it can still
    // be found for removal and for the done event.
    final SmartPsiElementPointer<PsiElement> pointer = SmartPointerManager.createPointer(elementToInline);

    WriteCommandAction.runWriteCommandAction(project, RefactoringBundle.message("inline.command", name), null, () -> {
      final String refactoringId = getRefactoringId(inliner);
      try {
        JSRefactoringUtil.registerRefactoringUndo(project, refactoringId);
        // Depth-first, right-to-left order processes inner and later references first, so
        // replacing one usage does not disturb the positions of those still waiting.
        PsiReference[] sortedRefs = GenericInlineHandler.sortDepthFirstRightLeftOrder(refs);

        // A set keeps each file once, however many of its usages were inlined.
        Set<PsiFile> filesToOptimizeImports = new HashSet<>();

        List<UsageInfo> usages = ContainerUtil.map(sortedRefs, UsageInfo::new);
        // The start event carries the original element and every usage, published before any edit
        // so listeners see the unchanged code.
        beforeInvoke(project, elementToInline, usages, refactoringId);
        for (final UsageInfo usage : usages) {
          // inlineUsage returns null for self references, for elements that are not reference
          // expressions, and for failed inlining; such usages add no file for import optimization.
          PsiElement elem = inliner.inlineUsage(usage);
          if (elem != null) {
            filesToOptimizeImports.add(elem.getContainingFile());
          }
        }
        for (PsiFile file : filesToOptimizeImports) {
          ES6CreateImportUtil.optimizeImports(file);
        }

        // The definition is deleted only in inline-all mode. The editor document is committed
        // first so the PSI matches the text after the usages were rewritten.
        if (!settings.isOnlyOneReferenceToInline()) {
          if (editor != null) PsiDocumentManager.getInstance(project).commitDocument(editor.getDocument());
          PsiElement element = pointer.getElement();
          // If the pointer no longer resolves, the declaration is gone already and nothing is
          // deleted.
          if (element != null) {
            inliner.removeDefinition(element);
          }
        }
      }
      finally {
        // Running in finally pairs every refactoringStarted with a refactoringDone, even when an
        // inliner throws.
        afterInvoke(project, pointer, refactoringId);
      }
    }, PsiFile.EMPTY_ARRAY);
  }

  /**
   * Announces the refactoring on the project message bus, synchronously, to every
   * RefactoringEventListener.
   */
  private static void beforeInvoke(@NotNull Project project,
                                   @NotNull PsiElement elementToInline,
                                   @NotNull List<? extends UsageInfo> usages,
                                   @NotNull String refactoringId) {
    RefactoringEventData beforeData = new RefactoringEventData();
    beforeData.addElement(elementToInline);
    beforeData.addUsages(usages);
    project.getMessageBus().syncPublisher(RefactoringEventListener.REFACTORING_EVENT_TOPIC).refactoringStarted(refactoringId, beforeData);
  }

  /**
   * Publishes the done event with the element the pointer now resolves to; after a removed
   * definition that is null.
   */
  private static void afterInvoke(@NotNull Project project,
                                  @NotNull SmartPsiElementPointer<PsiElement> pointer,
                                  @NotNull String refactoringId) {
    RefactoringEventData afterData = new RefactoringEventData();
    afterData.addElement(pointer.getElement());
    project.getMessageBus().syncPublisher(RefactoringEventListener.REFACTORING_EVENT_TOPIC).refactoringDone(refactoringId, afterData);
  }

  /**
   * Maps the element under the caret to the declaration that is inlined. A shorthand property {x}
   * whose value resolves to a named element becomes that element, for example the variable x. A
   * TypeScript function becomes the result of TypeScriptPsiUtil.getLastOverload, whichever
   * signature was picked. Otherwise the element is returned as it is.
   */
  @NotNull
  private static PsiElement adjustElementToInline(@NotNull PsiElement originalElement, PsiReference invocationReference) {
    // a shorthand property stands for the variable it refers to
    if (originalElement instanceof ES6Property && ((ES6Property)originalElement).isShorthanded()) {
      JSExpression value = ((ES6Property)originalElement).getValue();
      if (value instanceof JSReferenceExpression) {
        PsiElement element = ((JSReferenceExpression)value).resolve();
        if (element instanceof JSNamedElement) {
          return element;
        }
      }
    }
    if (originalElement instanceof TypeScriptFunction) {
      return TypeScriptPsiUtil.getLastOverload((TypeScriptFunction)originalElement);
    }

    // Covers a property reached from a destructuring shorthand: with const {a} = obj and the caret
    // on the reference {a}, the destructured variable a is inlined instead of the property.
    if (originalElement instanceof JSProperty && invocationReference != null) {
      PsiElement referenceElement = invocationReference.getElement();
      if (referenceElement instanceof JSDestructuringShorthandedProperty) {
        JSVariable destructuringElement = ((JSDestructuringShorthandedProperty)referenceElement).getDestructuringElement();
        if (destructuringElement != null) return destructuringElement;
      }
    }
    return originalElement;
  }

  /**
   * Returns the settings to use, or null to stop. Element-specific checks in getSettingsForElement
   * run before the usage search, so a refused element costs no search. Unused elements and JSX
   * usages are reported as error hints. Unit-test mode and mySuppressDialog skip the dialog;
   * otherwise OK stores the one-reference choice and cancel yields null.
   */
  @Nullable
  protected final Settings prepareInlineElement(@NotNull final PsiElement elementToInline,
                                         final Editor editor,
                                         @Nullable PsiReference invocationReference) {
    NotNullLazyValue<Collection<PsiReference>> deferredUsages = getDeferredUsagesForElement(elementToInline);
    Settings settings = getSettingsForElement(elementToInline, editor, invocationReference, deferredUsages);
    if (settings == null) return null;

    // First access runs the cancellable search under a modal progress; a cancel surfaces as
    // ProcessCanceledException and aborts the action.
    int occurences = deferredUsages.getValue().size();

    if (occurences == 0) {
      JSNamedElementPresenter presentation = new JSNamedElementPresenter(elementToInline, Capitalization.UpperCase);
      showErrorHint(elementToInline, editor, JavaScriptBundle.message("javascript.inline.element.is.not.used", presentation.describeWithShortName()));

      return null;
    }

    // One usage inside a JSX literal blocks the whole refactoring, even when only the caret
    // reference would be inlined.
    boolean usedInJsx = ContainerUtil.find(deferredUsages.getValue(), (i) -> i.getElement() instanceof JSXmlLiteralExpression) != null;
    if (usedInJsx) {
      showErrorHint(elementToInline, editor, JavaScriptBundle.message("javascript.refactoring.cannot.inline.jsx.usage"));

      return null;
    }

    if (ApplicationManager.getApplication().isUnitTestMode()) {
      return settings;
    }

    if (mySuppressDialog) return settings;
    JSNamedElementPresenter elementPresenter = new JSNamedElementPresenter(elementToInline, Capitalization.EachWordUpperCase);
    String title = JavaScriptBundle.message("javascript.refactoring.inline.dialog.title", elementPresenter.describeElementKind());
    String type = new JSNamedElementPresenter(elementToInline).describeElementKind();
    // The count is pluralized in the radio text; 3 usages read "3 occurrences" and 1 reads "1
    // occurrence".
    String inlineAllText = JavaScriptBundle
        .message("javascript.refactoring.inline.all.message",
                 type,
                 occurences +
                 " " +
                 StringUtil
                   .pluralize("occurrence", occurences));
    String inlineThisOnlyText = JavaScriptBundle.message("javascript.refactoring.inline.this.only", type);
    JSInlineOptionsDialog dialog = new JSInlineOptionsDialog(elementToInline, title, inlineAllText, inlineThisOnlyText, elementPresenter.describeWithShortName(), settings.isInvokedOnReference());
    // showAndGet is true only on OK; doAction has then stored the radio choice, which is copied
    // into the settings.
    if (dialog.showAndGet()) {
      settings.setOneRefToInline(dialog.isInlineThisOnly());
      return settings;
    }
    return null;
  }

  @Nullable
  protected Settings getSettingsForElement(@NotNull PsiElement elementToInline,
                                    Editor editor,
                                    @Nullable PsiReference invocationReference,
                                    NotNullLazyValue<Collection<PsiReference>> usages) {
    // A class reference that is the callee of a call expression counts as an attempt to inline a
    // constructor, which is refused with a message.
    if (elementToInline instanceof JSClass && invocationReference != null && invocationReference.getElement() instanceof JSReferenceExpression &&
        invocationReference.getElement().getParent() instanceof JSCallExpression) {
      JSFunctionInliner.inlineFunctionProblem(JavaScriptBundle.message("javascript.refactoring.cannot.inline.constructor"), editor, elementToInline.getProject());
      return null;
    }

    // invokedOnReference is false with no caret reference, or when the reference is a self
    // reference from the declaration's own name. A reference of another kind counts as invoked on
    // a reference.
    boolean invokedOnReference = invocationReference != null &&
                                 (!(invocationReference instanceof JSReferenceExpression) ||
                                  !JSResolveUtil.isSelfReference((JSReferenceExpression)invocationReference));

    // The function check runs before the variable check. Any element for which getPossibleFunction
    // yields a function is handled as a function, even a JSVariable.
    JSFunction function = JSPsiImplUtils.getPossibleFunction(elementToInline);
    if (function != null) {
      return JSFunctionInliner.handleFunction(function, editor, invokedOnReference, usages);
    }
    if (elementToInline instanceof JSVariable) {
      return JSVarOrFieldInliner.handleVariable((JSVariable)elementToInline, editor, invocationReference, usages, invokedOnReference);
    }
    return null;
  }

  /**
   * The search runs at most once, on the first getValue call. It runs under a modal, cancellable
   * progress, with the use scope read inside a read action.
   */
  @NotNull
  private static NotNullLazyValue<Collection<PsiReference>> getDeferredUsagesForElement(@NotNull final PsiElement element) {
    return NotNullLazyValue.lazy(() -> {
      final Collection<PsiReference> references = new ArrayList<>();

      boolean allOk = ProgressManager.getInstance().runProcessWithProgressSynchronously(
        () -> {
          SearchScope scope = ReadAction.compute(() -> element.getUseScope());
          ReferencesSearch.search(element, scope).forEach(r -> {
            // skip references that belong to the declaration itself
            if (r.getElement().getParent() != element && isInlinableReference(r)) {
              references.add(r);
            }
            // Returning true keeps the search going over every reference in scope.
            return true;
          });
        }, JavaScriptBundle.message("javascript.refactoring.searching.usages"), true, element.getProject());
      // A cancelled progress turns into ProcessCanceledException, so callers never see a partial
      // usage list.
      if (!allOk) throw new ProcessCanceledException();
      return references;
    });
  }

  static void showErrorHint(final @NotNull PsiElement element, @Nullable final Editor editor, final @NotNull @NlsContexts.DialogMessage String message) {
    CommonRefactoringUtil.showErrorHint(element.getProject(), editor, message, RefactoringBundle.message("inline.title"), null);
  }

  /**
   * Soft JSTextReference instances and import or export specifiers are not usages to rewrite. They
   * are left untouched and do not count toward the occurrence total.
   */
  public static boolean isInlinableReference(PsiReference r) {
    return !(r instanceof JSTextReference && r.isSoft()) &&
           !(r.getElement() instanceof ES6ImportExportDeclarationPart);
  }

  /**
   * Uses the same order as getSettingsForElement. For a variable the settings are cast to
   * JSVarOrFieldInliner.MySettings, so they must come from handleVariable.
   */
  @Nullable
  protected Inliner createInliner(@NotNull Settings settings, @NotNull PsiElement elementToInline) {
    JSFunction function = JSPsiImplUtils.getPossibleFunction(elementToInline);
    if (function != null) {
      return new JSFunctionInliner(elementToInline, function);
    } else if (elementToInline instanceof JSVariable) {
      return new JSVarOrFieldInliner((JSVariable)elementToInline, (JSVarOrFieldInliner.MySettings)settings);
    }
    return null;
  }

  /**
   * Carries the user's choice and the shared lazy usage list from preparation to execution; the
   * one-reference flag starts equal to invokedOnReference until the dialog changes it.
   */
  protected static class Settings {
    private boolean myOneRefToInline;
    private final boolean myInvokedOnReference;
    private final NotNullLazyValue<Collection<PsiReference>> myDeferredUsages;

    public Settings(NotNullLazyValue<Collection<PsiReference>> deferredUsages, boolean invokedOnReference) {
      myDeferredUsages = deferredUsages;
      myInvokedOnReference = invokedOnReference;
      myOneRefToInline = invokedOnReference;
    }

    public boolean isOnlyOneReferenceToInline() {
      return myOneRefToInline;
    }

    public void setOneRefToInline(boolean oneRefToInline) {
      myOneRefToInline = oneRefToInline;
    }

    @NotNull
    public Collection<PsiReference> getUsages() {
      // Forces the lazy search if it has not run yet; later calls return the same collection.
      return myDeferredUsages.getValue();
    }

    public boolean isInvokedOnReference() {
      return myInvokedOnReference;
    }
  }

  /**
   * Adds no conflicts when the usage lies in the member's own module. Otherwise it validates the
   * referenced expressions with a predicate that is true for elements inside the member, the
   * member itself included, since the ancestor check is not strict.
   */
  static void checkES6ModuleConflicts(@NotNull ES6ReferenceExpressionsInfo info,
                                      @NotNull JSQualifiedNamedElement member,
                                      @Nullable PsiElement usageModule, @NotNull MultiMap<PsiElement, String> conflicts) {
    if (usageModule == ES6PsiUtil.findExternalModule(member)) return;
    ES6ReferenceExpressionsInfo.addValidations(info, member, element -> PsiTreeUtil.isAncestor(member, element, false) , conflicts);
  }

  /**
   * Base for rewriting one kind of declaration. Its module and reference info are captured at
   * construction, before any usage is edited.
   */
  abstract  static class Inliner {
    @NotNull
    private final PsiElement myDeclaration;
    @NotNull
    private final ES6ReferenceExpressionsInfo myReferenceExpressionsInfo;
    @Nullable
    private final PsiElement myDeclarationModule;

    protected Inliner(@NotNull PsiElement declaration) {
      myDeclaration = declaration;
      myDeclarationModule = ES6PsiUtil.findExternalModule(myDeclaration);
      // Computed once from the declaration; getReferenceExpressionsInfo hands this same object to
      // every usage unless a subclass overrides it.
      myReferenceExpressionsInfo = ES6ReferenceExpressionsInfo.getInfo(declaration);
    }

    @NotNull
    abstract JSInlineHandlerResult doInlineUsage(@NotNull JSReferenceExpression reference);

    /**
     * Self references and non-expression references raise no conflicts. Others are checked for
     * write access, for member visibility at the usage site, and for module-level validations.
     */
    protected void checkConflicts(@NotNull PsiReference reference, @NotNull MultiMap<PsiElement, String> conflicts) {
      PsiElement element = reference.getElement();
      if (!(element instanceof JSReferenceExpression) || JSResolveUtil.isSelfReference(element)) return;

      checkReadAccess(conflicts, element);

      if (myDeclaration instanceof JSAttributeListOwner && JSUtils.isMember(myDeclaration)) {
        JSRefactoringConflictsUtil.checkClassMemberAccessibilityConflicts(reference.getElement(), (JSAttributeListOwner)myDeclaration, JSVisibilityUtil.DEFAULT_OPTIONS, conflicts);
      }

      if (myDeclaration instanceof JSQualifiedNamedElement) {
        checkES6ModuleConflicts(getReferenceExpressionsInfo(element),
                                       (JSQualifiedNamedElement)myDeclaration,
                                       ES6PsiUtil.findExternalModule(element),
                                       conflicts);
      }
    }

    protected void checkReadAccess(@NotNull MultiMap<PsiElement, String> conflicts, PsiElement element) {
      ReadWriteAccessDetector.Access access = JSReadWriteAccessDetector.ourInstance.getExpressionAccess(element);

      // Any access other than a pure read, such as x = 1 or x++, is recorded, since the inlined
      // expression could not be assigned to.
      if (access != ReadWriteAccessDetector.Access.Read) {
        conflicts.putValue(element, JavaScriptBundle.message("javascript.refactoring.variable.used.as.lvalue"));
      }
    }

    /**
     * Rewrites one usage through doInlineUsage and returns the resulting element, or null when
     * skipped or failed. A successful rewrite inside a module other than the declaration's also
     * gets the imports it needs.
     */
    @Nullable
    final PsiElement inlineUsage(@NotNull UsageInfo usage) {
      PsiElement element = usage.getElement();
      if (!(element instanceof JSReferenceExpression) || JSResolveUtil.isSelfReference(element)) return null;

      PsiElement usageModule = ES6PsiUtil.findExternalModule(element);
      JSInlineHandlerResult inlineRes = doInlineUsage((JSReferenceExpression)element);
      // A usage outside any module gets no imports, and a usage in the declaration's own module
      // needs none.
      if (inlineRes.isSucceeded() && usageModule != null && !usageModule.isEquivalentTo(myDeclarationModule)) {
        for (Map.Entry<PsiElement, String> elem : inlineRes.getAdditionalElementsToImport().entrySet()) {
          PsiElement elem2 = elem.getKey();
          // Only JSQualifiedNamedElement keys get an import; other entries in the map are ignored.
          if (elem2 instanceof JSQualifiedNamedElement) {
            ES6CreateImportUtil.insertImport(usageModule, (JSQualifiedNamedElement)elem.getKey(), elem.getValue());
          }
        }
        ES6CreateImportUtil.addRequiredImports(getReferenceExpressionsInfo(element), usageModule);
      }
      return inlineRes.getElement();
    }

    @NotNull
    protected ES6ReferenceExpressionsInfo getReferenceExpressionsInfo(@NotNull PsiElement element) {
      return myReferenceExpressionsInfo;
    }

    /**
     * Default removal deletes the declaration and reformats the freed range.
     */
    void removeDefinition(@NotNull PsiElement element) {
      deleteElementWithReformat(element);
    }

    /**
     * Outcome of one usage rewrite: the produced element and the elements to import, each key
     * paired with a string that insertImport receives.
     */
    static final class JSInlineHandlerResult {
      /**
       * Shared result that has no element and so counts as failed.
       */
      static final JSInlineHandlerResult EMPTY = new JSInlineHandlerResult();

      private final PsiElement myElement;
      private final Map<PsiElement, String> myAdditionalElementsToImport;

      JSInlineHandlerResult() {
        this(null, Collections.emptyMap());
      }

      JSInlineHandlerResult(@Nullable PsiElement element) {
        this(element, Collections.emptyMap());
      }

      JSInlineHandlerResult(@Nullable PsiElement element, @NotNull Map<PsiElement, String> additionalElementsToImport) {
        myElement = element;
        myAdditionalElementsToImport = additionalElementsToImport;
      }

      @Nullable
      PsiElement getElement() {
        return myElement;
      }

      @NotNull
      Map<PsiElement, String> getAdditionalElementsToImport() {
        return myAdditionalElementsToImport;
      }

      /**
       * Success depends only on a non-null element; the import map is consulted only on success.
       */
      boolean isSucceeded() {
        return myElement != null;
      }
    }
  }

  /**
   * Lets the user choose between inlining this reference only and inlining all usages, with texts
   * built by prepareInlineElement.
   */
  private static class JSInlineOptionsDialog extends InlineOptionsDialog {
    private final @NlsContexts.RadioButton String myInlineAllText;
    private final @NlsContexts.RadioButton String myInlineThisText;
    private final @NlsContexts.Label String myNameLabelText;

    protected JSInlineOptionsDialog(PsiElement element, final @NlsContexts.DialogTitle String title,
                                    @NlsContexts.RadioButton String inlineAllText,
                                    @NlsContexts.RadioButton String inlineThisOnlyText,
                                    @NlsContexts.Label String nameLabelText, boolean invokedOnReference) {
      super(element.getProject(), true, element);
      myInlineAllText = inlineAllText;
      myInlineThisText = inlineThisOnlyText;
      myNameLabelText = nameLabelText;
      // Stored in the inherited field before init(), which builds the dialog contents.
      myInvokedOnReference = invokedOnReference;
      setTitle(title);
      init();
    }

    @Override
    protected String getNameLabelText() {
      return myNameLabelText;
    }

    @Override
    protected String getBorderTitle() {
      return RefactoringBundle.message("inline.title");
    }

    @Override
    protected String getInlineAllText() {
      return myInlineAllText;
    }

    @Override
    protected String getInlineThisText() {
      return myInlineThisText;
    }

    /**
     * The initial radio selection comes from the persisted JSRefactoringSettings value.
     */
    @Override
    protected boolean isInlineThis() {
      final JSRefactoringSettings settings = JSRefactoringSettings.getInstance();
      return settings.INLINE_THIS;
    }

    @Override
    protected boolean hasHelpAction() {
      return false;
    }

    @Override
    protected boolean hasPreviewButton() {
      return false;
    }

    @Override
    protected void doAction() {
      JSRefactoringSettings settings = JSRefactoringSettings.getInstance();
      // The choice is saved only when both options were available, so a run that forced one option
      // does not overwrite the stored preference.
      if (myRbInlineThisOnly.isEnabled() && myRbInlineAll.isEnabled()) {
        settings.INLINE_THIS = isInlineThisOnly();
      }
      close(OK_EXIT_CODE);
    }
  }

  /**
   * The fixer is created while the element still exists, so it can record the range to reformat
   * before the deletion and apply it afterwards.
   */
  static void deleteElementWithReformat(@NotNull PsiElement element) {
    final FormatFixer.Mode mode = FormatFixer.Mode.InSpecifiedRangeMakeFormatterWorkAndLeaveWsBeforeAndAfterIntact;
    FormatFixer fixer = FormatFixer.create(element, mode);
    element.delete();
    fixer.fixFormat();
  }

  /**
   * Deletes start, end and every sibling between them, which requires both to share one parent;
   * the formatting is fixed once over the whole range.
   */
  static void deleteSourceElementRange(@NotNull JSSourceElement start, @NotNull JSSourceElement end) {
    final FormatFixer.Mode mode = FormatFixer.Mode.InSpecifiedRangeMakeFormatterWorkAndLeaveWsBeforeAndAfterIntact;
    FormatFixer fixer = FormatFixer.create(start, end, mode);
    start.getParent().deleteChildRange(start, end);
    fixer.fixFormat();
  }
}
