package com.symeza.fairytales.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.symeza.fairytales.entity.Details;
import com.symeza.peiqitales.R;

import java.util.List;

/**
 * The book grid: one cell a book, showing its name.
 */
public class MyAdapter extends BaseAdapter {

	Context context;
	List<Details> list;

	public MyAdapter(Context context, List<Details> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.grid_item, parent, false);
		}
		((TextView) convertView).setText(list.get(position).getBookName());
		return convertView;
	}
}
