package com.intellij.uml.java.project;

import com.intellij.diagram.DiagramColorManagerBase;
import com.intellij.openapi.components.Service;

/**
 * The module diagram uses the default diagram colours.
 */
@Service(Service.Level.APP)
public final class ModulesUmlColorManager extends DiagramColorManagerBase {
}
