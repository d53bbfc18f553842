/*
 * Drives Pager through filtering, page navigation, jumps to elements, sorting and emptying, and
 * checks URLUtility's URL rewriting. The pager test is one sequence of calls on a single Pager
 * with page size 10 over the integers 0 to 24, so each assertion depends on the state left by the
 * calls before it. EvenFirstSorter supplies sortInput with a category per element and a descending
 * order inside each category.
 */
package com.landavex.foundation.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

class PagerAndUrlTest
{
  /**
   * Puts even numbers in category 0 and odd ones in category 1 and orders from high to low. The
   * sorted first page starting 24, 22, 20 shows category 0 comes first.
   */
  private static final class EvenFirstSorter implements Pager.ISorter<Integer>
  {
    @Override
    public boolean hasSortCriteria()
    {
      return true;
    }

    @Override
    public int category(final Integer element)
    {
      return element % 2;
    }

    @Override
    public int compare(final Integer one, final Integer two)
    {
      return Integer.compare(two, one);
    }

    @Override
    public String getSortProperty()
    {
      return "value";
    }

    @Override
    public Boolean isAscendingSort()
    {
      return false;
    }
  }

  @Test
  void pagesNavigationAndJump()
  {
    final List<Integer> input = IntStream.range(0, 25).boxed().collect(Collectors.toList());
    final Pager<Integer> pager = new Pager<>(10);
    // The third argument is the filtered view: 20 of 25 elements give two pages and mark the pager
    // as filtered, and passing the full list again clears that flag.
    pager.setInput(input, null, input.subList(0, 20));
    assertEquals(2, pager.getNumberOfPages());
    assertTrue(pager.isFiltered());

    pager.setInput(input, null, input);
    assertFalse(pager.isFiltered());
    assertEquals(3, pager.getNumberOfPages());
    assertEquals(input.subList(0, 10), pager.getCurrentPage());
    assertFalse(pager.isBackwardPossible());
    pager.forward();
    assertEquals(input.subList(10, 20), pager.getCurrentPage());
    // getRangeEnd is the inclusive index of the last element on the current page: 19 on the second
    // page, and 24 on a last page holding only 5 elements.
    assertEquals(19, pager.getRangeEnd());
    pager.jumpToEnd();
    assertEquals(input.subList(20, 25), pager.getCurrentPage());
    assertEquals(5, pager.getNumberOfElementsOnLastPage());
    assertEquals(24, pager.getRangeEnd());
    assertFalse(pager.isForwardPossible() || pager.isJumpToEndPossible());
    pager.backward();
    assertEquals(10, pager.getRangeStart());
    pager.jumpToBegin();
    assertEquals(0, pager.getIndexOfCurrentPage());

    // 99 is not in the input, while 22 and 15 both sit on page 1, so the jump lands there. A list
    // with no element from the input leaves the current page where it was.
    pager.jumpToFirstPageOfElements(List.of(99, 22, 15));
    assertEquals(1, pager.getIndexOfCurrentPage());
    pager.jumpToFirstPageOfElements(List.of(99));
    assertEquals(1, pager.getIndexOfCurrentPage());

    // Sorting resets to the first page and leaves the caller's list in its original order, as the
    // check of input.get(0) shows.
    pager.sortInput(new EvenFirstSorter());
    assertEquals(0, pager.getIndexOfCurrentPage());
    assertEquals(List.of(24, 22, 20, 18, 16, 14, 12, 10, 8, 6), pager.getCurrentPage());
    assertEquals(0, input.get(0));

    // An empty filtered list gives zero pages and an empty current page, not an error.
    pager.setFilteredInput(null, List.of());
    assertEquals(0, pager.getNumberOfPages());
    assertEquals(List.of(), pager.getCurrentPage());
  }

  @Test
  void urls() throws MalformedURLException
  {
    // toURL replaces the port with the given one; with http and 80 the port is left out entirely,
    // while 8443 with https is written out.
    assertEquals("http://host/a/b?q=1", URLUtility.toURL("http://host:8080/a/b?q=1", 80).toString());
    assertEquals("https://host:8443/a", URLUtility.toURL("https://host/a", 8443).toString());
    // appendPath adds the segment to the path ahead of the query and keeps the port.
    assertEquals("http://h:81/a/b?x=1", URLUtility.appendPath(new URL("http://h:81/a?x=1"), "b").toString());
    // addTimeParameter starts a query with ? or appends to an existing one with &; the
    // one-argument form fills in a digits-only value.
    assertEquals("http://h/a?time=42", URLUtility.addTimeParameter(new URL("http://h/a"), "42").toString());
    assertEquals("http://h/a?x=1&time=42", URLUtility.addTimeParameter(new URL("http://h/a?x=1"), "42").toString());
    assertTrue(URLUtility.addTimeParameter(new URL("http://h/a")).getQuery().matches("time=\\d+"));
    assertTrue(URLUtility.containsPortNumber("http://h:81/"));
    assertFalse(URLUtility.containsPortNumber("http://h/"));
    // Text that is not a URL counts as having no port rather than throwing.
    assertFalse(URLUtility.containsPortNumber("no url"));
  }
}
