/*
 * Declares an empty interface with no members, so it only supplies a shared type.
 */
package com.velvadex.util.jdbc;

public interface DbObject {

}
