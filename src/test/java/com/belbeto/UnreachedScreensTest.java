/*
 * Opens two screens directly instead of through menus: PositionActivity with an empty stored
 * position, and SettingsFragment hosted in a plain Activity. Each test checks that an answer
 * arriving at the wrong time changes nothing visible. In the first it is a driving route result
 * while the walking tab is shown; in the second it is a logout success after the fragment has been
 * removed.
 */
package com.belbeto;

import android.app.Activity;
import android.widget.TextView;

import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.belbeto.orm.GreenDao;
import com.belbeto.tools.QuickSimpleIO;
import com.belbeto.view.activity.PositionActivity;
import com.belbeto.view.fragment.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens that no menu reaches: car position (stored position, route answers) and settings. */
@RunWith(RobolectricTestRunner.class)
public class UnreachedScreensTest {

    @Test
    public void emptyStoredPositionAndALateDrivingRouteLeaveTheScreenAsItIs() {
        Phone.grantPermissions();
        QuickSimpleIO io = QuickSimpleIO.getInstance();
        io.setString("vehicleFrameNo", "LSVAB4BR5EN123456");
        // Empty latitude and longitude are stored, so the screen has no position to show.
        io.setString("lat", "");
        io.setString("lng", "");
        PositionActivity a = Robolectric.buildActivity(PositionActivity.class).setup().get();
        Phone.idle();
        // The text search covers every visible view, not one id.
        assertTrue(Phone.screenText(a).contains("暂无车辆位置"));

        // the walking tab is shown; a driving search from before a switch answers late
        TextView distance = (TextView) a.findViewById(R.id.mDistanceText);
        // The distance text shown before the late answer, for comparison.
        String before = distance.getText().toString();
        DrivePath path = new DrivePath();
        path.setDistance(1200);
        DriveRouteResult late = new DriveRouteResult();
        late.setPaths(Collections.singletonList(path));
        // Called directly, as the route search callback would be, with a 1200 m path.
        a.onDriveRouteSearched(late, 1000);
        assertEquals(before, distance.getText().toString());
    }

    @Test
    public void settingsLogoutAnsweredAfterLeavingOpensNothing() {
        Phone.grantPermissions();
        GreenDao.Companion.getInstance().init(RuntimeEnvironment.getApplication()); // the log database its host opens
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        SettingsFragment settings = new SettingsFragment();
        host.get().getFragmentManager().beginTransaction().add(android.R.id.content, settings).commitNow();
        // The fragment is removed before the answer, so it is no longer attached when the call
        // comes in.
        host.get().getFragmentManager().beginTransaction().remove(settings).commitNow(); // the user leaves
        settings.logoutSuccess(); // then the server's answer comes in
        assertNull(shadowOf(host.get()).getNextStartedActivity());
        assertFalse(host.get().isFinishing());
        // Even with nothing opened, the stored login flag ends up false.
        assertFalse(QuickSimpleIO.getInstance().getBoolean("isLogin"));
    }
}
