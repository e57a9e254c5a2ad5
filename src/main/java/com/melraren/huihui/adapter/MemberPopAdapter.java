/*
 * Fills a popup list of members. Each row shows either an "add member" layout or a member's name
 * and head image, which CommonUtils.loadHeadImage loads. The name is coloured blue when its
 * pkSerial equals selectedPkSerial, otherwise white. Only the first row shows the right-hand icon.
 * A click on any row sends its position to the OnItemClickListener. setSelectedPkSerial does not
 * refresh the list by itself.
 */
package com.melraren.huihui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melraren.huihui.R;
import com.melraren.huihui.entity.MemberBean;
import com.melraren.huihui.util.CommonUtils;

import java.util.List;

public class MemberPopAdapter extends BaseAdapter {

	private List<MemberBean> members;
	private Context context;
	private String selectedPkSerial;
	private OnItemClickListener listener;

	public MemberPopAdapter(Context context, List<MemberBean> members,
			String selectedPkSerial) {
		// Stores the caller's list reference. It must be non-null, since getCount calls size on
		// it.
		this.members = members;
		this.context = context;
		this.selectedPkSerial = selectedPkSerial;
	}

	public void setMembers(List<MemberBean> members) {
		this.members = members;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return members.size();
	}

	@Override
	public Object getItem(int position) {
		return getMember(position);
	}

	public MemberBean getMember(int position) {
		// No bounds check, so an out-of-range position throws from List.get.
		return members.get(position);
	}

	public void setSelectedPkSerial(String selectedPkSerial) {
		this.selectedPkSerial = selectedPkSerial;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		PopViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_pop_winow, null);
			holder = new PopViewHolder();
			holder.titleText = (TextView) convertView
					.findViewById(R.id.pop_title);
			holder.rightIcon = (ImageView) convertView
					.findViewById(R.id.iv_right);
			holder.headIcon = (ImageView) convertView
					.findViewById(R.id.iv_heads);
			holder.addItemLayout = (LinearLayout) convertView.findViewById(R.id.lv_add_item);
			holder.popItemLayout = (LinearLayout) convertView.findViewById(R.id.lv_pop_item);
			convertView.setTag(holder);
		} else {
			holder = (PopViewHolder) convertView.getTag();
		}
		// Other rows use INVISIBLE rather than GONE, so the icon's space is kept and the rows stay
		// aligned.
		if (position == 0) {
			holder.rightIcon.setVisibility(View.VISIBLE);
		} else {
			holder.rightIcon.setVisibility(View.INVISIBLE);
		}
		MemberBean bean = members.get(position);
		// For the add-member row the name, colour and image are left as they were, because only
		// the member layout shows them.
		if (bean.isAddMember()) {
		    holder.addItemLayout.setVisibility(View.VISIBLE);
		    holder.popItemLayout.setVisibility(View.GONE);
		} else {
		    holder.addItemLayout.setVisibility(View.GONE);
		    holder.popItemLayout.setVisibility(View.VISIBLE);
    		// selectedPkSerial must be non-null here, or every member row throws.
    		if (selectedPkSerial.equals(bean.getPkSerial())) {
    			holder.titleText.setTextColor(context.getResources().getColor(
    					R.color.text_color_blue));
    		} else {
    			holder.titleText.setTextColor(context.getResources().getColor(
    					R.color.text_color_white));
    		}
    		holder.titleText.setText(bean.getMemberName());
    		CommonUtils.loadHeadImage(context, bean.getPicUrl(), holder.headIcon);
		}
		// A new listener is set on each bind and captures the final position, so a recycled view
		// reports its current row. The listener field is read at click time, so a listener set
		// after binding still receives clicks.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(position);
				}
			}
		});
		return convertView;
	}

	class PopViewHolder {
		private TextView titleText = null;
		private ImageView rightIcon = null;
		private ImageView headIcon = null;
		private LinearLayout addItemLayout = null;
		private LinearLayout popItemLayout = null;
	}

	public static interface OnItemClickListener {
		public void onItemClick(int position);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}
}
