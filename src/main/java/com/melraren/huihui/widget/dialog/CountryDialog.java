/*
 * A country picker dialog. onCreate fills a CountryAdapter from the country_names array, a search
 * box filters it as the user types, and a tap splits the chosen entry into name and dialling code
 * for the listener. The views and the adapter exist only after onCreate, which runs on the first
 * show.
 */
package com.melraren.huihui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.melraren.huihui.R;
import com.melraren.huihui.adapter.CountryAdapter;

import java.util.Arrays;

/**
 * Searchable country list. Each R.array.country_names item is "name +code"; a tap hands the name
 * and the dialling code (digits only) to the listener and closes the dialog.
 */
public class CountryDialog extends Dialog {

    private CountryAdapter adapter;
    /**
     * May stay null, and a tap then only closes the dialog.
     */
    private OnCountrySelectedListener listener;

    public CountryDialog(Context context) {
        super(context, R.style.select_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_country);
        adapter = new CountryAdapter(getContext());
        adapter.setItems(Arrays.asList(getContext().getResources().getStringArray(R.array.country_names)));
        ListView list = (ListView) findViewById(R.id.list_country);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is the tapped row as the list shows it, and the text is read from the
                // adapter at that same position.
                String item = adapter.getItemText(position);
                // The split is at the last '+'. For example, "China +86" gives "China" and "86".
                // An entry without '+' gives -1 here, and the substring calls then throw.
                int plus = item.lastIndexOf('+');
                if (listener != null) {
                    listener.onCountrySelected(position, item.substring(0, plus).trim(), item.substring(plus + 1).trim());
                }
                dismiss();
            }
        });
        ((EditText) findViewById(R.id.country_et)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change filters again on the whole text typed so far. Filter.filter works in
                // the background and updates the list when it is done.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setOnCountrySelectedListener(OnCountrySelectedListener listener) {
        this.listener = listener;
    }

    public interface OnCountrySelectedListener {
        void onCountrySelected(int position, String country, String code);
    }
}
