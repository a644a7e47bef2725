/*
 * Holds the two-part key. The no-argument constructor leaves both fields null, and the
 * two-argument one sets both, so a lookup key can be built in one call.
 */
package jes.pub.entity;

/**
 * 集群节点主键（jes_cluster_reg：HOST + STORE_PATH）。
 */
public class ClusterNodeKey {

	private String host;	// 主机IP，多个以;分隔
	private String storePath;	// 部署路径

	public ClusterNodeKey() {
	}

	public ClusterNodeKey(String host, String storePath) {
		this.host = host;
		this.storePath = storePath;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getStorePath() {
		return storePath;
	}

	public void setStorePath(String storePath) {
		this.storePath = storePath;
	}
}
