/*
 * Computes the mean, population standard deviation and median of a list of numbers, reading each
 * element as a double; standardDeviation builds on average.
 */
package com.landavex.foundation.calculations;

import java.util.List;
import java.util.OptionalDouble;

/**
 * Works on simple lists of numbers.
 */
public final class SimpleStatistics
{
  private SimpleStatistics()
  {
    // should not be called
  }

  public static OptionalDouble average(final List<Number> numbers)
  {
    assert numbers != null && !numbers.isEmpty() :
          "Parameter 'numbers' of method 'getAverage' must not be empty";

    return numbers
      .stream()
      .mapToDouble(n -> n.doubleValue())
      .sorted()
      .average();
  }

  public static OptionalDouble standardDeviation(final List<Number> numbers)
  {
    // A single value has no spread, so zero is returned without computing the mean.
    if (numbers.size() == 1)
    {
      return OptionalDouble.of(0);
    }

    final OptionalDouble average = average(numbers);
    if (!average.isPresent())
    {
      // Passes through the empty result that average returns for an empty list when assertions are
      // disabled.
      return average;
    }

    final double mean = average.getAsDouble();
    // Divides by the count, not count minus one: for [2, 4] the mean is 3 and the variance is (1 +
    // 1) / 2 = 1.
    final double variance = numbers
      .stream().mapToDouble(n -> Math.pow(n.doubleValue() - mean, 2))
      .sum() / numbers.size();

    return OptionalDouble.of(Math.sqrt(variance));

  }

  public static double median(final List<Number> numbers)
  {
    assert numbers != null && !numbers.isEmpty() :
          "Parameter 'numbers' of method 'median' must not be empty";

    final double[] sorted =
      numbers.stream().mapToDouble(n -> n.doubleValue()).sorted().toArray();
    double median;
    // An even count averages the two middle values: [1, 3, 5, 7] gives (5 + 3) / 2 = 4.
    if (sorted.length % 2 == 0)
    {
      median = (sorted[sorted.length / 2] +
                sorted[sorted.length / 2 - 1]) / 2;
    }
    else
    {
      median = sorted[sorted.length / 2];
    }
    return median;
  }
}
