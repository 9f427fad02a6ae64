package com.velvadex.util.jdbc;

/**
 * The Database View Object interface
 */
public interface View extends DbObject {}
