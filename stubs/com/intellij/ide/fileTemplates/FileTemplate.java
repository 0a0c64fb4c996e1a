// Stand-in for the host platform's FileTemplate: a Velocity template read from fileTemplates/ in the resources, rendered with properties.
package com.intellij.ide.fileTemplates;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.jetbrains.annotations.NotNull;

import java.io.StringWriter;
import java.util.Map;

public class FileTemplate {
  private final String myName;
  private String myText;
  private boolean myReformatCode;

  public FileTemplate(@NotNull String name, @NotNull String text) {
    myName = name;
    myText = text;
  }

  public @NotNull String getName() {
    return myName;
  }

  public @NotNull String getText() {
    return myText;
  }

  public void setText(@NotNull String text) {
    myText = text;
  }

  /** A copy that can be changed without changing this template. */
  @Override
  public @NotNull FileTemplate clone() {
    FileTemplate copy = new FileTemplate(myName, myText);
    copy.myReformatCode = myReformatCode;
    return copy;
  }

  public boolean isReformatCode() {
    return myReformatCode;
  }

  public void setReformatCode(boolean reformat) {
    myReformatCode = reformat;
  }

  public @NotNull String getText(@NotNull Map<String, ?> properties) {
    VelocityEngine engine = new VelocityEngine();
    engine.init();
    VelocityContext context = new VelocityContext();
    properties.forEach(context::put);
    StringWriter out = new StringWriter();
    engine.evaluate(context, out, myName, myText);
    return out.toString();
  }
}
