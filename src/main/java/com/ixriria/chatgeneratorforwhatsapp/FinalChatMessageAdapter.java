/*
 * Renders the same kind of ChatMessage list as ChatMessageAdapter, but with the "final" layouts
 * and no trash buttons, so rows only display messages and never change the list. The view type
 * comes from the sender's ordinal. getView picks a first or more layout at inflation from the
 * previous message's sender, and on recycled rows only swaps the balloon background. Outgoing rows
 * also show a single or double tick based on the message status.
 */
package com.ixriria.chatgeneratorforwhatsapp;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixriria.chatgeneratorforwhatsapp.model.ChatMessage;
import com.ixriria.chatgeneratorforwhatsapp.model.MessageSender;
import com.ixriria.chatgeneratorforwhatsapp.model.MessageStatus;
import com.ixriria.chatgeneratorforwhatsapp.widgets.EmojiFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class FinalChatMessageAdapter extends BaseAdapter {

    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    /**
     * Screen width in pixels, taken once at construction and used for the 70% text width cap.
     */
    int screenWidth = 0;
    private ArrayList<ChatMessage> messages;
    private Context context;

    /**
     * The display metrics are read only here, so a later change in width is not picked up.
     */
    public FinalChatMessageAdapter(ArrayList<ChatMessage> messages, Context context) {
        this.messages = messages;
        this.context = context;

        //Get screen dimensions
        WindowManager windowManager = (WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position and does not follow a message if the list is reordered.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The ordinal must stay within the 2 types from getViewTypeCount so a recycled view always
        // has the matching holder class in its tag.
        return messages.get(position).getSender().ordinal();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ChatMessage message = messages.get(position);
        FinalIncomingHolder holder;
        FinalOutgoingHolder userHolder;
        if (message.getSender() == MessageSender.SELF) {
            View messageView;
            if (convertView == null) {
                // Example: with senders OTHER, SELF, SELF, position 1 follows OTHER and gets the
                // first layout, while position 2 gets the more layout.
                if (position == 0 || messages.size() <= 1 || messages.get(position - 1).getSender() == MessageSender.OTHER)
                    messageView = LayoutInflater.from(context).inflate(R.layout.chat_user1_item_final_first_message, null, false);
                else
                    messageView = LayoutInflater.from(context).inflate(R.layout.chat_user1_item_final_more_message, null, false);
                holder = new FinalIncomingHolder();
                holder.messageText = (TextView) messageView.findViewById(R.id.message_text);
                holder.timeText = (TextView) messageView.findViewById(R.id.time_text);
                // Example: on a 720 px wide screen, the text may grow to (int)(720 * 0.7) = 504
                // px.
                holder.messageText.setMaxWidth((int) (screenWidth * 0.7f));
                messageView.setTag(holder);
                convertView = messageView;
            } else {
                // On reuse, the holder is taken from the tag and only the balloon background is
                // recomputed. These holders keep no message because nothing acts on a row after
                // binding.
                holder = (FinalIncomingHolder) convertView.getTag();
                messageView = convertView;


                RelativeLayout l = (RelativeLayout) messageView.findViewById(R.id.messageLayout);

                if (position == 0 || messages.size() <= 1 || messages.get(position - 1).getSender() == MessageSender.OTHER)
                    l.setBackgroundResource(R.drawable.balloon_incoming_normal);
                else
                    l.setBackgroundResource(R.drawable.balloon_incoming_normal_ext);

            }
            // The text is passed through EmojiFormatter with this view's font metrics and a 16 dp
            // size in pixels.
            holder.messageText.setText(EmojiFormatter.format(message.getText(), holder.messageText.getPaint().getFontMetricsInt(), AndroidUtilities.dp(16.0f)));
            holder.timeText.setText(message.getTime());
        } else if (message.getSender() == MessageSender.OTHER) {
            View userView;
            if (convertView == null) {
                // An OTHER message opens a group at position 0 or right after a SELF message.
                if (position == 0 || messages.size() <= 1 || messages.get(position - 1).getSender() == MessageSender.SELF)
                    userView = LayoutInflater.from(context).inflate(R.layout.chat_user2_item_final_first_message, null, false);
                else
                    userView = LayoutInflater.from(context).inflate(R.layout.chat_user2_item_final_more_message, null, false);
                userHolder = new FinalOutgoingHolder();
                userHolder.messageText = (TextView) userView.findViewById(R.id.message_text);
                userHolder.timeText = (TextView) userView.findViewById(R.id.time_text);
                userHolder.statusImage = (ImageView) userView.findViewById(R.id.user_reply_status);
                userView.setTag(userHolder);
                convertView = userView;

            } else {
                userHolder = (FinalOutgoingHolder) convertView.getTag();
                userView = convertView;
                RelativeLayout l = (RelativeLayout) userView.findViewById(R.id.messageLayout);

                if (position == 0 || messages.size() <= 1 || messages.get(position - 1).getSender() == MessageSender.SELF)
                    l.setBackgroundResource(R.drawable.balloon_outgoing_normal);
                else
                    l.setBackgroundResource(R.drawable.balloon_outgoing_normal_ext);

            }
            userHolder.messageText.setText(EmojiFormatter.format(message.getText(), userHolder.messageText.getPaint().getFontMetricsInt(), AndroidUtilities.dp(16.0f)));
            userHolder.timeText.setText(message.getTime());
            // Statuses other than DELIVERED and SENT leave the tick image untouched.
            if (message.getStatus() == MessageStatus.DELIVERED) {
                userHolder.statusImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_double_tick));
            } else if (message.getStatus() == MessageStatus.SENT) {
                userHolder.statusImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_single_tick));
            }
        } else {
            // A sender outside SELF and OTHER produces no row view.
            return null;
        }
        return convertView;
    }

    private class FinalIncomingHolder {

        public TextView messageText;
        public TextView timeText;
    }

    private class FinalOutgoingHolder {

        public ImageView statusImage;
        public TextView messageText;
        public TextView timeText;
    }
}
