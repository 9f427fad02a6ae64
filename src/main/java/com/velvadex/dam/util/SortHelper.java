/*
 * Reorders a list of beans by the value of one property, read through its public getter. Each bean
 * gets a text key made from that value plus its original position, and the keys are sorted as
 * strings. The positions parsed back out of the sorted keys then pick the beans for a new list, so
 * the input list is not changed. Dates become fixed-width yyyyMMddHHmmss text and numbers go
 * through numberKey, so string order follows time and numeric order. The Vector and ArrayList
 * overloads share this algorithm, and the two-argument forms sort in descending order.
 */
package com.velvadex.dam.util;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

public class SortHelper
{

	/*============================================================================
		Sort beans by the value of the given attribute
	============================================================================*/
	
	public static Vector<Object> execute(Vector<Object> BEANS, String KEY) throws Exception
	{
		return execute(BEANS,KEY,true);
	}
		
	public static Vector<Object> execute(Vector<Object> BEANS, String KEY, boolean REVERSE) throws Exception
	{
		String	javaName;

		ArrayList<String> al = new ArrayList<String>();
		Vector<Object> new_res = new Vector<Object>();

		// Every element must be non-null and KEY must be non-empty, or getClass or substring
		// throws; a bean without the getter throws NoSuchMethodException.
		for(int i=0;i<BEANS.size();i++)
		{
			Object obj = BEANS.elementAt(i);
			Class<?> object_class = obj.getClass();

			javaName = KEY.substring(0,1).toUpperCase() + (KEY.length()>1 ? KEY.substring(1) : "");

			Method method = object_class.getMethod ("get"+javaName);

			// Retrieve the return value
			Object value = method.invoke(obj);

			String st = "";
			// A null value keeps the empty key, so its key starts directly with the position
			// marker.
			if (value != null)
			{
				if (value instanceof java.sql.Date)
				{
					// The fixed-width pattern puts the most significant field first, so string
					// order matches time order.
					st = FormatDateHelper.format((java.sql.Date)value,"yyyyMMddHHmmss");
				}
				else if (value instanceof java.util.Date)
				{
					st = FormatDateHelper.format((java.util.Date)value,"yyyyMMddHHmmss");
				}
				else if (value instanceof java.sql.Timestamp)
				{
					st = FormatDateHelper.format((java.sql.Timestamp)value,"yyyyMMddHHmmss");
				}
				else if (value instanceof java.sql.Time)
				{
					st = FormatDateHelper.format((java.sql.Time)value,"yyyyMMddHHmmss");
				}
				else if ((value instanceof java.lang.Byte)||(value instanceof java.lang.Short)||
						 (value instanceof java.lang.Integer)||(value instanceof java.lang.Long)||
						 (value instanceof java.lang.Float)||(value instanceof java.lang.Double))
				{
					st = numberKey(value);
				}
				else
				{
					st = value.toString();
					// Lowercasing makes this overload compare other values without regard to case.
					st = st.toLowerCase();
				}
			}

			// Append the original position so it can be recovered after sorting
			al.add(st+"<#<" + i + ">#>");
		}

		// Descending order puts null values ahead of numbers, because null keys begin with "<" and
		// numeric keys begin with octal digits.
		if (REVERSE)
		{
			Collections.sort(al,Collections.reverseOrder());
		}
		else
		{
			Collections.sort(al);
		}

		for (int i=0;i<al.size();i++)
		{
			String st = al.get(i);

			// The +3 skips the three-character "<#<" marker, leaving the position digits up to
			// ">#>".
			int pos_beg = st.indexOf("<#<")+3;
			int pos_end = st.indexOf(">#>",pos_beg);

			// Equal values tie-break on the position compared as text, so beans at positions 10
			// and 2 with the same value come out as 10, then 2, when ascending.
			int id = FormatNumberHelper.parseInt(st.substring(pos_beg,pos_end));
			new_res.addElement(BEANS.elementAt(id));
		}

		return new_res;
	}
		
	public static ArrayList<Object> execute(ArrayList<Object> BEANS, String KEY) throws Exception
	{
		return execute(BEANS,KEY,true);
	}
		
	public static ArrayList<Object> execute(ArrayList<Object> BEANS, String KEY, boolean REVERSE) throws Exception
	{
		String	javaName;

		ArrayList<String> al = new ArrayList<String>();
		ArrayList<Object> new_res = new ArrayList<Object>();

		for(int i=0;i<BEANS.size();i++)
		{
			Object obj = BEANS.get(i);
			Class<?> object_class = obj.getClass();

			javaName = KEY.substring(0,1).toUpperCase() + (KEY.length()>1 ? KEY.substring(1) : "");
			Method method = object_class.getMethod ("get"+javaName);

			// Retrieve the return value
			Object value = method.invoke(obj);

			String st = "";
			if (value != null)
			{
				if (value instanceof java.sql.Date)
				{
					st = FormatDateHelper.format((java.sql.Date)value,"yyyyMMddHHmmss");
				}
				else if (value instanceof java.util.Date)
				{
					st = FormatDateHelper.format((java.util.Date)value,"yyyyMMddHHmmss");
				}
				else if (value instanceof java.sql.Timestamp)
				{
					st = FormatDateHelper.format((java.sql.Timestamp)value,"yyyyMMddHHmmss");
				}
				else if (value instanceof java.sql.Time)
				{
					st = FormatDateHelper.format((java.sql.Time)value,"yyyyMMddHHmmss");
				}
				else if ((value instanceof java.lang.Byte)||(value instanceof java.lang.Short)||
						 (value instanceof java.lang.Integer)||(value instanceof java.lang.Long)||
						 (value instanceof java.lang.Float)||(value instanceof java.lang.Double))
				{
					st = numberKey(value);
				}
				else
				{
					// Unlike the Vector overload, text keeps its case here, so uppercase letters
					// sort before lowercase ones.
					st = value.toString();
				}
			}

			// Append the original position so it can be recovered after sorting
			al.add(st+"<#<" + i + ">#>");
		}

		if (REVERSE)
		{
			Collections.sort(al,Collections.reverseOrder());
		}
		else
		{
			Collections.sort(al);
		}

		for (int i=0;i<al.size();i++)
		{
			String st = al.get(i);

			int pos_beg = st.indexOf("<#<")+3;
			int pos_end = st.indexOf(">#>",pos_beg);

			int id = FormatNumberHelper.parseInt(st.substring(pos_beg,pos_end));
			new_res.add(BEANS.get(id));
		}

		return new_res;
	}

	/*============================================================================
		A text that sorts as the number does, negative and fractional ones too;
		its octal digits sort below the "<#<" that a NULL value's key begins with
	============================================================================*/

	private static String numberKey(Object value)
	{
		// The value is read back as a double from its toString text. Negative bit patterns have
		// all bits inverted and the rest have only the sign bit flipped, so unsigned 64-bit order
		// matches numeric order; %022o pads the unsigned octal form to 22 digits, enough for any
		// 64-bit value. For example, 1.0 (0x3FF0000000000000) becomes 0xBFF0000000000000, and -1.0
		// (0xBFF0000000000000) becomes 0x400FFFFFFFFFFFFF, which sorts lower.
		long bits = Double.doubleToLongBits(FormatNumberHelper.parseDouble(value.toString()));
		return String.format("%022o", (bits < 0) ? ~bits : bits ^ Long.MIN_VALUE);
	}

}
