package jp.solnono.realcodescan.gs1jpscan;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import unnamed.PdfPrintAdapter;

public class ReviewPDFActivity extends Activity implements OnPageErrorListener, OnErrorListener {

    private PDFView pdfView;
    private TextView titleText, errorText, permissionErrorText;
    private ProgressBar loadingBar;
    private File pdfFile;
    private String pendingText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_pdf);
        getActionBar().hide();

        pdfView = findViewById(R.id.pdfView);
        titleText = findViewById(R.id.txt_title);
        errorText = findViewById(R.id.txt_error);
        permissionErrorText = findViewById(R.id.txt_permission_error);
        loadingBar = findViewById(R.id.pb_loading);

        // Zoom levels are kept in order min ≤ mid ≤ max (1, 2, 10).
        pdfView.setMaxZoom(10f);
        pdfView.setMidZoom(2f);
        pdfView.setMinZoom(1f);
        pdfView.resetZoom();

        Button backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        findViewById(R.id.imageViewPrint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
                // Any exception while starting the print job is only logged; the screen stays as
                // it is.
                try {
                    printManager.print("Document", new PdfPrintAdapter(ReviewPDFActivity.this, pdfFile.getPath()), new PrintAttributes.Builder().build());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        String pdfLink = getIntent().getStringExtra("PDF_LINK");
        String title = getIntent().getStringExtra("mTitle");
        // Concatenation turns a missing title extra into the text "null" instead of throwing.
        titleText.setText("" + title);

        // Opening a URL stream is network I/O, which Android does not allow on the main thread, so
        // it runs on a new thread.
        new Thread(() -> loadPdf(pdfLink)).start();
    }

    // Runs on a background thread; view updates are posted to the UI thread
    private void loadPdf(String pdfUrl) {
        try {
            InputStream in = new URL(pdfUrl).openStream();
            // The download is kept in a file, which print reads again.
            File file = new File(getCacheDir(), "review.pdf");
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            in.close();
            pdfFile = file;
            InputStream fileIn = new FileInputStream(file);

            // The downloaded file is handed to the UI thread, where the PDF view reads it.
            runOnUiThread(() -> showPdfStream(fileIn));
        } catch (IOException e) {
            e.printStackTrace();
            // Any I/O failure while downloading shows the error text.
            runOnUiThread(() -> errorText.setVisibility(View.VISIBLE));
        }
        // The loading bar is hidden once the download has finished or failed.
        runOnUiThread(() -> loadingBar.setVisibility(View.GONE));
    }

    private void showPdfStream(InputStream in) {
        pdfView.fromStream(in)
                .onError(this)
                .onPageError(this)
                .load();
    }

    /**
     * Both viewer error callbacks show the same error text, whatever page or throwable they
     * receive.
     */
    @Override
    public void onPageError(int page, Throwable throwable) {
        // show error to user
        errorText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onError(Throwable throwable) {
        // show error to user
        errorText.setVisibility(View.VISIBLE);
    }
}
