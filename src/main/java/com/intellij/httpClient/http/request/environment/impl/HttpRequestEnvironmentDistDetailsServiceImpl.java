/*
 * Resolves which named HTTP client environment applies to a request file, and builds environment
 * objects from JSON environment files. The project-wide default name is kept in project-level
 * PropertiesComponent values. When the v2 toolbar is enabled, a per-file selection from
 * HttpClientSelectedEnvironments takes precedence, and the "select before run" marker falls back
 * to the stored default. create looks the name up through HttpClientEnvironmentsProvider, and
 * createComposite turns the descriptor into a single JSON-backed environment or into a composite
 * of a public and a private part. In the composite, private values override public ones, and auth
 * state is keyed by the public file.
 */
package com.intellij.httpClient.http.request.environment.impl;

import com.intellij.httpClient.execution.RestClientBundle;
import com.intellij.httpClient.execution.ssl.SslConfiguration;
import com.intellij.httpClient.executor.util.PartialResult;
import com.intellij.httpClient.http.request.HttpRequestExecutionEnvironment;
import com.intellij.httpClient.http.request.environment.HttpClientEnvironmentsProvider;
import com.intellij.httpClient.http.request.environment.HttpClientSelectedEnvironments;
import com.intellij.httpClient.http.request.environment.HttpRequestEnvironment;
import com.intellij.httpClient.http.request.environment.HttpRequestEnvironmentDistDetailsService;
import com.intellij.httpClient.http.request.environment.HttpRequestEnvironmentFileNames;
import com.intellij.httpClient.http.request.environment.HttpRequestEnvironmentSslConfigUtil;
import com.intellij.httpClient.http.request.environment.auth.AuthConfiguration;
import com.intellij.httpClient.http.request.environment.auth.HttpAuthAwareEnvironment;
import com.intellij.httpClient.http.request.environment.auth.HttpClientEnvironmentAuthConfigExtractor;
import com.intellij.httpClient.http.request.environment.auth.HttpClientEnvironmentAuthStorage;
import com.intellij.httpClient.http.request.environment.auth.HttpClientStoredAuthInfo;
import com.intellij.httpClient.http.request.notification.HttpClientNotificationPanelProvider;
import com.intellij.httpClient.http.request.run.HttpRequestValidationException;
import com.intellij.ide.scratch.ScratchRootType;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.json.JsonUtil;
import com.intellij.json.psi.JsonBooleanLiteral;
import com.intellij.json.psi.JsonFile;
import com.intellij.json.psi.JsonLiteral;
import com.intellij.json.psi.JsonObject;
import com.intellij.json.psi.JsonStringLiteral;
import com.intellij.json.psi.JsonValue;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.SmartList;
import com.intellij.util.concurrency.annotations.RequiresReadLock;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;
import java.util.function.Supplier;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ApiStatus.Internal
public class HttpRequestEnvironmentDistDetailsServiceImpl implements HttpRequestEnvironmentDistDetailsService {

  /**
   * Both keys name project-scoped persisted values; changing either string would stop previously
   * saved values from being read back.
   */
  private static final String DEFAULT_EXECUTION_ENVIRONMENT = "rest.client.default.execution.environment";
  private static final String FORCE_DEFAULT_EXECUTION_ENVIRONMENT = "rest.client.force.default.execution.enironment";

  @Override
  public void setDefaultEnvName(@NotNull Project project, @Nullable String env) {
    PropertiesComponent.getInstance(project).setValue(DEFAULT_EXECUTION_ENVIRONMENT, env);
  }

  @Override
  public @Nullable String getDefaultEnvName(@NotNull Project project) {
    return PropertiesComponent.getInstance(project).getValue(DEFAULT_EXECUTION_ENVIRONMENT);
  }

  /**
   * Under the v2 toolbar a null file, or one without a virtual file, yields null rather than the
   * project default, and a "select before run" selection falls back to the project default.
   * Without v2 the file is ignored.
   */
  @Override
  public @Nullable String getDefaultEnvName(@NotNull Project project, @Nullable PsiFile contextFile) {
    if (HttpClientNotificationPanelProvider.isToolbarV2Enabled()) {
      if (contextFile == null || contextFile.getVirtualFile() == null) return null;

      // The selection store is looked up through the file's own project, while the fallback
      // default uses the project argument.
      String env = HttpClientSelectedEnvironments.getInstance(contextFile.getProject()).get(contextFile.getVirtualFile());
      if (HttpClientSelectedEnvironments.isSelectBeforeRun(env)) return getDefaultEnvName(project);

      return env;
    }
    else {
      return getDefaultEnvName(project);
    }
  }

  /**
   * Under v2, a file without a virtual file or one with no selection gets an empty environment. A
   * "select before run" selection, or a non-v2 setup, goes to getStoredDefault, which returns null
   * when no default is stored.
   */
  @Override
  public HttpRequestEnvironment getDefault(@NotNull Project project, @NotNull PsiFile contextFile)
    throws HttpRequestValidationException {
    if (HttpClientNotificationPanelProvider.isToolbarV2Enabled()) {
      if (contextFile.getVirtualFile() == null) {
        return HttpRequestEnvironment.empty();
      }

      String selectedEnv = HttpClientSelectedEnvironments.getInstance(project).get(contextFile.getVirtualFile());
      if (HttpClientSelectedEnvironments.isSelectBeforeRun(selectedEnv)) {
        return getStoredDefault(project, contextFile);
      }
      else if (selectedEnv == null) {
        return HttpRequestEnvironment.empty();
      }

      return create(project, selectedEnv, contextFile);
    }
    else {
      return getStoredDefault(project, contextFile);
    }
  }

  @Override
  public @Nullable HttpRequestEnvironment getStoredDefault(@NotNull Project project,
                                                           @NotNull PsiFile contextFile) throws HttpRequestValidationException {
    String env = PropertiesComponent.getInstance(project).getValue(DEFAULT_EXECUTION_ENVIRONMENT);
    // Null and "" both give null here, unlike create, which would turn them into an empty
    // environment.
    return StringUtil.isNotEmpty(env) ? create(project, env, contextFile) : null;
  }

  /**
   * The forced flag is read with getBoolean, so an unset key counts as false; forceNextUsingStored
   * sets it and clearForcingToUseStored resets it.
   */
  @Override
  public boolean isNextForcedToUseStored(@NotNull Project project) {
    return PropertiesComponent.getInstance(project).getBoolean(FORCE_DEFAULT_EXECUTION_ENVIRONMENT);
  }

  @Override
  public void clearForcingToUseStored(@NotNull Project project) {
    PropertiesComponent.getInstance(project).setValue(FORCE_DEFAULT_EXECUTION_ENVIRONMENT, false);
  }

  @Override
  public void forceNextUsingStored(@NotNull Project project) {
    PropertiesComponent.getInstance(project).setValue(FORCE_DEFAULT_EXECUTION_ENVIRONMENT, true);
  }

  @Override
  public boolean isDefaultEnvironmentValid(@NotNull Project project, @NotNull PsiFile contextFile) {
    // Goes through the context-aware lookup, so under v2 the per-file selection is what gets
    // validated.
    String env = getEnvironmentForContext(project, contextFile);
    return StringUtil.isNotEmpty(env) && HttpClientEnvironmentsProvider.INSTANCE.getByName(contextFile, env) != null;
  }

  @Override
  public boolean isStoredDefaultEnvironmentValid(@NotNull Project project, @NotNull PsiFile contextFile) {
    // A null context makes getEnvironmentForContext skip the per-file selection, so only the
    // stored project default is checked; contextFile is used only for the provider lookup.
    String env = getEnvironmentForContext(project, null);

    return StringUtil.isNotEmpty(env) && HttpClientEnvironmentsProvider.INSTANCE.getByName(contextFile, env) != null;
  }

  @Override
  public void clearDefaultIfInvalid(@NotNull Project project, @NotNull PsiFile contextFile) {
    // Validity may be judged from the per-file selection under v2, but only the project-level
    // default is removed here.
    if (!isDefaultEnvironmentValid(project, contextFile)) {
      PropertiesComponent.getInstance(project).setValue(DEFAULT_EXECUTION_ENVIRONMENT, null);
    }
  }

  @Override
  public HttpRequestEnvironment create(@NotNull Project project, @Nullable String env, @NotNull PsiFile contextFile)
    throws HttpRequestValidationException {
    // Null or empty names give an empty environment instead of an error.
    if (StringUtil.isNotEmpty(env)) {
      HttpClientEnvironmentsProvider.EnvironmentDescriptor descriptor =
        HttpClientEnvironmentsProvider.INSTANCE.getByName(contextFile, env);

      if (descriptor == null) {
        // In dumb mode, if the fast lookup knows the name even though the full lookup did not, a
        // distinct message is used instead of the plain unknown-environment one.
        if (DumbService.isDumb(project) &&
            HttpClientEnvironmentsProvider.INSTANCE.getByNameFast$ide_plugins(contextFile, env) != null) {
          throw new HttpRequestValidationException(
            RestClientBundle.message("rest.client.request.cannot.find.non.dumb.environment", env));
        }

        // Also reached in dumb mode when the fast lookup does not find the name either.
        throw new HttpRequestValidationException(RestClientBundle.message("rest.client.request.cannot.find.environment", env));
      }

      // createComposite asserts read access, so callers of create must hold a read lock.
      return createComposite(project, env, descriptor);
    }
    else {
      return HttpRequestEnvironment.empty();
    }
  }

  @RequiresReadLock
  public static @NotNull HttpRequestEnvironment createComposite(@NotNull Project project,
                                                                @NotNull String env,
                                                                @NotNull HttpClientEnvironmentsProvider.EnvironmentDescriptor descriptor) {
    // Backs the annotation with a runtime check, so a call without read access fails immediately
    // instead of reading PSI unguarded.
    ApplicationManager.getApplication().assertReadAccessAllowed();

    // A single-file descriptor gives one environment. Otherwise the forced public and private
    // files are each built, and either may be empty if the name has no object in that file.
    if (descriptor.isSingle()) {
      return createEnv(project, env, descriptor.single());
    }

    var publicEnv = createEnv(project, env, descriptor.getForcedPublicEnv());
    var privateEnv = createEnv(project, env, descriptor.getForcedPrivateEnvFile());

    return new HttpCompositeEnvironment(publicEnv, privateEnv);
  }

  private static @NotNull HttpRequestEnvironment createEnv(@NotNull Project project,
                                                           @NotNull String env,
                                                           @NotNull PsiFile file) {
    // When the file has no object for this name, the empty environment is returned, so callers
    // never get null.
    JsonObject environment = findEnvironmentObjectInFile(env, file);
    if (environment != null) {
      // Privacy is decided by the file name and scratch status by ScratchRootType; both flags are
      // fixed for the object's lifetime.
      boolean isPrivate = HttpRequestEnvironmentFileNames.isPrivateEnvFile(file.getName());
      VirtualFile vFile = file.getVirtualFile();
      return new HttpRequestJsonEnvironment(environment,
                                            isPrivate,
                                            ScratchRootType.getInstance().containsFile(vFile),
                                            !isPrivate ? null : (() -> {
                                              List<String> values = new SmartList<>();
                                              values.add(vFile.getParent().getPresentableUrl());

                                              // For scratch files the guessed project directory is
                                              // appended after the parent, giving two entries. It
                                              // is skipped when no project directory can be
                                              // guessed, leaving one.
                                              if (ScratchRootType.getInstance().containsFile(vFile)) {
                                                VirtualFile projectDir = ProjectUtil.guessProjectDir(project);
                                                String projectPath = projectDir != null ? projectDir.getPresentableUrl() : null;
                                                ContainerUtil.addIfNotNull(values, projectPath);
                                              }

                                              return values;
                                            }),
                                            env);
    }

    return HttpRequestEnvironment.empty();
  }

  /**
   * Mirrors getDefaultEnvName with a context file, except that a null context goes straight to the
   * stored default even under v2, which isStoredDefaultEnvironmentValid relies on.
   */
  private static @Nullable String getEnvironmentForContext(@NotNull Project project, @Nullable PsiFile contextFile) {
    if (HttpClientNotificationPanelProvider.isToolbarV2Enabled() && contextFile != null) {
      if (contextFile.getVirtualFile() == null) return null;

      String env = HttpClientSelectedEnvironments.getInstance(project).get(contextFile.getVirtualFile());
      if (HttpClientSelectedEnvironments.isSelectBeforeRun(env)) {
        return PropertiesComponent.getInstance(project).getValue(DEFAULT_EXECUTION_ENVIRONMENT);
      }

      return env;
    }

    return PropertiesComponent.getInstance(project).getValue(DEFAULT_EXECUTION_ENVIRONMENT);
  }

  /**
   * Returns the object value of the top-level property named env. For {"dev": {"host": "x"}},
   * "dev" gives the inner object, while "prod", a non-JSON file, a non-object root or a non-object
   * property value all give null.
   */
  public static @Nullable JsonObject findEnvironmentObjectInFile(@NotNull String env, @NotNull PsiFile file) {
    if (file instanceof JsonFile) {
      JsonValue value = ((JsonFile)file).getTopLevelValue();
      return value instanceof JsonObject
             ? JsonUtil.getPropertyValueOfType((JsonObject)value, env, JsonObject.class)
             : null;
    }

    return null;
  }

  /**
   * One environment backed by one JSON object from one file. The private flag switches off every
   * auth operation and is the only case in which SSL settings are provided.
   */
  private static class HttpRequestJsonEnvironment extends HttpRequestEnvironment implements HttpAuthAwareEnvironment {

    private final boolean myIsPrivate;

    /**
     * Non-null only for private files; supplies base directories for resolving the SSL
     * configuration.
     */
    private final @Nullable Supplier<List<String>> myBasePathProvider;

    private final @NotNull JsonObject myVariables;
    private final boolean myIsScratch;

    HttpRequestJsonEnvironment(@NotNull JsonObject variables,
                               boolean isPrivate,
                               boolean scratch,
                               @Nullable Supplier<List<String>> basePathProvider,
                               @NotNull String name) {
      super(name);
      myVariables = variables;
      myIsPrivate = isPrivate;
      myBasePathProvider = basePathProvider;
      myIsScratch = scratch;
    }

    @Override
    public @Nullable String getVariableValue(@NotNull String name) {
      if (StringUtil.isEmpty(name)) return null;

      // Only literal values count; a variable whose value is an object or array resolves to null.
      JsonLiteral value = JsonUtil.getPropertyValueOfType(myVariables, name, JsonLiteral.class);
      return getValueAsString(value);
    }

    @Override
    public @Nullable HttpClientStoredAuthInfo getStoredAuth(@NotNull String id) {
      // Private environments keep no auth state. Public ones key storage by file, environment name
      // and config id, with no private file.
      if (myIsPrivate) return null;
      return authStorage().getAuthState(getFile(), getEnvironmentName(), id, null);
    }

    @Override
    public @NotNull PartialResult.ConcreteResult<AuthConfiguration<?>, String>
    getConfig(@NotNull String id) {
      if (myIsPrivate) {
        return HttpClientEnvironmentAuthConfigExtractor.privateEnvironmentError(myVariables);
      }

      // Passing this makes the extractor resolve variable references against this environment
      // alone.
      return getConfigExtractor(id, this).extractConfiguration();
    }

    private @NotNull HttpClientEnvironmentAuthConfigExtractor getConfigExtractor(@NotNull String id,
                                                                                 HttpRequestEnvironment environment) {
      return new HttpClientEnvironmentAuthConfigExtractor(id, environment, myVariables, myIsScratch);
    }

    @Override
    public void storeAuth(@NotNull String id, @NotNull HttpClientStoredAuthInfo authInfo) {
      if (myIsPrivate) return;
      authStorage().putAuthState(getFile(), getEnvironmentName(), id, null, authInfo);
    }

    @Override
    public void deleteAuth(@NotNull String id) {
      if (myIsPrivate) return;
      authStorage().deleteAuthState(getFile(), getEnvironmentName(), id, null);
    }

    @NotNull
    HttpClientEnvironmentAuthStorage authStorage() {
      // Storage is per project, taken from the project owning the JSON element.
      return HttpClientEnvironmentAuthStorage.getInstance(myVariables.getProject());
    }

    @NotNull
    VirtualFile getFile() {
      // The virtual file of the JSON object serves as the storage key in every auth call.
      return myVariables.getContainingFile().getVirtualFile();
    }

    @Override
    public @Nullable PsiElement getConfigDeclaration(@NotNull String id) {
      if (myIsPrivate) return null;
      return getConfigExtractor(id, this).getAuthConfigProperty();
    }

    @Override
    public boolean containsConfig(@NotNull String id) {
      if (myIsPrivate) return false;
      // True exactly when the extractor finds a property declaring the config, and always false
      // for private environments.
      return getConfigExtractor(id, this).getAuthConfigProperty() != null;
    }

    @Override
    public boolean isAuthRefreshable(@NotNull String id) {
      if (myIsPrivate) return false;
      return authStorage().hasSomethingRefreshable$ide_plugins(getFile(), getEnvironmentName(), id);
    }

    private static @Nullable String getValueAsString(@Nullable JsonLiteral value) {
      // Strings come back unquoted and booleans as "true" or "false". Any other literal yields its
      // source text, so 8080 gives "8080".
      if (value instanceof JsonStringLiteral) return ((JsonStringLiteral)value).getValue();
      if (value instanceof JsonBooleanLiteral) return String.valueOf(((JsonBooleanLiteral)value).getValue());
      return value != null ? value.getText() : null;
    }

    @Override
    public @Nullable SslConfiguration getSslConfiguration() {
      // Public environments always return null, so SSL settings only come from private files,
      // using the base paths built in createEnv.
      return myIsPrivate
             ? HttpRequestEnvironmentSslConfigUtil.extractConfigFromJson(myVariables, myBasePathProvider, myIsScratch)
             : null;
    }

    @Override
    public @NotNull List<HttpRequestExecutionEnvironment.VariableInfo> getAllVariables() {
      // PSI is walked inside a read action. Properties with non-literal values are dropped, and
      // each entry records whether it came from a private file.
      return ReadAction.compute(() -> StreamEx.of(myVariables.getPropertyList())
        .map(property -> {
          if (!(property.getValue() instanceof JsonLiteral)) return null;
          String value = getValueAsString((JsonLiteral)property.getValue());
          if (value == null) return null;

          return new HttpRequestExecutionEnvironment.VariableInfo(property.getName(),
                                                                  value, myIsPrivate);
        })
        .nonNull()
        .toList());
    }
  }


  /**
   * Pairs the public and private parts of one environment name. Variable lookups prefer the
   * private part, and auth is delegated to the public part.
   */
  private static class HttpCompositeEnvironment extends HttpRequestEnvironment implements HttpAuthAwareEnvironment {
    private final HttpRequestEnvironment myApplicationEnv;
    private final HttpRequestEnvironment myPrivateEnv;

    HttpCompositeEnvironment(@NotNull HttpRequestEnvironment applicationEnv,
                             @NotNull HttpRequestEnvironment privateEnv) {
      // The name is taken from the application part; both parts were built for the same name in
      // createComposite.
      super(applicationEnv.getEnvironmentName());
      myApplicationEnv = applicationEnv;
      myPrivateEnv = privateEnv;
    }

    @Override
    public @Nullable String getVariableValue(@NotNull String name) {
      // Private values win: public host=a and private host=b resolve to b. Only a null falls
      // through, so an empty private string still overrides.
      String value = myPrivateEnv.getVariableValue(name);
      if (value != null) return value;

      return myApplicationEnv.getVariableValue(name);
    }

    @Override
    public @Nullable SslConfiguration getSslConfiguration() {
      // SSL comes only from the private part, since public JSON environments never provide it.
      return myPrivateEnv.getSslConfiguration();
    }

    @Override
    public @NotNull List<HttpRequestExecutionEnvironment.VariableInfo> getAllVariables() {
      // Public entries come first, then private ones, and duplicates are kept, so a name defined
      // in both parts appears twice.
      return ContainerUtil.concat(myApplicationEnv.getAllVariables(), myPrivateEnv.getAllVariables());
    }

    /**
     * @param id - Authorization config name
     * @return when applicationEnv and privateEnv are both environment files, the auth state stored for the application
     * file (keyed by the private file too if the config uses private variables); when only applicationEnv is an
     * environment file, its own stored auth; otherwise null
     */
    @Override
    public @Nullable HttpClientStoredAuthInfo getStoredAuth(@NotNull String id) {
      if (myApplicationEnv instanceof HttpRequestJsonEnvironment jsonAppEnvironment) {
        if (!(myPrivateEnv instanceof HttpRequestJsonEnvironment jsonPrivateEnvironment)) {
          return jsonAppEnvironment.getStoredAuth(id);
        }

        // The extractor is given the composite, so variable references resolve with private
        // overrides and use of private variables can be detected.
        var extractor = jsonAppEnvironment.getConfigExtractor(id, HttpCompositeEnvironment.this);

        // The result is not used; extraction runs first so that isPrivateVariablesUsed is asked
        // afterwards.
        extractor.extractConfiguration();

        // The private file joins the storage key only when the config uses private variables;
        // otherwise the state does not depend on which private file is present.
        var usedPrivateFile = extractor.isPrivateVariablesUsed() ? jsonPrivateEnvironment.getFile() : null;

        return jsonAppEnvironment
          .authStorage()
          .getAuthState(
            jsonAppEnvironment.getFile(),
            getEnvironmentName(),
            id,
            usedPrivateFile
          );
      }
      // When the application part is not JSON-backed, nothing is stored, so the answer is null.
      return null;
    }

    @Override
    public @NotNull PartialResult.ConcreteResult<AuthConfiguration<?>, String> getConfig(@NotNull String id) {
      if (myApplicationEnv instanceof HttpRequestJsonEnvironment jsonEnvironment) {
        // Extraction sees the composite so private overrides apply; a non-JSON application part
        // yields an error result instead.
        return jsonEnvironment.getConfigExtractor(id, HttpCompositeEnvironment.this).extractConfiguration();
      }

      return new PartialResult.Error<>("No config");
    }

    /**
     * Saves the auth state (HttpClientStoredAuthInfo) to the auth storage.
     * <p>
     * `applicationEnv` is the public part of the environment, `privateEnv` is the private part.
     * <p>
     * If both are environment files, the state is stored for the application file, additionally keyed by the
     * private file when the auth config uses private variables. If only applicationEnv is an environment file,
     * it stores the state itself.
     */
    @Override
    public void storeAuth(@NotNull String id, @NotNull HttpClientStoredAuthInfo authInfo) {
      // Derives the storage key exactly as getStoredAuth does; the store, get and delete paths
      // must stay in step or saved state will not be found again.
      if (myApplicationEnv instanceof HttpRequestJsonEnvironment appJsonEnvironment) {
        if (!(myPrivateEnv instanceof HttpRequestJsonEnvironment privateJsonEnvironment)) {
          appJsonEnvironment.storeAuth(id, authInfo);
          return;
        }

        var extractor = appJsonEnvironment.getConfigExtractor(id, HttpCompositeEnvironment.this);

        extractor.extractConfiguration();

        // Null unless private variables are used, matching the key that getStoredAuth builds.
        var privateFileUsed = extractor.isPrivateVariablesUsed() ? privateJsonEnvironment.getFile() : null;

        appJsonEnvironment
          .authStorage()
          .putAuthState(
            appJsonEnvironment.getFile(),
            getEnvironmentName(),
            id,
            privateFileUsed,
            authInfo
          );
      }
    }

    @Override
    public void deleteAuth(@NotNull String id) {
      // Uses the same key derivation as storeAuth; when the application part is not JSON-backed,
      // nothing is deleted.
      if (myApplicationEnv instanceof HttpRequestJsonEnvironment appJsonEnvironment) {
        if (!(myPrivateEnv instanceof HttpRequestJsonEnvironment privateJsonEnvironment)) {
          appJsonEnvironment.deleteAuth(id);
          return;
        }

        var extractor = appJsonEnvironment.getConfigExtractor(id, HttpCompositeEnvironment.this);

        extractor.extractConfiguration();

        VirtualFile privateFileUsed = extractor.isPrivateVariablesUsed() ? privateJsonEnvironment.getFile() : null;

        appJsonEnvironment
          .authStorage()
          .deleteAuthState(
            appJsonEnvironment.getFile(),
            getEnvironmentName(),
            id,
            privateFileUsed
          );
      }
    }

    @Override
    public @Nullable PsiElement getConfigDeclaration(@NotNull String id) {
      // The declaration and its presence are looked up only in the application part; the private
      // part is never consulted.
      return myApplicationEnv instanceof HttpAuthAwareEnvironment authAwareEnvironment
             ? authAwareEnvironment.getConfigDeclaration(id)
             : null;
    }

    @Override
    public boolean containsConfig(@NotNull String id) {
      return myApplicationEnv instanceof HttpAuthAwareEnvironment authAwareEnvironment
             && authAwareEnvironment.containsConfig(id);
    }

    @Override
    public boolean isAuthRefreshable(@NotNull String id) {
      // Refreshability is asked of the application part, whose storage query uses only its own
      // file, environment name and config id.
      return myApplicationEnv instanceof HttpAuthAwareEnvironment authAwareEnvironment
             && authAwareEnvironment.isAuthRefreshable(id);
    }
  }
}
