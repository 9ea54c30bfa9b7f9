/*
 * Shows a help page of Bluetooth troubleshooting text built from three string resources.
 */
package ch.brivato.android.trak.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.brivato.android.core.fragment.AbstractFragment;
import ch.brivato.android.trak.R;

public class TroubleShootFragment extends AbstractFragment {

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, View view) {
        // A view passed in is reused; only a missing one is inflated.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_trouble_shoot, container, false);
        }

        TextView tv = (TextView) view.findViewById(R.id.fragment_trouble_shoot_info);
        // LinkMovementMethod makes links in the rendered text clickable.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        // The three texts are joined with blank lines written as HTML line breaks and rendered
        // through Html.fromHtml, so the resources may hold markup.
        tv.setText(Html.fromHtml(getText(R.string.fragment_help_bluetooth_troubleshoot) +
                "<br/><br/>" +
                getText(R.string.fragment_help_bluetooth_troubleshoot_matrix_firmware) +
                "<br/><br/>" +
                getText(R.string.fragment_help_bluetooth_troubleshoot_huawei) +
                "<br/><br/>"));

        return view;
    }

    @Override
    public int getResourceId() {
        return R.string.fragment_trouble_shoot;
    }

}
