package com.intellij.lang.javascript.refactoring;

import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.ui.IconManager;
import com.intellij.ui.PlatformIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Access levels of JavaScript declarations as they are shown.
 */
public final class JSVisibilityUtil {
  private JSVisibilityUtil() {
  }

  /** What the accessibility checks of the refactorings take into account; the defaults are all they use. */
  public static final class Options {
  }

  public static final Options DEFAULT_OPTIONS = new Options();

  /** An access level as shown next to a declaration, with its icon. */
  public enum PresentableAccessModifier {
    PUBLIC(PlatformIcons.Public), PROTECTED(PlatformIcons.Protected), PRIVATE(PlatformIcons.Private), PACKAGE_LOCAL(PlatformIcons.PackageLocal);

    private final PlatformIcons myIcon;

    PresentableAccessModifier(@NotNull PlatformIcons icon) {
      myIcon = icon;
    }

    public @NotNull Icon getIcon() {
      return IconManager.getInstance().getPlatformIcon(myIcon);
    }
  }

  /** Whether the name looks private by convention: it begins with an underscore. */
  public static boolean seemsToBePrivateSymbol(@Nullable String name) {
    return name != null && name.startsWith("_");
  }

  /**
   * The access level of a declaration that can declare one (an owner of an attribute list that has one);
   * null for other elements, whose access is not shown.
   */
  public static @Nullable PresentableAccessModifier getPresentableAccessModifier(@NotNull JSPsiElementBase element) {
    if (!(element instanceof JSAttributeListOwner) || ((JSAttributeListOwner)element).getAttributeList() == null) return null;
    return PresentableAccessModifier.valueOf(element.getAccessType().name());
  }
}
