// Stand-in for the web-symbols plug-in's web-types extension bean: a web-types file shipped in a plug-in's resources.
package com.intellij.webSymbols.webTypes.impl;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.util.xmlb.annotations.Attribute;

public class WebTypesDefinitionsEP {
  public static final ExtensionPointName<WebTypesDefinitionsEP> EP_NAME = new ExtensionPointName<>("com.intellij.webSymbols.webTypes");

  @Attribute("source")
  public String source;

  @Attribute("enableByDefault")
  public boolean enableByDefault;
}
