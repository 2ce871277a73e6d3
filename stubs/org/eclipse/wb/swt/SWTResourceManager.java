/*
 * Stand-in for Eclipse WindowBuilder's org.eclipse.wb.swt.SWTResourceManager, which no reachable
 * registry serves. It holds only the getFont that MainWindow calls: a real SWT Font made on the
 * current Display, kept so that the same (name, height, style) gives the same Font.
 */
package org.eclipse.wb.swt;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

public class SWTResourceManager {

	private static Map<String, Font> fontMap = new HashMap<String, Font>();

	public static Font getFont(String name, int height, int style) {
		String key = name + '|' + height + '|' + style;
		Font font = fontMap.get(key);
		if (font == null) {
			font = new Font(Display.getCurrent(), new FontData(name, height, style));
			fontMap.put(key, font);
		}
		return font;
	}
}
