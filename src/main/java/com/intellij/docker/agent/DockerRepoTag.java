/*
 * Parses an image reference into fields, checks them against the reference grammar and joins them
 * back into a reference string or a repository config. The fields are set by fromString or the
 * setters, and each string-building getter reads whatever is set when called. Platform goes into
 * the repository config but not into equality or the string form.
 */
package com.intellij.docker.agent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;

/**
 * An image reference {@code [domain/][namespace/]repository[:tag][@digest]} taken apart. A first
 * component with a dot or a colon, or "localhost", is the registry domain.
 */
public class DockerRepoTag {
  public static final String DEFAULT_TAG = "latest";

  private String myDomain;
  private String myNamespace;
  private String myRepository;
  private String myTag;
  private String myDigest;
  private String myPlatform;

  public DockerRepoTag() {
  }

  public DockerRepoTag(@Nullable String domain, @Nullable String namespace, @NotNull String repository, @Nullable String tag) {
    myDomain = domain;
    myNamespace = namespace;
    myRepository = repository;
    myTag = tag;
  }

  /**
   * Splits from the right, with no validation. For example, "localhost:5000/team/app:1.2" gives
   * tag "1.2", domain "localhost:5000", namespace "team" and repository "app".
   */
  @NotNull
  public static DockerRepoTag fromString(@NotNull String reference) {
    DockerRepoTag result = new DockerRepoTag();
    String rest = reference.trim();
    int at = rest.indexOf('@');
    if (at >= 0) {
      result.myDigest = rest.substring(at + 1);
      rest = rest.substring(0, at);
    }
    int lastSlash = rest.lastIndexOf('/');
    int tagColon = rest.lastIndexOf(':');
    // A colon counts as a tag separator only after the last slash, so in "localhost:5000/app" the
    // port stays with the domain and no tag is set.
    if (tagColon > lastSlash) {
      result.myTag = rest.substring(tagColon + 1);
      rest = rest.substring(0, tagColon);
    }
    int firstSlash = rest.indexOf('/');
    if (firstSlash >= 0) {
      String first = rest.substring(0, firstSlash);
      // Without a dot, colon or "localhost", the first component is namespace: "library/ubuntu"
      // gives namespace "library" and repository "ubuntu".
      if (first.contains(".") || first.contains(":") || first.equals("localhost")) {
        result.myDomain = first;
        rest = rest.substring(firstSlash + 1);
      }
    }
    // Everything before the last remaining slash is the namespace, so "a/b/c" gives namespace
    // "a/b".
    lastSlash = rest.lastIndexOf('/');
    if (lastSlash >= 0) {
      result.myNamespace = rest.substring(0, lastSlash);
      rest = rest.substring(lastSlash + 1);
    }
    result.myRepository = rest;
    return result;
  }

  @Nullable
  public String getDomain() {
    return myDomain;
  }

  public void setDomain(@Nullable String domain) {
    myDomain = domain;
  }

  @Nullable
  public String getNamespace() {
    return myNamespace;
  }

  public void setNamespace(@Nullable String namespace) {
    myNamespace = namespace;
  }

  public String getRepository() {
    return myRepository;
  }

  public void setRepository(String repository) {
    myRepository = repository;
  }

  @Nullable
  public String getTag() {
    return myTag;
  }

  public void setTag(@Nullable String tag) {
    myTag = tag;
  }

  /**
   * Whether the reference names a tag itself, rather than falling back to the default one.
   */
  public boolean hasCustomTag() {
    // An empty tag counts as none, the same rule getTagNotNull uses.
    return myTag != null && !myTag.isEmpty();
  }

  /**
   * Whether each part follows the engine's reference grammar: lowercase path components, a host name with an optional port,
   * a tag of word characters, dots and dashes (128 at most), and an algorithm-prefixed hex digest.
   */
  public boolean isValidReferenceFormat() {
    // A path component is lowercase alphanumeric runs joined by one '.' or '_', a double
    // underscore, or dashes: "my-app" passes, "My" and "a..b" fail.
    String component = "[a-z0-9]+(?:(?:[._]|__|-+)[a-z0-9]+)*";
    if (myRepository == null || !myRepository.matches(component)) return false;
    if (myNamespace != null && !myNamespace.isEmpty() && !myNamespace.matches(component + "(?:/" + component + ")*")) return false;
    if (myDomain != null && !myDomain.isEmpty() &&
        !myDomain.matches("(?:[a-zA-Z0-9]|[a-zA-Z0-9][a-zA-Z0-9-]*[a-zA-Z0-9])(?:\\.(?:[a-zA-Z0-9]|[a-zA-Z0-9][a-zA-Z0-9-]*[a-zA-Z0-9]))*(?::[0-9]+)?")) {
      return false;
    }
    if (myTag != null && !myTag.matches("[\\w][\\w.-]{0,127}")) return false;
    return myDigest == null || myDigest.matches("[A-Za-z][A-Za-z0-9]*(?:[-_+.][A-Za-z][A-Za-z0-9]*)*:[0-9a-fA-F]{32,}");
  }

  @NotNull
  public String getTagNotNull() {
    // Both a null and an empty tag give "latest".
    return myTag == null || myTag.isEmpty() ? DEFAULT_TAG : myTag;
  }

  @Nullable
  public String getDigest() {
    return myDigest;
  }

  @Nullable
  public String getPlatform() {
    return myPlatform;
  }

  public void setPlatform(@Nullable String platform) {
    myPlatform = platform;
  }

  /**
   * Domain, namespace and repository joined by slashes, the parts that are set.
   */
  @NotNull
  public String getQualifiedRepository() {
    StringBuilder result = new StringBuilder();
    if (myDomain != null && !myDomain.isEmpty()) result.append(myDomain).append('/');
    if (myNamespace != null && !myNamespace.isEmpty()) result.append(myNamespace).append('/');
    return result.append(myRepository == null ? "" : myRepository).toString();
  }

  /**
   * The qualified repository with its tag ("latest" when none), or with its digest when one is given.
   */
  @NotNull
  public String getFullyQualifiedReference() {
    // The digest is used only when no tag is set: "app@sha256:…" keeps it, while "app:1@sha256:…"
    // prints as "app:1".
    if (myDigest != null && myTag == null) return getQualifiedRepository() + "@" + myDigest;
    return getQualifiedRepository() + ":" + getTagNotNull();
  }

  @NotNull
  public DockerAgentRepositoryConfig toAgentRepositoryConfig() {
    String repository = getQualifiedRepository();
    // Follows getFullyQualifiedReference: with a digest and no tag, the tag stays null and the
    // digest is appended to the repository.
    String tag = myDigest != null && myTag == null ? null : getTagNotNull();
    String platform = myPlatform;
    // Repository, tag and platform are read now, so later setter calls do not change the returned
    // config. Its auth config is null.
    return new DockerAgentRepositoryConfig() {
      @Override
      public @Nullable DockerAuthConfig getAuthConfig() {
        return null;
      }

      @Override
      public @NotNull String getQualifiedRepository() {
        return myDigest != null && tag == null ? repository + "@" + myDigest : repository;
      }

      @Override
      public @Nullable String getTag() {
        return tag;
      }

      @Override
      public @Nullable String getPlatform() {
        return platform;
      }
    };
  }

  @Override
  public boolean equals(Object o) {
    // Platform is left out of equality and the hash, so references that differ only in platform
    // are equal.
    return o instanceof DockerRepoTag other && Objects.equals(myDomain, other.myDomain) && Objects.equals(myNamespace, other.myNamespace) &&
           Objects.equals(myRepository, other.myRepository) && Objects.equals(myTag, other.myTag) && Objects.equals(myDigest, other.myDigest);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myDomain, myNamespace, myRepository, myTag, myDigest);
  }

  @Override
  public String toString() {
    return getFullyQualifiedReference();
  }
}
