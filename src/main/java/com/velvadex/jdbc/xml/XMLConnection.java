package com.velvadex.jdbc.xml;

import com.velvadex.jdbc.impl.JDBCConnectionImpl;

import java.io.File;
import java.io.StringReader;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Implementation of @see java.sql.Connection over a XML document:
 * an inline document, a file or a document already parsed (the cache).
 *
 * @see XMLDriver#connect(String, java.util.Properties)
 */
public class XMLConnection extends JDBCConnectionImpl {

	private Document xmlDoc = null;

	/** The document is the text from "<?xml" on (a driver URL carries its prefix before it). */
	public XMLConnection(StringBuffer xml) throws SQLException {
		String text = xml.substring(Math.max(xml.indexOf("<?xml"), 0));
		xmlDoc = XMLHelper.DOMParser(new InputSource(new StringReader(text)));
	}

	public XMLConnection(String file) throws SQLException {
		xmlDoc = XMLHelper.DOMParser(new InputSource(new File(file).toURI().toString()));
	}

	public XMLConnection(Document doc) {
		xmlDoc = doc;
	}

	public Document getXmlDoc() { return xmlDoc; }

	/** {@inheritDoc} */
	public Statement createStatement() throws SQLException {
		return new XMLStatement(this);
	}

	/** {@inheritDoc} */
	public PreparedStatement prepareStatement(String sql) throws SQLException {
		return new XMLPreparedStatement(this, sql);
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>close: the document stays usable by the statements already made.</p>
	 */
	public void close() throws SQLException {
	}
}
