/*
 * Shows members in rows that swipe open to reveal a delete button, built on BaseSwipeAdapter.
 * generateView inflates each row, and fillValues binds the name, head image and a right-hand arrow
 * and wires the delete button. Pressing delete closes the row and then passes its position to the
 * OnDeleteListener. Each time a row's swipe closes, the current time goes into lastSwipeTime,
 * which callers can read or overwrite.
 */
package com.melraren.huihui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.SimpleSwipeListener;
import com.melraren.huihui.R;
import com.melraren.huihui.entity.MemberBean;
import com.melraren.huihui.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class MemberSwipeAdapter extends com.daimajia.swipe.adapters.BaseSwipeAdapter {

	private Context context = null;

	/**
	 * Milliseconds of the last call to the swipe listener's onClose callback. Stays 0 until one fires.
	 */
	private long lastSwipeTime = 0;

	/**
	 * setMembers copies into this list, so later changes to the caller's list do not reach the
	 * adapter. A null argument throws in addAll.
	 */
	List<MemberBean> members = new ArrayList<MemberBean>();

	private OnDeleteListener deleteListener = null;

	public MemberSwipeAdapter(Context context) {
		super();
		this.context = context;
	}

	public long getLastSwipeTime() {
		return lastSwipeTime;
	}

	public void setLastSwipeTime(long lastSwipeTime) {
		this.lastSwipeTime = lastSwipeTime;
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		// Every position uses the same id; fillValues finds each row's SwipeLayout with it.
		return R.id.swipe;
	}

	public void setMembers(List<MemberBean> memberList) {
		members.clear();
		members.addAll(memberList);
		notifyDataSetChanged();
	}

	public void clear() {
		members.clear();
		notifyDataSetChanged();
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.item_member, null);
	}

	@Override
	public void fillValues(final int position, final View view) {

		if (view != null) {
			SwipeLayout swipeLayout = (SwipeLayout) view
					.findViewById(getSwipeLayoutResourceId(position));
			swipeLayout.addSwipeListener(new SimpleSwipeListener() {
				@Override
				public void onOpen(SwipeLayout layout) {

				}

				@Override
				public void onClose(SwipeLayout layout) {
					super.onClose(layout);
					// Wall-clock milliseconds at the moment the row finished closing.
					lastSwipeTime = System.currentTimeMillis();
				}
			});
			swipeLayout
					.setOnDoubleClickListener(new SwipeLayout.DoubleClickListener() {
						@Override
						public void onDoubleClick(SwipeLayout sl, boolean surface) {
						}
					});

			view.findViewById(R.id.delete).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The row is closed before the listener is told, so it does not stay
							// open showing the delete button.
							swipeLayout.close();
							if (deleteListener != null) {
								deleteListener.onDeleteClick(position);
							}
						}
					});

			// No bounds check, so an out-of-range position throws from List.get.
			MemberBean bean = getMember(position);
			((TextView) view.findViewById(R.id.iv_member_name)).setText(bean
					.getMemberName());
			ImageView memericon = (ImageView) view.findViewById(R.id.iv_top);
			CommonUtils.loadHeadImage(context, bean.getPicUrl(), memericon);

			Drawable arrowDrawable = context.getResources().getDrawable(
					R.drawable.btn_arrow);
			// setCompoundDrawables draws a drawable at its current bounds, so they are set to its
			// minimum size first; without this the arrow would not show.
			arrowDrawable.setBounds(0, 0, arrowDrawable.getMinimumWidth(), arrowDrawable.getMinimumHeight());
			// Same view as the name set above; the arrow goes to the right of the name.
			TextView tvXuanze = (TextView) view
					.findViewById(R.id.iv_member_name);
			tvXuanze.setCompoundDrawables(null, null, arrowDrawable, null);

		}
	}

	public void setOnDeleteListener(OnDeleteListener listener) {
		this.deleteListener = listener;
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
		return members.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public static interface OnDeleteListener {
		public void onDeleteClick(int position);
	}
}
