/*
 * Binds a list of scan history records to rows. Each row shows the record's content, a relative
 * time that TimeStamp.getTimeAgo builds from its date, and a background marking whether the record
 * is selected. It also shows an icon chosen from the record's format code. Rows are recycled with
 * a view holder: a new row is inflated and its views are cached in its tag, while a reused row
 * gets its cached holder back.
 */
package com.torlera.qrscan.status.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlera.qrscan.status.R;
import com.torlera.qrscan.status.bean.QRModel;
import com.torlera.qrscan.status.utils.TimeStamp;

import java.util.ArrayList;

public class HistoryAdapter extends BaseAdapter {
    /**
     * Shared across calls. getView reassigns it for every row, so it only holds the holder of the
     * row being bound at that moment.
     */
    ViewHolder holder;
    public class ViewHolder {
        ImageView ivType;
        TextView tvTitle;
        TextView tvDescription;
        LinearLayout llmain;
    }
    LayoutInflater mInflater;
    Context mContext;
    /**
     * The initial empty list is replaced by the caller's list in the constructor.
     */
    ArrayList<QRModel> historyList = new ArrayList<QRModel>();
    /**
     * Reassigned for each row in getView before it is read, so the initial instance is never used.
     */
    QRModel objQR = new QRModel();

    public HistoryAdapter(Context context, ArrayList<QRModel> arHistoryList) {
        mContext = context;
        this.historyList = arHistoryList;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return historyList.size();
    }

    @Override
    public Object getItem(int i) {
        return historyList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every item reports id 0, so ids cannot tell items apart.
        return 0;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        // Null means there is no row to recycle. One is inflated and its four views are cached in
        // the tag, so later reuse skips the findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(
                    R.layout.raw_history, parent, false);
            holder.ivType = convertView
                    .findViewById(R.id.raw_history_iv_image);
            holder.tvTitle = convertView
                    .findViewById(R.id.raw_history_tv_content);
            holder.tvDescription = convertView
                    .findViewById(R.id.raw_history_tv_time);
            holder.llmain = convertView.findViewById(R.id.llmain);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        objQR = historyList.get(pos);
        // Both branches set a colour, because a recycled row may still carry the colour of the
        // item it showed before.
        if(objQR.isSelected()){
            holder.llmain.setBackgroundColor(ContextCompat.getColor(mContext, R.color.app_blue_thirty_opacity));
        }
        else{
            holder.llmain.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
        }
        holder.tvTitle.setText(objQR.getQr_content());
        holder.tvDescription.setText(TimeStamp.getTimeAgo(objQR.getQr_date()));
        // The format is a numeric code stored as a string. Codes 1 to 11 each pick an icon, and
        // codes 5 and 7 share the plain text icon. The match is a string comparison, so "01" does
        // not match "1".
        if (objQR.getQr_format().equalsIgnoreCase("1")) {
            holder.ivType.setImageResource(R.drawable.ic_contact);
        } else if (objQR.getQr_format().equalsIgnoreCase("2")) {
            holder.ivType.setImageResource(R.drawable.ic_email);
        } else if (objQR.getQr_format().equalsIgnoreCase("3")) {
            holder.ivType.setImageResource(R.drawable.ic_isbn);
        } else if (objQR.getQr_format().equalsIgnoreCase("4")) {
            holder.ivType.setImageResource(R.drawable.ic_phone);
        } else if (objQR.getQr_format().equalsIgnoreCase("5")) {
            holder.ivType.setImageResource(R.drawable.ic_plaintext);
        } else if (objQR.getQr_format().equalsIgnoreCase("6")) {
            holder.ivType.setImageResource(R.drawable.ic_sms);
        } else if (objQR.getQr_format().equalsIgnoreCase("7")) {
            holder.ivType.setImageResource(R.drawable.ic_plaintext);
        } else if (objQR.getQr_format().equalsIgnoreCase("8")) {
            holder.ivType.setImageResource(R.drawable.icon_weblink);
        } else if (objQR.getQr_format().equalsIgnoreCase("9")) {
            holder.ivType.setImageResource(R.drawable.ic_wifi);
        } else if (objQR.getQr_format().equalsIgnoreCase("10")) {
            holder.ivType.setImageResource(R.drawable.ic_location);
        } else if (objQR.getQr_format().equalsIgnoreCase("11")) {
            holder.ivType.setImageResource(R.drawable.ic_calendar);
        }
        return convertView;
    }
}
