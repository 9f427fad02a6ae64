package com.velvadex.util.jdbc;

public interface Function extends Procedure {

}
