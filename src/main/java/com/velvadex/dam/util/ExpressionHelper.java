/*
 * Turns the last character of an expression into a comparison operator: a trailing "<" gives "<=",
 * a trailing ">" gives ">=", and anything else, null included, gives "=".
 */
package com.velvadex.dam.util;

public class ExpressionHelper
{
	/*============================================================================
	Parse Operator
	============================================================================*/

	public static String parseOperator(String EXPRESSION)
	{
		String operator = "=";
		if (EXPRESSION != null)
		{
			if (EXPRESSION.endsWith("<"))
			{
				operator = "<=";
			}
			else if (EXPRESSION.endsWith(">"))
			{
				operator = ">=";
			}
		}

		return operator;
	}

}
