package vdcs.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import vdcs.util.code.utilJSONArray;
import vdcs.util.code.utilJSONObject;

/** A list adapter over JSON rows: each row's view is inflated from layout and filled by renderView. */
public abstract class AppAdapterJ extends BaseAdapter {

	protected utilJSONArray objs;
	protected Context context;
	protected int layout;

	public AppAdapterJ(utilJSONArray objs, Context context, int layout) {
		this.objs = objs;
		this.context = context;
		this.layout = layout;
	}

	public abstract View renderView(int position, View convertView, ViewGroup parent, utilJSONObject obj);

	@Override
	public int getCount() {
		return objs == null ? 0 : objs.size();
	}

	@Override
	public utilJSONObject getItem(int position) {
		return objs.getJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layout, parent, false);
		}
		return renderView(position, convertView, parent, getItem(position));
	}

	/** Appends the rows (a page loaded for "load more"); the caller's array then holds all rows, so its changes show. */
	public void additems(utilJSONArray items) {
		items.addAll(0, objs);
		objs = items;
	}

	/** Replaces the rows; the array itself is kept, so the caller's changes to it show. */
	public void setData(utilJSONArray items) {
		objs = items;
	}
}
