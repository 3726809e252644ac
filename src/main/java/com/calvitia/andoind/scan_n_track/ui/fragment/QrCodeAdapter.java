/*
 * Backs a list view of QR codes. Each row shows an item's getSntId value, and a tap passes that
 * item's getQrId to QrListFragment.onQrSelected. The row count comes straight from the list given
 * to the constructor.
 */
package com.calvitia.andoind.scan_n_track.ui.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvitia.andoind.scan_n_track.business.R;
import com.calvitia.andoind.scan_n_track.db.QRData;
import com.calvitia.andoind.scan_n_track.ui.QrListFragment;

import java.util.List;

/**
 * Adapter listing the QR codes.
 */
public class QrCodeAdapter extends BaseAdapter {

    /**
     * Held by reference, so changes to the caller's list show on the next redraw after the adapter
     * is notified.
     */
    private final List<QRData> items;
    private Context context;

    LayoutInflater inflater;

    QrListFragment listener;

    public class ViewHolder {
        TextView qrCodeText;
    }

    public QrCodeAdapter(Context context, List<QRData> qrDataList,  QrListFragment listener) {
        this.items = qrDataList;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Every call inflates a new row in place of convertView and binds its text and click
        // handler.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final ViewHolder viewHolder = new ViewHolder();


        convertView = inflater.inflate(R.layout.qr_item_view, null);
        viewHolder.qrCodeText = convertView.findViewById(R.id.qr_code);
        viewHolder.qrCodeText.setText(items.get(position).getSntId());

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is final and captured, so a tap reports the item this row was built
                // for.
                listener.onQrSelected( items.get(position).getQrId());
            }
        });

        return convertView;
    }

}
