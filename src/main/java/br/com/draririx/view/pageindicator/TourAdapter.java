/*
 * Pager adapter that serves one full-screen tour image per drawable in lImages, three in total.
 * Each page is a TourFragment that keeps its drawable id in its arguments bundle. onCreateView
 * builds a centre-cropped ImageView from that id, so the image survives the fragment being
 * recreated.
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

import br.com.draririx.R;

public class TourAdapter extends FragmentStatePagerAdapter {
    int[] lImages = {R.drawable.tour_1, R.drawable.tour_2, R.drawable.tour_3};

    public TourAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // position must be below getCount, or the array index throws.
        return new TourFragment(lImages[position]);
    }

    @Override
    public int getCount() {
        return this.lImages.length;
    }

    public static final class TourFragment extends Fragment {
        /**
         * The fragment framework calls this no-argument constructor when it recreates the
         * fragment; the image id then comes back from the saved arguments.
         */
        public TourFragment() {
        }

        public TourFragment(int image) {
            Bundle arguments = new Bundle();
            arguments.putInt("image", image);
            setArguments(arguments);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Reads the drawable id that the one-argument constructor stored under "image".
            imageView.setImageResource(getArguments().getInt("image"));
            return imageView;
        }
    }
}
