// Stand-in for the host graph library's Layerer: how a hierarchic layout puts nodes into layers; no layout is computed here.
package com.intellij.openapi.graph.layout.hierarchic;

public class Layerer {
  private final String myKind;

  public Layerer(String kind) {
    myKind = kind;
  }

  public String getKind() {
    return myKind;
  }
}
