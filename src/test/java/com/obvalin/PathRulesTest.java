/*
 * Exercises the path recorder directly, without the UI. Location readings go into
 * GpsDistanceCalculator, which the tests expect to write segment rows to DatabaseMM and to keep a
 * running distance. PathUploadReceiver decides when rows are sent. Each test begins from a new
 * tracking process with metering switched on. The row helper inserts rows with a chosen parent and
 * chosen routed and incomplete flags.
 */
package com.obvalin;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.obvalin.metering.DatabaseMM;
import com.obvalin.metering.GpsDistanceCalculator;
import com.obvalin.metering.MeteringService;
import com.obvalin.metering.PathUploadReceiver;
import com.obvalin.metering.datastructure.CurrentPathItem;
import com.obvalin.utility.Prefs;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The rules the path upload rests on: fixes into segments and distance, the rows an upload
 * takes, and the upload throttle.
 */
public class PathRulesTest extends AppTestBase {

    private DatabaseMM database;

    @Before
    public void newProcess() throws Exception {
        TrackingTest.newTrackingProcess(app);
        database = DatabaseMM.getInstance(app);
        database.updateMetringState(DatabaseMM.ON);
    }

    @Test
    public void fixesBecomeSegmentsWithDistanceAndTheReadingsOfTheirSource() throws Exception {
        // A fixed base time; only the differences between the readings matter.
        long t = 1_700_000_000_000L;
        GpsDistanceCalculator calculator = MeteringService.gpsInstance(app);
        calculator.onFusedLocationChanged(fix(30.7000, 76.7000, t, 12.7f, 3.9f, 250.5));
        // The 0,0 reading is expected to be dropped. The reading at t + 8000 comes after one at t
        // + 10000, so it is older than the last point and makes no segment.
        calculator.onFusedLocationChanged(fix(0, 0, t + 5_000, 5, 0, 0));
        calculator.onFusedLocationChanged(fix(30.7010, 76.7000, t + 10_000, 5, 0, 0));
        calculator.onFusedLocationChanged(fix(30.7500, 76.7000, t + 8_000, 5, 0, 0));
        // A new process continues from the last point it saved.
        TrackingTest.newTrackingProcess(app);
        // After the restart, this reading is measured from 30.7010, 76.7000, the last point saved
        // before it.
        MeteringService.gpsInstance(app).onFusedLocationChanged(fix(30.7010, 76.7010, t + 20_000, 5, 0, 0));

        List<CurrentPathItem> rows = DatabaseMM.getInstance(app).getCurrentPathItemsToUpload();
        assertEquals("the 0,0 and the older fix make no segment", 2, rows.size());
        CurrentPathItem first = rows.get(0);
        assertEquals(30.7000, first.sLatLng.latitude, 1e-9);
        assertEquals(30.7010, first.dLatLng.latitude, 1e-9);
        // 0.001° of latitude is about 111 m, hence 110.9. The second segment is 0.001° of
        // longitude at about 30.7° latitude, roughly 111 m times cos 30.7°, hence 95.8.
        assertEquals(110.9, first.displacement, 0.5);
        // The first segment keeps the time, accuracy, speed and altitude of its starting reading.
        assertEquals(t, first.colTimestamp);
        assertEquals(12.7, first.colAccuracy, 1e-6);
        assertEquals(3.9, first.colSpeed, 1e-6);
        assertEquals(250.5, first.colAltitude, 1e-6);
        assertEquals(30.7010, rows.get(1).sLatLng.latitude, 1e-9);
        assertEquals(95.8, rows.get(1).displacement, 0.5);
        assertEquals(first.displacement + rows.get(1).displacement, GpsDistanceCalculator.getTotalDistanceFromSP(app), 1e-6);
    }

    @Test
    public void anUploadTakesAtMost900RowsUpToTheFirstIncompleteOneWithRoutedPointsAfterTheirSegment() {
        ArrayList<Long> ids = new ArrayList<>();
        for (int i = 0; i < 905; i++) {
            ids.add(row(-1, 0, 0));
        }
        // 905 pending rows give an upload of 900, the cap.
        assertEquals(900, database.getCurrentPathItemsToUpload().size());
        // Acknowledging the first 904 rows leaves one old row pending ahead of the new ones.
        database.updateCurrentPathItemAcknowledgedForArray(new ArrayList<>(ids.subList(0, 904)), 1);

        long routed = row(-1, 1, 0);
        long point = row(routed, 0, 0);
        long incomplete = row(-1, 0, 1);
        row(-1, 0, 0);
        List<CurrentPathItem> rows = database.getCurrentPathItemsToUpload();
        // The upload stops before the incomplete row, so the row after it stays out too. The
        // routed point, whose parent is the routed row, follows its segment.
        assertEquals(3, rows.size());
        assertEquals((long) ids.get(904), rows.get(0).id);
        assertEquals(routed, rows.get(1).id);
        assertEquals(point, rows.get(2).id);

        // Clearing the path keeps a pending backlog under 800 rows.
        database.deleteAllCurrentPathItems();
        assertEquals(3, database.getCurrentPathItemsToUpload().size());
        // Once those are sent, the rows from the incomplete one on are pending still and stay.
        database.updateCurrentPathItemAcknowledgedForArray(new ArrayList<>(Arrays.asList(ids.get(904), routed, point)), 1);
        database.deleteAllCurrentPathItems();
        // Marking the incomplete row complete lets it and the row after it be uploaded.
        database.updateCurrentPathItemSectionIncomplete(incomplete, 0);
        assertEquals(2, database.getCurrentPathItemsToUpload().size());
    }

    @Test
    public void theUploadAlarmWaitsForTheUploadTime() {
        row(-1, 0, 0);
        Prefs.with(app).save("location_upload_time", 60);
        // The stamp is 45 000 ms old, inside an upload time of 60, so the receiver must leave both
        // the stamp and the pending row alone.
        long sent = System.currentTimeMillis() - 45_000;
        PathUploadReceiver.setLastLocationUpLoaded(app, sent);
        new PathUploadReceiver().onReceive(app, new Intent(MeteringService.UPLOAD_PATH));
        assertEquals(sent, PathUploadReceiver.getLastLocationUpLoaded(app));
        assertEquals(1, database.getCurrentPathItemsToUpload().size());

        // A stamp from a wrong clock ahead of now is set back to now.
        PathUploadReceiver.setLastLocationUpLoaded(app, System.currentTimeMillis() + 3_600_000);
        new PathUploadReceiver().onReceive(app, new Intent(MeteringService.UPLOAD_PATH));
        assertEquals(System.currentTimeMillis(), PathUploadReceiver.getLastLocationUpLoaded(app), 1_000);
    }

    /**
     * Inserts one row and returns its id. parentId is -1 for no parent, or else the id of the
     * row's segment. The routed and incomplete flags are passed in; every other value is fixed.
     */
    private long row(long parentId, int routed, int incomplete) {
        return database.insertCurrentPathItem(parentId, 30.70, 76.70, 30.71, 76.70, 1000, incomplete, routed,
                System.currentTimeMillis(), 0, 5, 1, 0, 0, 1, 80);
    }

    private static Location fix(double latitude, double longitude, long time, float accuracy, float speed, double altitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(time);
        location.setAccuracy(accuracy);
        location.setSpeed(speed);
        location.setAltitude(altitude);
        return location;
    }
}
