/*
 * Finds import candidates for an unresolved name and applies one, either directly or through a
 * chooser popup. `executeForAllVariants` marks the place with `NO_HINT_KEY`. It then collects
 * candidates from the providers in a non-blocking read action, on a pooled thread or inline when
 * headless, and runs them through `filter`, `sortWithExecutors` and `deduplicateByImportText`.
 * Back on the dispatch thread, `executeForSingleOrShowPopup` clears the flag. It runs a single
 * candidate as a named command, or lets the user pick from several. `createImports` writes the
 * chosen import and restarts highlighting for the file.
 */
package com.intellij.lang.javascript.modules.imports;

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.codeInsight.hint.QuestionAction;
import com.intellij.lang.ecmascript6.psi.impl.JSImportDescriptorProcessor;
import com.intellij.lang.ecmascript6.psi.impl.JSImportPathBuilder;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.dialects.JSHandlersFactory;
import com.intellij.lang.javascript.ecmascript6.ES6QualifiedNamedElementRenderer;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.flex.JSQualifiedNamedElementRenderer;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.lang.javascript.frameworks.jsx.references.JSXResolveUtil;
import com.intellij.lang.javascript.frameworks.modules.JSUrlImportsUtil;
import com.intellij.lang.javascript.modules.JSImportPlaceInfo;
import com.intellij.lang.javascript.modules.JSModuleNameInfo;
import com.intellij.lang.javascript.modules.JsModulesSuggester;
import com.intellij.lang.javascript.modules.NodeModuleUtil;
import com.intellij.lang.javascript.modules.imports.providers.JSImportCandidatesProvider;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSExpressionCodeFragment;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSXmlLiteralExpression;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.resolve.filters.ReactFilterProvider;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.lang.typescript.library.download.TypeScriptDefinitionFilesDirectory;
import com.intellij.lang.typescript.psi.TypeScriptAutoImportUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.ArrayUtil;
import com.intellij.util.Consumer;
import com.intellij.util.Processor;
import com.intellij.util.concurrency.ThreadingAssertions;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.ListCellRenderer;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;

@ApiStatus.Internal
public class JSImportAction implements QuestionAction {
  /**
   * User-data flag written on the import place (and its parent when the place is an identifier
   * token): set to true before candidates are computed and back to false in
   * executeForSingleOrShowPopup.
   */
  public static final Key<Boolean> NO_HINT_KEY = Key.create("ES6.auto.import.no.hint");

  /**
   * Test-only editor user data read in chooseElement under unit-test mode: selects, by debug name,
   * which of several candidates to apply instead of showing the popup.
   */
  @TestOnly public static final Key<String> NAME_TO_IMPORT = Key.create("name.for.import");
  /**
   * Test-only editor user data: when present, chooseElement asserts that the debug names of the
   * offered candidates equal this set exactly, and fails listing both sorted sets otherwise.
   */
  @TestOnly public static final Key<Set<String>> EXPECTED_NAMES_TO_IMPORT = Key.create("expected.names.for.import");

  /**
   * Module-path segments used by removeSrcAndMinifiedLibraryFiles: a module name ending with one
   * of these, or containing it followed by "/", is dropped, e.g. "lib/dist/index" contains
   * "/dist/".
   */
  private static final String[] EXCLUDED_DIRS = {"/cjs", "/src", "/esm", "/umd", "/dist"};
  /**
   * Orders by higher candidate priority first (negated), then by shorter module name, then module
   * name alphabetically, then by higher descriptor priority. Example: two priority-3 candidates
   * from "react" and "react-dom" tie on priority, lengths are 5 and 9, so "react" comes first.
   */
  public static final @NotNull Comparator<JSImportCandidate> COMPARE_CANDIDATES = Comparator
    .comparing((JSImportCandidate el) -> -el.getPriority())
    .thenComparingInt(el -> {
      JSImportDescriptor descriptor = el.getDescriptor();
      // A candidate without a descriptor counts as length 0 here and name "" below, so it sorts
      // ahead of same-priority candidates that have one.
      if (descriptor == null) {
        return 0;
      }
      return descriptor.getModuleName().length();
    })
    .thenComparing(
      el -> {
        JSImportDescriptor descriptor = el.getDescriptor();
        if (descriptor == null) {
          return "";
        }
        return descriptor.getModuleName();
      })
    .thenComparing(
      el -> {
        JSImportDescriptor descriptor = el.getDescriptor();
        // Without a descriptor the key is 1, which sorts after any descriptor whose priority is
        // zero or more, since those keys are negated to zero or less.
        return descriptor == null ? 1 : -descriptor.getPriority();
      });

  /**
   * May be null; chooseElement then returns without offering a choice, and createImports passes it
   * on only for error display.
   */
  protected final @Nullable Editor myEditor;

  protected final @NotNull String myName;

  /**
   * Supplies the PSI place, the project used for disposal checks, and the context for code style
   * and blacklist lookups.
   */
  protected final @NotNull JSImportPlaceInfo myPlaceInfo;

  public JSImportAction(@Nullable Editor editor, @NotNull String name, @NotNull JSImportPlaceInfo placeInfo) {
    myEditor = editor;
    myName = name;
    myPlaceInfo = placeInfo;
  }

  public JSImportAction(@Nullable Editor editor, final @NotNull PsiElement context, final @NonNls @NotNull String name) {
    // Builds the place info through the dialect-specific handler found for the context element.
    this(editor, name, JSHandlersFactory.forElement(context).createImportPlaceInfo(context));
  }

  protected @NotNull PsiElement getContext() {
    return myPlaceInfo.getPlace();
  }

  @Override
  public boolean execute() {
    // Returns true immediately; candidate computation and the actual import happen asynchronously.
    executeForAllVariants();
    return true;
  }

  public void executeForAllVariants() {
    executeForAllVariants(null);
  }

  /**
   * Must be called on the dispatch thread. postProcess, if given, runs after the chosen import is
   * applied, inside an undo-transparent write action.
   */
  public void executeForAllVariants(final @Nullable Consumer<JSImportCandidateWithExecutor> postProcess) {
    ThreadingAssertions.assertEventDispatchThread();

    PsiElement context = getContext();
    // The context may have been invalidated by edits since the action was created; nothing is done
    // then.
    if (!context.isValid()) return;
    final Project project = context.getProject();

    final Runnable calcModuleNamesAndShowPopupIfNecessary = () -> {
      // Runs as a non-blocking read action, so it is restarted if a write action interrupts it and
      // abandoned via expireWhen once the editor or project is disposed.
      List<JSImportCandidateWithExecutor> newCandidates =
        ReadAction.<List<JSImportCandidateWithExecutor>>nonBlocking(() -> {
            // Disposal and validity are rechecked inside the read action because this runs later,
            // on another thread, than the check above.
            if (isDisposed() || !context.isValid()) {
              return ContainerUtil.emptyList();
            }
            if (!isValidPlace()) {
              return Collections.emptyList();
            }
            List<? extends JSImportCandidate> candidates = getRawCandidates();
            return filterAndSort(candidates);
          })
          .expireWhen(this::isDisposed)
          .executeSynchronously();

      // With no candidates left after filtering, neither a command nor a popup is produced.
      if (newCandidates.isEmpty()) return;

      // In headless mode this runnable runs on the calling thread, so results can be applied
      // directly; otherwise they are handed back to the dispatch thread in a non-modal state.
      if (ApplicationManager.getApplication().isDispatchThread()) {
        executeForSingleOrShowPopup(project, postProcess, newCandidates);
      }
      else {
        ApplicationManager.getApplication().invokeLater(
          () -> executeForSingleOrShowPopup(project, postProcess, newCandidates),
          ModalityState.nonModal(),
          __ -> ReadAction.compute(() -> isDisposed())
        );
      }
    };

    // The flag is set before the background work starts so that the place is marked for the whole
    // time candidates are being computed.
    setNoHintFlag(true);
    if (ApplicationManager.getApplication().isHeadlessEnvironment()) {
      calcModuleNamesAndShowPopupIfNecessary.run();
    }
    else {
      ApplicationManager.getApplication().executeOnPooledThread(calcModuleNamesAndShowPopupIfNecessary);
    }
  }

  private boolean isDisposed() {
    Project project = myPlaceInfo.getProject();
    return (myEditor != null && myEditor.isDisposed()) || project.isDisposed();
  }

  public void executeForSingleOrShowPopup(Project project,
                                          final @Nullable Consumer<JSImportCandidateWithExecutor> postProcess,
                                          List<JSImportCandidateWithExecutor> newCandidates) {
    // Clears the flag set in executeForAllVariants now that results are back on the dispatch
    // thread.
    setNoHintFlag(false);
    PsiElement context = getContext();

    // Rechecked because the context can become invalid between the background computation and this
    // call.
    if (newCandidates.isEmpty() || !context.isValid()) return;

    // A single candidate is applied without asking, wrapped in a command named after the imported
    // symbol so it undoes as one step; the assert holds because the list was checked non-empty
    // above.
    if (!shouldShowPopup(newCandidates)) {
      JSImportCandidateWithExecutor item = ContainerUtil.getFirstItem(newCandidates);
      assert item != null;
      Runnable runnable = () -> executeFor(item, postProcess);
      CommandProcessor.getInstance().executeCommand(project, runnable, getName(), this);
    }
    else {
      chooseElement(newCandidates, postProcess);
    }
  }

  /**
   * Decides between direct application and the chooser; overriding classes can change the
   * threshold.
   */
  protected boolean shouldShowPopup(final @NotNull List<JSImportCandidateWithExecutor> candidates) {
    return candidates.size() > 1;
  }

  /**
   * When the context is an identifier token, the flag goes on the token and on its parent, so a
   * check on either element sees it; otherwise only the context itself is marked. Nothing is
   * written when the context is invalid.
   */
  private void setNoHintFlag(boolean value) {
    PsiElement context = getContext();

    if (!context.isValid()) return;

    PsiElement toSet = context;
    if (context.getNode() != null && context.getNode().getElementType() == JSTokenTypes.IDENTIFIER) {
      context.putUserData(NO_HINT_KEY, value);
      PsiElement parent = context.getParent();
      toSet = parent == null ? toSet : parent;
    }

    toSet.putUserData(NO_HINT_KEY, value);
  }

  /**
   * Applies the candidate at the current context with no validity check and no post-processing,
   * unlike executeFor.
   */
  final public void executeWithoutPrepare(final @NotNull JSImportCandidateWithExecutor candidate) {
    runAction(myEditor, candidate, getContext());
  }

  public final void executeFor(final @NotNull JSImportCandidateWithExecutor candidate,
                               final @Nullable Consumer<? super JSImportCandidateWithExecutor> postProcess) {
    final PsiElement context = getContext();
    if (!context.isValid()) return;

    executeWithoutPrepare(candidate);

    if (postProcess != null) {
      // postProcess runs in a write action that records no separate undo step of its own.
      CommandProcessor.getInstance().runUndoTransparentAction(() -> WriteAction.run(() -> postProcess.consume(candidate)));
    }
  }

  /**
   * Same pipeline as the background computation, but run synchronously on the caller's thread; it
   * needs read access because filterByBlacklist asserts it.
   */
  public @NotNull List<JSImportCandidateWithExecutor> getFilteredCandidates() {
    List<? extends JSImportCandidate> candidates = getRawCandidates();
    return filterAndSort(candidates);
  }

  public @NotNull List<? extends JSImportCandidate> getRawCandidates() {
    // Raw candidates come from all registered providers for this place and name, before any
    // filtering or ordering.
    return JSImportCandidatesProvider.getCandidatesFromProviders(myPlaceInfo, myName);
  }

  protected void runAction(final @Nullable Editor editor,
                           final @NotNull JSImportCandidateWithExecutor candidate,
                           final @NotNull PsiElement place) {
    createImports(editor, candidate, place);
  }

  /**
   * Expression code fragments receive the element through the fragment's own import mechanism
   * rather than a written import statement.
   */
  public static void createImports(@Nullable Editor editor,
                                   @NotNull JSImportCandidateWithExecutor candidateWithExecutor,
                                   @NotNull PsiElement place) {
    final PsiFile containingFile = place.getContainingFile();
    final Project project = place.getProject();
    if (containingFile instanceof JSExpressionCodeFragment) {
      final PsiElement element = candidateWithExecutor.getElement();
      if (element != null) {
        ((JSExpressionCodeFragment)containingFile).importElement(element);
      }
    }
    else {
      final JSImportDescriptor descriptor = candidateWithExecutor.getDescriptor();
      // Without a descriptor there is nothing to write; outside unit tests an error is shown to
      // the user instead.
      if (descriptor == null) {
        if (!ApplicationManager.getApplication().isUnitTestMode()) {
          TypeScriptAutoImportUtil.showError(place.getProject(), editor);
        }
      }
      else {
        candidateWithExecutor.execute();
        // Restarts analysis of the edited file so highlighting is recomputed after the import is
        // added.
        DaemonCodeAnalyzer.getInstance(project).restart(containingFile);
      }
    }
  }

  /**
   * Text deduplication runs last because the import text is only available once candidates carry
   * their executors.
   */
  protected final @NotNull List<JSImportCandidateWithExecutor> filterAndSort(@NotNull List<? extends JSImportCandidate> candidates) {
    return deduplicateByImportText(
      filterAndSort(candidates, myPlaceInfo.getPlace())
    );
  }

  protected @NotNull List<JSImportCandidateWithExecutor> filterAndSort(final @NotNull List<? extends JSImportCandidate> candidates,
                                                                       final @NotNull PsiElement place) {
    return JSImportCandidateWithExecutor.sortWithExecutors(filter(candidates), place);
  }

  /**
   * Order matters: later deduplication steps keep the first occurrence they meet, so sorting with
   * COMPARE_CANDIDATES first makes the highest-ranked duplicate survive.
   */
  protected @NotNull List<? extends JSImportCandidate> filter(@NotNull List<? extends JSImportCandidate> candidates) {
    if (candidates.isEmpty()) return candidates;

    List<? extends JSImportCandidate> filtered = filterByBlacklist(candidates);
    // With zero or one candidate left after the blacklist there is nothing to rank or deduplicate.
    if (filtered.size() <= 1) return filtered;

    filtered = ContainerUtil.sorted(new ArrayList<>(filtered), COMPARE_CANDIDATES);
    // The existing-imports filter applies only when the best-ranked candidate has priority 3.
    if (filtered.get(0).getPriority() == 3) {
      filtered = filterByExistingImports(filtered);
    }
    filtered = removeMergedInternalModuleElements(filtered);
    filtered = removeSimilarModules(filtered);
    filtered = removeNestedLibraryModules(filtered);
    filtered = deduplicateByElements(filtered);
    filtered = removeSrcAndMinifiedLibraryFiles(filtered);
    return filtered;
  }

  /**
   * Drops descriptor-less candidates, keeps every relative or non-library candidate, and keeps
   * library candidates (node_modules, remote modules or global type directories) only when their
   * priority is 3. Example: a priority-2 candidate from "lodash-es" in node_modules is dropped,
   * while "./utils" is kept whatever its priority.
   */
  private static @NotNull List<? extends JSImportCandidate> filterByExistingImports(@NotNull List<? extends JSImportCandidate> candidates) {
    ArrayList<JSImportCandidate> result = new ArrayList<>();
    List<VirtualFile> globalDirectories = getGlobalDirectories();
    for (JSImportCandidate candidate : candidates) {
      JSImportDescriptor descriptor = candidate.getDescriptor();
      if (descriptor == null) continue;
      String name = descriptor.getModuleName();

      VirtualFile module = candidate.getElementFile();
      if (!JSFileReferencesUtil.isRelative(name) && module != null
      && JSImportAction.isAcceptableForExistingImports(module, globalDirectories)) {
        if (candidate.getPriority() == 3) {
          result.add(candidate);
        }
      }
      else {
        result.add(candidate);
      }
    }

    return result;
  }

  /**
   * Keeps the first candidate for each import text. Candidates without a descriptor or with a
   * composite import type are always kept and never recorded, so they cannot suppress later ones.
   */
  private static @NotNull List<JSImportCandidateWithExecutor> deduplicateByImportText(@NotNull List<JSImportCandidateWithExecutor> candidates) {
    if (candidates.size() <= 1) return candidates;

    final Set<String> visited = new HashSet<>();
    return ContainerUtil.filter(candidates, candidate -> {
      final JSImportDescriptor single = candidate.getDescriptor();
      if (single == null) return true;

      final JSImportExportType type = single.getImportType();
      if (type.isComposite()) return true;

      String text = candidate.getImportText();
      return visited.add(text);
    });
  }

  /**
   * Keyed by element, import type and whether the module name starts with "."; the first candidate
   * per key is kept and later ones are removed. Example: one element reached via "pkg" and via
   * "./lib/a" gives two keys, so both stay. Candidates lacking an element or descriptor are always
   * kept.
   */
  private static @NotNull List<? extends JSImportCandidate> deduplicateByElements(List<? extends JSImportCandidate> candidates) {
    if (candidates.size() <= 1) return candidates;

    final Map<Pair<PsiElement, Pair<JSImportExportType, Boolean>>, JSImportCandidate> map = new HashMap<>();
    final Set<JSImportCandidate> toRemove = new HashSet<>();

    for (JSImportCandidate candidate : candidates) {
      PsiElement element = candidate.getElement();
      if (element == null) continue;

      final JSImportDescriptor descriptor = candidate.getDescriptor();
      if (descriptor == null) continue;

      final String newModuleName = descriptor.getModuleName();

      final boolean isRelative = newModuleName.startsWith(".");
      final Pair<PsiElement, Pair<JSImportExportType, Boolean>> key = Pair.create(element, Pair.create(descriptor.getImportType(), isRelative));
      JSImportCandidate oldCandidate = map.get(key);

      if (oldCandidate == null) {
        map.put(key, candidate);
      } else {
        toRemove.add(candidate);
      }
    }

    return ContainerUtil.filter(candidates, candidate -> !toRemove.contains(candidate));
  }

  private void chooseElement(final @NotNull List<JSImportCandidateWithExecutor> candidates,
                             final @Nullable Consumer<JSImportCandidateWithExecutor> postProcess) {
    // Without a live editor there is nowhere to show the chooser, so nothing is imported.
    if (myEditor == null || myEditor.isDisposed()) {
      return;
    }
    ThreadingAssertions.assertEventDispatchThread();
    final PsiElement place = getContext();
    final Project project = place.getProject();
    final Processor<JSImportCandidateWithExecutor> processor = createModuleProcessor(project, postProcess);

    // In unit tests the popup is replaced by the NAME_TO_IMPORT and EXPECTED_NAMES_TO_IMPORT
    // editor keys, so tests can pick a candidate deterministically.
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      Set<String> expectedNamesToImport = myEditor.getUserData(EXPECTED_NAMES_TO_IMPORT);
      if (expectedNamesToImport != null) {
        Set<String> actualNames = ContainerUtil.map2Set(candidates, candidate -> getDebugNameForElement(candidate));
        if (!actualNames.equals(expectedNamesToImport)) {
          String expected = expectedNamesToImport.stream().sorted().collect(Collectors.joining(","));
          String actual = actualNames.stream().sorted().collect(Collectors.joining(","));
          throw new AssertionError("Unexpected import candidates. \n" +
                                   "Expected: " + expected + "\n" +
                                   "Actual: " + actual);
        }
      }
      String nameToImport = myEditor.getUserData(NAME_TO_IMPORT);
      // If NAME_TO_IMPORT is absent or matches no candidate's debug name, an AssertionError lists
      // the available names.
      processor.process(
        Optional.ofNullable(nameToImport)
          .map(name -> ContainerUtil.find(candidates, candidate -> getDebugNameForElement(candidate).equals(name)))
          .orElseThrow(() -> new AssertionError("Import name must be specified for multiple candidates.\n" +
                                                "Name to import: " + nameToImport + "\n" +
                                                "Available names: " + StreamEx.of(candidates).map(candidate -> getDebugNameForElement(candidate)).joining(","))));
    } else {
      JSImportPopup.createPopup(project, new JSImportPopup.RendererFactory() {
        // Caches one renderer per candidate so repeated create calls for the same item return the
        // same renderer.
        final Map<@NotNull JSImportCandidateWithExecutor, @NotNull ListCellRenderer<Object>> renderers = new HashMap<>();
        @Override
        public @NotNull ListCellRenderer<Object> create(@NotNull JSImportCandidateWithExecutor candidate) {
          return renderers.computeIfAbsent(candidate, el -> new JSFullImportRenderer(candidate));
        }
      }, candidates, getModuleSelectionPopupTitle(), processor).showInBestPositionFor(myEditor);
    }
  }

  /**
   * Debug names are the element text produced by the same full-import renderer used in the popup,
   * so test expectations match what users see.
   */
  protected @NotNull String getDebugNameForElement(final @NotNull JSImportCandidateWithExecutor element) {
    ES6QualifiedNamedElementRenderer<PsiElement> renderer = new JSFullImportRenderer(element);
    return renderer.getElementText(element.getElement());
  }

  @NlsContexts.PopupTitle
  protected String getModuleSelectionPopupTitle() {
    return JavaScriptBundle.message("choose.class.to.import.title");
  }

  public @NotNull @NlsContexts.Command String getName() {
    return JavaScriptBundle.message("command.name.import", myName);
  }

  public boolean isValidPlace() {
    return isValidImportPlace(getContext());
  }

  /**
   * Each selected item is applied as its own command named after the imported symbol; returning
   * false signals that no further items need processing.
   */
  private @NotNull Processor<JSImportCandidateWithExecutor> createModuleProcessor(final @NotNull Project project,
                                                                                  final @Nullable Consumer<? super JSImportCandidateWithExecutor> postProcess) {
    return new Processor<>() {
      @Override
      public boolean process(final @NotNull JSImportCandidateWithExecutor element) {
        CommandProcessor.getInstance().executeCommand(
          project,
          () -> executeFor(element, postProcess),
          getName(),
          this
        );
        return false;
      }
    };
  }

  /**
   * Must run under read access. A candidate is dropped when it has no descriptor or when the
   * search processor built from the code-style blacklist returns true for its descriptor.
   * Survivors are dropped too when their element file is a predefined library for the context.
   */
  protected @NotNull List<? extends JSImportCandidate> filterByBlacklist(@NotNull Collection<? extends JSImportCandidate> candidates) {
    ApplicationManager.getApplication().assertReadAccessAllowed();
    final String[] excludedNames = JSCodeStyleSettings.getSettings(myPlaceInfo.getPlace()).getBlacklistImports();

    Ref<JSImportDescriptor> ref = Ref.create();
    JSImportDescriptorProcessor processor = JSImportPathBuilder.createSearchProcessor(ref, excludedNames);

    List<JSImportCandidate> result = new ArrayList<>();
    Set<VirtualFile> predefinedLibraries = JsModulesSuggester.getPredefinedLibraries(getContext());
    for (JSImportCandidate candidate : candidates) {

      // The Ref is shared with the processor, so it is reset before each descriptor to keep a
      // previous result from carrying over.
      ref.set(null);
      JSImportDescriptor descriptor = candidate.getDescriptor();
      if (descriptor == null || processor.processDescriptor(descriptor)) continue;

      VirtualFile file = candidate.getElementFile();
      if (file == null || !predefinedLibraries.contains(file)) {
        result.add(candidate);
      }
    }
    return result;
  }

  /**
   * Among candidates outside node_modules, with a non-empty qualified name and not inside an
   * external module, only the first per qualified name is kept. Library candidates and those with
   * no element are always kept.
   */
  protected @NotNull List<? extends JSImportCandidate> removeMergedInternalModuleElements(@NotNull List<? extends JSImportCandidate> candidates) {
    Collection<? extends JSImportCandidate> elementsFromLibraries =
      ContainerUtil.filter(candidates, candidate -> {
        VirtualFile elementFile = candidate.getElementFile();
        if (elementFile == null) return false;
        return NodeModuleUtil.hasNodeModulesDirInPath(elementFile, null);
      });

    Set<String> qNames = new HashSet<>();
    Set<JSImportCandidate> toRemove = new HashSet<>();

    for (JSImportCandidate candidate : candidates) {
      if (elementsFromLibraries.contains(candidate)) continue;

      PsiElement element = candidate.getElement();
      if (element == null) continue;

      String qName = JSQualifiedNamedElementRenderer.getQualifiedName(element);
      if (StringUtil.isEmpty(qName)) continue;

      PsiElement module = ES6PsiUtil.findExternalModule(element);
      if (module != null) continue;

      if (!qNames.add(qName)) {
        toRemove.add(candidate);
      }
    }

    // Returns the input list unchanged when nothing was marked.
    if (toRemove.isEmpty()) return candidates;

    return ContainerUtil.filter(candidates, candidate -> !toRemove.contains(candidate));
  }

  /**
   * First removes declaration-file duplicates, then keeps the first candidate per
   * "moduleName#candidateName" key. TypeScriptModule elements and other symbols use separate key
   * sets, so a namespace and a symbol with the same name from one module both survive.
   */
  private static @NotNull List<? extends JSImportCandidate> removeSimilarModules(@NotNull List<? extends JSImportCandidate> candidates) {
    if (candidates.size() <= 1) return candidates;

    final Set<JSImportCandidate> toRemove = new HashSet<>(getDtsDuplicates(candidates));

    Set<String> uniqueModuleNamesForSymbols = new HashSet<>();
    Set<String> uniqueModuleNamesForModules = new HashSet<>();
    candidates.forEach(candidate -> {
      final JSImportDescriptor descriptor = candidate.getDescriptor();
      if (descriptor == null) return;

      final JSModuleDescriptor moduleDescriptor = descriptor.getModuleDescriptor();

      PsiElement elementToImport = candidate.getElement();
      if (elementToImport == null) return;

      if (toRemove.contains(candidate)) return;

      final String key = moduleDescriptor.getModuleName() + "#" + candidate.getName();
      if (StringUtil.isEmpty(key)) return;

      if (elementToImport instanceof TypeScriptModule) {
        if (!uniqueModuleNamesForModules.add(key)) {
          toRemove.add(candidate);
        }
      }
      else {
        // internal modules will be handled by removeMergedInternalModuleElements
        if (isFromInternalModule(elementToImport)) return;

        if (!uniqueModuleNamesForSymbols.add(key)) {
          toRemove.add(candidate);
        }
      }
    });

    return StreamEx.of(candidates).filter(el -> !toRemove.contains(el)).toList();
  }

  /**
   * Groups candidate files by path with the implicit extension trimmed. Declaration-file
   * candidates are removed when a non-declaration TypeScript file shares that trimmed path.
   * Example: "/p/a.ts" and "/p/a.d.ts" both trim to "/p/a", so the candidate from "a.d.ts" is
   * removed.
   */
  private static @NotNull Set<JSImportCandidate> getDtsDuplicates(@NotNull List<? extends JSImportCandidate> candidates) {
    final Set<String> uniqueTsFiles = new HashSet<>();
    final MultiMap<String, JSImportCandidate> elementsFromDts = MultiMap.create();
    for (JSImportCandidate candidate : candidates) {
      final VirtualFile file = PsiUtilCore.getVirtualFile(candidate.getElement());
      if (file == null) continue;

      final String path = file.getPath();
      final String extension = JSFileReferencesUtil.findImplicitExtension(path);
      if (extension == null) continue;

      final String pathWithoutExtension = JSFileReferencesUtil.trimExistingExtension(path, extension);
      if (ArrayUtil.contains(extension, TypeScriptUtil.TYPESCRIPT_EXTENSIONS_WITHOUT_DECLARATIONS)) {
        uniqueTsFiles.add(pathWithoutExtension);
      }
      else if (ArrayUtil.contains(extension, TypeScriptUtil.TYPESCRIPT_DECLARATIONS_FILE_EXTENSIONS)) {
        elementsFromDts.putValue(pathWithoutExtension, candidate);
      }
    }

    // If either group is empty, no declaration file can have a matching source.
    if (elementsFromDts.isEmpty() || uniqueTsFiles.isEmpty()) {
      return Collections.emptySet();
    }

    final Set<JSImportCandidate> toRemove = new HashSet<>();
    for (Map.Entry<String, Collection<JSImportCandidate>> entry : elementsFromDts.entrySet()) {
      if (uniqueTsFiles.contains(entry.getKey())) {
        toRemove.addAll(entry.getValue());
      }
    }

    return toRemove;
  }

  /**
   * True only when the element's export scope is a TypeScriptModule marked internal.
   */
  public static boolean isFromInternalModule(PsiElement elementToImport) {
    final JSElement scope = ES6PsiUtil.getExportScope(elementToImport);
    if (scope instanceof TypeScriptModule && ((TypeScriptModule)scope).isInternal()) return true;
    return false;
  }

  /**
   * Collects module directories of module-name descriptors that contain a package.json. It then
   * drops candidates whose module directory lies strictly inside one of them. Example: with "pkg"
   * as a root, a candidate whose directory is "pkg/lib/sub" is removed, while "pkg" itself stays
   * because the ancestor check is strict.
   */
  private static @NotNull List<? extends JSImportCandidate> removeNestedLibraryModules(@NotNull List<? extends JSImportCandidate> candidates) {
    if (candidates.size() <= 1) return candidates;

    Set<VirtualFile> rootPackages =
      StreamEx.of(candidates)
              .map(el -> el.getDescriptor())
              .nonNull()
              .map(el -> el.getModuleDescriptor())
              .select(JSModuleNameInfo.class)
              .map(el -> el.getModuleFileOrDirectory())
              .filter(el -> el.findChild("package.json") != null)
              .toSet();
    if (rootPackages.isEmpty()) return candidates;

    return StreamEx.of(candidates).filter(el -> {
      JSImportDescriptor descriptor = el.getDescriptor();
      if (descriptor == null) return true;
      JSModuleDescriptor moduleDescriptor = descriptor.getModuleDescriptor();
      if (!(moduleDescriptor instanceof JSModuleNameInfo)) return true;

      VirtualFile moduleFileOrDirectory = ((JSModuleNameInfo)moduleDescriptor).getModuleFileOrDirectory();
      // Module files, as opposed to directories, are never removed here.
      if (!moduleFileOrDirectory.isDirectory()) return true;

      return !ContainerUtil.exists(rootPackages, root -> VfsUtilCore.isAncestor(root, moduleFileOrDirectory, true));
    }).toList();
  }

  /**
   * Drops ".min" modules and ones under EXCLUDED_DIRS, e.g. "lib/umd" ends with "/umd", but
   * "src-utils" stays since it has neither "/src" at the end nor "/src/". If every candidate would
   * be dropped, the original list is returned instead.
   */
  protected static @NotNull List<? extends JSImportCandidate> removeSrcAndMinifiedLibraryFiles(@NotNull List<? extends JSImportCandidate> candidates) {
    if (candidates.size() <= 1) return candidates;

    List<? extends JSImportCandidate> newCandidates = ContainerUtil.filter(candidates, candidate -> {
      JSImportDescriptor descriptor = candidate.getDescriptor();
      if (descriptor == null) return true;
      String path = descriptor.getModuleName();
      if (path.endsWith(".min")) return false;
      for (String dir : EXCLUDED_DIRS) {
        if (path.endsWith(dir) || path.contains(dir + "/")) return false;
      }
      return true;
    });
    return newCandidates.size() > 0 ? newCandidates : candidates;
  }

  /**
   * Decides whether an import may be offered at the context: null or invalid contexts are
   * rejected, and non-reference, non-JSX contexts are accepted.
   */
  public static boolean isValidImportPlace(@Nullable PsiElement context) {
    if (context == null || !context.isValid()) return false;

    // In JSX, the place is valid only when the top-level tag reference exists and does not resolve
    // locally. A JSX place with no enclosing literal is valid.
    if (ReactFilterProvider.isJSXContextPlace(context)) {
      final JSXmlLiteralExpression expression = PsiTreeUtil.getParentOfType(context, JSXmlLiteralExpression.class, false);
      if (expression != null) {

        PsiPolyVariantReference topLevelReference = JSXResolveUtil.getTopLevelReference(expression);
        if (topLevelReference == null) return false;

        return JSStubBasedPsiTreeUtil.resolveReferenceLocally(topLevelReference, topLevelReference.getCanonicalText()) == null;
      }
      return true;
    } else if (!(context instanceof JSReferenceExpression)) return true;

    final JSExpression referenceExpression;
    // For a qualified reference such as a.b.c only the leftmost qualifier a is checked, since that
    // is the name an import would supply.
    JSExpression qualifier = ((JSReferenceExpression)context).getQualifier();
    if (qualifier != null) {
      // qualified name
      referenceExpression = JSResolveUtil.getLeftmostQualifier((JSExpression)context);
    }
    else {
      referenceExpression = (JSExpression)context;
    }

    if (!(referenceExpression instanceof JSReferenceExpression)) return true;

    return checkReferenceExpressionAcceptable((JSReferenceExpression)referenceExpression);
  }

  /**
   * Acceptable only when the name does not resolve to a local declaration, since a local
   * definition makes an import unnecessary.
   */
  private static boolean checkReferenceExpressionAcceptable(@NotNull JSReferenceExpression referenceExpression) {
    final String name = referenceExpression.getReferenceName();
    return JSStubBasedPsiTreeUtil.resolveReferenceLocally(referenceExpression, name) == null;
  }

  /**
   * Counts as a library location if the file is under node_modules, in the remote-modules library,
   * or inside one of the given global type directories.
   */
  public static boolean isAcceptableForExistingImports(@NotNull VirtualFile file, @NotNull List<VirtualFile> globalTypesDirectories) {
    return NodeModuleUtil.hasNodeModulesDirInPath(file, null) ||
           JSUrlImportsUtil.isInRemoteModulesLibrary(file) ||
           isGlobalTypes(file, globalTypesDirectories);
  }

  private static boolean isGlobalTypes(@NotNull VirtualFile file, @NotNull List<VirtualFile> globalTypesDirectories) {
    for (VirtualFile directory : globalTypesDirectories) {
      // Strict ancestor check: a directory itself does not count as its own content.
      if (VfsUtilCore.isAncestor(directory, file, true)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Holds zero to two directories, since each lookup may return null and is then skipped.
   */
  public static @NotNull List<VirtualFile> getGlobalDirectories() {
    List<VirtualFile> globalTypesDirectories = new ArrayList<>();
    ContainerUtil.addIfNotNull(globalTypesDirectories, TypeScriptDefinitionFilesDirectory.getGlobalTypesDirectory());
    ContainerUtil.addIfNotNull(globalTypesDirectories, TypeScriptDefinitionFilesDirectory.getGlobalAutoDownloadTypesDirectory());
    return globalTypesDirectories;
  }
}
