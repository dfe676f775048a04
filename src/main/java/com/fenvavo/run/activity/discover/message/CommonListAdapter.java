/*
 * A generic base adapter for swipe-delete lists that holds a caller's list and item layout and
 * leaves the binding of each row to subclasses. Each row request gets a SimpleViewHolder for the
 * recycled view and lets convert fill it. The holder's view is then returned wrapped in a
 * ReusableView. The field holds the list that the caller passed in, so callers change that list
 * and then call notifyDataSetChanged.
 */
package com.fenvavo.run.activity.discover.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvavo.run.adapter.SimpleViewHolder;

import io.chgocn.plug.view.listviewswipedelete.BaseSwipeListAdapter;
import io.chgocn.plug.view.listviewswipedelete.ReusableView;

import java.util.List;

public abstract class CommonListAdapter<T> extends BaseSwipeListAdapter {
	protected Context context;
	protected int itemLayoutId;
	protected List<T> items;
	protected LayoutInflater inflater;
	
	public CommonListAdapter(Context context,int itemLayoutId,List<T> items) {
		this.context = context;
		this.items = items;
		this.inflater = LayoutInflater.from(context);
		this.itemLayoutId = itemLayoutId;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are plain positions, so removing an earlier item changes the id of every later
		// row.
		return position;
	}

	@Override
	public ReusableView getViewAndReusable(int position, View convertView,
			ViewGroup parent) {
		
		SimpleViewHolder holder = SimpleViewHolder.get(this.context,
                convertView, parent, this.itemLayoutId, position);
        convert(holder, position);
        return new ReusableView(holder.getConvertView(), true);
	}
	
	/**
	 * Called for every row request, including recycled views. Implementations read items at
	 * position and must set every view they use, because a recycled row still shows the values of
	 * its last item.
	 */
	public abstract void convert(SimpleViewHolder holder, int position);
	
	public List<T> getDatas(){
		return items;
	}
	
}
