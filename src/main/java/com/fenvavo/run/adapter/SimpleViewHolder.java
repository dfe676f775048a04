package com.fenvavo.run.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 公共ViewHolder
 */
public class SimpleViewHolder {
    /**
     * View仓储
     */
    private SparseArray<View> views;

    /**
     * findViewById(layoutResId)
     */
    private View convertView;

    /**
     * 当前构建的item的position
     */
    private int position;

    /**
     * 构建SimpleViewHolder
     *
     * @param context  上下文
     * @param parent   父容器
     * @param layoutId 布局ID
     * @param position item位置
     */
    public SimpleViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.position = position;
        this.views = new SparseArray<View>();
       convertView = LayoutInflater.from(context).inflate(layoutId, null);
        // The holder is stored as the view's tag so get can recover it on reuse.
        convertView.setTag(this);
    }

    /**
     * 获取SimpleViewHolder对象
     *
     * @param context     上下文
     * @param convertView convertView
     * @param parent      父容器
     * @param layoutId    布局ID
     * @param position    item位置
     * @return item实例
     */
    public static SimpleViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        // A null convertView inflates a new holder. A reused view keeps its holder and cached
        // views, and only the position is updated.
        if (null == convertView) {
            return new SimpleViewHolder(context, parent, layoutId, position);
        } else {
            try {
                SimpleViewHolder viewHolder = (SimpleViewHolder) convertView.getTag();
                viewHolder.position = position;
                return viewHolder;
            } catch (ClassCastException e) {
                // When the tag is not a SimpleViewHolder, the reused view is dropped and a fresh
                // one is inflated.
                return new SimpleViewHolder(context, parent, layoutId, position);
            }
        }
    }

    /**
     * 返回convertView
     *
     * @return convertView
     */
    public View getConvertView() {
        return convertView;
    }

    /**
     * 返回当前构建的item的position
     *
     * @return position
     */
    public int getPosition() {
        return position;
    }

    /**
     * 通过控件的Id获取对应的控件
     *
     * @param viewId viewId
     * @return {@link View}
     */
    public <T extends View> T getView(int viewId) {
        // Views are cached per id after the first findViewById. An id that is not found stays null
        // and is searched again next time.
        View view = views.get(viewId);
        if (null == view) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    /**
     * 设置文本内容
     *
     * @param viewId viewId
     * @param text   text
     */
    public SimpleViewHolder setText(int viewId, String text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }

}
