/*
 * Shows the screen before a liveness check and launches the capture activity in the orientation
 * config asks for. A black-tinted back arrow and the system back path both report cancel code 711
 * to the front-detect callback, if one is set. The start button uses the configured button colour
 * unless it is -1, and it finishes the host activity after launching so that this screen is not
 * returned to.
 */
package com.telriren.liveness.cw.api.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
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

public class TDLiveStartFragment extends CwBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.td_fragment_live_start, container, false);
        initView(view);

        return view;
    }

    @RequiresApi(
            api = 16
    )
    private void initView(View view) {
        View actionbarView = view.findViewById(R.id.td_live_action_bar);
        ImageView ivBack = actionbarView.findViewById(R.id.td_action_bar_left_image);
        // SRC_ATOP keeps the icon's shape and paints its visible pixels black.
        ivBack.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
        ivBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Routes the arrow through onBackPressed so that it sends the same cancel
                // notification as the system back action.
                TDLiveStartFragment.this.onBackPressed();
            }
        });
        View startLiveBt = view.findViewById(R.id.td_start_live_button);

        int btnColor = Builder.getCwLiveConfig().getCwBaseUiConfig().getBtnBackColor();
        // -1 is the unset value from the UI config, and it leaves the layout's background in
        // place.
        if(-1 != btnColor){
            startLiveBt.setBackgroundColor(btnColor);
        }


        startLiveBt.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                FragmentActivity activity = getActivity();
                // A detached fragment has no activity to start from, so the click is ignored.
                if (activity == null) {
                    return;
                }

                if (Builder.getCwLiveConfig().isLandscape()) {
                    TDLiveStartFragment.this.startActivity(new Intent(activity, LiveActivityLandscape.class));
                } else {
                    TDLiveStartFragment.this.startActivity(new Intent(activity, LiveActivity.class));
                }

                // Finishing after startActivity removes the start page, so backing out of the
                // capture activity does not land here.
                activity.finish();
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The callback is read twice from config; it is only invoked when one is present.
        if (Builder.getCwLiveConfig().getFrontDetectCallback() != null) {
            Builder.getCwLiveConfig().getFrontDetectCallback().onLivenessCancel(711);
        }
    }
}
