/*
 * Renders the caller's text to a PDF file in one pass. A two-font selector is built, the document
 * is opened on the target file, each line becomes a paragraph, and close finishes the file.
 */
package com.cyvevik.util;

import java.io.File;
import java.io.FileOutputStream;

import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.FontSelector;
import com.lowagie.text.pdf.PdfWriter;

/**
 * 凭单PDF：把预览的导出文本（"@"或换行分行）逐行写成A4的PDF文件，西文用Helvetica，中文用应用附带的字体。
 */
public class PDFReport {
	/** 中文字体，APK 里的 assets 也在类路径上，按资源名读取 */
	private static final String FONT = "assets/fonts/DroidSansFallbackFull.ttf";
	private File file;
	private String text;

	public PDFReport(File file, String text) {
		this.file = file;
		this.text = text;
	}

	public void generatePDF() throws Exception {
		// 中文字体不含西文字符，逐字选用含该字的字体
		FontSelector selector = new FontSelector();
		selector.addFont(new Font(Font.HELVETICA, 10));
		// IDENTITY_H addresses glyphs by Unicode so Chinese text can be encoded, and EMBEDDED
		// stores the font inside the file.
		selector.addFont(new Font(BaseFont.createFont(FONT, BaseFont.IDENTITY_H, BaseFont.EMBEDDED), 10));
		Document document = new Document(PageSize.A4);
		PdfWriter.getInstance(document, new FileOutputStream(file));
		document.open();
		// "A@B\r\nC" becomes paragraphs A, B and C. Adjacent separators give an empty paragraph,
		// while trailing ones give none.
		for (String line : text.replace("\r", "").split("[@\n]")) {
			document.add(new Paragraph(selector.process(line)));
		}
		document.close();
	}
}
