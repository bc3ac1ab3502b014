/*
 * Pages through PhotoDetails, each shown in a fragment that inflates adapter_image and displays
 * the photo, its caption when there is one, and a relative time when one can be computed. Each
 * fragment carries only its own photo in its arguments bundle, and a saved copy replaces it on
 * recreation.
 */
package br.com.draririx.view.pageindicator;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.draririx.R;
import br.com.draririx.bo.PhotoDetails;
import br.com.draririx.helper.Layouts;
import br.com.draririx.helper.Utils;
import br.com.draririx.view.helper.ImageDownloader;

import java.util.List;

public class InstagramAdapter extends FragmentStatePagerAdapter {
    PhotoDetails[] lImages;

    public InstagramAdapter(FragmentManager fm, List<PhotoDetails> lImages) {
        super(fm);
        // The list is copied into a new array. The other constructor keeps the caller's array
        // itself, so changes to that array appear after notifyDataSetChanged.
        this.lImages = lImages.toArray(new PhotoDetails[lImages.size()]);
    }

    public InstagramAdapter(FragmentManager fm, PhotoDetails[] lImages) {
        super(fm);
        this.lImages = lImages;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes every page be recreated on notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        return new DetailsFragment(this.lImages[position]);
    }

    @Override
    public int getCount() {
        return this.lImages.length;
    }

    public static final class DetailsFragment extends Fragment {
        private static final String KEY_IMAGE = "image";
        PhotoDetails photoDetails;

        public DetailsFragment() {
        }

        /**
         * The photo is stored in the arguments so a fragment rebuilt through the no-argument
         * constructor still finds it in onCreate.
         */
        public DetailsFragment(PhotoDetails photoDetails) {
            Bundle arguments = new Bundle();
            arguments.putParcelable(KEY_IMAGE, photoDetails);
            setArguments(arguments);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.photoDetails = getArguments().getParcelable(KEY_IMAGE);
            if (savedInstanceState != null && savedInstanceState.containsKey(KEY_IMAGE)) {
                this.photoDetails = savedInstanceState.getParcelable(KEY_IMAGE);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = Layouts.Inflate(getActivity(), R.layout.adapter_image);
            ImageView ivImage = (ImageView) view.findViewById(R.id.ivImage);
            TextView tvText = (TextView) view.findViewById(R.id.tvText);
            TextView tvTime = (TextView) view.findViewById(R.id.tvTime);
            ImageDownloader.getInstance(getActivity()).downloadPicasso(photoDetails.getPhotoUrl(), ivImage);
            // A null or empty caption leaves tvText with whatever text the layout gives it.
            if (!Utils.StringIsNullOrEmpty(photoDetails.getTextPhoto())) {
                tvText.setText(photoDetails.getTextPhoto());
            }
            // With no date, or a date that Utils.getDateDifference turns into an empty string,
            // tvTime is hidden with GONE so it takes no space.
            if (photoDetails.getCreationDate() != null && !Utils.StringIsNullOrEmpty(Utils.getDateDifference(photoDetails.getCreationDate()))) {
                tvTime.setText(Utils.getDateDifference(photoDetails.getCreationDate()));
            } else {
                tvTime.setVisibility(View.GONE);
            }
            return view;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putParcelable(KEY_IMAGE, photoDetails);
        }
    }
}
