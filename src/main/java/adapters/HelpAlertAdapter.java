/*
 * Shows help-alert contacts in a ListView, one row per entry with a name, a round avatar and a
 * status sign. Rows come only from the public menuItems list, and the overrides serve the count
 * and the items from it. getView inflates or recycles a row through a tag holder, fills in the
 * name, looks up the avatar by user id in a shared photo map and picks the sign drawable from the
 * entry's flag. The constructor also sets up a round, bold, upper-case text drawable builder with
 * the shared circle font size.
 */
package adapters;

import DataTypes.FetchHelpAlert;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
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

import velveVik.ContactsLoaderDB;
import velveVik.Photo;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import utils.ConstantProvider;
import utils.TextDrawable;

public class HelpAlertAdapter extends ArrayAdapter<FetchHelpAlert> {

    public List<FetchHelpAlert> menuItems;
    private final LayoutInflater inflater;
    private final Context context;
    private final TextDrawable.IBuilder mDrawableBuilder;

    public HelpAlertAdapter(Context context, List<FetchHelpAlert> menuItems) {
        super(context, R.layout.item_help_alert);
        inflater = LayoutInflater.from(context);
        this.menuItems = menuItems;
        this.context = context;
        mDrawableBuilder = TextDrawable.builder()
                .beginConfig()
                .fontSize(ConstantProvider.circleFontSize)
                .bold()
                .toUpperCase()
                .endConfig()
                .round();
    }

    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public FetchHelpAlert getItem(int position) {
        return menuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @SuppressLint("DefaultLocale")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public @NonNull
    View getView(int position, View convertView, @NonNull ViewGroup parent) {

        // The context must be an Activity for this cast; the focused view, if any, loses focus
        // before each row is built.
        if (null != context) {
            View view = ((Activity) context).getCurrentFocus();
            if (null != view) {
                view.clearFocus();
            }
        }


        CircleImageView circleImageView;
        TextView name,logNameStatus;
        ImageView imgLocation;


        FetchHelpAlert item = menuItems.get(position);
        // New rows inflate the layout and keep their four views in a holder tag; recycled rows
        // read them back from it.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.item_help_alert, parent, false);

            circleImageView = (CircleImageView) convertView.findViewById(R.id.profilefile);
            name = (TextView) convertView.findViewById(R.id.logName);
            imgLocation = (ImageView) convertView.findViewById(R.id.nxtSign);
           logNameStatus = (TextView) convertView.findViewById(R.id.logNameStatus);

           ViewHolder viewHolder = new ViewHolder(circleImageView, name,logNameStatus, imgLocation);
            convertView.setTag(viewHolder);

        } else {
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            circleImageView = viewHolder.getProfilePic();
            logNameStatus = viewHolder.getLogNameStatus();
            name = viewHolder.getName();
            imgLocation = viewHolder.getNxtSign();
        }



            name.setText(item.getName());


        // The earlier image is cleared first so that a recycled row never keeps another entry's
        // avatar bitmap.
        circleImageView.setImageDrawable(null);
        // The default picture is set as the background when the user id is null or empty, has no
        // entry in the photo map, or maps to a photo without a bitmap.
        if(item.getUid() != null && !item.getUid().isEmpty()) {

                if(ContactsLoaderDB.imageMap.containsKey(item.getUid())) {

                    Photo photo = ContactsLoaderDB.imageMap.get(item.getUid());
                    if (photo.getAvatarBitMap() != null){
                        circleImageView.setImageBitmap(photo.getAvatarBitMap());

                    } else {
                        circleImageView.setBackgroundResource(R.drawable.defaut_pic);
                    }

                } else {
                    circleImageView.setBackgroundResource(R.drawable.defaut_pic);
                }

            } else
                circleImageView.setBackgroundResource(R.drawable.defaut_pic);
        // The entry's flag chooses between the invite drawable and the cross drawable.
        imgLocation.setBackgroundResource(item.isShowSign()?R.drawable.row_invite:R.drawable.cross );
        return convertView;
    }


    /**
     * Caches a row's views, with logNameStatus looked up and held alongside the others.
     */
    public class ViewHolder {

        final CircleImageView profilePic;
        final TextView name;
        final TextView  logNameStatus;
        final ImageView nxtSign;

        public ViewHolder(CircleImageView profilePic1, TextView name, TextView logNameStatus, ImageView nxtSign) {

            this.profilePic = profilePic1;
            this.name = name;
            this.logNameStatus = logNameStatus;
            this.nxtSign = nxtSign;
        }


        public TextView getLogNameStatus() { return logNameStatus;}

        public TextView getName() { return name;
        }

        public ImageView getNxtSign() { return nxtSign;
        }

        public CircleImageView getProfilePic() {

            return profilePic;
        }
    }
}
