/*
 * Shows a list of business phone numbers, one row each, with a call icon, the number and an sms
 * button. A number with a non-zero spam count in ContactsLoaderDB.blockMap gets a different text
 * colour, red-named icons and a visible spam count. Every other number gets the plain style.
 * Tapping the sms button opens an sms: URI for that row's number. Rows are reused through a
 * ViewHolder in the view tag, and every bind resets all styling.
 */
package adapters;

import DataTypes.BlockData;
import DataTypes.FetchDataBussPhone;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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

public class BusinessDetailsPhoneAdapter extends ArrayAdapter<FetchDataBussPhone> {

    private final List<FetchDataBussPhone> menuItems;
    private final LayoutInflater inflater;
    private final Context context;

    public BusinessDetailsPhoneAdapter(Context context, List<FetchDataBussPhone> menu) {
        // No list goes to the superclass; the overrides read menuItems directly.
        super(context, R.layout.item_user_detail);
        inflater = LayoutInflater.from(context);
        this.menuItems = menu;
        this.context = context;
    }

    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public FetchDataBussPhone getItem(int position) {
        return menuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("DefaultLocale")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;


        final FetchDataBussPhone usrM = menuItems.get(position);
        ImageView img_usr_detail_main, iv_usr_detail_next;
        TextView tv_user_detail_title, tvSpamCount;

        // New rows cache four views, including the spam count text, in a ViewHolder; recycled rows
        // read them back.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.item_user_detail, parent, false);
            img_usr_detail_main = (ImageView) convertView.findViewById(R.id.img_usr_detail_main);
            iv_usr_detail_next = (ImageView) convertView.findViewById(R.id.iv_usr_detail_next);
            tv_user_detail_title = (TextView) convertView.findViewById(R.id.tv_user_detail_title);
            tvSpamCount = (TextView) convertView.findViewById(R.id.tv_spamCount);
            viewHolder = new ViewHolder(img_usr_detail_main, iv_usr_detail_next, tv_user_detail_title, tvSpamCount);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            iv_usr_detail_next = viewHolder.getIvSms();
            tv_user_detail_title = viewHolder.getUsrMain();
            img_usr_detail_main = viewHolder.getIvMain();
            tvSpamCount = viewHolder.getTvSpamCount();
        }

        // A new listener is set on each bind, capturing this row's entry, so a recycled view never
        // sends the previous row's number.
        iv_usr_detail_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Builds an ACTION_VIEW intent on "sms:" plus the number. Any exception from
                    // startActivity, such as no app handling the URI, is caught and dropped, so
                    // the tap does nothing.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + usrM.getBussPhn())));
                } catch (Exception e) {
                }
            }
        });
        tv_user_detail_title.setText(usrM.getBussPhn());

        BlockData data;
        // blockMap is keyed by the exact phone string. A missing key and a zero spam count both
        // lead to the same plain style.
        if (ContactsLoaderDB.blockMap.containsKey(usrM.getBussPhn())) {
            data = ContactsLoaderDB.blockMap.get(usrM.getBussPhn());
            if (data.getSpamCount() != 0) {
                tv_user_detail_title.setTextColor(Color.parseColor("#cb202d"));
                tvSpamCount.setVisibility(View.VISIBLE);
                // Example: a spam count of 3 gives "3 " followed by the spams string resource.
                tvSpamCount.setText(data.getSpamCount() + " " + context.getString(R.string.spams));
                iv_usr_detail_next.setBackgroundResource(R.drawable.sms_user_red);
                iv_usr_detail_next.setVisibility(View.VISIBLE);
                img_usr_detail_main.setBackgroundResource(R.drawable.call_user_red);
            } else {
                // Colour, both icons and count visibility are all reset here and in the else
                // branch below, so a recycled row that showed spam does not keep that look.
                tv_user_detail_title.setTextColor(Color.parseColor("#717c80"));
                iv_usr_detail_next.setBackgroundResource(R.drawable.sms);
                iv_usr_detail_next.setVisibility(View.VISIBLE);
                img_usr_detail_main.setBackgroundResource(R.drawable.call);
                tvSpamCount.setVisibility(View.GONE);
            }
        } else {
            tv_user_detail_title.setTextColor(Color.parseColor("#717c80"));
            iv_usr_detail_next.setBackgroundResource(R.drawable.sms);
            iv_usr_detail_next.setVisibility(View.VISIBLE);
            img_usr_detail_main.setBackgroundResource(R.drawable.call);
            tvSpamCount.setVisibility(View.GONE);
        }

        return convertView;

    }

    /**
     * Holds one row's call icon, sms button, number text and spam count text.
     */
    public class ViewHolder {
        final ImageView ivMain;
        final ImageView ivSms;
        final TextView usrMain;
        final TextView tvSpamCount;

        /**
         * The fourth argument, imgUsr, is stored as the spam count view.
         */
        public ViewHolder(ImageView ivMain, ImageView ivSms, TextView usrMain, TextView imgUsr) {
            this.ivMain = ivMain;
            this.ivSms = ivSms;
            this.usrMain = usrMain;
            this.tvSpamCount = imgUsr;
        }

        public ImageView getIvMain() {
            return ivMain;
        }

        public ImageView getIvSms() {
            return ivSms;
        }

        public TextView getTvSpamCount() {
            return tvSpamCount;
        }

        public TextView getUsrMain() {
            return usrMain;
        }
    }

}
