// Stand-in for the web-symbols plug-in's web-types JSON model (the top object of a web-types file), read by jackson.
package com.intellij.webSymbols.webTypes.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WebTypes {
  @JsonProperty("name") private String name;
  @JsonProperty("version") private String version;

  public String getName() {
    return name;
  }

  public String getVersion() {
    return version;
  }
}
