// Stand-in for the host platform's XmlSerializer: writes the read-write bean properties of a settings object as
// <option name=".." value=".."/> children (bean arrays as <option name=".."><array><Bean>..</Bean></array></option>, lists as
// <list>, maps as <map><entry key value/></map>) and reads them back.
package com.intellij.util.xmlb;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.ArrayList;
import java.util.List;

public final class XmlSerializer {
  private static final String OPTION = "option";
  private static final String NAME = "name";
  private static final String VALUE = "value";
  private static final String ARRAY = "array";
  private static final String LIST = "list";
  private static final String MAP = "map";
  private static final String ENTRY = "entry";
  private static final String KEY = "key";

  private XmlSerializer() {
  }

  public static @NotNull Element serialize(@NotNull Object bean, @Nullable SerializationFilter filter) {
    Element element = new Element(bean.getClass().getSimpleName());
    serializeObjectInto(bean, element, filter);
    return element;
  }

  public static @NotNull Element serialize(@NotNull Object bean) {
    return serialize(bean, null);
  }

  public static void serializeObjectInto(@NotNull Object bean, @NotNull Element target) {
    serializeObjectInto(bean, target, null);
  }

  private static void serializeObjectInto(@NotNull Object bean, @NotNull Element target, @Nullable SerializationFilter filter) {
    for (Accessor accessor : accessors(bean.getClass())) {
      if (filter != null && !filter.accepts(accessor, bean)) continue;
      Object value = accessor.read(bean);
      if (value == null) continue;
      Element option = new Element(OPTION).setAttribute(NAME, accessor.getName());
      if (value.getClass().isArray()) {
        Element array = new Element(ARRAY);
        for (int i = 0; i < Array.getLength(value); i++) {
          Object item = Array.get(value, i);
          if (item != null) array.addContent(serialize(item, null));
        }
        option.addContent(array);
      }
      else if (isPlain(value.getClass())) {
        option.setAttribute(VALUE, value instanceof Enum<?> e ? e.name() : value.toString());
      }
      else if (value instanceof Collection<?> collection) {
        Element list = new Element(LIST);
        for (Object item : collection) {
          if (item == null) continue;
          list.addContent(isPlain(item.getClass()) ? new Element(OPTION).setAttribute(VALUE, item.toString()) : serialize(item, null));
        }
        option.addContent(list);
      }
      else if (value instanceof Map<?, ?> map) {
        Element entries = new Element(MAP);
        for (Map.Entry<?, ?> entry : map.entrySet()) {
          if (entry.getKey() == null || entry.getValue() == null) continue;
          // This stub writes every map key and value through toString, so a bean value becomes
          // plain text; the platform serializer writes bean map values as nested elements.
          entries.addContent(new Element(ENTRY).setAttribute(KEY, entry.getKey().toString()).setAttribute(VALUE, entry.getValue().toString()));
        }
        option.addContent(entries);
      }
      else {
        option.addContent(serialize(value, null));
      }
      target.addContent(option);
    }
  }

  public static <T> @NotNull T deserialize(@NotNull Element element, @NotNull Class<T> aClass) {
    try {
      T bean = aClass.getDeclaredConstructor().newInstance();
      deserializeInto(element, bean);
      return bean;
    }
    catch (ReflectiveOperationException e) {
      // This stub reports a failed construction as IllegalArgumentException, whereas the platform
      // serializer raises its own XmlSerializationException.
      throw new IllegalArgumentException("Cannot create " + aClass.getName(), e);
    }
  }

  public static void deserializeInto(@NotNull Element element, @NotNull Object bean) {
    List<PropertyDescriptor> properties = properties(bean.getClass());
    for (Element option : element.getChildren(OPTION)) {
      String name = option.getAttributeValue(NAME);
      for (PropertyDescriptor property : properties) {
        if (!property.getName().equals(name)) continue;
        Class<?> type = property.getPropertyType();
        Object value;
        if (type.isArray()) {
          Element array = option.getChild(ARRAY);
          List<Object> items = new ArrayList<>();
          if (array != null) {
            for (Element item : array.getChildren()) items.add(deserialize(item, type.getComponentType()));
          }
          value = items.toArray((Object[])Array.newInstance(type.getComponentType(), 0));
        }
        else if (isPlain(type)) {
          value = parse(option.getAttributeValue(VALUE), type);
        }
        else if (Collection.class.isAssignableFrom(type)) {
          Class<?> itemType = typeArgument(property.getReadMethod().getGenericReturnType(), 0);
          Element list = option.getChild(LIST);
          List<Object> items = new ArrayList<>();
          if (list != null) {
            for (Element item : list.getChildren()) {
              items.add(isPlain(itemType) ? parse(item.getAttributeValue(VALUE), itemType) : deserialize(item, itemType));
            }
          }
          value = Set.class.isAssignableFrom(type) ? new LinkedHashSet<>(items) : items;
        }
        else if (Map.class.isAssignableFrom(type)) {
          Class<?> keyType = typeArgument(property.getReadMethod().getGenericReturnType(), 0);
          Class<?> valueType = typeArgument(property.getReadMethod().getGenericReturnType(), 1);
          Element entries = option.getChild(MAP);
          Map<Object, Object> map = new LinkedHashMap<>();
          if (entries != null) {
            for (Element entry : entries.getChildren(ENTRY)) {
              map.put(parse(entry.getAttributeValue(KEY), keyType), parse(entry.getAttributeValue(VALUE), valueType));
            }
          }
          value = map;
        }
        else {
          List<Element> children = option.getChildren();
          value = children.isEmpty() ? null : deserialize(children.get(0), type);
        }
        if (value != null || !type.isPrimitive()) new PropertyAccessor(property).set(bean, value);
      }
    }
  }

  private static @NotNull Class<?> typeArgument(@NotNull Type type, int index) {
    if (type instanceof ParameterizedType parameterized) {
      Type argument = parameterized.getActualTypeArguments()[index];
      if (argument instanceof WildcardType wildcard) argument = wildcard.getUpperBounds()[0];
      if (argument instanceof ParameterizedType argumentType) argument = argumentType.getRawType();
      if (argument instanceof Class<?> aClass) return aClass;
    }
    return String.class;
  }

  private static boolean isPlain(@NotNull Class<?> type) {
    return type.isPrimitive() || type == String.class || Number.class.isAssignableFrom(type) || type == Boolean.class ||
           type == Character.class || type.isEnum();
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static @Nullable Object parse(@Nullable String text, @NotNull Class<?> type) {
    if (text == null) return null;
    if (type == String.class) return text;
    if (type == boolean.class || type == Boolean.class) return Boolean.parseBoolean(text);
    if (type == int.class || type == Integer.class) return Integer.parseInt(text);
    if (type == long.class || type == Long.class) return Long.parseLong(text);
    if (type == double.class || type == Double.class) return Double.parseDouble(text);
    if (type == float.class || type == Float.class) return Float.parseFloat(text);
    if (type == short.class || type == Short.class) return Short.parseShort(text);
    if (type == byte.class || type == Byte.class) return Byte.parseByte(text);
    if (type == char.class || type == Character.class) return text.isEmpty() ? null : text.charAt(0);
    if (type.isEnum()) {
      try {
        return Enum.valueOf((Class<Enum>)type, text);
      }
      catch (IllegalArgumentException e) {
        return null;
      }
    }
    return null;
  }

  private static @NotNull List<PropertyDescriptor> properties(@NotNull Class<?> aClass) {
    try {
      List<PropertyDescriptor> result = new ArrayList<>();
      for (PropertyDescriptor property : Introspector.getBeanInfo(aClass, Object.class).getPropertyDescriptors()) {
        if (property.getReadMethod() != null && property.getWriteMethod() != null &&
            !property.getReadMethod().isAnnotationPresent(com.intellij.util.xmlb.annotations.Transient.class)) {
          result.add(property);
        }
      }
      return result;
    }
    catch (IntrospectionException e) {
      throw new IllegalArgumentException(e);
    }
  }

  private static @NotNull List<Accessor> accessors(@NotNull Class<?> aClass) {
    List<Accessor> result = new ArrayList<>();
    for (PropertyDescriptor property : properties(aClass)) result.add(new PropertyAccessor(property));
    return result;
  }

  private record PropertyAccessor(PropertyDescriptor property) implements Accessor {
    @Override
    public @NotNull String getName() {
      return property.getName();
    }

    @Override
    public @NotNull Type getGenericType() {
      return property.getReadMethod().getGenericReturnType();
    }

    @Override
    public Object read(@NotNull Object bean) {
      return invoke(property.getReadMethod(), bean);
    }

    @Override
    public void set(@NotNull Object bean, Object value) {
      invoke(property.getWriteMethod(), bean, value);
    }

    private static Object invoke(Method method, Object bean, Object... args) {
      try {
        return method.invoke(bean, args);
      }
      catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
    }
  }
}
