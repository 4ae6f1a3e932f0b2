/*
 * Keeps two strings in one process-wide instance, so one screen can store them and another read
 * them later; both start null.
 */
package com.cyvevik.model;

public class IntentData {
	   /**
	    * The instance is created eagerly when the class loads.
	    */
	   private static final IntentData ourInstance = new IntentData();
	   private String STR_DATA;
	   private String STR_PDFDATA;

	    public static IntentData getInstance() {
	        return ourInstance;
	    }

	    private IntentData() {
	    }

		public String getSTR_DATA() {
			return STR_DATA;
		}

		public void setSTR_DATA(String sTR_DATA) {
			STR_DATA = sTR_DATA;
		}

		public String getSTR_PDFDATA() {
			return STR_PDFDATA;
		}

		public void setSTR_PDFDATA(String sTR_PDFDATA) {
			STR_PDFDATA = sTR_PDFDATA;
		}
}
