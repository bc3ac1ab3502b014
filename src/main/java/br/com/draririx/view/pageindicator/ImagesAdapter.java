/*
 * Pages through a list of image URL strings, each shown in a fragment that inflates activity_image
 * and loads its URL into ivImage. The facebookUser flag travels with each fragment and, through
 * getPhotoUrl, turns on rewriting of the URL to request height and width 400 over https.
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
import br.com.draririx.helper.Layouts;
import br.com.draririx.view.helper.ImageDownloader;

import java.util.List;

public class ImagesAdapter extends FragmentStatePagerAdapter {
    /**
     * The list is used as given, not copied, so after the list changes, notifyDataSetChanged shows
     * the new pages. Because getItemPosition returns POSITION_NONE, the pager rebuilds all of
     * them.
     */
    List<String> lImages;
    boolean facebookUser;

    public ImagesAdapter(FragmentManager fm, List<String> lImages, boolean _facebookUser) {
        super(fm);
        this.facebookUser = _facebookUser;
        this.lImages = lImages;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        return new DetailsFragment(lImages.get(position), facebookUser);
    }

    @Override
    public int getCount() {
        return this.lImages.size();
    }

    public static final class DetailsFragment extends Fragment {
        private static final String KEY_IMAGE = "image";
        private static final String KEY_FACEBOOK_USER = "facebookUser";
        String image;
        boolean facebookUser;

        public DetailsFragment() {
        }

        /**
         * Both values go into the arguments bundle, so a fragment recreated through the
         * no-argument constructor still has them.
         */
        public DetailsFragment(String image, boolean facebookUser) {
            Bundle arguments = new Bundle();
            arguments.putString(KEY_IMAGE, image);
            arguments.putBoolean(KEY_FACEBOOK_USER, facebookUser);
            setArguments(arguments);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.image = getArguments().getString(KEY_IMAGE);
            this.facebookUser = getArguments().getBoolean(KEY_FACEBOOK_USER);
            if (savedInstanceState != null && savedInstanceState.containsKey(KEY_IMAGE)) {
                this.image = savedInstanceState.getString(KEY_IMAGE);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = Layouts.Inflate(getActivity(), R.layout.activity_image);
            ImageView ivImage = (ImageView) view.findViewById(R.id.ivImage);
            ImageDownloader.getInstance(getActivity()).downloadPicasso(getPhotoUrl(image), ivImage);
            return view;
        }

        public String getPhotoUrl(String photoUrl) {
            String str = "";
            try {
                if ((facebookUser || photoUrl.contains("facebook")) && !photoUrl.contains("height=400&type=normal&width=400") && !photoUrl.contains("height") && !photoUrl.contains("width")) {
                    photoUrl = photoUrl.concat("?height=400&type=normal&width=400");
                }
                if (facebookUser || photoUrl.contains("facebook")) {
                    if (photoUrl.contains("height=160")) {
                        photoUrl = photoUrl.replace("height=160", "height=400");
                    }
                    if (photoUrl.contains("width=160")) {
                        photoUrl = photoUrl.replace("width=160", "width=400");
                    }
                    photoUrl = photoUrl.replace("http://", "https://");
                }
                str = photoUrl;
            } catch (Exception ignored) {
            }
            return str;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // The facebook flag is not saved here; onCreate reads it back from the arguments.
            outState.putString(KEY_IMAGE, this.image);
        }
    }
}
