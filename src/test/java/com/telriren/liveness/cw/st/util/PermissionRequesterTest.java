package com.telriren.liveness.cw.st.util;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequesterTest {

    @Test
    public void anInterruptedRequestWithNoResultsIsAFailure() {
        final List<String> said = new ArrayList<>();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionRequester requester = new PermissionRequester(activity, new PermissionRequester.PermissionCallback() {
            @Override
            public void onPermissionSuccess(int requestCode) {
                said.add("success " + requestCode);
            }

            @Override
            public void onPermissionFail(int requestCode) {
                said.add("fail " + requestCode);
            }
        });
        requester.requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
        requester.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertEquals(Arrays.asList("fail 1"), said);
    }
}
