// Stand-in for the host platform's XmlFileHeader: the root tag of an XML file.
package com.intellij.util.xml;

import org.jetbrains.annotations.Nullable;

public class XmlFileHeader {
  private final String myRootTagLocalName;
  private final String myRootTagNamespace;

  public XmlFileHeader(@Nullable String rootTagLocalName, @Nullable String rootTagNamespace) {
    myRootTagLocalName = rootTagLocalName;
    myRootTagNamespace = rootTagNamespace;
  }

  public @Nullable String getRootTagLocalName() {
    return myRootTagLocalName;
  }

  public @Nullable String getRootTagNamespace() {
    return myRootTagNamespace;
  }
}
