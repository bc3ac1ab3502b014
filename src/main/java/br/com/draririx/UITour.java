/*
 * Runs a paged intro tour: a ViewPager fed by TourAdapter, with a CirclePageIndicator bound to it
 * and one image button below. The button moves forward one page at a time. A scroll listener
 * registered through the indicator changes the button's image and click action once the last page
 * is reached. From there a click marks appOnPlaces as already accessed and moves on to
 * UILoginMode.
 */
package br.com.draririx;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import br.com.draririx.helper.ActivityBase;
import br.com.draririx.view.pageindicator.CirclePageIndicator;
import br.com.draririx.view.pageindicator.TourAdapter;

public class UITour extends ActivityBase {

    ViewPager vpTour;
    TourAdapter tourFragmentAdapter;
    CirclePageIndicator cpTour;

    ImageButton ibTour;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, or Android throws, so
        // this runs ahead of super.onCreate and setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(this, R.layout.activity_tour);

        ibTour = (ImageButton) findViewById(R.id.ibTour);
        cpTour = (CirclePageIndicator) findViewById(R.id.cpTour);
        vpTour = (ViewPager) findViewById(R.id.vpTour);
        tourFragmentAdapter = new TourAdapter(getSupportFragmentManager());

        vpTour.setAdapter(tourFragmentAdapter);
        cpTour.setViewPager(vpTour);
        cpTour.setSnap(true);

        // Initial action only; it is kept until the first onPageScrolled call replaces it.
        ibTour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vpTour.setCurrentItem(vpTour.getCurrentItem() + 1);
            }
        });

        cpTour.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(final int position, float positionOffset, int positionOffsetPixels) {
                // Rebinds the button on every scroll callback. With a count of 4, position 3 is
                // the last page (3 + 1 == 4) and gets the start button; positions 0 to 2 get the
                // next button aimed at position + 1.
                if (tourFragmentAdapter.getCount() == position + 1) {
                    ibTour.setImageResource(R.drawable.btn_start);
                    ibTour.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            appOnPlaces.setAlreadyAccessed();
                            startActivity(new Intent(UITour.this, UILoginMode.class));
                            // Finishing keeps the tour out of the back stack, so pressing back on
                            // the login screen does not return here.
                            finish();
                        }
                    });

                } else {
                    ibTour.setImageResource(R.drawable.btn_next);
                    ibTour.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            vpTour.setCurrentItem(position + 1);
                        }
                    });
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
}
