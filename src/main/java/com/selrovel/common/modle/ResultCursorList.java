/*
 * Holds one page of query results: the values, an optional total count, and previous and next
 * cursor values. Each static build overload fills the fields through the setters, which return
 * this so calls can be chained. equals and hashCode compare only values and totalCount, so two
 * lists that differ only in their cursors are equal.
 */
package com.selrovel.common.modle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The Class ResultCursorList.
 *
 */
public class ResultCursorList<T> implements Serializable {

  private static final long serialVersionUID = 7965593692328069693L;
  private List<T> values;
  private Long totalCount;
  private Long previousCursor;
  private Long nextCursor;

  /**
   * Empty result: a fresh ArrayList, with the count and both cursors set to 0L. clasz only fixes T
   * at the call site and is never read.
   */
  public static <T> ResultCursorList<T> build(Class<T> clasz) {
    return new ResultCursorList<T>()
        .setValues(new ArrayList<T>())
        .setTotalCount(0L)
        .setPreviousCursor(0L)
        .setNextCursor(0L);
  }

  /**
   * Cursor-only page: totalCount is set to null on purpose, while the cursors are taken as given.
   */
  public static <T> ResultCursorList<T> build(Class<T> clasz, List<T> values,
      Long previousCursor, Long nextCursor) {
    return new ResultCursorList<T>()
        .setValues(values)
        .setTotalCount(null)
        .setPreviousCursor(previousCursor)
        .setNextCursor(nextCursor);
  }

  /**
   * Count-only page: the cursors are never set, so both stay null.
   */
  public static <T> ResultCursorList<T> build(Class<T> clasz, List<T> values, Long totalCount) {
    return new ResultCursorList<T>()
        .setValues(values)
        .setTotalCount(totalCount);
  }

  public static <T> ResultCursorList<T> build(Class<T> clasz, List<T> values, Long totalCount,
      Long previousCursor, Long nextCursor) {
    // With null or empty values, the count and cursors are forced to 0L whatever was passed. For
    // example, build(c, emptyList, 50L, 3L, 4L) yields totalCount 0. values keeps the passed
    // reference, which may be null.
    if (values == null || values.size() == 0) {
      return new ResultCursorList<T>()
          .setValues(values)
          .setTotalCount(0L)
          .setPreviousCursor(0L)
          .setNextCursor(0L);
    }
    return new ResultCursorList<T>()
        .setValues(values)
        .setTotalCount(totalCount)
        .setPreviousCursor(previousCursor)
        .setNextCursor(nextCursor);
  }

  /* (non-Javadoc) 
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    return "ResultCursorList [values=" + values + ", totalCount=" + totalCount
        + ", previousCursor=" + previousCursor + ", nextCursor=" + nextCursor + "]";
  }


  /* (non-Javadoc) 
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    // Uses the same two fields as equals (totalCount and values), so objects that are equal also
    // share a hash code.
    final int prime = 31;
    int result = 1;
    result = prime * result + ((totalCount == null) ? 0 : totalCount.hashCode());
    result = prime * result + ((values == null) ? 0 : values.hashCode());
    return result;
  }

  public List<T> getValues() {
    return values;
  }

  /**
   * Returns this so the build factories can chain setters.
   */
  public ResultCursorList<T> setValues(List<T> values) {
    this.values = values;
    return this;
  }

  public Long getTotalCount() {
    return totalCount;
  }

  public ResultCursorList<T> setTotalCount(Long totalCount) {
    this.totalCount = totalCount;
    return this;
  }

  public Long getPreviousCursor() {
    return previousCursor;
  }

  public ResultCursorList<T> setPreviousCursor(Long previousCursor) {
    this.previousCursor = previousCursor;
    return this;
  }

  public Long getNextCursor() {
    return nextCursor;
  }

  public ResultCursorList<T> setNextCursor(Long nextCursor) {
    this.nextCursor = nextCursor;
    return this;
  }

  /* (non-Javadoc) 
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // An exact class match is required, so a subclass instance is never equal to a plain
    // ResultCursorList.
    if (getClass() != obj.getClass())
      return false;
    @SuppressWarnings("unchecked")
    ResultCursorList<T> other = (ResultCursorList<T>) obj;
    if (totalCount == null) {
      if (other.totalCount != null)
        return false;
    } else if (!totalCount.equals(other.totalCount))
      return false;
    if (values == null) {
      if (other.values != null)
        return false;
    } else if (!values.equals(other.values))
      return false;
    return true;
  }

}
