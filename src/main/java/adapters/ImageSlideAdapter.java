/*
 * Builds one pager page per entry of imageIds, showing that image with the header and detail text
 * at the same index. The three arrays are index-aligned, and headerIds and detailsIds need at
 * least as many entries as imageIds, because getCount uses only the length of imageIds.
 */
package adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelderen.familylocator.R;

public class ImageSlideAdapter extends PagerAdapter {

    private final int[] mImageIds;
    private final LayoutInflater inflater;
    private final String[] mheaderIds;
    private final String[] mdetailsIds;

    public ImageSlideAdapter(Context context, int[] imageIds, String[] headerIds, String[] detailsIds) {
        mImageIds = imageIds;
        mheaderIds = headerIds;
        mdetailsIds = detailsIds;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast needs the root of vp_image to be a RelativeLayout.
        container.removeView((RelativeLayout) object);
    }

    @Override
    public int getCount() {
        return mImageIds.length;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = inflater.inflate(R.layout.vp_image, container, false);

        ImageView imageView = (ImageView) itemView.findViewById(R.id.image_display);
        TextView header = (TextView) itemView.findViewById(R.id.header);
        TextView details = (TextView) itemView.findViewById(R.id.details);

        // The "" + concatenation turns a null entry into the text "null" rather than throwing.
        header.setText("" + mheaderIds[position]);
        details.setText("" + mdetailsIds[position]);

        imageView.setImageResource(mImageIds[position]);

        container.addView(itemView);

        return itemView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key returned by instantiateItem is the inflated view itself, so identity
        // comparison is enough.
        return view == object;
    }

}
