/*
 * Holds scrubber tuning values as static fields and one scrubber's state as instance fields; no
 * behaviour lives here.
 */
package com.sellanix.washingline;

import com.sellanix.BaseGPApplication;
import com.sellanix.actionviews.WashingLineScrubberEntry;
import com.sellanix.viewcontrollers.ObservableScrollView;

import java.util.ArrayList;

public class WashingLine {
	public static int SCRUBBER_CLOSED_P 					= 250;
	public static int SCRUBBER_OPEN_P  						= 750;
	public static int SCRUBBER_CLOSED_L 					= 200;
	public static int SCRUBBER_OPEN_L  						= 600;
	public static int SCRUBBER_OPEN_SPEED					= 500;
	public static int port_newscrubber_entry_width 			= 200;
	public static int land_newscrubber_entry_width 			= 200;
	public static double SCROLLSCALE_LAND 					= 0.33;
	public static double SCROLLSCALE_PORT 					= 0.25;
	/**
	 * Computed once when the class loads: 10dp converted to pixels, e.g. 20.0 at a density of 2.0,
	 * so the application context must exist by then.
	 */
	public static double SCRUBBERGAP						= 10.0f * BaseGPApplication.getAppContext().getResources().getDisplayMetrics().density;
	public static Boolean scrubberbuildtaskisrunning = false;
	
	public ObservableScrollView scrubber							= null;	// The main scrubber object
	protected Boolean 			indexScrollerShow					= false;
	boolean isAnimatingScrubber 									= false;
	/**
	 * Starts at SCRUBBER_CLOSED_P, so the state is held as one of the size constants above, 250
	 * here.
	 */
	public int 					SCRUBBER_STATE 						= SCRUBBER_CLOSED_P;	
	public ArrayList <WashingLineScrubberEntry> washinglinescrubberentries 		= new ArrayList<WashingLineScrubberEntry>();	// The storage information for each horizontal scrubber
	private Boolean scrubberbuildtaskcompleted 			= false;
}
