// Stand-in for the web-symbols plug-in's custom-elements manifest JSON model (custom-elements.json): its modules, read by jackson.
package com.intellij.webSymbols.customElements.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CustomElementsManifest {
  @JsonProperty("modules") private List<JsonNode> modules = List.of();

  /** The modules, each with its "declarations" (a custom element has "customElement": true and a "tagName"). */
  public List<JsonNode> getModules() {
    return modules;
  }
}
