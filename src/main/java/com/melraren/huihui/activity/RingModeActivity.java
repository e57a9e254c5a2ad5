/*
 * Lets the user choose one of five ring types and previews each one as it is tapped. The current
 * choice is read from AppSettings.getRingType into selectedRing, and RingModeAdapter marks it. A
 * tap plays the asset named after its position and saves it at once; the OK button saves again and
 * closes, while cancel only closes, so a tapped choice stays saved. Playback is stopped in
 * onDestroy.
 */
package com.melraren.huihui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melraren.huihui.R;
import com.melraren.huihui.adapter.RingModeAdapter;
import com.melraren.huihui.config.AppSettings;
import com.melraren.huihui.util.AudioPlayer;

import java.util.ArrayList;
import java.util.List;

public class RingModeActivity extends BaseActivity {
    private ListView ringListView;
    private RingModeAdapter ringAdapter;

    private List<String> ringNames = new ArrayList<>();

    /**
     * -1 stands for no choice; the OK button and the tap handler save only when it is not -1.
     */
    private int selectedRing = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AudioPlayer.stop();
    }

    private void initData() {

        ringNames.add(getString(R.string.ring_mode_1));
        ringNames.add(getString(R.string.ring_mode_2));
        ringNames.add(getString(R.string.ring_mode_3));
        ringNames.add(getString(R.string.ring_mode_4));
        ringNames.add(getString(R.string.ring_mode_5));

        selectedRing = AppSettings.getRingType();
    }
    private void initViews(){
        setContentView(R.layout.activity_ringmode);

        findViewById(R.id.cancel_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.ok_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedRing != -1) {
                    AppSettings.setRingType(selectedRing);
                }
                finish();
            }
        });

        ringListView = (ListView) findViewById(R.id.list_rings);
        // The adapter gets the stored index, so the saved ring is marked when the list opens.
        ringAdapter = new RingModeAdapter(this, selectedRing);
        ringListView.setAdapter(ringAdapter);
        ringListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedRing = position;
                ringAdapter.setSelectedIndex(selectedRing);
                // notifyDataSetChanged redraws the rows, so the mark moves to the tapped ring.
                ringAdapter.notifyDataSetChanged();
                // Preview the chosen ring
                AudioPlayer.playAsset(getActivity(),selectedRing+".wav", 20*23);
                if (selectedRing != -1) {
                    AppSettings.setRingType(selectedRing);
                }
            }
        });
        ringAdapter.setItems(ringNames);
    }
}
