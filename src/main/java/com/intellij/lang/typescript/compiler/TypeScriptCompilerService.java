/*
 * Abstract base for a TypeScript language service: static helpers route work to the project's
 * TypeScript services, and instance methods ask a service process for definitions, signature help
 * and quick info. processVfsChangesForFiles finds the service that owns each changed file, groups
 * the changes by service, and hands each group to the subclass's processVfsChangesForFiles.
 * Definition lookups check that the service is enabled and usable, may first push pending file
 * state through update, then send a definition command and map the returned file spans back to PSI
 * elements. Compiling, updating, flushing the queue and cleaning are left to subclasses.
 */
package com.intellij.lang.typescript.compiler;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTargetElementEvaluator;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.documentation.JSQuickNavigateBuilder;
import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.JSFunctionType;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.lang.javascript.psi.types.TypeScriptTypeParser;
import com.intellij.lang.javascript.service.JSLanguageService;
import com.intellij.lang.javascript.service.JSLanguageServiceBase;
import com.intellij.lang.javascript.service.JSLanguageServiceProvider;
import com.intellij.lang.javascript.service.JSLanguageServiceQueue;
import com.intellij.lang.javascript.service.JSLanguageServiceResultContainer;
import com.intellij.lang.javascript.service.JSLanguageServiceUpdateContext;
import com.intellij.lang.javascript.service.JSLanguageServiceUtil;
import com.intellij.lang.parameterInfo.CreateParameterInfoContext;
import com.intellij.lang.typescript.compiler.languageService.TypeScriptLanguageServiceResponseParser;
import com.intellij.lang.typescript.compiler.languageService.TypeScriptLanguageServiceUtil;
import com.intellij.lang.typescript.compiler.languageService.TypeScriptServerServiceImpl;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.QuickInfoCommand;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptDefinitionAndBoundSpanCommand;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptFileLocationRequestArgs;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptServiceCommandClean;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptSignatureHelpCommand;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptDefinitionAndBoundSpanResponse;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptQuickInfoResponse;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptResponseCommon;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptSignatureHelpResponse;
import com.intellij.lang.typescript.compiler.ui.TypeScriptServerServiceSettings;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.xml.XmlChildRole;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.MultiMap;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Future;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TypeScriptCompilerService extends JSLanguageServiceBase implements TypeScriptService {
  /**
   * Immutable pair of a file and a change flag that subclasses read through isVfsChange; instances
   * are grouped by owning service before being handed on.
   */
  public static class UpdateFileInfo {
    @NotNull
    private final VirtualFile myFile;
    private final boolean myVfsChange;

    @NotNull
    public VirtualFile getFile() {
      return myFile;
    }

    public boolean isVfsChange() {
      return myVfsChange;
    }

    public UpdateFileInfo(@NotNull VirtualFile file, boolean vfsChange) {
      myFile = file;
      myVfsChange = vfsChange;
    }
  }

  @NotNull
  public static TypeScriptCompilerService getDefaultService(@NotNull Project project) {
    // Returns the project-level TypeScriptServerServiceImpl instance whatever file is involved,
    // unlike the per-file lookup below.
    return project.getService(TypeScriptServerServiceImpl.class);
  }

  @Deprecated
  @Nullable
  public static TypeScriptCompilerService getServiceForFile(@NotNull Project project, @NotNull VirtualFile virtualFile) {
    return TypeScriptService.getCompilerServiceForFile(project, virtualFile);
  }

  @Deprecated
  public static void restartServices(Project project, boolean force) {
    TypeScriptService.restartServices(project, force);
  }

  /**
   * Sends the clean command to every TypeScript service of the project, skipping any whose process
   * has not been created yet.
   */
  public static void sendCleanCommandToCompiler(Project project, TypeScriptServiceCommandClean args) {
    processForServices(project, service -> {
      if (service.isServiceCreated()) {
        service.sendCleanCommandToCompiler(args);
      }
    });
  }

  public static void processVfsChangesForFiles(@NotNull Project project, @NotNull List<? extends UpdateFileInfo> files) {
    // Callers must hold read access; the assertion fails otherwise.
    ApplicationManager.getApplication().assertReadAccessAllowed();

    // A disposed project or an empty list means there is nothing to route.
    if (project.isDisposed() || files.isEmpty()) return;

    // Groups updates by owning service so each service gets one batch; for three files, two owned
    // by service A and one by B, A receives a collection of two and B a collection of one.
    MultiMap<TypeScriptCompilerService, UpdateFileInfo> map = MultiMap.create();

    for (UpdateFileInfo update : files) {
      final VirtualFile file = update.getFile();
      // Invalid files are dropped silently, and so are files for which no service is found.
      if (!file.isValid()) continue;

      TypeScriptCompilerService service = TypeScriptService.getCompilerServiceForFile(project, file);
      if (service != null) {
        map.putValue(service, update);
      }
    }

    for (Map.Entry<TypeScriptCompilerService, Collection<UpdateFileInfo>> entry : map.entrySet()) {
      final Collection<UpdateFileInfo> toProcess = entry.getValue();
      TypeScriptCompilerService service = entry.getKey();
      service.processVfsChangesForFiles(toProcess);
    }
  }

  public abstract void flushCommandQueue();

  /**
   * Keeps only the TypeScript services among the project's language services; for a disposed
   * project the consumer is never called.
   */
  private static void processForServices(@NotNull Project project, Consumer<? super TypeScriptCompilerService> consumer) {
    if (project.isDisposed()) return;

    List<JSLanguageService> services = JSLanguageServiceProvider.getLanguageServices(project);

    services.forEach(service ->{
      if (service instanceof TypeScriptCompilerService) {
        consumer.accept((TypeScriptCompilerService)service);
      }
    });
  }

  /**
   * Same filter as processForServices but with no disposed check; the result is a new list.
   */
  public static List<TypeScriptCompilerService> getAll(@NotNull Project project) {
    List<JSLanguageService> services =JSLanguageServiceProvider.getLanguageServices(project);
    return services.stream().filter(el ->el instanceof TypeScriptCompilerService).map(el ->(TypeScriptCompilerService)el).collect(
      Collectors.toList());
  }

  @Nullable
  public abstract TypeScriptServerServiceSettings getServiceSettings();

  public TypeScriptCompilerService(@NotNull Project project) {
    // Public constructor that uses the fixed id "Console" for the base service.
    this(project, "Console");
  }

  protected TypeScriptCompilerService(@NotNull Project project, @NotNull String id) {
    super(project, id);
  }

  public abstract void sendCleanCommandToCompiler(@NotNull TypeScriptServiceCommandClean args);

  @Nullable
  public abstract Future<JSLanguageServiceResultContainer> compileFile(@NotNull VirtualFile file, boolean force);

  @Nullable
  public abstract Future<JSLanguageServiceResultContainer> compileProject(@NotNull VirtualFile file);

  /**
   * Compiles the project whose root is the config's file; the future may be null because
   * compileProject is nullable.
   */
  public Future<JSLanguageServiceResultContainer> compileConfigProjectAndGetErrors(@NotNull TypeScriptConfig config) {
    return compileProject(config.getConfigFile());
  }

  @Deprecated
  @Nullable
  public Future<JSLanguageServiceResultContainer> compileConfigProjectAndGetErrors(@NotNull VirtualFile config) {
    return compileProject(config);
  }

  protected abstract void processVfsChangesForFiles(@NotNull Collection<UpdateFileInfo> files);

  @Nullable
  public abstract Future<Boolean> update(JSLanguageServiceUpdateContext updateContext);

  @NotNull
  public abstract JSLanguageServiceUpdateContext createUpdateContext(@Nullable VirtualFile file);

  @Override
  @NotNull
  @NlsSafe
  public String getName() {
    return JavaScriptBundle.message("typescript.language.service.name");
  }

  /**
   * Whether the service may be used now: its process can start and has not died too often.
   */
  public abstract boolean checkCanUseService();

  /**
   * Navigation needs both the project-level service switch and this service's own readiness check.
   */
  protected boolean canUseServiceForNavigation(@NotNull PsiElement element) {
    return TypeScriptLanguageServiceUtil.isServiceEnabled(element.getProject()) && checkCanUseService();
  }

  @Override
  public PsiElement @Nullable [] getElementDefinitions(@NotNull Document document, @NotNull PsiElement element) {
    return getElementDefinitions(document, element, true);
  }

  @Override
  public PsiElement @Nullable [] getNavigationFor(@NotNull Document document, @NotNull PsiElement element) {
    if (!canUseServiceForNavigation(element)) return null;

    return getElementDefinitions(document, element, false);
  }

  /**
   * Returns null when the service is disabled, unusable, not running (with advanceService set),
   * not created or silent in time; otherwise it returns an array, which is empty when no span can
   * be mapped to PSI.
   */
  private PsiElement @Nullable [] getElementDefinitions(@NotNull Document document, @NotNull PsiElement element, boolean advanceService) {
    if (!TypeScriptLanguageServiceUtil.isServiceEnabled(element.getProject()) || !checkCanUseService()) return null;

    if (advanceService) {
      JSLanguageServiceQueue process = getProcess();

      // A null process queue means there is no running service to update, so the lookup stops
      // here.
      if (process == null) return null;

      VirtualFile file = element.getContainingFile().getVirtualFile();
      JSLanguageServiceUpdateContext context = createUpdateContext(file);
      // The returned future is not awaited; the definition command is sent right after without
      // waiting for the update to finish.
      update(context);
    }

    Future<TypeScriptResponseCommon.FileSpan[]> deferred = getDeclaration(element, document);
    if (deferred == null) {
      return null;
    }
    // Waits through JSLanguageServiceUtil.awaitFuture with these limits; a null result, from the
    // server or from the wait, ends the lookup with null.
    TypeScriptResponseCommon.FileSpan[] result = JSLanguageServiceUtil.awaitFuture(deferred, 700, 5, null);
    if (result == null) return null;

    PsiManager psiManager = PsiManager.getInstance(myProject);
    PsiDocumentManager docManager = PsiDocumentManager.getInstance(myProject);
    LocalFileSystem lfs = LocalFileSystem.getInstance();

    // Each span is resolved by path to a VirtualFile, then a PsiFile and its Document, then an
    // element from its start and end; if the info has no element, the element covering its range
    // is used. A miss at any step drops only that span, and the survivors are adjusted to targets
    // and leaves replaced by their original element or parent.
    PsiElement[] elements = Arrays
      .stream(result)
      .map(it -> {
        VirtualFile vfile = lfs.findFileByPath(it.file.getPath());
        if (vfile == null) {
          return null;
        }

        PsiFile psiFile = psiManager.findFile(vfile);
        if (psiFile == null) {
          return null;
        }

        Document newDocument = docManager.getDocument(psiFile);
        if (newDocument == null) {
          return null;
        }

        JSLanguageServiceUtil.PsiElementInfo info =
          TypeScriptLanguageServiceUtil.getPsiElementInfo(psiFile, newDocument, it.start, it.end);
        if (info == null) {
          return null;
        }

        PsiElement foundElement = info.getElement();
        if (foundElement != null) {
          return foundElement;
        }

        TextRange range = info.getRange();
        return range != null ? TypeScriptPsiUtil.getPsiElementByRange(psiFile, range) : null;
      })
      .filter(Objects::nonNull)
      .map(el -> JSTargetElementEvaluator.adjustTargetElement(el))
      .filter(Objects::nonNull)
      .map(el -> JSQuickNavigateBuilder.getOriginalElementOrParentIfLeaf(el))
      .toArray(PsiElement[]::new);
    return elements;
  }

  @Nullable
  private Future<TypeScriptResponseCommon.FileSpan[]> getDeclaration(@NotNull PsiElement element, @NotNull Document document) {
    VirtualFile vFile = element.getContainingFile().getVirtualFile();
    // Elements without a backing virtual file, or a service whose process was not created, give
    // null rather than a future.
    if (vFile == null || !isServiceCreated()) {
      return null;
    }

    TypeScriptFileLocationRequestArgs args = new TypeScriptFileLocationRequestArgs();
    // The request position is the start of the element's text, converted to the server's file
    // position by fillFilePosition.
    int offset = element.getTextRange().getStartOffset();
    TypeScriptLanguageServiceUtil.fillFilePosition(args, vFile, document, offset);
    Future<TypeScriptResponseCommon.FileSpan[]> deferred = sendCommand(
      new TypeScriptDefinitionAndBoundSpanCommand(args), (serviceObject, answer) -> {
        Gson gson = JSLanguageServiceUtil.getGson(TypeScriptCompilerService.this);
        TypeScriptDefinitionAndBoundSpanResponse object =
          gson.fromJson(answer.getElement(), TypeScriptDefinitionAndBoundSpanResponse.class);
        // Only the definitions array of the response body becomes the future's value.
        return object.body.definitions;
      });

    return deferred;
  }

  @Override
  @Nullable
  public Future<Stream<JSFunctionType>> getSignatureHelp(@NotNull PsiFile file, @NotNull CreateParameterInfoContext context) {
    TypeScriptFileLocationRequestArgs args = new TypeScriptFileLocationRequestArgs();
    // The position comes from the editor document and offset of the parameter-info context, not
    // from a PSI element.
    TypeScriptLanguageServiceUtil.fillFilePosition(args, file.getVirtualFile(), context.getEditor().getDocument(), context.getOffset());
    Future<Stream<JSFunctionType>> deferred = sendCommand(new TypeScriptSignatureHelpCommand(args), (serviceObject, answer) -> {
      JsonObject element = answer.getElement();
      JsonObject body = element.getAsJsonObject("body");

      // A response without a body yields null as the future's value, meaning no signatures.
      if (body == null) {
        return null;
      }

      Gson gson = JSLanguageServiceUtil.getGson(this);
      TypeScriptSignatureHelpResponse signatureHelpResponse = gson.fromJson(body, TypeScriptSignatureHelpResponse.class);
      List<JSFunctionItem> items = TypeScriptLanguageServiceResponseParser.parseFunctions(signatureHelpResponse, file);

      // Each parsed function item becomes a JSFunctionType lazily, so the returned stream can be
      // consumed only once.
      return items.stream().map(el -> TypeScriptTypeParser.buildFunctionType(el));
    });

    return deferred;
  }

  @Override
  @Nullable
  public Future<TypeScriptQuickInfoResponse> getQuickInfoAt(@NotNull PsiElement element, @NotNull VirtualFile file) {
    // Invalid elements get no request at all.
    if (!element.isValid()) {
      return null;
    }

    Project project = element.getProject();
    TypeScriptCompilerSettings settings = TypeScriptCompilerSettings.getSettings(project);

    // Quick info needs both the general service setting and the quick-navigate setting turned on.
    if (!settings.useService() || !settings.isUseServiceQuickNavigate()) {
      return null;
    }

    // The query uses the start of the name, not the element: for a declaration like function foo()
    // the element starts at the keyword, while the identifier starts at foo.
    PsiElement resolved = adjustIntoIdentifier(element);
    TextRange range = resolved.getTextRange();
    if (range == null) {
      return null;
    }
    int offset = range.getStartOffset();

    TypeScriptFileLocationRequestArgs args = new TypeScriptFileLocationRequestArgs();
    Document document = PsiDocumentManager.getInstance(project).getDocument(resolved.getContainingFile());

    // An offset equal to or past the text length has no character under it, so no request is sent.
    if (document == null || offset >= document.getTextLength()) {
      return null;
    }

    // The document comes from the identifier's containing file, but the request names the file
    // that was passed in.
    TypeScriptLanguageServiceUtil.fillFilePosition(args, file, document, offset);
    return sendCommand(new QuickInfoCommand(args), (serviceObject, answer) -> {
      Gson gson = JSLanguageServiceUtil.getGson(TypeScriptCompilerService.this);
      return TypeScriptLanguageServiceUtil.deserialize(gson, answer, TypeScriptQuickInfoResponse.class);
    });
  }

  @NotNull
  public static PsiElement adjustIntoIdentifier(@NotNull PsiElement element) {
    if (element instanceof JSImplicitElement) {
      element = ObjectUtils.coalesce(element.getParent(), element);
    }

    if (element instanceof PsiNameIdentifierOwner) {
      PsiElement identifier = ((PsiNameIdentifierOwner)element).getNameIdentifier();
      element = ObjectUtils.coalesce(identifier, element);
    }
    else if (element instanceof JSReferenceExpression) {
      element = ObjectUtils.coalesce(((JSReferenceExpression)element).getReferenceNameElement(), element);
    }
    else if (element instanceof XmlTag) {
      // Only the start tag's name child is used; a tag with no such child stays the whole tag.
      ASTNode name = XmlChildRole.START_TAG_NAME_FINDER.findChild(element.getNode());
      if (name != null) {
        element = ObjectUtils.coalesce(name.getPsi(), element);
      }
    }
    return element;
  }
}
