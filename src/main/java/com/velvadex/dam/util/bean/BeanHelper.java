/*
 * Reads and writes bean properties by reflection. describeBean maps each property that
 * BeanPropertyHelper finds to its getter's value, and copy uses that map to push non-null values
 * into another bean through its setters. retrievePropertyValue walks a path of dotted property
 * names with bracketed array, collection or map indexes. assignPropertyValue resolves all but the
 * last step of such a path through retrievePropertyValue and then writes the last step.
 */
package com.velvadex.dam.util.bean;

import com.velvadex.dam.util.FormatNumberHelper;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BeanHelper
{
	
	/*============================================================================
		Parse a java bean to a Map with attributes and values
	============================================================================*/
	
	public static Map<String, Object> describeBean(Object BEAN) throws IllegalAccessException,
	                                                                   InvocationTargetException,
	                                                                   NoSuchMethodException,
	                                                                   IntrospectionException
	{
		// A null bean yields an empty map, not null.
		if (BEAN == null)
		{
			return new HashMap<String, Object>();
		}

		Map<String, Object>	description = new HashMap<String, Object>();

		Class<?> beanClass = BEAN.getClass();

		ArrayList<PropertyDescriptor> descriptors = BeanPropertyHelper.getPropertyDescriptors(beanClass);

		for (int i=0; i<descriptors.size(); i++)
		{
			PropertyDescriptor propertyDescriptor = descriptors.get(i);
			String		fieldName	= propertyDescriptor.getName();
			Method		readMethod	= propertyDescriptor.getReadMethod();

			if (fieldName != null && readMethod != null)
			{
				Object returnedObject = readMethod.invoke(BEAN);

				// A null getter result is stored as a null entry, so the map has one key per
				// described property.
				description.put(fieldName, returnedObject);
			}
		}

		return description;
	}

	/*============================================================================
		Get the property type of attribute in the bean
	============================================================================*/
		
	public static Class<?> getBeanPropertyType(Object BEAN, String PROPERTY_NAME) throws IllegalAccessException,
																						 InvocationTargetException,
																						 NoSuchMethodException,
																						 IntrospectionException
	{
		Class<?> propertyType = null;

		// BEAN must be non-null; the match ignores case, so "firstname" finds firstName, and an
		// unknown or null name returns null.
		Class<?> beanClass = BEAN.getClass();

		ArrayList<PropertyDescriptor> descriptors = BeanPropertyHelper.getPropertyDescriptors(beanClass);

		if (descriptors != null)
		{
			for (int i=0; i<descriptors.size(); i++)
			{
				PropertyDescriptor propertyDescriptor = descriptors.get(i);
				String fieldName = propertyDescriptor.getName();

				if (PROPERTY_NAME != null && PROPERTY_NAME.equalsIgnoreCase(fieldName))
				{
					propertyType = propertyDescriptor.getPropertyType();
					break;
				}
			}
		}

		return propertyType;
	}

	/*============================================================================
		Copy Source properties to Target BEAN
	============================================================================*/

	public static void copy(Object SOURCE_BEAN, Object TARGET_BEAN) throws IllegalAccessException,
																		   InvocationTargetException,
																		   NoSuchMethodException,
																		   IntrospectionException
	{
		if (SOURCE_BEAN != null && TARGET_BEAN != null)
		{
			Map<String, Object> properties = BeanHelper.describeBean(SOURCE_BEAN);
			if (properties != null && properties.size() > 0)
			{
				Iterator<String> keys = properties.keySet().iterator();

				while (keys.hasNext()) 
				{
					String attributeName = keys.next();
					Object value = properties.get(attributeName);

					// Null source values are skipped, so they never clear a value already set on
					// the target.
					if (value != null)
					{
						Class<?> object_class = TARGET_BEAN.getClass();

						String getterName = "get" + toUpperCaseFirstLetter(attributeName);
						// getMethod throws NoSuchMethodException rather than returning null, so
						// one property that the target cannot read or write stops the copy
						// partway, with earlier properties already set.
						Method getter = object_class.getMethod(getterName);
						if (getter != null)
						{
							String methodName = "set" + toUpperCaseFirstLetter(attributeName);
							// The setter must take exactly the getter's return type; invoke
							// unboxes a value such as Integer for an int setter.
							Method method = object_class.getMethod(methodName, getter.getReturnType());
							method.invoke(TARGET_BEAN, value);
						}
					}
				}
			}
		}
	}

	/*============================================================================
		Retrieve Property Value from bean or map by expression 
	============================================================================*/
	
	public static Object retrievePropertyValue(String EXPRESSION, Object OBJECT) throws Exception
	{
		Object result = null;

		// A null expression or object gives null, including a null met partway along a path.
		if (EXPRESSION != null && OBJECT != null)
		{
			// Splitting at the first dot resolves the path left to right: "order.items[2].name"
			// reads order, then items[2] on it, then name on that element.
			if (EXPRESSION.indexOf(".") != -1)
			{
				String expression = EXPRESSION.substring(0,EXPRESSION.indexOf("."));
				String remainingExpression = EXPRESSION.substring(EXPRESSION.indexOf(".")+1);

				Object innerObject = retrievePropertyValue(expression, OBJECT);
				result = retrievePropertyValue(remainingExpression, innerObject);
			}
			else if (EXPRESSION.indexOf("[") != -1)
			{
				// The text between the first "[" and "]" is parsed as a number for arrays and
				// collections and used as a literal key, without quotes, for maps.
				String indexExpression = EXPRESSION.substring(EXPRESSION.indexOf("[")+1,EXPRESSION.indexOf("]"));

				Object object = null;
				// A bare "[n]" indexes the given object itself.
				if(EXPRESSION.startsWith("["))
				{
					object = OBJECT;
				}
				else
				{
					String expression = EXPRESSION.substring(0,EXPRESSION.indexOf("["));
					object = retrievePropertyValue(expression, OBJECT);
				}

				if (object == null)
				{
					return result;
				}

				Class<?> object_class = object.getClass();

				// Out-of-range indexes throw for arrays and lists; a non-list collection is walked
				// in iteration order and gives null past its end, and any other kind of object
				// gives null.
				if(object_class.isArray())
				{
					int index = FormatNumberHelper.parseInt(indexExpression);
					result = Array.get(object, index);
				}
				else if (object instanceof Map)
				{
					Map<?,?> map = (Map<?,?>)object;
					result = map.get(indexExpression);
				}
				else if (object instanceof Collection)
				{
					int index = FormatNumberHelper.parseInt(indexExpression);
					if (object instanceof List)
					{
						List<?> list = (List<?>)object;
						result = list.get(index);
					}
					else
					{
						Collection<?> col = (Collection<?>)object;
						Iterator<?> iterator = col.iterator();
						int innerIndex=0;

						while(iterator.hasNext())
						{
							Object inner = iterator.next();
							if (innerIndex==index)
							{
								result = inner;
								break;
							}
							innerIndex++;
						}
					}
				}
			}
			else
			{
				Class<?> object_class = OBJECT.getClass();

				// A plain name calls its public no-argument getter, so "total" calls getTotal(),
				// and a missing getter throws NoSuchMethodException.
				String methodName = "get" + toUpperCaseFirstLetter(EXPRESSION);
				Method method = object_class.getMethod(methodName);
				result = method.invoke(OBJECT);
			}
		}

		return result;
	}

	/*============================================================================
		Assign Property Value to bean, list, map or array by expression 
	============================================================================*/

	public static void assignPropertyValue(String EXPRESSION, Object OBJECT, Object VALUE) throws Exception
	{
		if (EXPRESSION != null && OBJECT != null)
		{
			Object object = null;
			String attributeName = null;
			String indexExpression = null;

			// Splitting at the last dot lets retrievePropertyValue resolve everything before it,
			// so only the last step is written; for "a.b[3]" the container a.b is fetched and 3
			// becomes the index.
			if (EXPRESSION.indexOf(".") != -1)
			{
				String remainingExpression = EXPRESSION.substring(0,EXPRESSION.lastIndexOf("."));
				attributeName = EXPRESSION.substring(EXPRESSION.lastIndexOf(".")+1);
				if (attributeName.indexOf("[") != -1)
				{
					remainingExpression = EXPRESSION.substring(0,EXPRESSION.lastIndexOf("["));
					indexExpression = attributeName.substring(attributeName.indexOf("[")+1, attributeName.indexOf("]"));
					object = retrievePropertyValue(remainingExpression, OBJECT);
				}
				else
				{
					object = retrievePropertyValue(remainingExpression, OBJECT);
				}

			}
			else
			{
				object = OBJECT;
				attributeName = EXPRESSION;
				if (attributeName.indexOf("[") != -1)
				{
					indexExpression = attributeName.substring(attributeName.indexOf("[")+1, attributeName.indexOf("]"));
					// Without a dot, "items[1]" fetches items from OBJECT and writes index 1 into
					// it, while a plain name is set on OBJECT itself.
					object = retrievePropertyValue(EXPRESSION.substring(0,EXPRESSION.indexOf("[")), OBJECT);
				}
			}

			if (object != null && attributeName != null && attributeName.length()>0)
			{
				if (object instanceof List && indexExpression != null)
				{
					int index = FormatNumberHelper.parseInt(indexExpression);
					@SuppressWarnings("unchecked")
					List <Object> list = (List<Object>)object;
					// An index at or past the end appends instead, so setting [5] on a two-element
					// list adds the value at position 2.
					if (list.size()>index)
					{
						list.set(index, VALUE);
					}
					else
					{
						list.add(VALUE);
					}
				}
				else if (object instanceof Map && indexExpression != null)
				{
					@SuppressWarnings("unchecked")
					Map <String, Object> map = (Map<String, Object>)object;
					map.put(indexExpression, VALUE);
				}
				else if(object.getClass().isArray())
				{
					int index = FormatNumberHelper.parseInt(indexExpression);
					// Out-of-range array indexes are ignored; Array.set throws
					// IllegalArgumentException if VALUE does not fit the component type.
					if(Array.getLength(object)>index)
					{
						Array.set(object, index, VALUE);
					}
				}
				else if (object instanceof Object)
				{
					Class<?> object_class = object.getClass();

					String getterName = "get" + toUpperCaseFirstLetter(attributeName);
					// As in copy, the setter must take the getter's return type, and getMethod
					// throws when either method is missing.
					Method getter = object_class.getMethod(getterName);

					if (getter != null)
					{
						String methodName = "set" + toUpperCaseFirstLetter(attributeName);
						Method method = object_class.getMethod(methodName, getter.getReturnType());
						method.invoke(object, VALUE);
					}
				}
			}
		}
	}

	/*============================================================================
		Convert first letter to uppercase
	============================================================================*/
	
	public static String toUpperCaseFirstLetter(String STRING)
	{
		// STRING must be non-null; an empty string comes back unchanged, and "name" becomes "Name"
		// using the default locale's upper-casing.
		if (STRING.length()>1)
		{
			STRING = STRING.substring(0, 1).toUpperCase() + STRING.substring(1, STRING.length());
		}
		else if (STRING.length()==1)
		{
			STRING = STRING.toUpperCase();
		}

		return STRING;
	}

}
