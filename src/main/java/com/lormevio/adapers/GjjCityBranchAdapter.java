/*
 * Lists nearby fund branches with a title, an address, an optional distance and a phone button
 * that places a call. Views are looked up on every bind. The click listener is replaced each time
 * so that it dials the number of the row's current entry.
 */
package com.lormevio.adapers;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormevio.data.GjjLocData;
import com.lormevio.funds.LormevioFund;
import com.lormevio.utils.Utility;
import com.gjj.xa.R;

public class GjjCityBranchAdapter extends BaseListAdapter<GjjLocData> {

    private final static String TAG = "GjjCityBranchAdapter";

    /**
     * Masking with true leaves the global debug flag unchanged; when it is set, each dial attempt
     * is logged.
     */
    private final static boolean DEBUG = LormevioFund.GLOBAL_DEBUG & true;

    public GjjCityBranchAdapter(LayoutInflater inflater) {
        super(inflater);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.gjj_nearby_list, parent, false);
        }

        final TextView title = (TextView) convertView.findViewById(R.id.gjj_nb_title);
        final TextView addr = (TextView) convertView.findViewById(R.id.gjj_nb_addr);
        final TextView distance = (TextView) convertView.findViewById(R.id.gjj_nb_distance);
        final ImageView phone = (ImageView) convertView.findViewById(R.id.gjj_nearby_phone);

        final GjjLocData data = getAllDatas().get(position);

        title.setText(data.getTitle());
        addr.setText(data.getAddr());

        // Visibility is set in both branches because a recycled row may carry the other state.
        if (TextUtils.isEmpty(data.getDistance())) {
            distance.setVisibility(View.GONE);
        } else {
            distance.setVisibility(View.VISIBLE);
            distance.setText(data.getDistance());
        }


        phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DEBUG) Log.i(TAG, "tel:" + data.getPhone());

                // The stored number is trimmed of surrounding whitespace before dialing.
                Utility.makeCall(getContext(), data.getPhone().trim());
            }
        });

        return convertView;
    }
}
