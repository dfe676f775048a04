package com.fenvavo.run.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.io.Serializable;
import java.util.List;

/**
 * RecyclerView的Adapter
 *
 * @param <T>
 */
public abstract class RecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements Serializable {

    protected int[] mLayoutIdArray = new int[0]; // item的类型
    protected Context mContext;
    protected List<T> mDatas; // RecyclerView的数据
    protected LayoutInflater mInflater;

    /**
     * 构造方法
     *
     * @param context       上下文对象
     * @param datas         RecyclerView加载的数据
     * @param layoutIdArray item的类型
     */
    public RecyclerAdapter(Context context, List<T> datas, int... layoutIdArray) {
        mContext = context;
        mDatas = datas;
        mInflater = LayoutInflater.from(mContext);
        mLayoutIdArray = layoutIdArray;
    }

    /**
     * 向RecyclerView中position后面插入多条数据
     *
     * @param datas    插入的数据
     * @param position 插入的位置
     */
    public void addAll(List<T> datas, int position) {
        // Rows at and after position move down by datas.size(). Position must lie between 0 and
        // the current size, and an empty datas inserts nothing.
        mDatas.addAll(position, datas);
        notifyItemRangeInserted(position, datas.size());
    }

    /**
     * 向RecyclerView中position后面插入一条数据
     *
     * @param position 插入的位置
     * @param data     插入的数据
     */
    public void addItem(int position, T data) {
        // Position may equal the current size, which appends. A larger or negative position makes
        // List.add throw IndexOutOfBoundsException.
        mDatas.add(position, data);
        notifyItemInserted(position);
    }

    /**
     * 获得RecyclerView的数据
     */
    public List<T> getDatas() {
        return mDatas;
    }

    @Override
    public int getItemCount() {
        // With one layout id the count equals the data size, and each extra id adds one row. For
        // example, 10 items and 3 ids give 12.
        return mDatas.size() + mLayoutIdArray.length - 1;
    }

    /**
     * 返回position的item类型
     * <p/>
     * 重写方法,在重写方法内调用{@link #setViewType(int)}{@link #setViewType(int)}必
     * <p/>
     * 已重写方法覆盖原始方法
     *
     * @param position item的位置
     * @return position的item类型
     */
    @Override
    public int getItemViewType(int position) {
        // The value returned here is the viewType that onCreateViewHolder hands to
        // CommonViewHolder.get.
        return setViewType(position);
    }

    /**
     * 重写方法,根据itemView类型给item的控件赋值
     * <p/>
     * 重写方法,在重写方法内调用{@link #setConvertView(CommonViewHolder, int)}{@link #setConvertView(CommonViewHolder, int)},  必
     * <p/>
     * 已重写方法覆盖原始方法
     *
     * @param holder   与itemView绑定的ViewHolder对象
     * @param position itemView的位置
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns CommonViewHolder.
        CommonViewHolder commonViewHolder = (CommonViewHolder) holder;
        setConvertView(commonViewHolder, position);
    }

    /**
     * 重写方法, 获得ViewHolder对象
     * <p/>
     * 重写方法,在重写方法内调CommonViewHolder.get()方法, 必
     * <p/>
     * 已重写方法覆盖原始方法、
     *
     * @param parent   RecyclerView
     * @param viewType itemView类型
     */
    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return CommonViewHolder.get(mContext, parent, viewType);
    }

    /**
     * 重新给RecyclerView赋值
     */
    public void refresh(List<T> datas) {
        if (mDatas != datas) {
            mDatas.clear();
        }
        // The old list is emptied before it is replaced, so any other reference to that list is
        // left empty too.
        mDatas = datas;
        notifyDataSetChanged();
    }


    /**
     * 删除RecyclerView中的所有数据
     */
    public void removeAll() {
        int count = mDatas.size();
        mDatas.clear();
        notifyItemRangeRemoved(0, count);
    }

    /**
     * 删除RecyclerView中position位置的数据
     *
     * @param position 删除数据的位置
     */
    public void removeData(int position) {
        // When T is Integer, a call with an int argument resolves to this overload, not
        // removeData(T). Later rows move up by one.
        mDatas.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * 删除RecyclerView中特定数据
     *
     * @param t 删除的数据
     */
    public void removeData(T t) {
        // Only the first element equal to t is removed. The whole list is redrawn even when
        // nothing matched.
        mDatas.remove(t);
        notifyDataSetChanged();
    }


    /**
     * 根据position的位置返回itemView的类型
     * <p/>
     * 在{@link #getItemViewType(int)}中调用
     *
     * @param position item的位置
     * @return 返回itemView的类型
     */
    public abstract int setViewType(int position);

    /**
     * 根据itemView的类型给itemView控件赋值
     * <p/>
     * 在{@link #onBindViewHolder(RecyclerView.ViewHolder, int)}
     *
     * @param viewHolder ViewHolder对象
     * @param position   itemView的位置
     */
    public abstract void setConvertView(CommonViewHolder viewHolder, int position);

}
