/*
 * Looks up the installed Docker Compose version and caches it per Compose executable path, for the
 * whole application. getDockerComposeVersion resolves the executable path and reads the cache, so
 * a CLI call is made only on a first lookup or on a refresh. Every failure path, and an empty
 * path, ends in the same fallback version string, so callers always get a non-null value.
 */
package com.intellij.docker.remote.compose;

import com.github.benmanes.caffeine.cache.Caffeine;
import com.github.benmanes.caffeine.cache.LoadingCache;
import com.intellij.docker.cli.DockerComposeCli;
import com.intellij.docker.compose.cli.DockerComposeCliUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.text.StringUtil;

import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

@Service(Service.Level.APP)
public final class DockerComposeProjectService {
  private static final Logger LOG = Logger.getInstance(DockerComposeProjectService.class);
  private static final String DEFAULT_DOCKER_COMPOSE_VERSION = "1.11.2";

  /**
   * Keyed by executable path; entries never expire, and after 30 seconds the next read starts a
   * background reload while still returning the old value.
   */
  private final LoadingCache<String, String> myDockerComposeVersionsCache =
    Caffeine.newBuilder()
      .refreshAfterWrite(30, TimeUnit.SECONDS)
      .build(executable -> {
        // The loader may run on a refresh thread, where this indicator can differ from the one of
        // the original caller.
        ProgressIndicator indicator = ProgressManager.getInstance().getProgressIndicator();
        try {
          return DockerComposeCli.getVersion(indicator);
        }
        catch (Exception e) {
          logDockerComposeVersionException(executable, e);
        }

        // Reached only after a failed CLI call; the fallback is cached like a real result and is
        // retried on the next refresh.
        return DEFAULT_DOCKER_COMPOSE_VERSION;
      });

  @NotNull
  public String getDockerComposeVersion() {
    String dockerCommandPath = DockerComposeCliUtil.createDockerComposeCommandline().getExePath();
    // With no resolvable executable the cache is skipped entirely and nothing is stored.
    if (!StringUtil.isEmpty(dockerCommandPath)) {
      String version;
      try {
        version = myDockerComposeVersionsCache.get(dockerCommandPath);
      }
      catch (Exception e) {
        // The loader already swallows its own exceptions, so this catches errors raised by the
        // cache itself.
        logDockerComposeVersionException(dockerCommandPath, e);
        return DEFAULT_DOCKER_COMPOSE_VERSION;
      }
      return version;
    }

    return DEFAULT_DOCKER_COMPOSE_VERSION;
  }

  private static void logDockerComposeVersionException(@NotNull String executable, @NotNull Exception e) {
    // The full stack trace is logged only at debug level; otherwise only the exception message
    // goes to the info log.
    if (LOG.isDebugEnabled()) {
      LOG.debug("Unable to get Docker Compose version using \"" + executable + "\" executable", e);
    }
    else {
      LOG.info("Unable to get Docker Compose version using \"" + executable + "\" executable. " + e.getMessage());
    }
  }

  @NotNull
  public static DockerComposeProjectService getInstance() {
    return ApplicationManager.getApplication().getService(DockerComposeProjectService.class);
  }
}
