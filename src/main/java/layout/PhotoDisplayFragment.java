/*
 * Shows one photo with an "Image N of M" caption. newInstance packs the Photo and the total count
 * into the arguments Bundle. onCreate reads them back and sets up display options for the shared
 * image loader. onCreateView then starts an asynchronous load, and its listener toggles a progress
 * ring and puts either the bitmap or a not-found image into the view. Because the values are read
 * from the arguments, data passed through newInstance survives the system recreating the fragment.
 */
package layout;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.jalbeto.android.howtosrilanka.R;
import com.jalbeto.android.howtosrilanka.domainEntity.Photo;

public class PhotoDisplayFragment extends Fragment {

    /**
     * Set from the arguments in onCreate; it is null when no arguments were supplied, and the view
     * then stays empty.
     */
    public Photo selectedPhoto;

    private static final String PhotoKey = "Photo";
    private static final String PhotoCountKey = "PhotoCount";
    /**
     * Total number of photos, used only as the M in the caption.
     */
    private int photoCount;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public static PhotoDisplayFragment newInstance(Photo photo, int photoCount) {
        Bundle args = new Bundle();
        args.putSerializable(PhotoKey, photo);
        // The int is autoboxed to Integer, which is Serializable, and is unboxed by the cast in
        // onCreate.
        args.putSerializable(PhotoCountKey, photoCount);

        PhotoDisplayFragment photoDisplayFragment = new PhotoDisplayFragment();
        photoDisplayFragment.setArguments(args);

        return photoDisplayFragment;
    }

    /**
     * The framework recreates fragments through this no-argument constructor, which is why the
     * data travels in the arguments.
     */
    public PhotoDisplayFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing arguments leave selectedPhoto null and the count 0, which onCreateView treats as
        // nothing to show.
        if (getArguments() != null)
        {
            // Get selected Photo
            selectedPhoto = (Photo) getArguments().getSerializable(PhotoKey);

            // Get Photo Count
            photoCount = (int) getArguments().getSerializable(PhotoCountKey);
        }
        else
        {
            selectedPhoto = null;
            photoCount = 0;
        }

        // ImageLoader is a process-wide singleton, and it must be initialised with a configuration
        // before loadImage is called.
        imageLoader = ImageLoader.getInstance();

        // Images are cached on disk but not in memory and are decoded as RGB_565, which uses 2
        // bytes per pixel instead of 4 for ARGB_8888, keeping memory low for large photos.
        options = new  DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onStart();

        View parentView = inflater.inflate(R.layout.fragment_photo_display, container, false);

        if(selectedPhoto != null)
        {
            // A photo whose object id is -1 is skipped, leaving the layout without caption or
            // image.
            if(selectedPhoto.getObjectId() != -1)
            {
                ImageView photoDisplayImageView = parentView.findViewById(R.id.photoDisplayImageView);
                TextView numberTextView = parentView.findViewById(R.id.photoDisplayNumberTextView);
                ProgressBar photoDisplayProgressRing = parentView.findViewById(R.id.photoDisplayProgressRing);

                // The object id is used as a zero-based position: id 2 with a photoCount of 10
                // shows "Image 3 of 10".
                numberTextView.setText(String.format("Image %s of %s", selectedPhoto.getObjectId() + 1, photoCount));

                // loadImage is not bound to the ImageView, so the listener sets the bitmap itself,
                // using the views captured as effectively final locals.
                imageLoader.loadImage(selectedPhoto.getImageUrl(), options, new SimpleImageLoadingListener(){
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        photoDisplayProgressRing.setProgress(0);
                        photoDisplayProgressRing.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        photoDisplayProgressRing.setVisibility(View.GONE);
                        // On failure the ring is hidden and a placeholder drawable is shown
                        // instead.
                        photoDisplayImageView.setImageResource(R.drawable.image_not_found_normal);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        photoDisplayImageView.setImageBitmap(loadedImage);
                        photoDisplayProgressRing.setVisibility(View.GONE);
                    }
                });
            }
        }

        return parentView;
    }
}
