/*
 * Binds its views once in initViews, picks the logo by language, and routes every tap through one
 * onClick switch on the view id. Website taps open EBWebviewActivity with the URL under
 * "web_view_url"; e-mail and phone taps go through IntentUtils with the activity field as context.
 * The toolbar title is set in onResume, not in initViews, so it is set again each time this page
 * returns to the front.
 */
package com.sollerix.android.attendee.ui.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.ui.activities.EBWebviewActivity;
import com.sollerix.android.attendee.utils.CommonUtils;
import com.sollerix.android.attendee.utils.IntentUtils;

/**
 * Static contact page: each tappable entry is a TextView whose displayed text is the action
 * target, so the layout strings decide which page, address or number a tap uses.
 */
public class ContactUsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Used only to show the language-specific logo.
     */
    private ImageView logoView;
    /**
     * The text views are kept as fields so onClick can read their current text at tap time.
     */
    private TextView websiteView;
    private TextView emailSalesView;
    private TextView emailSupportView;
    private TextView emailFeedbackView;
    private TextView emailPrView;
    private TextView telTysonsView;
    private TextView telSiliconView;
    private TextView telChinaView;
    private TextView telApacView;

    /**
     * Nothing to load: all content comes from the layout and resources.
     */
    @Override
    protected void setupData() {
    }

    @Override
    protected void initViews(View view) {
        logoView = (ImageView) view.findViewById(R.id.iv_help_logo);
        websiteView = (TextView) view.findViewById(R.id.tv_about_website);
        emailSalesView = (TextView) view.findViewById(R.id.tv_about_email_sales);
        emailSupportView = (TextView) view.findViewById(R.id.tv_about_email_support);
        emailFeedbackView = (TextView) view.findViewById(R.id.tv_about_email_feedback);
        emailPrView = (TextView) view.findViewById(R.id.tv_about_email_pr);
        telTysonsView = (TextView) view.findViewById(R.id.tv_about_tel_tysons);
        telSiliconView = (TextView) view.findViewById(R.id.tv_about_tel_silicon);
        telChinaView = (TextView) view.findViewById(R.id.tv_about_tel_china);
        telApacView = (TextView) view.findViewById(R.id.tv_about_tel_apac);

        // Only an exact "zh" result picks the Chinese logo; every other returned value falls back
        // to the English one.
        if (CommonUtils.getLanguage(getActivity()).equals("zh")) {
            logoView.setImageResource(R.drawable.help_and_support_sollerix_cn);
        } else {
            logoView.setImageResource(R.drawable.help_and_support_sollerix_en);
        }

        // All nine entries share this fragment as listener and onClick routes by view id, so a new
        // entry needs both a listener here and a case there.
        websiteView.setOnClickListener(this);
        emailSalesView.setOnClickListener(this);
        emailSupportView.setOnClickListener(this);
        emailFeedbackView.setOnClickListener(this);
        emailPrView.setOnClickListener(this);
        telTysonsView.setOnClickListener(this);
        telSiliconView.setOnClickListener(this);
        telChinaView.setOnClickListener(this);
        telApacView.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses the activity field inherited from BaseFragment, while the language lookup and the
        // web intent use getActivity().
        activity.setToolbarTitle(getResources().getString(R.string.contact_us));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_contact_us;
    }

    @Override
    public void onClick(View v) {
        // There is no default branch, so a click from any other id, such as the logo, which has no
        // listener, does nothing.
        switch (v.getId()) {
            case R.id.tv_about_website:
                // The text is passed on as shown, so changing the displayed website text changes
                // the page that opens.
                String url = websiteView.getText().toString();
                Intent intent = new Intent(getActivity(), EBWebviewActivity.class);
                // EBWebviewActivity reads the page address under this exact key.
                intent.putExtra("web_view_url", url);
                startActivity(intent);
                break;
            case R.id.tv_about_email_sales:
                // Email and phone entries likewise pass their visible text unchanged as the
                // address or number.
                IntentUtils.sendEmail(activity, emailSalesView.getText().toString());
                break;
            case R.id.tv_about_email_support:
                IntentUtils.sendEmail(activity, emailSupportView.getText().toString());
                break;
            case R.id.tv_about_email_feedback:
                IntentUtils.sendEmail(activity, emailFeedbackView.getText().toString());
                break;
            case R.id.tv_about_email_pr:
                IntentUtils.sendEmail(activity, emailPrView.getText().toString());
                break;
            case R.id.tv_about_tel_tysons:
                // Each phone case reads its own view's text, so pairing a case with the wrong view
                // would dial another row's number.
                IntentUtils.callPhone(activity, telTysonsView.getText().toString());
                break;
            case R.id.tv_about_tel_silicon:
                IntentUtils.callPhone(activity, telSiliconView.getText().toString());
                break;
            case R.id.tv_about_tel_china:
                IntentUtils.callPhone(activity, telChinaView.getText().toString());
                break;
            case R.id.tv_about_tel_apac:
                IntentUtils.callPhone(activity, telApacView.getText().toString());
                break;
        }
    }
}
