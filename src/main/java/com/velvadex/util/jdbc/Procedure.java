package com.velvadex.util.jdbc;

/**
 * The developer has to define the business object class as the type of this INTERFACE/PROCEDURE.
 * This business object class is the equivalent of the stored procedure in the database.
 */
public interface Procedure extends DbObject {

}
