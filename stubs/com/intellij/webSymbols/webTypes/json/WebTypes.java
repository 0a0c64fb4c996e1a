// Stand-in for the web-symbols plug-in's web-types JSON model (the top object of a web-types file), read by jackson.
package com.intellij.webSymbols.webTypes.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WebTypes {
  @JsonProperty("name") private String name;
  @JsonProperty("version") private String version;
  @JsonProperty("contributions") private Map<String, Map<String, JsonNode>> contributions = Map.of();

  public String getName() {
    return name;
  }

  public String getVersion() {
    return version;
  }

  /** The symbols contributed, by namespace (html, css, js) and kind (elements, attributes, ...): each kind a list of objects with a "name". */
  public Map<String, Map<String, JsonNode>> getContributions() {
    return contributions;
  }
}
