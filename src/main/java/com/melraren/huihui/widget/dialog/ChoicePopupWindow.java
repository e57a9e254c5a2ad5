/*
 * A bottom chooser built on PopupWindow, inflated from layout_choice: a title, a list of strings
 * and a cancel row. An ArrayAdapter that setItems refills backs the list, so the same window can
 * be shown again with a new title and new items. A tap reports the row's index and closes the
 * popup; cancel closes it without a report.
 */
package com.melraren.huihui.widget.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melraren.huihui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom popup with a title and a list of choices; a tap hands the item's index to the listener
 * and closes it.
 */
public class ChoicePopupWindow extends PopupWindow {
    private TextView titleTv;
    private ArrayAdapter<String> adapter;
    /**
     * May be null, and a tap then only closes the popup.
     */
    private OnChoiceSelectedListener listener;

    public ChoicePopupWindow(Activity activity, String title, List<String> items) {
        super(activity);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.layout_choice, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, so the popup takes key events and back can close it.
        setFocusable(true);
        setAnimationStyle(R.style.AnimBottom);
        // A background is set so that a touch outside the popup, or back, dismisses it.
        setBackgroundDrawable(new ColorDrawable(0xB0000000));

        titleTv = (TextView) contentView.findViewById(R.id.title_tv);
        contentView.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The adapter starts with its own empty list, so clear and addAll never change the list
        // the caller passed in.
        adapter = new ArrayAdapter<String>(activity, R.layout.item_choice, R.id.name, new ArrayList<String>());
        ListView listView = (ListView) contentView.findViewById(R.id.list_lv);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // position is the index in the adapter, which is the order of the list last
                    // given to setItems.
                    listener.onItemSelected(position);
                }
                dismiss();
            }
        });
        // Called last, after titleTv and adapter exist, because both setters use them.
        setTitle(title);
        setItems(items);
    }

    public void setTitle(String title) {
        titleTv.setText(title);
    }

    public void setItems(List<String> items) {
        adapter.clear();
        // addAll notifies the list view, so the new choices appear at once.
        adapter.addAll(items);
    }

    public void setOnItemSelectedListener(OnChoiceSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnChoiceSelectedListener {
        void onItemSelected(int index);
    }
}
