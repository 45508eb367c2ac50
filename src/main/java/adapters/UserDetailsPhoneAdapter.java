/*
 * Builds one list row per phone-number entry of a user. It makes the row that matches a given
 * number bold and colors rows whose number is in the shared block map with a nonzero spam count.
 * Rows are recycled through a ViewHolder stored in each view's tag, so getView looks up child
 * views only when it inflates a new row. Counts and items come from the list given to the
 * constructor, not from ArrayAdapter's own storage. Tapping a row's SMS icon opens a messaging
 * view for that row's number.
 */
package adapters;

import DataTypes.BlockData;
import DataTypes.FetchUserDetailBlock;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelderen.familylocator.R;

import velveVik.ContactsLoaderDB;

import java.util.List;

public class UserDetailsPhoneAdapter extends ArrayAdapter<FetchUserDetailBlock> {

    private final LayoutInflater inflater;
    private final List<FetchUserDetailBlock> menuItems;
    private final Context context;
    /**
     * Number to highlight; null or empty means no row is bold.
     */
    private final String phoneNumn;

    public UserDetailsPhoneAdapter(Context context, int textViewResourceId,
                                   List<FetchUserDetailBlock> menuItems, String phoneNumber) {
        // Only the context and layout id go to the superclass; the items live in menuItems, which
        // is why getCount and getItem are overridden to read from it.
        super(context, textViewResourceId);

        inflater = LayoutInflater.from(context);
        this.menuItems = menuItems;
        this.context = context;
        this.phoneNumn = phoneNumber;
    }

    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public FetchUserDetailBlock getItem(int position) {
        return menuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("DefaultLocale")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        // Final so the click listener created below sends to this row's number, not to whatever
        // row the view shows later.
        final FetchUserDetailBlock item = menuItems.get(position);

        ImageView ivMain, ivSms;
        TextView usrMain;
        TextView tv_spamCount;
        if (convertView == null) {
            // inflate a new view and setup the view holder for future use
            convertView = inflater.inflate(R.layout.item_user_detail, parent, false);

            ivMain = (ImageView) convertView.findViewById(R.id.img_usr_detail_main);
            ivSms = (ImageView) convertView
                    .findViewById(R.id.iv_usr_detail_next);
            usrMain = (TextView) convertView
                    .findViewById(R.id.tv_user_detail_title);
            tv_spamCount = (TextView) convertView
                    .findViewById(R.id.tv_spamCount);

            ViewHolder holder = new ViewHolder(ivMain, ivSms, usrMain, tv_spamCount);
            convertView.setTag(holder);
        } else {
            // view already defined, retrieve view holder
            ViewHolder holder = (ViewHolder) convertView.getTag();

            ivMain = holder.getIvMain();
            ivSms = holder.getIvSms();
            usrMain = holder.getUsrMain();
            tv_spamCount = holder.getTv_spamCount();


        }


        // The listener is replaced on every bind, because a recycled row would otherwise still
        // target the number of the entry it showed before.
        ivSms.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {

                    // Builds an sms: URI from the number and asks the system to view it; any
                    // exception thrown while starting the activity is caught and ignored.
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"
                            + item.getNum()));
                    context.startActivity(sendIntent);
                } catch (Exception ex) {
                }

            }
        });

        // Exact string match: with phoneNumber "12345" only an entry whose number is "12345" turns
        // bold, while "+12345" stays normal.
        if (phoneNumn != null && !phoneNumn.isEmpty() && item.getNum().compareTo(phoneNumn) == 0) {
            usrMain.setTypeface(Typeface.DEFAULT_BOLD);
        } else
            usrMain.setTypeface(Typeface.DEFAULT);


        usrMain.setText(item.getNum());


        // Every branch sets the text color, both icons and the spam label's visibility, so a
        // recycled row keeps nothing from the number it showed before.
        if (ContactsLoaderDB.blockMap.containsKey(item.getNum())) {
            BlockData blockData = ContactsLoaderDB.blockMap.get(item.getNum());
            // A listed number whose spam count is zero is drawn like an unlisted one; a count of 3
            // shows "3 " followed by the spams string and switches both icons to their _red
            // variants.
            if (blockData.getSpamCount() != 0) {
                tv_spamCount.setVisibility(View.VISIBLE);
                tv_spamCount.setText(blockData.getSpamCount() + " " + context.getString(R.string.spams));

                usrMain.setTextColor(Color.parseColor("#cb202d"));
                ivSms.setBackgroundResource(R.drawable.sms_user_red);
                ivMain.setBackgroundResource(R.drawable.call_user_red);

            } else {
                usrMain.setTextColor(Color.parseColor("#717c80"));
                ivSms.setBackgroundResource(R.drawable.sms);
                tv_spamCount.setVisibility(View.GONE);
                ivMain.setBackgroundResource(R.drawable.call);
            }
        } else {
            usrMain.setTextColor(Color.parseColor("#717c80"));
            ivSms.setBackgroundResource(R.drawable.sms);

            tv_spamCount.setVisibility(View.GONE);
            ivMain.setBackgroundResource(R.drawable.call);
        }

        return convertView;
    }

    /**
     * Holds a row's four child views so recycled rows skip findViewById.
     */
    public class ViewHolder {
        ImageView ivMain;

        ImageView ivSms;

        TextView usrMain;

        TextView tvSpamCount;

        public ViewHolder(ImageView ivMain, ImageView ivSms, TextView usrMain, TextView tvSpamCount) {
            super();
            this.ivMain = ivMain;
            this.ivSms = ivSms;
            this.usrMain = usrMain;
            this.tvSpamCount = tvSpamCount;

        }


        public ImageView getIvMain() {
            return ivMain;
        }

        public ImageView getIvSms() {
            return ivSms;
        }

        public TextView getTv_spamCount() {
            return tvSpamCount;
        }

        public TextView getUsrMain() {
            return usrMain;
        }

    }

}
