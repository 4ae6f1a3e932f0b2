package com.cyvevik.util;

import java.io.File;

public class PDFReport {
	public PDFReport(File file, String text) {
	}

	public void generatePDF() throws Exception {
	}
}
