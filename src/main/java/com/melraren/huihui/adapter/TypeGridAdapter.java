/*
 * Shows category names in a grid and highlights the cell at selectedPosition. setTypes keeps the
 * caller's list and notifies the view. addType, clear and setSelectedPosition change state without
 * notifying, so the grid redraws only after a notifyDataSetChanged call. Each bind sets the text,
 * the text color and the marker visibility explicitly, so recycled cells carry none of these over.
 */
package com.melraren.huihui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melraren.huihui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现类别九宫格适配器
 */
public class TypeGridAdapter extends BaseAdapter {

    private Context context = null;
    private List<String> types = new ArrayList<String>();
    /**
     * Starts at 0, so the first cell is highlighted until changed. A position past the end
     * highlights no cell.
     */
    private int selectedPosition = 0;

    public TypeGridAdapter(Context context) {
        this.context = context;
    }

    public void setTypes(List<String> types) {
        this.types = types;
        this.notifyDataSetChanged();
    }

    public void addType(String type) {
        types.add(type);
    }

    public void clear() {
        types.clear();
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return types.size();
    }

    public String getType(int position) {
        if (position >= 0 && getCount() > position) {
            return types.get(position);
        } else {
            return null;
        }
    }

    @Override
    public Object getItem(int position) {
        return getType(position);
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
                view = LayoutInflater.from(this.context).inflate(R.layout.item_discover_type_grid, null);

                holder.typeView = (TextView) view.findViewById(R.id.tv_type);
                holder.selectView = view.findViewById(R.id.v_type_select);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            String type = types.get(position);

            // A null or empty type displays as blank text, so a recycled cell never keeps an old
            // label.
            if (!TextUtils.isEmpty(type)) {
                holder.typeView.setText(type.trim());
            } else {
                holder.typeView.setText("");
            }

            if (selectedPosition == position) {
                // The selected cell's color is resolved from resources on each bind, while the
                // other cells use a fixed color literal.
                holder.typeView.setTextColor(context.getResources().getColor(R.color.colorAppKey));
                holder.selectView.setVisibility(View.VISIBLE);
            } else {
                holder.typeView.setTextColor(0xff555555);
                // Hiding with GONE rather than INVISIBLE frees the marker's layout space in
                // unselected cells.
                holder.selectView.setVisibility(View.GONE);
            }
        }

        return view;
    }

    public static class ViewHolder {
        public TextView typeView;
        public View selectView;
    }
}
