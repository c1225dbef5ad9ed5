/*
 * Mutable aggregate query body holding filters, metrics, group-by fields, sorts and a row limit;
 * AggregrateRequestWrapper wraps it.
 */
package com.dorlenia.r4e.mobile.application.android.model.leaderboard;

import com.dorlenia.r4e.mobile.application.android.model.common.Filter;
import com.dorlenia.r4e.mobile.application.android.model.common.Sort;

import java.util.List;

public class AggregateRequest
{
    public List<Filter> filters;
    public List<Metric> metrics;
    public List<GroupBy> groupBys;
    public List<Sort> sorts;
    public int limit;
}
