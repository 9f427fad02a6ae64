/*
 * Derives column metadata from the result set's DOM. Each child of the root element is a row, and
 * the element children of the first row give the column names in document order. Every column
 * reports VARCHAR, and the table name is the tag of the first row.
 */
package com.velvadex.jdbc.xml;

import com.velvadex.jdbc.impl.JDBCResultSetMetaDataImpl;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Result set metadata for a XMLResultSet.
 */
public class XMLResultSetMetaData extends JDBCResultSetMetaDataImpl {

	private NodeList rows = null;
	private ArrayList<String> columnNameVector = new ArrayList<String>();

	public XMLResultSetMetaData(XMLResultSet rs) {
		Element root = rs.getXmlDoc().getDocumentElement();
		rows = root.getChildNodes();

		Element currentRow = (Element)rows.item(0);
		// no row: no columns to name
		NodeList children = (currentRow == null) ? rows : currentRow.getChildNodes();
		// With no rows, children is the empty rows list, so the column count is zero.
		for(int i = 0; i < children.getLength(); i++) {
			if(children.item(i).getNodeType() == Node.ELEMENT_NODE)
				columnNameVector.add(((Element)children.item(i)).getTagName());
		}
	}

public int getColumnCount() throws SQLException {
	return columnNameVector.size();
}
/**
 * Column numbers are 1-based as in JDBC, so column 1 reads index 0. An out-of-range number throws
 * IndexOutOfBoundsException, not SQLException.
 */
public String getColumnLabel(int column) throws SQLException { return columnNameVector.get(column - 1); }
public String getColumnName(int column) throws SQLException { return columnNameVector.get(column - 1); }

public int getColumnType(int column) throws SQLException { return Types.VARCHAR; }
public String getColumnTypeName(int column) throws SQLException { return "VARCHAR"; }

public String getTableName(int column) throws SQLException { return ((Element)rows.item(0)).getTagName(); }

}
