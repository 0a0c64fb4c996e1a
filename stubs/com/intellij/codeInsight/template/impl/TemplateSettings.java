// Stand-in for the host platform's TemplateSettings: the live templates of the template sets that descriptors register
// (defaultLiveTemplates file="/path.xml": <templateSet group><template name value><variable name expression defaultValue
// alwaysStopAt/>), read from the class path.
package com.intellij.codeInsight.template.impl;

import com.intellij.openapi.extensions.ExtensionPointName;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class TemplateSettings {
  private static final ExtensionPointName<Object> TEMPLATE_SETS = new ExtensionPointName<>("com.intellij.defaultLiveTemplates");
  private static final TemplateSettings INSTANCE = new TemplateSettings();

  public static @NotNull TemplateSettings getInstance() {
    return INSTANCE;
  }

  /** The template of that key and group, read afresh from the registered template sets. */
  public @Nullable TemplateImpl getTemplate(@NotNull String key, @NotNull String group) {
    // Re-parses every registered template set on each call, unlike the platform, which holds its
    // templates in memory.
    return loadTemplates().stream().filter(it -> it.getKey().equals(key) && it.getGroupName().equals(group)).findFirst().orElse(null);
  }

  private static @NotNull List<TemplateImpl> loadTemplates() {
    List<TemplateImpl> templates = new ArrayList<>();
    for (Object templateSet : TEMPLATE_SETS.getExtensionList()) {
      String file = templateSet instanceof Map<?, ?> attributes ? (String)attributes.get("file") : null;
      if (file == null) continue;
      try (InputStream stream = TemplateSettings.class.getResourceAsStream(file.startsWith("/") ? file : "/" + file)) {
        if (stream == null) continue;
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream).getDocumentElement();
        NodeList templateElements = root.getElementsByTagName("template");
        for (int i = 0; i < templateElements.getLength(); i++) {
          Element element = (Element)templateElements.item(i);
          // Only name, value, group and variables are read; the template's description, context
          // options and other attributes, which the platform reads, are skipped here.
          TemplateImpl template = new TemplateImpl(element.getAttribute("name"), root.getAttribute("group"));
          template.setString(element.getAttribute("value"));
          NodeList variables = element.getElementsByTagName("variable");
          for (int j = 0; j < variables.getLength(); j++) {
            Element variable = (Element)variables.item(j);
            template.addVariable(variable.getAttribute("name"), MacroParser.parse(variable.getAttribute("expression")),
                                 MacroParser.parse(variable.getAttribute("defaultValue")),
                                 Boolean.parseBoolean(variable.getAttribute("alwaysStopAt")));
          }
          templates.add(template);
        }
      }
      catch (Exception e) {
        throw new IllegalStateException("live templates of " + file + " cannot be read", e);
      }
    }
    return templates;
  }
}
