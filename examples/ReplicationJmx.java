/*
 * Opens a replication connection whose URL enables JMX for the group "backend", then uses the
 * ReplicationGroupManager MBean to add the host given as the first argument as a slave, promote it
 * to master, and drop localhost:3306 as a slave. After each change it prints what the open
 * connection now reports for that host.
 */
import java.lang.management.ManagementFactory;
import java.sql.DriverManager;

import javax.management.JMX;
import javax.management.ObjectName;

import com.mysql.jdbc.ReplicationConnection;
import com.mysql.jdbc.jmx.ReplicationGroupManagerMBean;

/**
 * 通过 JMX 在线修改复制连接组 backend：加入从库、升为主库、移除从库 localhost:3306
 */
public class ReplicationJmx {
	public static void main(String[] args) throws Exception {
		// With no argument this throws ArrayIndexOutOfBoundsException before any connection is
		// made.
		String host = args[0];
		ReplicationConnection conn = (ReplicationConnection) DriverManager.getConnection(
				"jdbc:mysql:replication://127.0.0.1:3306,localhost:3306/?replicationEnableJMX=true&replicationConnectionGroup=backend",
				"backend", "backend");
		// The proxy is built after the connection is opened, because that connection's URL turns
		// JMX on for the group.
		ReplicationGroupManagerMBean manager = JMX.newMBeanProxy(ManagementFactory.getPlatformMBeanServer(),
				new ObjectName("com.mysql.jdbc.jmx:type=ReplicationGroupManager"), ReplicationGroupManagerMBean.class);
		manager.addSlaveHost("backend", host);
		System.out.println(host + " slave: " + conn.isHostSlave(host));
		manager.promoteSlaveToMaster("backend", host);
		System.out.println(host + " master: " + conn.isHostMaster(host) + ", slave: " + conn.isHostSlave(host));
		manager.removeSlaveHost("backend", "localhost:3306");
		System.out.println("localhost:3306 slave: " + conn.isHostSlave("localhost:3306"));
		// Closing happens only on success; any exception above leaves the connection open.
		conn.close();
	}
}
