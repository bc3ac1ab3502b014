/*
 * Binds a fixed bar of eleven category tabs that already exist inside a given view, numbered 0 to
 * 10 by their resource ids, and reports taps to an OnClickCategory listener. Each tab is a
 * LinearLayout holding an icon, a label and a selection marker; initView looks all of them up
 * again on every call and paints them from the single stored category. A tap never changes that
 * stored category: the listener is told which tab was tapped, and the bar repaints only after
 * setCategory is followed by notifyDataSetChanged. Tapping the tab that is already selected calls
 * scrollInit instead of onClick.
 */
package br.com.draririx.view.pageindicator;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.draririx.R;
import br.com.draririx.helper.Enum.Category;

public class CategorysAdapter {
    /**
     * The selected tab. It starts as Explorar, so before any setCategory call tab 0 is drawn as
     * selected and a tap on it goes to scrollInit.
     */
    private Category category = Category.Explorar;
    /**
     * Root view searched for the tab ids; it is kept so notifyDataSetChanged can repaint the same
     * widgets.
     */
    private View view;
    /**
     * Receives every tap; clickCategory calls it directly, so it must be non-null by the time any
     * tab is tapped.
     */
    private OnClickCategory onClickCategory;

    /**
     * initView runs at once, so the view must already contain all eleven sets of tab ids; a
     * missing id gives null and the first call on that widget throws NullPointerException.
     */
    public CategorysAdapter(View view, OnClickCategory onClickCategory) {
        this.onClickCategory = onClickCategory;
        this.view = view;
        this.initView(this.view);
    }

    /**
     * Only records the value; nothing on screen changes until notifyDataSetChanged is called.
     * Because clickCategory compares against this value, it also decides whether the next tap on a
     * tab goes to onClick or to scrollInit.
     */
    public void setCategory(Category category) {
        this.category = category;
    }

    public Category getCategory() {
        return this.category;
    }

    /**
     * Repaints every tab from the current category and reattaches the tab listeners; does nothing
     * when the stored view is null.
     */
    public void notifyDataSetChanged() {
        if (view != null) {
            this.initView(view);
        }
    }

    /**
     * For each tab index n from 0 to 10 the same steps run: find the layout, icon, label and
     * marker by their n-numbered ids, then choose the on or off drawable, the first or second
     * label color, and VISIBLE or INVISIBLE for the marker by comparing the stored category with
     * the one category that index maps to. The eleven categories are distinct, so at most one tab
     * is drawn selected, and none if the stored category is not one of them.
     */
    private void initView(View view) {
        {
            // Tab 0 maps to Explorar. The index-to-category mapping is written both here and in
            // the matching click listener below, so reordering tabs means changing both places.
            LinearLayout llCategory0 = (LinearLayout) view.findViewById(R.id.llCategory0);
            ImageView ivCategory0 = (ImageView) view.findViewById(R.id.ivCategory0);
            TextView tvCategory0 = (TextView) view.findViewById(R.id.tvCategory0);
            ImageView ivCategory0Selected = (ImageView) view.findViewById(R.id.ivCategory0Selected);
            // Example: with category Bares, this tab gets ic_0_category_off, the second color and
            // an INVISIBLE marker, while tab 2 gets ic_2_category_on, the first color and a
            // VISIBLE marker.
            ivCategory0.setImageResource((this.category == Category.Explorar ? R.drawable.ic_0_category_on : R.drawable.ic_0_category_off));
            tvCategory0.setTextColor((this.category == Category.Explorar ? Color.parseColor("#355D9D") : Color.parseColor("#AA000000")));
            // INVISIBLE rather than GONE keeps the marker's space, so the tabs do not shift when
            // the selection moves.
            ivCategory0Selected.setVisibility((this.category == Category.Explorar ? View.VISIBLE : View.INVISIBLE));
            LinearLayout llCategory1 = (LinearLayout) view.findViewById(R.id.llCategory1);
            ImageView ivCategory1 = (ImageView) view.findViewById(R.id.ivCategory1);
            TextView tvCategory1 = (TextView) view.findViewById(R.id.tvCategory1);
            ImageView ivCategory1Selected = (ImageView) view.findViewById(R.id.ivCategory1Selected);
            ivCategory1.setImageResource((this.category == Category.Restaurantes ? R.drawable.ic_1_category_on : R.drawable.ic_1_category_off));
            tvCategory1.setTextColor((this.category == Category.Restaurantes ? Color.parseColor("#355D9D") : Color.parseColor("#AA000000")));
            ivCategory1Selected.setVisibility((this.category == Category.Restaurantes ? View.VISIBLE : View.INVISIBLE));
            LinearLayout llCategory2 = (LinearLayout) view.findViewById(R.id.llCategory2);
            ImageView ivCategory2 = (ImageView) view.findViewById(R.id.ivCategory2);
            TextView tvCategory2 = (TextView) view.findViewById(R.id.tvCategory2);
            ImageView ivCategory2Selected = (ImageView) view.findViewById(R.id.ivCategory2Selected);
            ivCategory2.setImageResource((this.category == Category.Bares ? R.drawable.ic_2_category_on : R.drawable.ic_2_category_off));
            tvCategory2.setTextColor((this.category == Category.Bares ? Color.parseColor("#355D9D") : Color.parseColor("#AA000000")));
            ivCategory2Selected.setVisibility((this.category == Category.Bares ? View.VISIBLE : View.INVISIBLE));
            LinearLayout llCategory3 = (LinearLayout) view.findViewById(R.id.llCategory3);
            ImageView ivCategory3 = (ImageView) view.findViewById(R.id.ivCategory3);
            TextView tvCategory3 = (TextView) view.findViewById(R.id.tvCategory3);
            ImageView ivCategory3Selected = (ImageView) view.findViewById(R.id.ivCategory3Selected);
            ivCategory3.setImageResource((this.category == Category.Baladas ? R.drawable.ic_3_category_on : R.drawable.ic_3_category_off));
            tvCategory3.setTextColor((this.category == Category.Baladas ? Color.parseColor("#355D9D") : Color.parseColor("#AA000000")));
            ivCategory3Selected.setVisibility((this.category == Category.Baladas ? View.VISIBLE : View.INVISIBLE));
            LinearLayout llCategory4 = (LinearLayout) view.findViewById(R.id.llCategory4);
            ImageView ivCategory4 = (ImageView) view.findViewById(R.id.ivCategory4);
            TextView tvCategory4 = (TextView) view.findViewById(R.id.tvCategory4);
            ImageView ivCategory4Selected = (ImageView) view.findViewById(R.id.ivCategory4Selected);
            ivCategory4.setImageResource((this.category == Category.Lazer ? R.drawable.ic_4_category_on : R.drawable.ic_4_category_off));
            tvCategory4.setTextColor((this.category == Category.Lazer ? Color.parseColor("#355D9D") : Color.parseColor("#AA000000")));
            ivCategory4Selected.setVisibility((this.category == Category.Lazer ? View.VISIBLE : View.INVISIBLE));
            LinearLayout llCategory5 = (LinearLayout) view.findViewById(R.id.llCategory5);
            ImageView ivCategory5 = (ImageView) view.findViewById(R.id.ivCategory5);
            TextView tvCategory5 = (TextView) view.findViewById(R.id.tvCategory5);
            ImageView ivCategory5Selected = (ImageView) view.findViewById(R.id.ivCategory5Selected);
            ivCategory5.setImageResource((this.category == Category.Shopping ? R.drawable.ic_5_category_on : R.drawable.ic_5_category_off));
            tvCategory5.setTextColor((this.category == Category.Shopping ? Color.parseColor("#355D9D") : Color.parseColor("#AA000000")));
            ivCategory5Selected.setVisibility((this.category == Category.Shopping ? View.VISIBLE : View.INVISIBLE));
            LinearLayout llCategory6 = (LinearLayout) view.findViewById(R.id.llCategory6);
            ImageView ivCategory6 = (ImageView) view.findViewById(R.id.ivCategory6);
            TextView tvCategory6 = (TextView) view.findViewById(R.id.tvCategory6);
            ImageView ivCategory6Selected = (ImageView) view.findViewById(R.id.ivCategory6Selected);
            ivCategory6.setImageResource((this.category == Category.Hospedagem ? R.drawable.ic_6_category_on : R.drawable.ic_6_category_off));
            tvCategory6.setTextColor((this.category == Category.Hospedagem ? Color.parseColor("#355D9D") : Color.parseColor("#AA000000")));
            ivCategory6Selected.setVisibility((this.category == Category.Hospedagem ? View.VISIBLE : View.INVISIBLE));
            LinearLayout llCategory7 = (LinearLayout) view.findViewById(R.id.llCategory7);
            ImageView ivCategory7 = (ImageView) view.findViewById(R.id.ivCategory7);
            TextView tvCategory7 = (TextView) view.findViewById(R.id.tvCategory7);
            ImageView ivCategory7Selected = (ImageView) view.findViewById(R.id.ivCategory7Selected);
            ivCategory7.setImageResource((this.category == Category.Educacao ? R.drawable.ic_7_category_on : R.drawable.ic_7_category_off));
            tvCategory7.setTextColor((this.category == Category.Educacao ? Color.parseColor("#355D9D") : Color.parseColor("#AA000000")));
            ivCategory7Selected.setVisibility((this.category == Category.Educacao ? View.VISIBLE : View.INVISIBLE));
            LinearLayout llCategory8 = (LinearLayout) view.findViewById(R.id.llCategory8);
            ImageView ivCategory8 = (ImageView) view.findViewById(R.id.ivCategory8);
            TextView tvCategory8 = (TextView) view.findViewById(R.id.tvCategory8);
            ImageView ivCategory8Selected = (ImageView) view.findViewById(R.id.ivCategory8Selected);
            ivCategory8.setImageResource((this.category == Category.Empresas ? R.drawable.ic_8_category_on : R.drawable.ic_8_category_off));
            tvCategory8.setTextColor((this.category == Category.Empresas ? Color.parseColor("#355D9D") : Color.parseColor("#AA000000")));
            ivCategory8Selected.setVisibility((this.category == Category.Empresas ? View.VISIBLE : View.INVISIBLE));
            LinearLayout llCategory9 = (LinearLayout) view.findViewById(R.id.llCategory9);
            ImageView ivCategory9 = (ImageView) view.findViewById(R.id.ivCategory9);
            TextView tvCategory9 = (TextView) view.findViewById(R.id.tvCategory9);
            ImageView ivCategory9Selected = (ImageView) view.findViewById(R.id.ivCategory9Selected);
            ivCategory9.setImageResource((this.category == Category.Transportes ? R.drawable.ic_9_category_on : R.drawable.ic_9_category_off));
            tvCategory9.setTextColor((this.category == Category.Transportes ? Color.parseColor("#355D9D") : Color.parseColor("#AA000000")));
            ivCategory9Selected.setVisibility((this.category == Category.Transportes ? View.VISIBLE : View.INVISIBLE));
            LinearLayout llCategory10 = (LinearLayout) view.findViewById(R.id.llCategory10);
            ImageView ivCategory10 = (ImageView) view.findViewById(R.id.ivCategory10);
            TextView tvCategory10 = (TextView) view.findViewById(R.id.tvCategory10);
            ImageView ivCategory10Selected = (ImageView) view.findViewById(R.id.ivCategory10Selected);
            ivCategory10.setImageResource((this.category == Category.Eventos ? R.drawable.ic_10_category_on : R.drawable.ic_10_category_off));
            tvCategory10.setTextColor((this.category == Category.Eventos ? Color.parseColor("#355D9D") : Color.parseColor("#AA000000")));
            ivCategory10Selected.setVisibility((this.category == Category.Eventos ? View.VISIBLE : View.INVISIBLE));
            // Listeners are set after all tabs are painted. setOnClickListener replaces any
            // earlier listener, so repeated notifyDataSetChanged calls still leave one listener
            // per tab, each passing its tab's fixed category to clickCategory.
            llCategory0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickCategory(Category.Explorar);
                }
            });
            llCategory1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickCategory(Category.Restaurantes);
                }
            });
            llCategory2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickCategory(Category.Bares);
                }
            });
            llCategory3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickCategory(Category.Baladas);
                }
            });
            llCategory4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickCategory(Category.Lazer);
                }
            });
            llCategory5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickCategory(Category.Shopping);
                }
            });
            llCategory6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickCategory(Category.Hospedagem);
                }
            });
            llCategory7.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickCategory(Category.Educacao);
                }
            });
            llCategory8.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickCategory(Category.Empresas);
                }
            });
            llCategory9.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickCategory(Category.Transportes);
                }
            });
            llCategory10.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickCategory(Category.Eventos);
                }
            });
        }
    }

    /**
     * Compares the tapped category with the stored one by identity, which works for enum
     * constants. Example: with Explorar stored, a tap on tab 3 calls onClick(Baladas) and a tap on
     * tab 0 calls scrollInit. The stored category is left unchanged in both cases.
     */
    private void clickCategory(Category tempCategory) {
        if (this.category != tempCategory) {
            this.onClickCategory.onClick(tempCategory);
        } else {
            this.onClickCategory.scrollInit();
        }
    }

    /**
     * Callback for tab taps, implemented by whatever owns the bar.
     */
    public static interface OnClickCategory {
        /**
         * Called with the tapped category when it differs from the stored one; moving the
         * highlight is up to the implementer, through setCategory and notifyDataSetChanged.
         */
        public void onClick(Category category);

        /**
         * Called when the tab that is already selected is tapped again; it takes no argument
         * because the category has not changed.
         */
        public void scrollInit();
    }
}
