/*
 * Pins the numeric rules of RouteGeometry and RouteFollowEngine with straight synthetic lines
 * whose lengths are easy to work out: 0.001 degree of latitude is about 111 m and 0.0009 about 100
 * m. RouteFollowEngine holds one route at a time, so each follow test opens with begin and ends
 * with stop.
 */
package net.dalbetra.sandzakoutdoor.data

import net.dalbetra.sandzakoutdoor.record.RouteFollowEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The geometry rules the route tools rest on: simplify, resample and the follow cues. */
class RouteRulesTest {
    @Test fun simplifyKeepsTheEndsAndTheCornerAndDropsPointsOnTheLine() {
        val north = (0..10).map { RoutePoint(43.0 + it * 0.001, 20.0) }
        val east = (1..10).map { RoutePoint(43.01, 20.0 + it * 0.001) }
        // The line runs 11 points north and then 10 points east from the corner at 43.01, 20.0.
        // Only the start, that corner and the far east end are kept.
        assertEquals(listOf(north.first(), north.last(), east.last()), RouteGeometry.simplify(north + east))
    }

    @Test fun resampleSpacesEachLegAtMost25mApartWithElevationBetween() {
        val a = RoutePoint(43.0, 20.0, 100.0)
        val b = RoutePoint(43.001, 20.0, 110.0) // 111 m north: five steps
        val out = RouteGeometry.resample(listOf(a, b))
        // 111 m in steps of at most 25 m needs 5 steps (111 / 25 = 4.4, rounded up), so 6 points.
        // The elevation rises from 100 to 110 in steps of 2, so the second point is at 102.
        assertEquals(6, out.size)
        assertEquals(a to b, out.first() to out.last())
        assertEquals(102.0, out[1].ele!!, 1e-9)
        assertTrue(out.zipWithNext().all { (p, q) -> RouteGeometry.haversineM(p.lat, p.lng, q.lat, q.lng) <= 25 })
    }

    @Test fun aRiseUnder15mGivesNoCueAndAFixWithin40mIsOnTheRoute() {
        // 2 km north, rising 14 m in all
        RouteFollowEngine.begin("Flat", (0..20).map { RoutePoint(43.10 + it * 0.0009, 20.5, 600.0 + it * 0.7) })
        // 0.7 m a point over 20 points is a 14 m rise, under the 15 m threshold. At 43.1 degrees
        // north, 0.00045 degrees of longitude is about 37 m, inside the 40 m on-route band.
        RouteFollowEngine.addLocation(43.10, 20.5 + 0.00045) // 37 m east of the start
        assertNull(RouteFollowEngine.cue.value)
        assertFalse(RouteFollowEngine.offRoute.value)
        RouteFollowEngine.addLocation(43.10, 20.5 + 0.0006) // 49 m east
        assertTrue(RouteFollowEngine.offRoute.value)
        RouteFollowEngine.stop()
    }

    @Test fun aClimbLongerThanTheLookAheadIsAnnouncedOnceWhileItIsRidden() {
        // 2 km north, rising 3 m every 100 m
        RouteFollowEngine.begin("Climb", (0..20).map { RoutePoint(43.10 + it * 0.0009, 20.5, 600.0 + it * 3) })
        // Counts cues through onNewCue; it is cleared again before stop.
        var heard = 0
        RouteFollowEngine.onNewCue = { heard++ }
        (0..15).forEach { RouteFollowEngine.addLocation(43.10 + it * 0.0009, 20.5) } // up to its last 15 m
        RouteFollowEngine.onNewCue = null
        RouteFollowEngine.stop()
        // The whole route climbs 60 m, yet riding its points brings exactly one cue.
        assertEquals(1, heard)
    }
}
