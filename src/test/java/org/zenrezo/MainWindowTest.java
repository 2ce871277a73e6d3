/*
 * Builds a fresh MainWindow for each test, puts SQL into its input box, fires Selection on the
 * button with a given label and reads the output box. The tests check the generated MySQL trigger
 * scripts and Java field declarations, the mapping from column types to field types, the skipping
 * of index and key lines, the line breaks in column lists and the error output.
 */
package org.zenrezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MainWindowTest {

	/**
	 * CRLF line ends and an INDEX line are included on purpose; the trigger and column tests
	 * expect INDEX to stay out of every column list.
	 */
	private static final String SQL = "CREATE TABLE USER_INFO (\r\n"
		+ "  ID INT(11) NOT NULL,\r\n"
		+ "  USER_NAME VARCHAR(32),\r\n"
		+ "  INDEX IDX_NAME (USER_NAME),\r\n"
		+ "  CREATED_AT DATETIME\r\n"
		+ ");";

	private MainWindow window;
	private Text inputText;
	private Text outputText;

	@Before
	public void openWindow() {
		window = new MainWindow();
		window.createContents();
		// The tests assume the input and output Text widgets are the shell's first two children,
		// in that order.
		Control[] children = window.shell.getChildren();
		inputText = (Text) children[0];
		outputText = (Text) children[1];
	}

	@After
	public void closeWindow() {
		window.shell.dispose();
	}

	/**
	 * Labels must match the button text exactly. The return value is whatever the output box holds
	 * afterwards, so an action that writes nothing returns the previous text.
	 */
	private String press(String label, String sql) {
		inputText.setText(sql);
		for (Control control : window.shell.getChildren()) {
			if (control instanceof Button && label.equals(((Button) control).getText())) {
				control.notifyListeners(SWT.Selection, new Event());
			}
		}
		return outputText.getText();
	}

	private void assertTrigger(String type, String timing, String row) {
		String script = press("生成 " + type + " >", SQL);
		// The expected script names the trigger TABLE_TRG_type and inserts into TABLE_H.
		assertTrue(script.startsWith("DELIMITER ##\r\nCREATE TRIGGER USER_INFO_TRG_" + type + "\r\n    " + timing
			+ "\r\n    ON USER_INFO\r\n    FOR EACH ROW \r\nBEGIN\r\n    INSERT INTO USER_INFO_H(\r\n"));
		assertTrue(script.contains("ID, USER_NAME, CREATED_AT )"));
		// The row values start with NULL, the type code and NOW(). The prefix is NEW. for AI and
		// AU and OLD. for BU and BD, as the callers pass.
		assertTrue(script.contains("NULL, '" + type + "', NOW(),\r\n        " + row + "ID, " + row + "USER_NAME, " + row
			+ "CREATED_AT );\r\nEND ##\r\nDELIMITER ;"));
	}

	@Test
	public void windowHasTitle() {
		assertEquals("MySQL Trigger生成器", window.shell.getText());
	}

	@Test
	public void afterInsertTrigger() {
		assertTrigger("AI", "AFTER INSERT", "NEW.");
	}

	@Test
	public void beforeUpdateTrigger() {
		assertTrigger("BU", "BEFORE UPDATE", "OLD.");
	}

	@Test
	public void afterUpdateTrigger() {
		assertTrigger("AU", "AFTER UPDATE", "NEW.");
	}

	@Test
	public void beforeDeleteTrigger() {
		assertTrigger("BD", "BEFORE DELETE", "OLD.");
	}

	@Test
	public void allTriggersInOrder() {
		// Generate-all must equal the four single scripts in AI, BU, AU, BD order, joined by a
		// dashed line with CRLF on both sides.
		String line = "\r\n----------------------------\r\n";
		String expected = press("生成 AI >", SQL) + line + press("生成 BU >", SQL) + line + press("生成 AU >", SQL) + line
			+ press("生成 BD >", SQL);
		assertEquals(expected, press("生成全部", SQL));
	}

	@Test
	public void beanFields() {
		// The input is lowercased, yet the field types still come out as Integer, String and Date.
		assertEquals("private Integer id;\r\nprivate String userName;\r\nprivate Date createdAt;\r\n",
			press("生成字段", SQL.toLowerCase()));
	}

	@Test
	public void onlyColumnsAreListed() {
		assertFalse(press("生成 AI >", SQL).contains("INDEX"));
		assertFalse(press("生成字段", SQL).contains("index"));
		String sql = "CREATE TABLE T (ID INT, PRICE DECIMAL(10,2), PRIMARY KEY (ID), UNIQUE KEY UK (ID, PRICE), "
			+ "CONSTRAINT FK FOREIGN KEY (ID) REFERENCES X (ID)) ENGINE=InnoDB;";
		assertTrue(press("生成 AI >", sql).contains("\r\n        ID, PRICE )\r\n"));
		// The comma inside DECIMAL(10,2) does not split the column. The key lines, the constraint
		// line and the table options give no fields.
		assertEquals("private Integer id;\r\nprivate Double price;\r\n", press("生成字段", sql));
	}

	@Test
	public void fieldTypes() {
		// Expected mapping: VARCHAR and CHAR to String, BIGINT to Long, INT to Integer, FLOAT,
		// DOUBLE and DECIMAL to Double, BLOB to byte[], DATE and TIME to Date, and TEXT to
		// Unknown.
		String sql = "CREATE TABLE T (A VARCHAR(8), B CHAR(2), C BIGINT, D INT, E FLOAT, F DOUBLE, G DECIMAL, H BLOB, "
			+ "I DATE, J TIME, K TEXT);";
		assertEquals("private String a;\r\nprivate String b;\r\nprivate Long c;\r\nprivate Integer d;\r\n"
			+ "private Double e;\r\nprivate Double f;\r\nprivate Double g;\r\nprivate byte[] h;\r\n"
			+ "private Date i;\r\nprivate Date j;\r\nprivate Unknown k;\r\n", press("生成字段", sql));
	}

	@Test
	public void columnListBreaksAfterSixthThenEveryFifth() {
		String script = press("生成 AI >", "CREATE TABLE T (A INT, B INT, C INT, D INT, E INT, F INT, G INT, H INT, "
			+ "I INT, J INT, K INT, L INT);");
		// Twelve columns break after F (the sixth), then after K (five more), leaving L on its own
		// line. Each break keeps a trailing space after the comma.
		assertTrue(script.contains("        A, B, C, D, E, F, \r\n        G, H, I, J, K, \r\n        L )"));
	}

	@Test
	public void errorPaths() {
		outputText.setText("before");
		// Empty input leaves the output unchanged for a single trigger or the fields, while
		// generate-all writes the syntax error text.
		assertEquals("before", press("生成 AI >", ""));
		assertEquals("before", press("生成字段", ""));
		assertEquals("SQL语法错误", press("生成全部", ""));
		outputText.setText("before");
		// SQL without the closing semicolon gives the error text for both triggers and fields.
		assertEquals("SQL语法错误", press("生成 BD >", "CREATE TABLE T (A INT, B INT)"));
		assertEquals("SQL语法错误", press("生成字段", "CREATE TABLE T (A INT, B INT)"));
	}
}
