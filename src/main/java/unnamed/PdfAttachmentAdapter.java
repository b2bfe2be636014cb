/*
 * Fills a list with one row per PDFAttachment, showing three text fields and a button that reports
 * the attachment's PDF link to a listener. getView inflates the row layout only when no recycled
 * view is given. It stores the looked-up child views in a ViewHolder tag, so recycled rows skip
 * the lookups. Each bind with a non-null item sets a fresh click listener that captures that item.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import jp.solnono.realcodescan.gs1jpscan.R;
import jp.solnono.realcodescan.gs1jpscan.models.PDFAttachment;

public class PdfAttachmentAdapter extends ArrayAdapter<PDFAttachment> {

	private ArrayList<PDFAttachment> attachments;
	Context context;
	private OnPdfLinkClickListener listener;

	public PdfAttachmentAdapter(ArrayList<PDFAttachment> attachments, Context context, OnPdfLinkClickListener listener) {
		super(context, R.layout.item_pdf_attachment, attachments);
		this.attachments = attachments;
		this.context = context;
		this.listener = listener;
	}

	private View.OnClickListener makeOnClick(final PDFAttachment item) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener given, clicks do nothing.
				if (null != listener) {
					listener.onPdfLinkClick(item.getPdfLink());
				}
			}
		};
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		final PDFAttachment item = getItem(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_pdf_attachment, parent, false);

			viewHolder.ippanMeiView = convertView.findViewById(R.id.tvIppanMei);
			viewHolder.hanbaiMeiView = convertView.findViewById(R.id.tvHanbaiMei);
			viewHolder.seizoHanbaiView = convertView.findViewById(R.id.tvSeizoHanbai);
			viewHolder.openPdfButton = convertView.findViewById(R.id.btnOpenPDF);
			convertView.setTag(viewHolder);
		} else {
			// A recycled view is expected to carry the ViewHolder tag set in the branch above.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A null item leaves the row's previous texts and click listener in place.
		if (item != null) {
			viewHolder.ippanMeiView.setText(item.getIppanMei());
			viewHolder.hanbaiMeiView.setText(item.getHanbaiMei());
			viewHolder.seizoHanbaiView.setText(item.getSeizoHanbai());
			viewHolder.openPdfButton.setOnClickListener(makeOnClick(item));
		}
		return convertView;
	}

	public static class ViewHolder {
		public TextView ippanMeiView;
		public TextView hanbaiMeiView;
		public TextView seizoHanbaiView;

		public Button openPdfButton;
	}

	public interface OnPdfLinkClickListener {
		void onPdfLinkClick(String link);
	}
}
