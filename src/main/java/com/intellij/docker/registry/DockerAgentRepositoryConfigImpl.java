/*
 * Turns a DockerRepositoryModel into the repository config the Docker agent uses. The constructor
 * builds one DockerRepoTag from the model's namespace and repository. Any domain or namespace the
 * tag string does not name is then filled in from the model's registry, and the tag is set from
 * the model. The getters read from that tag, and authentication comes from the registry.
 */
package com.intellij.docker.registry;

import com.intellij.docker.agent.DockerAgentRepositoryConfig;
import com.intellij.docker.agent.DockerAuthConfig;
import com.intellij.docker.agent.DockerRepoTag;
import com.intellij.openapi.util.text.Strings;

import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DockerAgentRepositoryConfigImpl implements DockerAgentRepositoryConfig {
  private final DockerRepositoryModel myModel;
  private final DockerRepoTag myRepoTag;

  public DockerAgentRepositoryConfigImpl(DockerRepositoryModel model) {
    myModel = model;

    DockerRegistryConfiguration registry = model.getRegistry();

    // A null namespace becomes empty. A non-empty one gets a trailing slash, so namespace "team"
    // and repository "app" give "team/app", while no namespace gives just "app".
    String namespace = Strings.notNullize(model.getNamespace());
    if (Strings.isNotEmpty(namespace)) {
      namespace = namespace + "/";
    }

    myRepoTag = DockerRepoTag.fromString(namespace + model.getRepository());
    // Only a tag string without its own domain falls back to the registry address; with no
    // registry the domain stays null.
    if (myRepoTag.getDomain() == null) {
      myRepoTag.setDomain(registry != null ? registry.getAddress() : null);
    }
    if (myRepoTag.getNamespace() == null) {
      // Same fallback for the namespace, taken from the registry username.
      myRepoTag.setNamespace(registry != null ? registry.getUsername() : null);
    }
    // The model's tag always replaces whatever tag was parsed from the repository string.
    myRepoTag.setTag(model.getTag());
  }

  @Override
  public DockerAuthConfig getAuthConfig() {
    // Null when the model has no registry.
    return Optional.ofNullable(myModel.getRegistry())
      .map(DockerRegistryConfiguration::getAuthConfig)
      .orElse(null);
  }

  @Override
  @NotNull
  public String getQualifiedRepository() {
    return myRepoTag.getQualifiedRepository();
  }

  @Override
  public String getTag() {
    return myRepoTag.getTagNotNull();
  }

  @Override
  @Nullable
  public String getPlatform() {
    return myRepoTag.getPlatform();
  }
}
