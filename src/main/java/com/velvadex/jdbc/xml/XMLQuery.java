package com.velvadex.jdbc.xml;

import com.velvadex.dam.util.FormatDateHelper;
import com.velvadex.dam.util.FormatNumberHelper;

import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class XMLQuery extends XMLCommand {

/**
 * Creates a XMLQuery.
 *
 * @param   SQLString   The SQL string
 */
protected XMLQuery(String SQLString) {
    // Unlike XMLCommand, the stored string keeps its case.
    this.SQLString = SQLString;
    parseSQLCmd(SQLString);
}

/**
 * Create a result set for this statement.
 *
 * @return  A result set.
 */
protected XMLResultSet processDoc(Statement statement) throws SQLException {
	// The statement's connection must be an XMLConnection.
	Document xmlDoc = ((XMLConnection)statement.getConnection()).getXmlDoc();
	XMLResultSet resultSet = new XMLResultSet(statement);

	/* Simplify the "where" condition, if specified */
		ArrayList<String> whereClauses = null;
		// Split once, so every record is tested against the same list.
		if(where != null) whereClauses = splitWhereClause(where);

	/* Search document and build result set */
		NodeList records = xmlDoc.getElementsByTagName(tableName);
		for (int i = 0; i < records.getLength(); i ++ ) {
			Element record = (Element)records.item(i);

			if (where == null || recordMatchesQuery(record, whereClauses)) {
				// This is a deep copy into the result document, so pruning never changes the
				// connection's document.
				Node importedNode = resultSet.getXmlDoc().importNode(record, true);

				/* Prune the 'fields' */
					if(! fields.equals("*")) pruneFields(importedNode);
	
				/* Append this 'row' */
					resultSet.getXmlDoc().getDocumentElement().appendChild(importedNode);
			}
		}
	return resultSet;
}

private void pruneFields(Node record) {
	// Only element children whose tag name is one of the listed fields stay. The comparison is
	// case-sensitive.
	ArrayList<String> fieldClauses = splitFields(fields);
	NodeList nodes = record.getChildNodes();
	for(int i = 0; i < nodes.getLength(); i++) {
		Node n = nodes.item(i);

		if(n.getNodeType() == Node.ELEMENT_NODE) {
			String tagName = ((Element)n).getTagName();

			if(! fieldClauses.contains(tagName)) {
				record.removeChild(n);
				// The child list is live; stay on the same index
				i--;
			}
		}
	}
	return;
}

/**
  *   Supports simple where clauses.
  */
private boolean recordMatchesQuery(Element record, ArrayList<String> Where) throws SQLException {
	// Replaces each test with true or false and keeps the operators. When only A matches, "A = 1
	// OR B = 2" becomes "( true OR false )".
	String results = "";

	/** 
	 * Parse the Where ArrayList and return a string with the "test" values
	 * and all AND's and OR's.
	 */
	for(int i=0; i < Where.size(); i++) {
		String test = Where.get(i);

		if(test.equalsIgnoreCase("OR") || test.equalsIgnoreCase("AND") || test.equals("(") || test.equals(")"))
			results += " " + test;
		else {
			if(testWhereClause(record, test))
				results += " true";
			else
				results += " false";
		}
	} 

	/** 
	 * If there are no parenthesis, assume them around the whole clause.
	 */
	if(results.indexOf("(") == -1) results = "(" + results;
	if(results.indexOf(")") == -1) results = results + " )";

	/**
	 * Evaluate the clause and return the result.
	 */
	return evaluate( results.trim() );
}

private boolean testWhereClause(Element record, String whereClause) throws SQLException {

	boolean not = false;

	/** Test */
		boolean retval = false;

	/*
	 * fieldName: Name of the XML element
	 * test: Test operator (ie: "=", "<>", ">", ">=", "<", "<=", "is", "between", "in")	
	 */
		String fieldName = whereClause.substring(0,whereClause.indexOf(" ")).trim().toUpperCase();
		whereClause = whereClause.substring(fieldName.length()).trim();
		// Field, operator and operand must be separated by spaces; the operator is the second
		// word.
		String test = whereClause.substring(0,whereClause.indexOf(" ")).trim();

		// NOT after the field name inverts the final result.
		if(test.equalsIgnoreCase("NOT")) {
			not = true;
			whereClause = whereClause.substring(test.length()).trim();
			test = whereClause.substring(0,whereClause.indexOf(" ")).trim();
		}
		
	/**
	 * Set operand to everything after "test" (will contain leading spaces),
	 * remove single quotes and remove leading spaces.
	 */
		String operand = whereClause.substring(test.length()).trim();
		boolean isString = false;
		// Any quote makes the operand text, so "A = '5'" is never compared as a number.
		if(operand.indexOf("'") != -1) isString = true;
		// Outer quotes are removed and '' becomes ', so 'it''s' gives it's. Otherwise stray quotes
		// become spaces.
		if(operand.length() > 1 && operand.startsWith("'") && operand.endsWith("'"))
			operand = operand.substring(1, operand.length() - 1).replace("''", "'");
		else
			operand = operand.replace('\'',' ').trim();

	/**
	 * Get the fields.  Each field must meet the specified 'where' criteria.
	 */
		NodeList node_fields = record.getElementsByTagName(fieldName);

	/**
	 * Examine this element for 'test'
	 */
		fieldloop:
		for(int i = 0; i < node_fields.getLength(); i++) {
			// Reset for each element with this name, so the result is that of the last one. With
			// no such element it stays false, or true under NOT.
			retval = false;
			Element field = (Element)node_fields.item(i);

			/*
			 * If the field is populated, get the value, otherwise set to null.
			 */
			String nodeValue = null;
			// Only the first child is read, and an empty element gives null.
			if(field.getFirstChild() != null)
				nodeValue = field.getFirstChild().getNodeValue();

			// Test field for 'null'
			if(nodeValue == null) {
				// An empty element satisfies only IS NULL.
				if(test.equalsIgnoreCase("is") && operand.equalsIgnoreCase("null")) {
					retval = true;
				}
			}

			// Test for value
			else if(nodeValue != null) {

				/** Determine if this is a 'number'. */
				boolean isNumber = false;
				boolean isDate = false;

				double nodeValue_num = 0.0;
				double operand_num = 0.0;

				Timestamp nodeValue_timestamp = null;
				Timestamp operand_timestamp = null;

				// Test for valid date
				if((nodeValue.indexOf("/") != -1 && operand.indexOf("/") != -1) || (nodeValue.indexOf(":") != -1 && operand.indexOf(":") != -1)) {
					try {
						nodeValue_timestamp = FormatDateHelper.parseTimestamp( nodeValue, "dd/MM/yyyy");
						operand_timestamp = FormatDateHelper.parseTimestamp( operand, "dd/MM/yyyy");
						if(nodeValue_timestamp != null && operand_timestamp != null) isDate = true;
					} catch(Exception ex) {}

					if(!isDate) {
						try {
							nodeValue_timestamp = FormatDateHelper.parseTimestamp( nodeValue);
							operand_timestamp = FormatDateHelper.parseTimestamp( operand);
							if(nodeValue_timestamp != null && operand_timestamp != null) isDate = true;
						} catch(Exception ex) {}
					}

					if(!isDate) {
						try {
							nodeValue_timestamp = FormatDateHelper.parseTimestamp( nodeValue, "HH:mm:ss");
							operand_timestamp = FormatDateHelper.parseTimestamp( operand, "HH:mm:ss");
							if(nodeValue_timestamp != null && operand_timestamp != null) isDate = true;
						} catch(Exception ex) {}
					}
				}

				// Test if a number
				if(!isString && !isDate) {
					try {
						Double w1 = FormatNumberHelper.parseDoubleWrapper(nodeValue);
						Double w2 = FormatNumberHelper.parseDoubleWrapper(operand);
						if( w1 != null && w2 != null) {
							nodeValue_num = w1.doubleValue();
							operand_num = w2.doubleValue();
							isNumber = true;
						}
					} catch(Exception ex) {}
				}

				// Test as numerical data
				if(isNumber) {
					if(test.equals("=") || test.equals("==")) {
						if(nodeValue_num == operand_num)
							retval = true;
					}
					else if(test.equals("<>") || test.equals("!=")) {
						if(nodeValue_num != operand_num)
							retval = true;
					}
					else if(test.equals(">")) {
						if(nodeValue_num > operand_num)
							retval = true;
					}
					else if(test.equals(">=") || test.equals("=>")) {
						if(nodeValue_num >= operand_num)
							retval = true;
					}
					else if(test.equals("<")) {
						if(nodeValue_num < operand_num)
							retval = true;
					}
					else if(test.equals("<=") || test.equals("=<")) {
						if(nodeValue_num <= operand_num)
							retval = true;
					}
					else if(test.equalsIgnoreCase("BETWEEN")) {
						// BETWEEN on numbers fails the whole query.
						throw new SQLException("Not Implemented.");
					}
				}

				// Test a date
				else if(isDate) {

					// =
					if(test.equals("=") || test.equals("==")) {
						if(nodeValue_timestamp.equals(operand_timestamp))
							retval = true;
					}

					// <>
					else if(test.equals("<>") || test.equals("!=")) {
						if(!nodeValue_timestamp.equals(operand_timestamp))
							retval = true;
					}

					// <
					else if(test.equals("<")) {
						if(nodeValue_timestamp.before(operand_timestamp))
							retval = true;
					}

					// <=
					else if(test.equals("<=") || test.equals("=<")) {
						if(!nodeValue_timestamp.after(operand_timestamp) || nodeValue_timestamp.equals(operand_timestamp))
							retval = true;
					}

					// >
					else if(test.equals(">")) {
						if(nodeValue_timestamp.after(operand_timestamp))
							retval = true;
					}

					// >=
					else if(test.equals(">=") || test.equals("=>")) {
						if(!nodeValue_timestamp.before(operand_timestamp) || nodeValue_timestamp.equals(operand_timestamp))
							retval = true;
					}

					// BETWEEN
					else if(test.equalsIgnoreCase("BETWEEN")) {
						// SYNTAX: where timestamp between '10/21/2005' and '10/22/2005'
					}
				}

				// Test as character data
				else if(test.equalsIgnoreCase("LIKE") || test.equalsIgnoreCase("=")) {
					// For text, = behaves like LIKE. A % is honoured only at the start or end:
					// '%ab%' tests contains, '%ab' ends with, and 'ab%' starts with.
					String pattern = operand.replace('%',' ').trim();
					if(operand.startsWith("%")) {
						if(operand.endsWith("%")) {
							if(nodeValue.indexOf(pattern) > -1)
								retval = true;
						}
						else {
							if(nodeValue.endsWith(pattern))
								retval = true;
						}
					}
					else if(operand.endsWith("%")) {
						if(nodeValue.startsWith(pattern))
							retval = true;					
					}
					else {
						operand = operand.trim();
						if(nodeValue.equals(operand))
							retval = true;
					}
				}

				// Test character data in order
				else if(test.matches("<>|!=|<|<=|=<|>|>=|=>")) {
					// Text order uses String.compareTo, so it is case-sensitive.
					int order = nodeValue.compareTo(operand);
					if(test.equals("<>") || test.equals("!=")) retval = (order != 0);
					else if(test.equals("<")) retval = (order < 0);
					else if(test.equals("<=") || test.equals("=<")) retval = (order <= 0);
					else if(test.equals(">")) retval = (order > 0);
					else retval = (order >= 0);
				}

				// Test as exists in a list
				else if(test.equalsIgnoreCase("IN")) {
					// Quotes are already spaces here, so "('a', 'b')" gives the items a and b.
					String[] inOperand = operand.replace('(',' ').replace(')',' ').split(",");
					for(int j = 0; j < inOperand.length; j++) {
						if(nodeValue.equals(inOperand[j].trim())) {
							retval = true;
							// A match goes straight on to the next element with this name.
							continue fieldloop;
						}
					}
				}
				// Test if is null
				else if(test.equalsIgnoreCase("IS") && operand.equalsIgnoreCase("not null")) {
					// Any element with a value satisfies IS NOT NULL.
					retval = true;
				}
			}
		}
		if(not) retval = !retval;
		return retval;
}

}
