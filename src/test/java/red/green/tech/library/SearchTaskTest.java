/*
 * Tests of the static formatting helpers that SearchTask, NextPageSearchTask and
 * RelevantSearchTask each provide, with the checks spread over all three. daysAgo subtracts an
 * extra hour so a timestamp lies past the whole day count rather than on its boundary.
 */
package red.green.tech.library;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SearchTaskTest {

    private static long daysAgo(long days) {
        return System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days) - TimeUnit.HOURS.toMillis(1);
    }

    @Test
    public void formatAgeCountsDaysWeeksMonthsAndYears() {
        // SearchTask labels three days old "New", while the other two say "3 days ago"; at five
        // days SearchTask counts days too.
        assertEquals("New", SearchTask.formatAge(daysAgo(3)));
        assertEquals("Today", NextPageSearchTask.formatAge(daysAgo(0)));
        assertEquals("Today", RelevantSearchTask.formatAge(daysAgo(0)));
        assertEquals("3 days ago", NextPageSearchTask.formatAge(daysAgo(3)));
        assertEquals("3 days ago", RelevantSearchTask.formatAge(daysAgo(3)));
        assertEquals("5 days ago", SearchTask.formatAge(daysAgo(5)));
        assertEquals("2 weeks ago", SearchTask.formatAge(daysAgo(14)));
        // 45 days gives one month and 400 days one year, with no singular forms.
        assertEquals("1 months ago", NextPageSearchTask.formatAge(daysAgo(45)));
        assertEquals("1 years ago", RelevantSearchTask.formatAge(daysAgo(400)));
    }

    @Test
    public void formatCountShortensThousandsMillionsAndBillions() {
        assertEquals("999", SearchTask.formatCount(999));
        // Counts are truncated: 1500 gives 1K and 2,500,000 gives 2M; 3,000,000,000 needs a long.
        assertEquals("1K", NextPageSearchTask.formatCount(1500));
        assertEquals("2M", RelevantSearchTask.formatCount(2500000));
        assertEquals("3B", SearchTask.formatCount(3000000000L));
    }

    @Test
    public void formatDurationShowsHoursOnlyWhenThereAreAny() {
        // Minutes and seconds are padded to two digits; hours are not.
        assertEquals("04:13", SearchTask.formatDuration("PT4M13S"));
        assertEquals("1:02:03", NextPageSearchTask.formatDuration("PT1H2M3S"));
        assertEquals("00:45", RelevantSearchTask.formatDuration("PT45S"));
    }
}
