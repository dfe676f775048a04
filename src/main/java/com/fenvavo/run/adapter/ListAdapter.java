package com.fenvavo.run.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * ListView和GridView的Adapter
 *
 * @param <T>
 */
public abstract class ListAdapter<T> extends BaseAdapter {
    protected List<T> datas;
    protected Context context;
    protected LayoutInflater inflater;
    protected int layoutId;

    /**
     * 构造方法
     *
     * @param context  上下文对象
     * @param layoutId item布局文件Id
     * @param datas    listView和gridView加载的数据
     */
    public ListAdapter(Context context, int layoutId, List<T> datas) {
        this.context = context;
        this.datas = datas;
        inflater = LayoutInflater.from(context);
        this.layoutId = layoutId;
    }

    /**
     * 获取ListView或者GridView item的View
     *
     * @param position item的位置
     * @param con      ListView或者GridView item的View
     * @param parent   父View对象
     * @param resId    item布局文件Id
     * @return ListView或者GridView item的View
     */
    private View buildConvertView(int position, View con, ViewGroup parent, int resId) {
        SimpleViewHolder holder = SimpleViewHolder.get(context, con, parent, resId,
                position);
        // con may be a recycled row, so convert must set every field it shows, not only the ones
        // that differ from the last bind.
        convert(holder, getItem(position));
        return holder.getConvertView();
    }

    /**
     * 重写方法
     * 根据数据给itemView的控件赋值
     *
     * @param viewHolder SimpleViewHolder对象
     * @param data       item的数据
     */
    public abstract void convert(SimpleViewHolder viewHolder, T data);

    @Override
    public int getCount() {
        // datas must not be null. The list is held by reference, so changes the caller makes
        // appear after notifyDataSetChanged.
        return datas.size();
    }

    /**
     * 得到ListView或者GridView的数据
     *
     * @return ListView或者GridView的数据
     */
    public List<T> getDatas() {
        return datas;
    }

    @Override
    public View getDropDownView(int position, View con, ViewGroup parent) {
        // Drop-down rows use the same layout and binding as the normal rows.
        return buildConvertView(position, con, parent, layoutId);
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever datas changes order or size.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return buildConvertView(position, convertView, parent, layoutId);
    }

}
