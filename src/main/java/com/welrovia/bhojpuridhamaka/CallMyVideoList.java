/*
 * Lists clips and starts the player for the tapped one. The choice reaches the player through the
 * static Config.playwebvideo rather than through the intent. So the field must be written before
 * startActivity, and WebPlayActivity reads it when it is created.
 */
package com.welrovia.bhojpuridhamaka;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class CallMyVideoList extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_my_video_list);

        // Row n (counted from 1) plays WebPlayActivity's clip n.
        ListView list = findViewById(R.id.list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter position counts from 0, so the seventh row (position 6) stores 7.
                Config.playwebvideo = position + 1;
                startActivity(new Intent(CallMyVideoList.this, WebPlayActivity.class));
            }
        });
    }
}
