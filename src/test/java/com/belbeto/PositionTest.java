package com.belbeto;

import android.widget.TextView;

import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.belbeto.tools.QuickSimpleIO;
import com.belbeto.view.activity.PositionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The car position screen (reached by no menu): stored position and route answers. */
@RunWith(RobolectricTestRunner.class)
public class PositionTest {

    @Test
    public void emptyStoredPositionAndALateDrivingRouteLeaveTheScreenAsItIs() {
        Phone.grantPermissions();
        QuickSimpleIO io = QuickSimpleIO.getInstance();
        io.setString("vehicleFrameNo", "LSVAB4BR5EN123456");
        io.setString("lat", "");
        io.setString("lng", "");
        PositionActivity a = Robolectric.buildActivity(PositionActivity.class).setup().get();
        Phone.idle();
        assertTrue(Phone.screenText(a).contains("暂无车辆位置"));

        // the walking tab is shown; a driving search from before a switch answers late
        TextView distance = (TextView) a.findViewById(R.id.mDistanceText);
        String before = distance.getText().toString();
        DrivePath path = new DrivePath();
        path.setDistance(1200);
        DriveRouteResult late = new DriveRouteResult();
        late.setPaths(Collections.singletonList(path));
        a.onDriveRouteSearched(late, 1000);
        assertEquals(before, distance.getText().toString());
    }
}
