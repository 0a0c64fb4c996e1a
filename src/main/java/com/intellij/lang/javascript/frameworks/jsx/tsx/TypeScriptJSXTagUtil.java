/*
 * Maps JSX intrinsic element names to the property signatures declared on the JSX
 * IntrinsicElements type, and turns property types into XML attribute descriptors. getAllTags
 * builds the name-to-signature map once per export scope and caches it; resolveTag and
 * hasClassAttribute look names up in it. processAttributes walks the property signatures of a
 * type, and getXmlAttributeDescriptors wraps each one that passes a filter in a descriptor. When
 * the source type is not strict or is a contextual union, every descriptor is marked optional.
 */
package com.intellij.lang.javascript.frameworks.jsx.tsx;

import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.frameworks.jsx.JSXAttributeDescriptorImpl;
import com.intellij.lang.javascript.frameworks.jsx.JSXImplementation;
import com.intellij.lang.javascript.frameworks.jsx.references.JSXResolveUtil;
import com.intellij.lang.javascript.modules.JSNodeModuleStructure;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.types.JSContextualUnionType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.Processor;
import com.intellij.xml.XmlAttributeDescriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptJSXTagUtil {
  private static final String DIV_TAG = "div";

  /**
   * Null types are never forced optional; a non-strict source or a contextual union makes every
   * attribute optional regardless of its declaration.
   */
  private static boolean isForceOptional(@Nullable JSType type) {
    if (type == null) return false;
    return !type.isSourceStrict() || type instanceof JSContextualUnionType;
  }

  public static XmlAttributeDescriptor[] getXmlAttributeDescriptors(@Nullable JSType type) {
    return getXmlAttributeDescriptors(type, Conditions.alwaysTrue());
  }

  public static XmlAttributeDescriptor[] getXmlAttributeDescriptors(@Nullable JSType type,
                                                                    @NotNull Condition<? super JSRecordType.PropertySignature> filter) {
    ArrayList<XmlAttributeDescriptor> members = new ArrayList<>();
    boolean forceOptional = isForceOptional(type);

    // The callback always returns true, so the whole type is walked and filtered-out signatures
    // are simply skipped.
    processAttributes(type, signature -> {
      if (!filter.value(signature)) {
        return true;
      }
      members.add(createAttributeDescriptor(signature, forceOptional));

      return true;
    });

    return members.toArray(XmlAttributeDescriptor.EMPTY);
  }

  public static XmlAttributeDescriptor @NotNull [] getXmlAttributeDescriptors(@NotNull JSRecordType.PropertySignature property) {
    return getXmlAttributeDescriptors(property.getJSType());
  }

  public static @Nullable JSRecordType.PropertySignature resolveTag(@NotNull XmlTag tag) {
    // Names that JSXResolveUtil treats as component names get null; only the remaining names are
    // looked up among the intrinsic elements.
    if (JSXResolveUtil.isComponentName(tag.getName())) return null;
    return findPropertySignature(tag, tag.getName());
  }

  private static @Nullable JSRecordType.PropertySignature findPropertySignature(PsiElement context, String tagName) {
    return getAllTags(context).get(tagName);
  }
  
  public static @NotNull Map<String, JSRecordType.PropertySignature> getAllTags(@NotNull PsiElement _context) {
    // Without an export scope there is nowhere to cache, so an empty map is returned.
    PsiElement scopeElement = ES6PsiUtil.getNonStrictExportScope(_context);

    if (scopeElement == null) {
      return Collections.emptyMap();
    }

    // The map is cached on the scope element and dropped when types are invalidated; callers share
    // it, which is why it is built unmodifiable.
    return CachedValuesManager.getCachedValue(scopeElement, () ->
      CachedValueProvider.Result.create(getAllTagsForScope(scopeElement), JSTypeUtils.getTypeInvalidationDependency())
    );
  }

  private static @NotNull Map<String, JSRecordType.PropertySignature> getAllTagsForScope(@NotNull PsiElement scopeElement) {
    JSXImplementation implementation = JSXImplementation.getImplementation(scopeElement);
    JSType jsxType = implementation.getJsxChildInstance(scopeElement, "IntrinsicElements");

    Comparator<JSRecordType.PropertySignature> comparator = Comparator.comparing(
      getSorter(scopeElement.getProject(), implementation.getLibraries())
    );

    JSRecordType curRecordType = jsxType.asRecordType();

    // An IntrinsicElements type without members gives an empty map.
    if (curRecordType.hasMembers()) {
      Map<String, JSRecordType.PropertySignature> map = new HashMap<>();
      fillFromRecordType(curRecordType, comparator, map);

      return Collections.unmodifiableMap(map);
    }

    return Collections.emptyMap();
  }

  /**
   * Reports whether the props type of the intrinsic div element declares a property named class; a
   * missing div entry or an untyped div gives false.
   */
  public static boolean hasClassAttribute(@NotNull PsiElement context) {
    JSRecordType.PropertySignature divProperty = findPropertySignature(context, DIV_TAG);

    if (divProperty == null) {
      return false;
    }

    JSType divPropertyJSType = divProperty.getJSType();

    if (divPropertyJSType == null) {
      return false;
    }

    JSRecordType recordType = divPropertyJSType.asRecordType();
    JSRecordType.PropertySignature classProperty = recordType.findPropertySignature("class");

    return classProperty != null;
  }

  /**
   * HashMap.put overwrites, so for a duplicated tag name the signature sorted last wins. The
   * stream sort is stable, so equal keys keep their declared order.
   */
  private static void fillFromRecordType(@NotNull JSRecordType recordType, @NotNull Comparator<JSRecordType.PropertySignature> comparator,
                                         @NotNull Map<String, JSRecordType.PropertySignature> result) {
    StreamEx.of(recordType.getProperties())
        .sorted(comparator)
        .forEach(el -> result.put(el.getMemberName(), el));
  }

  private static @NotNull Function<JSRecordType.PropertySignature, String> getSorter(@NotNull Project project,
                                                                                     @NotNull Set<VirtualFile> libraryFiles) {
    return member -> {
      PsiElement el = member.getMemberSource().getSingleElement();

      // Members with no single source element or no backing file also sort first, with library
      // entries.
      if (el == null) return "";

      VirtualFile virtualFile = PsiUtilCore.getVirtualFile(el);

      if (virtualFile == null) return "";

      JSNodeModuleStructure structure = JSNodeModuleStructure.getStructure(project, virtualFile);

      if (!libraryFiles.contains(virtualFile) && (structure == null || !Objects.equals(structure.getPackageName(), "@types/react"))) {
        return virtualFile.getPath();
      }

      return "";
    };
  }

  public static @NotNull XmlAttributeDescriptor createAttributeDescriptor(@NotNull JSRecordType.PropertySignature signature, boolean forceOptional) {
    // A property is optional if the signature declares it so or if the caller forces it.
    boolean optional = forceOptional || signature.isOptional();
    JSRecordType.MemberSource source = signature.getMemberSource();

    return JSXAttributeDescriptorImpl.create(signature.getMemberName(), source.getSingleElement(), signature.getJSType(), optional);
  }

  public static void processAttributes(@NotNull JSRecordType.PropertySignature propertyTag,
                                       @NotNull Processor<? super JSRecordType.PropertySignature> processor) {
    processAttributes(propertyTag.getJSType(), processor);
  }

  public static void processAttributes(@Nullable JSType type, @NotNull Processor<? super JSRecordType.PropertySignature> processor) {
    if (type == null) {
      return;
    }
    // Non-record types are viewed through asRecordType, and iteration stops as soon as the
    // processor returns false.
    List<JSRecordType.TypeMember> typeMembers = type.asRecordType().getTypeMembers();

    for (JSRecordType.TypeMember member : typeMembers) {
      if (member instanceof JSRecordType.PropertySignature && !processor.process((JSRecordType.PropertySignature)member)) {
        break;
      }
    }
  }

}
