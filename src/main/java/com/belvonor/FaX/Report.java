/*
 * Base class for reports, each tagged with a Type fixed at construction and read back through
 * getType.
 */
package com.belvonor.FaX;

public abstract class Report {
	public enum Type {
		Unknown,
		fax,
		print,
		user
	}
	
	private Type m_type;

	public Report(Type type) {
		m_type = type;
	}
	
	public Type getType() {
		return m_type;
	}
}
