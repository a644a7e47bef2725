/*
 * Lists database kinds as lowercase enum constants, one per engine.
 */
package jes.pub.runtime;

public enum DBType {
	oracle, db2, mysql, teradata,sqlserver, sqlite
}
