/*
 * String constants naming the id generation strategies; each constant's value equals its field
 * name.
 */
package com.velvadex.dam.main;

public class IdGenerationStrategy {

	public static final String NONE       =  "NONE";
	public static final String IDENTITY   =  "IDENTITY";
	public static final String SEQUENCE   =  "SEQUENCE";
	public static final String MAX  	  =  "MAX";
	public static final String TABLE      =  "TABLE";	
}
