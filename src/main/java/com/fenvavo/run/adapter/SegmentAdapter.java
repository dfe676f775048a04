/*
 * Binds a list of result segments to RecyclerView rows showing each segment's label, total time,
 * speed and pace. Rows whose label equals the half or full marathon string hide the km unit view,
 * and segments flagged as max or min speed get their own background colour.
 */
package com.fenvavo.run.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvavo.run.R;
import com.fenvavo.run.entity.ResultSegmentEntity;

import java.util.List;

public class SegmentAdapter extends RecyclerView.Adapter<SegmentAdapter.SegmentViewHolder> {
    private final LayoutInflater inflater;
    private final Context context;
    private List<ResultSegmentEntity> segments;
    public SegmentAdapter(Context context, List<ResultSegmentEntity> segments){
        this.context = context;
        this.segments = segments;
        // The list must be non-null when the adapter is built, since its toString() is logged
        // here.
        Log.e("segmentEntityList",segments.toString());
        this.inflater = LayoutInflater.from(context);
    }
    @Override
    public int getItemCount() {
        // A null list counts as no rows.
        return segments == null ? 0 : segments.size();
    }

    @Override
    public void onBindViewHolder(SegmentViewHolder holder, int position) {
        holder.count.setText(segments.get(position).getKm());
        holder.time.setText(segments.get(position).getTotaltime());
        holder.speed.setText(segments.get(position).getSegmentspeed());
        holder.pace.setText(segments.get(position).getSegmentpace());
        // The km unit is shown unless the label matches the half or full marathon string.
        if(!segments.get(position).getKm().equals(context.getString(R.string.marathon_half))&&!segments.get(position).getKm().equals(context.getString(R.string.marathon_full))){
            holder.km.setVisibility(View.VISIBLE);
        }else{
            holder.km.setVisibility(View.GONE);
        }
        // Max speed wins when a segment is flagged both max and min; every branch sets a
        // background, so a recycled row never keeps the colour of the segment it showed before.
        if(segments.get(position).isMaxSpeed()){
            holder.container.setBackgroundResource(R.color.result_detail_max_speed);
        }else if(segments.get(position).isMinSpeed()){
            holder.container.setBackgroundResource(R.color.result_detail_min_speed);
        }else{
            holder.container.setBackgroundResource(R.color.white);
        }
    }

    @Override
    public SegmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, as RecyclerView attaches the row itself.
        return new SegmentViewHolder(inflater.inflate(R.layout.item_result_segment, parent, false));
    }

    public static class SegmentViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        TextView count;
        TextView km;
        TextView time;
        TextView speed;
        TextView pace;

        SegmentViewHolder(View itemView) {
            super(itemView);
            // Views are looked up once per holder and reused on every bind.
            container = itemView.findViewById(R.id.layout_item_result_segment);
            count = itemView.findViewById(R.id.count);
            km = itemView.findViewById(R.id.km);
            time = itemView.findViewById(R.id.time);
            speed = itemView.findViewById(R.id.speed);
            pace = itemView.findViewById(R.id.pace);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }
}
