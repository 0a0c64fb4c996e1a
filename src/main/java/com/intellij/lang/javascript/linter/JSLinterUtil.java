package com.intellij.lang.javascript.linter;

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.notification.NotificationGroup;
import com.intellij.notification.NotificationGroupManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.Icon;
import javax.swing.JRadioButton;
import javax.swing.UIManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the JavaScript linters share.
 */
public final class JSLinterUtil {
  /**
   * The notifications of the linters (a linter turned on or off by detection).
   */
  public static final NotificationGroup NOTIFICATION_GROUP = NotificationGroupManager.getInstance().getNotificationGroup("JavaScript Linters");

  private JSLinterUtil() {
  }

  /**
   * How far a radio button's text starts from its left edge (its inset, icon and the gap after it), so that
   * components under the button line up with its text.
   */
  public static int getMarginForRadioButton(@NotNull JRadioButton button) {
    Icon icon = button.getIcon() != null ? button.getIcon() : UIManager.getIcon("RadioButton.icon");
    return button.getInsets().left + (icon == null ? 0 : icon.getIconWidth()) + button.getIconTextGap();
  }

  /**
   * The problem that keeps a linter from running on the file: no Node.js interpreter, an interpreter that is not
   * valid, or a linter package that is not set or not found; null when it can run.
   */
  public static @Nullable JSLinterFileLevelAnnotation validateInterpreterAndPackage(@NotNull Project project,
                                                                                    @Nullable NodeJsInterpreter interpreter,
                                                                                    @NotNull NodePackage linterPackage,
                                                                                    @NotNull String packageName,
                                                                                    @NotNull VirtualFile fileToLint) {
    if (interpreter == null) {
      return new JSLinterFileLevelAnnotation(JavaScriptBundle.message("javascript.linter.error.node.interpreter.not.configured"));
    }
    String interpreterError = interpreter.validate(project);
    if (interpreterError != null) {
      return new JSLinterFileLevelAnnotation(interpreterError);
    }
    String packageError = linterPackage.validateAndGetErrorMessage(packageName, project, interpreter);
    return packageError != null ? new JSLinterFileLevelAnnotation(packageError) : null;
  }
}
