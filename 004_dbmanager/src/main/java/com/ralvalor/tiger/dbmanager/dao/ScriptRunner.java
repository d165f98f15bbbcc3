/*
 * Executes a SQL script over a JDBC connection supplied by the caller, one statement at a time. It
 * echoes each statement and its outcome to an optional print stream and counts successes and
 * errors. The public runScript switches the connection to the runner's auto-commit mode, hands off
 * to the private reader loop, and restores the caller's mode afterwards. The loop joins lines
 * until one ends in a semicolon, screens the statement through allowSql against the allow flags,
 * executes it and prints any result rows. runTestScript reuses the same loop with auto-commit off
 * and stop-on-error forced on.
 */
package com.ralvalor.tiger.dbmanager.dao;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintStream;
import java.io.Reader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Tool to run database scripts
 * <p>
 */
public class ScriptRunner {

	protected final transient Logger logger = LoggerFactory
			.getLogger(getClass());

	/**
	 * The caller owns this connection; the runner changes its auto-commit, commits and rolls back,
	 * but never closes it.
	 */
	private Connection connection;

	private boolean stopOnError;
	private boolean autoCommit;

	/**
	 * By default only create, select and insert are permitted; allowSql rebuilds allowList from
	 * these flags on every call, so a setter change applies from the next statement.
	 */
	private boolean allowCreate = true;
	private boolean allowDrop = false;
	private boolean allowAlter = false;
	private boolean allowSelect = true;
	private boolean allowInsert = true;
	private boolean allowUpdate = false;
	private boolean allowDelete = false;

	private Set<String> allowList = null;

	/**
	 * Keywords screened in statements chained after an escaped semicolon; a chained statement
	 * whose first word is not in this list, such as commit, is not checked.
	 */
	private static final Collection<String> KINDS = Arrays.asList("create", "drop", "alter", "select", "insert",
			"update", "delete");

	private PrintStream logPrintStream;

	/**
	 * Both counters accumulate across every run on the same instance and are never reset.
	 */
	private int errorCount = 0;
	private int successCount = 0;

	public int getErrorCount() {
		return errorCount;
	}

	public int getSuccessCount() {
		return successCount;
	}

	public void setLogPrintStream(PrintStream logPrintStream) {
		this.logPrintStream = logPrintStream;
	}

	/**
	 * autoCommit is the mode applied to the connection during runScript; with stopOnError the
	 * first failing statement aborts the script.
	 */
	public ScriptRunner(Connection connection, boolean autoCommit,
			boolean stopOnError) {
		this.connection = connection;
		this.autoCommit = autoCommit;
		this.stopOnError = stopOnError;
	}

	/**
	 * Runs an SQL script (read in using the Reader parameter)
	 * 
	 * @param reader
	 *            - the source of the script
	 */
	public void runScript(Reader reader) throws IOException, SQLException {
		try {
			boolean originalAutoCommit = connection.getAutoCommit();
			try {
				logger.debug(
						"connection autocommit:{}, runner autocommit:{}",
						originalAutoCommit, autoCommit);
				if (originalAutoCommit != this.autoCommit) {
					connection.setAutoCommit(this.autoCommit);
				}
				runScript(connection, reader);
			} finally {
				// Runs even when the script fails, so the connection is always handed back in the
				// caller's original auto-commit mode.
				connection.setAutoCommit(originalAutoCommit);
			}
		} catch (IOException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			// Any other exception is wrapped, so callers only ever see IOException, SQLException
			// or RuntimeException.
			throw new RuntimeException("Error running script.  Cause: " + e, e);
		}
	}

	private void runScript(Connection conn, Reader reader) throws IOException,
			SQLException {
		runScript(conn, reader, stopOnError, autoCommit);
	}

	private void runScript(Connection conn, Reader reader, boolean stopOnError,
			boolean autoCommit) throws IOException, SQLException {
		StringBuffer command = null;
		boolean printlnLog = logger.isDebugEnabled();
		try {
			LineNumberReader lineReader = new LineNumberReader(reader);
			String line = null;
			// Once the injected semicolon has flushed the pending statement, command is null again
			// and the loop ends at the next check.
			while ((line = lineReader.readLine()) != null
					// a last statement without its semicolon is ended here
					|| (command != null && command.toString().trim().length() > 0 && (line = ";") != null)) {
				if (command == null) {
					command = new StringBuffer();
				}
				// A "--" after column zero cuts off a trailing comment, which is logged at info:
				// "select 1 -- one" keeps "select 1 " and logs "one". A line that starts with "--"
				// is left whole for the comment-line branch below.
				int index = line.indexOf("--");
				if (index > 0) {
					String comment = line.substring(index + 2).trim();
					line = line.substring(0, index);
					logger.info(comment);
				}
				String trimmedLine = line.trim();
				if (trimmedLine.length() == 0) {
					continue;
				}
				// Full-line comments are echoed and logged but never added to the statement.
				if (trimmedLine.startsWith("//")
						|| trimmedLine.startsWith("--")) {
					println(trimmedLine);
					logger.info(trimmedLine);
				} else if (trimmedLine.endsWith("\\;")) {
					// an escaped semicolon is kept and the statement continues
					command.append(line.substring(0, line.lastIndexOf("\\;")));
					command.append("; ");
				} else if (trimmedLine.endsWith(";")) {
					// Text after the last semicolon on the line is dropped; lines were joined with
					// spaces, so the SQL sent has no line breaks.
					command.append(line.substring(0, line.lastIndexOf(";")));
					command.append(" ");
					String sql = command.toString().trim();

					if (printlnLog) {
						logger.debug(sql);
					}

					print(sql);

					// A statement whose kind is not allowed is echoed with [disallow], counted in
					// neither total, and its buffer is discarded.
					if (!allowSql(sql)) {
						println(" [disallow]");
						command = null;
						continue;
					}

					boolean hasResults = false;

					Statement statement = conn.createStatement();
					try {
						hasResults = statement.execute(sql);
						print(" [ok]");
						successCount++;
					} catch (SQLException e) {
						logger.error("Error executing: " + command, e);
						print(" [error]" + e.toString());
						errorCount++;
						if (stopOnError) {
							try {
								statement.close();
							} catch (Exception e2) {
								// ignored
							}
							throw e;
						}
					}

					println("");

					// In auto-commit mode each statement is committed on its own; this explicit
					// commit only runs when the runner asks for auto-commit but the connection is
					// not in that mode.
					if (autoCommit && !conn.getAutoCommit()) {
						conn.commit();
					}
					ResultSet rs = statement.getResultSet();
					// Rows are printed tab-separated under a header of column names; a SQL NULL
					// becomes the text "null" through string concatenation.
					if (hasResults && rs != null) {
						ResultSetMetaData md = rs.getMetaData();
						int cols = md.getColumnCount();
						StringBuffer header = new StringBuffer();
						for (int i = 1; i <= cols; i++) {
							String name = md.getColumnName(i);
							header.append(name + "\t");
						}
						logger.debug(header.toString());
						println(header.toString());
						while (rs.next()) {
							StringBuffer info = new StringBuffer();
							for (int i = 1; i <= cols; i++) {
								String value = rs.getString(i);
								info.append(value + "\t");
							}
							logger.debug(info.toString());
							println(info.toString());
						}
						println("");
					}

					// Clearing the buffer starts the next statement and lets the end-of-input
					// check stop the loop.
					command = null;
					try {
						statement.close();
					} catch (Exception e) {
						// ignored
					}
					Thread.yield();
				} else {
					command.append(line);
					command.append(" ");
				}
			}
			// With autoCommit false, everything executed is committed once, after the whole script
			// has run.
			if (!autoCommit) {
				conn.commit();
			}
		} catch (SQLException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		} finally {
			// The rollback always runs and undoes anything not committed, for example after a
			// stopOnError abort; any exception it raises is logged rather than thrown.
			try {
				conn.rollback();
			} catch (Exception e) {
				logger.info(null, e);
			}
		}
	}

	/**
	 * Decides by the statement's leading keyword, lower-cased: for "SELECT * FROM t" the text
	 * before the first space or tab is "select", which is allowed by default. A statement with no
	 * space or tab, such as a bare "commit", is refused.
	 */
	protected boolean allowSql(String sql) {
		allowList = null;
		if (allowList == null) {
			allowList = new HashSet<String>();
			if (allowCreate)
				allowList.add("create");
			if (allowDrop)
				allowList.add("drop");
			if (allowAlter)
				allowList.add("alter");
			if (allowSelect)
				allowList.add("select");
			if (allowInsert)
				allowList.add("insert");
			if (allowUpdate)
				allowList.add("update");
			if (allowDelete)
				allowList.add("delete");
		}

		// statements chained behind escaped semicolons must not be of a kind that is not allowed
		String[] chained = sql.split(";");
		// Segment zero is the leading statement, checked below. For "insert into t values(1); drop
		// table t", segment one begins with "drop", which is refused unless drop is allowed.
		for (int j = 1; j < chained.length; j++) {
			String head = chained[j].trim().split("\\s")[0].toLowerCase();
			if (KINDS.contains(head) && !allowList.contains(head)) {
				return false;
			}
		}
		// the leading keyword of the statement is checked
		for (int i = 0; i < sql.length(); i++) {
			char c = sql.charAt(i);
			if (c == ' ' || c == '\t') {
				String head = sql.substring(0, i).toLowerCase();
				if (allowList.contains(head))
					return true;
				else
					return false;
			}
		}
		return false;
	}

	/**
	 * Splits a script into statement strings without running anything, cutting trailing "--" and
	 * "//" comments; a final statement without its semicolon is still returned. Escaped semicolons
	 * get no special handling here.
	 */
	@SuppressWarnings("unused")
	protected Collection<String> getScriptSqls(Reader reader) throws IOException {
		Collection<String> result = new LinkedList<String>();
		StringBuffer command = null;
		LineNumberReader lineReader = new LineNumberReader(reader);
		String line = null;
		while ((line = lineReader.readLine()) != null) {
			if (command == null) {
				command = new StringBuffer();
			}
			if (line.trim().length() < 1) {
				continue;
			}
			int index = line.indexOf("--");
			if (index > 0) {
				String comment = line.substring(index + 2).trim();
				line = line.substring(0, index).trim();
				logger.info(comment);
			}
			int index2 = line.indexOf("//");
			if (index2 > 0) {
				String comment = line.substring(index2 + 2).trim();
				line = line.substring(0, index2).trim();
				logger.info(comment);
			}
			String trimmedLine = line.trim();
			if (trimmedLine.length() < 1) {
				continue;
			}
			if (trimmedLine.endsWith(";")) {
				command.append(line.substring(0, line.lastIndexOf(";")));
				command.append(" ");
				result.add(command.toString());
				command = null;
			} else {
				command.append(line);
				command.append(" ");
			}
		}
		// command is recreated on every line, blank ones included, so the length check keeps an
		// empty buffer out of the result.
		if (command != null && command.length() > 0) {
			result.add(command.toString());
		}
		return result;
	}

	/**
	 * Executes one statement and then rolls back, so its effects are discarded when the connection
	 * is not in auto-commit mode. Exceptions from execute propagate; those from close and rollback
	 * are swallowed.
	 */
	public void testRunScript(String sql) throws IOException, SQLException {
		Statement statement = connection.createStatement();
		logger.debug("execute test sql:" + sql);
		try {
			statement.execute(sql);
		} finally {
			try {
				statement.close();
			} catch (Exception e) {

			}
			try {
				connection.rollback();
			} catch (Exception e) {
			}
		}
		Thread.yield();
	}

	/**
	 * Forces auto-commit off and stopOnError on, overriding the runner's own settings. The loop
	 * then commits at the end unless a statement fails, because the first error throws before that
	 * commit.
	 */
	public void runTestScript(Reader reader) throws Exception {
		boolean originalAutoCommit = connection.getAutoCommit();
		try {
			connection.setAutoCommit(false);
			runScript(connection, reader, true, false);
		} finally {
			connection.setAutoCommit(originalAutoCommit);
		}
	}

	/**
	 * print and println write only when a log stream has been set; otherwise the output is
	 * dropped.
	 */
	private void println(String str) {
		if (logPrintStream != null) {
			logPrintStream.println(str);
		}
	}

	private void print(String str) {
		if (logPrintStream != null) {
			logPrintStream.print(str);
		}
	}

	public void setAllowCreate(boolean allowCreate) {
		this.allowCreate = allowCreate;
	}

	public void setAllowDrop(boolean allowDrop) {
		this.allowDrop = allowDrop;
	}

	public void setAllowAlter(boolean allowAlter) {
		this.allowAlter = allowAlter;
	}

	public void setAllowSelect(boolean allowSelect) {
		this.allowSelect = allowSelect;
	}

	public void setAllowInsert(boolean allowInsert) {
		this.allowInsert = allowInsert;
	}

	public void setAllowUpdate(boolean allowUpdate) {
		this.allowUpdate = allowUpdate;
	}

	public void setAllowDelete(boolean allowDelete) {
		this.allowDelete = allowDelete;
	}

}
