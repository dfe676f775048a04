/*
 * Wraps an inflated list item for a RecyclerView and caches its child views by id in a sparse
 * array, so each id goes through findViewById only once per holder. The static get method inflates
 * a layout into the parent without attaching it and records the layout resource id as the view
 * type.
 */
package com.fenvavo.run.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class CommonViewHolder extends RecyclerView.ViewHolder {

    private View convertView;
    private SparseArray<View> views;
    private int viewType;

    public CommonViewHolder(View itemView) {
        super(itemView);
        // Tagging the item view with its holder lets code that only has the view reach this holder
        // through getTag.
        itemView.setTag(this);
        this.convertView = itemView;
        this.views = new SparseArray<>();
    }

    public static CommonViewHolder get(Context context, ViewGroup parent, int layoutResId) {
        View itemView = LayoutInflater.from(context).inflate(layoutResId, parent, false);
        CommonViewHolder commonViewHolder = new CommonViewHolder(itemView);
        // The view type is the layout resource id itself, so getViewType reports which layout was
        // inflated; holders built through the constructor alone keep 0.
        commonViewHolder.viewType=layoutResId;
        return commonViewHolder;
    }

    public View getConvertView() {
        return convertView;
    }

    /**
     * 通过控件的id获取对应的控件，如果没有则加入views
     *
     * @param viewId viewId
     * @return {@link View}
     */
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public int getViewType(){
        return viewType;
    }

    /**
     * 查看是否包含view
     */
    public boolean holderView(int viewId) {
        // Checks only the cache, so it is true just for ids already fetched through getView or
        // setText, not for every id present in the layout.
        View view = views.get(viewId);
        if (view == null) {
            return false;
        } else {
            return true;
        }
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        convertView.setOnClickListener(listener);
    }

    public CommonViewHolder setText(int resId,String value){
        TextView view = getView(resId);
        view.setText(value);
        return this;
    }

}
