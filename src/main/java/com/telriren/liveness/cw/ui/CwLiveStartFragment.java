/*
 * Shows the entry screen before a liveness run, with a back icon and a start button. The start
 * button opens the live capture activity for the configured orientation and finishes the current
 * activity. Back reports cancel code 711 to the front-detect callback when one is set. The button
 * color follows the shared UI config, where -1 keeps the layout's default.
 */
package com.telriren.liveness.cw.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telriren.liveness.cw.R;
import com.telriren.liveness.cw.libproject.Builder;
import com.telriren.liveness.cw.libproject.LiveActivity;
import com.telriren.liveness.cw.libproject.LiveActivityLandscape;
import com.telriren.liveness.cw.libproject.base.CwBaseFragment;
import com.telriren.liveness.cw.util.NoDoubleClickListener;

public class CwLiveStartFragment extends CwBaseFragment {


    /**
     * Tints the back icon black and routes it through onBackPressed so the cancel is reported; the
     * start handler does nothing if the fragment is detached.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void initView(View view) {
        View bar = view.findViewById(R.id.cw_live_action_bar);
        ImageView left = bar.findViewById(R.id.cw_action_bar_left_image);
        left.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
        left.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                onBackPressed();
            }
        });

        View start_live = view.findViewById(R.id.cw_start_live_button);
        int btnBackColor = Builder.getCwLiveConfig().getCwBaseUiConfig().getBtnBackColor();
        if (-1 != btnBackColor) {
            start_live.setBackgroundColor(btnBackColor);
        }
        start_live.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                final FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                // Uses the same landscape flag that the result page checks when restarting, so
                // both screens stay in one orientation.
                if (Builder.getCwLiveConfig().isLandscape()) {
                    startActivity(new Intent(activity, LiveActivityLandscape.class));
                } else {
                    startActivity(new Intent(activity, LiveActivity.class));
                }
                activity.finish();
            }
        });
    }

    /**
     * Inflates a single layout and wires its buttons before returning it.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cw_fragment_live_start, container, false);
        initView(view);
        return view;
    }

    /**
     * Base handling runs first; the cancel is reported only when a front-detect callback is
     * configured.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (Builder.getCwLiveConfig().getFrontDetectCallback() != null) {
            Builder.getCwLiveConfig().getFrontDetectCallback().onLivenessCancel(711);
        }
    }
}
