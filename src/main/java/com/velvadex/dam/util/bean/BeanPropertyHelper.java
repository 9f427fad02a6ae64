/*
 * Finds a class's readable properties and caches them by class name. Each public no-argument
 * getter, other than getClass and getClasses, becomes a read-only PropertyDescriptor when its name
 * after "get", first letter lowercased, matches a field declared in the class or any superclass.
 * The method is synchronized because every caller shares the cache map.
 */
package com.velvadex.dam.util.bean;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public class BeanPropertyHelper
{

	private static HashMap<String, ArrayList<PropertyDescriptor>> descriptorsCache = 
						 new HashMap<String, ArrayList<PropertyDescriptor>>();

	public static synchronized ArrayList<PropertyDescriptor> getPropertyDescriptors(Class<?> beanClass) throws IllegalAccessException,
																								  InvocationTargetException,
																								  NoSuchMethodException,
																								  IntrospectionException
	{
		ArrayList<PropertyDescriptor> results = descriptorsCache.get(beanClass.getName());

		// Empty results are never cached, so a class with no matching properties is scanned again
		// on each call.
		if (results == null || results.size()==0)
		{
			results = new ArrayList<PropertyDescriptor>();
			HashMap<String, Field> fields = retrieveFields(beanClass);

			Method[] methods = beanClass.getMethods();
			for (int j=0; j < methods.length; j++) 
			{
				Method method = methods[j];
				String methodName = method.getName();
				Class<?>[] par_types = method.getParameterTypes();

				if (methodName.startsWith("get") && (par_types==null || par_types.length==0)
					&& !methodName.equals("getClasses") && !methodName.equals("getClass")
					&& methodName.length() > 3)
				{
					// getFirstName gives firstName, while getURL gives uRL, which matches no field
					// named URL.
					String fieldName = methodName.substring(3, 4).toLowerCase() + (methodName.length() > 4 ? methodName.substring(4) : "");
					Field field = fields.get(fieldName);

					if (field != null)
					{
						// Passing null as the write method makes the descriptor read-only.
						PropertyDescriptor propertyDescriptor = new PropertyDescriptor(fieldName, method, null);
						results.add(propertyDescriptor);
					}
				}
			}

			if (results.size()>0)
			{
				descriptorsCache.put(beanClass.getName(), results);
			}
		}

		return results;
	}

	private static HashMap<String, Field> retrieveFields(Class<?> beanClass)
	{
		Field[] classFields = beanClass.getDeclaredFields();

		HashMap<String, Field> fields = new HashMap<String, Field>();

		for (int i=0; i<classFields.length; i++)
		{
			fields.put(classFields[i].getName(), classFields[i]);
		}

		// Lookup in SuperClasses to retrieve the attributes!
		Class<?> superclass = beanClass.getSuperclass();
		// Superclass fields are added after the class's own, so a superclass field with the same
		// name replaces the entry; only the presence of the name is checked, so the result does
		// not change.
		while (superclass != null)
		{
			Field[] superClassFields = superclass.getDeclaredFields();

			for (int i=0; i<superClassFields.length; i++)
			{
				fields.put(superClassFields[i].getName(), superClassFields[i]);
			}

			Class<?> newSuperclass = superclass.getSuperclass();
			if (newSuperclass != null)
			{
				superclass = newSuperclass;
			}
			else
			{
				break;
			}
		}

		return fields;
	}
	
}
