package org.tortador.transaction;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public class TortadorTxManagerFactory {

	/**
	 * A connection from the DataSource bound under jndiName, or null when no name is given or
	 * nothing is bound there.
	 */
	public static Connection getConnection(String jndiName) throws SQLException {
		if (jndiName == null || "".equals(jndiName)) {
			return null;
		}
		try {
			// A name bound to something other than a DataSource throws ClassCastException instead
			// of returning null.
			DataSource ds = (DataSource) new InitialContext().lookup(jndiName);
			// The caller owns the connection and must close it.
			return ds == null ? null : ds.getConnection();
		} catch (NamingException e) {
			return null;
		}
	}
}
