/*
 * Shows the welcome layout and titles the screen with the app name.
 */
package ch.brivato.android.trak.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.brivato.android.core.fragment.AbstractFragment;
import ch.brivato.android.trak.R;

public class WelcomeFragment extends AbstractFragment {


    @Override
    protected View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState, View currentView) {
        // Reuses the view passed in when there is one, so the layout is inflated only on the first
        // call.
        return currentView != null ? currentView : layoutInflater.inflate(R.layout.fragment_welcome, viewGroup, false);
    }

    @Override
    public int getResourceId() {
        return R.string.app_name;
    }
}
