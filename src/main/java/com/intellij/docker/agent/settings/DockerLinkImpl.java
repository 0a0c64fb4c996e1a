/*
 * Bean-style mutable link with setters only. It keeps the identity equals and hashCode, so two
 * links with the same fields compare unequal.
 */
package com.intellij.docker.agent.settings;

public class DockerLinkImpl implements DockerLink {
  private String myName;
  private String myAlias;

  @Override
  public String getName() {
    return myName;
  }

  public void setName(String name) {
    myName = name;
  }

  @Override
  public String getAlias() {
    return myAlias;
  }

  public void setAlias(String alias) {
    myAlias = alias;
  }
}
