/*
 * Shows a single-choice list of strings. The row at selectedIndex shows the selected image and
 * every other row shows the unchecked one. setItems replaces the list and refreshes it. addItem,
 * removeItem, clear and setSelectedIndex do not refresh, so callers must call
 * notifyDataSetChanged.
 */
package com.melraren.huihui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melraren.huihui.R;

import java.util.ArrayList;
import java.util.List;

public class RingModeAdapter extends BaseAdapter {

	private Context context = null;

	private List<String> items = new ArrayList<String>();

	/**
	 * Compared with each row position. A value outside 0..count-1 marks no row as selected.
	 */
	private int selectedIndex = 0;

	public RingModeAdapter(Context context, int selectedIndex) {
		super();
		this.context = context;
		this.selectedIndex = selectedIndex;
	}

	public void setItems(List<String> items) {
		this.items = items;
		this.notifyDataSetChanged();
	}

	public void addItem(String item) {
		items.add(item);
	}

	public void removeItem(String item) {
		for (int i = 0; i < items.size(); i++) {
			// Compares by identity (==). After a removal, i-- checks the element that moved into
			// slot i. For example, removing "a" from [a, a, b] empties slot 0, then checks it
			// again and removes the second "a".
			if (item == items.get(i)) {
				items.remove(i);
				i--;
			}
		}
	}

	public void clear() {
		items.clear();
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemText(position);
	}

	public String getItemText(int position) {
		// Returns null for out-of-range positions instead of throwing.
		return position >= 0 && getCount() > position ? items.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With no items, null is returned as the row view.
		if (getCount() == 0) {
			convertView = null;
		} else {
			RingModeViewHolder holder = null;
			if (convertView == null) {
				holder = new RingModeViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_ring_mode, null);
				holder.nameText = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.selectIcon = (ImageView) convertView
						.findViewById(R.id.iv_select);
				convertView.setTag(holder);
			} else {
				holder = (RingModeViewHolder) convertView.getTag();
			}

			String item = items.get(position);
			// Null or empty text shows as an empty string; other text is trimmed.
			if (!TextUtils.isEmpty(item)) {
				holder.nameText.setText(item.trim());
			} else {
				holder.nameText.setText("");
			}
			if (selectedIndex == position) {
				holder.selectIcon.setImageResource(R.drawable.btn_selected);
			} else {
				holder.selectIcon.setImageResource(R.drawable.btn_unchecked);
			}

		}
		return convertView;
	}

	public static class RingModeViewHolder {
		public TextView nameText;
		public ImageView selectIcon;
	}
}
