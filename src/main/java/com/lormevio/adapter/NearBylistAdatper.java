/*
 * RecyclerView adapter that shows nearby location entries, each with a title, address, distance
 * and phone icon. The adapter keeps its own copy of the list, filled by the constructor or
 * replaced by resetData. onBindViewHolder reads an entry by position into the views cached in
 * Holder.
 */
package com.lormevio.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormevio.data.GjjLocData;
import com.gjj.xa.R;

import java.util.ArrayList;

public class NearBylistAdatper  extends RecyclerView.Adapter<NearBylistAdatper.Holder> {
    private static final String TAG = "NearBylistAdatper";
    /**
     * Owned list: entries from callers are copied in, so later changes to the caller's list do not
     * reach the adapter until resetData is called.
     */
    private ArrayList<GjjLocData> mData = new ArrayList<GjjLocData>();

    public NearBylistAdatper(ArrayList<GjjLocData> data) {
        if (data != null)
            mData.addAll(data);
    }

    public void resetData(ArrayList<GjjLocData> data) {
        // Clearing first means a null argument empties the list; notifyDataSetChanged then makes
        // every visible row rebind.
        mData.clear();
        if (data != null)
            mData.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemview = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gjj_nearby_list, null);
        Holder viewHolder = new Holder(itemview);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Log.i(TAG, "onBindViewHolder:" + position);
        final GjjLocData data = mData.get(position);
        holder.title.setText(data.getTitle());
        holder.addr.setText(data.getAddr());
        holder.distance.setText(data.getDistance());

        holder.phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Looks up the four child views once per inflated row, so binding only has to set their
     * content.
     */
    class Holder extends RecyclerView.ViewHolder {
        TextView title;
        TextView addr;
        TextView distance;
        ImageView phone;

        public Holder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.gjj_nb_title);
            addr = (TextView) itemView.findViewById(R.id.gjj_nb_addr);
            distance = (TextView) itemView.findViewById(R.id.gjj_nb_distance);
            phone = (ImageView) itemView.findViewById(R.id.gjj_nearby_phone);
        }
    }

}
