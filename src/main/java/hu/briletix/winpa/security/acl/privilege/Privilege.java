/*
 * Kinds of access a user can hold on a department.
 */
package hu.briletix.winpa.security.acl.privilege;

public enum Privilege {
    READ, WRITE, DELETE
}
