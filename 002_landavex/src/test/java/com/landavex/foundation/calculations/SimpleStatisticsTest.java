/*
 * Checks average, standard deviation and median over lists of mixed Number types.
 */
package com.landavex.foundation.calculations;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class SimpleStatisticsTest {

    @Test
    void averageStandardDeviationAndMedian() {
        // (4 + 1 + 3 + 2) / 4 = 2.5, with Integer, Double and Long values mixed.
        assertEquals(2.5, SimpleStatistics.average(List.<Number>of(4, 1.0, 3L, 2)).getAsDouble(), 1e-9);
        // The mean is 3 and both deviations are 1, so the population standard deviation is 1.
        assertEquals(1.0, SimpleStatistics.standardDeviation(List.<Number>of(2, 4)).getAsDouble(), 1e-9);
        assertEquals(0.0, SimpleStatistics.standardDeviation(List.<Number>of(7)).getAsDouble(), 1e-9);
        assertEquals(2.0, SimpleStatistics.median(List.<Number>of(3, 1, 2)), 1e-9);
        // With an even count the median is the mean of the two middle sorted values: (2 + 3) / 2 =
        // 2.5.
        assertEquals(2.5, SimpleStatistics.median(List.<Number>of(4, 1, 3, 2)), 1e-9);
    }
}
