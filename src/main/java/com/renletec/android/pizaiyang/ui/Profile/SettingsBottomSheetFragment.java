/*
 * A bottom-sheet dialog whose content comes from the settings bottom-sheet layout; onCreate only
 * defers to the default. The view is returned unattached so the dialog fragment can place it.
 */
package com.renletec.android.pizaiyang.ui.Profile;

import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renletec.android.pizaiyang.R;

public class SettingsBottomSheetFragment extends BottomSheetDialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_settings_bottom_sheet_dialog,
                container, false);
    }
}
