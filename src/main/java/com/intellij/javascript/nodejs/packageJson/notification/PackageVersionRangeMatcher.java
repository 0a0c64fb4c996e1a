/*
 * Checks whether npm package versions satisfy version ranges, first in-process with semver4j and
 * then, when a Node interpreter is available, by running a bundled batch-matcher script whose JSON
 * output replaces the semver4j answers. Outcomes are cached in a static concurrent map keyed by
 * range and version text, so cached pairs skip both checks. The public entry splits requests into
 * cached and uncached ones, match repeats that split under the cache lock, and handle runs
 * semver4j, stores its results and then verifies them with node. Verification runs on a pooled
 * thread when the caller is on the dispatch thread or in a read action, and inline otherwise; when
 * the deferred node results differ, code analysis restarts so highlighting uses the node answers
 * now in the cache.
 */
package com.intellij.javascript.nodejs.packageJson.notification;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.CapturingProcessRunner;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.execution.target.TargetedCommandLineBuilder;
import com.intellij.javascript.HelperFilesLocator;
import com.intellij.javascript.nodejs.NodeCommandLineUtil;
import com.intellij.javascript.nodejs.execution.NodeTargetRun;
import com.intellij.javascript.nodejs.execution.NodeTargetRunOptions;
import com.intellij.javascript.nodejs.execution.ProcessWithCmdLine;
import com.intellij.javascript.nodejs.interpreter.NodeInterpreterUtil;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterManager;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.TimeoutUtil;
import com.intellij.util.containers.CollectionFactory;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.webcore.util.JsonUtil;
import com.vdurmont.semver4j.Requirement;
import com.vdurmont.semver4j.Semver;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Run {@code package-version-range-matcher/bin/batch-matcher} to check if versions are matching ranges using node's semver package.
 * Caches results (passed and failed outcomes).
 */
public final class PackageVersionRangeMatcher {
  private static final Logger LOG = Logger.getInstance(PackageVersionRangeMatcher.class);
  /**
   * Limits the whole node run, not each request; the value, 30000 ms, is cast to int at the call
   * site and fits.
   */
  private static final long TOTAL_WAIT_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(30);

  /**
   * Lazily created scratch directory reused by later runs when no package.json directory is known;
   * volatile so a directory created on one thread is seen by others.
   */
  private static volatile File WORKING_DIRECTORY;

  /**
   * Entries may be dropped under memory pressure, which only causes a recheck. The map itself also
   * serves as the lock that serializes matching and storing.
   */
  private static final Map<Key, Value> CACHE = CollectionFactory.createConcurrentSoftMap();

  private PackageVersionRangeMatcher() {
  }

  /**
   * Check that package versions are satisfying the ranges.
   * <p>
   * Checks with semver4j and verifies the result with the Node interpreter configured in current project.
   * Returns the responses whose versions don't satisfy the ranges; responses with errors are skipped.
   *
   * @param project  current project
   * @param requests pairs of package versions and ranges
   * @return non-satisfied requests
   * @throws ExecutionException in case of general failure
   */
  public static @NotNull List<PackageVersionRangeMatchResponse> findMismatches(@NotNull Project project,
                                                                  @NotNull List<PackageVersionRangeMatchRequest> requests)
    throws ExecutionException {
    // The interpreter is computed lazily, only when some request is not cached. In unit-test mode
    // it is null, so semver4j alone decides; an invalid interpreter throws, and match swallows
    // that and also falls back to semver4j.
    return findMismatches(project, requests, () -> {
      if (ApplicationManager.getApplication().isUnitTestMode()) {
        // Run semver4j only without verifying the result with node
        return null;
      }
      NodeJsInterpreter interpreter = NodeJsInterpreterManager.getInstance(project).getInterpreter();
      return NodeInterpreterUtil.getValidInterpreterOrThrow(interpreter);
    });
  }

  private static @NotNull List<PackageVersionRangeMatchResponse> findMismatches(
    @NotNull Project project,
    @NotNull List<PackageVersionRangeMatchRequest> requests,
    @NotNull ThrowableComputable<@Nullable NodeJsInterpreter, ExecutionException> interpreterComputable
  ) throws ExecutionException {
    // Lock-free first lookup; a fully cached batch never takes the lock or starts a process.
    RequestsAndResponses requestsAndResponses = getCached(requests);
    List<PackageVersionRangeMatchResponse> responses = new ArrayList<>(requestsAndResponses.myCachedResponses);
    if (!requestsAndResponses.myRequestsToRun.isEmpty()) {
      // match re-reads the cache under the lock, since another thread may have filled some of
      // these entries meanwhile.
      responses.addAll(match(project, requestsAndResponses.myRequestsToRun, interpreterComputable));
    }
    // Throws if the union of cached and computed responses does not cover exactly the set of
    // requests.
    validateResponses(requests, responses);
    // Keeps only definite mismatches: responses flagged with errors are dropped even though their
    // matched flag is false.
    return ContainerUtil.filter(responses, response -> !response.isMatched() && !response.hasErrors());
  }

  /**
   * The key is only range plus version, so requests for different packages or package.json files
   * with the same pair share one entry. Each hit builds a response around the caller's own request
   * object.
   */
  private static @NotNull RequestsAndResponses getCached(@NotNull List<PackageVersionRangeMatchRequest> requests) {
    List<PackageVersionRangeMatchResponse> responses = new ArrayList<>();
    List<PackageVersionRangeMatchRequest> requestsToRun = new ArrayList<>();
    for (PackageVersionRangeMatchRequest request : requests) {
      Key key = new Key(request.getVersionRange(), request.getVersion());
      Value value = CACHE.get(key);
      if (value != null) {
        responses.add(new PackageVersionRangeMatchResponse(request, value.myMatched, value.myValidVersion, value.myValidVersionRange));
      }
      else {
        requestsToRun.add(request);
      }
    }
    return new RequestsAndResponses(requestsToRun, responses);
  }

  /**
   * The whole body holds the CACHE lock, so only one thread runs semver4j and a synchronous node
   * check at a time, and the lock may be held for up to the full timeout. storeResponses takes the
   * same lock, which is reentrant here.
   */
  static @NotNull List<PackageVersionRangeMatchResponse> match(@NotNull Project project,
                                                               @NotNull List<PackageVersionRangeMatchRequest> requests,
                                                               @NotNull ThrowableComputable<? extends @Nullable NodeJsInterpreter, ? extends ExecutionException> interpreterComputable) {
    synchronized (CACHE) {
      RequestsAndResponses requestsAndResponses = getCached(requests);
      List<PackageVersionRangeMatchResponse> responses = new ArrayList<>(requestsAndResponses.myCachedResponses);
      if (!requestsAndResponses.myRequestsToRun.isEmpty()) {
        // If we cannot get valid interpreter, let's semver4j to check instead to show at least something
        NodeJsInterpreter interpreter = null;
        try {
          // On failure the interpreter stays null and the requests are answered by semver4j alone.
          interpreter = interpreterComputable.compute();
        }
        catch (ExecutionException ignored) {
        }
        responses.addAll(handle(project, requestsAndResponses.myRequestsToRun, interpreter));
      }
      return responses;
    }
  }

  /**
   * @param interpreter may be null, e.g. in the unit-test mode
   */
  private static @NotNull List<PackageVersionRangeMatchResponse> handle(@NotNull Project project,
                                                                        @NotNull List<PackageVersionRangeMatchRequest> requests,
                                                                        @Nullable NodeJsInterpreter interpreter) {
    List<PackageVersionRangeMatchResponse> semver4jResult = runWithSemver4j(requests);
    // Stored before node runs so lookups made while the deferred check is pending already hit the
    // cache.
    storeResponses(semver4jResult);

    // let's restart highlighting if it is known that node returns different results
    if (!ApplicationManager.getApplication().isUnitTestMode() &&
        (ApplicationManager.getApplication().isDispatchThread() || ApplicationManager.getApplication().isReadAccessAllowed())) {
      // don't meddle into UI or read action
      ApplicationManager.getApplication().executeOnPooledThread(
        () -> verifySemver4jResult(project, semver4jResult, requests, interpreter, true)
      );
      return semver4jResult;
    }
    else {
      return verifySemver4jResult(project, semver4jResult, requests, interpreter, false);
    }
  }

  private static @NotNull List<PackageVersionRangeMatchResponse> verifySemver4jResult(@NotNull Project project,
                                                                                      @NotNull List<PackageVersionRangeMatchResponse> semver4jResult,
                                                                                      @NotNull List<PackageVersionRangeMatchRequest> requests,
                                                                                      @Nullable NodeJsInterpreter interpreter,
                                                                                      boolean restartCodeAnalysisIfMismatched) {
    // No interpreter means the semver4j result is final; it is already cached by handle.
    if (interpreter == null) {
      return semver4jResult;
    }

    List<PackageVersionRangeMatchResponse> nodeResult;
    try {
      nodeResult = runWithNode(project, requests, interpreter);
    }
    catch (ExecutionException e) {
      LOG.info("Cannot check requests", e);
      // A failed node run leaves the semver4j results in the cache as the final answer.
      return semver4jResult;
    }

    // The comparison is positional, so node output must come back in request order; a reordered
    // batch is reported as a request mismatch even when every answer agrees.
    String errorMessage = getErrorMessageIfUnequal(nodeResult, semver4jResult);
    if (errorMessage != null) {
      if (restartCodeAnalysisIfMismatched) {
        // Only the deferred path restarts analysis, since highlighting computed earlier used the
        // semver4j answers.
        restartCodeAnalysis();
      }
      errorMessage = "Different node and semver4j results: " + errorMessage;
      // A disagreement is logged at error level in unit-test mode and only at info level
      // otherwise.
      if (ApplicationManager.getApplication().isUnitTestMode()) {
        LOG.error(errorMessage);
      }
      else {
        LOG.info(errorMessage);
      }
    }

    // node results replace the semver4j results in the cache
    storeResponses(nodeResult);
    return nodeResult;
  }

  private static void restartCodeAnalysis() {
    // Restarts analysis in every open, non-disposed project, not only the one that asked, because
    // the cache is shared across projects.
    ReadAction.run(() -> {
      Project[] projects = ProjectManager.getInstance().getOpenProjects();
      for (Project project : projects) {
        if (!project.isDisposed()) {
          DaemonCodeAnalyzer.getInstance(project).restart();
        }
      }
    });
  }

  private static void storeResponses(@NotNull List<PackageVersionRangeMatchResponse> result) {
    // Locked so a batch is written as a whole relative to match; the pooled verification thread
    // waits here while another batch is being matched.
    synchronized (CACHE) {
      for (PackageVersionRangeMatchResponse response : result) {
        CACHE.put(
          new Key(response.getRequest().getVersionRange(), response.getRequest().getVersion()),
          new Value(response.isMatched(), response.isValidVersion(), response.isValidVersionRange())
        );
      }
    }
  }

  private static @Nullable String getErrorMessageIfUnequal(@NotNull List<PackageVersionRangeMatchResponse> nodeResponses,
                                                           @NotNull List<PackageVersionRangeMatchResponse> semver4jResponses) {
    // A count difference is reported before any per-item comparison.
    if (nodeResponses.size() != semver4jResponses.size()) {
      return "node size: " + nodeResponses.size() + ", semver4j size: " + semver4jResponses.size();
    }
    for (int i = 0; i < nodeResponses.size(); i++) {
      PackageVersionRangeMatchResponse node = nodeResponses.get(i);
      PackageVersionRangeMatchResponse semver4j = semver4jResponses.get(i);
      if (!node.getRequest().equals(semver4j.getRequest())) {
        return "(request) node: " + node.getRequest() + ", semver4j: " + semver4j.getRequest();
      }
      // Only the error state and the match outcome are compared; other differences between the two
      // responses are not reported.
      if (node.hasErrors() != semver4j.hasErrors() || node.isMatched() != semver4j.isMatched()) {
        return "\n    node: " + node + ",\n" +
               "semver4j: " + semver4j;
      }
    }
    return null;
  }

  private static @NotNull List<PackageVersionRangeMatchResponse> runWithSemver4j(@NotNull List<PackageVersionRangeMatchRequest> requestsToRun) {
    List<PackageVersionRangeMatchResponse> result = ContainerUtil.map(requestsToRun, request -> {
      Semver version = null;
      try {
        // NPM mode parsing; any parse failure leaves the version null, which yields validVersion
        // false and matched false.
        version = new Semver(request.getVersion(), Semver.SemverType.NPM);
      }
      catch (Exception ignored) {
      }
      Requirement range = null;
      try {
        // A range whose text contains "latest" anywhere is never built, so it counts as an invalid
        // range and is never matched by semver4j; node may decide otherwise and trigger a restart.
        if (!request.getVersionRange().contains("latest")) {
          range = Requirement.buildNPM(request.getVersionRange());
        }
      }
      catch (Exception ignored) {
      }
      boolean matched = false;
      if (version != null && range != null) {
        try {
          // Identical text counts as a match before any semver logic, e.g. range "1.2.3" with
          // version "1.2.3"; an exception from the check leaves matched false.
          matched = request.getVersionRange().equals(request.getVersion()) || range.isSatisfiedBy(version);
        }
        catch (Exception ignored) {
        }
      }
      return new PackageVersionRangeMatchResponse(request, matched, version != null, range != null);
    });
    return result;
  }

  private static @NotNull List<PackageVersionRangeMatchResponse> runWithNode(@NotNull Project project,
                                                                             @NotNull List<PackageVersionRangeMatchRequest> requests,
                                                                             @NotNull NodeJsInterpreter interpreter) throws ExecutionException {
    // No process is started for an empty batch.
    if (requests.isEmpty()) {
      return List.of();
    }

    // The first request that carries a package.json decides the working directory, and that file
    // is attached to every parsed response.
    VirtualFile packageJson = requests.stream()
      .map(req -> req.getPackageJson())
      .filter(Objects::nonNull)
      .findFirst()
      .orElse(null);
    ProcessWithCmdLine processEx = startProcess(project, interpreter, requests, packageJson);

    long startNano = System.nanoTime();
    CapturingProcessRunner runner = new CapturingProcessRunner(processEx.getProcessHandler());
    ProcessOutput output = runner.runProcess((int)TOTAL_WAIT_TIMEOUT_MILLIS, true);

    // A timed-out or non-zero-exit run throws, and the caller then keeps the semver4j answers.
    if (output.isTimeout()) {
      throw new ExecutionException("'" + processEx.getCommandLinePresentation() + "' command run is timed out (>" + TOTAL_WAIT_TIMEOUT_MILLIS + " ms)");
    }
    if (output.getExitCode() != 0) {
      throw new ExecutionException("Failed to run " + NodeCommandLineUtil.formatErrorMessage(processEx.getCommandLinePresentation(), output));
    }

    List<PackageVersionRangeMatchResponse> result = parse(output.getStdout(), interpreter, packageJson);
    // Requests rebuilt by parse must equal the originals as a set, otherwise the node result is
    // rejected.
    validateResponses(requests, result);

    LOG.info("Matching " + requests.size() + " done in " + TimeoutUtil.getDurationMillis(startNano) + " ms");
    return result;
  }

  private static void validateResponses(@NotNull List<PackageVersionRangeMatchRequest> requests,
                                        @NotNull List<PackageVersionRangeMatchResponse> responses) throws ExecutionException {
    // Set comparison ignores order and duplicates: requests [a, a] with the single response [a]
    // pass, and so do two responses for one request.
    Set<PackageVersionRangeMatchRequest> original = new HashSet<>(requests);
    List<PackageVersionRangeMatchRequest> processed = ContainerUtil.map(responses, PackageVersionRangeMatchResponse::getRequest);
    Set<PackageVersionRangeMatchRequest> processedSet = new HashSet<>(processed);
    if (!original.equals(processedSet)) {
      throw new ExecutionException("Responses do not match requests: requests: " + requests + ", responses: " + processed);
    }
  }

  private static @NotNull ProcessWithCmdLine startProcess(@NotNull Project project,
                                                          @NotNull NodeJsInterpreter interpreter,
                                                          @NotNull List<PackageVersionRangeMatchRequest> requests,
                                                          @Nullable VirtualFile packageJson)
    throws ExecutionException {
    // The run goes through the target abstraction, so local paths are converted with
    // targetRun.path before being passed to the command line.
    NodeTargetRun targetRun = new NodeTargetRun(interpreter, project, null, NodeTargetRunOptions.of(false));
    TargetedCommandLineBuilder commandLine = targetRun.getCommandLineBuilder();
    commandLine.setWorkingDirectory(targetRun.path(getWorkingDirectory(packageJson)));
    Path packageRoot = HelperFilesLocator.resolvePathOrThrowExecutionExecution("package-version-range-matcher");
    targetRun.path(packageRoot);
    commandLine.addParameter(targetRun.path(packageRoot.resolve("bin/batch-matcher")));
    // Each request adds four arguments, e.g. "--package foo ^1.0.0 1.2.3": marker, package name,
    // range, version.
    for (PackageVersionRangeMatchRequest request : requests) {
      commandLine.addParameter("--package");
      commandLine.addParameter(request.getPackageName());
      commandLine.addParameter(request.getVersionRange());
      commandLine.addParameter(request.getVersion());
    }
    return targetRun.startProcessEx();
  }

  private static @NotNull Path getWorkingDirectory(@Nullable VirtualFile packageJson) throws ExecutionException {
    // The directory holding package.json is preferred; without one the shared scratch directory is
    // used.
    VirtualFile parent = packageJson != null ? packageJson.getParent() : null;
    if (parent != null) {
      return parent.toNioPath();
    }

    File workingDirectory = WORKING_DIRECTORY;
    // The cached directory is recreated when it was never created or no longer exists on disk;
    // concurrent callers may each create one, and the last assignment is kept.
    if (workingDirectory == null || !workingDirectory.isDirectory()) {
      try {
        workingDirectory = FileUtil.createTempDirectory("intellij-package-json-version-range-check", null, true);
        WORKING_DIRECTORY = workingDirectory;
      }
      catch (IOException e) {
        throw new ExecutionException(e);
      }
    }
    return workingDirectory.toPath();
  }

  private static @NotNull List<PackageVersionRangeMatchResponse> parse(@NotNull String content,
                                                                       @NotNull NodeJsInterpreter interpreter,
                                                                       @Nullable VirtualFile packageJson)
    throws ExecutionException {
    List<PackageVersionRangeMatchResponse> result = new ArrayList<>();
    JsonArray array;
    try {
      // Stdout must be a single JSON array; any other output fails the whole batch with the raw
      // text in the message.
      array = JsonUtil.parseJsonArray(content);
    }
    catch (Exception e) {
      throw new ExecutionException("Cannot parse result from " + interpreter.getPresentableName() + ": " + content, e);
    }
    for (JsonElement element : array) {
      // A non-object element makes Gson throw an unchecked exception that is not wrapped into
      // ExecutionException.
      JsonObject obj = element.getAsJsonObject();
      String packageName = JsonUtil.getChildAsString(obj, "packageName");
      String versionRange = JsonUtil.getChildAsString(obj, "versionRange");
      String version = JsonUtil.getChildAsString(obj, "version");
      Boolean matched = JsonUtil.getChildAsBooleanObj(obj, "matched");
      // Missing validity flags default to false, which forces matched to false below.
      boolean validVersion = JsonUtil.getChildAsBoolean(obj, "validVersion", false);
      boolean validVersionRange = JsonUtil.getChildAsBoolean(obj, "validVersionRange", false);
      // Because matched is forced here, an invalid entry may omit "matched" and still pass the
      // null check that follows.
      if (!validVersion || !validVersionRange) {
        matched = false;
      }
      // Any missing package name, range or version rejects the whole batch rather than skipping
      // one entry.
      if (packageName == null ||
          versionRange == null ||
          version == null ||
          matched == null
      ) {
        throw new ExecutionException("packageName: " + packageName + ", versionRange: " + versionRange + ", version: " + version + ", matched: " + matched);
      }
      result.add(
        new PackageVersionRangeMatchResponse(
          new PackageVersionRangeMatchRequest(packageName, versionRange, version, packageJson),
          matched,
          validVersion,
          validVersionRange
        )
      );
    }
    return result;
  }

  /**
   * Cached outcome of one range and version pair, independent of package name and package.json.
   */
  private static class Value {
    private final boolean myMatched;
    private final boolean myValidVersion;
    private final boolean myValidVersionRange;

    Value(boolean matched, boolean validVersion, boolean validVersionRange) {
      myMatched = matched;
      myValidVersion = validVersion;
      myValidVersionRange = validVersionRange;
    }
  }

  /**
   * Cache key compared by range and version text only; both parts must be non-null since equals
   * and hashCode dereference them.
   */
  private static class Key {
    private final @NotNull String myVersionRange;
    private final @NotNull String myVersion;

    Key(@NotNull String versionRange, @NotNull String version) {
      myVersionRange = versionRange;
      myVersion = version;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      Key key = (Key)o;
      return myVersionRange.equals(key.myVersionRange) &&
             myVersion.equals(key.myVersion);
    }

    @Override
    public int hashCode() {
      int result = myVersionRange.hashCode();
      result = 31 * result + myVersion.hashCode();
      return result;
    }
  }

  /**
   * Result of a cache lookup: requests still to compute and responses rebuilt from cache hits, in
   * request order within each list.
   */
  private static class RequestsAndResponses {
    public final @NotNull List<PackageVersionRangeMatchRequest> myRequestsToRun;
    public final @NotNull List<PackageVersionRangeMatchResponse> myCachedResponses;

    RequestsAndResponses(@NotNull List<PackageVersionRangeMatchRequest> requestsToRun,
                         @NotNull List<PackageVersionRangeMatchResponse> cachedResponses) {
      myRequestsToRun = requestsToRun;
      myCachedResponses = cachedResponses;
    }
  }
}
