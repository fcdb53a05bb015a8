/*
 * Shows the welcome screen. On first creation a welcome fragment goes into fragment_content, and
 * showFragment can lay the terms or privacy-policy fragment over it with a back-stack entry that
 * back presses pop. The paused flag ignores touches between onPause and onResume.
 */
package com.samsung.android.game.obrevia.ui.welcome;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.samsung.android.game.obrevia.R;

import shared.lib.app.core.common.ui.fragments.PrivacyPolicyFragment;
import shared.lib.app.core.common.ui.fragments.TermsAndToolsFragment;
import shared.lib.app.core.common.ui.welcome.WelcomeFragment;

public class WelcomePageActivity extends AppCompatActivity {
    public WelcomePageActivity() {
    }

    /**
     * Set in onPause, cleared in onResume, and read by dispatchTouchEvent.
     */
    public boolean paused = false;
    /**
     * Created in onCreate and given this activity as its host before the fragment is added.
     */
    public WelcomeFragment welcomeFragment;
    public TextView titleView;

    private void onBackButtonClicked(View v) {
        this.onBackPressed();
    }

    /**
     * Both legal fragments get "isTools" and the welcome toolbar's id. They are added on top of
     * the welcome fragment rather than replacing it, so popping the back stack reveals it again.
     */
    public void showFragment(String fragTag) {
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        switch (fragTag) {
            case "FRAGMENT_TERMS_AND_CONDITIONS_TOOLS": {
                Fragment termsAndToolsFragment = new TermsAndToolsFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isTools", true);
                bundle.putInt("toolbarID", R.id.toolbar_welcome);
                termsAndToolsFragment.setArguments(bundle);
                transaction.add(R.id.fragment_content, termsAndToolsFragment, fragTag);
                break;
            }
            case "FRAGMENT_PRIVACY_POLICY": {
                Fragment privacyPolicyFragment = new PrivacyPolicyFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isTools", true);
                bundle.putInt("toolbarID", R.id.toolbar_welcome);
                privacyPolicyFragment.setArguments(bundle);
                transaction.add(R.id.fragment_content, privacyPolicyFragment, fragTag);
            }
        }
        // The entry is named after the tag, so one back press undoes the add.
        transaction.addToBackStack(fragTag);
        // Allowed after state has been saved, so the navigation can be lost if the activity is
        // then recreated.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Swallow touches while the activity is paused
        if (this.paused) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Each back press leaves the title hidden, matching the state onCreate sets.
        if (this.titleView != null) {
            this.titleView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_welcome);
        Toolbar toolbar = this.findViewById(R.id.toolbar_welcome);
        this.setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was just given the
        // layout's toolbar.
        this.getSupportActionBar().hide();
        if (this.welcomeFragment == null) {
            this.welcomeFragment = new WelcomeFragment();
            this.welcomeFragment.setHostActivity(this);
        }

        // A recreated activity gets its fragments back from the saved state, so the welcome
        // fragment is added on the first creation only.
        if (savedInstanceState == null) {
            FragmentTransaction welcomeFragmentTransaction = this.getSupportFragmentManager().beginTransaction();
            welcomeFragmentTransaction.add(R.id.fragment_content, this.welcomeFragment, "FRAGMENT_WELCOME_PAGE");
            welcomeFragmentTransaction.commitAllowingStateLoss();
        }

        // The on-screen back button goes through onBackPressed, the same path as the system back
        // key.
        View backButton = this.findViewById(R.id.frame_layout_back_button);

        backButton.setOnClickListener(view -> {
            onBackButtonClicked(view);
        });

        this.titleView = this.findViewById(R.id.tv_toolbar_settings_title);
        this.titleView.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        this.paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.paused = false;
    }
}
