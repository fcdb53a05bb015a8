/*
 * Hosts the settings screen. On creation it can add an about fragment, and it then lays legal,
 * license or plugin-list fragments over it when a navigator request names one. showFragment hides
 * the about view and pushes the request onto the back stack. onBackPressed pops that entry and
 * shows the about view again, so the two work as a pair. The savedState flag is carried in the
 * instance-state bundle, so the about fragment is added only once across recreation.
 */
package com.samsung.android.game.obrevia.ui.settings;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.samsung.android.game.obrevia.R;

import shared.lib.app.core.common.ui.Navigation.FragmentNavigator;
import shared.lib.app.core.common.ui.fragments.OpenSourceLicenseFragment;
import shared.lib.app.core.common.ui.fragments.PrivacyPolicyFragment;
import shared.lib.app.core.common.ui.fragments.TermsAndToolsFragment;
import shared.lib.app.core.common.ui.fragments.about.AboutGameLabFragment;
import shared.lib.app.core.common.ui.fragments.plugins.PluginListFragment;

public class SettingsActivity extends AppCompatActivity implements FragmentNavigator {
    public static String TAG = "SettingsActivity";
    /**
     * Becomes true once the about fragment is added. After recreation the fragment manager
     * restores that fragment itself, so reading this flag back stops onCreate from adding a second
     * copy.
     */
    public boolean savedState = false;
    public View titleView;
    /**
     * Set only in onCreate when the intent asks for it. While it is null, the hide and show steps
     * are skipped.
     */
    public AboutGameLabFragment aboutFragment = null;

    public SettingsActivity() {
    }

    private void onBackButtonClicked(View v) {
        this.onBackPressed();
    }

    /**
     * The two legal fragments get "isTools" and this activity's toolbar id as arguments. The
     * license and plugin fragments get no arguments. Each fragment is added over main_content
     * rather than replacing what is there, so the fragment underneath stays in place.
     */
    public void showFragment(String fragmentTag) {
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        // The about fragment is only hidden, not removed, so the back handler can show it again
        // without rebuilding it.
        if (this.aboutFragment != null) {
            this.aboutFragment.getView().setVisibility(View.GONE);
        }

        switch (fragmentTag) {
            case "FRAGMENT_PRIVACY_PLICY": {
                Fragment privacyPolicyFragment = new PrivacyPolicyFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isTools", true);
                bundle.putInt("toolbarID", R.id.toolbar);
                privacyPolicyFragment.setArguments(bundle);
                transaction.add(R.id.main_content, privacyPolicyFragment, fragmentTag);
                break;
            }
            case "FRAGMENT_TERMS_AND_CONDITIONS_TOOLS": {
                Fragment termsAndToolsFragment = new TermsAndToolsFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isTools", true);
                bundle.putInt("toolbarID", R.id.toolbar);
                termsAndToolsFragment.setArguments(bundle);
                transaction.add(R.id.main_content, termsAndToolsFragment, fragmentTag);
                break;
            }
            case "FRAGMENT_OPEN_SOURCE_LICENSE": {
                Fragment openSourceLicenseFragment = new OpenSourceLicenseFragment();
                transaction.add(R.id.main_content, openSourceLicenseFragment, fragmentTag);
                break;
            }
            case "FRAGMENT_PLUGIN_LIST": {
                Fragment pluginListFragment = new PluginListFragment();
                transaction.add(R.id.main_content, pluginListFragment);
            }
        }
        // The back-stack entry is named after the tag, so one back press undoes the whole add.
        transaction.addToBackStack(fragmentTag);

        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

        // The commit still runs after state has been saved, at the cost of possibly losing this
        // navigation if the activity is then recreated.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onFragmentRequested(String fragmentTag, Bundle args) {
        // The args bundle is ignored, because showFragment builds its own arguments for each tag.
        this.showFragment(fragmentTag);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reverses the hide in showFragment.
        if (aboutFragment != null)
            this.aboutFragment.getView().setVisibility(View.VISIBLE);
        if (this.titleView != null) {
            this.titleView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(this.getResources().getColor(R.color.bg_color)));
        if (savedInstanceState != null) {
            Log.d(TAG, "onCreate - savedInstance != null");
            this.savedState = savedInstanceState.getBoolean("savedstate", false);
        }
        this.setContentView(R.layout.activity_game_lab_settings);
        this.setTitle(this.getString(R.string.app_name) + " " + this.getString(R.string.settings));
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        if (this.getFragmentManager() != null) {
            // For example, a first launch with the extra true and savedState false adds the
            // fragment and sets the flag. A rotation reads savedState back as true and skips this
            // block.
            if (this.getIntent().getBooleanExtra("FRAGMENT_ABOUT_GAME_LAB", false) && !this.savedState) {
                if (this.aboutFragment == null) {
                    this.aboutFragment = new AboutGameLabFragment();
                }
                FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.main_content, this.aboutFragment, "FRAGMENT_ABOUT_GAME_LAB");
                transaction.commit();
                this.savedState = true;
            }

        }
        View backButton = this.findViewById(R.id.frame_layout_back_button);

        backButton.setOnClickListener(view -> {
            onBackButtonClicked(view);
        });
        this.titleView = this.findViewById(R.id.tv_toolbar_settings_title);
        this.titleView.setVisibility(View.GONE);
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        if (out != null) {
            out.putBoolean("savedstate", this.savedState);
        }
        super.onSaveInstanceState(out);
    }
}
