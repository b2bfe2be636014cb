/*
 * Shows a list of PDF attachments passed in by intent, displays their count, and opens the viewer
 * screen for the entry tapped. onCreate binds the views before setupList runs, because setupList
 * writes to the count text and the list view.
 */
package jp.solnono.realcodescan.gs1jpscan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.solnono.realcodescan.gs1jpscan.models.PDFAttachment;

import unnamed.BarcodeUtils;
import unnamed.PdfAttachmentAdapter;

public class PDFAttachmentListActivity extends Activity {

    ListView listView;
    ArrayList<PDFAttachment> pdfAttachments = new ArrayList<>();
    Button backButton;
    TextView countText;
    String baseUrl = BarcodeUtils.serviceHost("https://www.pmda.go.jp");

    private void setupList() {
        Intent intent = getIntent();
        // The list arrives as a Serializable extra under this key, so the sender must put an
        // ArrayList of PDFAttachment.
        pdfAttachments =
                (ArrayList<PDFAttachment>)intent.getSerializableExtra("KEY_PDF_ATTACHMENT_LIST");

        // The count is followed by the Japanese counter 件, for example "3 件".
        countText.setText(pdfAttachments.size() + " 件");

        PdfAttachmentAdapter listAdapter = new PdfAttachmentAdapter(pdfAttachments, this, (link) -> {
            Intent newIntent = new Intent(getApplicationContext(), ReviewPDFActivity.class);
            // Each item's link is appended to the base URL, and the viewer downloads the joined
            // address and shows it under the fixed title.
            newIntent.putExtra("PDF_LINK", baseUrl + link);
            newIntent.putExtra("mTitle", "医薬品・医療機器（添付文書）");
            startActivity(newIntent);
        });

        listView.setAdapter(listAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdfattachment_list);

        listView = findViewById(R.id.lv_result);
        backButton = findViewById(R.id.btn_back);
        countText = findViewById(R.id.tvPDFCount);

        setupList();

        backButton.setOnClickListener((view) -> closeScreen(view));
    }

    private void closeScreen(View view) {
        finish();
    }
}
