/*
 * Turns an underscore-separated column name into camel case: the whole name is lowercased, then
 * every word after the first gets an uppercase initial.
 */
package org.zenrezo;

/**
 * 数据库字段名与Java属性名的转换
 */
public class NameConvertor {

	/**
	 * 将下划线分隔的字段名转换为驼峰式属性名，如 USER_NAME -> userName
	 */
	public static String getProperty(String columnName) {
		StringBuilder property = new StringBuilder();
		for (String word : columnName.toLowerCase().split("_")) {
			// Empty pieces from leading or doubled underscores are skipped, so "_A__B" gives "aB".
			if (word.isEmpty()) {
				continue;
			}
			if (property.length() == 0) {
				property.append(word);
			} else {
				property.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
			}
		}
		return property.toString();
	}
}
