// Stand-in for the web-symbols plug-in's web-types source given as a symbol exported from a module.
package com.intellij.webSymbols.webTypes.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SourceSymbol extends SourceBase {
  @JsonProperty("module") private String module;
  @JsonProperty("symbol") private String symbol;

  public String getModule() {
    return module;
  }

  public String getSymbol() {
    return symbol;
  }
}
