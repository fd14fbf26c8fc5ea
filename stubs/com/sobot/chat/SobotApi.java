// Stand-in for a customer-service chat SDK (outside code; see README): it opens a bare chat screen.
package com.sobot.chat;

import android.content.Context;
import android.content.Intent;

import com.sobot.chat.api.model.Information;

public class SobotApi {
    public static void startSobotChat(Context context, Information info) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, SobotChatActivity.class);
        intent.putExtra("uid", info.getUid());
        context.startActivity(intent);
    }
}
