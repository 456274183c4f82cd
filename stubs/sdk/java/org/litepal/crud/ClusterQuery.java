// Stand-in for LitePal 1.x's ClusterQuery: the query DataSupport.where(...) returns.
package org.litepal.crud;

import java.util.Arrays;
import java.util.List;

/**
 * 条件查询：find 按存储顺序返回符合条件的行
 */
public class ClusterQuery {

	private final String selection;
	private final String[] args;

	ClusterQuery(String... conditions) {
		selection = conditions[0];
		args = Arrays.copyOfRange(conditions, 1, conditions.length);
	}

	public <T> List<T> find(Class<T> modelClass) {
		return DataSupport.query(modelClass, selection, args);
	}
}
