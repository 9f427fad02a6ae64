/*
 * Parses XML input into a DOM Document, and appends rows from parsed INSERT commands to the
 * connection's document. insert uses XMLCommand's splitColumns and splitValues, which split on
 * commas outside single quotes. Each accepted INSERT adds one row element directly under the
 * document's root.
 */
package com.velvadex.jdbc.xml;

import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class XMLHelper {

	public static Document DOMParser(InputSource xml) throws SQLException {

		try {
			// The three features turn off external general entities, external parameter entities
			// and the loading of external DTDs, so only the given input is read.
			DOMParser p = new DOMParser();
			p.setFeature("http://xml.org/sax/features/external-general-entities", false);
			p.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			p.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

			p.parse(xml);
			return p.getDocument();
	    } catch (Exception e) {
			// Any parse or setup failure becomes an SQLException that carries only the message
			// text.
			throw new SQLException(e.getMessage());
	    }
	}

	// This is not finished!
	public static boolean createTable(XMLCommand sql) {
		ArrayList<String> columnNameVector = new ArrayList<String>();
		ArrayList<String> columnTypeVector = new ArrayList<String>();
		ArrayList<String> columnVector = sql.splitColumns(sql.columns);

		for (int i = 0; i < columnVector.size(); i++) {
			String columnDef = columnVector.get(i);
			columnDef = columnDef.trim();
			int space = columnDef.indexOf(" ");

			if (space >= 0) {
				String colName = columnDef.substring(0,space);
				String colType = columnDef.substring(space + 1);
				columnNameVector.add(colName);
				columnTypeVector.add(colType);
			}
		}
		return true;
	}

	// This is not finished!
	public static boolean insert(XMLConnection conn, XMLCommand sql) {
		// Column names are upper-cased to match the upper-cased tableName and the upper-cased
		// field names that queries look up, while values keep their case.
		ArrayList<String> columnNameVector = sql.splitColumns(sql.columns.toUpperCase());
		ArrayList<String> data = sql.splitValues(sql.values);

		// A row is built only when the counts match. For example, (A, B) with ('x', 1) appends a
		// table-named element holding <A>x</A><B>1</B>.
		if(data.size() == columnNameVector.size()) {
			Element root = conn.getXmlDoc().getDocumentElement();
			Element row = conn.getXmlDoc().createElement(sql.tableName);
			root.appendChild(row);
			for(int i = 0; i < data.size(); i++) {
				String cName = columnNameVector.get(i);
				String cData = data.get(i);
				// Only one pair of surrounding single quotes is removed; doubled quotes inside are
				// stored as written.
				if(cData.startsWith("'") && cData.endsWith("'")) cData = cData.substring(1, cData.length() - 1);
				Element column = conn.getXmlDoc().createElement(cName);
				row.appendChild(column);
				column.appendChild(conn.getXmlDoc().createTextNode(cData));
			}
		}
		// false when the values do not match the columns: nothing was inserted
		return data.size() == columnNameVector.size();
	}
}
