/*
 * Kinds of access an ACL entry can grant on a department.
 */
package hu.briletix.winpa.security.privilege;

public enum Privilege {
	READ,
	WRITE,
	DELETE
}
