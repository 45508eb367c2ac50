/*
 * Renders call-log entries in a list with sticky date headers. A row shows a name or number, a
 * call-direction icon, the time, an avatar or a letter circle, provider, area and a spam count
 * looked up through ContactsLoaderDB's phone and block maps. The usrId/busLocId pair selects a
 * mode: when both are zero the profile frame is shown and the contact name is preferred; otherwise
 * only the number appears. isBlockHistory and isWant decide whether the next arrow, the block
 * colouring and the progress bar appear. Rows are recycled through view holders, so most fields
 * are set on every bind.
 */
package adapters;

import DataTypes.BlockData;
import DataTypes.FetchLog;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelderen.familylocator.R;

import velveVik.ContactsLoaderDB;
import velveVik.Phone;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import utils.ConstantProvider;
import utils.TextDrawable;
import utils.UtilsFunctions;
import utils.UtilsMethod;

public class LogAdapter extends ArrayAdapter<FetchLog> implements StickyListHeadersAdapter {
    /**
     * super is given no list; getCount, getItem and getView read this list directly, so changes
     * show after notifyDataSetChanged.
     */
    public List<FetchLog> menuItems;
    /**
     * 12-hour time with AM/PM in the default locale, e.g. "02:05 PM".
     */
    private final DateFormat formatter = new SimpleDateFormat("hh:mm a");
    private final LayoutInflater inflater;
    private final TextDrawable.IBuilder mDrawableBuilder;
    /**
     * Both zero selects the general log mode in getView; any non-zero value selects the per-user
     * or per-location mode.
     */
    private int usrId = 0, busLocId = 0;
    private boolean isBlockHistory = false, isWant = false;
    /**
     * Set only by the six-argument constructor. With the five-argument one it stays null and spam
     * counts are never filled in.
     */
    private Context context;

    /**
     * isWant stays false here, so the next arrow shows outside block history.
     */
    public LogAdapter(Context context, List<FetchLog> list, int userIdLog, int busLocIdLog, boolean isBlockHistory) {
        super(context, R.layout.item_log);
        inflater = LayoutInflater.from(context);
        this.menuItems = list;

        usrId = userIdLog;
        busLocId = busLocIdLog;
        this.isBlockHistory = isBlockHistory;

        // Letter-circle builder: bold, upper-case, round, with the font size from
        // ConstantProvider; getView reuses it for every row.
        mDrawableBuilder = TextDrawable.builder().beginConfig()
                .fontSize(ConstantProvider.circleFontSize)
                .bold()
                .toUpperCase()
                .endConfig()
                .round();

    }

    /**
     * This constructor stores context, isWant and isBlockHistory.
     */
    public LogAdapter(Context context, List<FetchLog> list, int userIdLog, int busLocIdLog, boolean isWant, boolean isBlockHistory) {
        super(context, R.layout.item_log);
        inflater = LayoutInflater.from(context);
        this.menuItems = list;

        usrId = userIdLog;
        busLocId = busLocIdLog;
        this.context = context;
        this.isWant = isWant;
        this.isBlockHistory = isBlockHistory;

        mDrawableBuilder = TextDrawable.builder().beginConfig()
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
    public long getHeaderId(int position) {
        // headers are grouped by the date of the log entry

        if (menuItems.size() > position) {

            FetchLog df = menuItems.get(position);
            if (df.getlDateTme() != 0) {
                // Adjacent rows with equal ids share one sticky header.
                return (UtilsFunctions.getDateHeader(df.getlDateTme()));
            }
        }
        // Positions past the end and entries with a zero timestamp all share header id 0.
        return 0;
    }

    @Override
    public View getHeaderView(int position, View lastConvertView, ViewGroup parent) {
        final HeaderViewHolder holder;

        final FetchLog df = menuItems.get(position);
        View cv = lastConvertView;

        if (cv == null) {
            holder = new HeaderViewHolder();
            cv = inflater.inflate(R.layout.item_header_log, parent, false);
            holder.dateView = (android.widget.TextView) cv.findViewById(R.id.showDate);
            cv.setTag(holder);
        } else {
            holder = (HeaderViewHolder) cv.getTag();
        }

        // A zero timestamp hides the date label, so the group of undated entries has an empty
        // header.
        if (df.getlDateTme() != 0) {

            String dateStatus = UtilsFunctions.getDateStatus(df.getlDateTme());
            holder.dateView.setVisibility(View.VISIBLE);
            holder.dateView.setText(dateStatus.trim());

        } else {
            holder.dateView.setVisibility(View.GONE);

        }

        return cv;
    }

    @Override
    public FetchLog getItem(int position) {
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
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        SimpleView holder;
        View cv = convertView;
        FetchLog df = menuItems.get(position);

        if (cv == null) {
            cv = inflater.inflate(R.layout.item_log, parent, false);
            holder = new SimpleView();
            holder.profileText = (android.widget.ImageView) cv
                    .findViewById(R.id.profilefileText);

            holder.profileImage = (de.hdodenhof.circleimageview.CircleImageView) cv
                    .findViewById(R.id.profilefile);
            holder.profileFrame = (android.widget.FrameLayout) cv
                    .findViewById(R.id.frameprofilefile);

            holder.nextSign = (android.widget.ImageView) cv
                    .findViewById(R.id.nxtSign);
            holder.callType = (android.widget.ImageView) cv
                    .findViewById(R.id.iv_call_type);
            holder.logName = (android.widget.TextView) cv
                    .findViewById(R.id.logName);
            holder.logDetail = (android.widget.TextView) cv
                    .findViewById(R.id.logDetail);

            holder.progress = (ProgressBar) cv
                    .findViewById(R.id.progress);

            holder.spamCount = (android.widget.TextView) cv
                    .findViewById(R.id.spamCount);

            holder.area = (android.widget.TextView) cv
                    .findViewById(R.id.area);

            holder.provider = (android.widget.TextView) cv
                    .findViewById(R.id.provider);
            cv.setTag(holder);

        } else {
            holder = (SimpleView) cv.getTag();
        }

        String sb;
        // General log mode: the profile frame shows and the name is preferred, e.g. a null or
        // empty name falls back to the phone number.
        if (usrId == 0 && busLocId == 0) {
            holder.profileFrame.setVisibility(View.VISIBLE);

            if (isWant) {
                holder.nextSign.setVisibility(View.GONE);

            } else {
                holder.nextSign.setVisibility(View.VISIBLE);

            }

            sb = df.getlName();
            if (sb == null || sb.isEmpty())
                sb = df.getlPhnNum();

        } else {
            // In user or location mode the frame is hidden and the number is shown even when a
            // name is known.
            holder.profileFrame.setVisibility(View.GONE);
            sb = df.getlPhnNum();
            holder.nextSign.setVisibility(View.GONE);

        }

        holder.callType.setVisibility(View.VISIBLE);

        // Only exact "OUTGOING" and "INCOMING" get their icons; any other value, including other
        // letter case, shows the missed-call icon.
        if (df.getLogTyp().compareTo("OUTGOING") == 0) {
            holder.callType.setImageResource(R.drawable.dial);

        } else if (df.getLogTyp().compareTo("INCOMING") == 0) {
            holder.callType.setImageResource(R.drawable.received);
        } else {
            holder.callType.setImageResource(R.drawable.miss_call);
        }

        long timestamp = df.getlDateTme();
        // The timestamp is read as milliseconds since the epoch.
        final String strTime = formatter.format(new Date(timestamp));

        holder.logDetail.setText(strTime);

        TextDrawable drawable1 = null;
        // isImageShow forces the letter circle even when an avatar exists; otherwise the avatar is
        // used when its bitmap is not null.
        if (df.isImageShow()) {
            // Circle letters come from getSplitStringForImage of the shown text; the colour is
            // colorCode with a "#" prefix, or a fixed default hex when colorCode is null or empty.
            drawable1 = mDrawableBuilder.build(UtilsMethod.getSplitStringForImage(sb), Color.parseColor("#" + (df.getColorCode() == null || df.getColorCode().isEmpty() ? "5fbed5" : df.getColorCode())));
            holder.profileText.setImageDrawable(drawable1);
            holder.profileImage.setVisibility(View.GONE);
            holder.profileText.setVisibility(View.VISIBLE);

        } else {

            if (df.getlAvatar() != null) {
                holder.profileImage.setImageBitmap(df.getlAvatar());
                holder.profileImage.setVisibility(View.VISIBLE);
                holder.profileText.setVisibility(View.GONE);

            } else {

                drawable1 = mDrawableBuilder.build(UtilsMethod.getSplitStringForImage(sb), Color.parseColor("#" + (df.getColorCode() == null || df.getColorCode().isEmpty() ? "5fbed5" : df.getColorCode())));
                holder.profileText.setImageDrawable(drawable1);
                holder.profileImage.setVisibility(View.GONE);
                holder.profileText.setVisibility(View.VISIBLE);
            }

        }

        holder.logName.setText(sb);

        // Spam lookup runs lPhnId to Phone, then the phone's number to BlockData; the count shows
        // only when it is non-zero and context is set.
        if (df.getlPhnId() != null && ContactsLoaderDB.phoneMap.containsKey(df.getlPhnId())) {
            Phone phoneEntity = ContactsLoaderDB.phoneMap.get(df.getlPhnId());
            if (ContactsLoaderDB.blockMap.containsKey(phoneEntity.getPhone())) {
                if (ContactsLoaderDB.blockMap.containsKey(phoneEntity.getPhone())) {
                    BlockData blockData = ContactsLoaderDB.blockMap.get(phoneEntity.getPhone());
                    if (blockData.getSpamCount() != 0) {

                        if (context != null) {
                            holder.spamCount.setVisibility(View.VISIBLE);
                            holder.spamCount.setText(context.getString(R.string.SPAMBIG) + " " + blockData.getSpamCount() + " " + context.getString(R.string.peopleMarkedItAsSpam));
                        }
                    } else {
                        holder.spamCount.setVisibility(View.GONE);
                    }

                }

            } else {
                holder.spamCount.setVisibility(View.GONE);
            }
        } else {
            holder.spamCount.setVisibility(View.GONE);
        }

        // Block history hides the arrow; the progress set here is overridden later by the
        // logsWithoutName check.
        if (isBlockHistory) {
            holder.progress.setVisibility(View.GONE);
            holder.nextSign.setVisibility(View.GONE);

        } else {

            // Overrides the earlier arrow setting, so in user or location mode the arrow reappears
            // unless isWant is set.
            if (isWant) {
                holder.nextSign.setVisibility(View.GONE);

            } else {
                holder.nextSign.setVisibility(View.VISIBLE);

            }
            // A non-zero isBlock gives the name a different colour; in block-history mode the
            // colour is not set at all.
            if (df.getIsBlock() == 0)
                holder.logName.setTextColor(Color.parseColor("#4f4f4f"));
            else
                holder.logName.setTextColor(Color.parseColor("#cb202d"));

            holder.progress.setVisibility(View.GONE);

        }

        // Provider and area are each hidden when null or empty.
        if (df.getProvider() != null && !df.getProvider().isEmpty()) {
            holder.provider.setText(df.getProvider());
            holder.provider.setVisibility(View.VISIBLE);
        } else {
            holder.provider.setVisibility(View.GONE);
        }

        if (df.getArea() != null && !df.getArea().isEmpty()) {
            holder.area.setText(df.getArea());
            holder.area.setVisibility(View.VISIBLE);
        } else {
            holder.area.setVisibility(View.GONE);
        }

        // Final word on the spinner: it shows whenever the number is a key in logsWithoutName, in
        // every mode.
        if (ConstantProvider.logsWithoutName.containsKey(df.getlPhnNum())) {
            holder.progress.setVisibility(View.VISIBLE);

        } else {
            holder.progress.setVisibility(View.GONE);

        }

        return cv;
    }

    /**
     * Holds the row's child views so they are looked up only when a row is first inflated.
     */
    private class SimpleView {

        android.widget.ImageView profileText = null;
        de.hdodenhof.circleimageview.CircleImageView profileImage = null;
        FrameLayout profileFrame = null;
        android.widget.ImageView nextSign = null;
        android.widget.ImageView callType = null;
        android.widget.TextView logName = null;
        android.widget.TextView logDetail = null;

        TextView spamCount, provider, area;

        ProgressBar progress;

    }

    /**
     * Holds the header's date label for recycled header views.
     */
    private class HeaderViewHolder {
        android.widget.TextView dateView = null;

    }

}
