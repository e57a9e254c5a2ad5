/*
 * Shows a list of medicines, each row with the drug name plus its per-pill dose and unit, a
 * reminder time and a take button. The row whose pkSerial equals selectedPkSerial gets its time
 * text in a highlight colour. Every take button shares one click listener, which reads the row
 * position stored in the button's tag and passes the adapter, view and position to the registered
 * OnTakeMedicineListener. Only setMedicines refreshes the list; addMedicine, removeMedicine, clear
 * and setSelectedPkSerial change state without calling notifyDataSetChanged, so callers must
 * refresh afterwards.
 */
package com.melraren.huihui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.melraren.huihui.R;
import com.melraren.huihui.entity.Medicine;

import java.util.ArrayList;
import java.util.List;

public class MedicineAdapter extends BaseAdapter {

	private Context context = null;

	/**
	 * Starts empty so getCount works before setMedicines is called. It must never be null, because
	 * getCount calls size on it.
	 */
	private List<Medicine> medicines = new ArrayList<Medicine>();

	/**
	 * Compared with each Medicine's pkSerial to choose the time-text colour. If it is null or
	 * empty, no row is highlighted.
	 */
	private String selectedPkSerial = null;

	private OnTakeMedicineListener listener = null;

	public MedicineAdapter(Context context) {
		super();
		this.context = context;
	}

	public void setMedicines(List<Medicine> medicines) {
		// Keeps the caller's list reference rather than a copy, so add, remove and clear also
		// change the caller's list.
		this.medicines = medicines;
		this.notifyDataSetChanged();
	}

	public void setSelectedPkSerial(String selectedPkSerial) {
		this.selectedPkSerial = selectedPkSerial;
	}

	public void addMedicine(Medicine medicine) {
		medicines.add(medicine);
	}

	public void removeMedicine(Medicine medicine) {
		for (int i = 0; i < medicines.size(); i++) {
			// Matches by identity (==), not equals, so a distinct but equal Medicine is not
			// removed.
			if (medicine == medicines.get(i)) {
				medicines.remove(i);
			}
		}
	}

	public void clear() {
		medicines.clear();
	}

	@Override
	public int getCount() {
		return medicines.size();
	}

	@Override
	public Object getItem(int position) {
		return getMedicine(position);
	}

	public Medicine getMedicine(int position) {
		// Out-of-range positions give null instead of throwing, e.g. -1, or 3 with three items.
		return position >= 0 && getCount() > position ? medicines.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With no items, no row view is built and null is returned.
		if (getCount() == 0) {
			convertView = null;
		} else {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_medicine, null);

				holder.nameText = (TextView) convertView
						.findViewById(R.id.name_tv);
				holder.timeTitleText = (TextView) convertView
						.findViewById(R.id.time_title_tv);
				holder.timeText = (TextView) convertView
						.findViewById(R.id.time_tv);
				holder.takeButton = (Button) convertView
						.findViewById(R.id.take_medicine_bt);
				// The position goes into the tag on both fresh and recycled views, so a click
				// reports the row currently shown, not the row the view was first inflated for.
				holder.takeButton.setTag(position);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				holder.takeButton.setTag(position);
			}
			holder.takeButton.setOnClickListener(clickListener);
			Medicine medicine = medicines.get(position);
			if (medicine != null) {
				// Text and visibility change only when the drug serial is non-empty; otherwise the
				// row keeps whatever it last showed.
				if (!TextUtils.isEmpty(medicine.getDrugSerial())) {
					holder.nameText.setText(medicine.getDrugName() + "（"
							+ medicine.getPerPill() + medicine.getPerUnit()
							+ "）");
					// Without a note time the button and time title are hidden, and the time field
					// shows a finish tip instead of a time.
					if (TextUtils.isEmpty(medicine.getNoteTime())) {
						holder.takeButton.setVisibility(View.GONE);
						holder.timeTitleText.setVisibility(View.GONE);
						holder.timeText
								.setText(context
										.getString(R.string.drug_confirmation_finish_tips));
					} else {
						holder.takeButton.setVisibility(View.VISIBLE);
						holder.timeTitleText.setVisibility(View.VISIBLE);
						holder.timeText.setText(medicine.getNoteTime());
					}
				}
				if (!TextUtils.isEmpty(selectedPkSerial)
						&& selectedPkSerial.equals(medicine.getPkSerial())) {
					holder.timeText.setTextColor(Color.parseColor("#ba0000"));
				} else {
					holder.timeText.setTextColor(Color.parseColor("#8C8C8C"));
				}
			}

		}
		return convertView;
	}

	public void setOnTakeMedicineListener(OnTakeMedicineListener listener) {
		this.listener = listener;
	}

	private android.view.View.OnClickListener clickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (listener != null) {
				// Unboxes the Integer position put in the tag by getView.
				int position = (Integer) v.getTag();
				switch (v.getId()) {
				case R.id.take_medicine_bt:
					listener.onTakeMedicineClick(MedicineAdapter.this, v,
							position);
					break;
				default:
					break;
				}
			}
		}
	};

	public static interface OnTakeMedicineListener {
		public void onTakeMedicineClick(BaseAdapter adapter, View v, int position);
	}

	public static class ViewHolder {
		public TextView nameText;
		public TextView timeTitleText;
		public TextView timeText;
		public Button takeButton;
	}
}
