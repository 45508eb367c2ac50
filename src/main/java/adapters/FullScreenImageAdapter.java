/*
 * Feeds a ViewPager with full-screen, zoomable images taken from the values of a map, one page per
 * image. A page shows a spinner while its path is in the activity's download set or the file is
 * absent, and otherwise loads the file with Glide. Single taps alternate the activity's header
 * state, and zoom changes are reported back to the activity. Every page reports POSITION_NONE, so
 * resetting the adapter in removeView rebuilds all pages after an image is dropped.
 */
package adapters;

import DataTypes.FetchImage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.pelderen.familylocator.HighImageActivity;
import com.pelderen.familylocator.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import utils.ApplicationLoader;
import utils.TouchImageView;

public class FullScreenImageAdapter extends PagerAdapter {

    private final HighImageActivity _activity;
    private final ArrayList<FetchImage> _imagePaths;
    private final LayoutInflater inflater;

    // constructor
    public FullScreenImageAdapter(HighImageActivity highImageActivity,
                                  Map<String, FetchImage> map) {
        FetchImage[] arr= new FetchImage[map.values().size()];
        this._activity = highImageActivity;
        // The map's values are copied into a list in the map's iteration order, which fixes the
        // page order; later changes to the map do not reach the pages.
        this._imagePaths = new ArrayList<>(Arrays.asList(map.values().toArray(arr)));
        inflater = (LayoutInflater) _activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this._imagePaths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view == object);
    }

    /**
     * Shared by all pages, so the tap toggle carries over when the user swipes to another image.
     */
    private int counter = 0;
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        View viewLayout = inflater.inflate(R.layout.layout_fullscreen_image,
                container, false);

        final ProgressBar progressBar = (ProgressBar) viewLayout.findViewById(R.id.progress);

        final TouchImageView imgDisp = (TouchImageView) viewLayout
                .findViewById(R.id.imgDisplay);

        FetchImage stringFetchImage = _imagePaths.get(position);
        // Paths in the shared download set get only the spinner; nothing is loaded for them here.
        if(HighImageActivity.imageDownloadSet.contains( stringFetchImage.getPath()))
        {
            progressBar.setVisibility(View.VISIBLE);
        }
        else {
            try {

                if (new File(_imagePaths.get(position).getPath()).exists()) {
                    // The load is asynchronous and skips both the disk and memory caches; the
                    // bitmap is set when ready, while the spinner is hidden at once.
                    Glide.with(_activity).load("file://" + _imagePaths.get(position).getPath()).asBitmap().fitCenter().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            imgDisp.setImageBitmap(resource);
                        }
                    });
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                ApplicationLoader.trackException(e);
                e.printStackTrace();
            }
        }
        imgDisp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap sets the counter to 1 and calls changeHeder(true); the second
                // calls changeHeder(false) and resets it to 0, so taps alternate.
                counter = counter+ 1;

                if (counter == 1)
                {
                    _activity.changeHeder(true);

                }
                else
                {
                    _activity.changeHeder(false);
                    counter = 0;
                }
            }
        });
        imgDisp.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
            @Override
            public void onMove() {
                Boolean isZoomed = imgDisp.isZoomed();
                _activity.changeZomm(isZoomed);
            }
        });
        container.addView(viewLayout);

        return viewLayout;
    }
    @Override
    public int getItemPosition(Object object) {
        // Tells the pager that no page keeps its place, so every page is destroyed and recreated
        // when the data changes.
        return POSITION_NONE;
    }

    /**
     * Detaching and reattaching the adapter makes the pager rebuild its pages from the shortened
     * list; an out-of-range position makes the removal throw.
     */
    public int removeView(ViewPager pager, int position) {
        pager.setAdapter(null);
        _imagePaths.remove(position);
        pager.setAdapter(this);


        return position;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast expects the page root to be a RelativeLayout, as inflated in instantiateItem.
        container.removeView((RelativeLayout) object);

    }
}
