/*
 * Turns a shared list of ChatMessage objects into chat bubble rows for a list, using one of two
 * holder types depending on the sender. When a row is first inflated, getView picks a "first" or
 * "more" layout by checking whether the previous message came from the other side. A recycled row
 * keeps its layout and only has its balloon background swapped to match. Each row has a trash
 * button whose listener removes its message from the list passed to the constructor and then calls
 * notifyDataSetChanged, so the caller's list is edited in place.
 */
package com.ixriria.chatgeneratorforwhatsapp;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixriria.chatgeneratorforwhatsapp.model.ChatMessage;
import com.ixriria.chatgeneratorforwhatsapp.model.MessageSender;
import com.ixriria.chatgeneratorforwhatsapp.model.MessageStatus;
import com.ixriria.chatgeneratorforwhatsapp.widgets.EmojiFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ChatMessageAdapter extends BaseAdapter {

    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    /**
     * Display width in pixels, read once in the constructor and used to cap message text at 70% of
     * the screen.
     */
    int screenWidth = 0;
    private ArrayList<ChatMessage> messages;
    private Context context;

    /**
     * Reads the default display's metrics through the window service, so the context must supply
     * WINDOW_SERVICE. The width is not read again later, for example after a rotation.
     */
    public ChatMessageAdapter(ArrayList<ChatMessage> messages, Context context) {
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
        // The position doubles as the id, so ids shift whenever a message before a row is removed.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The sender's ordinal is the view type, so it must stay below the 2 returned by
        // getViewTypeCount. Keeping SELF and OTHER apart stops a row from being handed a recycled
        // view whose tag holds the other holder class.
        return messages.get(position).getSender().ordinal();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatMessage message = messages.get(position);
        ChatIncomingHolder holder;
        ChatOutgoingHolder userHolder;
        if (message.getSender() == MessageSender.SELF) {
            View messageView;
            if (convertView == null) {
                // A SELF message starts a new group when it is first in the list or follows an
                // OTHER message. Example: with senders SELF, SELF, OTHER, position 0 gets the
                // first layout and position 1 the more layout.
                if (position == 0 || messages.size() <= 1 || messages.get(position - 1).getSender() == MessageSender.OTHER)
                    messageView = LayoutInflater.from(context).inflate(R.layout.chat_user1_item_first_message, null, false);
                else
                    messageView = LayoutInflater.from(context).inflate(R.layout.chat_user1_item_more_message, null, false);
                holder = new ChatIncomingHolder();
                holder.messageText = (TextView) messageView.findViewById(R.id.message_text);
                holder.timeText = (TextView) messageView.findViewById(R.id.time_text);
                // Example: on a screen 1080 px wide, the text is capped at (int)(1080 * 0.7) = 756
                // px.
                holder.messageText.setMaxWidth((int) (screenWidth * 0.7f));
                // The holder keeps the bound message so the trash listener can find it later
                // without relying on the row's position.
                holder.message = message;
                ImageButton b = (ImageButton) messageView.findViewById(R.id.trashButton);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The cast assumes the trash button's direct parent is the row view tagged
                        // with this holder.
                        View v = (View) view.getParent();
                        ChatIncomingHolder holder = (ChatIncomingHolder) v.getTag();
                        // The message is found through indexOf, which uses equals, rather than
                        // through the position captured at inflation, because positions shift
                        // after earlier rows are deleted.
                        int index = messages.indexOf(holder.message);
                        messages.remove(index);
                        notifyDataSetChanged();
                    }
                });
                messageView.setTag(holder);
                convertView = messageView;
            } else {
                // A recycled row keeps the layout it was first inflated with. Only messageLayout's
                // background changes, and holder.message is rebound so the existing trash listener
                // removes the message now shown.
                holder = (ChatIncomingHolder) convertView.getTag();
                messageView = convertView;
                RelativeLayout l = (RelativeLayout) messageView.findViewById(R.id.messageLayout);
                holder.message = message;
                if (position == 0 || messages.size() <= 1 || messages.get(position - 1).getSender() == MessageSender.OTHER)
                    l.setBackgroundResource(R.drawable.balloon_incoming_normal);
                else
                    l.setBackgroundResource(R.drawable.balloon_incoming_normal_ext);
            }
            // The emoji formatter receives the text view's own font metrics and 16 dp converted to
            // pixels.
            holder.messageText.setText(EmojiFormatter.format(message.getText(), holder.messageText.getPaint().getFontMetricsInt(), AndroidUtilities.dp(16.0f)));
            holder.timeText.setText(message.getTime());
        } else if (message.getSender() == MessageSender.OTHER) {
            View userView;
            if (convertView == null) {
                // This mirrors the SELF rule: an OTHER message starts a group at the top of the
                // list or right after a SELF message.
                if (position == 0 || messages.size() <= 1 || messages.get(position - 1).getSender() == MessageSender.SELF)
                    userView = LayoutInflater.from(context).inflate(R.layout.chat_user2_item_first_message, null, false);
                else
                    userView = LayoutInflater.from(context).inflate(R.layout.chat_user2_item_more_message, null, false);
                userHolder = new ChatOutgoingHolder();
                userHolder.messageText = (TextView) userView.findViewById(R.id.message_text);
                userHolder.timeText = (TextView) userView.findViewById(R.id.time_text);
                userHolder.statusImage = (ImageView) userView.findViewById(R.id.user_reply_status);
                userHolder.message = message;
                userView.setTag(userHolder);
                ImageButton b = (ImageButton) userView.findViewById(R.id.trashButton);
                // The holder is also placed on the button, but the listener below reads the tag of
                // the button's parent.
                b.setTag(userHolder);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        View v = (View) view.getParent();
                        ChatOutgoingHolder holder = (ChatOutgoingHolder) v.getTag();
                        int index = messages.indexOf(holder.message);
                        messages.remove(index);
                        notifyDataSetChanged();
                    }
                });
                convertView = userView;
            } else {
                userHolder = (ChatOutgoingHolder) convertView.getTag();
                userView = convertView;
                RelativeLayout l = (RelativeLayout) userView.findViewById(R.id.messageLayout);
                userHolder.message = message;
                // Recycled OTHER rows get the outgoing balloon, plain for a group start and _ext
                // for a continuation.
                if (position == 0 || messages.size() <= 1 || messages.get(position - 1).getSender() == MessageSender.SELF)
                    l.setBackgroundResource(R.drawable.balloon_outgoing_normal);
                else
                    l.setBackgroundResource(R.drawable.balloon_outgoing_normal_ext);

            }
            userHolder.messageText.setText(EmojiFormatter.format(message.getText(), userHolder.messageText.getPaint().getFontMetricsInt(), AndroidUtilities.dp(16.0f)));
            userHolder.timeText.setText(message.getTime());
            // Only DELIVERED (double tick) and SENT (single tick) set an image; any other status
            // leaves the image view as it was.
            if (message.getStatus() == MessageStatus.DELIVERED) {
                userHolder.statusImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_double_tick));
            } else if (message.getStatus() == MessageStatus.SENT) {
                userHolder.statusImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_single_tick));
            }
        } else {
            // A sender that is neither SELF nor OTHER gets no view.
            return null;
        }
        return convertView;
    }

    /**
     * Holder for SELF rows, stored as the row view's tag.
     */
    private class ChatIncomingHolder {

        public TextView messageText;
        public TextView timeText;
        public ChatMessage message;
    }

    /**
     * Holder for OTHER rows, which adds the delivery status icon.
     */
    private class ChatOutgoingHolder {

        public ImageView statusImage;
        public TextView messageText;
        public TextView timeText;
        public ChatMessage message;
    }
}
