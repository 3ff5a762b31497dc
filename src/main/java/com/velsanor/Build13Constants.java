/*
 * Holds two mutable static scale factors, named for landscape and portrait.
 */
package com.velsanor;

public class Build13Constants 
{
	public static double LANDSCAPE_SCALE_FACTOR = 1.33;
	
	public static double PORTRAIT_SCALE_FACTOR = 0.748;
}
