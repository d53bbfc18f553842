package com.landavex.foundation.utilities;

import gnu.trove.set.hash.THashSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * This class sorts an arbitrary list, splitting the list into pages and
 * providing some methods for displaying a page or navigate through another one.
 * <p>
 * The Pager relies on a precomputed list in memory.
 * 
 * @param <T> the type of the input elements (elements of the managed list).
 */
public final class Pager<T> {

  /**
   * This object provides a comparator that delegates the sort criteria to an
   * {@link ISorter}.
   */
  final class PagerComparator implements Comparator<T> {

    private final ISorter<T> m_sorter;

    PagerComparator(final ISorter<T> sorter) {
      assert sorter != null : "'sorter' must not be null";
      m_sorter = sorter;
    }

    /**
     * Compare two input elements, first by their category and then by the
     * sorter's comparison.
     *
     * @param one the input element to compare.
     * @param two the input element to compare.
     * @return a negative integer if the first element is smaller, zero if both
     *         are equal, a positive integer if the second element is smaller.
     */
    @Override
    public int compare(final T one, final T two) {

      // Category takes precedence: elements in different categories are ordered by category alone,
      // and the sorter's compare is consulted only within one category.
      final int categoryOne = m_sorter.category(one);
      final int categoryTwo = m_sorter.category(two);
      if (categoryOne != categoryTwo) {
        return categoryOne - categoryTwo;
      }

      return m_sorter.compare(one, two);
    }
  }

  /**
   * The interface that specifies the methods provided by a class that delegates
   * sorting to another object.
   *
   * @param <T> the type of the input elements (elements of the managed list).
   */
  public interface ISorter<T> {
    boolean hasSortCriteria();

    int category(T element);

    int compare(T one, T two);

    String getSortProperty();

    Boolean isAscendingSort();
  }

  /**
   * Elements per page; every page but the last holds exactly this many.
   */
  private final int m_pageSize;
  /**
   * This is the list that is paged; null and empty both give zero pages.
   */
  private List<T> m_filteredInput;
  private int m_numberOfPages;
  private int m_currentPage;
  /**
   * Kept only for isFiltered and the getters; it is never sorted or paged.
   */
  private List<T> m_unfilteredInput;

  public Pager(final int pageSize) {
    m_pageSize = pageSize;
  }

  /**
   * Sort the list of (already) filtered input elements.
   *
   * @param sorter ({@link ISorter}) implementation whose method
   * {@link ISorter#compare(Object, Object)} is responsible for comparing two
   *        entries. The method {@link ISorter#hasSortCriteria()} specifies
   *        whether sorting of the input elements will be performed. If there
   *        will be no {@link ISorter} specified or the sorter does not
   *        care for any sort properties, the elements in the model will not be
   *        sorted.
   */
  public void sortInput(final ISorter<T> sorter) {

    // Re-sorts a fresh copy of the current filtered list and resets to the first page; a null
    // filtered list stays null with zero pages.
    setFilteredInput(sorter, m_filteredInput);
  }

  /**
   * @return true if this pager has a filter set and false otherwise
   */
  public boolean isFiltered() {

    // With nothing in either list there is nothing a filter could have removed.
    if ((m_unfilteredInput == null || m_unfilteredInput.isEmpty())
        && (m_filteredInput == null || m_filteredInput.isEmpty())) {
      return false;
    }

    // If the caller forgot to call setInput(...), filtered input must
    // be null.
    assert m_unfilteredInput != null || m_filteredInput == null : "If unfiltered input is null, filteredInput must not be != null";

    // Unfiltered input without any filtered input counts as filtered:
    if (m_unfilteredInput != null && m_filteredInput == null) {
      return true;
    }

    // If there are more unfiltered than filtered entries,
    // filter must have been set:
    if (m_unfilteredInput.size() > m_filteredInput.size()) {
      return true;
    }

    // Equal sizes count as unfiltered, even if the two lists hold different elements.
    return false;
  }

  /**
   * Sets the filter on the input. If filtered input is null, none filtered
   * input will be set and none additional page shown.
   *
   * @param input the unfiltered input, may be null
   * @param sorter ({@link ISorter}) implementation whose method
   * {@link ISorter#compare(Object, Object)} is responsible for comparing two
   *        entries. The method {@link ISorter#hasSortCriteria()} specifies
   *        whether sorting of the input elements will be performed. If there
   *        will be no {@link ISorter} specified or the sorter does not
   *        care for any sort properties, the elements in the model will not be
   *        sorted.
   * @param filteredInput input to display after applying a filter
   */
  public void setInput(final Collection<? extends T> input, final ISorter<T> sorter, final List<T> filteredInput) {

    // Copied so that later changes to the caller's collection do not affect isFiltered or the
    // getters.
    m_unfilteredInput = input != null ? new ArrayList<T>(input) : null;
    setFilteredInput(sorter, filteredInput);
  }

  /**
   * Set the filtered input.
   *
   * @param sorter ({@link ISorter}) implementation whose method
   * {@link ISorter#compare(Object, Object)} is responsible for comparing two
   *        entries. The method {@link ISorter#hasSortCriteria()} specifies
   *        whether sorting of the input elements will be performed. If there
   *        will be no {@link ISorter} specified or the sorter does not
   *        care for any sort properties, the elements in the model will not be
   *        sorted.
   * @param filteredInput the filtered input.
   */
  public void setFilteredInput(final ISorter<T> sorter, final Collection<? extends T> filteredInput) {

    if (filteredInput == null) {
      m_filteredInput = null;
      m_numberOfPages = 0;
    } else {
      // Copied so that sorting never reorders the caller's collection.
      m_filteredInput = new ArrayList<T>(filteredInput);
      // An empty list, a null sorter or a sorter without criteria keeps the input order;
      // Collections.sort is stable, so ties also keep input order.
      if (!m_filteredInput.isEmpty() && sorter != null && sorter.hasSortCriteria()) {
        Collections.sort(m_filteredInput, new PagerComparator(sorter));
      }

      if (m_filteredInput.isEmpty()) {
        m_numberOfPages = 0;
      } else if (m_filteredInput.size() > m_pageSize) {
        // Ceiling division: 25 elements with page size 10 give 2 full pages plus a partial one, so
        // 3; 20 elements give exactly 2.
        if (m_filteredInput.size() % m_pageSize == 0) {
          m_numberOfPages = m_filteredInput.size() / m_pageSize;
        } else {
          m_numberOfPages = m_filteredInput.size() / m_pageSize;
          ++m_numberOfPages;
        }
      } else {
        // 1 to m_pageSize elements fit on a single page.
        m_numberOfPages = 1;
      }
    }

    // Any input change returns to the first page, since the old index may lie beyond the new page
    // count.
    m_currentPage = 0;
  }

  /**
   * @return true if it is possible to jump to the begin of this model, returns
   *         false otherwise. This is the case if the current page is not the
   *         first one.
   */
  public boolean isJumpToBeginPossible() {

    if (m_numberOfPages > 0 && m_currentPage != 0) {
      return true;
    }

    return false;
  }

  /**
   * @return whether it is possible to navigate backwards through the table
   */
  public boolean isBackwardPossible() {

    if (m_numberOfPages > 0 && m_currentPage > 0) {
      return true;
    }

    return false;
  }

  /**
   * @return true if it is possible to go forward through this model, returns
   *         false otherwise. This is the case if the current page is not the
   *         last one.
   */
  public boolean isForwardPossible() {

    // A next page exists while currentPage + 1 < numberOfPages; with 3 pages this holds on pages 0
    // and 1 only.
    if (m_numberOfPages > 0 && m_currentPage + 1 < m_numberOfPages) {
      return true;
    }

    return false;
  }

  /**
   * @return true if it is possible to jump to the end of the model, returns
   *         false otherwise. This is the case if the current page is not the
   *         last one.
   */
  public boolean isJumpToEndPossible() {

    if (m_numberOfPages > 0 && m_currentPage + 1 < m_numberOfPages) {
      return true;
    }

    return false;
  }

  /**
   * Jump to the begin of the table.
   */
  public void jumpToBegin() {

    assert isJumpToBeginPossible() : "Jump to begin not possible";

    m_currentPage = 0;
  }

  /**
   * Go backward through the table.
   */
  public void backward() {

    // Only the assertion guards the decrement, so callers must check isBackwardPossible first.
    assert isBackwardPossible() : "Backward not possible";

    --m_currentPage;
  }

  /**
   * Go forward through the table.
   */
  public void forward() {

    assert isForwardPossible() : "Forward not possible";

    ++m_currentPage;
  }

  /**
   * Jump to the end of the table.
   */
  public void jumpToEnd() {

    assert isJumpToEndPossible() : "Jump to end not possible";

    m_currentPage = m_numberOfPages - 1;
  }

  /**
   * Makes the first page containing one of the elements specified by
   * <code>elements</code> the current page. If none of the elements is
   * contained in the model, the current page stays unchanged.
   *
   * @param elements the elements to look for
   */
  public void jumpToFirstPageOfElements(final List<T> elements) {

    assert elements != null : "Parameter 'elements' of method 'getFirstPageOfElements' must not be null";

    // With zero or one page the current page is already the only candidate, so it stays unchanged.
    if (m_numberOfPages == 0) {
      return;
    }

    if (m_numberOfPages == 1) {
      return;
    }

    assert m_filteredInput != null : "'m_filteredInput' must not be null";

    // The hash set makes each membership test independent of the number of elements searched for;
    // matching relies on equals and hashCode of T.
    final Set<T> elementsToFind = new THashSet<>(elements);
    int p = 0;
    while (p < m_numberOfPages) {
      boolean matchFound = false;
      final int from = p * m_pageSize;
      final int to;
      // The last page ends at the list size because it may be only partly filled.
      if (p + 1 < m_numberOfPages) {
        to = from + m_pageSize;
      } else {
        to = m_filteredInput.size();
      }

      final List<T> page = new ArrayList<>(to - from);
      for (int i = from; i < to; ++i) {
        final T element = m_filteredInput.get(i);
        page.add(element);
        if (!matchFound && elementsToFind.contains(element)) {
          matchFound = true;
        }
      }

      // Pages are scanned from 0, so the first page holding any of the elements wins.
      if (matchFound) {
        m_currentPage = p;
        return;
      }

      ++p;
    }
  }

  /**
   * @return the current page
   */
  public List<T> getCurrentPage() {

    if (m_numberOfPages == 0) {
      return Collections.emptyList();
    }

    assert m_filteredInput != null : "'m_Input' must not be null";
    // Page 2 with page size 10 starts at index 20; with 25 elements the last page covers [20, 25).
    final int from = m_currentPage * m_pageSize;
    final int to;
    if (m_currentPage + 1 < m_numberOfPages) {
      to = from + m_pageSize;
    } else {
      to = m_filteredInput.size();
    }

    // subList returns a view backed by the filtered list, not a copy; setting new input replaces
    // that list, so an earlier view still refers to the old one.
    return m_filteredInput.subList(from, to);
  }

  /**
   * @return true if the filtered input contains at least one element
   */
  public boolean hasFilteredInput() {

    if (m_filteredInput != null && !m_filteredInput.isEmpty()) {
      return true;
    }

    return false;
  }

  /**
   * @return true if the unfiltered input contains at least one element
   */
  public boolean hasUnfilteredInput() {

    if (m_unfilteredInput != null && !m_unfilteredInput.isEmpty()) {
      return true;
    }

    return false;
  }

  /**
   * @return the number of filtered elements
   */
  public int getFilteredInputSize() {

    if (m_filteredInput != null) {
      return m_filteredInput.size();
    }

    return 0;
  }

  /**
   * @return the unfiltered input
   */
  public List<T> getUnfilteredInput() {

    if (m_unfilteredInput == null) {
      return Collections.emptyList();
    }

    return Collections.unmodifiableList(m_unfilteredInput);
  }

  /**
   * @return the filtered input
   */
  public List<T> getFilteredInput() {

    if (m_filteredInput == null) {
      return Collections.emptyList();
    }

    return Collections.unmodifiableList(m_filteredInput);
  }

  /**
   * @return the start of the range this model currently covers
   */
  public int getRangeStart() {

    if (m_numberOfPages > 0) {
      // Zero-based index of the first element on the current page.
      return m_currentPage * m_pageSize;
    }

    return 0;
  }

  /**
   * @return the end of the range this model currently covers
   */
  public int getRangeEnd() {

    if (m_numberOfPages > 0) {
      if (m_currentPage + 1 < m_numberOfPages) {
        // Inclusive end index: page 1 with page size 10 covers 10 to 19. With zero pages both
        // start and end are 0, although no element exists.
        return (m_currentPage + 1) * m_pageSize - 1;
      } else {
        return m_filteredInput.size() - 1;
      }
    }

    return 0;
  }

  /**
   * @return the number of elements contained in the last page of this model
   */
  public int getNumberOfElementsOnLastPage() {

    // 25 elements, page size 10, 3 pages: 25 - 2 * 10 = 5 on the last page.
    if (m_filteredInput != null && m_numberOfPages > 0) { return m_filteredInput.size() - (m_numberOfPages - 1) * m_pageSize; }

    return 0;
  }

  /**
   * @return the index of the current page in this model
   */
  public int getIndexOfCurrentPage() {

    return m_currentPage;
  }

  /**
   * @return the number of pages this model contains
   */
  public int getNumberOfPages() {

    return m_numberOfPages;
  }
}
