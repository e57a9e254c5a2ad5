/*
 * Shows a list of country names and filters them by case-insensitive substring. setItems fills
 * both the full source list and the displayed list. The filter scans the source list on a worker
 * thread, and publishResults swaps the displayed list for the result. getCount, getItem and
 * getView therefore read the filtered list, while the source list stays intact.
 */
package com.melraren.huihui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.melraren.huihui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 国家列表适配器
 */
public class CountryAdapter extends BaseAdapter implements Filterable {

	private CountryFilter filter;
	private Context context = null;
	/**
	 * Replaced wholesale by each filter result, so it may be a different list object from the one
	 * setItems filled.
	 */
	private List<String> displayedItems = new ArrayList<String>();//数据显示
	private List<String> allItems = new ArrayList<String>();//数据源

	public CountryAdapter(Context context) {
		this.context = context;
	}
	
	public void setItems(List<String> items) {
		displayedItems.clear();
		allItems.clear();

		displayedItems.addAll(items);
		allItems.addAll(items);

		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return displayedItems.size();
	}
	
	@Override
	public Object getItem(int position) {
		return getItemText(position);
	}

	public String getItemText(int position) {
		// Out-of-range positions, including negative ones, yield null rather than throwing.
		if (position >= 0 && getCount() > position) {
			return displayedItems.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		if (getCount() == 0) {
			view = null;
		} else {
			ViewHolder holder;
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(this.context).inflate(R.layout.item_country, null);

				holder.nameView = (TextView) view.findViewById(R.id.tv_name);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			String item = displayedItems.get(position);

			// A null or empty name skips setText, so a recycled row keeps whatever text it showed
			// before.
			if (!TextUtils.isEmpty(item)) {
				holder.nameView.setText(item.trim());
			}
		}
		return view;
	}

	public static class ViewHolder {
		public TextView nameView;
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new CountryFilter();
		}
		return filter;
	}
	
	class CountryFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			List<String> list = new ArrayList<String>();
			// Both the query and each item are lower-cased, so matching ignores case. For example,
			// the query " Fr " becomes "fr" and matches both "France" and "Africa".
			String filterString = constraint.toString().trim().toLowerCase();
			if (TextUtils.isEmpty(filterString)) {
				// copy, so the displayed list never shares the source list
				list = new ArrayList<String>(allItems);
			} else {
				for (String s : allItems) {
					if (-1 != s.toLowerCase().indexOf(filterString)) {
						list.add(s);
					}
				}
			}

			results.values = list;
			results.count = list.size();

			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			displayedItems = (List<String>) results.values;
			// An empty result calls notifyDataSetInvalidated instead, which signals that the list
			// has no valid data.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}
}
