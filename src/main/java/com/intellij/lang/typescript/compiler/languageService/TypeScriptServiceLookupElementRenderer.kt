/*
 * Fills in the completion-popup row for one item suggested by the TypeScript language service,
 * using only the values passed to the constructor. The constructor fields are read by
 * renderElement, which sets the item text, an icon, and tail and type text. The icon comes from
 * the kind string, with static and readonly markers blended in from the kind modifiers. When no
 * signature pair is given, renderElement instead pulls a type out of the display parts with the
 * shared response parser.
 */
package com.intellij.lang.typescript.compiler.languageService

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.intellij.codeInsight.lookup.LookupElementRenderer
import com.intellij.lang.javascript.psi.impl.JSFunctionImpl
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptSymbolDisplayPart
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.Couple
import com.intellij.openapi.util.text.StringUtil
import com.intellij.ui.IconManager
import com.intellij.ui.PlatformIcons
import com.intellij.util.ArrayUtilRt
import icons.JavaScriptPsiIcons
import javax.swing.Icon

class TypeScriptServiceLookupElementRenderer(private val myLookupString: String,
                                             private val myKind: String?,
                                             private val myKindModifiers: String?,
                                             private val mySignatureAndReturn: Couple<String?>?,
                                             private val myDisplayParts: Array<TypeScriptSymbolDisplayPart>?) : LookupElementRenderer<LookupElement>() {

    override fun renderElement(element: LookupElement?, presentation: LookupElementPresentation) {
        presentation.itemText = myLookupString
        // Bold item text is switched on only in unit test mode; in normal runs the text keeps the
        // presentation's default weight.
        if (ApplicationManager.getApplication().isUnitTestMode) {
            presentation.isItemTextBold = true
        }

        val icon = this.icon
        if (icon != null) {
            presentation.icon = icon
        }

        // A non-null signature pair wins, and the display parts are then never read. Each half is
        // applied on its own, so a null half leaves that presentation field unchanged.
        if (mySignatureAndReturn != null) {
            val signature = mySignatureAndReturn.first
            if (signature != null) {
                presentation.tailText = signature
            }

            val type = mySignatureAndReturn.second
            if (type != null) {
                presentation.typeText = type
            }
        } else {
            val type = readPropertyType()
            if (type != null) {
                presentation.typeText = type
            }
        }
    }

    /**
     * Returns the text after the first brace-free ':' in the display parts, or null if any step
     * runs past the parts or the result is empty.
     */
    private fun readPropertyType(): String? {
        if (myDisplayParts.isNullOrEmpty()) {
            return null
        }

        val indexToStart = skipDescriptionBraces(myDisplayParts)
        if (TypeScriptLanguageServiceResponseParser.isInvalidPlace(myDisplayParts, indexToStart)) {
            return null
        }

        // The whitespace-skipped index is only checked for validity here; the ':' search below
        // restarts from indexToStart.
        var index = skipWhitespaces(myDisplayParts, indexToStart)
        if (TypeScriptLanguageServiceResponseParser.isInvalidPlace(myDisplayParts, index)) {
            return null
        }

        index = TypeScriptLanguageServiceResponseParser.waitSymbolWithoutBrace(myDisplayParts, indexToStart, ':')
        if (TypeScriptLanguageServiceResponseParser.isInvalidPlace(myDisplayParts, index)) {
            return null
        }

        // Everything from the colon position onward is joined into the type text; an empty result
        // returns null so typeText is never set to a blank string.
        val propertyType = TypeScriptLanguageServiceResponseParser.readRestText(myDisplayParts, index)
        if (StringUtil.isEmpty(propertyType)) {
            return null
        }

        return propertyType
    }

    private val icon: Icon?
        get() {
            val baseIcon = kindIcon
            if (baseIcon == null) {
                return null
            }

            // A null modifier string yields no flags; otherwise "static, readonly" splits on
            // commas into " readonly" and "static", which trim to both markers.
            val modifiers = when (myKindModifiers) {
                null -> ArrayUtilRt.EMPTY_STRING_ARRAY
                else -> myKindModifiers.split(",".toRegex()).toTypedArray()
            }.asSequence().map { StringUtil.trim(it) }

            val isStatic = modifiers.any { "static" == it }
            val isReadonly = modifiers.any { "readonly" == it }
            // Both flags feed a single blend, so a static readonly property gets one icon carrying
            // both markers.
            return JSStubElementImpl.blendFlags(baseIcon, isStatic, isReadonly)
        }

    private val kindIcon: Icon?
        get() {
            if (myKind == null) {
                return null
            }

            // Unlisted kinds fall back to the variable icon, so only a null kind leaves the item
            // with no icon at all.
            return when (myKind) {
                "getter" -> IconManager.getInstance().getPlatformIcon(PlatformIcons.Field)
                "class" -> JavaScriptPsiIcons.Classes.TypeScriptClass
                "interface" -> JavaScriptPsiIcons.Classes.Typescript_Interface
                "property" -> IconManager.getInstance().getPlatformIcon(PlatformIcons.Field)
                "setter" -> IconManager.getInstance().getPlatformIcon(PlatformIcons.Field)
                "enum" -> JavaScriptPsiIcons.Classes.Typescript_Enum
                "function" -> IconManager.getInstance().getPlatformIcon(PlatformIcons.Function)
                "method" -> IconManager.getInstance().getPlatformIcon(PlatformIcons.Method)
                "constructor" -> JSFunctionImpl.CONSTRUCTOR_ICON
                "construct" -> JSFunctionImpl.CONSTRUCTOR_ICON
                "local function" -> IconManager.getInstance().getPlatformIcon(PlatformIcons.Function)
                "call" -> IconManager.getInstance().getPlatformIcon(PlatformIcons.Method)
                "index" -> IconManager.getInstance().getPlatformIcon(PlatformIcons.Method)
                "module" -> JavaScriptPsiIcons.Classes.Typescript_Module
                else -> IconManager.getInstance().getPlatformIcon(PlatformIcons.Variable)
            }
        }
}
