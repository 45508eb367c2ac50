/*
 * Renders one row per FetchSteps entry: an avatar from ContactsLoaderDB.imageMap, a name, a step
 * count, a percentage and a rounded progress bar. The bar turns green with a trophy once the goal
 * is met. The local user is the member whose uid equals the uid stored in the TrackerConfiq
 * preferences. That row shows the you string and, in the today cases, takes its count from the
 * stepCount preference instead of the list data. Each bind reads goal, StepActivity.totalStep and
 * StepActivity.stepsMap afresh.
 */
package adapters;

import DataTypes.FetchSteps;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.pelderen.familylocator.R;

import velveVik.ContactsLoaderDB;
import velveVik.Photo;

import de.hdodenhof.circleimageview.CircleImageView;

import family.StepActivity;

import java.util.List;

import utils.ApplicationLoader;

/**
 * Shows each member's steps against a goal. With isFlag set (today), the goal is
 * StepActivity.totalStep and counts come from StepActivity.stepsMap; otherwise the goal is the
 * field goal and counts come from each item's stored count.
 */
public class StepsAdapter extends ArrayAdapter<FetchSteps> {
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Public list read live by getCount, getItem and getView. The adapter keeps no copy of it.
     */
    public List<FetchSteps> menuItems;
    /**
     * Used only when isFlag is false. It selects the preference count for the local user's row.
     */
    private boolean isToday;
    private boolean isFlag;
    /**
     * The TrackerConfiq preferences, read for the local uid and its step count.
     */
    private SharedPreferences preferences;
    /**
     * Starts at 0, and while it stays 0 every row in the non-flag mode shows Steps not available.
     */
    public int goal;

    public StepsAdapter(Context context, List<FetchSteps> menuItems, boolean isFlag, boolean isToday) {
        // Only the layout is passed to super. Rows come from menuItems through the overridden
        // getCount and getItem, not from ArrayAdapter's own list.
        super(context, R.layout.item_steps);
        this.inflater = LayoutInflater.from(context);
        this.menuItems = menuItems;
        this.context = context;
        this.isFlag = isFlag;
        this.isToday = isToday;

        preferences = ApplicationLoader.applicationContext
                .getSharedPreferences("TrackerConfiq", Context.MODE_PRIVATE);


    }

    public int getCount() {
        return menuItems.size();
    }

    public FetchSteps getItem(int position) {
        return menuItems.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("DefaultLocale")
    @TargetApi(9)
    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        ViewHolder holder;
        CircleImageView profilefile;
        TextView stepCount;
        TextView stepPercent;
        RoundCornerProgressBar progress_1;
        TextView userName;
        ImageView iv_tropy;
        // Casts context to Activity, so the adapter has to be built with an Activity context.
        // Whatever view holds focus loses it on each bind.
        if (context != null) {
            View view = ((Activity) context).getCurrentFocus();
            if (view != null) {
                view.clearFocus();
            }

        }
        View view;
        final FetchSteps user = menuItems.get(position);

        if (convertView == null) {

            view = inflater.inflate(R.layout.item_steps, parent, false);
            profilefile = (CircleImageView) view.findViewById(R.id.profilefile);
            stepCount = (TextView) view.findViewById(R.id.stepCount);
            stepPercent = (TextView) view.findViewById(R.id.stepPercent);
            progress_1 = (RoundCornerProgressBar) view.findViewById(R.id.progress_1);
            userName = (TextView) view.findViewById(R.id.userName);
            iv_tropy = (ImageView) view.findViewById(R.id.iv_tropy);


            holder = new ViewHolder(profilefile, stepCount, stepPercent, progress_1, userName, iv_tropy);

            view.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
            view = convertView;
            profilefile = holder.getProfilefile();
            stepCount = holder.getStepCount();
            stepPercent = holder.getStepPercent();
            progress_1 = holder.getProgress_1();
            userName = holder.getUserName();
            iv_tropy = holder.getIv_tropy();


        }


        Photo photo;

        // A missing uid, image entry or bitmap gives the default picture, so a recycled row never
        // keeps the previous member's photo.
        if (user.getUid() != null && !user.getUid().isEmpty() && ContactsLoaderDB.imageMap.containsKey(user.getUid())) {
            photo = ContactsLoaderDB.imageMap.get(user.getUid());
            if (photo.getAvatarBitMap() != null) {
                profilefile.setImageBitmap(photo.getAvatarBitMap());
            } else {
                profilefile.setImageResource(R.drawable.defaut_pic);
            }
        } else {
            profilefile.setImageResource(R.drawable.defaut_pic);
        }


        // The max is set before any progress value. With isFlag it is StepActivity.totalStep,
        // otherwise goal.
        progress_1.setProgressBackgroundColor(Color.parseColor("#f4f1f5"));
        progress_1.setMax(isFlag ? StepActivity.totalStep : goal);

        if (isFlag) {

            if (StepActivity.stepsMap.containsKey(user.getUid())) {
                int stepPer;

                int stepCount_temp;
                // The local user's row takes the stepCount preference rather than the stepsMap
                // value.
                if (user.getUid().compareTo(preferences.getString("uid", "")) == 0) {

                    stepCount_temp = preferences.getInt("stepCount", 0);
                } else {
                    stepCount_temp = StepActivity.stepsMap.get(user.getUid());
                }
                stepCount.setText(stepCount_temp + " steps");

                // A zero total or zero count resets the row and replaces the count text set just
                // above. This also keeps the division below from ever dividing by zero.
                if (StepActivity.totalStep == 0 || stepCount_temp == 0) {
                    progress_1.setProgress(0);
                    stepPercent.setText("0%");
                    stepCount.setText("Steps not available");
                    iv_tropy.setVisibility(View.GONE);
                    stepPercent.setVisibility(View.VISIBLE);
                    progress_1.setProgressColor(Color.parseColor("#039be5"));

                    userName.setText(user.getUid().compareTo(preferences.getString("uid", "")) == 0 ? context.getString(R.string.you) : user.getName());

                } else {
                    // The percent is an integer and truncated. 4500 of 6000 gives 75, 5999 of 6000
                    // gives 99, and 7200 of 6000 gives 120, though past the goal the percent is
                    // hidden.
                    stepPer = (stepCount_temp * 100) / StepActivity.totalStep;
                    progress_1.setProgress(stepCount_temp);
                    stepPercent.setText(stepPer + "%");

                    // Reaching the total exactly counts as done: the bar turns green, the trophy
                    // shows and the percent is hidden.
                    if (stepCount_temp >= StepActivity.totalStep) {


                        progress_1.setProgressColor(Color.parseColor("#359b03"));
                        iv_tropy.setVisibility(View.VISIBLE);
                        stepPercent.setVisibility(View.GONE);

                        userName.setText(user.getUid().compareTo(preferences.getString("uid", "")) == 0 ? context.getString(R.string.you) : user.getName());

                    } else {

                        progress_1.setProgressColor(Color.parseColor("#039be5"));
                        iv_tropy.setVisibility(View.GONE);
                        stepPercent.setVisibility(View.VISIBLE);

                        userName.setText(user.getUid().compareTo(preferences.getString("uid", "")) == 0 ? context.getString(R.string.you) : user.getName());

                    }

                }
            } else {
                // A member missing from stepsMap gets the same reset row as a zero count.
                stepCount.setText("Steps not available");
                progress_1.setProgress(0);
                stepPercent.setText("0%");
                iv_tropy.setVisibility(View.GONE);
                stepPercent.setVisibility(View.VISIBLE);
                progress_1.setProgressColor(Color.parseColor("#039be5"));

                userName.setText(user.getUid().compareTo(preferences.getString("uid", "")) == 0 ? context.getString(R.string.you) : user.getName());

            }

        } else {

            // The zero check uses the count that is shown: the preference count on today's own
            // row, the stored count otherwise.
            if (goal == 0 || (isToday && user.getUid().compareTo(preferences.getString("uid", "")) == 0 ? preferences.getInt("stepCount", 0) : user.getStepCount()) == 0) {
                progress_1.setProgress(0);
                stepPercent.setText("0%");
                stepCount.setText("Steps not available");
                iv_tropy.setVisibility(View.GONE);
                stepPercent.setVisibility(View.VISIBLE);
                progress_1.setProgressColor(Color.parseColor("#039be5"));

                userName.setText(user.getUid().compareTo(preferences.getString("uid", "")) == 0 ? context.getString(R.string.you) : user.getName());

            } else {


                int userStep;

                if (isToday && user.getUid().compareTo(preferences.getString("uid", "")) == 0) {
                    userStep = preferences.getInt("stepCount", 0);
                } else {
                    userStep = user.getStepCount();
                }


                // Same truncating math against goal: 2500 steps for a goal of 10000 gives 25.
                int stepPer = (userStep * 100) / goal;
                progress_1.setProgress(userStep);
                stepPercent.setText(stepPer + "%");
                stepCount.setText(userStep + " steps");

                // Meeting or passing goal shows the trophy in place of the percent.
                if (userStep >= goal) {
                    progress_1.setProgressColor(Color.parseColor("#359b03"));
                    iv_tropy.setVisibility(View.VISIBLE);
                    stepPercent.setVisibility(View.GONE);


                    userName.setText(user.getUid().compareTo(preferences.getString("uid", "")) == 0 ? context.getString(R.string.you) : user.getName());

                } else {


                    progress_1.setProgressColor(Color.parseColor("#039be5"));
                    iv_tropy.setVisibility(View.GONE);
                    stepPercent.setVisibility(View.VISIBLE);
                    userName.setText(user.getUid().compareTo(preferences.getString("uid", "")) == 0 ? context.getString(R.string.you) : user.getName());

                }


            }
        }


        return view;

    }

    /**
     * Keeps the six row views on the view tag so recycled rows skip the lookups.
     */
    public class ViewHolder {


        private CircleImageView profilefile;
        private TextView stepCount;
        private TextView stepPercent;
        private RoundCornerProgressBar progress_1;
        private TextView userName;
        private ImageView iv_tropy;

        public ViewHolder(CircleImageView profilefile, TextView stepCount, TextView stepPercent, RoundCornerProgressBar progress_1, TextView userName, ImageView iv_tropy) {
            this.profilefile = profilefile;
            this.stepCount = stepCount;
            this.stepPercent = stepPercent;
            this.progress_1 = progress_1;
            this.userName = userName;
            this.iv_tropy = iv_tropy;
        }

        public ImageView getIv_tropy() {
            return iv_tropy;
        }

        public CircleImageView getProfilefile() {
            return profilefile;
        }

        public RoundCornerProgressBar getProgress_1() {
            return progress_1;
        }

        public TextView getStepCount() {
            return stepCount;
        }

        public TextView getStepPercent() {
            return stepPercent;
        }

        public TextView getUserName() {
            return userName;
        }


    }

}
