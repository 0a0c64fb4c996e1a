/*
 * Describes the JSP page of the editor colour settings: its display name and icon, the attribute
 * keys a user can recolour, and a sample JSP document that previews them. The preview text is
 * highlighted by a JspEditorHighlighter built for the scheme being edited. getHighlighter gives
 * the plain JSP syntax highlighter without a project or file. No colour-only descriptors and no
 * extra tag map are supplied.
 */
package com.intellij.openapi.options.colors.pages;

import com.intellij.lang.jsp.JspEditorHighlighter;
import com.intellij.openapi.editor.JspHighlighterColors;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.fileTypes.StdFileTypes;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.openapi.options.OptionsBundle;
import com.intellij.openapi.options.colors.AttributesDescriptor;
import com.intellij.openapi.options.colors.ColorDescriptor;
import com.intellij.openapi.options.colors.EditorHighlightingProvidingColorSettingsPage;
import com.intellij.psi.impl.source.jsp.el.ELHighlighter;

import java.util.Map;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class JSPColorsPage implements EditorHighlightingProvidingColorSettingsPage {
  /**
   * Sixteen entries: six JSP keys (comment, scripting and directive backgrounds, directive names,
   * attribute names and values) and ten EL keys. Each label is resolved from an OptionsBundle
   * message key and paired with the key it recolours. The trailing comma before the closing brace
   * is legal Java.
   */
  private static final AttributesDescriptor[] ATTRS = {
    new AttributesDescriptor(OptionsBundle.message("options.html.attribute.descriptor.comment"), JspHighlighterColors.JSP_COMMENT),
    new AttributesDescriptor(OptionsBundle.message("options.jsp.attribute.descriptor.scripting.background"), JspHighlighterColors.JSP_SCRIPTING_BACKGROUND),
    new AttributesDescriptor(OptionsBundle.message("options.jsp.attribute.descriptor.directive.background"), JspHighlighterColors.JSP_ACTION_AND_DIRECTIVE_BACKGROUND),
    new AttributesDescriptor(OptionsBundle.message("options.jsp.attribute.descriptor.directive.name"), JspHighlighterColors.JSP_ACTION_AND_DIRECTIVE_NAME),
    new AttributesDescriptor(OptionsBundle.message("options.jsp.attribute.descriptor.attribute.name"), JspHighlighterColors.JSP_ATTRIBUTE_NAME),
    new AttributesDescriptor(OptionsBundle.message("options.jsp.attribute.descriptor.attribute.value"), JspHighlighterColors.JSP_ATTRIBUTE_VALUE),
    new AttributesDescriptor(OptionsBundle.message("options.jsp.attribute.descriptor.el.background"), ELHighlighter.EL_BACKGROUND),
    new AttributesDescriptor(OptionsBundle.message("options.jsp.attribute.descriptor.el.keyword"), ELHighlighter.EL_KEYWORD),
    new AttributesDescriptor(OptionsBundle.message("options.jsp.attribute.descriptor.el.identifier"), ELHighlighter.EL_IDENT),
    new AttributesDescriptor(OptionsBundle.message("options.jsp.attribute.descriptor.el.string"), ELHighlighter.EL_STRING),
    new AttributesDescriptor(OptionsBundle.message("options.jsp.attribute.descriptor.el.number"), ELHighlighter.EL_NUMBER),
    new AttributesDescriptor(OptionsBundle.message("options.jsp.attribute.descriptor.el.parens"), ELHighlighter.EL_PARENTHS),
    new AttributesDescriptor(OptionsBundle.message("options.jsp.attribute.descriptor.el.dot"), ELHighlighter.EL_DOT),
    new AttributesDescriptor(OptionsBundle.message("options.jsp.attribute.descriptor.el.comma"), ELHighlighter.EL_COMMA),
    new AttributesDescriptor(OptionsBundle.message("options.jsp.attribute.descriptor.el.brackets"), ELHighlighter.EL_BRACKETS),
    new AttributesDescriptor(OptionsBundle.message("options.jsp.attribute.descriptor.el.bounds"), ELHighlighter.EL_BOUNDS),

  };

  @NotNull
  public String getDisplayName() {
    // Resolved from OptionsBundle on each call.
    return OptionsBundle.message("options.jsp.display.name");
  }

  public Icon getIcon() {
    // Reuses the icon of the standard JSP file type.
    return StdFileTypes.JSP.getIcon();
  }

  @NotNull
  public AttributesDescriptor[] getAttributeDescriptors() {
    return ATTRS;
  }

  @NotNull
  public ColorDescriptor[] getColorDescriptors() {
    // Only text attributes are configurable here; an empty array is returned rather than null to
    // meet the NotNull contract.
    return ColorDescriptor.EMPTY_ARRAY;
  }

  @NotNull
  public SyntaxHighlighter getHighlighter() {
    // Null project and file give the JSP syntax highlighter that does not depend on any open file.
    return SyntaxHighlighterFactory.getSyntaxHighlighter(StdFileTypes.JSP, null, null);
  }

  public EditorHighlighter createEditorHighlighter(EditorColorsScheme scheme) {
    // The editor highlighter is built with the scheme passed in, so the preview shows that
    // scheme's colours; it gets no project or file either.
    return new JspEditorHighlighter(scheme, null, null);
  }

  @NotNull
  public String getDemoText() {
    // The sample covers each listed key: a JSP comment, a page directive, a useBean action, a
    // declaration, and EL with a keyword, strings, a number, brackets, parentheses, dots, a comma
    // and bounds. It also has scriptlets, expressions inside tag names, and an HTML comment for
    // contrast.
    return "<%-- Sample comment --%>\n<%@ page import=\"com.intellij.*\" %>\n<jsp:useBean id=\"info\" class=\"com.intellij.Info\" />\n<%!\n  int i = 0;\n%>\n<html>\n<body>\nWelcome to IntelliJ IDEA\n${ (info['version'] le 12 )? \"Evaluate latest version\":\"\" }\nRelease timestamp: ${ info.getReleaseDate(majorVersion, minorVersion).time }\n<% for (i = 1; i < 5; i++) { %>\n<h<%= i %>>Try it, it's cool!</h<%= i %>>\n<% } %>\n</body>\n</html>\n<!-- HTML comments are seen by clients, JSP aren't -->";
  }

  public Map<String,TextAttributesKey> getAdditionalHighlightingTagToDescriptorMap() {
    // Returning null supplies no tag-to-key map, so the demo text is coloured only by the
    // highlighter.
    return null;
  }
}
