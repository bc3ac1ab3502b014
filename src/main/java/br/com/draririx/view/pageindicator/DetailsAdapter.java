/*
 * Supplies ViewPager pages for an array of PhotoDetails, one fragment per photo. Each fragment
 * receives its own photo plus the whole array through its arguments bundle. It shows the photo
 * full size with an optional time label, and a tap opens UIImage with the array and that photo's
 * index.
 */
package br.com.draririx.view.pageindicator;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.draririx.UIImage;
import br.com.draririx.UIMain;
import br.com.draririx.bo.PhotoDetails;
import br.com.draririx.helper.Configuration;
import br.com.draririx.helper.Utils;
import br.com.draririx.view.helper.ImageDownloader;

import java.util.List;

public class DetailsAdapter extends FragmentStatePagerAdapter {
    /**
     * Page source; getCount and getItem read it directly, and both constructors set it to an
     * array.
     */
    PhotoDetails[] lImages;

    /**
     * Takes the fragment manager from Configuration.appActivity, which must be a UIMain at this
     * point. It starts with an empty array, so the pager shows zero pages.
     */
    public DetailsAdapter() {
        super(((UIMain) Configuration.appActivity).getSupportFragmentManager());
        this.lImages = new PhotoDetails[0];
    }

    public DetailsAdapter(FragmentManager fm, List<PhotoDetails> lImages) {
        super(fm);
        // Copies the list into an array so it can be handed to each fragment as a Parcelable
        // array; later changes to the list are not seen.
        this.lImages = lImages.toArray(new PhotoDetails[lImages.size()]);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged
        // instead of reusing existing fragments.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        return new DetailsFragment(lImages[position], lImages);
    }

    @Override
    public int getCount() {
        return this.lImages.length;
    }

    public static final class DetailsFragment extends Fragment {
        private static final String KEY_IMAGE = "image";
        private static final String KEY_IMAGES = "images";
        PhotoDetails image;
        Parcelable[] lImages;

        public DetailsFragment() {
        }

        /**
         * The values go into the arguments bundle rather than fields because the framework
         * recreates fragments with the no-argument constructor and restores only the arguments and
         * saved state.
         */
        public DetailsFragment(PhotoDetails image, PhotoDetails[] lImages) {
            Bundle arguments = new Bundle();
            arguments.putParcelable(KEY_IMAGE, image);
            arguments.putParcelableArray(KEY_IMAGES, lImages);
            setArguments(arguments);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.image = getArguments().getParcelable(KEY_IMAGE);
            this.lImages = getArguments().getParcelableArray(KEY_IMAGES);
            // A saved image overrides the one in the arguments; the array is read only from the
            // arguments.
            if (savedInstanceState != null && savedInstanceState.containsKey(KEY_IMAGE)) {
                this.image = savedInstanceState.getParcelable(KEY_IMAGE);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            RelativeLayout relativeLayout = new RelativeLayout(getActivity());
            RelativeLayout.LayoutParams paramsPlaceLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            relativeLayout.setLayoutParams(paramsPlaceLayout);
            ImageView imageView = new ImageView(getActivity());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageDownloader.getInstance(getActivity()).downloadPicasso(this.image.getPhotoUrl(), imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(getActivity(), UIImage.class);
                    it.putExtra("listImages", lImages);
                    it.putExtra("positionListImages", actualPosition(image));
                    startActivity(it);
                }
            });
            relativeLayout.addView(imageView);
            // The label is added only when there is a creation date and Utils.getDateDifference
            // turns it into a non-empty string. Added after the image, it is drawn on top of it at
            // the top of the page.
            if (image.getCreationDate() != null && !Utils.StringIsNullOrEmpty(Utils.getDateDifference(image.getCreationDate()))) {
                TextView textView = new TextView(getActivity());
                textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                textView.setPadding(8, 8, 8, 8);
                textView.setBackgroundColor(Color.parseColor("#AA000000"));
                textView.setText(Utils.getDateDifference(image.getCreationDate()));
                textView.setTextColor(Color.WHITE);
                relativeLayout.addView(textView);
            }
            return relativeLayout;
        }

        /**
         * Linear search using PhotoDetails.equals that returns the first match, or 0 when the
         * photo is not found, in which case UIImage opens at the first photo.
         */
        private int actualPosition(PhotoDetails image) {
            for (int i = 0; i < lImages.length; i++) {
                if (lImages[i].equals(image)) {
                    return i;
                }
            }
            return 0;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Only the image is saved; on recreation the array comes back from the arguments.
            outState.putParcelable(KEY_IMAGE, this.image);
        }
    }
}
