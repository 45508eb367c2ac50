/*
 * Binds a list of ChatDetails to a chat list with two row kinds. Messages whose uid equals the
 * "uid" string saved in the TrackerConfiq preferences use the own-message layout, and all others
 * use the received layout. getItemViewType makes that choice and getViewTypeCount reports two
 * kinds, so the list only hands getView a recycled row of the matching kind and the tag cast fits.
 * Each row shows the message text and a formatted time, or a blank time when it is 0. Own bubbles
 * get a 5 dp gap on the right and received ones on the left, with 3 dp below each.
 */
package adapters;

import DataTypes.ChatDetails;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelderen.familylocator.R;

import database.DBHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import utils.ApplicationLoader;
import utils.MessageOther;
import utils.MessageOwn;

public class AdapterChatScreen extends BaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Public and read by every count, item and bind call, so replacing or editing this list
     * changes what the next redraw shows.
     */
    public List<ChatDetails> tempList;
    /**
     * The pattern uses a 12-hour hour with no AM/PM marker, so morning and afternoon times print
     * alike; weekday and month names follow the default locale.
     */
    private final DateFormat formatter = new SimpleDateFormat(
            "hh:mm E, MMM d yyyy");
    /**
     * Holds the time of the row being bound; getView overwrites it at the start of each call, so
     * it carries nothing from one row to the next.
     */
    private long integertime = 0;

    private final SharedPreferences preferences;
    private final DBHelper mydb;

    @SuppressLint("SimpleDateFormat")
    public AdapterChatScreen(Context context, List<ChatDetails> chatDetails) {
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        tempList = chatDetails;
        mydb = DBHelper.getInstance(context);
        // Mode 0 is MODE_PRIVATE; the "uid" value read from these preferences decides which
        // messages count as own.
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", 0);
    }


    @Override
    public int getCount() {
        return tempList.size();
    }

    @Override
    public Object getItem(int position) {
        return tempList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Multiplies dp by the screen density and truncates, e.g. 5 dp at density 2.75 gives 13.75 and
     * so 13 px.
     */
    private int convertDpToPx(int dp) {
        return (int) (dp * ApplicationLoader.getContext().getResources().getDisplayMetrics().density);
    }

    /***********
     * Decides which Layout to inflate
     * 0 -> message sent by the stored user id (own)
     * 1 -> any other message (received)
     ***********/
    @Override
    public int getItemViewType(int pos) {
        ChatDetails chatDetails = tempList.get(pos);
        // A null or empty uid never reaches the comparison, so such messages show as received even
        // when the stored uid is also empty.
        if (chatDetails.getUid() != null && !chatDetails.getUid().isEmpty()) {
            if (chatDetails.getUid().equals(preferences.getString("uid", "")))
                return 0;
        }
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of values getItemViewType can return, or the list could pass
        // getView a row of the other kind.
        return 2;
    }

    @SuppressWarnings("unused")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatMessageOwn own = null;
        ChatMessageRec recg = null;
        final ChatDetails chat = tempList.get(position);
        int type = getItemViewType(position);
        // A time of 0 marks a message with no time, and its row then shows an empty time text.
        if (chat.getTime() != 0)
            integertime = chat.getTime();
        else
            integertime = 0L;
        switch (type) {
            case 0:
                // The framework recycles a row only into the same view type, so a non-null
                // convertView here carries a ChatMessageOwn tag.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.chat_message_own,
                            parent, false);
                    own = new ChatMessageOwn();
                    own.messageText = convertView
                            .findViewById(R.id.details);
                    own.messageLayout = convertView
                            .findViewById(R.id.msg_layout);
                    own.timeText = convertView.findViewById(R.id.msgtime);
                    convertView.setTag(own);
                } else {
                    own = (ChatMessageOwn) convertView.getTag();
                }
                // New params are made on every bind so a recycled row never keeps stale margins;
                // own bubbles get 5 dp on the right and 3 dp below.
                LinearLayout.LayoutParams params0 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                int left = convertDpToPx(0);
                int top = convertDpToPx(0);
                int right = convertDpToPx(5);
                int bottom = convertDpToPx(3);
                params0.setMargins(left, top, right, bottom);
                own.messageLayout.setLayoutParams(params0);
                own.messageText.setText(chat.getMsg());
                if (integertime != 0L) {
                    own.timeText.setText(formatter.format(new Date(integertime)));
                } else {
                    own.timeText.setText("");
                }
                return convertView;

            case 1:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.chat_message_rec,
                            parent, false);
                    recg = new ChatMessageRec();
                    recg.messageText = convertView
                            .findViewById(R.id.details);
                    recg.messageLayout = convertView
                            .findViewById(R.id.msg_layout);
                    recg.timeText = convertView.findViewById(R.id.msgtime);
                    convertView.setTag(recg);
                } else {
                    // As with own rows, a recycled row here always comes from type 1 and so
                    // carries a ChatMessageRec tag.
                    recg = (ChatMessageRec) convertView.getTag();
                }
                recg.messageText.setText(chat.getMsg());
                if (integertime != 0L) {
                    recg.timeText.setText(formatter.format(new Date(integertime)));
                } else {
                    recg.timeText.setText("");
                }
                // Mirrors the own case: 5 dp on the left and 3 dp below, so received bubbles sit
                // away from the opposite edge.
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                left = convertDpToPx(5);
                top = convertDpToPx(0);
                right = convertDpToPx(0);
                bottom = convertDpToPx(3);
                params1.setMargins(left, top, right, bottom);
                recg.messageLayout.setLayoutParams(params1);
                return convertView;
        }

        // Both known types return inside the switch; any other type value falls through and
        // returns the row unchanged.
        return convertView;
    }

    /*
     * Outgoing message layout
     * message text,message layout,message time
     * */
    class ChatMessageOwn {
        TextView messageText;
        /**
         * Declared as MessageOwn, so the msg_layout view in chat_message_own must be of that class
         * or the assignment after lookup fails.
         */
        MessageOwn messageLayout;
        TextView timeText;

    }

    /*
     * Incomming message layout
     * message text,message layout,message time
     * */
    class ChatMessageRec {
        TextView messageText;
        /**
         * Declared as MessageOther, so the msg_layout view in chat_message_rec must be of that
         * class.
         */
        MessageOther messageLayout;
        TextView timeText;

    }


}
