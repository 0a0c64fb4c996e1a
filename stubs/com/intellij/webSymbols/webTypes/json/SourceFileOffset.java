// Stand-in for the web-symbols plug-in's web-types source given as an offset in a file.
package com.intellij.webSymbols.webTypes.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SourceFileOffset extends SourceBase {
  @JsonProperty("file") private String file;
  @JsonProperty("offset") private Integer offset;

  public String getFile() {
    return file;
  }

  public Integer getOffset() {
    return offset;
  }
}
