package com.velvadex.util.jdbc;

/**
 * The developer has to define the business object class as the type of this INTERFACE/TABLE.
 * This business object class is the equivalent of the table in the database.
 */
public interface Table extends DbObject {

}
