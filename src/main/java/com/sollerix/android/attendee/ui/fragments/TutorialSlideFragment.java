/*
 * One page of the tutorial pager: newInstance puts the page position into the arguments, onCreate
 * reads it back, and setupData uses it to index parallel arrays of titles, subtitles and images.
 * Page 0 shows the design image and a title pushed down by a third of the screen height; every
 * other page shows its own tutorial image instead.
 */
package com.sollerix.android.attendee.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollerix.android.attendee.R;

public class TutorialSlideFragment extends BaseFragment {

    /**
     * Indexed by slidePosition only for pages other than 0; it holds four entries, indices 0 to 3.
     */
    public static final int[] slideImages ={
            R.drawable.ic_slide_0,
            R.drawable.ic_slide_1,
            R.drawable.ic_slide_2,
            R.drawable.ic_slide_3
    };

    /**
     * Titles and subtitles run in step with six entries each, so one position picks both strings.
     */
    public static final int[] slideTitles ={
            R.string.slide_title0,
            R.string.slide_title1,
            R.string.slide_title2,
            R.string.slide_title3,
            R.string.slide_title4,
            R.string.slide_title5
    };

    public static final int[] slideSubtitles ={
            R.string.slide_subtitle0,
            R.string.slide_subtitle1,
            R.string.slide_subtitle2,
            R.string.slide_subtitle3,
            R.string.slide_subtitle4,
            R.string.slide_subtitle5
    };

    /**
     * Stays 0 when no arguments were set, so such a fragment renders as the first page.
     */
    private int slidePosition;

    private TextView titleView;
    private TextView descView;
    private ImageView designImage;
    private ImageView tutorialImage;

    public static TutorialSlideFragment newInstance(int position) {
        TutorialSlideFragment fragment = new TutorialSlideFragment();
        Bundle args = new Bundle();
        args.putInt("view_pager_position", position);
        fragment.setArguments(args);
        return fragment;
    }

    // Reads the slide position from the fragment arguments
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The key must match the one written in newInstance.
            slidePosition = getArguments().getInt("view_pager_position");
        }
    }

    @Override
    protected void initViews(View view) {
        designImage = (ImageView) view.findViewById(R.id.rubbish_design);
        tutorialImage = (ImageView) view.findViewById(R.id.img_tutorial);
        titleView = (TextView) view.findViewById(R.id.txt_title);
        descView = (TextView) view.findViewById(R.id.txt_desc);
    }

    @Override
    protected void setupData() {
        Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int height = display.getHeight();
        if (slidePosition == 0) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleView.getLayoutParams();
            // Top margin of a third of the screen height, e.g. 1920 px tall gives a 640 px margin,
            // placing the first title low on the page.
            layoutParams.setMargins(0, height / 3, 0, 0);
            titleView.setLayoutParams(layoutParams);

            // The two images are switched with GONE rather than INVISIBLE, so the hidden one takes
            // no layout space.
            designImage.setVisibility(View.VISIBLE);
            tutorialImage.setVisibility(View.GONE);
        } else {
            designImage.setVisibility(View.GONE);
            tutorialImage.setVisibility(View.VISIBLE);
            tutorialImage.setImageResource(slideImages[slidePosition]);
        }
        // Both strings come from the same slidePosition index, so the title and subtitle always
        // belong to the same page.
        titleView.setText(getResources().getString(slideTitles[slidePosition]));
        descView.setText(getResources().getString(slideSubtitles[slidePosition]));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_tutorial;
    }
}
