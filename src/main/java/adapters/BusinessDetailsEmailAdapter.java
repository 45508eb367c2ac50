/*
 * Shows a list of business entries, one row each, with the entry's getBussWeb text, a fixed sms
 * icon and a hidden arrow. Rows are inflated once and reused through a ViewHolder kept in the view
 * tag.
 */
package adapters;

import DataTypes.FetchDataBussWebsite;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelderen.familylocator.R;

import java.util.List;

public class BusinessDetailsEmailAdapter extends ArrayAdapter<FetchDataBussWebsite> {

    private final List<FetchDataBussWebsite> menuItems;
    private final LayoutInflater inflater;

    public BusinessDetailsEmailAdapter(Context context, List<FetchDataBussWebsite> menu) {
        // No list goes to the superclass; getCount and getItem read menuItems directly.
        super(context, R.layout.item_user_detail);
        inflater = LayoutInflater.from(context);
        this.menuItems = menu;
    }

    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public FetchDataBussWebsite getItem(int position) {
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


        FetchDataBussWebsite usrM = menuItems.get(position);

        ImageView img_usr_detail_main, iv_usr_detail_next;
        TextView tv_user_detail_title;

        // New rows cache their three views in a ViewHolder tag; recycled rows read them back.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_user_detail, parent, false);
            img_usr_detail_main = (ImageView) convertView.findViewById(R.id.img_usr_detail_main);
            iv_usr_detail_next = (ImageView) convertView.findViewById(R.id.iv_usr_detail_next);
            tv_user_detail_title = (TextView) convertView.findViewById(R.id.tv_user_detail_title);
            viewHolder = new ViewHolder(img_usr_detail_main, iv_usr_detail_next, tv_user_detail_title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            img_usr_detail_main = viewHolder.getIvMain();
            iv_usr_detail_next = viewHolder.getIvSms();
            tv_user_detail_title = viewHolder.getUsrMain();
        }

        // The title, icon and arrow visibility are set on every bind, so nothing carries over from
        // a recycled row.
        tv_user_detail_title.setText(usrM.getBussWeb());
        img_usr_detail_main.setBackgroundResource(R.drawable.sms);
        iv_usr_detail_next.setVisibility(View.GONE);

        return convertView;

    }

    /**
     * Holds the icon, arrow and title views of one row.
     */
    public class ViewHolder {
        final ImageView ivMain;
        final ImageView ivSms;
        final TextView usrMain;

        public ViewHolder(ImageView ivMain, ImageView ivSms, TextView usrMain) {
            this.ivMain = ivMain;
            this.ivSms = ivSms;
            this.usrMain = usrMain;
        }

        public ImageView getIvMain() {
            return ivMain;
        }

        public ImageView getIvSms() {
            return ivSms;
        }

        public TextView getUsrMain() {
            return usrMain;
        }

    }

}
