/*
 * Lists discover entries, each with a name, content text and a cover image. setDiscovers replaces
 * the list and notifies the view. addDiscover, removeDiscover and clear change the list without
 * notifying, so the caller must call notifyDataSetChanged afterwards. getView fills each row
 * through a view holder and loads the cover with Glide from a URL built from the entry's ID.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melraren.huihui.R;
import com.melraren.huihui.config.AppConstants;
import com.melraren.huihui.entity.Discover;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现列表适配器
 */
public class DiscoverAdapter extends BaseAdapter {

    private Context context = null;
    private List<Discover> discovers = new ArrayList<Discover>();

    public DiscoverAdapter(Context context) {
        this.context = context;
    }

    public void setDiscovers(List<Discover> discovers) {
        // The caller's list is kept, not copied, so later changes made to it by either side show
        // up in both.
        this.discovers = discovers;
        this.notifyDataSetChanged();
    }

    public void addDiscover(Discover discover) {
        discovers.add(discover);
    }

    public void removeDiscover(Discover discover) {
        for (int i = 0; i < discovers.size(); i++) {
            // Entries are matched by reference identity, not by equals.
            if (discover == discovers.get(i)) {
                discovers.remove(i);
            }
        }
    }

    public void clear() {
        discovers.clear();
    }

    @Override
    public int getCount() {
        return discovers.size();
    }

    public Discover getDiscover(int position) {
        if (position >= 0 && getCount() > position) {
            return discovers.get(position);
        } else {
            return null;
        }
    }

    @Override
    public Object getItem(int position) {
        return getDiscover(position);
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
                view = LayoutInflater.from(this.context).inflate(R.layout.item_discover, null);

                holder.nameView = (TextView) view.findViewById(R.id.tv_name);
                holder.contentView = (TextView) view.findViewById(R.id.tv_content);
                holder.imageView = (ImageView) view.findViewById(R.id.img_iv);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            Discover discover = discovers.get(position);

            if (discover != null) {
                // The name is trimmed before display. A null or empty name or content skips
                // setText, leaving the previous text on a recycled row.
                if (!TextUtils.isEmpty(discover.getName())) {
                    holder.nameView.setText(discover.getName().trim());
                }

                if (!TextUtils.isEmpty(discover.getContent())) {
                    holder.contentView.setText(discover.getContent());
                }

                // The cover URL is BASE_URL followed by images/tipspic/cover/, the ID and .png. An
                // entry with ID 12 loads BASE_URL + "images/tipspic/cover/12.png".
                String url = AppConstants.BASE_URL + "images/tipspic/cover/" + discover.getId() + ".png";
                // DiskCacheStrategy.ALL makes Glide cache both the downloaded original and the
                // resized result on disk, so scrolling back reuses them.
                Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.imageView);
            }
        }

        return view;
    }

    public static class ViewHolder {
        public TextView nameView;
        public TextView contentView;
        public ImageView imageView;
    }
}
