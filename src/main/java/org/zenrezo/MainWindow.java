/*
 * Turns a pasted MySQL CREATE TABLE statement into audit-trigger scripts or Java field
 * declarations inside an SWT window. Each button handler reads the left text box and calls one of
 * the four trigger builders or parses the text inline. It then writes the result, or a fixed error
 * text, into the right text box. The trigger builders all parse the same way. The table name is
 * the third space-separated token. Column names come from the text between the first "(" and the
 * first ";", with parenthesised arguments and key or constraint clauses filtered out.
 */
package org.zenrezo;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class MainWindow {

	protected Shell shell;
	private Text inputText;
	private Text outputText;
	private Button triggerBUBtn;
	private Button triggerAUBtn;
	private Button triggerBDBtn;
	private Button allBtn;
	
	/** 表定义中不是列的子句开头的词 */
	private static final String CLAUSE_WORDS = "(?i)INDEX|KEY|PRIMARY|UNIQUE|CONSTRAINT|FOREIGN|FULLTEXT|SPATIAL|CHECK";
	/** 一对括号及其中内容，如 DECIMAL(10,2) 中的 (10,2) */
	private static final String PARENTHESES = "\\([^()]*\\)";

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		try {
			MainWindow window = new MainWindow();
			window.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Open the window.
	 */
	public void open() {
		// Display.getDefault creates or fetches the display for this thread. It must run before
		// createContents, whose centering code calls Display.getCurrent, and that returns null on
		// a thread with no display.
		Display display = Display.getDefault();
		createContents();
		shell.open();
		shell.layout();
		// Standard SWT loop: readAndDispatch returns false when the queue is empty, so the thread
		// sleeps until the next event. The loop ends once the shell is disposed by closing it.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	/**
	 * Create contents of the window.
	 */
	protected void createContents() {
		shell = new Shell(SWT.MIN);
		// The centering below uses this size. On a 1920x1080 client area the shell goes to x = 960
		// - 480 = 480 and y = 540 - 300 = 240.
		shell.setSize(960, 600);
		shell.setText("MySQL Trigger生成器");
		// 窗口居中
		shell.setLocation(Display.getCurrent().getClientArea().width / 2 - shell.getSize().x / 2,
			Display.getCurrent().getClientArea().height / 2 - shell.getSize().y / 2);

		// Every generator rereads this box on each click, so edits take effect without any other
		// refresh.
		inputText = new Text(shell, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI);
		inputText.setFont(SWTResourceManager.getFont("Consolas", 11, SWT.NORMAL));
		inputText.setBounds(10, 29, 400, 522);
		
		// Output is replaced as a whole on each successful click, never appended to.
		outputText = new Text(shell, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI);
		outputText.setFont(SWTResourceManager.getFont("Consolas", 11, SWT.NORMAL));
		outputText.setBounds(534, 29, 400, 522);
		
		Button triggerAIBtn = new Button(shell, SWT.NONE);
		triggerAIBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A null result means the input was empty, and the output is left unchanged. Any
				// runtime exception from parsing replaces the output with the fixed error text.
				// For example, a missing ";" makes the substring end index -2, and substring
				// throws.
				try {
					StringBuilder result = triggerAI();
					if (result != null) {
						outputText.setText(result.toString());
					}
				} catch (Exception e2) {
					outputText.setText("SQL语法错误");
				}
			}
		});
		triggerAIBtn.setBounds(432, 129, 80, 27);
		triggerAIBtn.setText("生成 AI >");
		
		triggerBUBtn = new Button(shell, SWT.NONE);
		triggerBUBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					StringBuilder result = triggerBU();
					if (result != null) {
						outputText.setText(result.toString());
					}
				} catch (Exception e2) {
					outputText.setText("SQL语法错误");
				}
			}
		});
		triggerBUBtn.setBounds(432, 177, 80, 27);
		triggerBUBtn.setText("生成 BU >");
		
		triggerAUBtn = new Button(shell, SWT.NONE);
		triggerAUBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					StringBuilder result = triggerAU();
					if (result != null) {
						outputText.setText(result.toString());
					}
				} catch (Exception e2) {
					outputText.setText("SQL语法错误");
				}
			}
		});
		triggerAUBtn.setBounds(432, 226, 80, 27);
		triggerAUBtn.setText("生成 AU >");
		
		triggerBDBtn = new Button(shell, SWT.NONE);
		triggerBDBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					StringBuilder result = triggerBD();
					if (result != null) {
						outputText.setText(result.toString());
					}
				} catch (Exception e2) {
					outputText.setText("SQL语法错误");
				}
			}
		});
		triggerBDBtn.setBounds(432, 275, 80, 27);
		triggerBDBtn.setText("生成 BD >");
		
		allBtn = new Button(shell, SWT.NONE);
		allBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					// Each builder reparses the same input. The AI builder doubles as the
					// accumulator, and the other three are appended after separator lines in the
					// order BU, AU, BD.
					StringBuilder triggerAI = triggerAI();
					StringBuilder triggerBU = triggerBU();
					StringBuilder triggerAU = triggerAU();
					StringBuilder triggerBD = triggerBD();
					triggerAI.append("\r\n")
						.append("----------------------------\r\n")
						.append(triggerBU).append("\r\n")
						.append("----------------------------\r\n")
						.append(triggerAU).append("\r\n")
						.append("----------------------------\r\n")
						.append(triggerBD);
					outputText.setText(triggerAI.toString());
				} catch (Exception e2) {
					outputText.setText("SQL语法错误");
				}
			}
		});
		allBtn.setBounds(432, 323, 80, 27);
		allBtn.setText("生成全部");
		
		Button beanBtn = new Button(shell, SWT.NONE);
		beanBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					String fullStr = inputText.getText();
					if (fullStr == null || fullStr.isEmpty()) {
						return;
					}
					
					// Uppercasing makes the type checks below case-blind. It also means
					// NameConvertor receives upper-case column names.
					fullStr = fullStr.toUpperCase();
					List<String> columnNames = new ArrayList<String>();
					List<String> columnType = new ArrayList<String>();
					// The character just before the first ";" is dropped, and it is expected to be
					// the closing parenthesis. "CREATE TABLE T (ID INT, NAME VARCHAR(20));" yields
					// "ID INT, NAME VARCHAR(20)".
					String columnStr = fullStr.substring(fullStr.indexOf("(") + 1, fullStr.indexOf(";") - 1);
					if (columnStr.contains(",")) {
						// Collapsing each innermost parenthesis pair keeps commas inside type
						// arguments from splitting a column. "PRICE DECIMAL(10,2)" becomes "PRICE
						// DECIMAL()".
						for (String column : columnStr.replaceAll(PARENTHESES, "()").split(",")) {
							String name = column.trim().split(" ")[0].trim();
							// removeBlank drops the empty strings that repeated spaces produce, so
							// index 1 is the type token. "NAME   VARCHAR()" splits into NAME, "",
							// "", VARCHAR(), so the type is VARCHAR().
							String type = removeBlank(column.trim().split(" "))[1].trim();
							
							if(name.matches(CLAUSE_WORDS)) {
								continue;
							}
							
							columnNames.add(name);
							// Check order matters. BIGINT is tested before INT because "BIGINT"
							// contains "INT". DATETIME and TIMESTAMP fall into the DATE/TIME
							// branch, and anything unmatched, such as TEXT, becomes "Unknown".
							if(type.contains("VARCHAR") || type.contains("CHAR")){
								columnType.add("String");
							} else if (type.contains("BIGINT")) {
								columnType.add("Long");
							} else if (type.contains("INT")) {
								columnType.add("Integer");
							} else if (type.contains("FLOAT") || type.contains("DOUBLE") || type.contains("DECIMAL")) {
								columnType.add("Double");
							} else if (type.contains("BLOB")) {
								columnType.add("byte[]");
							} else if (type.contains("DATE") || type.contains("TIME")) {
								columnType.add("Date");
							} else {
								columnType.add("Unknown");
							}
						}
					}
					
					StringBuilder fieldBuilder = new StringBuilder();
					for (int i = 0; i < columnNames.size(); i++) {
						// columnType stays index-aligned with columnNames because both lists are
						// appended together, after the clause filter. Each field name comes from
						// NameConvertor.getProperty applied to the column name.
						String fieldName = NameConvertor.getProperty(columnNames.get(i));
						String type = columnType.get(i);
						fieldBuilder.append("private ").append(type).append(" ").append(fieldName).append(";");
						fieldBuilder.append("\r\n");
					}
					outputText.setText(fieldBuilder.toString());
				} catch (Exception e2) {
					outputText.setText("SQL语法错误");
				}
			}
		});
		beanBtn.setBounds(432, 371, 80, 27);
		beanBtn.setText("生成字段");
	}

	/**
	 * Builds an AFTER INSERT trigger that copies each inserted row's NEW values into the table's
	 * history table with audit type 'AI'. Returns null when the input box is empty.
	 */
	private StringBuilder triggerAI() {
		String fullStr = inputText.getText();
		if (fullStr == null || fullStr.isEmpty()) {
			return null;
		}
		
		List<String> columnNames = new ArrayList<String>();
		// Third space-separated token. "CREATE TABLE USER(" gives "USER(", and the last character
		// is trimmed below. "CREATE TABLE USER\r\n(" gives "USER\r\n(", which is cut at '\r'.
		// "CREATE TABLE USER (" gives "USER" directly.
		String tableName = fullStr.trim().split(" ")[2];
		if (tableName.contains("\r\n")) {
			tableName = tableName.substring(0, tableName.indexOf('\r'));
		}
		if (tableName.contains("(")) {
			tableName = tableName.substring(0, tableName.length() - 1);
		}
		String columnStr = fullStr.substring(fullStr.indexOf("(") + 1, fullStr.indexOf(";") - 1);
		// A column list with no comma collects no columns at all.
		if (columnStr.contains(",")) {
			for (String column : columnStr.replaceAll(PARENTHESES, "()").split(",")) {
				String name = column.trim().split(" ")[0].trim();
				// String.matches needs the whole token to match, case-insensitively. "PRIMARY KEY
				// (ID)" is skipped by its first word PRIMARY, while a column named KEY_ID is kept.
				if(name.matches(CLAUSE_WORDS)) {
					continue;
				}
				columnNames.add(name);
			}
		}

		StringBuilder script = new StringBuilder();
		// Switching the delimiter to ## stops the semicolons inside BEGIN...END from ending the
		// statement in the mysql client. The last line restores ";".
		script.append("DELIMITER ##").append("\r\n");
		script.append("CREATE TRIGGER ").append(tableName + "_TRG_AI").append("\r\n");
		script.append("    AFTER INSERT").append("\r\n");
		script.append("    ON ").append(tableName);
		script.append("\r\n    FOR EACH ROW ").append("\r\n");
		script.append("BEGIN\r\n");
		// The history table is the source name plus "_H". Its first three columns get NULL, the
		// audit type code and NOW(), ahead of the copied columns.
		script.append("    INSERT INTO ").append(tableName + "_H").append("(").append("\r\n").append(space(8));
		script.append("AUDIT_ID, AUDIT_TYPE, AUDIT_TIME,\r\n").append(space(8));
		for (int i = 0; i < columnNames.size(); i++) {
			script.append(columnNames.get(i)).append(", ");
			// A line break follows indices 5, 10, 15 and so on, so the first line holds six names
			// and later lines hold five. Twelve columns give lines of 6, 5 and 1.
			if (i != 0 && i % 5 == 0) {
				script.append("\r\n");
				script.append(space(8));
			}
		}
		// Only the comma of the last ", " is removed, leaving a space before the closing
		// parenthesis.
		script.deleteCharAt(script.lastIndexOf(", "));
		script.append(")").append("\r\n");
		script.append(space(4)).append("VALUES(").append("\r\n");
		script.append(space(8)).append("NULL, 'AI', NOW(),").append("\r\n").append(space(8));
		// The values loop uses the same list and wrap rule, so each value sits at the same
		// position as its column above.
		for (int i = 0; i < columnNames.size(); i++) {
			script.append("NEW.").append(columnNames.get(i)).append(", ");
			if (i != 0 && i % 5 == 0) {
				script.append("\r\n");
				script.append(space(8));
			}
		}
		script.deleteCharAt(script.lastIndexOf(", "));
		script.append(");").append("\r\n");
		script.append("END ##").append("\r\n");
		script.append("DELIMITER ;");
		return script;
	}
	
	/**
	 * Same parsing as triggerAI. The BEFORE UPDATE trigger records the row's pre-change OLD values
	 * with audit type 'BU'.
	 */
	private StringBuilder triggerBU() {
		String fullStr = inputText.getText();
		if (fullStr == null || fullStr.isEmpty()) {
			return null;
		}
		
		List<String> columnNames = new ArrayList<String>();
		String tableName = fullStr.trim().split(" ")[2];
		if (tableName.contains("\r\n")) {
			tableName = tableName.substring(0, tableName.indexOf('\r'));
		}
		if (tableName.contains("(")) {
			tableName = tableName.substring(0, tableName.length() - 1);
		}
		String columnStr = fullStr.substring(fullStr.indexOf("(") + 1, fullStr.indexOf(";") - 1);
		if (columnStr.contains(",")) {
			for (String column : columnStr.replaceAll(PARENTHESES, "()").split(",")) {
				String name = column.trim().split(" ")[0].trim();
				if(name.matches(CLAUSE_WORDS)) {
					continue;
				}
				columnNames.add(name);
			}
		}

		StringBuilder script = new StringBuilder();
		script.append("DELIMITER ##").append("\r\n");
		script.append("CREATE TRIGGER ").append(tableName + "_TRG_BU").append("\r\n");
		script.append("    BEFORE UPDATE").append("\r\n");
		script.append("    ON ").append(tableName);
		script.append("\r\n    FOR EACH ROW ").append("\r\n");
		script.append("BEGIN\r\n");
		script.append("    INSERT INTO ").append(tableName + "_H").append("(").append("\r\n").append(space(8));
		script.append("AUDIT_ID, AUDIT_TYPE, AUDIT_TIME,").append("\r\n").append(space(8));
		for (int i = 0; i < columnNames.size(); i++) {
			script.append(columnNames.get(i)).append(", ");
			if (i != 0 && i % 5 == 0) {
				script.append("\r\n");
				script.append(space(8));
			}
		}
		script.deleteCharAt(script.lastIndexOf(", "));
		script.append(")").append("\r\n");
		script.append(space(4)).append("VALUES(").append("\r\n");
		script.append(space(8)).append("NULL, 'BU', NOW(),").append("\r\n").append(space(8));
		for (int i = 0; i < columnNames.size(); i++) {
			// OLD refers to the row as it was before the update is applied.
			script.append("OLD.").append(columnNames.get(i)).append(", ");
			if (i != 0 && i % 5 == 0) {
				script.append("\r\n");
				script.append(space(8));
			}
		}
		script.deleteCharAt(script.lastIndexOf(", "));
		script.append(");").append("\r\n");
		script.append("END ##").append("\r\n");
		script.append("DELIMITER ;");
		return script;
	}
	
	/**
	 * Same parsing as triggerAI. The AFTER UPDATE trigger records the updated NEW values with
	 * audit type 'AU'.
	 */
	private StringBuilder triggerAU() {
		String fullStr = inputText.getText();
		if (fullStr == null || fullStr.isEmpty()) {
			return null;
		}
		
		List<String> columnNames = new ArrayList<String>();
		String tableName = fullStr.trim().split(" ")[2];
		if (tableName.contains("\r\n")) {
			tableName = tableName.substring(0, tableName.indexOf('\r'));
		}
		if (tableName.contains("(")) {
			tableName = tableName.substring(0, tableName.length() - 1);
		}
		String columnStr = fullStr.substring(fullStr.indexOf("(") + 1, fullStr.indexOf(";") - 1);
		if (columnStr.contains(",")) {
			for (String column : columnStr.replaceAll(PARENTHESES, "()").split(",")) {
				String name = column.trim().split(" ")[0].trim();
				if(name.matches(CLAUSE_WORDS)) {
					continue;
				}
				columnNames.add(name);
			}
		}

		StringBuilder script = new StringBuilder();
		script.append("DELIMITER ##").append("\r\n");
		script.append("CREATE TRIGGER ").append(tableName + "_TRG_AU").append("\r\n");
		script.append("    AFTER UPDATE").append("\r\n");
		script.append("    ON ").append(tableName);
		script.append("\r\n    FOR EACH ROW ").append("\r\n");
		script.append("BEGIN\r\n");
		script.append("    INSERT INTO ").append(tableName + "_H").append("(").append("\r\n").append(space(8));
		script.append("AUDIT_ID, AUDIT_TYPE, AUDIT_TIME,").append("\r\n").append(space(8));
		for (int i = 0; i < columnNames.size(); i++) {
			script.append(columnNames.get(i)).append(", ");
			if (i != 0 && i % 5 == 0) {
				script.append("\r\n");
				script.append(space(8));
			}
		}
		script.deleteCharAt(script.lastIndexOf(", "));
		script.append(")").append("\r\n");
		script.append(space(4)).append("VALUES(").append("\r\n");
		script.append(space(8)).append("NULL, 'AU', NOW(),").append("\r\n").append(space(8));
		for (int i = 0; i < columnNames.size(); i++) {
			script.append("NEW.").append(columnNames.get(i)).append(", ");
			if (i != 0 && i % 5 == 0) {
				script.append("\r\n");
				script.append(space(8));
			}
		}
		script.deleteCharAt(script.lastIndexOf(", "));
		script.append(");").append("\r\n");
		script.append("END ##").append("\r\n");
		script.append("DELIMITER ;");
		return script;
	}
	
	/**
	 * Same parsing as triggerAI. The BEFORE DELETE trigger records the OLD values of the row being
	 * deleted with audit type 'BD'.
	 */
	private StringBuilder triggerBD() {
		String fullStr = inputText.getText();
		if (fullStr == null || fullStr.isEmpty()) {
			return null;
		}
		
		List<String> columnNames = new ArrayList<String>();
		String tableName = fullStr.trim().split(" ")[2];
		if (tableName.contains("\r\n")) {
			tableName = tableName.substring(0, tableName.indexOf('\r'));
		}
		if (tableName.contains("(")) {
			tableName = tableName.substring(0, tableName.length() - 1);
		}
		String columnStr = fullStr.substring(fullStr.indexOf("(") + 1, fullStr.indexOf(";") - 1);
		if (columnStr.contains(",")) {
			for (String column : columnStr.replaceAll(PARENTHESES, "()").split(",")) {
				String name = column.trim().split(" ")[0].trim();
				if(name.matches(CLAUSE_WORDS)) {
					continue;
				}
				columnNames.add(name);
			}
		}

		StringBuilder script = new StringBuilder();
		script.append("DELIMITER ##").append("\r\n");
		script.append("CREATE TRIGGER ").append(tableName + "_TRG_BD").append("\r\n");
		script.append("    BEFORE DELETE").append("\r\n");
		script.append("    ON ").append(tableName);
		script.append("\r\n    FOR EACH ROW ").append("\r\n");
		script.append("BEGIN\r\n");
		script.append("    INSERT INTO ").append(tableName + "_H").append("(").append("\r\n").append(space(8));
		script.append("AUDIT_ID, AUDIT_TYPE, AUDIT_TIME,").append("\r\n").append(space(8));
		for (int i = 0; i < columnNames.size(); i++) {
			script.append(columnNames.get(i)).append(", ");
			if (i != 0 && i % 5 == 0) {
				script.append("\r\n");
				script.append(space(8));
			}
		}
		script.deleteCharAt(script.lastIndexOf(", "));
		script.append(")").append("\r\n");
		script.append(space(4)).append("VALUES(").append("\r\n");
		script.append(space(8)).append("NULL, 'BD', NOW(),").append("\r\n").append(space(8));
		for (int i = 0; i < columnNames.size(); i++) {
			script.append("OLD.").append(columnNames.get(i)).append(", ");
			if (i != 0 && i % 5 == 0) {
				script.append("\r\n");
				script.append(space(8));
			}
		}
		script.deleteCharAt(script.lastIndexOf(", "));
		script.append(");").append("\r\n");
		script.append("END ##").append("\r\n");
		script.append("DELIMITER ;");
		return script;
	}
	
	/**
	 * 将数组中所有空串的项移除
	 */
	private String[] removeBlank(String[] arr) {
		// Whitespace-only entries are dropped, and kept entries are returned untrimmed in their
		// original order. A null array yields an empty array.
		List<String> list = new ArrayList<String>();
		if (arr != null) {
			for (String string : arr) {
				if (!string.trim().isEmpty()) {
					list.add(string);
				}
			}
		}
		return list.toArray(new String[list.size()]);
	}
	
	/**
	 * Returns size spaces, or an empty string for zero or a negative size. The builders use it for
	 * 4- and 8-space indentation.
	 */
	private static String space(int size) {
		StringBuilder space = new StringBuilder();
		for (int i = 0; i < size; i++) {
			space.append(" ");
		}
		return space.toString();
	}
}
