package com.mysql.jdbc.jmx;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.management.ManagementFactory;
import java.sql.DriverManager;

import javax.management.JMX;
import javax.management.ObjectName;

import org.junit.Test;

import com.mysql.jdbc.ReplicationConnection;

public class ReplicationGroupManagerMBeanTest {
	@Test
	public void changesLiveGroupThroughJmx() throws Exception {
		ReplicationConnection conn = (ReplicationConnection) DriverManager.getConnection(
				"jdbc:mysql:replication://127.0.0.1:3306,localhost:3306/?replicationEnableJMX=true&replicationConnectionGroup=backend",
				"backend", "backend");
		ReplicationGroupManagerMBean manager = JMX.newMBeanProxy(ManagementFactory.getPlatformMBeanServer(),
				new ObjectName("com.mysql.jdbc.jmx:type=ReplicationGroupManager"), ReplicationGroupManagerMBean.class);
		manager.addSlaveHost("backend", "127.0.0.2:3306");
		assertTrue(conn.isHostSlave("127.0.0.2:3306"));
		manager.promoteSlaveToMaster("backend", "127.0.0.2:3306");
		assertTrue(conn.isHostMaster("127.0.0.2:3306"));
		// Promotion moves the host out of the slave set rather than keeping it in both roles.
		assertFalse(conn.isHostSlave("127.0.0.2:3306"));
		manager.removeSlaveHost("backend", "localhost:3306");
		assertFalse(conn.isHostSlave("localhost:3306"));
		// Reached only when every assertion passes; a failure leaves the connection open.
		conn.close();
	}
}
