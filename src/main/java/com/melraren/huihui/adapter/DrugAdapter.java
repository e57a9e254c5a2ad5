/*
 * Lists drugs, each row with a name, a select marker and a rewrite button, and tracks one selected
 * position and an optional rewrite callback. Each row's rewrite image carries its current position
 * as a tag. A single shared click listener reads that tag to tell OnRewriteListener which row was
 * tapped. selectable toggles the marker's visibility, and selectedPosition chooses its image.
 * Those setters, like addDrug, removeDrug and clear, do not notify the list, so the caller must
 * call notifyDataSetChanged to show the change.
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
import com.melraren.huihui.entity.Drug;

import java.util.ArrayList;
import java.util.List;

/**
 * 药品列表适配器
 */
public class DrugAdapter extends BaseAdapter {

    private Context context = null;
    private List<Drug> drugs = new ArrayList<Drug>();
    /**
     * Defaults to the first row. Nothing keeps it within the list size, and a value outside it
     * simply marks no row.
     */
    private int selectedPosition = 0;
    private boolean selectable = true;

    private OnRewriteListener listener = null;
    /**
     * One listener instance is shared by all rows. It relies on each rewrite view's tag holding an
     * Integer position, and it ignores clicks when no listener is registered.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The tag must be an Integer. getView sets it on every bind, so it tracks the
                // row's current position.
                int position = (Integer) v.getTag();

                switch (v.getId()) {
                    case R.id.rewrite_iv:
                        listener.onRewriteClick(DrugAdapter.this, v, position);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    public DrugAdapter(Context context) {
        this.context = context;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setDrugs(List<Drug> drugs) {
        this.drugs = drugs;
        this.notifyDataSetChanged();
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void addDrug(Drug drug) {
        drugs.add(drug);
    }

    /**
     * Matching is by reference. After each removal the index steps back, so the element shifted
     * into slot i is checked too and every copy of the same object is removed. Example: removing a
     * from [a, a, b] removes at i=0, i becomes -1 then 0, removes again and leaves [b].
     */
    public void removeDrug(Drug drug) {
        for (int i = 0; i < drugs.size(); i++) {
            if (drug == drugs.get(i)) {
                drugs.remove(i);
                i--;
            }
        }
    }

    public void clear() {
        drugs.clear();
    }

    @Override
    public int getCount() {
        return drugs.size();
    }

    public Drug getDrug(int position) {
        if (position >= 0 && getCount() > position) {
            return drugs.get(position);
        } else {
            return null;
        }
    }

    @Override
    public Object getItem(int position) {
        return getDrug(position);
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
                view = LayoutInflater.from(this.context).inflate(R.layout.item_drug, null);

                holder.nameView = (TextView) view.findViewById(R.id.name_tv);
                holder.rewriteView = (ImageView) view.findViewById(R.id.rewrite_iv);
                holder.selectView = (ImageView) view.findViewById(R.id.select_iv);

                holder.rewriteView.setTag(position);
                holder.rewriteView.setOnClickListener(onClickListener);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();

                // A recycled row's tag is reset to the new position, so a rewrite tap reports the
                // row now shown rather than the one the view was first built for.
                holder.rewriteView.setTag(position);
            }

            if (selectable) {
                holder.selectView.setVisibility(View.VISIBLE);
            } else {
                holder.selectView.setVisibility(View.GONE);
            }

            Drug drug = drugs.get(position);

            // An empty drug name clears a recycled row's previous name.
            if (!TextUtils.isEmpty(drug.getDrugName())) {
                holder.nameView.setText(drug.getDrugName());
            } else {
                holder.nameView.setText("");
            }

            if (selectedPosition == position) {
                holder.selectView.setImageResource(R.drawable.btn_selected);
            } else {
                holder.selectView.setImageResource(R.drawable.btn_unchecked);
            }
        }

        return view;
    }

    public void setRewriteListener(OnRewriteListener listener) {
        this.listener = listener;
    }

    public static class ViewHolder {
        public TextView nameView;
        public ImageView rewriteView;
        public ImageView selectView;
    }

    public interface OnRewriteListener {
        /**
         * @param adapter
         * 当前适配器对象
         * @param view
         * 当前选项对象
         * @param position
         * 当前选项位置序号
         */
        void onRewriteClick(BaseAdapter adapter, View view, int position);
    }
}
