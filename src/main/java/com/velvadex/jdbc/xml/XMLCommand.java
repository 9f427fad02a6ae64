package com.velvadex.jdbc.xml;

import java.util.ArrayList;
import java.util.Stack;
import java.util.StringTokenizer;

/**
 * Create an Command based upon a SQL command The following SQL commands
 * are recognizable:
 * 1) create cmd-- will contain create fields
 * 2) select cmd
 * 3) insert cmd
 * 
 */
public class XMLCommand {
	protected String SQLString                 ;    // The original SQL command
	public    String cmd               = null  ;	// The SQL command

/* all commands */
	public    String tableName         = null  ;	// Name of the table

/* create and insert commands */
	public    String columns           = null  ;	// List of column names
					                             	//   & attributes

/* insert command only */
	public    String values            = null  ;	// List of values

/* select command only */
	public    String fields            = null  ;	// List of field names
	public    String where             = null  ;	// 'where' clause
	public    String orderBy           = null  ; // 'order by' clause


public XMLCommand() { }

public XMLCommand(String SQLString) {
	// The stored copy is upper-cased and trimmed, but parsing works on the argument as given, so
	// the command word and the values keep their case.
	this.SQLString = SQLString.toUpperCase().trim();
	parseSQLCmd(SQLString);
}

/**
 * Parse the specified SQL command.
 */
protected void parseSQLCmd(String SQLCmd) {

	/** Variables */
		int tNameEnds = 0;
		int columnsEnd = 0;
		int valuesIndex = 0;
		int fromIndex = 0;
		int whereIndex = 0;
		int orderIndex= 0;
		int orderByIndex= 0;

	/** Get the SQL command */
		cmd = SQLCmd.substring(0 , SQLCmd.indexOf(" "));    

	/** Get the table's name, found after the keyword before it (a short name may stand in the keywords) */
		tableName = getTableName(SQLCmd);
		// SELECT has no " INTO ", so the search starts at index 5; tNameEnds is never read for
		// SELECT.
		String keyword = cmd.equalsIgnoreCase("CREATE") ? " TABLE " : " INTO ";
		// Searching for the name rather than using the keyword's end skips a schema prefix. In
		// "INSERT INTO DB.T (A) VALUES (1)" the name is "T", found at 15, so tNameEnds is 16.
		tNameEnds = SQLCmd.toUpperCase().indexOf(tableName, SQLCmd.toUpperCase().indexOf(keyword) + keyword.length()) + tableName.length();

		// " VALUES" has no trailing space, so "VALUES(1)" is found too. The column list ends where
		// it starts.
		columnsEnd = SQLCmd.toUpperCase().indexOf(" VALUES");
		valuesIndex = SQLCmd.toUpperCase().indexOf(" VALUES");
		fromIndex = SQLCmd.toUpperCase().indexOf(" FROM ");
		whereIndex = SQLCmd.toUpperCase().indexOf(" WHERE ");
		orderIndex = SQLCmd.toUpperCase().indexOf(" ORDER ");
		// Read only when " ORDER " is found.
		orderByIndex = SQLCmd.toUpperCase().indexOf(" BY ", orderIndex);


		// Move past the keyword only when it is found, so -1 still means absent.
		if (whereIndex > -1) whereIndex += " WHERE ".length();
		if (valuesIndex > -1) valuesIndex += " VALUES".length();

	/** Set the field variables */
		if (cmd.equalsIgnoreCase("CREATE")) {
			columns = SQLCmd.substring(tNameEnds).trim();
		}
		else if (cmd.equalsIgnoreCase("INSERT")) {
			columns = SQLCmd.substring(tNameEnds, columnsEnd).trim();
			values = SQLCmd.substring(valuesIndex).trim();
		}
		else if (cmd.equalsIgnoreCase("SELECT")) {
			// Upper-cased, so pruning keeps only elements whose tag names are upper case.
			fields = SQLCmd.substring("SELECT".length(), fromIndex).trim().toUpperCase();
			if(whereIndex > -1) {
				// The where clause ends at " ORDER ".
				if (orderIndex > -1)
					where = SQLCmd.substring(whereIndex, orderIndex);
				else
					where = SQLCmd.substring(whereIndex);
				where = where.trim();
			}
			if(orderIndex > -1) {
				orderBy = SQLCmd.substring(orderByIndex).trim();
			}
		}
}

/**
 * @param SQLCmd: Command to find table's name
 * @return the table's name
 */
private String getTableName(String SQLCmd) {

	/** Variables */
		String localTableName = null;
		// The returned name is therefore upper case.
		SQLCmd = SQLCmd.toUpperCase();

	/** Get the table's name */
		if (SQLCmd.startsWith("SELECT")) {
			localTableName = wordAfter(SQLCmd, " FROM ");
		}
		else if (SQLCmd.startsWith("INSERT")) {
			localTableName = wordAfter(SQLCmd, " INTO ");
		}
		else if (SQLCmd.startsWith("UPDATE")) {
			localTableName = wordAfter(SQLCmd, "UPDATE");
		}
		else if (SQLCmd.startsWith("DELETE")) {
			localTableName = wordAfter(SQLCmd, " FROM ");
		}
		else if (SQLCmd.startsWith("CREATE")) {
			localTableName = wordAfter(SQLCmd, " TABLE ");
		}
		// Drop a schema prefix: "DB.T" gives "T".
		if (localTableName.indexOf(".") != -1) {
			localTableName = localTableName.substring(localTableName.indexOf(".") + 1);
		}
		return localTableName;
}

/**
 * Splits on commas outside quotes, after removing one outer parenthesis at each end: "(A, 'x,y',
 * B)" gives A, 'x,y' and B. An empty input gives one empty entry.
 */
protected ArrayList<String> splitFields(String Fields) {
	ArrayList<String> fieldVector = new ArrayList<String>();
	Fields = Fields.trim();	

	if (Fields.startsWith("("))    Fields = Fields.substring(1);
	if (Fields.endsWith(")"))      Fields = Fields.substring(0, Fields.length() - 1);

	int comma = commaOutsideQuotes(Fields);

	while (comma >= 0) {
		String field = (Fields.substring(0,comma)).trim();
		fieldVector.add(field);
		Fields = Fields.substring(comma+1).trim();
		comma = commaOutsideQuotes(Fields);
	}
	fieldVector.add(Fields.trim());
	return fieldVector;
}

/**
 * The first comma that is not inside a quoted value, or -1.
 */
private static int commaOutsideQuotes(String text) {
	boolean quoted = false;
	for(int i = 0; i < text.length(); i++) {
		// A doubled quote toggles twice, so '' inside a value leaves it quoted.
		if(text.charAt(i) == '\'') quoted = !quoted;
		else if(text.charAt(i) == ',' && !quoted) return i;
	}
	return -1;
}

protected ArrayList<String> splitColumns(String Columns) {
	return splitFields(Columns);
}

protected ArrayList<String> splitValues(String Values) {
	return splitFields(Values);
}


/**
 * Splits a where clause into tests, AND, OR and parentheses, one entry each. "A = 'x and y' OR B =
 * 1" gives "A = 'x and y'", "OR" and "B = 1". The tokenizer returns the delimiters too.
 */
protected ArrayList<String> splitWhereClause(String whereClause) {
	ArrayList<String> new_where = new ArrayList<String>();
	String subTest = "";
	boolean inList = false;
	boolean quoted = false;

	StringTokenizer st = new StringTokenizer(whereClause, " ()", true);
	while (st.hasMoreTokens()) {
		String token = st.nextToken();

		// A quoted value stays in its test, whatever it holds ('' is a quote in it)
		boolean inQuotes = quoted;
		if((token.length() - token.replace("'", "").length()) % 2 == 1) quoted = !quoted;
		// Checking the state both before and after keeps the opening and the closing token in the
		// test.
		if(inQuotes || quoted) {
			subTest += token;
		}
		// The list of an IN test stays in the test: "X IN (a, b)"
		else if(inList || (token.equals("(") && subTest.trim().toUpperCase().endsWith(" IN"))) {
			// The list ends at the first ")".
			inList = !token.equals(")");
			subTest += token;
		}
		else if(token.equalsIgnoreCase("AND") || token.equalsIgnoreCase("OR") || token.equals("(") || token.equals(")")) {
			subTest = subTest.trim();
			if (subTest.length() > 0) new_where.add(subTest);
			new_where.add(token);
			subTest = "";
		}
		else {
			// Spaces before a test are dropped.
			if(token.equals(" ") && subTest.length() == 0) continue;
			subTest += token;
		}
	}

	if(subTest != null && subTest.length() > 0) new_where.add(subTest);
	return new_where;
}

/**
 * Converts a clause of true, false, AND, OR and parentheses to postfix, and drops every other
 * token. "( true OR false AND true )" gives the tokens true false true AND OR.
 */
protected String toRPN(String infix) {
	String rpn = "";
	Stack<String> ops = new Stack<String>();    // A stack

	StringTokenizer st = new StringTokenizer(infix, " ()", true);
	while (st.hasMoreTokens()) {
		String token = st.nextToken();

		if(token.equalsIgnoreCase("AND") || token.equalsIgnoreCase("OR")) {
			// AND binds before OR: output the operators on the stack that bind at least as tight
			while(!ops.empty() && (ops.peek().equalsIgnoreCase("AND") || (token.equalsIgnoreCase("OR") && ops.peek().equalsIgnoreCase("OR")))) {
				rpn += " ";
				rpn += ops.pop() + " ";
			}
			ops.push(token);
		}
		else if(token.equals("(")) {
			ops.push(token);
		}
		else if(token.equals(")")) {
			while(!ops.empty() && !ops.peek().equals("(")) {
				rpn += " ";
				rpn += ops.pop() + " ";
			}
			// Discard the matching "(".
			if(!ops.empty()) ops.pop();
		}
		else if(token.equalsIgnoreCase("true") || token.equalsIgnoreCase("false")) {
			rpn += token.trim() + " ";
		}
	}
	while(!ops.empty()) {
		String op = ops.pop();
		// An unmatched "(" is dropped.
		if(!op.equals("(")) rpn += " " + op + " ";
	}
	return rpn;
}

/**
 * Evaluates an infix clause of true and false values. An empty clause gives false, and a missing
 * operand reads as false.
 */
protected boolean evaluate(String infix) {
	String rpn = toRPN(infix);
	boolean r = false;

	Stack<String> stack = new Stack<String>();
	StringTokenizer st = new StringTokenizer(rpn, " ");

	// Shortcut for a single true test, in the shape recordMatchesQuery builds.
	if(infix.equalsIgnoreCase("( true )")) return true;

	while (st.hasMoreTokens()) {
		String token = st.nextToken();

		if(token.equalsIgnoreCase("AND") || token.equalsIgnoreCase("OR")) {
			boolean a = false;
			boolean b = false;
		
			// Pop a value from the stack
			if(! stack.empty()) {
				a = stack.pop().equalsIgnoreCase("true");
			}

			// Pop the operand
			if(stack.empty()) r = a;
			else {
				b = stack.pop().equalsIgnoreCase("true");
			}

			// Do operation				
			if(token.equalsIgnoreCase("AND"))	r = (a & b);
			if(token.equalsIgnoreCase("OR"))	r = (a | b);

			// Push the result			
			stack.push(new Boolean(r).toString());
		}
		else {
			stack.push(token);
		}
	}
	// the value left on the stack: the last result, or a lone operand
	if(!stack.empty()) r = stack.peek().equalsIgnoreCase("true");
	return r;
}

/** 
 * @param SQLCmd The SQL command being searched
 */
protected String wordAfter(String SQLCmd, String after) {
	// Returns the first word after the first occurrence of after. With " FROM ", "SELECT A FROM T
	// WHERE X = 1" gives "T".
	String word = SQLCmd.substring(SQLCmd.indexOf(after) + after.length()).trim();

	/* Keep only the first word */
		if (word.indexOf(" ") > -1)
			word = word.substring(0,word.indexOf(" "));

	return word.trim();
}
}
