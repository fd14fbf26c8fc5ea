// Stand-in for a customer-service chat SDK (outside code; see README): a bare chat screen that
// shows whom it serves.
package com.sobot.chat;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class SobotChatActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setText("客服会话：" + getIntent().getStringExtra("uid"));
        setContentView(textView);
    }
}
