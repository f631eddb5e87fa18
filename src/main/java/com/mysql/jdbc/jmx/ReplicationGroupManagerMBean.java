/*
 * Declares three JMX management operations that add, remove or promote a slave host, each given a
 * group filter and host.
 */
package com.mysql.jdbc.jmx;

import java.sql.SQLException;

public interface ReplicationGroupManagerMBean {

	public abstract void addSlaveHost(String groupFilter, String host)
			throws SQLException;

	public abstract void removeSlaveHost(String groupFilter, String host)
			throws SQLException;

	public abstract void promoteSlaveToMaster(String groupFilter, String host)
			throws SQLException;
}
