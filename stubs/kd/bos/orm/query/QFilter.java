/*
 * Stand-in for the platform's QFilter: property, compare and value, plus the filters joined with and.
 */
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.List;

public class QFilter {

	private final String property;

	private final String cp;

	private final Object value;

	private final List<QFilter> joined = new ArrayList<QFilter>();

	public QFilter(String property, String cp, Object value) {
		this.property = property;
		this.cp = cp;
		this.value = value;
	}

	public QFilter and(QFilter filter) {
		joined.add(filter);
		return this;
	}

	public QFilter[] toArray() {
		List<QFilter> filters = new ArrayList<QFilter>();
		filters.add(this);
		filters.addAll(joined);
		return filters.toArray(new QFilter[0]);
	}

	public String getProperty() {
		return property;
	}

	public String getCP() {
		return cp;
	}

	public Object getValue() {
		return value;
	}

	@Override
	public String toString() {
		return property + " " + cp + " " + value;
	}

}
