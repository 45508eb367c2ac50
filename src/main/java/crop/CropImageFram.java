/*
 * Shows one image and, on Save, cuts the largest centred square out of it for the caller. onCreate
 * fills the source bitmap through loadSource, which tries three places in turn and gives null when
 * none yields an image. A null source cancels the activity at once. Discard also returns
 * RESULT_CANCELED and leaves ConstantProvider.mImage as it was.
 */
package crop;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.pelderen.familylocator.R;

import java.io.InputStream;

import utils.ApplicationLoader;
import utils.ConstantProvider;

/**
 * Crops the picture the gallery or camera step left in ConstantProvider (URI, else imageUri, else mFileTemp)
 * to the largest centred square, and hands the crop back in ConstantProvider.mImage with RESULT_OK.
 */
public class CropImageFram extends Activity {

    /**
     * Set once in onCreate. Save reads it only after the null check has passed, so it is never
     * null there.
     */
    private Bitmap source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_image);
        ImageView image = (ImageView) findViewById(R.id.image);
        Button save = (Button) findViewById(R.id.save);
        Button discard = (Button) findViewById(R.id.discard);

        source = loadSource();
        // A null here ends the activity before any button gets a listener.
        if (source == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        image.setImageBitmap(source);

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The square's side is the shorter edge, and the offsets centre it. For example,
                // 400x300 gives side 300 at x (400-300)/2 = 50 and y 0.
                int side = Math.min(source.getWidth(), source.getHeight());
                ConstantProvider.mImage = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
                setResult(RESULT_OK);
                finish();
            }
        });
        discard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private Bitmap loadSource() {
        try {
            // An empty URI string counts as absent and falls through to imageUri.
            if (ConstantProvider.URI != null && !ConstantProvider.URI.isEmpty()) {
                return decode(Uri.parse(ConstantProvider.URI));
            }
            if (ConstantProvider.imageUri != null) {
                return decode(ConstantProvider.imageUri);
            }
            if (ConstantProvider.mFileTemp != null && ConstantProvider.mFileTemp.exists()) {
                return BitmapFactory.decodeFile(ConstantProvider.mFileTemp.getAbsolutePath());
            }
        } catch (Exception e) {
            ApplicationLoader.trackException(e);
        }
        return null;
    }

    private Bitmap decode(Uri uri) throws Exception {
        InputStream in = getContentResolver().openInputStream(uri);
        // The finally block closes the stream even when decoding throws.
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }
}
