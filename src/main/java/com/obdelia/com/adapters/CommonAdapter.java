/*
 * Leaves row creation and reuse to ViewHolder.get and binding to the subclass's convert, so a
 * subclass supplies only a layout id and convert. Until SetData is called, or after it is given
 * null, the adapter holds an empty list and shows no rows.
 */
package com.obdelia.com.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obdelia.com.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用列表适配器：每行用同一个布局，子类在convert里把一条数据填进ViewHolder。
 * SetData保存传入的列表本身，调用方往该列表追加数据后notifyDataSetChanged即可。
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

	protected final Context context;
	private final int layoutId;
	private List<T> data = new ArrayList<T>();

	public CommonAdapter(Context context, int layoutId) {
		this.context = context;
		this.layoutId = layoutId;
	}

	public void SetData(List<T> data) {
		this.data = data == null ? new ArrayList<T>() : data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(context, convertView, parent, layoutId, position);
		convert(holder, getItem(position));
		// The holder's root view is returned, whether it was inflated or recycled.
		return holder.getConvertView();
	}

	public abstract void convert(ViewHolder helper, T item);
}
