/*
 * Shows the bundled help.pdf asset full-screen in a PDFView built in code, with no layout
 * resource.
 */
package com.jalrotro.kommander.activity;

import android.app.Activity;
import android.os.Bundle;

import com.github.barteksc.pdfviewer.PDFView;

public class PdfActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PDFView pdfView = new PDFView(this, null);
		setContentView(pdfView);
		pdfView.fromAsset("help.pdf").load();
	}
}
