/*
 * Holds the metadata of one recorded clip as public fields: name, date and time, edge and
 * time-of-day timecodes, flags for which file formats exist and whether it can play back, and
 * capture settings such as ISO, kelvin, tint, compression and frame rates. Most values are kept as
 * strings, with abbreviated forms and display labels in parallel fields. Every field has an
 * initial value, so an unfilled clip reads as empty strings, zeros, false or 1 rather than null.
 */
package com.belvalix.redcontrol.caches;

public class clipCache {
    public Integer index  = 0;
    public String clip_name = "";
    public String clip_date = "";
    public String clip_time = "";
	public Integer sensor_fps = 1 ;  //fps
	public String edge_start_timecode = "" ;
	public String edge_end_timecode = "" ;
	public String tod_start_timecode = "" ;
	public String tod_end_timecode = "" ;
	public Boolean has_r3d = false ;
	public Boolean has_qt = false ;
	public Boolean has_mxf = false ;
	public Boolean can_playback = false ;
	public String duration = "" ;
	public Integer record_mode = 0 ;
	public String compression = "" ;
	public String format = "" ;
	public String project_fps = "" ;
	public String iso = "" ;
	public String kelvin = "" ;
	public String tint = "" ;
	public String num_frames = "" ;
	public Integer camera_mode = 0;
	public String sensor_fps_str = "";
	public Integer drop_frame_display_mode = 0;
	public String thumbnail_path = "";
	public String display_clip_name = "";
	public Integer timecode_display = 0;
	public Integer project_fps_num = 1;
	public Boolean phantom_track = false ;
	public Boolean extended_highlights = false ;
	
	/**
	 * Short forms kept alongside the full value strings above.
	 */
	public String sensor_fps_str_abbr = "";
	public String kelvin_abbr = "";
	public String compression_abbr = "";
	public String iso_abbr = "";
	public String project_fps_abbr = "";
	public String tint_abbr = "";

	/**
	 * Display labels, each named after the value field it goes with.
	 */
	public String tod_end_timecode_label = "";
	public String kelvin_label = "";
	public String clip_name_label = "";
	public String compression_label = "";
	public String sensor_fps_label = "";
	public String edge_start_timecode_label = "";
	public String num_frames_label = "";
	public String iso_label = "";
	public String edge_end_timecode_label = "";
	public String tod_start_timecode_label = "";
	public String format_label = "";
	public String project_fps_label = "";
	public String duration_label = "";
	public String tint_label = "";



	
}
