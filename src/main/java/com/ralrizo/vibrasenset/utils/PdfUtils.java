package com.ralrizo.vibrasenset.utils;

import android.graphics.pdf.PdfDocument;
import android.view.View;

import com.ralrizo.vibrasenset.application.VibrasenseTApp;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Draws laid-out report views, one page each, into RalrizoReports/fileName under the app's files
 * folder.
 */
public class PdfUtils {

    private static final String TAG = PdfUtils.class.getSimpleName();

    /**
     * With onlyFootPage only page3 is written; otherwise page1, then page2 and page3 when they are
     * not null. Returns the file, or null when it could not be written.
     */
    public static File createPdf(View page1, View page2, View page3, String fileName, boolean onlyFootPage) {
        // Page order is page1, page2, page3. A null page1, or a null page3 with onlyFootPage,
        // fails inside the try, and the method returns null.
        List<View> pages = new ArrayList<>();
        if (onlyFootPage) {
            pages.add(page3);
        } else {
            pages.add(page1);
            if (page2 != null) pages.add(page2);
            if (page3 != null) pages.add(page3);
        }
        PdfDocument document = new PdfDocument();
        try {
            for (int i = 0; i < pages.size(); i++) {
                View view = pages.get(i);
                // The page takes the view's laid-out size, so a view that has not been laid out
                // yet (width or height 0) makes the builder throw. Page numbers start at 1.
                PdfDocument.Page page = document.startPage(new PdfDocument.PageInfo.Builder(view.getWidth(), view.getHeight(), i + 1).create());
                view.draw(page.getCanvas());
                document.finishPage(page);
            }
            File folder = new File(VibrasenseTApp.getInstance().getFilesDir(), "RalrizoReports");
            // The mkdirs result is ignored: an existing folder is fine, and a failure surfaces
            // when the stream opens.
            folder.mkdirs();
            // A file of the same name is overwritten.
            File file = new File(folder, fileName);
            try (FileOutputStream out = new FileOutputStream(file)) {
                document.writeTo(out);
            }
            return file;
        } catch (Exception e) {
            GlobalVar.printLog(TAG, "createPdf: " + e);
            return null;
        } finally {
            // Runs on failure as well, so the document's pages are always released.
            document.close();
        }
    }
}
