/*
 * Shows the privacy policy page in a WebView inside the main activity. initViews runs from
 * onCreateView. It records an interaction, hides the ad area, and sets the shared page title and
 * typeface. It shows the music icon and hides the country icon, then loads the policy page with
 * JavaScript enabled. PrivacyWebViewClient handles links followed from that page.
 */
package com.music.free.player.mp3.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.music.free.player.mp3.MainActivity;
import com.music.free.player.mp3.R;
import com.music.free.player.mp3.database.AppState;

public class PrivacyFragment extends Fragment {

    private String logTag = "Musify";

    private boolean debug = AppState.logEnabled;

    private TextView titleTextView = null;
    private Context context;
    private String pendingUrl = null;
    private String pendingTitle = null;
    private Typeface typeface;
    private Switch privacySwitch = null;
    private boolean switchChecked = false;

    /**
     * Requires a MainActivity host, because the activity is cast directly. It also requires
     * page_name_textview in the activity layout, which is used without a null check.
     */
    private void initViews(View view) {
        AppState.advanceInteractionCount(true);
        ((MainActivity) getActivity()).setAdVisibility(false);

        context = getActivity().getApplicationContext();

        typeface = AppState.getTypeface();

        TextView pageNameTextView = (TextView) getActivity().findViewById(
                R.id.page_name_textview);
        pageNameTextView.setTypeface(typeface);
        pageNameTextView.setText(getResources()
                .getString(R.string.privacypolicy));

        AppState.getAddSongView().setVisibility(View.GONE);
        ImageView imageView = (ImageView) getActivity().findViewById(R.id.music_imageview);
        ImageView countryImageView = (ImageView) getActivity().findViewById(R.id.country_imageview);
        // Either header icon may be missing from the activity layout, so each is changed only when
        // found.
        if (imageView != null) {
            imageView.setVisibility(View.VISIBLE);
        }

        if (countryImageView != null) {
            countryImageView.setVisibility(View.GONE);
        }

        AppState.getColor();
        WebView helpWebView = (WebView) view.findViewById(R.id.help_webview);
        helpWebView.getSettings().setJavaScriptEnabled(true);
        helpWebView.loadUrl("https://policy.example/music-player/");
        // The client is set right after loadUrl and catches links the user follows from the loaded
        // page.
        helpWebView.setWebViewClient(new PrivacyWebViewClient());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_privacy,
                container, false);

        initViews(view);

        return view;
    }

    // Keeps followed links inside the same WebView
    public class PrivacyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            // Loading the URL here and returning true marks it as handled, so navigation stays in
            // this view instead of opening another app.
            return true;
        }
    }

}
