// Stand-in for the host platform's RunConfigurationExtensionsManager: finds the extensions that apply to a run configuration and stores their settings.
package com.intellij.execution.configuration;

import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.util.InvalidDataException;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class RunConfigurationExtensionsManager<U extends RunConfigurationBase<?>, T extends RunConfigurationExtensionBase<U>> {
  private static final String EXTENSION_ROOT_ATTR = "EXTENSION";
  private static final String ID_ATTR = "ID";

  protected final ExtensionPointName<T> extensionPoint;

  public RunConfigurationExtensionsManager(@NotNull ExtensionPointName<T> extensionPoint) {
    this.extensionPoint = extensionPoint;
  }

  public final @NotNull ExtensionPointName<T> getExtensionPoint() {
    return extensionPoint;
  }

  /** Reads each extension's settings from its own child element (one "EXTENSION" element per extension id). */
  public void readExternal(@NotNull U configuration, @NotNull Element parentNode) throws InvalidDataException {
    for (T extension : getApplicableExtensions(configuration)) {
      // Elements whose ID matches no applicable extension are passed over and not kept in this
      // stub, so writeExternal drops them, unlike the platform, which holds such elements and
      // writes them back.
      for (Element element : parentNode.getChildren(EXTENSION_ROOT_ATTR)) {
        if (extension.getSerializationId().equals(element.getAttributeValue(ID_ATTR))) {
          extension.readExternal(configuration, element);
        }
      }
    }
  }

  public void writeExternal(@NotNull U configuration, @NotNull Element parentNode) {
    for (T extension : getApplicableExtensions(configuration)) {
      Element element = new Element(EXTENSION_ROOT_ATTR);
      element.setAttribute(ID_ATTR, extension.getSerializationId());
      extension.writeExternal(configuration, element);
      if (!element.getChildren().isEmpty() || !element.getText().isEmpty() || element.getAttributes().size() > 1) {
        parentNode.addContent(element);
      }
    }
  }

  protected @NotNull List<T> getApplicableExtensions(@NotNull U configuration) {
    List<T> result = new ArrayList<>();
    for (T extension : extensionPoint.getExtensionList()) {
      if (extension.isApplicableFor(configuration)) {
        result.add(extension);
      }
    }
    return result;
  }
}
