/*
 * Groups the settings for a multi-tag locate: three lock thresholds and five profiles (detection,
 * low, medium, high, max). Each Profile keeps level, time and volume as ints and mirrors each one
 * into a SetAttribute that holds the number as text. Profile setters update both copies, so
 * getAttributes always matches the getters. The setters on this class replace whole profiles.
 */
package com.zebra.rfid.api3;

public class MultiLocateParams {
	/**
	 * These defaults stay in place unless the three-int constructor overrides them; the profile
	 * constructor leaves them untouched.
	 */
	public int lock_on = 15;
    public int lock_off = 10;
    public int lock_off_time = 2;
	
	Profile detectionProfile, lowProfile, mediumProfile, highProfile, maxProfile;
	
	public MultiLocateParams() {
		// Default level rises 1, 20, 40, 60, 80 while time falls from 600 to 50 and volume climbs
		// from 1 to 3; each profile gets its own three attribute numbers.
		detectionProfile = new Profile(1, 600, 1, 1955, 1956, 2035);
		lowProfile = new Profile(20, 400, 1, 1957, 1958, 2036);
		mediumProfile = new Profile(40, 200, 2, 1959, 1960, 2037);
		highProfile = new Profile(60, 100, 2, 1961, 1962, 2038);
		maxProfile = new Profile(80, 50, 3, 1963, 1964, 2039);
	}
	
	public MultiLocateParams(int l_on,int l_off,int l_off_time) {
		lock_on = l_on;
		lock_off = l_off;
		lock_off_time = l_off_time;
		detectionProfile = new Profile(1, 600, 1, 1955, 1956, 2035);
		lowProfile = new Profile(20, 400, 1, 1957, 1958, 2036);
		mediumProfile = new Profile(40, 200, 2, 1959, 1960, 2037);
		highProfile = new Profile(60, 100, 2, 1961, 1962, 2038);
		maxProfile = new Profile(80, 50, 3, 1963, 1964, 2039);
	}
	
	/**
	 * Profiles are stored as given, not copied, so later Profile setter calls show through this
	 * object. Null arguments are kept and appear as null entries in getProfiles.
	 */
	public MultiLocateParams(Profile detectionProfile, Profile lowProfile, Profile mediumProfile,
			Profile highProfile, Profile maxProfile) {
		this.detectionProfile = detectionProfile;
		this.lowProfile = lowProfile;
		this.mediumProfile = mediumProfile;
		this.highProfile = highProfile;
		this.maxProfile = maxProfile;
	}

	public class Profile
	{
		/**
		 * Index 0 holds level, 1 holds time and 2 holds volume; the setters below depend on this
		 * order.
		 */
		SetAttribute[] attributes = new SetAttribute[3];
		int level,time,volume;
		
		/**
		 * Example: new Profile(20, 400, 1, ...) yields attribute values "20", "400" and "1", typed
		 * "B", "W" and "B".
		 */
		Profile(int level, int time, int volume, int levelAttnum,  int timeAttnum,  int volAttNum)
		{
			this.level = level;
			this.time = time;
			this.volume = volume;
			
			attributes[0] = new SetAttribute();
			
			attributes[0].setAtttype("B");
			attributes[0].setAttnum(levelAttnum);
			attributes[0].setAttvalue(new Integer(level).toString());
			
			attributes[1] = new SetAttribute();
			
			attributes[1].setAtttype("W");
			attributes[1].setAttnum(timeAttnum);
			attributes[1].setAttvalue(new Integer(time).toString());
			
			attributes[2] = new SetAttribute();
			
			attributes[2].setAtttype("B");
			attributes[2].setAttnum(volAttNum);
			attributes[2].setAttvalue(new Integer(volume).toString());
		}
		
		SetAttribute[] getAttributes()
		{
			return attributes;
		}
		
		public int getLevel() {
			return level;
		}
		
		public int getTime() {
			return time;
		}
		
		public int getVolume() {
			return volume;
		}
		
		public void setLevel(int l) {
			this.level = l;
			this.attributes[0].setAttvalue(new Integer(level).toString());
		}
	
		public void setTime(int t) {
			this.time = t;
			this.attributes[1].setAttvalue(new Integer(time).toString());
		}
		
		public void setVolume(int v) {
			this.volume = v;
			this.attributes[2].setAttvalue(new Integer(volume).toString());
		}
	}
	
	Profile[] getProfiles()
	{
		return new Profile[]{detectionProfile, lowProfile, mediumProfile, highProfile, maxProfile};
	}
	
	public Profile getDetectionProfile() {
		return detectionProfile;
	}
	
	public Profile getHighProfile() {
		return highProfile;
	}
	
	public Profile getLowProfile() {
		return lowProfile;
	}
	
	public Profile getMaxProfile() {
		return maxProfile;
	}
	
	public Profile getMediumProfile() {
		return mediumProfile;
	}
	
	public void setDetectionProfile(Profile detectionProfile) {
		this.detectionProfile = detectionProfile;
	}
		
	public void setHighProfile(Profile highProfile) {
		this.highProfile = highProfile;
	}
	
	public void setLowProfile(Profile lowProfile) {
		this.lowProfile = lowProfile;
	}
		
	public void setMaxProfile(Profile maxProfile) {
		this.maxProfile = maxProfile;
	}
	
	public void setMediumProfile(Profile mediumProfile) {
		this.mediumProfile = mediumProfile;
	}
	
	
}
