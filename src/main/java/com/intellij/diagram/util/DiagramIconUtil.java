package com.intellij.diagram.util;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.ScalableIcon;
import com.intellij.ui.DeferredIcon;
import com.intellij.ui.LayeredIcon;
import com.intellij.ui.RetrievableIcon;
import com.intellij.ui.icons.CompositeIcon;
import com.intellij.ui.icons.RowIcon;
import com.intellij.util.concurrency.annotations.RequiresReadLock;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.IntStream;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/**
 * Miscellaneous util functions for diagram icon
 */
@SuppressWarnings("UnstableApiUsage")
public final class DiagramIconUtil {

  private DiagramIconUtil() {
  }

  /**
   * Evaluates deferred and retrievable icons.
   *
   * @param icon The icon to evaluate deferred icons within.
   * @return Evaluated icon.
   */
  @RequiresReadLock
  public static @NotNull Icon evaluateDeferred(final @NotNull Icon icon) {
    Application app = ApplicationManager.getApplication();
    app.assertReadAccessAllowed();

    // Unwraps recursively, because a retrieved or evaluated icon may itself be retrievable,
    // deferred or composite.
    if (icon instanceof RetrievableIcon) {
      return evaluateDeferred(((RetrievableIcon)icon).retrieveIcon());
    } else if (icon instanceof DeferredIcon) {
      return evaluateDeferred(((DeferredIcon)icon).evaluate());
    } else if (icon instanceof CompositeIcon) {
      // Composite icons are rebuilt with each part evaluated, so deferred icons nested at any
      // depth are resolved.
      return mapCompositeIcon((CompositeIcon) icon, DiagramIconUtil::evaluateDeferred);
    }
    return icon;
  }

  /**
   * Tells you whether an icon is currently deferred.
   * This function will consider {@link CompositeIcon}, as well.
   * <p>{@code False} will be returned only if the icon and all subcomponent are not deferred.</p>
   * @return {@code true} for any icon instance containing at least on deferred icon in its hierarchy.
   */
  public static boolean isDeferred(final @NotNull Icon icon) {
    if (icon instanceof DeferredIcon) {
      return true;
    } else if (icon instanceof CompositeIcon) {
      // A composite counts as deferred if any direct part is deferred, checked recursively through
      // nested composites.
      return ContainerUtil.exists(getIconComponents((CompositeIcon)icon), DiagramIconUtil::isDeferred);
    }
    return false;
  }

  /**
   * The icon with all nested scalable icons down the hierarchy scaled to a given scale.
   */
  public static @NotNull Icon deepScaleTo(final @NotNull Icon icon, float scale) {
    if (icon instanceof ScalableIcon) {
      return ((ScalableIcon) icon).scale(scale);
    } else if (icon instanceof CompositeIcon) {
      // Scalable icons are scaled as a whole; only composites that are not scalable are split and
      // rebuilt from scaled parts.
      return mapCompositeIcon(((CompositeIcon) icon), it -> deepScaleTo(it, scale));
    }
    return icon;
  }


  /**
   * Returns the direct components of a composite icon: all icons of a row icon,
   * the non-null layers of a {@link LayeredIcon}, or the icon itself otherwise.
   * @param icon The base composite icon to unfold.
   * @return The components of the specified icon.
   */
  public static @NotNull List<Icon> getIconComponents(final @NotNull CompositeIcon icon) {
    if (icon instanceof RowIcon) {
      return ((RowIcon)icon).getAllIcons();
    } else if (icon instanceof LayeredIcon) {
      LayeredIcon layered = (LayeredIcon)icon;
      // Layers may be null, so they are skipped; the result holds only present layers, in layer
      // order.
      return IntStream.range(0, layered.getIconCount())
        .mapToObj(layered::getIcon)
        .filter(Objects::nonNull)
        .toList();
    }
    // Composites that are neither row nor layered icons yield a single-element list holding the
    // icon itself.
    return List.of(icon);
  }

  /**
   * @param icon The source icon. Will not be mutated.
   * @return The icon's copy with every subpart mapped to the new icons.
   */
  public static @NotNull Icon mapCompositeIcon(final @NotNull CompositeIcon icon, final @NotNull Function<Icon, Icon> mapper) {
    if (icon instanceof RowIcon) {
      RowIcon row = ((RowIcon)icon);
      return new com.intellij.ui.RowIcon(ContainerUtil.map2Array(row.getAllIcons(), Icon.class, it -> mapper.apply(it)));
    } else if (icon instanceof LayeredIcon) {
      LayeredIcon layered = (LayeredIcon)icon;
      // Null layers are dropped before mapping, so the mapper never receives null and the new icon
      // may have fewer layers.
      Icon[] mapped = IntStream.range(0, layered.getIconCount())
        .mapToObj(layered::getIcon)
        .filter(Objects::nonNull)
        .map(mapper)
        .toArray(Icon[]::new);
      return LayeredIcon.layeredIcon(mapped);
    }
    // Other composite kinds are returned unchanged, without calling the mapper.
    return icon;
  }
}
