/*
 * Switches the app language to Chinese, opens help through FaqActivityTest.openHelp, and counts
 * the pages the PDF viewer lays out; page data comes from ShadowPdfProcessor.
 */
package com.jalrotro.kommander.activity;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import app.result.Settings;

import com.github.barteksc.pdfviewer.PDFView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The wide landscape qualifier and the PdfProcessor shadow are both needed for the viewer to open
 * and lay out pages under Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h600dp-land-mdpi", shadows = ShadowPdfProcessor.class)
public class PdfActivityTest {

    @Test
    public void helpInChineseShowsEachPageOfTheHelpPdf() throws Exception {
        // Chinese names the help file in string help_pdf, so the help button opens the PDF.
        Settings.getInstance().setLanguage("zh-CN");
        PdfActivity help = (PdfActivity) FaqActivityTest.openHelp("127.0.0.72");

        PDFView view = (PDFView) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
        // The viewer's first child holds one view per page, so two children mean the shadow read
        // two page entries from the help file.
        assertEquals(2, ((ViewGroup) view.getChildAt(0)).getChildCount());
    }
}
