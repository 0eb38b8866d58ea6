/*
 * Turns raw card text into HTML for the ability view by filling a template resource.
 * renderTemplate loads the template through loadRawResource, which checks resourceCache before
 * reading the raw stream and returns an empty string if reading fails. fillTemplate then converts
 * the text's markers into line breaks and italics, fills the font placeholders and inserts the
 * body. formatFlavorText is the plain-text counterpart: it drops the italic markers and turns line
 * markers into newlines.
 */
package com.valnedor.labs.mtgscanner.cardview;

import android.content.Context;
import android.content.res.Resources;

import com.valnedor.font.FontManager;
import com.valnedor.labs.util.AppLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;

public class CardHtmlRenderer {

	public static final HashMap<Integer, String> resourceCache = new HashMap<Integer, String>();

	public static String renderTemplate(String ability, Context context,
			int elementID, String font) {

		String template = loadRawResource(context, elementID);
		return fillTemplate(ability, template, font);
	}

	public static String fillTemplate(String ability, String template,
			String font) {
		String tmpl = template;
		String body = "";
		if (ability != null) {
			body = ability.replace("\u0408", "<br>");
			body = body.replace("#_", "<i>");
			body = body.replace("_#", "</i>");
			body = body.replace('\u2014', '-');
		}
		// Font placeholders are filled before the body is inserted, so card text is never scanned
		// for #font-face# or #fontFamily#.
		tmpl = applyFonts(tmpl, font);
		String html = tmpl.replace("#body#", body);

		return html;
	}

	private static String applyFonts(String template, String font) {

		return applyFontFamily(fontFaceCss(template, font), font);
	}

	public static String loadRawResource(Context context, int elementID) {
		String val = resourceCache.get(elementID);
		if (val == null) {
			Resources r = context.getResources();
			InputStream is = r.openRawResource(elementID);
			try {
				val = org.apache.commons.io.IOUtils.toString(is);
			} catch (IOException e) {
				e.printStackTrace();
				AppLog.logException("Error getting raw resource.", e);

			} finally {

				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
					AppLog.logException("Error closing raw resource stream.", e);
				}
			}
		}
		if (val == null)
			val = "";
		return val;
	}

	public static String formatFlavorText(String text) {
		String val = text;
		// Null input yields an empty string, so callers can pass a missing artist or ruling
		// straight to setText.
		if (val != null) {
			val = val.replace("_#", "");
			val = val.replace("#_", "");
			val = val.replace('\u0408', '\n');
		} else {
			val = "";
		}
		return val;

	}

	private static String fontFaceCss(String template, String typeFace) {
		String tmpl = template;
		String fontPath = FontManager.getFontPath(typeFace);
		// Locale.US keeps the lowercased name independent of the device locale; "Serif" becomes
		// "serif", the same name applyFontFamily writes.
		String fontName = typeFace.toLowerCase(Locale.US);
		String fontFace = "@font-face { font-family: '#FONT_NAME#'; src: url('#URL#');}";
		if (fontPath != null) {
			fontFace = fontFace.replace("#URL#", fontPath);
			fontFace = fontFace.replace("#FONT_NAME#", fontName);
		} else {
			// Without a known font path the @font-face rule is dropped, yet applyFontFamily still
			// names the family.
			fontFace = "";
		}
		tmpl = tmpl.replace("#font-face#", fontFace);

		return tmpl;
	}

	private static String applyFontFamily(String template, String typeFace) {

		String tmpl = template;
		String fontFamily = "font-family: '#font#';";
		String name = typeFace.toLowerCase(Locale.US);
		fontFamily = fontFamily.replace("#font#", name);
		tmpl = tmpl.replace("#fontFamily#", fontFamily);
		return tmpl;
	}

}
