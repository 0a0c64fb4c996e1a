package com.intellij.docker.agent.cli.model;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the arguments of "docker build" (after the "build" word): the user's normalized options,
 * the Dockerfile, tags and build args, and last the context, which is the git URL when one is
 * given, else the context folder, else ".".
 */
public class DockerBuildCliBuilder {
  private String myDockerFile;
  private String myContextDirectory;
  private String myGitUrl;
  private NormalizedCommandLine myCustomBuildOptions;
  private final List<String> myImageTags = new ArrayList<>();
  private final List<Pair<String, String>> myBuildArgs = new ArrayList<>();

  public @NotNull DockerBuildCliBuilder setDockerFile(@Nullable String dockerFile) {
    myDockerFile = dockerFile;
    return this;
  }

  public @NotNull DockerBuildCliBuilder setContextDirectory(@Nullable String contextDirectory) {
    myContextDirectory = contextDirectory;
    return this;
  }

  public @NotNull DockerBuildCliBuilder setGitUrl(@Nullable String gitUrl) {
    myGitUrl = gitUrl;
    return this;
  }

  public @NotNull DockerBuildCliBuilder setCustomBuildOptions(@Nullable NormalizedCommandLine options) {
    myCustomBuildOptions = options;
    return this;
  }

  public @NotNull DockerBuildCliBuilder addImageTags(String @NotNull [] tags) {
    for (String tag : tags) {
      if (tag != null && !tag.isBlank()) myImageTags.add(tag);
    }
    return this;
  }

  public @NotNull DockerBuildCliBuilder addBuildArgs(@NotNull List<Pair<String, String>> buildArgs) {
    myBuildArgs.addAll(buildArgs);
    return this;
  }

  public @NotNull List<String> build() {
    List<String> result = new ArrayList<>();
    if (myCustomBuildOptions != null) {
      result.addAll(myCustomBuildOptions.getArguments());
    }
    if (myDockerFile != null) {
      result.add("-f");
      result.add(myDockerFile);
    }
    for (String tag : myImageTags) {
      result.add("-t");
      result.add(tag);
    }
    for (Pair<String, String> arg : myBuildArgs) {
      result.add("--build-arg");
      result.add(arg.getSecond() == null ? arg.getFirst() : arg.getFirst() + "=" + arg.getSecond());
    }
    result.add(myGitUrl != null ? myGitUrl : myContextDirectory != null ? myContextDirectory : ".");
    return result;
  }

  /**
   * The build command line as the run configuration editor previews it: one tag or build arg added
   * at a time, and whether BuildKit builds it.
   */
  public static class ForPreview extends DockerBuildCliBuilder {
    private boolean myEnableBuildKit;

    public void setEnableBuildKit(boolean enableBuildKit) {
      myEnableBuildKit = enableBuildKit;
    }

    public boolean isEnableBuildKit() {
      return myEnableBuildKit;
    }

    public void addImageTag(@NotNull String tag) {
      addImageTags(new String[]{tag});
    }

    public void addBuildArg(@NotNull String key, @Nullable String value) {
      addBuildArgs(List.of(new Pair<>(key, value)));
    }
  }
}
