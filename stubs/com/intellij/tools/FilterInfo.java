// Stand-in for the host platform's FilterInfo: one output filter of an external tool (a regular expression with macros).
package com.intellij.tools;

public class FilterInfo {
  private String myRegExp;
  private String myName;
  private String myDescription;

  public FilterInfo() {
    this("", "", "");
  }

  public FilterInfo(String regExp, String name, String description) {
    myRegExp = regExp;
    myName = name;
    myDescription = description;
  }

  public String getRegExp() {
    return myRegExp;
  }

  public void setRegExp(String regExp) {
    myRegExp = regExp;
  }

  public String getName() {
    return myName;
  }

  public void setName(String name) {
    myName = name;
  }

  public String getDescription() {
    return myDescription;
  }

  public void setDescription(String description) {
    myDescription = description;
  }
}
