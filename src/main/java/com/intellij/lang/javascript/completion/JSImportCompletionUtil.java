/*
 * Offers exported symbols from other modules as JavaScript/TypeScript completion variants that add
 * an import when they are chosen. addExportedVariants skips some places, checks the completion
 * limit and gathers the names that are already visible (imported bindings plus matching existing
 * variants). processExportedElements then asks the import candidate providers for names that pass
 * a key filter, groups each name's candidates in sorted name order and adds one merged lookup item
 * per name. A shared AtomicInteger counter and the shared name set are updated as items are added,
 * and processing stops once the completion limit is exceeded. When an item is chosen,
 * insertLookupItem runs a JSImportAction and then an optional callback, which resolves the
 * reference and applies the default or XML tag insert handler.
 */
package com.intellij.lang.javascript.completion;

import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionUtilCoreImpl;
import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.completion.PrefixMatcher;
import com.intellij.codeInsight.completion.PrioritizedLookupElement;
import com.intellij.codeInsight.completion.XmlTagInsertHandler;
import com.intellij.codeInsight.editorActions.XmlTagNameSynchronizer;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.ecmascript6.psi.ES6ExportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ExportSpecifierAlias;
import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclarationPart;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding;
import com.intellij.lang.ecmascript6.psi.JSExportAssignment;
import com.intellij.lang.ecmascript6.psi.impl.ES6ImportPsiUtil;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.dialects.JSHandlersFactory;
import com.intellij.lang.javascript.modules.JSImportPlaceInfo;
import com.intellij.lang.javascript.modules.imports.JSImportAction;
import com.intellij.lang.javascript.modules.imports.JSImportCandidate;
import com.intellij.lang.javascript.modules.imports.JSImportCandidateWithExecutor;
import com.intellij.lang.javascript.modules.imports.providers.JSCandidatesProcessor;
import com.intellij.lang.javascript.modules.imports.providers.JSImportCandidatesProvider;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpressionCodeFragment;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.resolve.BaseJSSymbolProcessor;
import com.intellij.lang.javascript.settings.JSApplicationSettings;
import com.intellij.lang.typescript.library.TypeScriptLibraryProvider;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.util.Consumer;
import com.intellij.util.ObjectUtils;
import com.intellij.util.PairProcessor;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.Icon;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSImportCompletionUtil {

  /**
   * Every import variant built here carries this priority, both in createInfo and when the final
   * item is rewrapped in fillLookupItemForElements.
   */
  public static final JSLookupPriority IMPORT_PRIORITY = JSLookupPriority.LOWEST_PRIORITY;

  public static void addExportedVariants(@NotNull JSReferenceExpression expression,
                                         @NotNull Collection<LookupElement> sinkResults,
                                         @NotNull CompletionResultSet completionResultSet) {
    // Only unqualified references get import variants; a qualified reference such as a.b must not
    // reach this entry point.
    assert expression.getQualifier() == null;
    addExportedVariants((PsiElement)expression, sinkResults, completionResultSet);
  }

  public static void addExportedVariants(@NotNull ES6ImportExportDeclarationPart specifier,
                                         @NotNull Collection<LookupElement> sinkResults,
                                         @NotNull CompletionResultSet completionResultSet) {
    addExportedVariants((PsiElement)specifier, sinkResults, completionResultSet);
  }

  /**
   * localAndGlobalElements holds the variants already produced for this completion; its size seeds
   * the counter, so existing and import variants share one limit.
   */
  private static void addExportedVariants(@NotNull PsiElement place,
                                          @NotNull Collection<LookupElement> localAndGlobalElements,
                                          @NotNull CompletionResultSet completionResultSet) {

    // TypeScript indexer types and places whose context is an export assignment get no import
    // variants.
    if (skipPlace(place)) {
      return;
    }

    int count = localAndGlobalElements.size();
    // If the existing variants already exceed the limit, checkLimit reports the overflow and
    // nothing is added; with a limit of 500 and 501 existing variants this returns false.
    if (!checkLimit(completionResultSet, JSCompletionUtil.getCompletionLimit(), count)) {
      return;
    }

    // Completion runs on a copy of the file, so the original element is used where one exists;
    // when getOriginalElement gives null the copy's element is kept.
    PsiElement originalPlace = CompletionUtilCoreImpl.getOriginalElement(place);
    if (originalPlace != null) {
      place = originalPlace;
    }

    PrefixMatcher matcher = completionResultSet.getPrefixMatcher();
    // The returned set is mutable and is shared with the key filter and the processor below, so
    // names that get an import variant are recorded in it as well.
    Set<String> localAndProcessedElements = getLocalElementNames(localAndGlobalElements, place, matcher);

    JSImportPlaceInfo info = JSHandlersFactory.forElement(place).createImportPlaceInfo(place);
    // The counter starts at the number of existing variants, so each import variant added counts
    // toward the same limit.
    AtomicInteger counter = new AtomicInteger(count);
    processExportedElements(place, completionResultSet, counter, localAndProcessedElements, localAndGlobalElements, info);
  }

  private static void processExportedElements(@NotNull PsiElement place,
                                              @NotNull CompletionResultSet completionResultSet,
                                              @NotNull AtomicInteger counter,
                                              @NotNull Set<String> localElements,
                                              @NotNull Collection<LookupElement> localAndGlobalElements,
                                              @NotNull JSImportPlaceInfo info) {

    final int limit = JSCompletionUtil.getCompletionLimit();
    final PsiFile containingFile = place.getContainingFile().getOriginalFile();
    final PrefixMatcher prefixMatcher = completionResultSet.getPrefixMatcher();

    // An empty prefix also makes the result set restart on any prefix change, because the first
    // typed character decides whether non-Latin names are kept.
    final boolean excludeNonLatin = isExcludeWithNonLatinFirstSymbol(completionResultSet);
    // A name passes only if it is non-empty, not already local, matches the prefix and, when
    // excluding, starts with an ASCII letter; with prefix "ab", "abc" passes but a name starting
    // with "é" does not.
    final Predicate<String> keyFilter =
      el -> !el.isEmpty() && !localElements.contains(el) && prefixMatcher.prefixMatches(el)
            && (!excludeNonLatin || isLatin(el.charAt(0)));

    // The merger drops any element that the import place info does not accept and is given the
    // same completion limit.
    JSLookupElementMerger merger = new JSLookupElementMerger(place, (el, priority) -> info.isAcceptable(el), limit, true);

    final List<JSImportCandidatesProvider> candidates = JSImportCandidatesProvider.getProviders(info);

    // Computed lazily because the set of lookup strings is only needed when the
    // well-known-predefined check below succeeds.
    final NotNullLazyValue<Set<String>> localAndGlobalElementNames =
      NotNullLazyValue.lazy(() -> ContainerUtil.map2Set(localAndGlobalElements, LookupElement::getLookupString));
    processExportedElements(place, candidates, keyFilter, (elements, name) -> {
      // A well-known predefined name whose first candidate is a whole module or file, and which
      // already appears among the existing variants, is skipped; returning true continues with the
      // next name.
      if (JSChangeUtil.isExactWellKnownPredefined(name) &&
          isImportWithSuggestedName(elements) &&
          localAndGlobalElementNames.getValue().contains(name)) {
        // the name is already among the local and global variants
        return true;
      }
      // Marks the name as processed in the shared set; the provider names for this run were
      // already filtered before the processor is called.
      localElements.add(name);
      InsertHandler<LookupElement> insertHandler = getImportInsertHandler(containingFile, elements);
      fillLookupItemForElements(completionResultSet, insertHandler, name, elements, merger);

      // Counting after the item is added means the last item before overflow is still shown; with
      // limit 500 and 499 existing variants, the first import gives 500 (continue) and the second
      // gives 501 (overflow, stop).
      counter.incrementAndGet();
      return checkLimit(completionResultSet, limit, counter.get());
    });
  }

  /**
   * Empty collections give false; only the first candidate is inspected.
   */
  private static boolean isImportWithSuggestedName(Collection<? extends JSImportCandidate> elements) {
    JSImportCandidate importCandidate = ContainerUtil.getFirstItem(elements);
    if (importCandidate == null) return false;

    PsiElement element = importCandidate.getElement();
    return element instanceof TypeScriptModule || element instanceof JSFile;
  }

  /**
   * @return true if all elements processed
   */
  public static boolean processExportedElements(@NotNull PsiElement place,
                                                @NotNull List<JSImportCandidatesProvider> providers,
                                                @NotNull Predicate<String> keyFilter,
                                                @NotNull PairProcessor<? super Collection<? extends JSImportCandidate>, ? super String> processor) {

    ProgressManager.checkCanceled();

    // Works in two phases: first collect every provider's matching names and their union, then
    // handle each name by querying only the providers that reported it.
    HashSet<String> allKeys = new HashSet<>();
    List<Pair<Set<String>, JSImportCandidatesProvider>> listOfProviders = new ArrayList<>();
    for (JSImportCandidatesProvider candidateProvider : providers) {
      // The provider receives the filter, but its result is filtered again below, so names it
      // returns that fail the filter are dropped.
      final Collection<String> originalNames = candidateProvider.getNames(keyFilter);
      Set<String> names = originalNames.stream()
        .filter(keyFilter)
        .collect(Collectors.toSet());

      allKeys.addAll(names);
      listOfProviders.add(Pair.create(names, candidateProvider));
    }

    JSImportPlaceInfo info = JSHandlersFactory.forElement(place).createImportPlaceInfo(place);
    // Names are handled in sorted order, so the order of processor calls, and therefore which
    // names are added before the limit stops processing, does not depend on hash order.
    for (String name : allKeys.stream().sorted().toList()) {
      ProgressManager.checkCanceled();

      // A new collector is created for each name, so candidates of different names are never
      // mixed.
      final JSCandidatesProcessor collector = new JSCandidatesProcessor(info);
      for (Pair<Set<String>, JSImportCandidatesProvider> provider : listOfProviders) {
        if (provider.first.contains(name)) {
          provider.second.processCandidates(name, collector);
        }
      }
      List<? extends JSImportCandidate> elements = collector.getResults();
      if (elements.isEmpty()) continue;

      // A false result from the processor stops the walk and is passed up, so true at the end
      // means every name with candidates was processed.
      if (!processor.process(elements, name)) {
        return false;
      }
    }

    return true;
  }

  @NotNull
  private static InsertHandler<LookupElement> getImportInsertHandler(@NotNull PsiFile containingFile,
                                                                     @NotNull Collection<? extends JSImportCandidate> elements) {
    // Inside an expression code fragment no import is added; the default handler only inserts the
    // text.
    if (containingFile instanceof JSExpressionCodeFragment) return JSInsertHandler.DEFAULT;

    JSImportCandidate item = ContainerUtil.getFirstItem(elements);
    if (item == null) return JSInsertHandler.DEFAULT;

    List<PsiElement> psiElements = StreamEx.of(elements).map(JSImportCandidate::getElement).nonNull().toList();

    PsiElement element = item.getElement();
    // A representative element is chosen among overloads only if every candidate has an element;
    // otherwise toImport is null and the handler is created with a null candidate.
    PsiElement toImport = element != null && psiElements.size() == elements.size()
                          ? JSLookupElementMerger.mergeOverloads(psiElements, element) : null;
    // The candidate whose element is identical to the merged representative is the one passed to
    // the handler; if none matches, it is null.
    JSImportCandidate candidate = toImport == null ? null : ContainerUtil.find(elements, el -> toImport == el.getElement());
    return new ImportInsertHandler(candidate);
  }

  private static boolean isExcludeWithNonLatinFirstSymbol(@NotNull CompletionResultSet completionResultSet) {
    final PrefixMatcher matcher = completionResultSet.getPrefixMatcher();

    final String prefix = matcher.getPrefix();
    // An empty prefix excludes names starting with non-Latin characters and returns true.
    if (prefix.isEmpty()) {
      completionResultSet.restartCompletionOnAnyPrefixChange();
      return true;
    }

    final char letter = prefix.charAt(0);
    // With a non-empty prefix, non-Latin names are excluded only when the prefix starts with an
    // ASCII letter; a prefix starting with "_" or a Cyrillic letter keeps all names.
    return isLatin(letter);
  }

  private static boolean checkLimit(@NotNull CompletionResultSet completionResultSet, int limit, int count) {
    // A count equal to the limit is still allowed; only a larger one triggers the overflow
    // handling.
    if (count <= limit) {
      return true;
    }

    JSCompletionUtil.handleOverflow(completionResultSet);
    return false;
  }

  private static boolean skipPlace(@NotNull PsiElement place) {
    return TypeScriptPsiUtil.isTsIndexerType(place) || place.getContext() instanceof JSExportAssignment;
  }

  @NotNull
  public static Set<String> getLocalElementNames(@NotNull Collection<LookupElement> sinkResults,
                                                  @NotNull PsiElement place,
                                                  @NotNull PrefixMatcher matcher) {
    // Names of existing imports are always treated as local, whether or not they match the prefix.
    HashSet<String> localElements = new HashSet<>();

    fillImportedElements(place, localElements);

    PsiFile containingFile = place.getContainingFile();
    Set<VirtualFile> libraries = TypeScriptLibraryProvider.getAllLibraries(containingFile.getProject());

    for (LookupElement lookupElement : sinkResults) {
      PsiElement currentElement = lookupElement.getPsiElement();
      if (currentElement != null) {
        PsiFile currentFile = currentElement.getContainingFile();

        // Variants from another file are not treated as local if that file is a TypeScript library
        // file or the variant's priority is below SMART_MATCHED_PARAMETER_NAME, so an import can
        // still be offered under the same name.
        if (currentFile != null &&
            currentFile.getOriginalFile() != containingFile) {
          double priority = JSCompletionUtil.getLookupElementPriority(lookupElement);
          if (libraries.contains(currentFile.getVirtualFile()) ||
              (JSLookupPriority.SMART_MATCHED_PARAMETER_NAME.getPriorityValue() > priority)) {
            continue;
          }
        }
      }
      // Variants without a PSI element, or from the file being edited, are treated as local
      // whenever they match the prefix.
      if (matcher.prefixMatches(lookupElement)) {
        localElements.add(lookupElement.getLookupString());
      }
    }

    return localElements;
  }

  private static void fillImportedElements(@NotNull PsiElement place, @NotNull Set<String> localElements) {
    // Walks outward through the export scopes starting at place, collecting both imported bindings
    // and named import specifiers of each declaration, and stops after a file scope has been
    // handled.
    for (JSElement scope = ES6PsiUtil.getExportScope(place); scope != null; scope = ES6PsiUtil.getExportScope(scope)) {
      final List<ES6ImportDeclaration> declarations = ES6ImportPsiUtil.getImportDeclarations(scope);
      for (ES6ImportDeclaration declaration : declarations) {
        final ES6ImportSpecifier[] specifiers = declaration.getImportSpecifiers();
        final ES6ImportedBinding[] bindings = declaration.getImportedBindings();
        for (ES6ImportedBinding binding : bindings) {
          final String name = binding.getDeclaredName();
          if (name != null) {
            localElements.add(name);
          }
        }
        for (ES6ImportSpecifier specifier : specifiers) {
          final String name = specifier.getDeclaredName();
          if (name != null) {
            localElements.add(name);
          }
        }
      }
      if (scope instanceof PsiFile) {
        break;
      }
    }
  }

  private static void fillLookupItemForElements(@NotNull CompletionResultSet completionResultSet,
                                                @NotNull InsertHandler<LookupElement> insertImportHandler,
                                                @NotNull String name,
                                                @NotNull Collection<? extends JSImportCandidate> candidates,
                                                @NotNull JSLookupElementMerger merger) {
    // Only candidates whose element is a non-null JSElement take part in the element-based infos.
    List<JSElement> elements = StreamEx.of(candidates).map(JSImportCandidate::getElement).select(JSElement.class).nonNull().toList();

    Collection<JSLookupElementInfo> infos = createInfos(name, elements);
    // If candidates exist but none yields a JSElement, one info per candidate is built from the
    // name alone, so the candidate's icon is used instead.
    if (candidates.size() > 0 && infos.size() == 0) {
      infos = ContainerUtil.map(candidates, candidate -> createInfo(name, candidate));
    }

    Collection<LookupElement> merged = merger.merge(name, infos, true);
    // Only the first merged item is added, so each name contributes at most one import variant.
    LookupElement item = ContainerUtil.getFirstItem(merged);

    if (item != null) {
      // The priority wrapper is removed so the insert handler can be set on the underlying
      // builder; the item is rewrapped with IMPORT_PRIORITY afterwards.
      if (item instanceof PrioritizedLookupElement) {
        item = ((PrioritizedLookupElement<?>)item).getDelegate();
      }

      // An item that is not a LookupElementBuilder after unwrapping keeps its own insert handler
      // and adds no import through this path.
      if (item instanceof LookupElementBuilder) {
        item = ((LookupElementBuilder)item).withInsertHandler(insertImportHandler);
      }

      item = JSCompletionUtil.withJSLookupPriority(item, IMPORT_PRIORITY);
      completionResultSet.addElement(item);
    }
  }

  @NotNull
  private static Set<PsiElement> expandElements(Collection<JSElement> elements) {
    Set<PsiElement> set = elements.stream()
      .flatMap((el) -> {
        // Export specifiers, aliases and default exports with a stub-safe element or an
        // initializer reference are replaced by the elements ES6PsiUtil expands them to; other
        // elements are kept as they are.
        if (el instanceof ES6ExportSpecifier || el instanceof ES6ExportSpecifierAlias ||
            el instanceof ES6ExportDefaultAssignment &&
            (((ES6ExportDefaultAssignment)el).getStubSafeElement() != null ||
             ((ES6ExportDefaultAssignment)el).getInitializerReference() != null)) {
          return ES6PsiUtil.expandElements(el, Collections.singleton(el)).stream();
        }
        return Stream.of(el);
      })
      .collect(Collectors.toSet());
    return set;
  }

  private static boolean isLatin(final char symbol) {
    // Only ASCII letters count, so digits, "_", "$" and accented letters all give false.
    return symbol >= 'A' && symbol <= 'Z' || symbol >= 'a' && symbol <= 'z';
  }

  private static void importForElement(@NotNull InsertionContext context,
                                       @NotNull LookupElement item,
                                       @Nullable JSImportCandidate candidate) {
    // The callback runs after the import has been performed; without a candidate or an element, no
    // text handling is done.
    insertLookupItem(context, item, candidate, importedElement -> {
      if (importedElement == null) return;
      PsiElement elementToHandle = importedElement.getElement();

      if (elementToHandle == null) return;

      PsiElement originalElement = context.getFile().findElementAt(context.getStartOffset());
      if (originalElement != null) {
        // An identifier leaf is replaced by its parent so that the reference expression around it
        // can be resolved.
        PsiElement toProcessPlace = originalElement.getNode().getElementType() == JSTokenTypes.IDENTIFIER
                                    ? originalElement.getParent()
                                    : originalElement;
        if (toProcessPlace instanceof JSReferenceExpression && toProcessPlace.isValid()) {
          // The document is committed first so that resolution sees the import just added; the
          // resolved element, if any, replaces the candidate's element.
          context.commitDocument();
          PsiElement resolved = ((JSReferenceExpression)toProcessPlace).resolve();
          if (resolved != null) {
            elementToHandle = resolved;
          }
        }
      }

      // PSI changes from the import leave the document blocked; it must be unblocked before the
      // default handler edits its text.
      PsiDocumentManager.getInstance(context.getProject()).doPostponedOperationsAndUnblockDocument(context.getDocument());

      // An item that already has a PSI element is inserted as it is; a builder without one is
      // given the resolved or candidate element so the default handler can work with it.
      if (item.getPsiElement() != null) {
        JSInsertHandler.DEFAULT.handleInsert(context, item);
      }
      else if (item instanceof LookupElementBuilder) {
        JSInsertHandler.DEFAULT.handleInsert(context, ((LookupElementBuilder)item).withPsiElement(elementToHandle));
      }
    });
  }

  @NotNull
  private static Collection<JSLookupElementInfo> createInfos(@NotNull String name, Collection<JSElement> elements) {
    // Expansion happens before the infos are built, so re-exports are shown through the elements
    // they lead to.
    final Set<PsiElement> expandedElements = expandElements(elements);
    return ContainerUtil.map(expandedElements, (element) -> createInfo(name, element));
  }

  @NotNull
  public static final InsertHandler<LookupElement> TAG_IMPORT_INSERT_HANDLER = (context, item) -> {
    final PsiFile originalFile = context.getFile();
    final PsiElement originalElement = originalFile.findElementAt(context.getStartOffset());
    if (originalElement != null) {
      XmlTagNameSynchronizer.runWithoutCancellingSyncTagsEditing(context.getDocument(), () -> {
        final Object object = item.getObject();
        // The item's object is used as the candidate only if it is a JSImportCandidate; otherwise
        // null is passed.
        insertLookupItem(context, item, ObjectUtils.tryCast(object, JSImportCandidate.class), candidate -> {
          // The tag handler runs only when the import produced a candidate; the document is
          // committed and unblocked first so its text can be edited.
          if (candidate != null) {
            PsiDocumentManager.getInstance(context.getProject()).commitDocument(context.getDocument());
            PsiDocumentManager.getInstance(context.getProject()).doPostponedOperationsAndUnblockDocument(context.getDocument());
            XmlTagInsertHandler.INSTANCE.handleInsert(context, item);
          }
        });
      });
    }
  };


  private static JSLookupElementInfo createInfo(@NotNull String name, @NotNull PsiElement element) {
    return createInfo(name, element, null);
  }

  private static JSLookupElementInfo createInfo(@NotNull String name, @Nullable JSImportCandidate candidate) {
    return createInfo(name, null, candidate);
  }

  private static JSLookupElementInfo createInfo(@NotNull String name,
                                                @Nullable PsiElement element,
                                                @Nullable JSImportCandidate candidate) {
    // Every info uses the import priority and a complete match type; the lookup element is only
    // built when toLookupElement is called.
    return new JSLookupElementInfoImpl(element, name, IMPORT_PRIORITY, BaseJSSymbolProcessor.MatchType.COMPLETE, null) {
      @Override
      public LookupElement toLookupElement() {

        // With an element the builder is bound to that PSI element; without one it carries only
        // the name.
        LookupElementBuilder builder = element == null
                                       ? LookupElementBuilder.create(name)
                                       : LookupElementBuilder.create(element, name);


        JSLookupElementRenderer renderer = new JSLookupElementRenderer(name, IMPORT_PRIORITY, false, null);
        // The candidate's icon, when present, replaces the renderer's default icon; element-based
        // infos have no candidate and so use the default.
        Icon icon = candidate != null? candidate.getIcon(0) : null;
        if (icon != null) {
          return renderer.applyToBuilderWithIcon(builder, icon);
        }
        return renderer.applyToBuilder(builder);
      }
    };
  }

  private static final class ImportInsertHandler implements InsertHandler<LookupElement> {
    /**
     * May be null, in which case insertLookupItem gets no preferred candidate.
     */
    private final JSImportCandidate myElement;

    private ImportInsertHandler(@Nullable JSImportCandidate element) {
      myElement = element;
    }

    @Override
    public void handleInsert(@NotNull final InsertionContext context, @NotNull LookupElement item) {
      importForElement(context, item, myElement);
    }
  }

  /**
   * Lets other completion code attach the import behavior for a candidate it already knows.
   */
  public static InsertHandler<LookupElement> createInsertHandler(@NotNull JSImportCandidate element) {
    return new ImportInsertHandler(element);
  }

  public static void insertLookupItem(@NotNull InsertionContext context,
                                      @NotNull LookupElement item,
                                      @Nullable JSImportCandidate candidate,
                                      @Nullable Consumer<JSImportCandidateWithExecutor> afterInsert) {
    // Committed first so the element at the start offset reflects the inserted text.
    context.commitDocument();
    final CaretModel model = context.getEditor().getCaretModel();
    // With several carets only the primary caret performs the import, so the same import is not
    // added once per caret.
    if (model.getCaretCount() > 1 && model.getPrimaryCaret() != model.getCurrentCaret()) {
      return;
    }
    PsiElement originalElement = context.getFile().findElementAt(context.getStartOffset());

    // Nothing is imported if there is no element at the start offset or if import completion is
    // disabled for this dialect; the callback is not called in that case either.
    if (originalElement == null || !shouldAddImportFromCompletion(originalElement)) {
      return;
    }

    // A leaf token is replaced by its parent, so the import action works on the enclosing element.
    if (originalElement instanceof LeafElement) {
      originalElement = originalElement.getParent();
    }

    String name = item.getLookupString();

    final JSImportAction action = new JSImportAction(context.getEditor(), originalElement, name);
    List<JSImportCandidateWithExecutor> candidateWithExecutors = JSImportCandidateWithExecutor.sortWithExecutors(candidate, originalElement);
    // With exactly one candidate and executor it is executed directly; otherwise the action runs
    // for all variants, and afterInsert is passed on in both cases.
    if (candidateWithExecutors.size() == 1) {
      action.executeFor(candidateWithExecutors.get(0), afterInsert);
    }
    else {
      action.executeForAllVariants(afterInsert);
    }
  }

  private static boolean shouldAddImportFromCompletion(@NotNull PsiElement element) {
    final JSApplicationSettings settings = JSApplicationSettings.getInstance();
    // TypeScript files use the TypeScript import completion setting and all other dialects use the
    // JavaScript setting, both checked for the element's project.
    return DialectDetector.isTypeScript(element) ?
           settings.hasTSImportCompletionEffective(element.getProject()) :
           settings.hasJSImportCompletionEffective(element.getProject());
  }
}
